package pages;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.wizard.WizardFragment;

/**
 * One step of the setup wizard: its key, its call-to-action button and the WizardFragment that
 * binds, checks and saves the step. Subclasses say which fragment that is.
 */
public abstract class Page
{
    public final PageHost host;
    public final String title;
    /** Handed to the page's fragment as its "key" argument. */
    public final String key;
    /** Whether the call-to-action button shows on this page. */
    public boolean buttonVisible = true;
    /** String resource of the call-to-action button's label; 0 for none. */
    public int buttonLabel;
    /** Whether the next button shows on this page. */
    public boolean nextVisible = true;
    private WizardFragment fragment;

    protected Page(PageHost host, String title)
    {
        this.host = host;
        this.title = title;
        this.key = title;
    }

    /** A new fragment for this page (a WizardFragment). */
    public abstract Fragment createFragment();

    /** The page's fragment, created on the first call. */
    public WizardFragment getFragment()
    {
        if (fragment == null)
            fragment = (WizardFragment) createFragment();
        return fragment;
    }

    public void setButton(int label, boolean visible)
    {
        buttonLabel = label;
        buttonVisible = visible;
    }

    /** The call-to-action button was pressed: the fragment runs its action. */
    public void performAction()
    {
        getFragment().onAction();
    }

    public PageHost getController()
    {
        return host;
    }

    /** Binds this page again to the view its slide shows. */
    public void refresh()
    {
        rebind();
    }

    final void rebind()
    {
        if (fragment == null || fragment.slide == null)
            return;
        View view = fragment.slide.getFragment().getView();
        if (view != null)
            fragment.bindView(view);
    }
}
