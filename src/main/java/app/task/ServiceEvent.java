package app.task;

import android.app.Service;
import android.content.Context;

/**
 * Stops a service once the tasks queued before it of the same type have run.
 */
public final class ServiceEvent extends Task {
    public final Service service;

    public ServiceEvent(String name, int type, Service service) {
        super(name, type);
        this.service = service;
    }

    @Override
    public void refresh(Context context) {
        service.stopSelf();
    }
}
