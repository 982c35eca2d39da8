/*
 * Builds the profile page list for an index. Index 0 gives five pages: Profile, Webinterface, FTP,
 * Streaming and a second FTP page of a different type. Only Webinterface shows a button there, the
 * autodetect button. Any other index also gives five pages. Welcome shows an import-settings
 * button and Webinterface shows autodetect. The DataPolicy button depends on a_2.e(). Streaming
 * and FTP keep their buttons hidden.
 */
package app.main;

import de.zenrotec.dreamepg.player.R;

import pages.Page;
import pages.PageSet;
import pages.PageSetBase;
import setup.FtpPage;
import setup.WelcomePage;
import tabs.DualTabFragmentFactory;
import tabs.SecondDualTabFragmentFactory;
import tabs.TripleTabFragmentFactory;

/**
 * Builds the pages for the given page index.
 */
public final class ProfilePages extends PageSetBase {

    public final int pageIndex;

    public ProfilePages(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public PageSet createPages() {
        // Only 0 is matched explicitly; every other index takes the default list.
        switch (pageIndex) {
            case 0: {
                Page[] pages = new Page[5];
                Page profile = new FtpPage(this, "Profile", 0);
                profile.buttonVisible = false;
                pages[0] = profile;
                Page webinterface = new TripleTabFragmentFactory(this, "Webinterface", 1);
                webinterface.setButton(R.string.autodetect, true);
                pages[1] = webinterface;
                Page ftp = new DualTabFragmentFactory(this, "FTP", 1);
                ftp.buttonVisible = false;
                pages[2] = ftp;
                Page streaming = new SecondDualTabFragmentFactory(this, "Streaming", 1);
                streaming.buttonVisible = false;
                pages[3] = streaming;
                Page ftpPage = new FtpPage(this, "FTP", 1);
                ftpPage.buttonVisible = false;
                pages[4] = ftpPage;
                return new PageSet(pages);
            }
            default: {
                Page[] pages = new Page[5];
                Page welcome = new DualTabFragmentFactory(this, "Welcome", 0);
                welcome.setButton(R.string.import_settings, true);
                pages[0] = welcome;
                Page dataPolicy = new WelcomePage(this, "DataPolicy", 0);
                // When a_2.e() returns false the page shows the buy-adfree button. When it returns
                // true the button gets resource 0 and is hidden.
                boolean showBuyButton = !androidx.constraintlayout.core.parser.a_2.e();
                dataPolicy.setButton(androidx.constraintlayout.core.parser.a_2.e() ? 0 : R.string.buy_adfree, showBuyButton);
                pages[1] = dataPolicy;
                Page webinterface = new TripleTabFragmentFactory(this, "Webinterface", 1);
                webinterface.setButton(R.string.autodetect, true);
                pages[2] = webinterface;
                Page streaming = new SecondDualTabFragmentFactory(this, "Streaming", 1);
                streaming.buttonVisible = false;
                pages[3] = streaming;
                Page ftpPage = new FtpPage(this, "FTP", 1);
                ftpPage.buttonVisible = false;
                pages[4] = ftpPage;
                return new PageSet(pages);
            }
        }
    }
}
