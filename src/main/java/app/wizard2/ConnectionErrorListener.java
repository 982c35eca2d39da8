/*
 * Dialog button handler that opens a second alert giving details of a failed connection to the
 * receiver. The details alert offers three actions: close it, open a setup help link in an
 * external app, or send a message to support. The support message combines two kinds of values.
 * The bouquet count, result flag and error text are captured when this listener is built. The box
 * model, device name and log text are read from the shared connection and controller singletons
 * when the support button is pressed.
 */
package app.wizard2;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.wizard.WizardFragment;
import de.zenrotec.dreamepg.player.R;

public final class ConnectionErrorListener implements DialogInterface.OnClickListener {
    public final WebInterfaceWizardStep host;
    public final int bouquetCount;
    public final boolean result;
    public final String errorDetail;

    public ConnectionErrorListener(WebInterfaceWizardStep host, int bouquetCount, boolean result, String errorDetail) {
        this.host = host;
        this.bouquetCount = bouquetCount;
        this.result = result;
        this.errorDetail = errorDetail;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(WizardFragment.getCurrentActivity(),
                R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
        builder.setTitle(WizardFragment.getCurrentActivity().getString(R.string.connection_failed_msg) + " Details:");
        // The message shows the box model and device name as the connection singleton holds them
        // when this alert is built.
        builder.setMessage(DreamEpgConnection.getInstance().boxModel + " " + DreamEpgConnection.getInstance().deviceName);

        builder.setPositiveButton(R.string.close, null);

        builder.setNeutralButton(R.string.help, (dialog1, which1) -> {
            String h = WizardFragment.getCurrentActivity().getString(R.string.help_link_setup);
            // Builds with alarms disabled get the player-specific help link instead of the general
            // setup link.
            if (AppController.getSharedInstance().alarmsDisabled)
                h = WizardFragment.getCurrentActivity().getString(R.string.help_link_setup_player);
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(h));
            try {
                WizardFragment.getCurrentActivity().startActivity(i);
            } catch (ActivityNotFoundException e) {
                // No app available to open the link.
            }
        });

        // The connection values are read again when support is chosen, so they reflect the
        // singleton state at that moment rather than when this listener was constructed.
        builder.setNegativeButton(R.string.send_to_support, (dialog12, which12) -> AppController.getInstance(WizardFragment.getCurrentActivity()).contactSupport(WizardFragment.getWizardActivity(), "Connection", "Bouquets: " + bouquetCount +
                "\nResult: " + result + " " +
                "\nDevice Error: " + DreamEpgConnection.getInstance()
                .boxModel + "\n" + errorDetail +
                "\n" + DreamEpgConnection.getInstance().deviceName + "\n" + AppController.getLogText()));

        Dialog de = builder.create();
        // Any exception from show() is swallowed, so a failed display leaves no dialog and does
        // not crash the click handler.
        try {
            de.show();
        } catch (Exception e) {
        }
    }
}
