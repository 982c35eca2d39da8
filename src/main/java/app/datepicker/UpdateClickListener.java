/*
 * Dialog button listener that forces an EPG and movie-link update for one bouquet by restarting
 * BackgroundService with update extras.
 */
package app.datepicker;

import android.content.DialogInterface;
import android.content.Intent;

import app.epg.AppController;
import app.model.ServiceList;

import de.zenrotec.dreamepg.BackgroundService;

public final class UpdateClickListener implements DialogInterface.OnClickListener {
	public final DreamFragment owner;
	public final ServiceList target;

	public UpdateClickListener(DreamFragment owner, ServiceList target) {
		this.owner = owner;
		this.target = target;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Force EPG update
		Intent myIntent = new Intent(DreamFragment.mainActivity, BackgroundService.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.putExtra("UPDATE_EPG", true);
		myIntent.putExtra("UPDATE_MOVIELINK", true);
		// The chosen bouquet is passed as a boolean extra keyed by its name.
		myIntent.putExtra(target.bouquetName, true);
		
		// Stops any running instance of the service before the new intent is sent through
		// startServiceCompat.
		owner.mainActivity.stopService(new Intent(owner.mainActivity, BackgroundService.class));
		
		AppController.getInstance(owner.mainActivity).startServiceCompat(owner.mainActivity, myIntent);
	}
}
