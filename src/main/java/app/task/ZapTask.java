package app.task;

import android.app.Activity;
import android.content.Context;

import app.epg.AppController;
import app.model.ServiceItem;
import de.zenrotec.dreamepg.player.R;

/**
 * Zaps the receiver to a service; a verbose zap reports the outcome to the user.
 */
public final class ZapTask extends Task {
    public final ServiceItem service;
    public final boolean verbose;
    /**
     * Set when a stream of the same service follows, so the receiver gets a moment to tune first.
     */
    public final boolean beforeStream;

    public ZapTask(String name, int type, ServiceItem service, boolean verbose) {
        this(name, type, service, verbose, false);
    }

    public ZapTask(String name, int type, ServiceItem service, boolean verbose, boolean beforeStream) {
        super(name, type);
        this.service = service;
        this.verbose = verbose;
        this.beforeStream = beforeStream;
    }

    @Override
    public void refresh(Context context) {
        AppController.getInstance(context).saveLocations(service, "CONTROL_ZAP_FINISHED");
    }

    @Override
    public void execute(Activity activity) {
        if (!verbose)
            return;
        if (success)
            Task.showToast(activity, activity.getString(R.string.zap) + ": " + service.serviceName, -1);
        else
            AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.zap), message != null ? message : "", true);
    }
}
