/*
 * Progress dialog that listens to AppController property events for picon, cover, movie, group and
 * IPTV updates. Start events set the maximum and count events set the progress, and each value is
 * cast from the event's new value as an Integer. Message text changes are posted to the UI thread
 * and happen only when the dialog was built with an Activity context; otherwise only the maximum
 * and progress move.
 */
package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.epg.AppController;
import app.epg.DreamEpgConnection;

public final class UpdateProgressDialog extends ProgressDialog implements PropertyChangeListener {
	public Activity activity;
	
	public UpdateProgressDialog(Context context, int theme) {
		super(context, theme);
		
		if (context instanceof Activity)
			activity = (Activity) context;
		// Registration happens during construction, so events can arrive before the dialog is
		// shown.
		AppController.getInstance(context).addListener(this);	
	}

	@Override
	public final void propertyChange(final PropertyChangeEvent evt) {
		if ("PROGRESS_PICON_START".equals(evt.getPropertyName())) {
			// A non-Integer new value throws ClassCastException here, because this branch has no
			// try block.
			setMax((Integer) evt.getNewValue());
			
			if (activity != null)
				activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						// DreamEpgConnection.currentDir and retryCount are read when the runnable
						// runs, not when the event arrived.
						setMessage(getContext().getResources().getString(R.string.updating_picons) + "\n" + DreamEpgConnection.currentDir + "\n" + getContext().getResources().getString(R.string.picons_found) + " " + DreamEpgConnection.retryCount);
					}
				});
		}else if ("PROGRESS_COVER_START".equals(evt.getPropertyName())) {
			setMax((Integer) evt.getNewValue());
			
			if (activity != null)
				activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						setMessage(getContext().getResources().getString(R.string.updating_cover));
					}
				});
		}else if ("PROGRESS_PICON_COUNT".equals(evt.getPropertyName())) {
			// Only the picon count is guarded, so a bad value or a UI failure here is silently
			// ignored.
			try {
				setProgress((Integer) evt.getNewValue());

				if (activity != null)
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							setMessage(getContext().getResources().getString(R.string.updating_picons) + "\n" + DreamEpgConnection.currentDir + "\n" + getContext().getResources().getString(R.string.picons_found) + " " + DreamEpgConnection.retryCount);
						}
					});

			} catch (Exception e) {
			}
		}else if ("PROGRESS_COVER_COUNT".equals(evt.getPropertyName())) {
			// No message update here, so the text set by PROGRESS_COVER_START remains while the
			// count advances.
			setProgress((Integer) evt.getNewValue());

			
		}else if ("PROGRESS_MOVIE_START".equals(evt.getPropertyName())) {
			// Movie progress keeps the previous message until the first PROGRESS_MOVIE_COUNT event
			// replaces it.
			setMax((Integer) evt.getNewValue());
		}else if ("PROGRESS_GROUPS_START".equals(evt.getPropertyName()) ||
				"IPTV_CHANNELS_SAVED".equals(evt.getPropertyName())) {
			// Group and IPTV channel events share one maximum and one progress bar, so whichever
			// start event came last sets the range.
			setMax((Integer) evt.getNewValue());
		}else if ("PROGRESS_GROUPS_COUNT".equals(evt.getPropertyName()) ||
				"IPTV_CHANNEL_PROGRESS".equals(evt.getPropertyName())) {
			setProgress((Integer) evt.getNewValue());
			if (activity != null)
				activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						setMessage(getContext().getResources().getString(R.string.updating_groups));
					}
				});

		}else if ("PROGRESS_MOVIE_COUNT".equals(evt.getPropertyName())) {
			setProgress((Integer) evt.getNewValue());

			if (activity != null)
				activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						setMessage(getContext().getResources().getString(R.string.updating_locations));
					}
				});
		}
	}
}
