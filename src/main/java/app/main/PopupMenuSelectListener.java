/*
 * Popup menu handler that maps the chosen item's title to a page index and switches the fragment
 * to that page. For search fragments the index is also stored in the static
 * SearchRequestDetailFragment.mode. It then reloads the pager adapter, or redraws a detail
 * fragment that has none, and always stops the swipe refresh indicator.
 */
package app.main;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.datepicker.DreamFragment;
import app.epg.list.BaseEPGPagerAdapter;
import app.epg.search.SearchRequestDetailFragment;
import app.epg.search.SearchRequestFragment;

public final class PopupMenuSelectListener implements PopupMenu.OnMenuItemClickListener {
    public final String[] titles;
    public final DreamFragment target;

    public PopupMenuSelectListener(String[] titles, DreamFragment target) {
        this.titles = titles;
        this.target = target;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        String[] strArr = this.titles;
        DreamFragment dreamFragment = this.target;
        int i = 0;
        // Index of the first equal title; with no match, i ends as titles.length, e.g. 2 for a
        // two-entry array.
        for (String title : strArr) {
            if (title.equals(menuItem.getTitle())) {
                break;
            }
            i++;
        }
        dreamFragment.onPageChanged(i);
        // The static mode is shared by both search fragment types, so the last pick in either
        // affects the other.
        if ((dreamFragment instanceof SearchRequestDetailFragment) || (dreamFragment instanceof SearchRequestFragment)) {
            SearchRequestDetailFragment.mode = i;
        }
        BaseEPGPagerAdapter baseEPGPagerAdapter = (BaseEPGPagerAdapter) dreamFragment.pageHost;
        if (baseEPGPagerAdapter != null) {
            baseEPGPagerAdapter.refreshPages((Integer) null);
            baseEPGPagerAdapter.loadCurrent(true, true);
        } else if (dreamFragment instanceof SearchRequestDetailFragment) {
            ((SearchRequestDetailFragment) dreamFragment).refreshView();
        }
        // Clears any running swipe refresh animation on every path.
        dreamFragment.setSwipeRefreshing(false);
        // Returns false, unlike MenuSelectionListener, so the click is not reported as consumed.
        return false;
    }
}
