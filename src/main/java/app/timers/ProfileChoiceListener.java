/*
 * OK handler of the recording-profile dialog that commits the row held in the screen's
 * selectedIndex, showing its label in textViewLocation and saving its path as the current timer's
 * location.
 */
package app.timers;

import android.content.DialogInterface;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.List;

public final class ProfileChoiceListener implements DialogInterface.OnClickListener {
    public final EditTimerFragment screen;
    /**
     * Profile paths, in the same order as names.
     */
    public final List ids;
    public final List names;

    public ProfileChoiceListener(final EditTimerFragment screen, final ArrayList ids, final ArrayList names) {
        this.screen = screen;
        this.ids = ids;
        this.names = names;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        final int selectedIndex = screen.selectedIndex;
        // Guards against a selectedIndex outside either list, e.g. 3 left from an earlier dialog
        // with only two profiles now, in which case nothing changes.
        if (ids.size() > selectedIndex && names.size() > selectedIndex) {
            final String s = (String) ids.get(selectedIndex);
            final String s2 = (String) names.get(screen.selectedIndex);
            screen.findTextView(R.id.textViewLocation).setText(s2);
            NavigationRequest.getCurrentTimer().location = s;
        }
    }
}
