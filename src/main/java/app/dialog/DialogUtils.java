package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;

/**
 * Message dialogs shown where a plain alert is wanted (TV and other remote-driven modes): a title,
 * a text and one button.
 */
public final class DialogUtils {

    /**
     * Shows the message on the UI thread. The callback (may be null) hears of the button, and of
     * every close; a dialog that is not cancelable closes only through its button.
     */
    public static void showDialog(final Activity activity, final String title, final String message, final String button, final boolean cancelable, final DialogCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(cancelable);
                builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onConfirmed();
                        }
                    }
                });
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onClosed();
                        }
                    }
                });
                try {
                    builder.create().show();
                } catch (Exception e) {
                    AppController.logException("Exception showing dialog", e);
                }
            }
        });
    }
}
