package ui.navigation;

import android.view.View;

/**
 * Forwards every click to target.onAction; the clicked view is ignored.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final PageNavigation target;

    public ActionClickListener(final PageNavigation target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        this.target.onAction();
    }
}
