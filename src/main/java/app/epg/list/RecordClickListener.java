/*
 * Set by BitmapLoadCallback on the fallback button: a click with a non-null cacheKey clears the
 * selection and calls handleClick as a short press.
 */
package app.epg.list;

import android.view.View;

public final class RecordClickListener implements View.OnClickListener {
    public final BitmapLoadCallback holder;

    public RecordClickListener(BitmapLoadCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        if (holder.cacheKey != null) {
            holder.owner.clearSelection();
            holder.owner.handleClick(holder.cacheKey, false, holder.item);
        }
    }
}
