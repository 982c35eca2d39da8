/*
 * Handles a tap on an event row's action: it clears the adapter's selection. Then, only if the
 * adapter has a host and an activity, it sets the shared PagerState.selectedMode and opens the
 * search fragment with the event title.
 */
package app.epg.list;

import android.view.View;

import app.epg.search.PagerState;
import app.main.MainActivity;
import app.model.EpgEvent;

public final class ActivityActionClickListener implements View.OnClickListener {
    public final EventCursorAdapter owner;
    public final EpgEvent item;

    public ActivityActionClickListener(EventCursorAdapter owner, EpgEvent item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        owner.clearSelection();
        if (owner.host != null && owner.activity != null) {
            // owner.activity must be a MainActivity, or the cast below throws.
            PagerState.selectedMode = 2;
            ((MainActivity) owner.activity).showSearchFragment(2, item.getTitle());
        }
    }
}
