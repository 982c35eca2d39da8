package androidx.core.widget;

import app.data.EventDetailFragment;
import app.epg.now.EpgNowFragment;

/** UI-thread work picked by kind: 3 redraws the event details after timer or movie changes, 4 reloads the now/next screen after a switch to another receiver. */
public final class b_2 implements Runnable {
    public final Object owner;
    public final int kind;

    public b_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                ((EventDetailFragment) owner).refreshView();
                break;
            default:
                EpgNowFragment now = (EpgNowFragment) owner;
                // The other receiver has other bouquets, so the label follows the reloaded one
                now.clearCachedSelection();
                now.bouquetTextView.setText(now.getBouquet() != null ? now.getBouquet().bouquetName : "");
                now.refresh();
                break;
        }
    }
}
