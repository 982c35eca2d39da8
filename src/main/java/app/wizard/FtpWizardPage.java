/*
 * Wizard page for FTP access. bindView fills the host, port, user and password fields from
 * preferences and ties the "use FTP" checkbox to whether those fields are editable. saveSettings
 * either records that FTP is off and closes the wizard, or stores the field values and starts
 * ConnectionTestTask behind a progress dialog. The task checks the recording directories off the
 * UI thread, then closes the wizard on success or shows an error dialog built from the
 * connection's deviceName text. bindView must run before saveSettings or setFtpFieldsEnabled,
 * since both read rootView.
 */
package app.wizard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.epg.AppController;
import app.epg.DreamEpgConnection;

import app.main.Preferences;


import de.zenrotec.dreamepg.player.R;

public class FtpWizardPage extends WizardFragment {

	/**
	 * Holds the page's views so that saveSettings and setFtpFieldsEnabled can reach them; bindView
	 * assigns it.
	 */
	public View			rootView;

	/**
	 * Always returns false. The wizard is left through finish, either at once when FTP is off or
	 * later from ConnectionTestTask after a successful check.
	 */
	@Override
	public boolean saveSettings() {

		final EditText editTextHost = (EditText) rootView
				.findViewById(R.id.editTextWizardServer);
		final EditText editTextPass = (EditText) rootView
				.findViewById(R.id.editTextWizardPassword);
		final EditText editTextPort = (EditText) rootView
				.findViewById(R.id.editTextWizardPort);
		final EditText editTextUser = (EditText) rootView
				.findViewById(R.id.editTextWizardUser);
		CheckBox buttonFtpEnabled = (CheckBox) rootView
				.findViewById(R.id.checkBoxUseFTP);

		// With FTP off, nothing is tested and the stored host, port, user and password are left
		// untouched.
		if (!buttonFtpEnabled.isChecked()) {
			Preferences.init(this.getHostActivity()).setBoolean("ftp_disabled", true);
			AppController.debugMode = false;
			getWizardActivity().finish();
		}
		else {

			Preferences.init(this.getHostActivity()).setBoolean("ftp_disabled", false);

			Preferences.init(this.getHostActivity()).setString("edittext_host_ftp", editTextHost.getText().toString().trim());
			Preferences.init(this.getHostActivity()).setString("edittext_portftp", editTextPort.getText().toString().trim());
			Preferences.init(this.getHostActivity()).setString("edittext_user_ftp", editTextUser.getText().toString().trim());
			// Unlike the other three fields, the password is stored untrimmed, so leading or
			// trailing spaces are kept.
			Preferences.init(this.getHostActivity()).setString("edittext_password_ftp", editTextPass.getText().toString());

			// The settings above are already saved. If showing the dialog throws, the exception is
			// ignored, no check starts and the wizard stays open.
			try {
				getHostActivity();
				ProgressDialog progressDialog = ProgressDialog.show(getHostActivity(), getHostActivity().getString(R.string.please_wait),
						getHostActivity().getString(R.string.check_connection));
				new ConnectionTestTask(progressDialog).execute();
			} catch (Exception e) {

			}
		}
		return false;
	}

	/**
	 * Runs the connection check in the background and reports through the connected field.
	 * doInBackground returns null, so the success argument of onPostExecute carries nothing.
	 */
	public final class ConnectionTestTask extends AsyncTask<String, Void, Boolean> {
		public final DialogInterface progressDialog;
		public boolean connected = false;

		public ConnectionTestTask(ProgressDialog progressDialog) {
			this.progressDialog = progressDialog;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			DreamEpgConnection dc = DreamEpgConnection.getInstance();

			// This is set on the background thread and read in onPostExecute, which AsyncTask runs
			// on the UI thread after this method returns.
			connected = dc.checkRecordingDirectories();

			return null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {

			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			}

			if (connected) {
				// Close the wizard
				AppController.debugMode = false;
				getWizardActivity().finish();
			}
			else {
				AppCompatActivity context = getHostActivity();
				AppController.getInstanceWithoutContext();
				AlertDialog.Builder builder = new AlertDialog.Builder(context,
						R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);

				builder.setTitle(R.string.connection_error);

				// deviceName carries the error text. If it contains "timed out" in any case, the
				// FTP setup message is shown; otherwise the text, if any, is appended.
				String deviceName = DreamEpgConnection.getInstance().deviceName;
				if (deviceName != null && deviceName.toLowerCase().contains("timed out")) {
					builder.setMessage(R.string.ftp_setup_error);
				} else {
					builder.setMessage(getHostActivity().getString(R.string.check_error) + (deviceName != null ? " " + deviceName : ""));
				}

				// A null listener means the close button only dismisses the dialog, and the wizard
				// stays on this page.
				builder.setPositiveButton(R.string.close, null);
				final Dialog dialog = builder.create();

				try {
					dialog.show();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Enables or disables the four input fields together. Their contents are kept either way, and
	 * saveSettings does not read them when FTP is off.
	 */
	public void setFtpFieldsEnabled(boolean enable) {
		final EditText editTextHost = (EditText) rootView.findViewById(R.id.editTextWizardServer);
		final EditText editTextPort = (EditText) rootView
				.findViewById(R.id.editTextWizardPort);
		final EditText editTextUser = (EditText) rootView
				.findViewById(R.id.editTextWizardUser);
		final EditText editTextPass = (EditText) rootView
				.findViewById(R.id.editTextWizardPassword);

		editTextHost.setEnabled(enable);
		editTextPort.setEnabled(enable);
		editTextUser.setEnabled(enable);
		editTextPass.setEnabled(enable);
	}

	@Override
	public int getLayoutId() {
		return R.layout.wizardplayer_03_ftp;
	}

	@Override
	public void bindView(View rootview) {

		// DreamEpgConnection gets this page's resources before anything else is bound.
		DreamEpgConnection.getInstance().resources = getPageResources();

		final EditText editTextHost = (EditText) rootview
				.findViewById(R.id.editTextWizardServer);
		editTextHost.setText(Preferences.init(this.getHostActivity()).getString2("edittext_host_ftp", Preferences.init(this.getHostActivity()).getString2("edittext_host_internal", "")));

		final EditText editTextPass = (EditText) rootview
				.findViewById(R.id.editTextWizardPassword);

		editTextPass.requestFocus();

		// This is stored so that the checkbox listener below, which calls setFtpFieldsEnabled, can
		// find the fields.
		rootView = rootview;

		final int maxWidth = getMaxWidth();

		final EditText editTextPort = (EditText) rootview
				.findViewById(R.id.editTextWizardPort);
		final EditText editTextUser = (EditText) rootview
				.findViewById(R.id.editTextWizardUser);
		final CheckBox buttonFtpEnabled = (CheckBox) rootview.findViewById(R.id.checkBoxUseFTP);

		ViewGroup.LayoutParams params = editTextHost.getLayoutParams();
		// The host field is 70% of getMaxWidth and the password field 50%. With maxWidth 1000 this
		// gives 700 and 500; intValue truncates, so 999 gives 699 and 499.
		params.width = Double.valueOf(maxWidth * 0.7d).intValue();

		params = editTextPass.getLayoutParams();
		params.width = Double.valueOf(maxWidth * 0.5d).intValue();

		buttonFtpEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setFtpFieldsEnabled(isChecked);
			}
		});

		// FTP counts as enabled unless ftp_disabled was stored as true.
		buttonFtpEnabled.setChecked(!Preferences.init(this.getHostActivity()).getBoolean2("ftp_disabled", false));
		// setChecked notifies the listener only when the state changes, so this call makes the
		// fields match even when the box already had the stored state.
		setFtpFieldsEnabled(buttonFtpEnabled.isChecked());

		// The host falls back to the internal host and the password to the internal password; the
		// port defaults to 21 and the user to root.
		editTextHost.setText(Preferences.init(this.getHostActivity()).getString2("edittext_host_ftp", Preferences.init(this.getHostActivity()).getString2("edittext_host_internal", "")));
		editTextPort.setText(Preferences.init(this.getHostActivity()).getString2("edittext_portftp", "21"));
		editTextUser.setText(Preferences.init(this.getHostActivity()).getString2("edittext_user_ftp", "root"));
		editTextPass.setText(Preferences.init(this.getHostActivity()).getString2("edittext_password_ftp", Preferences.init(this.getHostActivity()).getString2("edittext_password_internal", "")));

	}

}
