/*
 * Long press handler for a row of EventCursorAdapter: with a non-null key it clears the adapter's
 * selection and reports a long picon click for the item.
 */
package app.epg.list;

import android.view.View;

import app.model.EpgEvent;

public final class ProgramLongClickListener implements View.OnLongClickListener {
    public final EventCursorAdapter owner;
    public final String key;
    public final EpgEvent item;

    public ProgramLongClickListener(EventCursorAdapter owner, String key, EpgEvent item) {
        this.owner = owner;
        this.key = key;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (key != null) {
            owner.clearSelection();
            owner.onPiconClick(key, true, item);
        }
        // Consumes the long press even when key is null.
        return true;
    }
}
