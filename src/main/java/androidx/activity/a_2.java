package androidx.activity;

import app.zapper.ZapperFragment;

/** UI-thread work of the zapper screen, picked by kind: 6 rebuilds the picon grid after the bouquet data changed. */
public final class a_2 implements Runnable {
    public final Object owner;
    public final int kind;

    public a_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6:
            default:
                ((ZapperFragment) owner).setupPiconGrid();
                break;
        }
    }
}
