/*
 * Builds the alert announcing that premium is available. Tapping the buy image or Buy now calls
 * startPurchase. Buy later cancels through PremiumDismissListener. startPurchase takes player from
 * the field, or from the hosting activity when the field is null and that activity is a
 * MainActivityPlayer. It then launches the billing flow through PurchaseManager. When neither
 * gives a player, the purchase is not started.
 */
package app.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.BaseDialogFragment;
import app.epg.AppController;
import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.player.R;

public final class PremiumAvailableDialog extends BaseDialogFragment {

	public MainActivityPlayer player;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getSafeActivity());
		final View v = inflater.inflate(R.layout.fragment_dialog_premium_player, null);
		ImageView imageViewBuy = v.findViewById(R.id.imageViewBuy);

		imageViewBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startPurchase(PremiumAvailableDialog.this);
			}
		});

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2());
		builderSingle.setTitle(R.string.premium_available_title);
		builderSingle.setView(v);

		builderSingle.setCancelable(true);
		builderSingle.setPositiveButton(R.string.buy_now, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startPurchase(PremiumAvailableDialog.this);
			}
		});

		builderSingle.setNegativeButton(R.string.buy_later, new PremiumDismissListener());

		return builderSingle.create();
	}

	/**
	 * Static and given the dialog explicitly, so both click handlers share one path. Filling
	 * player from the activity stores it on the dialog for later clicks.
	 */
	public static void startPurchase(PremiumAvailableDialog dialog) {
		if (dialog.player == null && dialog.getSafeActivity() != null && dialog.getSafeActivity() instanceof MainActivityPlayer)
			dialog.player = (MainActivityPlayer) dialog.getSafeActivity();

		if (dialog.player != null) {
			PurchaseManager.getInstance(dialog.player).launchBillingFlow();
		}
	}
}
