/*
 * Set by BitmapLoadCallback on the image button after a successful load: a tap with a non-null
 * cacheKey calls handleClick as a short press.
 */
package app.epg.list;

import android.view.View;

public final class RecordTapListener implements View.OnClickListener {
    public final BitmapLoadCallback holder;

    public RecordTapListener(BitmapLoadCallback holder) {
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
