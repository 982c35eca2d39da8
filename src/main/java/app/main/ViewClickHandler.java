/*
 * Click listener whose action depends on a type code and a target object. Type 0 treats the target
 * as MainActivity and closes the virtual folder of the movie page in the current fragment's pager.
 * Any other type treats the target as an EventDetailFragment and runs its action for the
 * movie_icon_short preference.
 */
package app.main;

import android.view.View;

import app.data.EventDetailFragment;
import app.epg.list.BaseEPGPagerAdapter;
import app.model.EpgEvent;
import app.movie.MovieAdapter;

public final class ViewClickHandler implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ViewClickHandler(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        Object obj = this.target;
        switch (i) {
            case 0:
                MainActivity mainActivity = (MainActivity) obj;
                mainActivity.getClass();
                // A cast or null failure anywhere along this chain is caught, so a click while
                // another page is showing does nothing.
                try {
                    ((MovieAdapter) ((BaseEPGPagerAdapter) mainActivity.findCurrentFragment(false).pageHost).getCurrentPageFragment()).closeVirtualFolder();
                    break;
                } catch (Exception unused) {
                    break;
                }
            default:
                EventDetailFragment eventDetailFragment = (EventDetailFragment) obj;
                EpgEvent epgEvent = EventDetailFragment.defaultEvent;
                eventDetailFragment.performActionForPreference("movie_icon_short");
                break;
        }
    }
}
