/*
 * Decides for a RecyclerView diff whether two bouquet entries match; identity and content both
 * count as equal only when the keys are equal, so an entry whose old key is null never matches,
 * not even another null-keyed entry.
 */
package app.bouquet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import app.model.EpgEvent;

public final class BouquetDiffCallback extends DiffUtil.ItemCallback
{
    @Override
    public final boolean areContentsTheSame(@NonNull Object oldItemObj, @NonNull Object newItemObj) {
        EpgEvent oldItem = (EpgEvent)oldItemObj;
        EpgEvent newItem = (EpgEvent)newItemObj;
        return oldItem.getKey() != null && oldItem.getKey().equals(newItem.getKey());
    }

    @Override
    public final boolean areItemsTheSame(@NonNull Object oldItemObj, @NonNull Object newItemObj) {
        EpgEvent oldItem = (EpgEvent)oldItemObj;
        EpgEvent newItem = (EpgEvent)newItemObj;
        return oldItem.getKey() != null && oldItem.getKey().equals(newItem.getKey());
    }
}
