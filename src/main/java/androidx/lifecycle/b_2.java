package androidx.lifecycle;

import app.data.EventDetailFragment;
import vpbs.ViewPagerBottomSheetBehavior;

/** UI-thread work of the event details, picked by kind: 5 toggles the details sheet between collapsed (4) and expanded (3). */
public final class b_2 implements Runnable {
    public final Object owner;
    public final Object value;
    public final int kind;

    public b_2(Object owner, Object value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5:
            default:
                ViewPagerBottomSheetBehavior behavior = (ViewPagerBottomSheetBehavior) value;
                int state = behavior.i;
                if (state == 4) {
                    // The sheet is sized to the free space before it opens
                    ((EventDetailFragment) owner).updateSheetHeight();
                    behavior.setState(3);
                } else if (state == 3) {
                    behavior.setState(4);
                }
                break;
        }
    }
}
