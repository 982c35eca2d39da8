package app.data;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the details text: horizontal flings go to the fragment's gesture detector (next or
 * previous event); scrolling stays with the view.
 */
public final class TouchListener implements View.OnTouchListener {
    public final EventDetailFragment fragment;

    public TouchListener(EventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        fragment.gestureDetector.onTouchEvent(event);
        return false;
    }
}
