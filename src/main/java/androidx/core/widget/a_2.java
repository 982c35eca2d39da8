package androidx.core.widget;

import app.zapper.ZapperFragment;

/** UI-thread work of the zapper screen, picked by kind: 6 rebuilds the grid and reloads after a switch to another receiver. */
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
                ZapperFragment zapper = (ZapperFragment) owner;
                zapper.setupPiconGrid();
                zapper.refresh();
                break;
        }
    }
}
