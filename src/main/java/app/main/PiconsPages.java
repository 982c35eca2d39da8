/*
 * Builds the page list for a given index. Index 0 gives four pages: Welcome, Webinterface, FTP and
 * Misc. Any other index, negative ones included, gives one Picons page. Every page created here
 * has its button hidden. Pages get this set as their first constructor argument.
 */
package app.main;

import pages.Page;
import pages.PageSet;
import pages.PageSetBase;
import setup.FtpPage;
import setup.SetupPage;
import tabs.DualTabFragmentFactory;
import tabs.TripleTabFragmentFactory;

/**
 * Builds the pages for the given page index.
 */
public final class PiconsPages extends PageSetBase {

    public final int pageIndex;

    public PiconsPages(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public PageSet createPages() {
        // Only 0 is matched explicitly; for example, indices 1 and -1 both fall through to the
        // single-page default.
        switch (pageIndex) {
            case 0: {
                Page[] pages = new Page[4];
                Page welcome = new SetupPage(this, "Welcome", 0);
                welcome.buttonVisible = false;
                pages[0] = welcome;
                Page webinterface = new TripleTabFragmentFactory(this, "Webinterface", 1);
                webinterface.buttonVisible = false;
                pages[1] = webinterface;
                Page ftp = new DualTabFragmentFactory(this, "FTP", 1);
                ftp.buttonVisible = false;
                pages[2] = ftp;
                Page misc = new FtpPage(this, "Misc", 1);
                misc.buttonVisible = false;
                pages[3] = misc;
                return new PageSet(pages);
            }
            default: {
                Page[] pages = new Page[1];
                Page picons = new FtpPage(this, "Picons", 1);
                picons.buttonVisible = false;
                pages[0] = picons;
                return new PageSet(pages);
            }
        }
    }
}
