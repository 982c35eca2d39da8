package vpbs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;

/**
 * Bottom sheet behaviour for a sheet that holds a ViewPager: it keeps its state in i, the sheet in
 * o and, in p, the scrolling child of the pager's current page (refreshed on every layout and by
 * BottomSheetTask when the page changes).
 */
public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    /** Current state (STATE_EXPANDED 3, STATE_COLLAPSED 4, ...). */
    public int i = STATE_COLLAPSED;
    /** The sheet view, set at its first layout. */
    public WeakReference<V> o;
    /** Scrolling child of the sheet's current pager page. */
    public WeakReference<View> p;

    public ViewPagerBottomSheetBehavior() {
        super();
        addBottomSheetCallback(new StateTracker());
    }

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        addBottomSheetCallback(new StateTracker());
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        boolean result = super.onLayoutChild(parent, child, layoutDirection);
        o = new WeakReference<>(child);
        p = new WeakReference<>(findScrollingChild(child));
        return result;
    }

    @Override
    public void setState(int state) {
        super.setState(state);
        i = getState();
    }

    /**
     * The first view below view that scrolls nested; inside a ViewPager only the current page is
     * searched. Null when there is none.
     */
    public View findScrollingChild(View view) {
        if (view == null) {
            return null;
        }
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            View page = pager.findViewById(pager.getCurrentItem());
            if (page == null) {
                for (int index = 0; index < pager.getChildCount(); index++) {
                    ViewPager.LayoutParams params = (ViewPager.LayoutParams) pager.getChildAt(index).getLayoutParams();
                    if (!params.isDecor) {
                        page = pager.getChildAt(index);
                        break;
                    }
                }
            }
            return findScrollingChild(page);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                View scrolling = findScrollingChild(group.getChildAt(index));
                if (scrolling != null) {
                    return scrolling;
                }
            }
        }
        return null;
    }

    /** The behaviour of view, which must be a ViewPagerBottomSheetBehavior. */
    @SuppressWarnings("unchecked")
    public static <V extends View> ViewPagerBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof ViewPagerBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with ViewPagerBottomSheetBehavior");
        }
        return (ViewPagerBottomSheetBehavior<V>) behavior;
    }

    /** Keeps i in step with drags and settling. */
    private final class StateTracker extends BottomSheetCallback {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            i = newState;
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    }
}
