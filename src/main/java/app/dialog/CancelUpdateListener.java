/*
 * Button handler that cancels its dialog, so the update choices are neither saved nor started.
 */
package app.dialog;

import android.content.DialogInterface;

public final class CancelUpdateListener implements DialogInterface.OnClickListener {
   public final void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
