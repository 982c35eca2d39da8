/*
 * Dialog button listener that builds the player's details text and shows it in a new themed
 * dialog. Close only closes it, and the neutral button passes the same text to sendErrorReport.
 */
package app.main;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import app.epg.AppController;

public final class DetailsDialogListener implements DialogInterface.OnClickListener {
    public final PlayerActivity host;

    public DetailsDialogListener(PlayerActivity playerActivity) {
        this.host = playerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String details = this.host.buildDetails();
        PlayerActivity playerActivity = this.host;
        AlertDialog.Builder builder = new AlertDialog.Builder(playerActivity, AppController.getInstance(playerActivity).getDialogTheme2());
        builder.setTitle(R.string.details);
        // Only the shown copy is trimmed; the support report below receives the untrimmed text.
        builder.setMessage(details.trim());
        builder.setPositiveButton(R.string.close, (DialogInterface.OnClickListener) null);
        builder.setNeutralButton(R.string.send_to_support, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                DetailsDialogListener.this.host.sendErrorReport(details);
            }
        });
        Dialog dialog = builder.create();
        // The calling dialog is dismissed only after the new one shows; if show throws, both
        // exceptions are swallowed and the original dialog stays open.
        try {
            dialog.show();
            dialogInterface.dismiss();
        } catch (Exception e) {
        }
    }
}
