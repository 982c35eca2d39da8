/*
 * Wraps one event name and value for later running. Each listener in controller.listeners is
 * called directly with one PropertyChangeEvent.
 */
package app.epg;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Delivers one AppController event (a name and a value) to every registered property-change
 * listener, on the calling thread.
 */
public final class SaveLocationsTask implements Runnable {
    public final AppController controller;
    public final String eventName;
    public final Object value;

    public SaveLocationsTask(AppController controller, String eventName, Object value) {
        this.controller = controller;
        this.eventName = eventName;
        this.value = value;
    }

    @Override
    public void run() {
        // The old value is always null; the listeners are called directly, so no equality check
        // suppresses the event.
        PropertyChangeEvent event = new PropertyChangeEvent(controller, eventName, null, value);
        for (PropertyChangeListener listener : controller.listeners) {
            // A listener that throws is logged, and the remaining listeners still receive the
            // event.
            try {
                listener.propertyChange(event);
            } catch (Exception e) {
                AppController.logException("Exception in listener for " + eventName, e);
            }
        }
    }
}
