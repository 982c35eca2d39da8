/*
 * Builds the sale offer alert, using the offer layout and the sale title. Tapping the buy image or
 * the positive button opens the premium store listing through player. Close cancels the dialog.
 * The store actions need player to be assigned beforehand and do nothing when it is null. Any
 * exception from startActivity is swallowed, so a missing store or browser leaves the dialog as it
 * is. The dialog can be cancelled.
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

public final class OfferDialog extends BaseDialogFragment {

	public MainActivityPlayer player;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getSafeActivity());
		final View v = inflater.inflate(R.layout.fragment_dialog_dreamepg_offer, null);
		ImageView imageViewBuy = v.findViewById(R.id.imageViewBuy);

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
		builderSingle.setTitle(R.string.sale_title);
		builderSingle.setView(v);

		builderSingle.setCancelable(true);
		builderSingle.setPositiveButton(R.string.sale_playstore, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (player != null) {
					try {
						player.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.zenrotec.dreamepg.premium")));
					} catch (Exception ex) {
					}
				}
			}
		});

		builderSingle.setNeutralButton(R.string.close, new OfferDismissListener());

		return builderSingle.create();
	}
}
