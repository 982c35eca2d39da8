/*
 * Dialog dismiss listener that tells its DreamFragment owner to stop refreshing whenever the
 * dialog closes.
 */
package app.datepicker;

import android.content.DialogInterface;

public final class OwnerDismissListener implements DialogInterface.OnDismissListener {
	public final DreamFragment owner;

	public OwnerDismissListener(DreamFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.stopRefreshing();
	}
}
