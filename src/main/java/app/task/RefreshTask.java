package app.task;

import android.content.Context;

import app.epg.AppController;
import app.model.EpgEvent;
import app.model.ServiceItem;

/**
 * Finds the service the receiver is showing and its current event for the remote control and
 * zapper views.
 */
public final class RefreshTask extends Task {
    /**
     * Never null once run: an event without title and reference stands for no service.
     */
    public EpgEvent event;
    public ServiceItem service;

    public RefreshTask(int type) {
        super("Refresh", type);
    }

    @Override
    public void refresh(Context context) {
        if (event == null)
            event = new EpgEvent();
        AppController.getInstance(context).saveLocations(event, "ACTIVE_EVENT_INFORMATION");
        if (service != null)
            AppController.getInstance(context).saveLocations(service, "ACTIVE_SERVICE_INFORMATION");
    }
}
