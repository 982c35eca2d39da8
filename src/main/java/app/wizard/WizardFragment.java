package app.wizard;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import de.zenrotec.dreamepg.WizardActivityMaterial;
import slides.WizardSlide;

/**
 * Controller of one setup wizard page. It is not attached itself: its slide shows the page's
 * layout, the wizard hands it that view (bindView), asks it to check and save the page before
 * moving on (validate), tells it when the user goes back (onLeave) and runs its call-to-action
 * (onAction). Pages override these or one of the hooks they call; they reach the wizard through
 * the static accessors.
 */
public abstract class WizardFragment extends Fragment
{
	/** The slide showing this page; the wizard sets it. */
	public WizardSlide slide;

	/** The layout the page's slide shows. */
	public abstract int getLayoutId();

	public final int getLayoutRes()
	{
		return getLayoutId();
	}

	/** The running setup wizard, or null when none is open. */
	public static WizardActivityMaterial getWizardActivity()
	{
		return WizardActivityMaterial.getInstance();
	}

	public static WizardActivityMaterial wizardActivity()
	{
		return getWizardActivity();
	}

	/** The activity the wizard pages run in. */
	public static AppCompatActivity currentActivity()
	{
		return getWizardActivity();
	}

	public static AppCompatActivity getCurrentActivity()
	{
		return currentActivity();
	}

	public static AppCompatActivity getAppActivity()
	{
		return currentActivity();
	}

	public static AppCompatActivity getHostActivity()
	{
		return currentActivity();
	}

	/** The wizard activity's resources, in the app's language. */
	public static Resources getWizardResources()
	{
		return currentActivity().getResources();
	}

	public static Resources getPageResources()
	{
		return getWizardResources();
	}

	public static Resources getAppResources()
	{
		return getWizardResources();
	}

	public static Resources getRes()
	{
		return getWizardResources();
	}

	public static Context getSafeContext()
	{
		return currentActivity();
	}

	/** Width of the screen in pixels; the pages size their fields from it. */
	public static int getScreenWidth()
	{
		return getWizardResources().getDisplayMetrics().widthPixels;
	}

	public static int screenWidth()
	{
		return getScreenWidth();
	}

	public static int getMaxWidth()
	{
		return getScreenWidth();
	}

	/** Binds the page to its view through whichever hook the page overrides. */
	public void bindView(View view)
	{
		setupView(view);
		initView(view);
		bindViews(view);
		onViewCreated(view);
	}

	public void setupView(View view)
	{
	}

	public void initView(View view)
	{
	}

	public void bindViews(View view)
	{
	}

	public void onViewCreated(View view)
	{
	}

	/**
	 * Checks and saves the page when the user moves on. True lets the wizard move to the next
	 * page; false keeps it, or means the page moved the wizard itself.
	 */
	public boolean validate()
	{
		return saveSettings() && validateAndSave() && canGoForward() && exportDevices();
	}

	public boolean saveSettings()
	{
		return true;
	}

	public boolean validateAndSave()
	{
		return true;
	}

	public boolean canGoForward()
	{
		return true;
	}

	public boolean exportDevices()
	{
		return true;
	}

	/**
	 * The user goes back from this page. True lets the wizard go back one page; false means the
	 * page moved the wizard itself.
	 */
	public boolean onLeave()
	{
		return canGoBackward() && goBack() && cancelWizard();
	}

	public boolean canGoBackward()
	{
		return true;
	}

	public boolean goBack()
	{
		return true;
	}

	public boolean cancelWizard()
	{
		return true;
	}

	/** The page's call-to-action button was pressed. */
	public void onAction()
	{
		chooseBackupLocation();
		startAutoDetect();
		startSearch();
		onExtraAction();
	}

	public void chooseBackupLocation()
	{
	}

	public void startAutoDetect()
	{
	}

	public void startSearch()
	{
	}

	public void onExtraAction()
	{
	}
}
