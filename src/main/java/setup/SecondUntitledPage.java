package setup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import app.wizard2.DataUpdateWizardPage;
import pages.Page;
import pages.PageHost;

/**
 * The page choosing what the data update loads; the data update page skips it when updates are off. Its fragment gets this page's key under "key".
 */
public final class SecondUntitledPage extends Page
{
	public SecondUntitledPage(final PageHost host)
	{
		super(host, "DataUpdateDetail");
	}

	@Override
	public Fragment createFragment()
	{
		Bundle bundle = new Bundle();
		bundle.putString("key", this.key);
		Fragment fragment = new DataUpdateWizardPage();
		fragment.setArguments(bundle);
		return fragment;
	}
}
