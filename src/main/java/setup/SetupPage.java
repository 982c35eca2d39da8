package setup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import app.wizard2.LanguageWizardStep;
import app.wizard2.DeviceListHolder;
import pages.Page;
import pages.PageHost;

/**
 * Page factory: index 0 gives the language (welcome) step, any other index the TV device list. The fragment gets this page's key under "key".
 */
public final class SetupPage extends Page
{
	public final int tabIndex;

	public SetupPage(final PageHost host, final String title, final int tabIndex)
	{
		super(host, title);
		this.tabIndex = tabIndex;
	}

	@Override
	public Fragment createFragment()
	{
		Bundle bundle = new Bundle();
		bundle.putString("key", this.key);
		Fragment fragment = tabIndex == 0 ? new LanguageWizardStep() : new DeviceListHolder();
		fragment.setArguments(bundle);
		return fragment;
	}
}
