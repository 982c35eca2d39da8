/*
 * Button handler that cancels the dialog it belongs to, which also fires any cancel listener.
 */
package app.dialog;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
