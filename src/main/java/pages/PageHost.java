package pages;

/**
 * What the pages of a wizard are built against: the page set that holds them.
 */
public interface PageHost
{
    /** Binds every page of the set again to the view its slide shows. */
    void refresh();
}
