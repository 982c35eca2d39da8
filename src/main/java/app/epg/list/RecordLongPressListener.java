/*
 * Set by BitmapLoadCallback on the image button after a successful load: a long press with a
 * non-null cacheKey calls handleClick as a long press.
 */
package app.epg.list;

import android.view.View;

public final class RecordLongPressListener implements View.OnLongClickListener {
    public final BitmapLoadCallback holder;

    public RecordLongPressListener(BitmapLoadCallback holder) {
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
