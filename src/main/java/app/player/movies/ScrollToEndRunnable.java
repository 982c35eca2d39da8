/*
 * Holds a horizontal scroll view and calls fullScroll(66) on it when run. updateFolderBar posts it
 * after rebuilding the breadcrumb.
 */
package app.player.movies;

import android.widget.HorizontalScrollView;

public final class ScrollToEndRunnable implements Runnable {
    public final HorizontalScrollView scrollView;

    public ScrollToEndRunnable(HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.fullScroll(66);
    }
}
