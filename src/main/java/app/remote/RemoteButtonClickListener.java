/*
 * Turns a click on a remote-control button into queued work. Except for the four colour keys, it
 * first switches the button to the themed active background. It then queues a RemoteCommandTask
 * carrying the command and the button, and after that a RefreshTask. For the colour keys the task
 * receives a null button instead of the view, so it gets no button to act on for them.
 */
package app.remote;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import app.epg.AppController;
import app.main.MainActivity;
import app.model.RemoteCommand;
import app.task.RefreshTask;
import app.task.RemoteCommandTask;
import app.task.TaskManager;

import de.zenrotec.dreamepg.player.R;

public final class RemoteButtonClickListener implements android.view.View.OnClickListener {
	public final ImageButton button;
	public final Activity activity;
	public final RemoteCommand command;

	public RemoteButtonClickListener(final ImageButton button, final MainActivity activity, final RemoteCommand command) {
		this.button = button;
		this.activity = activity;
		this.command = command;
	}

	@Override
	public void onClick(final View v) {
		ImageButton sourceButton = button;

		// The button ID picks the case: red, green, blue and yellow keys are never highlighted and
		// are passed on as null, while every other key gets the active background before its task
		// is queued.
		if (sourceButton.getId() == R.id.imageButtonRCRed
				|| sourceButton.getId() == R.id.imageButtonRCGreen
				|| sourceButton.getId() == R.id.imageButtonRCBlue
				|| sourceButton.getId() == R.id.imageButtonRCYellow) {
			sourceButton = null;
		}
		else {
			sourceButton.setBackgroundDrawable(AppController.getInstance(activity).getThemeDrawable(R.attr.remote_button_active));
		}

		final RemoteCommandTask task = new RemoteCommandTask("RC command " + command.code, 2, command,
				sourceButton);
		// Both tasks go through the same TaskManager instance, and the command task is added
		// before the refresh task.
		TaskManager.getInstance(activity).addTask(task);

		TaskManager.getInstance(activity).addTask(new RefreshTask(4));
	}
}
