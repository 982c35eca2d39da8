package pages;

import android.os.Bundle;

/**
 * A wizard's page model: the subclass builds its pages once, through createPageSet() or
 * createPages() (either hook may be overridden), and the set keeps them.
 */
public abstract class PageSetBase implements PageHost
{
    private PageSet pages;

    public PageSet createPageSet()
    {
        return createPages();
    }

    public PageSet createPages()
    {
        throw new UnsupportedOperationException(getClass().getName() + " overrides neither createPageSet() nor createPages()");
    }

    /** The pages, built on the first call. */
    public PageSet getPages()
    {
        if (pages == null)
            pages = createPageSet();
        return pages;
    }

    /** The pages' button state, one bundle per page key; restoreState reads it back. */
    public Bundle saveState()
    {
        Bundle state = new Bundle();
        for (Page page : getPages())
        {
            Bundle pageState = new Bundle();
            pageState.putBoolean("buttonVisible", page.buttonVisible);
            pageState.putInt("buttonLabel", page.buttonLabel);
            state.putBundle(page.key, pageState);
        }
        return state;
    }

    /** Restores the button state saveState wrote; pages without a saved bundle keep theirs. */
    public void restoreState(Bundle state)
    {
        for (Page page : getPages())
        {
            Bundle pageState = state.getBundle(page.key);
            if (pageState != null)
            {
                page.buttonVisible = pageState.getBoolean("buttonVisible", page.buttonVisible);
                page.buttonLabel = pageState.getInt("buttonLabel", page.buttonLabel);
            }
        }
    }

    @Override
    public void refresh()
    {
        for (Page page : getPages())
            page.rebind();
    }
}
