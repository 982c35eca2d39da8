/*
 * Click listener that passes every click on its view to onAction of the IntroActivityBase it was
 * given.
 */
package ui.navigation;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final IntroActivityBase target;

    public ActionClickListener(final IntroActivityBase target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        this.target.onAction();
    }
}
