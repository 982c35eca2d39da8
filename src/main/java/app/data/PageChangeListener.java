package app.data;

import androidx.viewpager.widget.ViewPager;

import app.epg.AppController;

/**
 * Page changes of the details sheet: the shared detail pager loads the page shown, and the menu is
 * built again for its selection.
 */
public final class PageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        DetailPagerAdapter adapter = EventDetailFragment.pagerAdapter;
        if (adapter != null) {
            adapter.setCurrentItem(position, true);
        }
        AppController.getInstanceWithoutContext().saveLocations(null, "INVALIDATE_OPTIONS_MENU");
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}
