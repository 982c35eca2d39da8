/*
 * Only the outcome is handled here. execute shows a toast naming the target host when showResult
 * is set, and opens a connection error dialog on any failure. Both constructors fill serviceRef,
 * so code reading the task can use it whichever constructor was called.
 */
package app.task;

import android.app.Activity;

import app.epg.AppController;
import app.model.EpgEvent;
import app.model.ServiceItem;
import de.zenrotec.dreamepg.player.R;

/**
 * Starts a service or a recording on the TV companion app.
 */
public final class AndroidTvStreamTask extends Task {
    public final ServiceItem service;
    public final String serviceRef;
    public final boolean showResult;
    public final String host;
    public final String movieRef;
    public final EpgEvent event;

    public AndroidTvStreamTask(String name, ServiceItem service, boolean showResult, String host, String movieRef, EpgEvent event) {
        super(name, 2);
        this.service = service;
        // The reference is taken from the service at construction. A null service leaves it null.
        this.serviceRef = service != null ? service.getReference() : null;
        this.showResult = showResult;
        this.host = host;
        this.movieRef = movieRef;
        this.event = event;
    }

    /**
     * The service is looked up by its reference when the task runs.
     */
    public AndroidTvStreamTask(String name, String serviceRef, boolean showResult, String host, String movieRef, EpgEvent event) {
        super(name, 2);
        // No service object is held here. Only the reference passed in identifies the service.
        this.service = null;
        this.serviceRef = serviceRef;
        this.showResult = showResult;
        this.host = host;
        this.movieRef = movieRef;
        this.event = event;
    }

    @Override
    public void execute(Activity activity) {
        if (success) {
            if (showResult)
                Task.showToast(activity, activity.getString(R.string.stream_to_android) + ": " + host, -1);
        } else {
            // Failures ignore showResult and always open the dialog.
            AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.stream_failed), activity.getString(R.string.connection_error_msg), true);
        }
    }
}
