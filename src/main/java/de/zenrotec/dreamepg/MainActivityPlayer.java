/*
 * Adapts the shared main activity to the player build by overriding hooks that tell the base class
 * which activity classes, layout, drawer entries, fragment classes and tags to use. onCreate runs
 * in two halves around super.onCreate: before it, it sets up singletons, consent flags and the
 * purchase manager. After it, it handles the launch intent, shows startup dialogs, runs one-time
 * migrations keyed on stored version flags, queues background tasks through TaskManager, and
 * applies orientation and theme defaults. Many features branch on a_2.e() or on AdsManager's
 * ad-free state, and the static adCooldown counter throttles interstitial loads across instances.
 * Purchase events arrive through propertyChange, and the menu code reads currentFragment,
 * currentPageType and backStack inherited from the base class.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.changelog.ChangelogDialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.data.EventDetailFragment;

import app.datepicker.DreamFragment;

import de.zenrotec.dreamepg.player.R;

import app.dialog.AboutDialog;
import app.dialog.RateDialog;

import app.epg.AppController;

import app.hwdecoder.DeviceHwDecoder;

import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.epg.list.EventCursorAdapter;

import app.livetv.BouquetPagerFragment;

import app.main.AdsManager;
import app.main.FreeTrialDialog;
import app.main.InterstitialLoadCallback;
import app.main.MainActivity;
import app.main.OfferDialog;
import app.main.Preferences;
import app.main.PremiumAvailableDialog;
import app.main.PurchaseManager;
import app.main.ThemeManager;

import app.model.ServiceList;

import app.player.movies.MoviesFragment;

import app.task.BouquetUpdateTask2;
import app.task.ContactEvent;
import task.DeleteTrashTask;
import app.task.EpgUpdateTask;
import app.task.PiconDownloadTask;
import app.task.TaskManager;

public class MainActivityPlayer extends MainActivity
{
    /**
     * Throttles interstitial loads: set to 5 after a load attempt, then lowered by one on each
     * showStartupDialogs call that does not attempt a load. The next five calls skip ads
     * (5→4→3→2→1→0) and the sixth may load again. Being static, the count survives activity
     * recreation within the same process.
     */
    public static int adCooldown;


    @Override
    public final Class mainActivityClass()
    {
        return MainActivityPlayer.class;
    }


    @Override
    public final Class<?> settingsActivityClass()
    {
        return PlayerSettingsActivity.class;
    }


    @Override
    public final Class<?> streamPlayerClass()
    {
        return PlayerVideoActivity.class;
    }


    @Override
    public final Class<?> detailActivityClass()
    {
        return DownloadServicePlayer.class;
    }


    @Override
    public final boolean supportsDrawer()
    {
        // Returns whatever a_2.e() reports; canRefresh below uses the same call, so the two
        // results always agree.
        return androidx.constraintlayout.core.parser.a_2.e();
    }


    @Override
    public final boolean canRefresh()
    {
        return androidx.constraintlayout.core.parser.a_2.e();
    }


    @Override
    public final void showAboutDialog(FragmentManager manager)
    {
        AboutDialog aboutDialog = new AboutDialog();
        // The dialog gets this activity and the a_2.e() result as fields before it is shown.
        aboutDialog.activity = this;
        aboutDialog.premium = androidx.constraintlayout.core.parser.a_2.e();

        try
        {
            // A failed show, for example after the activity state has been saved, is swallowed,
            // and the dialog simply does not appear.
            aboutDialog.show(manager, "fragment_about_dialog");
        }
        catch (Exception e)
        {
        }
    }


    /**
     * An empty override, so calls through this hook show nothing; onCreate shows the changelog
     * through ChangelogDialog directly instead.
     */
    @Override
    public final void showChangelog(boolean timeline, boolean radio, boolean tv, boolean epg, boolean feature, boolean largeFont)
    {
    }


    @Override
    public final int layoutId()
    {
        return R.layout.activity_main_player;
    }


    @Override
    public final void startWizard()
    {

        // Marks preferences as changed, then forces the same three check_ flags that onCreate sets
        // on every launch.
        Preferences.init(this).changed = true;
        Preferences.init(this).setBoolean("check_radio_bq", true);
        Preferences.init(this).setBoolean("check_showtags", false);
        Preferences.init(this).setBoolean("check_dataupdate", false);
        // The wizard replaces this activity: finish() removes it, so back navigation from the
        // wizard does not return here.
        Intent intent = new Intent(MainActivityPlayer.this, WizardActivityPlayer.class);
        startActivity(intent);
        finish();

    }


    @Override
    public final void saveVideoFile(DreamFragment fragment)
    {
        // When a_2.e() is false, the purchase dialog is shown in place of the base save behaviour;
        // the fragment is only used on the other branch.
        if (!androidx.constraintlayout.core.parser.a_2.e())
        {
            PremiumAvailableDialog buyDialog = new PremiumAvailableDialog();
            buyDialog.player = this;
            try
            {
                buyDialog.show(getFragmentManager(), "fragment_buy_dialog");
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            super.saveVideoFile(fragment);
        }
    }


    /**
     * Called with getIntent() from onCreate and with each new intent from onNewIntent. A null
     * intent or any other action does nothing. onResume repeats the INTENT_SALE check on
     * getIntent().
     */
    public final void handleIntent(Intent intent)
    {
        if (intent != null && "INTENT_SALE".equals(intent.getAction()))
        {
            openPremiumStore();
        }
        else if (intent != null && "BUY".equals(intent.getAction()))
        {
            PurchaseManager.getInstance(this).launchBillingFlow();
        }
    }


    /**
     * Maps action codes 0 to 2 to drawer item ids. Any other code yields 0, which matches no item
     * id.
     */
    @Override
    public final int drawerItemId(int action)
    {
        switch (action)
        {
            case 0:
                return R.id.drawer_livetv;
            case 1:
                return R.id.drawer_single;
            case 2:
                return R.id.drawer_timeline;
            default:
                return 0;
        }
    }


    /**
     * Translates a drawer item id into the numeric codes that selectMenuItem tests. For example,
     * drawer_settings gives 3, and selectMenuItem opens PlayerSettingsActivity for 3. Unlisted ids
     * give 0.
     */
    @Override
    public final int fragmentTypeForDrawerId(int drawerItemId)
    {
        if (drawerItemId == R.id.drawer_movie)
        {
            return 1;
        }

        if (drawerItemId == R.id.drawer_epg)
        {
            return 2;
        }

        if (drawerItemId == R.id.drawer_settings)
        {
            return 3;
        }

        if (drawerItemId == R.id.drawer_feedback)
        {
            return 4;
        }

        if (drawerItemId == R.id.drawer_help)
        {
            return 5;
        }

        return 0;
    }


    @Override
    public final int defaultFragmentType()
    {
        return 72;
    }


    /**
     * Codes 2 to 5 are handled here; every other code goes to the base class. Codes 3 to 5 start
     * an activity or action, close the drawer and return null, so no fragment is switched in.
     */
    @Override
    public final DreamFragment selectMenuItem(int id, boolean siblings, boolean general)
    {
        if (id == 2)
        {
            // GET FULL VERSION

            if (!AppController.getInstance(this).isPackageInstalled("de.zenrotec.dreamepg.premium") && !AppController
                    .getInstance(this).isPackageInstalled("de.zenrotec.dreamepg.free"))
            {

                FreeTrialDialog freeDialog = new FreeTrialDialog();
                freeDialog.player = this;
                try
                {
                    freeDialog.show(getFragmentManager(), "fragment_dreamepg_dialog");
                }
                catch (Exception e)
                {
                }

            }
            else
            {
                // When both packages are installed, the premium package is launched in preference
                // to the free one.
                if (AppController.getInstance(this).isPackageInstalled("de.zenrotec.dreamepg.premium"))
                {
                    startActivity(
                                    getPackageManager().getLaunchIntentForPackage("de.zenrotec.dreamepg.premium"));
                }
                else
                {
                    startActivity(getPackageManager().getLaunchIntentForPackage("de.zenrotec.dreamepg.free"));
                }
            }

            // After the code 2 branch, the base class is asked for code 0, so the result is
            // whatever fragment it returns for that code.
            return super.selectMenuItem(0, siblings, general);
        }

        if (id == 3)
        {
            // SETTINGS
            Intent preferenceIntent = new Intent(MainActivityPlayer.this, PlayerSettingsActivity.class);
            startActivity(preferenceIntent);
            // The drawer is closed only after the settings activity has been started.
            drawerLayout.closeDrawers();
        }

        else if (id == 4)
        {
            // FEEDBACK
            try
            {
                // Any failure while queuing the contact task is ignored, but the drawer still
                // closes.
                contactSupport();
            }
            catch (Exception e)
            {
            }
            drawerLayout.closeDrawers();

        }
        else if (id == 5)
        {
            // HELP
            try
            {
                // The help URL comes from a string resource and opens through ACTION_VIEW. If no
                // app can handle it, the exception is caught and only the drawer closes.
                String url = getResources().getString(R.string.help_link_player);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
            catch (Exception e)
            {
            }
            drawerLayout.closeDrawers();

        }
        else
        {
            return super.selectMenuItem(id, siblings, general);
        }

        // Reached only by codes 3, 4 and 5; null tells the caller there is no fragment to show.
        return null;

    }


    @Override
    public final void contactSupport()
    {
        // The suffix is " Premium" when a_2.e() is true and null otherwise. It is passed with the
        // label "Contact" and the value 2 into a ContactEvent queued on TaskManager.
        String suffix = androidx.constraintlayout.core.parser.a_2.e() ? " Premium" : null;
        TaskManager.getInstance(this).addTask(new ContactEvent("Contact", 2, suffix, null, this));
    }


    /**
     * Inverse of fragmentClassName: BouquetPagerFragment maps to page type 0 and MoviesFragment to
     * 1. Any other name, including null, gives -1.
     */
    @Override
    public final int indexOfFragmentClass(String className)
    {
        if (BouquetPagerFragment.class.getName().equals(className))
        {
            return 0;
        }
        if (MoviesFragment.class.getName().equals(className))
        {
            return 1;
        }

        return -1;
    }


    @Override
    public final String fragmentClassName()
    {
        // Page types other than 0 and 1 leave the name null.
        String className = null;
        if (currentPageType == 0)
        {
            className = BouquetPagerFragment.class.getName();
        }
        else if (currentPageType == 1)
        {
            className = MoviesFragment.class.getName();
        }
        return className;

    }


    @Override
    public final String fragmentTag()
    {
        // Tags follow the same page-type mapping; releaseWebViews uses this tag to find the
        // fragment when currentFragment is null. Other page types give null.
        String tag = null;
        if (currentPageType == 0)
        {
            tag = "STREAM";
        }
        else if (currentPageType == 1)
        {
            tag = "MOVIE";
        }
        return tag;

    }


    @Override
    public final boolean canSwitchFragment(int id, DreamFragment currentFrag)
    {
        // Only the two stream menu ids are handled. The inherited autostartPlaying flag is set
        // before the current fragment opens its EPG info, and the method returns true. currentFrag
        // must be non-null for these ids. Any other id returns false.
        if (id == R.id.menu_stream || id == R.id.menu_stream_svc)
        {
            autostartPlaying = true;
            currentFrag.openEpgInfo();
            return true;
        }
        return false;
    }


    /**
     * The first try block covers the TV note, the old-SDK note and the rate dialog. An exception
     * there returns early, so the purchase nag and the interstitial logic in the second block are
     * skipped for this call.
     */
    @Override
    public final void showStartupDialogs()
    {
        try
        {
            // A null model string counts as no match. Otherwise the upper-cased model is tested
            // for the checked prefix.
            boolean isAppleTV = Build.MODEL == null ? false : Build.MODEL.toUpperCase()
                                                                    .startsWith("AFT") ? true : false;
            boolean tvMode = isAppleTV;
            if (!tvMode)
            {
                try
                {
                    // Falls back to the leanback system feature or a television UI mode. Any
                    // exception while checking leaves tvMode false.
                    tvMode = getPackageManager().hasSystemFeature("android.software.leanback")
                             || ((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType()
                                == Configuration.UI_MODE_TYPE_TELEVISION;
                }
                catch (Exception e)
                {
                    tvMode = false;
                }
            }
            if (tvMode)
            {
                if (!Preferences.init(this).getBoolean2("tv_note", false))
                {
                    // The flag is stored before the dialog is built, so the note is attempted only
                    // once, even if show() throws.
                    Preferences.init(this).setBoolean("tv_note", true);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this,
                                                                                 AppController.getInstance(
                                                                                                 this)
                                                                                         .getDialogTheme2());
                    builder.setTitle(R.string.tvmode_title);
                    builder.setMessage(R.string.tvmode_msg);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.setCancelable(false);
                    Dialog dialog = builder.create();
                    try
                    {
                        // The dismiss listener has an empty body, so dismissing the dialog has no
                        // further effect.
                        dialog.setOnDismissListener(new DismissListener());
                        dialog.show();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
            // Shown at most once, and only on SDK levels below 21, under its own stored flag.
            if (android.os.Build.VERSION.SDK_INT < 21)
            {
                if (!Preferences.init(this).getBoolean2("kitkat_note", false))
                {
                    Preferences.init(this).setBoolean("kitkat_note", true);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this,
                                                                                 AppController.getInstance(
                                                                                                 this)
                                                                                         .getDialogTheme2());
                    builder.setTitle(R.string.kitkat_title);
                    builder.setMessage(R.string.kitkat_msg);
                    builder.setPositiveButton(R.string.ok, null);
                    Dialog dialog = builder.create();
                    try
                    {
                        dialog.show();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            if (AdsManager.getInstance().isAdFree())
            {
                try
                {
                    // The rate prompt needs the ad-free state, a stored "count" of at least 10
                    // (default 0) and no earlier "rated" flag. The flag is set before showing, so
                    // the prompt appears at most once.
                    if (Preferences.init(this).getInt2(0, "count") >= 10
                                && !Preferences.init(this)
                                                .getBoolean2("rated", false))
                    {

                        Preferences.init(this).setBoolean("rated", true);

                        RateDialog rd = new RateDialog();
                        rd.activity = this;
                        rd.show(getFragmentManager(), "fragment_rate_dialog");
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (Exception e)
        {
            return;
        }

        try
        {
            boolean nagged = Preferences.init(this).getBoolean2("nagdialog", false);

            // The purchase prompt shows once: count at least 5, not ad-free, not nagged before,
            // and the data policy accepted. For example, count 5 with no stored flag shows it and
            // sets "nagdialog", so count 6 does not.
            if (Preferences.init(this).getInt2(0, "count") >= 5 && !AdsManager.getInstance().isAdFree() && !nagged
                        && AppController.getInstance(this).hasAcceptedDataPolicy(this))
            {
                Preferences.init(this).setBoolean("nagdialog", true);

                PremiumAvailableDialog buyDialog = new PremiumAvailableDialog();
                buyDialog.player = this;
                try
                {
                    buyDialog.show(getFragmentManager(), "fragment_buy_dialog");
                }
                catch (Exception e)
                {
                }
            }

            // Loads an interstitial only when ads are allowed, count is at least 10 and the
            // cooldown has run out. Otherwise a positive cooldown is lowered by one.
            if (AdsManager.getInstance().shouldShowAds(this) && Preferences.init(this)
                    .getInt2(0, "count") >= 10 && adCooldown == 0)
            {
                if (AdsManager.getInstance().shouldShowAds(this))
                {
                    try
                    {
                        com.google.android.gms.ads.AdRequest.Builder interAdBuilder;
                        // Initialize AdsManager
                        AdsManager.getInstance().initialize(this);
                        interAdBuilder = new com.google.android.gms.ads.AdRequest.Builder();
                        AdsManager.configureTestDevices();
                        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", interAdBuilder.build(),
                                            new InterstitialLoadCallback(this));
                    }
                    catch (Exception e)
                    {
                    }
                }
                // The cooldown restarts after every attempt, including one whose load threw and
                // was swallowed.
                adCooldown = 5;
            }
            else if (adCooldown > 0)
            {
                adCooldown--;
            }

        }
        catch (Exception e)
        {
        }
    }


    @Override
    public final void onDestroy()
    {
        // The ad views are destroyed before the base class tears the activity down.
        releaseWebViews();
        super.onDestroy();
    }


    public final void releaseWebViews()
    {
        try
        {

            // Uses currentFragment when set; otherwise looks the fragment up by the tag for the
            // current page type.
            DreamFragment fragment = currentFragment;
            if (fragment == null)
            {
                fragment = (DreamFragment) getFragmentManager().findFragmentByTag(fragmentTag());
            }

            // Hides the fragment's adView and then destroys it. Any exception, such as a null
            // adView, is absorbed by the catch below.
            if (fragment != null && fragment instanceof BouquetPagerFragment)
            {
                ((BouquetPagerFragment) fragment).adView
                .setVisibility(View.GONE);
                ((BouquetPagerFragment) fragment).adView.destroy();
            }
            if (fragment != null && fragment instanceof MoviesFragment)
            {
                ((MoviesFragment) fragment).adView
                .setVisibility(View.GONE);
                ((MoviesFragment) fragment).adView.destroy();
            }
        }
        catch (Exception e)
        {
        }

    }


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // The AppController and ThemeManager singletons are created with this context before any
        // code below uses them.
        AppController.getInstance(this);
        ThemeManager.getInstance(this);
        AppController.log("MainActivityPlayer.onCreate()", false, false, false);
        if (AdsManager.getInstance().isAdFree())
        {
            AppController.getInstance(this);
            // In the ad-free state, one consent key is marked true. AppController.alarmsDisabled
            // decides which key is used.
            String prefKey = AppController.alarmsDisabled ? "data_policy_consent" : "data_policy_checked";
            Preferences.init(this).setBoolean(prefKey, true);
        }

        // Evaluated before super.onCreate, and later used to choose between upgrade handling and
        // fresh-install handling.
        boolean isUpgrade = needsSetupMigration();


        if (!androidx.constraintlayout.core.parser.a_2.e())
        {
            // The purchase manager is created early whenever a_2.e() is false; onResume does the
            // same.
            PurchaseManager.getInstance(this);
        }

        super.onCreate(savedInstanceState);

        // These three flags are reset on every launch, matching startWizard.
        Preferences.init(this).setBoolean("check_radio_bq", true);
        Preferences.init(this).setBoolean("check_showtags", false);
        Preferences.init(this).setBoolean("check_dataupdate", false);

        // Remove ads and release webviews
        if (AdsManager.getInstance().isAdFree())
        {
            // In the ad-free state, ad views are released right after the base class has built its
            // fragments.
            releaseWebViews();
        }

        handleIntent(getIntent());

        showStartupDialogs();


        boolean updatedDone = Preferences.init(this).getBoolean2("v200", false);
        // tvModeAskedDone is true only when "v9" was not yet stored. Because "v9" is written on
        // the next line, this is true on one launch only.
        boolean tvModeAskedDone = !Preferences.init(this).getBoolean2("v9", false);
        boolean updatedToCurrent = Preferences.init(this).getBoolean2("v700", false);
        Preferences.init(this).setBoolean("v9", true);

        // Migration steps run once, on the first launch where "v700" is not yet stored. The flag
        // is set immediately, so a crash later in this block does not repeat them.
        if (!updatedToCurrent)
        {
            Preferences.getInstance().setBoolean("v700", true);

            if (isUpgrade)
            {
                // The bouquet reload runs only on an upgrade where none of "upd200", "v200" or
                // "v6" is set.
                if (!Preferences.init(this).getBoolean2("upd200", false) && !updatedDone && !Preferences
                        .getInstance().getBoolean2("v6", false))
                {
                    Preferences.init(this).setBoolean("upd200", true);
                    // Bouquet reload
                    TaskManager.getInstance(this).addTask(new BouquetUpdateTask2("Bouquet update",
                                                                                       3,
                                                                                       false));
                    // An EPG update is queued for the first bouquet only if at least one bouquet
                    // exists.
                    if (AppController.getInstance(this).getBouquets().size() > 0)
                    {
                        TaskManager.getInstance(this).addTask(new EpgUpdateTask("Event update bq",
                                                                                       AppController
                                                                                               .getInstance(
                                                                                                       this)
                                                                                               .getBouquets()
                                                                                               .get(0)

                        ));
                    }
                }
                // The changelog is shown on upgrades only; failures while creating or showing it
                // are ignored.
                ChangelogDialog c = new ChangelogDialog(this);
                try
                {
                    c.createDialog(this, true).show();
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                // Fresh installs mark "upd200" at once, so the upgrade reload can never run later.
                Preferences.getInstance().setBoolean("upd200", true);
            }

            // Decoder-related settings are cleared once, when none of "v6", "v75" or "v80" is
            // stored. Setting "v6" prevents this step from running again.
            if (!Preferences.getInstance().getBoolean2("v6", false) && !Preferences.getInstance().getBoolean2("v75", false)
                    && !Preferences.getInstance().getBoolean2("v80", false))
            {
                AppController.log("Resetting hardware setting", false, false, false);
                Preferences.getInstance().setBoolean("v6", true);
                Preferences.init(this).remove("settings_hardware");
                Preferences.init(this).remove("settings_deblocking");
                Preferences.init(this).remove("settings_chroma");
                Preferences.init(this).remove("resampler");
                Preferences.init(this).remove("deinterlacing");
                Preferences.init(this).remove("audio_stretch");
            }

            // A bouquet update is queued once, guarded by "v75".
            if (!Preferences.getInstance().getBoolean2("v75", false))
            {
                Preferences.init(this).setBoolean("v75", true);
                TaskManager.getInstance(this).addTask(new BouquetUpdateTask2("Bouquet update",
                                                                                   3,
                                                                                   false));

            }

            // On the one launch where "v9" was new, the buffer is forced to "1000". Each other
            // setting is written back with its current value or a default; for example, a missing
            // chroma setting becomes "2" and an existing one is kept.
            if (tvModeAskedDone)
            {
                Preferences.init(this).setString("settings_buffer", "1000");
                Preferences.init(this).setString("m2hwnew", Preferences.init(this).getString2("m2hwnew", "0"));
                Preferences.init(this)
                                .setString("settings_chroma",
                                           Preferences.init(this).getString2("settings_chroma", "2"));
                Preferences.init(this).setString("settings_deblocking",
                                                            Preferences.init(this).getString2("settings_deblocking", "0"));
                Preferences.init(this).setString("opengl", Preferences.init(this).getString2("opengl", "-1"));
                Preferences.init(this).setString("cast_quality",
                                                           Preferences.init(this).getString2("cast_quality", "2"));
            }
        }

        // Orientation
        String orientation = Preferences.init(getApplicationContext()).getString2("orientation", "-1");
        // "-1" (the default) selects full-sensor rotation and "S" follows the user's rotation
        // setting. Any other stored value leaves the requested orientation unchanged.
        if ("-1".equals(orientation))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        else if ("S".equals(orientation))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        // The daily check compares today's dd.MM.yyyy string with the stored one. The first run
        // stores "" and differs, so it queues an update; later launches on the same day skip it.
        // The format uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        if (!sdf.format(new Date()).equals(Preferences.init(getApplicationContext())
                                                           .getString2("lastbouquetupdate", "")))
        {
            AppController.log("Daily bouquet update started", false, false, false);
            Preferences.init(getApplicationContext()).setString("lastbouquetupdate", sdf.format(new Date()));
            TaskManager.getInstance(this).addTask(new BouquetUpdateTask2("Bouquet update", 5,
                                                                               false, false, true));
        }

        // Crash report
        String lastCrash = Preferences.init(getApplicationContext()).getString2("LAST_CRASH", "");

        // Any non-empty stored crash text triggers the crash dialog on every launch until the base
        // class clears it.
        if (lastCrash.length() > 0)
        {
            showCrashDialog();
        }

        // Update picons
        if (!Preferences.getInstance().getBoolean2("picon_update_themes_done", false))
        {
            // The picon refresh is a one-time step, and the flag is stored before checking whether
            // picons are enabled.
            Preferences.getInstance().setBoolean("picon_update_themes_done", true);

            if (Preferences.init(this).getBoolean2("check_usepicons", true)
                        && Preferences.init(this).getBoolean2("download_picons", true)
                        && !Preferences.init(this).getBoolean2("use_receiver", false))
            {
                // Caches are cleared before queuing one PiconDownloadTask per bouquet. With no
                // bouquets, nothing is queued.
                AppController.getInstance(this).clearCaches();

                for (ServiceList bouquet : AppController.getInstance(this).getBouquets())
                {
                    TaskManager.getInstance(this).addTask(
                                    new PiconDownloadTask("Picon Download bouquet " + bouquet.bouquetName, bouquet, 0));
                }
            }
        }

        if (!Preferences.getInstance().getBoolean2("theme_auto_default", false))
        {
            Preferences.getInstance().setBoolean("theme_auto_default", true);
            // Theme defaults apply once. A non-dark theme is switched to "auto".
            if (!AppController.getInstance(this).isDarkTheme())
            {
                Preferences.init(this).setString("theme_id_type", "auto");
            }
            // Text size is shifted up one step: 0 becomes 1 and 1 becomes 2. A missing value reads
            // as -2 and, like any other value, is left as is.
            if (Preferences.init(this).getInteger(-2, "textsize") == 0)
            {
                Preferences.init(this).setInt(1, "textsize");
            }
            else if (Preferences.init(this).getInteger(-2, "textsize") == 1)
            {
                Preferences.init(this).setInt(2, "textsize");
            }
            // A global player stored as "SOFTWARE" becomes "Internal", with settings_hardware set
            // to "3".
            if ("SOFTWARE".equals(Preferences.init(this).getString2("global_player", "Internal")))
            {
                Preferences.init(this).setString("global_player", "Internal");
                Preferences.init(this).setString("settings_hardware", "3");
            }
        }

        if (!Preferences.getInstance().getBoolean2("pixel_option_set", false))
        {
            Preferences.getInstance().setBoolean("pixel_option_set", true);

            // The device brand property is read once and compared case-insensitively. A null brand
            // leaves the option unset.
            String brand = DeviceHwDecoder.getSystemProperty("ro.product.brand");
            if (brand != null && "GOOGLE".equalsIgnoreCase(brand))
            {
                Preferences.getInstance().setBoolean("use_exo_software", true);
            }
        }

        // Sale Notification
        if (!AppController.getInstance(this).isAmazonDevice() && !Preferences.getInstance().getBoolean2("sale_asked", false)
                && (sdf.format(new Date()).equals("06.08.2022") || sdf.format(new Date()).equals("07.08.2022")))
        {

            Preferences.getInstance().setBoolean("sale_asked", true);

            if (!AppController.getInstance(this).isPackageInstalled("de.zenrotec.dreamepg.premium"))
            {
                OfferDialog offerDialog = new OfferDialog();
                offerDialog.player = this;
                try
                {
                    offerDialog.show(getFragmentManager(), "fragment_dreamepg_sale_dialog");
                }
                catch (Exception e)
                {
                }
            }
        }

    }


    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The base class handles the new intent first; the INTENT_SALE and BUY actions are then
        // handled as in onCreate.
        handleIntent(intent);
    }


    @Override
    public final void onResume()
    {
        super.onResume();

        // Checks the activity's current intent on every resume, so a sale intent opens the store
        // again on each return to this activity.
        if (getIntent() != null && "INTENT_SALE".equals(getIntent().getAction()))
        {
            openPremiumStore();
        }

        if (!androidx.constraintlayout.core.parser.a_2.e())
        {
            PurchaseManager.getInstance(this);
        }
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {

        // The menu resource depends on the current fragment first and on currentPageType second.
        // Fragments showing an event get action-bar menus filled by EventCursorAdapter.updateMenu.
        if (currentFragment != null &&
                    currentFragment instanceof BouquetPagerFragment && currentFragment
                    .getCurrentEvent() != null)
        {
            getMenuInflater().inflate(R.menu.menu_actionbar_livetv, menu);
            EventCursorAdapter
                    .updateMenu(currentFragment, currentFragment
                                                         .getCurrentEvent(), menu,
                                this, null);
        }
        else if (currentFragment != null &&
                         currentFragment instanceof EventDetailFragment && currentFragment
                         .getCurrentEvent() != null)
        {
            boolean movieIsBack = false;
            if (backStack != null)
            {
                // The movie variant is used only when a MoviesFragment appears somewhere in the
                // back stack; otherwise the live TV action bar is used.
                for (DreamFragment fragment : backStack)
                {
                    if (fragment instanceof MoviesFragment)
                    {
                        movieIsBack = true;
                        break;
                    }
                }
            }
            if (movieIsBack)
            {
                getMenuInflater().inflate(R.menu.menu_actionbar_player_movie, menu);
            }
            else
            {
                getMenuInflater().inflate(R.menu.menu_actionbar_livetv, menu);
            }

            EventCursorAdapter
                    .updateMenu(currentFragment, currentFragment
                                                         .getCurrentEvent(), menu,
                                this, null);
        }
        else if (currentPageType == 0)
        {
            getMenuInflater().inflate(R.menu.menu_livetv, menu);
            updateCastMenu(menu);
        }
        else if (currentPageType == 1)
        {
            if (currentFragment != null &&
                        currentFragment instanceof EventDetailFragment)
            {
                getMenuInflater().inflate(R.menu.menu_actionbar_player_movie, menu);
                EventCursorAdapter
                        .updateMenu(currentFragment, currentFragment
                                                             .getCurrentEvent(),
                                    menu, this, null
                                   );
            }
            else
            {
                getMenuInflater().inflate(R.menu.menu_player_movie, menu);
                updateCastMenu(menu);
            }
        }

        // Each visibility toggle only runs when the inflated menu contains that item.
        MenuItem item = menu.findItem(R.id.menu_debug);
        if (item != null)
        {
            item.setVisible(AppController.isLoggingActive());
        }
        item = menu.findItem(R.id.menu_buy);
        if (item != null)
        {
            if (androidx.constraintlayout.core.parser.a_2.e())
            {
                item.setVisible(false);
            }
            else
            {
                item.setVisible(true);
            }
        }
        item = menu.findItem(R.id.menu_restore_purchases);
        if (item != null)
        {
            // Restore purchases is visible only when a_2.e() is false and logging is active.
            if (androidx.constraintlayout.core.parser.a_2.e() || !AppController.isLoggingActive())
            {
                item.setVisible(false);
            }
            else
            {
                item.setVisible(true);
            }
        }

        // Returning true keeps the menu displayed.
        return true;
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        if (R.id.menu_buy == item.getItemId())
        {
            PurchaseManager.getInstance(this).launchBillingFlow();
            return true;
        }
        else if (R.id.menu_restore_purchases == item.getItemId())
        {
            PurchaseManager purchaseManager = PurchaseManager.getInstance(this);
            // Purchases are queried asynchronously with the manager as listener, but only when its
            // billing client exists and is ready; otherwise the manager shows its unavailable
            // dialog.
            if (purchaseManager.billingClient != null && purchaseManager.billingClient.isReady())
            {
                purchaseManager.billingClient.queryPurchasesAsync(com.android.billingclient.api.BillingClient.SkuType.INAPP, purchaseManager);
            }
            else
            {
                purchaseManager.showUnavailableDialog("4 - Response code: 0");
            }
            return true;
        }
        else if (item.getItemId() == R.id.menu_delete_trash)
        {
            // Deleting trash is handled only while a MoviesFragment is current; otherwise the item
            // falls through to the base class.
            if (getCurrentFragment() != null && getCurrentFragment() instanceof MoviesFragment)
            {
                TaskManager.getInstance(this).addTask(new DeleteTrashTask(getCurrentFragment()));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void reloadProfile()
    {
        ThemeManager.getInstance(this).applyTheme(this);
    }


    @Override
    public final void propertyChange(PropertyChangeEvent event)
    {
        // The base class sees every event first.
        super.propertyChange(event);

        if ("BUY_COMPLETE".equals(event.getPropertyName()))
        {
            // The completion work is posted to the UI thread because it touches views and shows a
            // dialog.
            runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    final MainActivityPlayer activity = MainActivityPlayer.this;
                    // Remove ads and release webviews
                    if (AdsManager.getInstance().isAdFree())
                    {
                        activity.releaseWebViews();
                    }

                    // The purchase-complete message appears at most once, guarded by the
                    // "premium_dialog_shown" flag.
                    if (!Preferences.getInstance().getBoolean2("premium_dialog_shown", false))
                    {
                        Preferences.getInstance().setBoolean("premium_dialog_shown", true);

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                                                                                     AppController.getInstance(
                                                                                                     activity)
                                                                                             .getDialogTheme2());
                        builder.setTitle(R.string.buy_complete_title);
                        builder.setMessage(R.string.buy_complete_msg);
                        builder.setPositiveButton(R.string.ok, null);
                        Dialog dialog = builder.create();
                        try
                        {
                            dialog.show();
                        }
                        catch (Exception e)
                        {
                        }

                    }
                }
            });
        }
        else if ("PURCHASE_CANCELLED".equals(event.getPropertyName()))
        {
            // A cancelled purchase shows the data dialog, passing the same a_2.e()-based drawer
            // flag.
            AppController.getInstance(this).showDataDialog(this, supportsDrawer());
        }
        else if ("PURCHASE_REQUESTED".equals(event.getPropertyName()))
        {
            PurchaseManager.getInstance(this).launchBillingFlow();
        }
        else if ("CONSENT_ACCEPTED".equals(event.getPropertyName()))
        {
        }

    }

    /**
     * A static no-op dismiss listener, attached only to the TV note dialog in showStartupDialogs.
     */
    public static final class DismissListener implements DialogInterface.OnDismissListener
    {
        @Override
        public final void onDismiss(DialogInterface dialog)
        {
        }
    }

}
