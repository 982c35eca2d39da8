/*
 * Runnable that scrolls the given ScrollView to its bottom, meant to be posted to the view's
 * queue.
 */
package app.wizard2;

import android.widget.ScrollView;

public final class ScrollToBottom implements Runnable
{
    public final ScrollView scroll;

    public ScrollToBottom(ScrollView scroll)
    {
        this.scroll = scroll;
    }

    @Override
    public final void run()
    {
        scroll.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
