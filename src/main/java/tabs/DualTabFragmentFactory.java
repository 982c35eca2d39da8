/*
 * Page that builds the fragment for one of two tabs, chosen by the fixed tab index. Each new
 * fragment gets the page key in its arguments.
 */
package tabs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import app.wizard.WelcomeWizardPage;
import app.wizard2.FtpWizardFragment;
import pages.Page;
import pages.PageHost;

public final class DualTabFragmentFactory extends Page
{
	public final int tabIndex;

	public DualTabFragmentFactory(final PageHost host, final String title, final int tabIndex)
	{
		super(host, title);
		this.tabIndex = tabIndex;
	}

	@Override
	public Fragment createFragment()
	{
		// Index 0 gives the welcome page, and every other index, including negative ones, gives
		// the FTP fragment.
		switch (tabIndex)
		{
		case 0:
		{
			Bundle bundle = new Bundle();
			bundle.putString("key", this.key);
			Fragment fragment = new WelcomeWizardPage();
			fragment.setArguments(bundle);
			return fragment;
		}
		default:
		{
			Bundle bundle = new Bundle();
			bundle.putString("key", this.key);
			Fragment fragment = new FtpWizardFragment();
			fragment.setArguments(bundle);
			return fragment;
		}
		}
	}

	@Override
	public void refresh()
	{
		// Tab 0 refreshes through its controller only when one exists. Every other tab uses the
		// inherited refresh.
		switch (tabIndex)
		{
		case 0:
			if (getController() != null)
			{
				getController().refresh();
			}
			break;
		default:
			super.refresh();
			break;
		}
	}
}
