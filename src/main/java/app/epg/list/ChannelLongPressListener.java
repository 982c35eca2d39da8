/*
 * Set by LogoLoadCallback on the image button after a successful picon load: a long press with a
 * non-null key clears the selection and reports a long picon click.
 */
package app.epg.list;

import android.view.View;

public final class ChannelLongPressListener implements View.OnLongClickListener {
    public final LogoLoadCallback holder;

    public ChannelLongPressListener(LogoLoadCallback holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (holder.key != null) {
            holder.owner.clearSelection();
            holder.owner.onPiconClick(holder.key, true, holder.item);
        }
        // Consumes the long press even when key is null.
        return true;
    }
}
