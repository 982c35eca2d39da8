package app.epg.list;

import android.view.View;

import app.model.EpgEvent;

/**
 * Tap on the picon or channel button of a paged list row: clears the selection and runs the
 * "picon_short_click" action for the service. A null key ignores the tap.
 */
public final class PiconClickListener implements View.OnClickListener {
    public final BaseEpgAdapter<?> owner;
    public final String key;
    public final EpgEvent item;

    public PiconClickListener(BaseEpgAdapter<?> owner, String key, EpgEvent item) {
        this.owner = owner;
        this.key = key;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (key != null) {
            owner.clearSelection();
            owner.handleClick(key, false, item);
        }
    }
}
