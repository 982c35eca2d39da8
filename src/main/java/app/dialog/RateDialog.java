/*
 * Shows a request to rate the app, with "rate now" and "later" buttons. "Rate now" first opens the
 * app's store page through the market scheme, built from the package name. If no app handles that,
 * it tries the store's web page. If that fails too, the error is only logged.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import app.epg.AppController;

/**
 * Asks the user to rate the app; "rate now" opens the app's page in the store app, or in the
 * browser when no store app is there.
 */
public final class RateDialog extends BaseDialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2())
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_msg)
                .setCancelable(true)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = getSafeActivity().getPackageName();
                        try {
                            // startActivity throws when no activity can handle the intent, and
                            // that exception is what moves control to the web fallback.
                            getSafeActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (Exception e) {
                            try {
                                getSafeActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            } catch (Exception e2) {
                                // Nothing is shown to the user here; the dialog simply closes.
                                AppController.logException("Exception opening store page", e2);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.buy_later, null)
                .create();
    }
}
