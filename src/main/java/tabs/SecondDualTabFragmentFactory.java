/*
 * Page that builds the fragment for one of two tabs, the FTP wizard page or the streaming
 * fragment, and passes the page key as an argument.
 */
package tabs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import app.wizard.FtpWizardPage;
import app.wizard2.StreamingWizardFragment;
import pages.Page;
import pages.PageHost;

public final class SecondDualTabFragmentFactory extends Page
{
	public final int tabIndex;

	public SecondDualTabFragmentFactory(final PageHost host, final String title, final int tabIndex)
	{
		super(host, title);
		this.tabIndex = tabIndex;
	}

	@Override
	public Fragment createFragment()
	{
		// Index 0 selects the FTP page, and any other value selects the streaming fragment.
		switch (tabIndex)
		{
		case 0:
		{
			Bundle bundle = new Bundle();
			bundle.putString("key", this.key);
			Fragment fragment = new FtpWizardPage();
			fragment.setArguments(bundle);
			return fragment;
		}
		default:
		{
			Bundle bundle = new Bundle();
			bundle.putString("key", this.key);
			Fragment fragment = new StreamingWizardFragment();
			fragment.setArguments(bundle);
			return fragment;
		}
		}
	}
}
