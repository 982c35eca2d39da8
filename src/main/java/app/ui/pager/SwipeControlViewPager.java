/*
 * ViewPager that can block swipes in one direction. Each touch event's direction is measured from
 * the x of the last ACTION_DOWN. When that direction is disabled, the event is kept from the
 * ViewPager's own handling and the pager is snapped back to its current page once per blocked run.
 * setSwipeLeftEnabled and setSwipeRightEnabled switch each direction.
 */
package app.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipeControlViewPager extends ViewPager {
    /**
     * True from the first blocked event until an allowed one arrives, which limits the snap-back
     * to once per blocked run.
     */
    public boolean swipeBlocked = false;
    public boolean swipeLeftEnabled = true;
    public boolean swipeRightEnabled = true;
    public float touchStartX;

    public SwipeControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // -1 when the finger moved to the right, 1 when it moved to the left, else 0
    public final int getSwipeDirection(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = ev.getX();
            return 0;
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP) {
            float motionDistanceX = ev.getX() - touchStartX;
            if (0.0f > Math.abs(motionDistanceX)) {
                return 0;
            } else {
                if (motionDistanceX > 0) {
                    return -1;
                } else if (motionDistanceX < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }

        }

        return 0;
    }

    /**
     * Returns false for an event moving in a disabled direction. For example, after a down at
     * x=300 a move to x=350 gives -1; with swipeRightEnabled false, the pager scrolls back to
     * currentItem * width and keeps its page. ACTION_DOWN yields 0 and so clears the block; it is
     * the only action that writes state here, storing the same x on both calls.
     */
    public final boolean shouldInterceptTouch(MotionEvent ev) {
        if (getSwipeDirection(ev) == -1 && !swipeRightEnabled) {
            if (!swipeBlocked) {
                swipeBlocked = true;
                final int position = getCurrentItem();
                scrollTo(position * getWidth(), getScrollY());
                setCurrentItem(position);
            }
            return false;
        } else if (getSwipeDirection(ev) == 1 && !swipeLeftEnabled) {
            if (!swipeBlocked) {
                swipeBlocked = true;
                final int position = getCurrentItem();
                scrollTo(position * getWidth(), getScrollY());
                setCurrentItem(position);
            }
            return false;
        } else {
            swipeBlocked = false;
            return true;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // super runs only when shouldInterceptTouch allows the event, because && stops at false.
        return shouldInterceptTouch(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        return shouldInterceptTouch(ev) && super.onTouchEvent(ev);
    }

    public void setSwipeLeftEnabled(boolean enabled) {
        swipeLeftEnabled = enabled;
    }

    public void setSwipeRightEnabled(boolean enabled) {
        swipeRightEnabled = enabled;
    }
}
