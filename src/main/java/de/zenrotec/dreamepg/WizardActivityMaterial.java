/*
 * Runs a setup wizard on an intro-style pager, one slide per page of a page set chosen from intent
 * extras. onCreate picks the page set, stores it in the static slideModel and builds a WizardSlide
 * for each page, so slide index and page index match. The static currentPage tracks the shown
 * page: nextSlide validates and previousSlide asks onLeave before moving, the pager listener
 * resyncs it, and showSlide binds the page's fragment to its view and sets the buttons.
 * AppController property events trigger showSlide once fragments exist and change the CTA button's
 * text, enabled state and visibility. startDataUpdate ends setup: a background task records
 * completion and refreshes picons and movie paths, then starts the background service and main
 * activity and finishes the wizard.
 */
package de.zenrotec.dreamepg;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextSwitcher;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.heinrichreimersoftware.materialintro.view.FadeableViewPager;

import app.dialog.UpdateProgressDialog;

import app.epg.AppController;

import app.main.MainActivity;
import app.main.PageSetProvider;
import app.main.PiconsPages;
import app.main.Preferences;
import app.main.ProfilePages;
import app.main.SettingsPages;

import app.ui.pager.SwipeControlViewPager;

import de.zenrotec.dreamepg.player.R;

import hints.HintLongClickListener;

import intro.PagerSlide;
import intro.PagerSlideAdapter;

import app.wizard.WizardFragment;
import slides.WizardSlide;

import pages.Page;
import pages.PageSetBase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import ui.navigation.CompletionCallback;
import ui.navigation.IntroActivityBase;
import ui.navigation.StepListener;

public class WizardActivityMaterial extends IntroActivityBase implements PropertyChangeListener
	{
	/**
	 * Replaced on every onCreate; its pages line up one-to-one with the adapter's slides by index,
	 * and currentPage indexes both.
	 */
	public static PageSetBase slideModel;
	/**
	 * Set from the NewProfile and ProfileID extras in onCreate; newProfile and newProfileSet start
	 * equal and reset to false without extras, while profileId then keeps its last value.
	 */
	public static boolean newProfile = false;
	public static boolean newProfileSet = false;
	public static int profileId = -1;
	/**
	 * Reset to 0 in onCreate and moved by nextSlide, previousSlide and the pager listener.
	 */
	public static int currentPage = 0;
	/**
	 * Weak, so getInstance returns null once the activity is collected instead of keeping it
	 * alive.
	 */
	public static WeakReference<WizardActivityMaterial> instance;
	/**
	 * Created lazily in showSlide so the listener is added to stepListeners only once.
	 */
	private StepListener noOpStepListener;

	/**
	 * Activity opened when setup finishes; subclasses override it.
	 */
	public Class<?> getMainClass()
		{
		return MainActivity.class;
		}

	public Class<?> getBackgroundClass()
		{
		return BackgroundService.class;
		}

	/**
	 * The dialog blocks the wizard until the task's onPostExecute dismisses it, since it cannot be
	 * cancelled by touch or back. debugMode is cleared afterwards even if a step throws.
	 */
	public final void startDataUpdate()
		{
		try
			{
			// Start data update
			UpdateProgressDialog progDialog = new UpdateProgressDialog(this, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
			progDialog.setTitle(this.getString(R.string.please_wait));
			progDialog.setMessage(this.getString(R.string.starting_dataupdate));
			progDialog.setIndeterminate(false);
			progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progDialog.setCanceledOnTouchOutside(false);
			progDialog.setCancelable(false);
			progDialog.show();

			// The wizard is passed both as activity and as wizard; the task keeps the dialog to
			// dismiss it later.
			DataUpdateTask task = new DataUpdateTask(this, this, progDialog);
			// Runs on the app's thread pool rather than AsyncTask's default executor;
			// doInBackground ignores the params array.
			task.executeOnExecutor(AppController.getInstance(this).getThreadPool(), new String[0]);

			if (android.os.Build.VERSION.SDK_INT >= 23)
				{
				// Requested on API 23 and above only when currently denied; the result is not
				// handled here.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED)
					androidx.appcompat.widget.e_2.f(this, new String[] { Manifest.permission.POST_NOTIFICATIONS });
				}
			}
		catch (Exception e)
			{

			}

		AppController.debugMode = false;
		}

	/**
	 * doInBackground does the preference writes and data refresh off the UI thread; onPostExecute
	 * closes the dialog and hands off to the main activity.
	 */
	public static final class DataUpdateTask extends AsyncTask
		{
		public final WizardActivityMaterial wizard;
		public final Activity activity;
		public final DialogInterface progressDialog;

		public DataUpdateTask(final Activity activity, final WizardActivityMaterial wizard, final UpdateProgressDialog progressDialog)
			{
			this.wizard = wizard;
			this.activity = activity;
			this.progressDialog = progressDialog;
			}

		@Override
		public final Object doInBackground(final Object[] params)
			{
			// Marks setup complete first, in the main preferences and, when present, in the backup
			// preferences through a synchronous commit.
			Preferences.init(activity).setBoolean("setup_complete", true);

			if (Preferences.init(activity).backupPrefs != null)
				{
				SharedPreferences.Editor prefed = Preferences.init(activity).backupPrefs.edit();
				prefed.putBoolean("setup_complete", true);
				prefed.commit();
				}

			Preferences.init(activity).setBoolean("v350", true);

			// Picons are deleted and caches cleared before updatePicons is called.
			AppController.getInstance(activity).deletePicons();
			AppController.getInstance(activity).clearCaches();
			AppController.getInstance(activity).updatePicons();

			// Fills the movie directory only when it is empty, from getMoviePath with
			// /media/hdd/movie as argument; a path already set is kept.
			if (Preferences.getInstance().getString("edittext_movie_dir", "").length() == 0)
				{
				String movieDir = AppController.getInstance(activity).getMoviePath("/media/hdd/movie");
				Preferences.getInstance().setString("edittext_movie_dir", movieDir);
				}

			// Skipped when DATAUPDATE_CONTENT_MOVIES is false, which onCreate sets in PiconMode.
			if (Preferences.init(activity).getBoolean("DATAUPDATE_CONTENT_MOVIES", true))
				AppController.getInstance(activity).updateMovieLocations(false);
			return null;
			}

		@Override
		public final void onPostExecute(final Object aResult)
			{
			try
				{
				// Any exception from dismiss is ignored so the service start and hand-off below
				// still run.
				progressDialog.dismiss();
				}
			catch (Exception e)
				{
				}

			AppController.log("Start data update", false, false, false);
			// AUTO_UPDATE and NO_MOVIES_UPDATE are string "true" extras while
			// UPDATE_PICONS_FIRSTBQ is boolean false; after starting the service the main activity
			// opens and the wizard finishes.
			Intent backgroundIntent = new Intent(wizard.getApplicationContext(), wizard.getBackgroundClass());
			backgroundIntent.putExtra("AUTO_UPDATE", "true");
			backgroundIntent.putExtra("NO_MOVIES_UPDATE", "true");
			backgroundIntent.putExtra("UPDATE_PICONS_FIRSTBQ", false);
			AppController.getInstance(wizard).startServiceCompat(wizard, backgroundIntent);
			Intent mainIntent = new Intent(wizard, wizard.getMainClass());
			wizard.startActivity(mainIntent);
			wizard.finish();
			}
		}

	/**
	 * Page set when no mode extra applies: picon pages on legacy devices, settings pages
	 * otherwise, both built with 0.
	 */
	public PageSetBase createSlideModel()
		{
		PageSetBase setBase;

		if (AppController.getInstance(this).isLegacyDevice())
			setBase = new PiconsPages(0);
		else
			setBase = new SettingsPages(0);
		return setBase;
		}

	/**
	 * Subclasses that accept FTPMode must return a page set here, since onCreate iterates
	 * slideModel's pages.
	 */
	public PageSetBase createFtpModel()
		{
		return null;
		}

	/**
	 * As with createFtpModel, PiconMode needs a subclass to return a page set here.
	 */
	public PageSetBase createPiconModel()
		{
		return null;
		}

	public PageSetBase createDefaultModel()
		{
		return new ProfilePages(0);
		}

	/**
	 * StreamMode is checked before every other mode in onCreate.
	 */
	public PageSetProvider createStreamModel()
		{
		return new PageSetProvider(0);
		}

	/**
	 * Acts only when a view has focus; called before each page move.
	 */
	public final void hideKeyboard()
		{
		try
			{
			View view = this.getCurrentFocus();
			if (view != null)
				{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		catch (Exception e)
			{
			}
		}

	/**
	 * False when the intent or its extras are missing.
	 */
	public boolean isProfileMode()
		{
		if (getIntent() != null && getIntent().getExtras() != null)
			return getIntent().getExtras().getBoolean("ProfileMode", false);
		else
			return false;
		}

	public final boolean isStreamMode()
		{
		if (getIntent() != null && getIntent().getExtras() != null)
			return getIntent().getExtras().getBoolean("StreamMode", false);
		else
			return false;
		}

	/**
	 * Moves forward through the base class without validation and without touching currentPage:
	 * forward is unlocked on the slide at currentPage, then backward is locked on whatever slide
	 * currentPage points to after the move.
	 */
	public final void nextSlideSilently()
		{
		((WizardSlide) getSlide(currentPage)).canGoForward = true;

		super.nextSlide();

		((WizardSlide) getSlide(currentPage)).canGoBackward = false;
		}

	/**
	 * Mirror of nextSlideSilently: unlocks backward, moves without onLeave, then locks forward on
	 * the slide at currentPage.
	 */
	public final void previousSlideSilently()
		{
		((WizardSlide) getSlide(currentPage)).canGoBackward = true;

		super.previousSlide();

		((WizardSlide) getSlide(currentPage)).canGoForward = false;
		}

	/**
	 * With a null view, the cached view is looked up in SlideFragment.views by the page fragment's
	 * class string, the same string onCreate uses as slide name. If no view is found, binding is
	 * skipped but the buttons are still set from the page.
	 */
	public final void showSlide(View customView)
		{
		Page page = (Page) slideModel.getPages().get(currentPage);

		if (customView == null)
			{
			java.util.concurrent.ConcurrentHashMap<String, View> helperMap = WizardSlide.SlideFragment.views;

			if (helperMap.get(((Page) slideModel.getPages().get(currentPage)).getFragment().getClass().toString()) != null)
				customView = helperMap.get(((Page) slideModel.getPages().get(currentPage)).getFragment().getClass().toString());
			}

		if (customView != null && page.getFragment() != null)
			page.getFragment().bindView(customView);

		// Each visibility flag is applied with its own updateButtons call, then back is forced
		// visible with a long-click hint.
		buttonCtaVisible = (page.buttonVisible);
		updateButtons();
		buttonNextFunction = 2;
		buttonNextVisible = (page.nextVisible);
		updateButtons();
		buttonBack.setVisibility(View.VISIBLE);
		buttonBackFunction = 1;
		buttonBack.setOnLongClickListener(new HintLongClickListener(R.string.mi_content_description_back));

		updateBackButton();
		updateNextButton();

		// Replaces finishCallback with a no-op on each call.
		CompletionCallback mCompletionCallback = new NoOpCompletionCallback();
		finishCallback = (mCompletionCallback);

		if (noOpStepListener == null)
			{
			noOpStepListener = new NoOpStepListener();
			stepListeners.add(noOpStepListener);
			}
		}

	@Override
	public void propertyChange(PropertyChangeEvent e)
		{
		// One event can call showSlide up to three times: for slide 0 while on page 0, when the
		// created fragment is the current slide's, and when the slide at currentPage has the event
		// fragment's name.
		if ("WIZARD_FRAGMENT_CREATED".equals(e.getPropertyName()))
			{
			int count = 0;

			if (currentPage == 0)
				this.showSlide(getSlide(0).getFragment().getView());

			// The new value must be the created SlideFragment; the cast in the loop below throws
			// otherwise.
			if (e.getNewValue().equals(getSlide(currentPage).getFragment()))
				this.showSlide(getSlide(currentPage).getFragment().getView());

			for (PagerSlide slide : (ArrayList<PagerSlide>) adapter.slides)
				{
				if (count == currentPage && ((WizardSlide) slide).name.equals(((WizardSlide.SlideFragment) e.getNewValue()).name))
					this.showSlide(slide.getFragment().getView());
				count++;
				}
			}
		else if ("WIZARD_CHANGE_BUTTON_TITLE".equals(e.getPropertyName()))
			{
			// All three button events update each Button child of the CTA TextSwitcher, posted to
			// the UI thread; here the value must be a String.
			runOnUiThread(new Runnable()
				{
				@Override
				public void run()
					{
					ViewGroup viewGroup2 = ((TextSwitcher) findViewById(R.id.mi_button_cta));

					for (int i2 = 0; i2 < viewGroup2.getChildCount(); i2++)
						{
						View v2 = viewGroup2.getChildAt(i2);

						if (v2 instanceof Button)
							{
							Button button = (Button) v2;
							button.setText((String) e.getNewValue());
							}
						}
					}
				});
			}
		else if ("WIZARD_CHANGE_BUTTON_STATE".equals(e.getPropertyName()))
			{
			// The value must be a Boolean and sets enabled on each Button child.
			runOnUiThread(new Runnable()
				{
				@Override
				public void run()
					{
					ViewGroup viewGroup2 = ((TextSwitcher) findViewById(R.id.mi_button_cta));

					for (int i2 = 0; i2 < viewGroup2.getChildCount(); i2++)
						{
						View v2 = viewGroup2.getChildAt(i2);

						if (v2 instanceof Button)
							{
							v2.setEnabled((Boolean) e.getNewValue());
							}
						}
					}
				});
			}
		else if ("WIZARD_CHANGE_BUTTON_VISIBILITY".equals(e.getPropertyName()))
			{
			// A Boolean true shows the buttons, false hides them with GONE; exceptions here are
			// ignored.
			runOnUiThread(new Runnable()
				{
				@Override
				public void run()
					{
					try
						{
						ViewGroup viewGroup2 = ((TextSwitcher) findViewById(R.id.mi_button_cta));

						for (int i2 = 0; i2 < viewGroup2.getChildCount(); i2++)
							{
							View v2 = viewGroup2.getChildAt(i2);

							if (v2 instanceof Button)
								{
								if ((Boolean) e.getNewValue())
									v2.setVisibility(View.VISIBLE);
								else
									v2.setVisibility(View.GONE);
								}
							}
						}
					catch (Exception ex)
						{
						}
					}
				});
			}
		}

	/**
	 * Negative positions fall back to slide 0; others go to the base class unchanged.
	 */
	@Override
	public final PagerSlide getSlide(int position)
		{
		if (position >= 0)
			return super.getSlide(position);
		else
			return super.getSlide(0);
		}

	/**
	 * Swiping is off both ways, so pages change only through code such as nextSlide, which
	 * validates first.
	 */
	@Override
	public final void configurePager()
		{
		SwipeControlViewPager pager = (FadeableViewPager) this.findViewById(R.id.mi_pager);
		if (pager != null)
			{
			pager.setSwipeLeftEnabled(false);
			pager.setSwipeRightEnabled(false);
			}
		}

	/**
	 * On valid input the slide being left is unlocked forward, currentPage goes up and the base
	 * class moves; on invalid input nothing moves. Backward is then locked on the slide at
	 * currentPage either way. Example: on page 2 with validate true, slide 2 gets canGoForward,
	 * currentPage becomes 3 and slide 3 gets canGoBackward false.
	 */
	@Override
	public final void nextSlide()
		{
		try
			{
			hideKeyboard();

			Page page = (Page) slideModel.getPages().get(currentPage);
			ImageButton button = (ImageButton) findViewById(R.id.mi_button_next);

			boolean valid = true;

			if (page.getFragment() != null)
				valid = page.getFragment().validate();

			if (valid)
				{
				((WizardSlide) getSlide(currentPage++)).canGoForward = true;

				super.nextSlide();
				}

			((WizardSlide) getSlide(currentPage)).canGoBackward = false;
			}
		catch (Exception e)
			{
			// Any exception, such as an out-of-range page index, is logged instead of thrown.
			AppController.logException("Exception in nextSlide", e);
			}
		}

	/**
	 * Example: on page 0, currentPage stays 0 but super.previousSlide is still called, and forward
	 * is locked on slide 0.
	 */
	@Override
	public final void previousSlide()
		{
		try
			{
			((WizardSlide) getSlide(currentPage)).canGoBackward = true;

			hideKeyboard();
			// canGoBackward above was set before this check, so it stays true even when onLeave
			// stops the move.
			Page page = (Page) slideModel.getPages().get(currentPage);
			// A page that moved the wizard back itself returns false.
			if (page.getFragment() != null && !page.getFragment().onLeave())
				return;

			if (--currentPage < 0)
				currentPage = 0;

			super.previousSlide();

			((WizardSlide) getSlide(currentPage)).canGoForward = false;
			}
		catch (Exception e)
			{
			AppController.logException("Exception in previousSlide", e);
			}
		}

	/**
	 * Null before the first onCreate or after the activity has been collected.
	 */
	public static WizardActivityMaterial getInstance()
		{
		if (instance != null)
			return instance.get();
	
		return null;
		}

	@Override
	public final void onCreate(Bundle savedInstanceState)
		{
		// currentPage, instance and fullscreen are set before super.onCreate; pager and adapter
		// used below come from the base class.
		currentPage = 0;
		instance = new WeakReference<>(this);

		fullscreen = false;

		super.onCreate(savedInstanceState);

		// The navigation bar gets the color from getTunerStatus for color_background_main, only on
		// API 21 and above.
		int backgroundColor = AppController.getInstance(this).getTunerStatus(R.attr.color_background_main);
		try
			{
			if (Build.VERSION.SDK_INT >= 21)
				getWindow().setNavigationBarColor(backgroundColor);
			}
		catch (Exception e)
			{
			}
		// Registered for property events until onDestroy removes it.
		AppController.getInstance(this).addListener(this);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			AppController.getInstance(this).initNotificationChannels(this);

		boolean profileMode = isProfileMode();
		if (getIntent() != null && getIntent().getExtras() != null)
			{
			newProfile = getIntent().getExtras().getBoolean("NewProfile", false);
			newProfileSet = newProfile;
			profileId = getIntent().getExtras().getInt("ProfileID", -1);
			}
		else
			{
			newProfile = false;
			newProfileSet = false;
			}

		// Precedence is StreamMode, FTPMode, PiconMode, ProfileMode, then createSlideModel;
		// PiconMode also turns off movie updates for the later data update.
		if (isStreamMode())
			slideModel = createStreamModel();
		else if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("FTPMode", false))
			slideModel = createFtpModel();
		else if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("PiconMode", false))
			{
			Preferences.init(this).setBoolean("DATAUPDATE_CONTENT_MOVIES", false);
			slideModel = createPiconModel();
			}
		else if (profileMode)
			slideModel = createDefaultModel();
		else
			slideModel = createSlideModel();

		// Restores page-set state from the "model" bundle on recreation; a failure leaves the
		// fresh model in place.
		if (savedInstanceState != null)
			try
				{
				slideModel.restoreState(savedInstanceState.getBundle("model"));
				}
			catch (Exception ex)
				{

				}

		// Keeps currentPage in step with the pager on each selection, clamping negatives to 0, and
		// shows the selected slide.
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener()
			{
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
				{

				}

			@Override
			public void onPageSelected(int arg0)
				{
				currentPage = arg0;
				if (arg0 < 0)
					currentPage = 0;

				WizardActivityMaterial.this.showSlide(WizardActivityMaterial.this.getSlide(arg0).getFragment().getView());
				}

			@Override
			public void onPageScrollStateChanged(int arg0)
				{
				}
			};

		pager.addOnPageChangeListener(listener);

		// The adapter is rebuilt from scratch so slide index equals page index for every page.
		PagerSlideAdapter pagerAdapter2 = this.adapter;

		if (!pagerAdapter2.slides.isEmpty())
			pagerAdapter2.slides.clear();

		for (Page page : (ArrayList<Page>) slideModel.getPages())
			{
			WizardSlide.Builder slideBuilder;

			slideBuilder = new WizardSlide.Builder();
			slideBuilder.background = R.color.colorPrimaryCustomGrey;
			slideBuilder.backgroundDark = R.color.colorPrimaryDarkCustomGrey;

			slideBuilder.buttonCtaVisible = page.buttonVisible;
			slideBuilder.buttonCtaLabel = page.buttonLabel;
			// Both directions start locked; nextSlide and previousSlide unlock the slide they
			// leave.
			slideBuilder.canGoForward = false;
			slideBuilder.canGoBackward = false;
			slideBuilder.ctaClickListener = new ButtonClickListener(page);
			// This class string is also the SlideFragment name argument, and showSlide and
			// propertyChange match on it.
			slideBuilder.name = page.getFragment().getClass().toString();

			// Fragment showing the page's layout in the wizard theme
			WizardFragment fragment = page.getFragment();
			int layoutRes = page.getFragment().getLayoutRes();
			String slideName = fragment.getClass().toString();
			WizardSlide.SlideFragment slideFragment = new WizardSlide.SlideFragment();
			Bundle arguments = new Bundle();
			// The SlideFragment inflates the page's layout with the wizard theme through the
			// material-intro argument keys.
			arguments.putInt("com.heinrichreimersoftware.materialintro.SimpleFragment.ARGUMENT_LAYOUT_RES", layoutRes);
			arguments.putInt("com.heinrichreimersoftware.materialintro.SimpleFragment.ARGUMENT_THEME_RES", R.style.Theme_ZenroTec_Material_Wizard_Dark_V6);
			arguments.putString("name", slideName);
			slideFragment.setArguments(arguments);
			slideBuilder.fragment = slideFragment;

			if (slideBuilder.background == 0)
				throw new IllegalArgumentException("You must set at least a fragment and background.");

			WizardSlide slide = new WizardSlide(slideBuilder);
			this.adapter.addSlide(slide);
			// Links the page fragment back to its slide.
			page.getFragment().slide = slide;
			}
		}

	@Override
	public final void onDestroy()
		{
		// Stops property events to this activity and clears debugMode.
		AppController.getInstance(this).removeListener(this);
		AppController.debugMode = false;
		super.onDestroy();
		}

	@Override
	public final void onResume()
		{
		super.onResume();

		Page page = (Page) slideModel.getPages().get(currentPage);
		// The slide fragment's view may still be null here; binding is then skipped.
		View customView = this.getSlide(currentPage).getFragment().getView();

		if (customView != null && page.getFragment() != null)
			page.getFragment().bindView(customView);
		}

	@Override
	public final void attachBaseContext(Context newBase)
		{
		// The base context is first passed through AppController.updateLanguage.
		super.attachBaseContext(AppController.updateLanguage(newBase));
		}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent resultData)
		{
		super.onActivityResult(requestCode, resultCode, resultData);

		Objects.toString(resultData);

		// Only request code 3 with RESULT_OK and a non-null data URI opens the import/export
		// dialog.
		if (requestCode == 3 && resultCode == Activity.RESULT_OK)
			{
			Uri uri = null;
			if (resultData != null)
				{
				uri = resultData.getData();
				if (uri != null)
					AppController.getInstance(WizardActivityMaterial.getInstance()).showImportExportDialog(WizardActivityMaterial.getInstance(), false, uri, WizardActivityMaterial.this.getMainClass());
				}
			}
		}
	}
