/*
 * Scrolls its HorizontalScrollView all the way to the right end each time it runs.
 */
package app.movie;

import android.widget.HorizontalScrollView;

public final class ScrollToEndRunnable implements Runnable
{
    private final HorizontalScrollView view;

    public ScrollToEndRunnable(HorizontalScrollView scrollView)
    {
        this.view = scrollView;
    }

    @Override 
    public void run()
    {
        view.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
    }
}
