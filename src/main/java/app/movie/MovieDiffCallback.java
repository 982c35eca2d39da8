/*
 * DiffUtil item callback for EpgEvent lists. Two items are the same when their itemIds match, and
 * their contents are the same when title, start minute and description all match.
 */
package app.movie;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import app.model.EpgEvent;

import java.util.Objects;

public final class MovieDiffCallback extends DiffUtil.ItemCallback<EpgEvent>
{
    @Override
    public boolean areItemsTheSame(@NonNull EpgEvent oldItem, @NonNull EpgEvent newItem)
    {
        // A null itemId on the old item never matches, so such items are always treated as
        // distinct.
        return oldItem.itemId != null && oldItem.itemId.equals(newItem.itemId);
    }

    @Override
    public boolean areContentsTheSame(EpgEvent oldItem, @NonNull EpgEvent newItem)
    {
        // Start is compared in whole minutes, so 20:15:00 and 20:15:59 match. A null title always counts
        // as changed.
        return oldItem.getTitle() != null && oldItem.getTitle().equals(newItem.getTitle()) && oldItem.getStartMillis() / 60000 == newItem.getStartMillis() / 60000 && Objects.equals(oldItem.description, newItem.description);
    }
}
