/*
 * Click handler for a row of EventCursorAdapter: with a non-null key it clears the adapter's
 * selection and reports a short picon click for the given item.
 */
package app.epg.list;

import android.view.View;

import app.model.EpgEvent;

public final class ProgramClickListener implements View.OnClickListener {
    public final EventCursorAdapter owner;
    public final String key;
    public final EpgEvent item;

    public ProgramClickListener(EventCursorAdapter owner, String key, EpgEvent item) {
        this.owner = owner;
        this.key = key;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (key != null) {
            owner.clearSelection();
            owner.onPiconClick(key, false, item);
        }
    }
}
