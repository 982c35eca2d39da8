/*
 * Click handler for the "No" button. It queues a PlayTask with TaskManager instead of calling the
 * controller's startStream.
 */
package app.epg;

import android.app.Activity;
import android.content.DialogInterface;

import app.model.ServiceItem;
import app.task.PlayTask;
import app.task.TaskManager;

/**
 * "No" of the only-one-tuner question: streams the service without zapping the receiver first.
 */
public final class ZapDeclineListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final AppController controller;
    public final ServiceItem service;
    public final String serviceName;
    public final boolean transcoding;
    public final boolean streamOnly;

    public ZapDeclineListener(Activity activity, AppController controller, ServiceItem service, String serviceName, boolean transcoding, boolean streamOnly) {
        this.activity = activity;
        this.controller = controller;
        this.service = service;
        this.serviceName = serviceName;
        this.transcoding = transcoding;
        this.streamOnly = streamOnly;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a null service the click does nothing.
        if (service != null) {
            // The task name is "Stream " plus the service name, for example "Stream News". The
            // last two arguments are null, as in the startStream calls of the other two listeners.
            TaskManager.getInstance(activity).addTask(new PlayTask("Stream " + serviceName, service, transcoding, streamOnly, null, null));
        }
    }
}
