package app.task;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Removes a notification once the tasks queued before it have run.
 */
public final class TaskNotice extends Task {
    public final int notificationId;

    public TaskNotice(String name, int notificationId) {
        super(name, 5);
        this.notificationId = notificationId;
    }

    @Override
    public void refresh(Context context) {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }
}
