/*
 * Tells DiffUtil when two EpgEvent items are the same event, by id, and when their shown content
 * is unchanged.
 */
package app.epg2;

import androidx.recyclerview.widget.DiffUtil;

import app.model.EpgEvent;

public final class EventDiffCallback extends DiffUtil.ItemCallback {

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        EpgEvent oldEvent = (EpgEvent) oldItem;
        EpgEvent newEvent = (EpgEvent) newItem;
        return oldEvent.getId() == newEvent.getId();
    }

    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        EpgEvent oldEvent = (EpgEvent) oldItem;
        EpgEvent newEvent = (EpgEvent) newItem;
        // Contents match only with equal ids, equal genres and equal titles. A null old title
        // always counts as changed.
        return oldEvent.getId() == newEvent.getId() && oldEvent.getTitle() != null && oldEvent.getTitle().equals(newEvent.getTitle()) && oldEvent.getGenre() == newEvent.getGenre();
    }
}
