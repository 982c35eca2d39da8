package intro;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * One slide of the intro pager: the fragment it shows, its background colours, whether the pager
 * may leave it either way, and its call-to-action button.
 */
public class PagerSlide
{
    public final Fragment fragment;
    /** Colour resources of the slide's background and of the status bar over it. */
    public final int background;
    public final int backgroundDark;
    public boolean canGoForward;
    public boolean canGoBackward;
    public final boolean buttonCtaVisible;
    /** String resource of the call-to-action label; 0 for none. */
    public final int buttonCtaLabel;
    public final View.OnClickListener ctaClickListener;

    public PagerSlide(Fragment fragment, int background, int backgroundDark, boolean canGoForward, boolean canGoBackward,
                      boolean buttonCtaVisible, int buttonCtaLabel, View.OnClickListener ctaClickListener)
    {
        this.fragment = fragment;
        this.background = background;
        this.backgroundDark = backgroundDark;
        this.canGoForward = canGoForward;
        this.canGoBackward = canGoBackward;
        this.buttonCtaVisible = buttonCtaVisible;
        this.buttonCtaLabel = buttonCtaLabel;
        this.ctaClickListener = ctaClickListener;
    }

    public Fragment getFragment()
    {
        return fragment;
    }
}
