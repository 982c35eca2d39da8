package app.data;

import android.view.View;

/**
 * Long press on the event's icon in the details: runs the action set under "movie_icon_long".
 */
public final class LongClickListener implements View.OnLongClickListener {
    public final EventDetailFragment fragment;

    public LongClickListener(EventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(View view) {
        fragment.performActionForPreference("movie_icon_long");
        return true;
    }
}
