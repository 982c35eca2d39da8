/*
 * Forward-button handler for IntroActivityBase, chosen by buttonBackFunction. Mode 1 calls
 * advance. Mode 2 loads pages from the current one until one fails, then scrolls there. Other
 * modes do nothing.
 */
package ui.navigation;

import android.view.View;

public final class PageAdvanceClickListener implements View.OnClickListener {
    public final IntroActivityBase target;

    public PageAdvanceClickListener(final IntroActivityBase target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        final IntroActivityBase target = this.target;

        int mode = target.buttonBackFunction;
        if (mode == 2) {
            int pageCount = target.getPageCount();

            // Skip forward over all pages that can be loaded, then scroll to the first one that can't
            int current = target.pager.getCurrentItem();
            while (true) {
                // Example: four pages, current 1; page 1 loads and page 2 fails, so it scrolls to
                // 2. If every page loads, it scrolls to the page count.
                if (current >= pageCount || !target.loadPage(current, true)) {
                    target.scrollTo(current);
                    return;
                }
                ++current;
            }
        } else if (mode == 1) {
            target.advance();
        }
    }
}
