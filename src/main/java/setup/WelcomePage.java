package setup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import app.wizard2.DataPolicyWizardStep;
import app.wizard2.TvWelcomePage;
import pages.Page;
import pages.PageHost;

/**
 * Page factory: index 0 gives the data policy step, any other index the TV app's welcome page. The fragment gets this page's key under "key".
 */
public final class WelcomePage extends Page
{
	public final int tabIndex;

	public WelcomePage(final PageHost host, final String title, final int tabIndex)
	{
		super(host, title);
		this.tabIndex = tabIndex;
	}

	@Override
	public Fragment createFragment()
	{
		Bundle bundle = new Bundle();
		bundle.putString("key", this.key);
		Fragment fragment = tabIndex == 0 ? new DataPolicyWizardStep() : new TvWelcomePage();
		fragment.setArguments(bundle);
		return fragment;
	}
}
