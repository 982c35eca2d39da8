/*
 * Builds the settings page list for an index. Index 0 gives eight pages in this order: Welcome,
 * DataPolicy, Webinterface, FTP, Streaming, two untitled pages and Misc. Only Welcome (import
 * settings) and Webinterface (autodetect) show buttons. The other pages hide theirs, either
 * through buttonVisible = false or through setButton with resource 0 and false. Any other index
 * gives a single FTP page with its button hidden.
 */
package app.main;

import de.zenrotec.dreamepg.player.R;

import pages.Page;
import pages.PageSet;
import pages.PageSetBase;
import setup.FtpPage;
import setup.SecondUntitledPage;
import setup.SetupPage;
import setup.UntitledPage;
import setup.WelcomePage;
import tabs.DualTabFragmentFactory;
import tabs.SecondDualTabFragmentFactory;
import tabs.TripleTabFragmentFactory;

/**
 * Builds the pages for the given page index.
 */
public final class SettingsPages extends PageSetBase {

    public final int pageIndex;

    public SettingsPages(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public PageSet createPages() {
        // Only 0 is matched explicitly; for example, index 2 gets the single FTP page.
        switch (pageIndex) {
            case 0: {
                Page[] pages = new Page[8];
                Page welcome = new SetupPage(this, "Welcome", 0);
                welcome.setButton(R.string.import_settings, true);
                pages[0] = welcome;
                Page dataPolicy = new WelcomePage(this, "DataPolicy", 0);
                dataPolicy.buttonVisible = false;
                pages[1] = dataPolicy;
                Page webinterface = new TripleTabFragmentFactory(this, "Webinterface", 1);
                webinterface.setButton(R.string.autodetect, true);
                pages[2] = webinterface;
                Page ftp = new DualTabFragmentFactory(this, "FTP", 1);
                // Resource 0 together with false hides the button, as buttonVisible = false does
                // on other pages.
                ftp.setButton(0, false);
                pages[3] = ftp;
                Page streaming = new SecondDualTabFragmentFactory(this, "Streaming", 1);
                streaming.setButton(0, false);
                pages[4] = streaming;
                Page untitled = new UntitledPage(this);
                untitled.setButton(0, false);
                pages[5] = untitled;
                Page secondUntitled = new SecondUntitledPage(this);
                secondUntitled.setButton(0, false);
                pages[6] = secondUntitled;
                Page misc = new FtpPage(this, "Misc", 1);
                misc.setButton(0, false);
                pages[7] = misc;
                return new PageSet(pages);
            }
            default: {
                Page[] pages = new Page[1];
                Page ftp = new SecondDualTabFragmentFactory(this, "FTP", 0);
                ftp.buttonVisible = false;
                pages[0] = ftp;
                return new PageSet(pages);
            }
        }
    }
}
