/*
 * Animator listener for an InkPageIndicator that does nothing until the animation ends. At the end
 * it calls the indicator's c() and then sets its B field to false, in that order.
 */
package app.ui.pager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.heinrichreimersoftware.materialintro.view.InkPageIndicator;

public final class PageIndicatorHideListener extends AnimatorListenerAdapter {
    public final InkPageIndicator indicator;
    public PageIndicatorHideListener(InkPageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        InkPageIndicator indicator = this.indicator;
        indicator.c();

        InkPageIndicator indicator2 = this.indicator;
        indicator2.B = false;
    }
}
