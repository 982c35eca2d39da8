/*
 * Scroll listener whose callbacks do nothing; bindPage installs it on each movie list view.
 */
package app.player.movies;

import android.widget.AbsListView;

public final class NoopScrollListener implements AbsListView.OnScrollListener {

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
