package app.pager;

import androidx.viewpager.widget.ViewPager;

import app.epg.AppController;

/**
 * Common look of the small pagers inside a screen (the details sheet): a gap between pages, and
 * the pages next to the shown one kept ready.
 */
public final class PagerStyler {

    public static void apply(ViewPager pager) {
        if (pager == null) {
            return;
        }
        pager.setPageMargin(AppController.dpToPx(8));
        pager.setOffscreenPageLimit(1);
    }
}
