/*
 * Dialog button handler that opens the setup help page in whatever app handles VIEW intents, using
 * the player help link when alarms are disabled in the shared controller. If no app can open the
 * link, the exception is caught and the click then does nothing.
 */
package app.wizard2;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.epg.AppController;
import app.wizard.WizardFragment;
import de.zenrotec.dreamepg.player.R;

public final class HelpLinkListener implements DialogInterface.OnClickListener {
    public final WebInterfaceWizardStep host;

    public HelpLinkListener(WebInterfaceWizardStep host) {
        this.host = host;
    }

    public void onClick(DialogInterface dl, int ai) {
        String h = WizardFragment.getCurrentActivity().getString(R.string.help_link_setup);
        if(AppController.getSharedInstance().alarmsDisabled)
            h = WizardFragment.getCurrentActivity().getString(R.string.help_link_setup_player);
        final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(h));
        try {
            WizardFragment.getCurrentActivity().startActivity(i);
        } catch (ActivityNotFoundException e) {
            // No app available to open the link.
        }
    }
}
