/*
 * Wizard slide for the FTP connection: a checkbox turns FTP use on or off, and four fields hold
 * server, port, user and password. setupView fills the fields from Preferences and ties their
 * enabled state to the checkbox. canGoForward cleans the server text and saves everything; when
 * FTP is on, it runs ConnectionCheckTask on a background pool behind a progress dialog. The task
 * either advances the wizard or shows an error dialog whose Details button opens
 * ConnectionErrorListener2. The layout lives in a static rootView that is set in setupView and
 * cleared in onDestroyView.
 */
package app.wizard2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.zenrotec.dreamepg.player.R;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.main.Preferences;
import app.wizard.WizardFragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class FtpWizardFragment extends WizardFragment implements PropertyChangeListener {

    public static View rootView;


    @Override
    public final boolean canGoForward() {

        EditText editTextHostFTP = (EditText) rootView.findViewById(R.id.editTextWizardServer);
        EditText editTextPasswordFTP = (EditText) rootView.findViewById(R.id.editTextWizardPassword);
        EditText editTextPortFTP = (EditText) rootView.findViewById(R.id.editTextWizardPort);
        EditText editTextUserFTP = (EditText) rootView.findViewById(R.id.editTextWizardUser);
        CheckBox ftpDisabled = (CheckBox) rootView.findViewById(R.id.checkBoxWizardUseFTP);

        // In profile mode with FTP unchecked: disable FTP and move on without checking
        if (getWizardActivity().isProfileMode() && !ftpDisabled.isChecked()) {

            Preferences.init(getAppActivity()).setBoolean("ftp_disabled", true);
            getWizardActivity().nextSlideSilently();

        } else {

            if (ftpDisabled.isChecked()) {

                if (editTextHostFTP.getText().toString().contains("http://") || editTextHostFTP.getText().toString().contains("https://")
                        || editTextHostFTP.getText().toString().contains("ftp://")) {
                    editTextHostFTP.setText(editTextHostFTP.getText().toString().replace("http://", "").replace("https://", "").replace("ftp://", "").trim());
                }

                if ((editTextHostFTP.getText().toString().contains("[") && editTextHostFTP.getText().toString().contains("]"))) {
                    // Don't change
                } else {
                    if (editTextHostFTP.getText().toString().contains(":")) {
                        editTextHostFTP.setText(editTextHostFTP.getText().toString().substring(0, editTextHostFTP.getText().toString().indexOf(":")));
                    }
                }

                // A checked box means FTP is used, so ftp_disabled is stored as false here.
                Preferences.init(getAppActivity()).setBoolean("ftp_disabled", !ftpDisabled.isChecked());

                // Host and port lose every space, the user name is only trimmed, and the password
                // is stored exactly as typed.
                Preferences.init(getAppActivity()).setString("edittext_host_ftp", editTextHostFTP.getText().toString().replace(" ", "").trim());
                Preferences.init(getAppActivity()).setString("edittext_portftp", editTextPortFTP.getText().toString().replace(" ", "").trim());
                Preferences.init(getAppActivity()).setString("edittext_user_ftp", editTextUserFTP.getText().toString().trim());
                Preferences.init(getAppActivity()).setString("edittext_password_ftp", editTextPasswordFTP.getText().toString());

                ProgressDialog progressDialog = AppController.getInstance(getAppActivity()).showProgressDialog(getAppActivity(), R.string.check_connection);

                // The check runs on AppController's thread pool; this method returns at once and
                // the task decides whether the wizard moves on.
                new ConnectionCheckTask(this, progressDialog).executeOnExecutor(
                        AppController.getInstance(getContext()).getThreadPool());
            } else {
                // Unchecked outside profile mode: ftp_disabled becomes true and the slide advances
                // without a connection check.
                Preferences.init(getAppActivity()).setBoolean("ftp_disabled", !ftpDisabled.isChecked());
                getWizardActivity().nextSlideSilently();
            }
        }
        // Always false; advancing happens through nextSlideSilently, either now or when the task
        // finishes.
        return false;
    }

    /**
     * Inner class, so getAppActivity and getWizardActivity resolve through the enclosing fragment;
     * owner is that same fragment passed in explicitly.
     */
    public final class ConnectionCheckTask extends AsyncTask<String, Void, Boolean> {

        public final DialogInterface progressDialog;
        public boolean success = false;
        public final FtpWizardFragment owner;

        public ConnectionCheckTask(FtpWizardFragment o, ProgressDialog ed) {
            owner = o;
            progressDialog = ed;
        }

        @Override
        public final Boolean doInBackground(String... params) {

            Preferences.init(getAppActivity());
            // The outcome is kept in the success field rather than the returned value, which is
            // always null; onPostExecute reads that field on the main thread.
            success = DreamEpgConnection.getInstance().checkRecordingDirectories();

            return null;
        }

        @Override
        public final void onPostExecute(Boolean responseResult) {

            // Dismissal errors, such as a dialog whose window is already gone, are ignored so the
            // result is still handled.
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            }

            if (success) {
                owner.getClass();
                getWizardActivity().nextSlideSilently();
            } else {
                owner.getClass();
                AppCompatActivity activity = getAppActivity();
                AppController.getInstance(getAppActivity()).getClass();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);

                builder.setTitle(R.string.connection_error);
                String deviceName = DreamEpgConnection.getInstance().deviceName;
                // A deviceName containing "timed out" in any letter case gets the fixed FTP setup
                // message; any other text is appended to the generic check_error string, and a
                // null deviceName appends nothing.
                if (deviceName != null && deviceName.toLowerCase().contains("timed out")) {
                    builder.setMessage(R.string.ftp_setup_error);
                } else {
                    builder.setMessage(owner.getAppActivity().getString(R.string.check_error) + (deviceName != null ? " " + deviceName : ""));
                }

                builder.setPositiveButton(R.string.close, null);
                // Details opens ConnectionErrorListener2, which shows the same detail text with
                // help and support options.
                builder.setNegativeButton("Details", new ConnectionErrorListener2(owner));

                Dialog alertDialog = builder.create();
                try {
                    alertDialog.show();
                } catch (Exception e) {
                }
            }
        }

    }

    @Override
    public final void setupView(View rootView) {
        this.rootView = rootView;

        AppController.getInstance(getAppActivity()).addListener(this);

        DreamEpgConnection.getInstance().resources = getRes();

        int screenWidth = getScreenWidth();

        EditText editTextHostFTP = (EditText) rootView.findViewById(R.id.editTextWizardServer);
        EditText editTextPasswordFTP = (EditText) rootView.findViewById(R.id.editTextWizardPassword);
        EditText editTextPortFTP = (EditText) rootView.findViewById(R.id.editTextWizardPort);
        EditText editTextUserFTP = (EditText) rootView.findViewById(R.id.editTextWizardUser);

        CheckBox ftpDisabled = (CheckBox) rootView.findViewById(R.id.checkBoxWizardUseFTP);

        ViewGroup.LayoutParams editParams = editTextHostFTP.getLayoutParams();
        // The server field takes 70% of the screen width and the password field 50%; on a
        // 1080-pixel screen that is 756 and 540.
        editParams.width = Double.valueOf(screenWidth * 0.7d).intValue();

        ViewGroup.LayoutParams editParamsPass = editTextPasswordFTP.getLayoutParams();
        editParamsPass.width = Double.valueOf(screenWidth * 0.5d).intValue();

        ftpDisabled.setVisibility(View.VISIBLE);

        // The listener is attached before setChecked so that restoring the saved state toggles the
        // fields; the explicit setEnabled calls after it cover the case where the state did not
        // change and no callback fired.
        ftpDisabled.setOnCheckedChangeListener(new FtpFieldToggleListener(editTextHostFTP, editTextPortFTP, editTextUserFTP, editTextPasswordFTP));

        // ftp_disabled defaults to true, so with nothing saved the box starts unchecked and the
        // fields disabled.
        ftpDisabled.setChecked(!Preferences.init(getAppActivity()).getBoolean("ftp_disabled", true));
        editTextHostFTP.setEnabled(ftpDisabled.isChecked());
        editTextPortFTP.setEnabled(ftpDisabled.isChecked());
        editTextUserFTP.setEnabled(ftpDisabled.isChecked());
        editTextPasswordFTP.setEnabled(ftpDisabled.isChecked());

        // Server and password fall back to the internal host and password settings when no FTP
        // value is saved; port defaults to "21" and user to "root".
        editTextHostFTP.setText(Preferences.init(getAppActivity()).getString("edittext_host_ftp", Preferences.init(getAppActivity()).getString("edittext_host_internal", "")));
        editTextPortFTP.setText(Preferences.init(getAppActivity()).getString("edittext_portftp", "21"));
        editTextUserFTP.setText(Preferences.init(getAppActivity()).getString("edittext_user_ftp", "root"));
        editTextPasswordFTP.setText(Preferences.init(getAppActivity()).getString("edittext_password_ftp", Preferences.init(getAppActivity()).getString("edittext_password_internal", "")));

        TextView textViewDesc = (TextView) rootView.findViewById(R.id.textViewDesciption);

        // The external-FTP description is shown only in profile mode with a non-zero active
        // profile.
        if (getWizardActivity().isProfileMode() && Preferences.init(getAppActivity()).activeProfile != 0) {
            textViewDesc.setText(getRes().getString(R.string.wizard_ftp_external));
        } else {
            textViewDesc.setText(getRes().getString(R.string.wizard_ftp));
        }

        editTextPasswordFTP.requestFocus();

    }

    @Override
    public final void onDestroyView() {
        AppController.getInstance(getAppActivity()).removeListener(this);
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.wizard_03_ftp;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
    }


}
