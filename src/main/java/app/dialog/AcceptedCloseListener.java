/*
 * Button handler with no action; the alert dialog closes itself after the click.
 */
package app.dialog;

import android.content.DialogInterface;

public final class AcceptedCloseListener implements DialogInterface.OnClickListener {
   public final void onClick(DialogInterface dialog, int which) {
   }
}
