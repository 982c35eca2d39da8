package setup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import app.wizard2.ProfileWizardStep;
import app.wizard2.PiconsWizardPage;
import pages.Page;
import pages.PageHost;

/**
 * Page factory: index 0 gives the profile step, any other index the picons step, which ends the wizard. The fragment gets this page's key under "key".
 */
public final class FtpPage extends Page
{
	public final int tabIndex;

	public FtpPage(final PageHost host, final String title, final int tabIndex)
	{
		super(host, title);
		this.tabIndex = tabIndex;
	}

	@Override
	public Fragment createFragment()
	{
		Bundle bundle = new Bundle();
		bundle.putString("key", this.key);
		Fragment fragment = tabIndex == 0 ? new ProfileWizardStep() : new PiconsWizardPage();
		fragment.setArguments(bundle);
		return fragment;
	}
}
