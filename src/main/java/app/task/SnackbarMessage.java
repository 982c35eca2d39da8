package app.task;

import android.view.View;

/**
 * A text shown as a snackbar on the host's main layout, optionally with an action that sends an
 * event; snackbars are shown one at a time.
 */
public final class SnackbarMessage extends Task {
    public final String text;
    public final View host;
    public final String actionLabel;
    public final String eventName;

    public SnackbarMessage(String name, String text, View host, String actionLabel, String eventName) {
        super(name, 1);
        this.text = text;
        this.host = host;
        this.actionLabel = actionLabel;
        this.eventName = eventName;
    }
}
