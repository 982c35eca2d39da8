/*
 * On any dialog button click, zaps the player to the static PlayerActivity.currentEvent, then
 * dismisses the dialog.
 */
package app.main;

import android.content.DialogInterface;

public final class ClearOptionListener implements DialogInterface.OnClickListener {
    public final PlayerActivity host;

    public ClearOptionListener(PlayerActivity playerActivity) {
        this.host = playerActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Reads the static event at click time, not at construction.
        this.host.zapToEvent(PlayerActivity.currentEvent);
        dialogInterface.dismiss();
    }
}
