/*
 * Lets the user set a recording folder path and three options: follow symlinks, include
 * subdirectories, and keep directories updated. The options are saved to Preferences when the add
 * button is pressed. Depending on those options and whether FTP is disabled, the path is either
 * added to AppController's folder list and saved at once, or handed to an FtpLocationTask for an
 * FTP scan. Checking the auto-update box first shows either an FTP warning or an explanation
 * dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import app.epg.AppController;
import app.main.Preferences;
import app.task.FtpLocationTask;
import app.task.TaskManager;

public final class RecordingPathDialog2 extends BaseDialogFragment {
	/**
	 * Static, holding the most recently submitted path, always with a leading slash, until the
	 * next submit.
	 */
	public static String lastPath = null;
	public EditText pathField;


	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater factory = LayoutInflater.from(getSafeActivity());
		final View view = factory.inflate(R.layout.fragment_dialog_recordingpath_additional, null);

		pathField = (EditText) view.findViewById(R.id.editTextDefaultPath);
		// Falls back to "/hdd/movie" and ensures a trailing slash, so "/hdd/movie" becomes
		// "/hdd/movie/".
		String dir = Preferences.getInstance().getString2("edittext_movie_dir", "/hdd/movie").trim();
		if (!dir.endsWith("/"))
			dir += "/";
		pathField.setText(dir);

		final CheckBox autoUpdateDirs = (CheckBox) view.findViewById(R.id.checkBoxKeepUpdated);
		autoUpdateDirs.setChecked(Preferences.getInstance().getBoolean2("check_autoupdatedirs", false));

		autoUpdateDirs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button,
										 boolean isChecked) {
				// Only checking the box shows a dialog; unchecking is silent and takes effect only
				// when the options are saved.
				if (isChecked) {
					if (Preferences.init(getActivity()).getBoolean2("ftp_disabled", false)) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2());

						dialog.setTitle(R.string.ftp_recommended);
						dialog.setMessage(getResources().getText(R.string.folder_ftp_disabled));
						dialog.setNeutralButton(R.string.ok, new NeutralDismissListener());
						try {
							final AlertDialog alertDialog = dialog.create();
							alertDialog.show();
						} catch (Exception e) {
						}
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2());
						builder.setTitle(R.string.autoupdate_dirs);
						builder.setMessage(R.string.autoupdate_dirs_msg);
						builder.setPositiveButton(R.string.ok, new PositiveDismissListener());
						try {
							// The explanation dialog is posted to the UI thread, and a failure to
							// post is logged instead of thrown.
							getSafeActivity().runOnUiThread(new ShowDialogRunnable(builder));
						} catch (Exception e) {
							AppController.logException("Exception", e);
						}
					}
				}
			}
		});

		return new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2())
				.setTitle(R.string.update_recording_paths)
				.setView(view)
				.setCancelable(true)
				.setPositiveButton(R.string.add_now,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// The checkboxes are read when the button is pressed, so their
								// final state is what gets stored.
								final CheckBox followSymlink = (CheckBox) view.findViewById(R.id.checkBoxSymlinks);
								final CheckBox includeSubdirs = (CheckBox) view.findViewById(R.id.checkBoxSubdirs);
								Preferences.init(getSafeActivity()).setBoolean("follow_symlinks", followSymlink.isChecked());
								Preferences.init(getSafeActivity()).setBoolean("include_subdirs", includeSubdirs.isChecked());
								Preferences.init(getSafeActivity()).setBoolean("check_autoupdatedirs", autoUpdateDirs.isChecked());

								lastPath = pathField.getText().toString();
								// Adds a missing leading slash and writes it back to the field, so
								// "hdd/movie/" becomes "/hdd/movie/" for every branch below.
								if (!lastPath.startsWith("/")) {
									pathField.setText("/" + lastPath);
									lastPath = pathField.getText().toString();
								}

								// With neither symlinks nor subdirectories chosen, no scan is
								// needed, so the path is added directly and the locations are
								// saved with status 1.
								if (!followSymlink.isChecked() && !includeSubdirs.isChecked()) {
									AppController.getInstance(getSafeActivity()).addExcludedFolder(pathField.getText().toString());
									AppController.getInstance(getSafeActivity()).updateLocations(false);
									AppController.getInstance(getSafeActivity()).saveLocations(1, "LOCATIONS_FOLDER_FINISHED");
								} else if (Preferences.init(getActivity()).getBoolean2("ftp_disabled", AppController.getInstance(getSafeActivity()).alarmsDisabled && !Preferences.init(getSafeActivity()).getBoolean2("use_receiver", false))) {
									AppController.getInstance(getSafeActivity()).addExcludedFolder(pathField.getText().toString());
									AppController.getInstance(getSafeActivity()).updateLocations(false);
									AppController.getInstance(getSafeActivity()).saveLocations(1, "LOCATIONS_FOLDER_FINISHED");

									AlertDialog.Builder dialog2 = new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2());

									dialog2.setTitle(R.string.ftp_recommended);
									dialog2.setMessage(getResources().getText(R.string.folder_ftp_disabled));
									dialog2.setNeutralButton(R.string.ok, new FtpWarningDismissListener());
									try {
										final AlertDialog alertDialog = dialog2.create();
										alertDialog.show();
									} catch (Exception e) {
									}
								}
								else {
									// The search-started state is saved before the FTP scan is
									// queued. The two false flags go to the task unchanged.
									AppController.getInstance(getSafeActivity()).saveLocations(null, "LOCATIONS_DATA_SEARCH_STARTED");

									FtpLocationTask newTask = new FtpLocationTask("Location Update FTP", pathField.getText().toString(), false, false);
									TaskManager.getInstance(getSafeActivity()).addTask(newTask);
								}
							}
						}
				)
				.setNegativeButton(R.string.cancel,
						new CancelDismissListener()
				)
				.create();
	}

}
