/*
 * Cancels the dialog whose button was pressed; PremiumAvailableDialog uses it for its Buy later
 * button.
 */
package app.main;

import android.content.DialogInterface;

public final class PremiumDismissListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
