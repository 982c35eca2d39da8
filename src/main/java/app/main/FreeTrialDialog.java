/*
 * Builds the alert offering the premium app while the user is on the trial. The buy image and the
 * Buy now button open the premium store listing. Try now opens the free app's listing. Close
 * cancels the dialog. Every store action needs player to be set and does nothing when it is null.
 * Exceptions from startActivity, such as a missing store or browser, are swallowed. The dialog
 * uses the theme from AppController.getDialogTheme2 and can be cancelled.
 */
package app.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.BaseDialogFragment;
import app.epg.AppController;
import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.player.R;

public final class FreeTrialDialog extends BaseDialogFragment {

	/**
	 * Must be assigned before the dialog is shown. Otherwise every link action is a no-op.
	 */
	public MainActivityPlayer player;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getSafeActivity());
		// Inflated without a parent, because the builder attaches the view as the dialog content.
		final View v = inflater.inflate(R.layout.fragment_dialog_dreamepg, null);
		ImageView imageViewBuy = v.findViewById(R.id.imageViewBuy);

		// Tapping the image does the same as the Buy now button.
		imageViewBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (player != null) {
					try {
						player.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.zenrotec.dreamepg.premium")));
					} catch (Exception ex) {
					}
				}
			}
		});

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2());
		builderSingle.setTitle("dream EPG Premium");
		builderSingle.setView(v);

		builderSingle.setCancelable(true);
		builderSingle.setPositiveButton(R.string.buy_now, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (player != null) {
					try {
						player.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.zenrotec.dreamepg.premium")));
					} catch (Exception ex) {
					}
				}
			}
		});

		builderSingle.setNeutralButton(R.string.close, new FreeTrialDismissListener());
		// The field is copied into a local variable and then checked and used through that copy.
		builderSingle.setNegativeButton(R.string.try_now, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final MainActivityPlayer p = player;

				if (p != null) {
					try {
						p.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.zenrotec.dreamepg.free")));
					} catch (Exception ex) {
					}
				}
			}
		});

		return builderSingle.create();
	}
}
