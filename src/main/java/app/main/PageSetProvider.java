/*
 * Builds the list of setup pages chosen by type. Type 0 gives only the Streaming page; any other
 * value gives the Profile, Webinterface, Streaming and FTP pages, in that order. Each page hides
 * its button except Webinterface.
 */
package app.main;

import de.zenrotec.dreamepg.player.R;

import pages.Page;
import pages.PageSet;
import pages.PageSetBase;
import setup.FtpPage;
import tabs.SecondDualTabFragmentFactory;
import tabs.TripleTabFragmentFactory;

public final class PageSetProvider extends PageSetBase
{
    public final int type;

    public PageSetProvider(int type)
    {
        super();
        this.type = type;
    }

    @Override
    public final PageSet createPageSet()
    {
        switch (type)
        {
            case 0:
            {
                Page streaming = new SecondDualTabFragmentFactory(this, "Streaming", 1);
                streaming.buttonVisible = false;
                return new PageSet(new Page[] { streaming });
            }

            default:
            {
                Page profile = new TripleTabFragmentFactory(this, "Profile", 0);
                profile.buttonVisible = false;
                Page webinterface = new TripleTabFragmentFactory(this, "Webinterface", 1);
                // Passing true here makes this the only page in the full set whose button is
                // shown, labelled with the autodetect string.
                webinterface.setButton(R.string.autodetect, true);
                Page streaming = new SecondDualTabFragmentFactory(this, "Streaming", 1);
                streaming.buttonVisible = false;
                Page ftp = new FtpPage(this, "FTP", 1);
                ftp.buttonVisible = false;
                return new PageSet(new Page[] { profile, webinterface, streaming, ftp });
            }
        }
    }
}
