/*
 * Button handler with no action; closing the hint lets its dismiss listener reopen the policy.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DeclineOkListener implements DialogInterface.OnClickListener {
   public final void onClick(DialogInterface dialog, int which) {
   }
}
