package androidx.appcompat.widget;

import app.zapper.ZapperFragment;

/** UI-thread work of the zapper screen, picked by kind: 6 sizes the preview pane and the grid once the picons are loaded. */
public final class t_2 implements Runnable {
    public final Object owner;
    public final int kind;

    public t_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 6:
            default:
                ((ZapperFragment) owner).layoutPreviewPane();
                break;
        }
    }
}
