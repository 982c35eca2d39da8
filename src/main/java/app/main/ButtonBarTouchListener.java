/*
 * Every motion event the view delivers flips the owning VideoWindow's button bar flag and shows or
 * hides the bar layout to match. onButtonBarShown is called only when the bar becomes visible.
 * Returning false leaves the event unconsumed for the view's other handling.
 */
package app.main;

import android.view.MotionEvent;
import android.view.View;

import de.zenrotec.dreamepg.player.R;

/**
 * Make ButtonBar visible/invisible on touch
 */
public final class ButtonBarTouchListener implements View.OnTouchListener {
    public final VideoWindow owner;

    public ButtonBarTouchListener(VideoWindow owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        owner.buttonBarVisible = !owner.buttonBarVisible;
        owner.windowView.findViewById(R.id.buttonBarLayoutServices).setVisibility(owner.buttonBarVisible ? View.VISIBLE : View.GONE);
        if (owner.buttonBarVisible) {
            owner.onButtonBarShown();
        }
        return false;
    }
}
