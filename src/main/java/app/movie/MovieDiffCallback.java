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
        // Items with a null itemId never count as the same item.
        return oldItem.itemId != null && oldItem.itemId.equals(newItem.itemId);
    }

    @Override
    public boolean areContentsTheSame(EpgEvent oldItem, @NonNull EpgEvent newItem)
    {
        // Start is compared in whole units of 60, so 120 and 179 match. A null title always counts
        // as changed.
        return oldItem.getTitle() != null && oldItem.getTitle().equals(newItem.getTitle()) && oldItem.start / 60 == newItem.start / 60 && Objects.equals(oldItem.description, newItem.description);
    }
}
