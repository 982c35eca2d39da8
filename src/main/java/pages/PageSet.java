package pages;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The pages of one wizard run, in the order the wizard shows them.
 */
public class PageSet extends ArrayList<Page>
{
    public PageSet(Page[] pages)
    {
        super(Arrays.asList(pages));
    }
}
