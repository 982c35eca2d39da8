package app.data;

import android.view.View;

/**
 * Scrolling the details over the cover: the cover moves up at half speed and fades out over its
 * own height.
 */
public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final EventDetailFragment fragment;

    public ScrollChangeListener(EventDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (fragment.coverView != null && fragment.coverHeight > 0) {
            fragment.coverView.setTranslationY(scrollY / 2f);
            fragment.coverView.setAlpha(Math.max(0f, 1f - (float) scrollY / fragment.coverHeight));
        }
    }
}
