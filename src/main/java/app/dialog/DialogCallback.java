package app.dialog;

/**
 * Told how a dialog of DialogUtils ended: confirmed with its button, or closed another way. Both
 * do nothing unless overridden.
 */
public abstract class DialogCallback {

    public void onConfirmed() {
    }

    public void onClosed() {
    }
}
