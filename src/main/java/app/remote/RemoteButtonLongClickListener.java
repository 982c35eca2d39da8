/*
 * Handles a long press on a remote-control button the same way a click is handled. It highlights
 * non-colour keys and queues a RemoteCommandTask, built with the constructor that takes no number,
 * under a name starting "RC command LONG". It then queues a RefreshTask and consumes the press.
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

public final class RemoteButtonLongClickListener implements android.view.View.OnLongClickListener {
	public final ImageButton button;
	public final Activity activity;
	public final RemoteCommand command;

	public RemoteButtonLongClickListener(final ImageButton button, final MainActivity activity, final RemoteCommand command) {
		this.button = button;
		this.activity = activity;
		this.command = command;
	}

	@Override
	public boolean onLongClick(final View v) {
		ImageButton sourceButton = button;

		// Colour keys are left unhighlighted and reach the task as a null button; every other key
		// switches to the themed active background first.
		if (sourceButton.getId() == R.id.imageButtonRCRed
				|| sourceButton.getId() == R.id.imageButtonRCGreen
				|| sourceButton.getId() == R.id.imageButtonRCBlue
				|| sourceButton.getId() == R.id.imageButtonRCYellow) {
			sourceButton = null;
		}
		else {
			sourceButton.setBackgroundDrawable(AppController.getInstance(activity).getThemeDrawable(R.attr.remote_button_active));
		}

		final RemoteCommandTask task = new RemoteCommandTask("RC command LONG" + command.code, command,
				sourceButton);
		TaskManager.getInstance(activity).addTask(task);

		TaskManager.getInstance(activity).addTask(new RefreshTask(2));

		// Returning true consumes the long press, so Android does not also deliver a normal click
		// to this button.
		return true;

	}

}
