package task;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.task.Task;

/**
 * Shows the data update's current step and progress (0 to 100) in the background service's
 * notification.
 */
public final class StatusUpdateTask extends Task {
    public final String text;
    public final NotificationCompat.Builder notification;
    public final int progress;

    public StatusUpdateTask(String name, int type, String text, NotificationCompat.Builder notification, int progress) {
        super(name, type);
        this.text = text;
        this.notification = notification;
        this.progress = progress;
    }

    @Override
    public void refresh(Context context) {
        if (notification == null)
            return;
        notification.setContentTitle(text).setContentText("").setProgress(100, progress, false);
        try {
            // 1000 is the id of the background service's foreground notification.
            NotificationManagerCompat.from(context).notify(1000, notification.build());
        } catch (Exception ignored) {
        }
    }
}
