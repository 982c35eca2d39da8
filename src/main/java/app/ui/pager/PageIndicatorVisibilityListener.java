/*
 * Animator listener that flips the u flag of an InkPageIndicator around an animation. u is false
 * from the start of the animation and true again once it ends; a cancelled animation still reaches
 * onAnimationEnd.
 */
package app.ui.pager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.heinrichreimersoftware.materialintro.view.InkPageIndicator;

public final class PageIndicatorVisibilityListener extends AnimatorListenerAdapter {
    public final InkPageIndicator indicator;
    public PageIndicatorVisibilityListener(InkPageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        InkPageIndicator indicator = this.indicator;
        indicator.u = false;

        return;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        InkPageIndicator indicator = this.indicator;
        indicator.u = true;

        return;
    }
}
