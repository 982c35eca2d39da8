package androidx.constraintlayout.motion.widget;

import java.beans.PropertyChangeEvent;

import app.model.ServiceItem;
import app.zapper.ZapperFragment;

/** UI-thread work of the zapper screen, picked by kind: 8 highlights the receiver's current service in the picon grid. */
public final class a_2 implements Runnable {
    public final Object owner;
    public final Object value;
    public final int kind;

    public a_2(Object owner, Object value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8:
            default:
                ZapperFragment zapper = (ZapperFragment) owner;
                if (zapper.piconAdapter != null) {
                    zapper.piconAdapter.setSelected((ServiceItem) ((PropertyChangeEvent) value).getNewValue());
                }
                break;
        }
    }
}
