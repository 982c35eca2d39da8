/*
 * Tells RecyclerView's DiffUtil when two list entries are the same auto-timer and when a row must
 * be re-bound, treating each item as an EpgEvent that is also an AutoTimer.
 */
package app.timers;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import app.autotimer.AutoTimer;
import app.model.EpgEvent;

public final class AutoTimerDiffCallback extends DiffUtil.ItemCallback
{
    @Override
    public final boolean areItemsTheSame(@NonNull Object oldItem2, @NonNull Object newItem2)
    {
        EpgEvent oldItem = (EpgEvent) oldItem2;
        EpgEvent newItem = (EpgEvent) newItem2;

        // An old item without an id never matches, so DiffUtil handles it as a removal plus an
        // insertion.
        if (((AutoTimer) oldItem).autoTimerId != null)
            return ((AutoTimer) oldItem).autoTimerId.equals(((AutoTimer) newItem).autoTimerId);
        return false;
    }

    @Override
    public final boolean areContentsTheSame(Object oldItem2, @NonNull Object newItem2)
    {
        EpgEvent oldItem = (EpgEvent) oldItem2;
        EpgEvent newItem = (EpgEvent) newItem2;

        // A null title or search term on the old item always counts as changed content, even when
        // the new item's value is also null.
        if ((oldItem.getTitle() == null) || (!oldItem.getTitle().equals(newItem.getTitle())))
            return false;
        if (((AutoTimer) oldItem).getSearchTerm() == null || (!((AutoTimer) oldItem).getSearchTerm().equals(((AutoTimer) newItem).getSearchTerm())))
            return false;

        return true;
    }
}
