/*
 * Clears the owner's selection on click. Then, only if the owner has a host and
 * DreamFragment.mainActivity is set, it opens the host's timer editor for the event.
 */
package app.epg.list;

import android.view.View;

import app.datepicker.DreamFragment;
import app.model.EpgEvent;

public final class ReminderClickListener implements View.OnClickListener {
    public final BaseEpgAdapter owner;
    public final EpgEvent item;

    public ReminderClickListener(BaseEpgAdapter owner, EpgEvent item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        owner.clearSelection();
        if (owner.host != null && DreamFragment.mainActivity != null)
            owner.host.showTimerEditor(
                    DreamFragment.mainActivity, false, item);
    }
}
