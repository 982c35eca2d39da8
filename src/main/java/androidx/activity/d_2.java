package androidx.activity;

import app.data.EventDetailFragment;
import app.epg.now.EpgNowFragment;
import app.zapper.ZapperFragment;

/** UI-thread work picked by kind: 5 redraws the event details after a rename, 6 reloads the now/next screen after a theme change, 7 rebuilds the zapper grid for the newly chosen bouquet. */
public final class d_2 implements Runnable {
    public final Object owner;
    public final int kind;

    public d_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5:
                ((EventDetailFragment) owner).refreshView();
                break;
            case 6:
                ((EpgNowFragment) owner).refresh();
                break;
            default:
                // The chosen bouquet was already stored as active, so the grid reads it back
                ((ZapperFragment) owner).setupPiconGrid();
                break;
        }
    }
}
