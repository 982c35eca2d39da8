/*
 * Handles taps on the tags field by opening the screen's choice dialog over every known tag name,
 * with the current timer's tags given as the second list.
 */
package app.timers;

import android.view.View;

import app.epg.AppController;
import app.datepicker.DreamFragment;
import app.model.TimerName;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class TagsClickListener implements View.OnClickListener {
    public final NavigationRequest screen;

    public TagsClickListener(final NavigationRequest screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(final View view) {
        final ArrayList<String> list = new ArrayList<>();
        final ArrayList<String> list2 = new ArrayList<>();
        final Iterator<TimerName> iterator = ((ArrayList<TimerName>) AppController.getInstance(DreamFragment.mainActivity).getTags()).iterator();
        while (iterator.hasNext()) {
            // Only the name of each TimerName is kept.
            list.add(((TimerName) iterator.next()).name);
        }
        // Tags are split on single spaces, so an empty tag string yields one empty entry, and two
        // spaces in a row yield an empty entry between them.
        Collections.addAll(list2, NavigationRequest.getCurrentTimer().getTags().split(" "));
        // The last argument is 0 here, while the repeat field passes 1.
        this.screen.showChoiceDialog(R.id.textViewTags, list, list2, 0);
    }
}
