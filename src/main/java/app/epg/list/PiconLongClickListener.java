package app.epg.list;

import android.view.View;

import app.model.EpgEvent;

/**
 * Long press on the picon or channel button of a paged list row: clears the selection and runs
 * the "picon_long_click" action for the service. Always consumes the press.
 */
public final class PiconLongClickListener implements View.OnLongClickListener {
    public final BaseEpgAdapter<?> owner;
    public final String key;
    public final EpgEvent item;

    public PiconLongClickListener(BaseEpgAdapter<?> owner, String key, EpgEvent item) {
        this.owner = owner;
        this.key = key;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (key != null) {
            owner.clearSelection();
            owner.handleClick(key, true, item);
        }
        return true;
    }
}
