/*
 * Gives DiffUtil the identity and content checks for timer rows: identity by service reference,
 * content by title, state and mode.
 */
package app.timers;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import app.model.EpgEvent;

public final class TimerDiffCallback extends DiffUtil.ItemCallback
{
    @Override
    public final boolean areContentsTheSame(Object oldItem2, @NonNull Object newItem2)
    {
        EpgEvent oldItem = (EpgEvent) oldItem2;
        EpgEvent newItem = (EpgEvent) newItem2;

        // A null old title always reports changed content, so such rows are re-bound on every
        // diff.
        if ((oldItem.getTitle() == null) || (!oldItem.getTitle().equals(newItem.getTitle())))
            return false;
        if (oldItem.getState() != newItem.getState())
            return false;
        return oldItem.getMode() == newItem.getMode();
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem2, @NonNull Object newItem2)
    {
        EpgEvent oldItem = (EpgEvent) oldItem2;
        EpgEvent newItem = (EpgEvent) newItem2;

        // Without a service reference on the old item no pair matches, and DiffUtil replaces the
        // row rather than updating it.
        if (oldItem.serviceRef != null)
            return oldItem.serviceRef.equals(newItem.serviceRef);
        return false;
    }
}
