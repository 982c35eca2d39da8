/*
 * Set by BitmapLoadCallback on the fallback button: a long press with a non-null cacheKey clears
 * the selection and calls handleClick as a long press.
 */
package app.epg.list;

import android.view.View;

public final class RecordLongClickListener implements View.OnLongClickListener {
    public final BitmapLoadCallback holder;

    public RecordLongClickListener(BitmapLoadCallback holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (holder.cacheKey != null) {
            holder.owner.clearSelection();
            holder.owner.handleClick(holder.cacheKey, true, holder.item);
        }
        // Consumes the long press even when cacheKey is null.
        return true;
    }
}
