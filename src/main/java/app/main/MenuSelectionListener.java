/*
 * Popup menu handler that turns the chosen item into a page index by matching its title against
 * the stored titles. It passes that index to the fragment's onPageChanged, then refreshes and
 * reloads the pager adapter if one is set.
 */
package app.main;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.datepicker.DreamFragment;
import app.epg.list.BaseEPGPagerAdapter;

public final class MenuSelectionListener implements PopupMenu.OnMenuItemClickListener {
    public final String[] titles;
    public final DreamFragment target;

    public MenuSelectionListener(String[] strArr, DreamFragment dreamFragment) {
        this.titles = strArr;
        this.target = dreamFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        String[] strArr = this.titles;
        DreamFragment dreamFragment = this.target;
        int i = 0;
        // Linear search by title. Example: titles {"A","B","C"} and item "B" give 1; a title not
        // in the array leaves i equal to the length, 3.
        for (String title : strArr) {
            if (title.equals(menuItem.getTitle())) {
                break;
            }
            i++;
        }
        dreamFragment.onPageChanged(i);
        BaseEPGPagerAdapter baseEPGPagerAdapter = (BaseEPGPagerAdapter) dreamFragment.pageHost;
        // With no page host, only onPageChanged runs.
        if (baseEPGPagerAdapter != null) {
            baseEPGPagerAdapter.refreshPages((Integer) null);
            baseEPGPagerAdapter.loadCurrent(true, true);
        }
        // True marks the menu click as consumed.
        return true;
    }
}
