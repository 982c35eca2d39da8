/*
 * Dialog button listener that opens the premium link for the activity through AppController.
 */
package app.main;

import android.content.DialogInterface;

import app.epg.AppController;

public final class ConfigCheckListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ConfigCheckListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        // Called only for its effect; the returned instance is discarded before the static
        // openPremiumLink call.
        AppController.getInstance(mainActivity);
        AppController.openPremiumLink(mainActivity);
    }
}
