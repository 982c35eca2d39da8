/*
 * Collects picon settings: whether to show picons, whether to download them, and whether to fetch
 * them from the receiver over FTP with host, port, user, password and picon directory. initView
 * fills the fields from Preferences, with fallbacks to the internal host and password, and enables
 * the FTP fields only while the receiver option is checked. saveSettings writes the values back,
 * and then either calls startDataUpdate on the activity directly or first runs ConnectionCheckTask
 * on the AppController thread pool. The task checks the connection and lists the picon directory
 * in the background, then on the UI thread continues to the data update or shows an error dialog.
 */
package app.wizard2;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.heinrichreimersoftware.materialintro.view.FadeableViewPager;

import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.player.R;

import java.io.IOException;

import app.main.Preferences;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.ftp.FtpClient;
import app.wizard.WizardFragment;

public class PiconsWizardPage extends WizardFragment {

    /**
     * Static and set by initView; saveSettings and setFtpFieldsEnabled read the fields through it,
     * so initView must run before either.
     */
    public static View rootView;

    @Override
    public boolean saveSettings() {
        EditText editTextWizardServer = (EditText) rootView.findViewById(R.id.editTextWizardServer);
        EditText editTextWizardPassword = (EditText) rootView.findViewById(R.id.editTextWizardPassword);
        EditText editTextWizardPort = (EditText) rootView.findViewById(R.id.editTextWizardPort);
        EditText editTextWizardUser = (EditText) rootView.findViewById(R.id.editTextWizardUser);
        EditText editTextWizardPiconDir = (EditText) rootView.findViewById(R.id.editTextWizardPiconDir);
        CheckBox checkBoxWizardShowPicons = (CheckBox) rootView.findViewById(R.id.checkBoxWizardShowPicons);
        CheckBox checkBoxWizardDownloadPicons = (CheckBox) rootView.findViewById(R.id.checkBoxWizardDownloadPicons);
        CheckBox checkBoxWizardLocalPicons = (CheckBox) rootView.findViewById(R.id.checkBoxWizardLocalPicons);

        // With picons off, ftp_disabled is set only while setup_complete is still false, so a
        // completed setup keeps its earlier FTP setting.
        if (!checkBoxWizardShowPicons.isChecked()) {
            if (!Preferences.init(getCurrentActivity()).getPrefs().getBoolean("setup_complete", false))
                Preferences.init(getCurrentActivity()).setBoolean("ftp_disabled", true);

            Preferences.init(getCurrentActivity()).setBoolean("check_usepicons", false);
            ((WizardActivityMaterial) getCurrentActivity()).startDataUpdate();
        } else {
            Preferences.init(getCurrentActivity()).setBoolean("check_usepicons", true);

            Preferences.init(getCurrentActivity()).setBoolean("download_picons",
                    checkBoxWizardDownloadPicons.isChecked());
            // Host, port and user are trimmed before storage, while the password and picon
            // directory are stored exactly as typed, keeping any surrounding spaces.
            Preferences.init(getCurrentActivity()).setString("edittext_host_ftp",
                    editTextWizardServer.getText().toString().trim());
            Preferences.init(getCurrentActivity()).setString("edittext_portftp",
                    editTextWizardPort.getText().toString().trim());
            Preferences.init(getCurrentActivity()).setString("edittext_user_ftp",
                    editTextWizardUser.getText().toString().trim());
            Preferences.init(getCurrentActivity()).setString("edittext_password_ftp",
                    editTextWizardPassword.getText().toString());
            Preferences.init(getCurrentActivity()).setString("edittext_picon_dir",
                    editTextWizardPiconDir.getText().toString());

            // The picon directory must already be in Preferences before the task starts, because
            // the background check reads it from there rather than from the field.
            if (checkBoxWizardLocalPicons.isChecked()) {
                Preferences.init(getCurrentActivity()).setBoolean("ftp_disabled", false);
                Preferences.init(getCurrentActivity()).setBoolean("use_receiver", true);
                try {

                    // The progress dialog is handed to the task, which dismisses it in
                    // onPostExecute before showing any result.
                    final ProgressDialog progressDialog = AppController.getInstance(getCurrentActivity()).showProgressDialog(R.string.check_connection,
                            getCurrentActivity(), R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);

                    ConnectionCheckTask connectionCheckTask = new ConnectionCheckTask(PiconsWizardPage.this, progressDialog);
                    connectionCheckTask.executeOnExecutor(AppController.getInstance(getContext()).getThreadPool());
                } catch (Exception e) {
                }
            } else {
                Preferences.init(getCurrentActivity()).setBoolean("use_receiver", false);
                ((WizardActivityMaterial) getCurrentActivity()).startDataUpdate();
            }


        }

        // Returns false on every path; moving on is started only through startDataUpdate, either
        // directly above or from the task's result.
        return false;
    }

    @Override
    public boolean goBack() {

        // When check_dataupdate is on, this steps back one slide; otherwise it jumps back two
        // pages through the pager, skipping the data update detail page.
        if (Preferences.init(getCurrentActivity()).getBoolean2(
                "check_dataupdate", true))
            getWizardActivity().previousSlideSilently();
        else {
            FadeableViewPager pager = ((FadeableViewPager) getWizardActivity()
                    .findViewById(R.id.mi_pager));

            if (pager != null) {
                // Example: from page 3 this moves to 1; from page 1 the result -1 is clamped to 0.
                // Swiping right is then turned off on the pager.
                WizardActivityMaterial.currentPage -= 2;

                if (WizardActivityMaterial.currentPage < 0)
                    WizardActivityMaterial.currentPage = 0;

                pager.setCurrentItem(WizardActivityMaterial.currentPage);
                pager.setSwipeRightEnabled(false);
            }
        }
        return false;
    }

    @Override
    public void initView(View view) {
        rootView = view;

        DreamEpgConnection.getInstance().resources = getWizardResources();

        // Wizard panel for picons
        EditText editTextWizardServer = (EditText) view.findViewById(R.id.editTextWizardServer);
        // The FTP host falls back to the internal host, and then to an empty string, when no FTP
        // host has been saved.
        editTextWizardServer.setText(Preferences.init(getCurrentActivity())
                .getString2(
                        "edittext_host_ftp",
                        Preferences.init(getCurrentActivity())
                                .getString2(
                                        "edittext_host_internal",
                                        "")));
        EditText editTextWizardPassword = (EditText) view.findViewById(R.id.editTextWizardPassword);
        editTextWizardPassword.requestFocus();

        rootView = view;

        // Example: on a 1080 pixel wide screen the host field gets 756 pixels (70%) and the
        // password field 540 (50%), truncated to whole pixels.
        int width = getScreenWidth();
        EditText editTextWizardPort = (EditText) view.findViewById(R.id.editTextWizardPort);
        EditText editTextWizardUser = (EditText) view.findViewById(R.id.editTextWizardUser);
        EditText editTextWizardPiconDir = (EditText) view.findViewById(R.id.editTextWizardPiconDir);
        CheckBox checkBoxWizardShowPicons = (CheckBox) view.findViewById(R.id.checkBoxWizardShowPicons);
        CheckBox checkBoxWizardDownloadPicons = (CheckBox) view.findViewById(R.id.checkBoxWizardDownloadPicons);
        CheckBox checkBoxWizardLocalPicons = (CheckBox) view.findViewById(R.id.checkBoxWizardLocalPicons);

        ViewGroup.LayoutParams paramsFtpHost = editTextWizardServer
                .getLayoutParams();
        paramsFtpHost.width = Double.valueOf(width * 0.7).intValue();

        ViewGroup.LayoutParams paramsFtpPassword = editTextWizardPassword
                .getLayoutParams();
        paramsFtpPassword.width = Double.valueOf(width * 0.5).intValue();

        // The listener is attached before the saved state is restored, and setFtpFieldsEnabled is
        // also called directly afterwards, so the fields match the box whether or not restoring
        // changes it.
        checkBoxWizardLocalPicons
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        setFtpFieldsEnabled(isChecked);
                    }
                });

        checkBoxWizardShowPicons.setChecked(Preferences.init(
                getCurrentActivity()).getBoolean2(
                "check_usepicons", true));
        checkBoxWizardDownloadPicons.setChecked(Preferences.init(getCurrentActivity())
                .getBoolean2("download_picons",
                        true));
        checkBoxWizardLocalPicons.setChecked(Preferences.init(getCurrentActivity())
                .getBoolean2("use_receiver",
                        false));
        setFtpFieldsEnabled(checkBoxWizardLocalPicons.isChecked());

        editTextWizardServer.setText(Preferences.init(getCurrentActivity())
                .getString2(
                        "edittext_host_ftp",
                        Preferences.init(getCurrentActivity())
                                .getString2(
                                        "edittext_host_internal",
                                        "")));
        // Defaults when nothing is saved: port "21", user "root" and picon directory
        // "/usr/share/enigma2/picon".
        editTextWizardPort.setText(Preferences.init(getCurrentActivity())
                .getString2("edittext_portftp",
                        "21"));

        editTextWizardUser.setText(Preferences.init(getCurrentActivity())
                .getString2("edittext_user_ftp",
                        "root"));
        // As with the host, the FTP password falls back to the internal password before an empty
        // string.
        editTextWizardPassword
                .setText(Preferences.init(getCurrentActivity())
                        .getString2(
                                "edittext_password_ftp",
                                Preferences.init(getCurrentActivity())
                                        .getString2(
                                                "edittext_password_internal",
                                                "")));

        editTextWizardPiconDir.setText(Preferences.init(getCurrentActivity())
                .getString2("edittext_picon_dir",
                        "/usr/share/enigma2/picon"));
    }

    /**
     * Enables or disables all five FTP input fields together; the three checkboxes are not
     * affected.
     */
    public void setFtpFieldsEnabled(boolean enabled) {
        View editTextWizardServer = rootView.findViewById(R.id.editTextWizardServer);
        View editTextWizardPort = rootView.findViewById(R.id.editTextWizardPort);
        View editTextWizardUser = rootView.findViewById(R.id.editTextWizardUser);
        View editTextWizardPiconDir = rootView.findViewById(R.id.editTextWizardPiconDir);
        View editTextWizardPassword = rootView.findViewById(R.id.editTextWizardPassword);

        editTextWizardServer.setEnabled(enabled);
        editTextWizardPort.setEnabled(enabled);
        editTextWizardUser.setEnabled(enabled);
        editTextWizardPassword.setEnabled(enabled);
        editTextWizardPiconDir.setEnabled(enabled);
    }

    @Override
    public int getLayoutId() {
        return R.layout.wizard_07_picons;
    }

    /**
     * The outcome travels through the connected and piconDirFound fields, written in
     * doInBackground and read in onPostExecute, rather than through the Boolean result.
     */
    public static final class ConnectionCheckTask extends AsyncTask<String, String, Boolean> {
        public final PiconsWizardPage page;
        public final DialogInterface dialog;
        public boolean connected = false;
        public boolean piconDirFound = false;

        public ConnectionCheckTask(PiconsWizardPage page, ProgressDialog dialog) {
            this.page = page;
            this.dialog = dialog;
        }

        @Override
        public Boolean doInBackground(final String... args) {
            // The connection result comes from checkRecordingDirectories; the picon check that
            // follows runs regardless and opens its own FTP client.
            connected = DreamEpgConnection.getInstance().checkRecordingDirectories();

            DreamEpgConnection connection = DreamEpgConnection.getInstance();
            String piconDir = Preferences.getInstance().getString2("edittext_picon_dir", "");
            FtpClient fileClient = connection.openFtpClient();
            boolean found;
            // A null client or an IOException from listing both count as directory not found;
            // found is true only when hasFiles accepts the listing.
            if (fileClient != null) {
                try {
                    found = DreamEpgConnection.hasFiles(fileClient.listFiles(piconDir));
                } catch (IOException e) {
                    found = false;
                }
            } else {
                found = false;
            }
            piconDirFound = found;

            // Always null; callers must not read the Boolean result.
            return null;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            try {
                // Any exception while dismissing is ignored so that the result handling below
                // still runs.
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
            }

            // Three outcomes: connected with picons goes straight to startDataUpdate, connected
            // without picons shows a notice that only closes, and not connected shows a connection
            // error dialog.
            if (connected && piconDirFound) {
                ((WizardActivityMaterial) page.getCurrentActivity()).startDataUpdate();
            } else if (connected && !piconDirFound) {
                AppController.getInstanceWithoutContext();
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(page.getCurrentActivity(),
                        R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
                alertDialog
                        .setTitle(R.string.no_picons);
                alertDialog.setMessage(R.string.no_picons_msg);
                alertDialog.setPositiveButton(R.string.close, null);

                try {
                    final Dialog dialogEvent = alertDialog.create();
                    dialogEvent.show();
                } catch (Exception e) {
                }

            } else {
                AppController.getInstanceWithoutContext();
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(page.getCurrentActivity(),
                        R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
                alertDialog
                        .setTitle(R.string.connection_error);
                // The connection's deviceName text is used as the error detail shown to the user.
                String errorString = DreamEpgConnection.getInstance().deviceName;

                // Example: a detail containing "Timed Out" matches case-insensitively and shows
                // ftp_setup_error; any other detail is appended after check_error with a space,
                // and a null detail shows check_error alone.
                if (errorString != null
                        && errorString.toLowerCase().contains("timed out")) {
                    alertDialog.setMessage(R.string.ftp_setup_error);

                } else
                    alertDialog.setMessage(page.getCurrentActivity().getString(
                            R.string.check_error)
                            + (errorString != null ? " " + errorString : ""));
                alertDialog.setPositiveButton(R.string.close, null);

                final Dialog dialogEvent = alertDialog.create();
                try {
                    dialogEvent.show();
                } catch (Exception e) {
                }

            }

        }
    }

}
