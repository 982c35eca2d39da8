/*
 * Page that builds the fragment for one of three tabs: profile, web interface or TV connection. It
 * chooses by the fixed tab index and passes the page key in the fragment arguments.
 */
package tabs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import app.wizard.ProfileWizardPage;
import app.wizard2.TvConnectionWizardPage;
import app.wizard2.WebInterfaceWizardStep;
import pages.Page;
import pages.PageHost;

public final class TripleTabFragmentFactory extends Page
{
	public final int tabIndex;

	public TripleTabFragmentFactory(final PageHost host, final String title, final int tabIndex)
	{
		super(host, title);
		this.tabIndex = tabIndex;
	}

	@Override
	public Fragment createFragment()
	{
		// Indexes 0 and 1 map to the profile and web-interface steps. Any other index, negative
		// ones included, gives the TV connection page.
		switch (tabIndex)
		{
		case 0:
		{
			Bundle bundle = new Bundle();
			bundle.putString("key", this.key);
			Fragment fragment = new ProfileWizardPage();
			fragment.setArguments(bundle);
			return fragment;
		}
		case 1:
		{
			Bundle bundle = new Bundle();
			bundle.putString("key", this.key);
			Fragment fragment = new WebInterfaceWizardStep();
			fragment.setArguments(bundle);
			return fragment;
		}
		default:
		{
			Bundle bundle = new Bundle();
			bundle.putString("key", this.key);
			Fragment fragment = new TvConnectionWizardPage();
			fragment.setArguments(bundle);
			return fragment;
		}
		}
	}
}
