/*
 * Carries the data for a notification: its source list, a NotificationCompat builder, an id and
 * the autoClose, ongoing and silent flags. It overrides neither execute nor refresh, so it only
 * holds values for the code that reads its getters.
 */
package app.task;

import androidx.core.app.NotificationCompat;

import app.model.ServiceList;

public final class NotificationTask extends Task {
    public final ServiceList source;
    public final boolean autoClose;
    public final boolean ongoing;
    public final NotificationCompat.Builder notification;
    public final int notificationId;
    public final boolean silent;

    /**
     * The parameters take silent before ongoing, unlike the order of the fields.
     */
    public NotificationTask(String message, ServiceList source, boolean autoClose, boolean silent, boolean ongoing, NotificationCompat.Builder notification, int notificationId) {
        super(message, 5);
        this.source = source;
        this.autoClose = autoClose;
        this.ongoing = ongoing;
        this.notification = notification;
        this.notificationId = notificationId;
        this.silent = silent;
    }

    public final ServiceList getSource() {
        return source;
    }

    public final NotificationCompat.Builder getNotification() {
        return notification;
    }

    public final int getNotificationId() {
        return notificationId;
    }

    public final boolean getOngoing() { return ongoing; }

    public final boolean getAutoClose() { return autoClose; }

    public final boolean getSilent() { return silent; }
}
