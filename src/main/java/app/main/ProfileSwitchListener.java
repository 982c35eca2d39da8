/*
 * Click listener that calls AppController.saveLocations with null and the
 * "SHOW_PROFILE_SWITCH_DIALOG" key, using the owner's context.
 */
package app.main;

import android.content.DialogInterface;

import app.epg.AppController;

public final class ProfileSwitchListener implements DialogInterface.OnClickListener {

	public final AutoProfileSwitcher owner;

	public ProfileSwitchListener(AutoProfileSwitcher owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppController.getInstance(this.owner.context).saveLocations(null, "SHOW_PROFILE_SWITCH_DIALOG");
	}
}
