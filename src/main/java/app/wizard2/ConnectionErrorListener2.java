/*
 * Shows a second, detailed error dialog when the user presses the Details button of the FTP
 * connection-error dialog in FtpWizardFragment. The dialog reads the failure text stored in
 * DreamEpgConnection's deviceName and offers three ways out: close it, open a help page in a
 * browser, or send that text plus the app log to support. All views and strings come from the
 * wizard's static activity accessor, so a live wizard activity is needed when the button is
 * clicked.
 */
package app.wizard2;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.zenrotec.dreamepg.player.R;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.wizard.WizardFragment;

public final class ConnectionErrorListener2 implements DialogInterface.OnClickListener {
    public final FtpWizardFragment owner;

    public ConnectionErrorListener2(FtpWizardFragment ftpWizardFragment) {
        owner = ftpWizardFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        owner.getClass();
        AppCompatActivity activity = WizardFragment.getAppActivity();
        owner.getClass();
        AppController.getInstance(WizardFragment.getAppActivity()).getClass();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
        StringBuilder sb = new StringBuilder();
        owner.getClass();
        sb.append(WizardFragment.getAppActivity().getString(R.string.connection_failed_msg));
        sb.append(" Details:");
        builder.setTitle(sb.toString());
        // The message is DreamEpgConnection's deviceName text, the same value the failed check in
        // FtpWizardFragment examines for a timeout.
        builder.setMessage(DreamEpgConnection.getInstance().deviceName);
        builder.setPositiveButton(R.string.close, (DialogInterface.OnClickListener) null);
        builder.setNeutralButton(R.string.help, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                owner.getClass();
                String string = WizardFragment.getAppActivity().getString(R.string.help_link_setup);
                AppController.getInstanceWithoutContext();
                // When AppController.alarmsDisabled is set, the player-specific setup page
                // replaces the default help link.
                if (AppController.alarmsDisabled) {
                    owner.getClass();
                    string = WizardFragment.getAppActivity().getString(R.string.help_link_setup_player);
                }
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(string));
                owner.getClass();
                // Catching ActivityNotFoundException keeps the click from crashing on devices with
                // no app that can open a web link.
                try {
                    WizardFragment.getAppActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app available to open the link.
                }
            }
        });
        builder.setNegativeButton(R.string.send_to_support, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                owner.getClass();
                AppController instance = AppController.getInstance(WizardFragment.getAppActivity());
                // Support text is built as "FTP: ", the deviceName detail, a newline and then the
                // full log text from AppController, and it is sent under the subject "Connection".
                StringBuilder sb = new StringBuilder();
                sb.append("FTP: ");
                sb.append(DreamEpgConnection.getInstance().deviceName);
                sb.append("\n");
                sb.append(AppController.getLogText());
                ConnectionErrorListener2 listener = ConnectionErrorListener2.this;
                listener.owner.getClass();
                instance.getClass();
                AppController.contactSupport(WizardFragment.getWizardActivity(), "Connection", sb.toString());
            }
        });
        Dialog create = builder.create();
        // Showing can throw if the activity's window is no longer valid; any exception is
        // swallowed so the click never crashes.
        try {
            create.show();
        } catch (Exception unused) {
        }
    }
}
