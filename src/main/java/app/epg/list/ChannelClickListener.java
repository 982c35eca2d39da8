/*
 * Set by LogoLoadCallback on the fallback button after a failed picon load: a click with a
 * non-null key clears the selection and reports a short picon click.
 */
package app.epg.list;

import android.view.View;

public final class ChannelClickListener implements View.OnClickListener {
    public final LogoLoadCallback holder;

    public ChannelClickListener(LogoLoadCallback holder) {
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
