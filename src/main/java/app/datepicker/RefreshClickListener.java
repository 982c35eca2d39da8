/*
 * Dialog button listener that asks its DreamFragment owner to refresh whenever a button it is
 * attached to is pressed.
 */
package app.datepicker;

import android.content.DialogInterface;

public final class RefreshClickListener implements DialogInterface.OnClickListener {
	public final DreamFragment owner;

	public RefreshClickListener(DreamFragment owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.refresh();
	}
}
