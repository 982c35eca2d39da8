/*
 * Runnable that performs one of two actions on a ViewPagerBottomSheetBehavior, chosen by mode at
 * the moment it runs.
 */
package app.timers;

import android.view.View;

import java.lang.ref.WeakReference;

import vpbs.ViewPagerBottomSheetBehavior;

public final class BottomSheetTask implements Runnable {
    public final ViewPagerBottomSheetBehavior behavior;
    /**
     * 0 selects the toggle below; every other value selects the scrolling-child lookup.
     */
    public final int mode;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Toggle between collapsed (4) and expanded (3)
                final ViewPagerBottomSheetBehavior behavior = this.behavior;
                final int state = behavior.i;
                if (state == 4) {
                    behavior.setState(3);
                    break;
                }
                if (state == 3) {
                    behavior.setState(4);
                    break;
                }
                // For any other value of i, nothing changes.
                break;
            default:
                final ViewPagerBottomSheetBehavior behavior2 = this.behavior;
                // The scrolling child is searched under the view held by o and stored in p through
                // a WeakReference, so the behavior does not keep that view alive.
                final View scrollingChild = behavior2.findScrollingChild((View) behavior2.o.get());
                behavior2.p = new WeakReference<View>(scrollingChild);
                break;
        }
    }

    public BottomSheetTask(final ViewPagerBottomSheetBehavior behavior, final int mode) {
        this.mode = mode;
        this.behavior = behavior;
    }
}
