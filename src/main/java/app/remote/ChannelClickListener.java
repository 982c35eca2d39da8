/*
 * Opens the detail EPG view for one stored event when the view it is attached to is clicked, using
 * the fragment and activity captured at construction.
 */
package app.remote;

import android.app.Activity;
import android.view.View;

import app.datepicker.DreamFragment;
import app.main.MainActivity;
import app.model.EpgEvent;

public final class ChannelClickListener implements android.view.View.OnClickListener {
	public final DreamFragment zapper;
	public final Activity activity;
	public final EpgEvent event;

	public ChannelClickListener(final DreamFragment zapper, final MainActivity activity, final EpgEvent event) {
		this.zapper = zapper;
		this.activity = activity;
		this.event = event;
	}

	@Override
	public void onClick(final View v) {
		// Only the stored fragment, activity and event change between listeners; the other four
		// arguments are the same fixed null and false values on every click.
		zapper.showDetailEpgView(activity, event, null, null, false, false);
	}
}
