package app.data;

import android.view.View;

import app.epg.search.SearchRequestFragment;

/**
 * Click of a screen's action button; mode picks the owner: 4 (SearchRequestFragment) opens the
 * editor for a new search request.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final Object owner;
    public final int mode;

    public ActionClickListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (mode != 4) {
            throw new IllegalArgumentException("Unknown mode " + mode);
        }
        ((SearchRequestFragment) owner).showEditor(null, true);
    }
}
