/*
 * Builds the first-run page sequence in order: a welcome page with no button, a setup page with an
 * enter-IP button, and a connection page with a refresh button.
 */
package app.main;

import de.zenrotec.dreamepg.player.R;

import pages.Page;
import pages.PageSet;
import pages.PageSetBase;
import setup.SetupPage;
import setup.WelcomePage;
import tabs.TripleTabFragmentFactory;

public final class WelcomePageSet extends PageSetBase
{

    public WelcomePageSet()
    {
        super();
    }

    @Override
    public final PageSet createPageSet()
    {
        Page welcome = new WelcomePage(this, "Welcome", 1);
        welcome.buttonVisible = false;
        Page setup = new SetupPage(this, "Setup", 1);
        setup.setButton(R.string.enterip, true);
        Page connection = new TripleTabFragmentFactory(this, "Connection", 2);
        connection.setButton(R.string.refresh, true);
        return new PageSet(new Page[] { welcome, setup, connection });
    }
}
