package androidx.activity;

import app.zapper.ZapperFragment;

/** UI-thread work of the zapper screen, picked by kind: 5 rebuilds the picon grid with the changed view settings. */
public final class f_2 implements Runnable {
    public final Object owner;
    public final int kind;

    public f_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5:
            default:
                // A new adapter picks up the new sizes; its PICON_ADAPTER_LOADED lays the pane out again
                ((ZapperFragment) owner).setupPiconGrid();
                break;
        }
    }
}
