/*
 * Cancels the dialog whose button was pressed; FreeTrialDialog uses it for its Close button.
 */
package app.main;

import android.content.DialogInterface;

public final class FreeTrialDismissListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
