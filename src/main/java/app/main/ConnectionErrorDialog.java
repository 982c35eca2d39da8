/*
 * Click listener that opens a second alert explaining a failed connection, showing the stored
 * details text under the connection-failed title. That alert has three buttons. Close only
 * dismisses it. Help opens a setup help link in a browser, using the player variant when
 * AppController.alarmsDisabled is set. Send to support hands a report to
 * AppController.contactSupport. The report holds the result flag, the box model, the details, the
 * device name and the log text. All three buttons take the context from the owning
 * AutoProfileSwitcher.
 */
package app.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import app.epg.DreamEpgConnection;
import de.zenrotec.dreamepg.player.R;

public final class ConnectionErrorDialog implements DialogInterface.OnClickListener {

	public final AutoProfileSwitcher owner;
	public final String details;
	public final boolean result;

	public ConnectionErrorDialog(AutoProfileSwitcher owner, String details, boolean result) {
		this.owner = owner;
		this.details = details;
		this.result = result;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppController.getInstance(this.owner.context);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.owner.context, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
		alertDialogBuilder.setTitle(this.owner.context.getString(R.string.connection_failed_msg) + " Details:");
		alertDialogBuilder.setMessage(this.details);
		alertDialogBuilder.setPositiveButton(R.string.close, null);
		alertDialogBuilder.setNeutralButton(R.string.help, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String link = owner.context.getString(R.string.help_link_setup);
				AppController.getInstance(owner.context);
				// The static flag is read after the getInstance call on the line above.
				if (AppController.alarmsDisabled)
					link = owner.context.getString(R.string.help_link_setup_player);

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				try {
					// If no app can handle the link, the exception is caught and the click does
					// nothing.
					owner.context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app available to open the link.
				}
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.send_to_support, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// contactSupport receives the Activity only when the owner's context is one, and
				// null otherwise.
				Activity a = (owner.context instanceof Activity ? (Activity) owner.context : null);

				AppController.getInstance(owner.context).contactSupport(a, "Connection", "\n" + "Result: " + result + " \n" + "Device Error: " + DreamEpgConnection.getInstance().boxModel + "\n" + details + "\n" + DreamEpgConnection.getInstance().deviceName + "\n" + AppController.getLogText());
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();

		// Any exception from show(), for example when the window can no longer be displayed, is
		// swallowed, so no dialog appears.
		try {
			alertDialog.show();
		} catch (Exception ex) {
		}
	}
}
