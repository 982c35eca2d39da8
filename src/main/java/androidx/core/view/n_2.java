package androidx.core.view;

import app.zapper.ZapperFragment;

/** UI-thread work of the zapper screen, picked by kind: 4 reloads the screen after a power state change. */
public final class n_2 implements Runnable {
    public final Object owner;
    public final int kind;

    public n_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
            default:
                ((ZapperFragment) owner).refresh();
                break;
        }
    }
}
