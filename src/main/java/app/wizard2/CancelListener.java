/*
 * Dialog button handler that cancels the dialog it was clicked in.
 */
package app.wizard2;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
