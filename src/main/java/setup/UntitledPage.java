package setup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import app.wizard2.DataUpdateWizardFragment;
import pages.Page;
import pages.PageHost;

/**
 * The scheduled data update page (on/off, time, interval). Its fragment gets this page's key under "key".
 */
public final class UntitledPage extends Page
{
	public UntitledPage(final PageHost host)
	{
		super(host, "DataUpdate");
	}

	@Override
	public Fragment createFragment()
	{
		Bundle bundle = new Bundle();
		bundle.putString("key", this.key);
		Fragment fragment = new DataUpdateWizardFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
}
