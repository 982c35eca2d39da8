/*
 * Set by LogoLoadCallback on the image button after a successful picon load: a tap with a non-null
 * key clears the selection and reports a short picon click.
 */
package app.epg.list;

import android.view.View;

public final class ChannelTapListener implements View.OnClickListener {
    public final LogoLoadCallback holder;

    public ChannelTapListener(LogoLoadCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        if (holder.key != null) {
            holder.owner.clearSelection();
            holder.owner.onPiconClick(holder.key, false, holder.item);
        }
    }
}
