/*
 * Records the tapped row of the single-choice profile dialog in the screen's selectedIndex; the
 * dialog stays open until OK or cancel.
 */
package app.timers;

import android.content.DialogInterface;

public final class ProfileIndexListener implements DialogInterface.OnClickListener {
    public final EditTimerFragment screen;

    public ProfileIndexListener(final EditTimerFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int selectedIndex) {
        screen.selectedIndex = selectedIndex;
    }
}
