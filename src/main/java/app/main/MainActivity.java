package app.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.player.R;

import app.autotimer.AutoTimer;
import app.changelog.ChangelogDialog;
import app.datepicker.DreamFragment;
import app.dialog.AboutDialog;
import app.dialog.DebugDialog;
import app.dialog.UpdateProgressDialog;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.epg.now.EpgNowFragment;
import app.epg.search.DetailFragment;
import app.epg.search.EpgSearchQuery;
import app.epg.search.PagerState;
import app.epg.search.SearchFragment;
import app.epg.search.SearchRequestFragment;
import app.epg2.EpgFragment;
import app.livetv.BouquetPagerFragment;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.task.ContactEvent;
import app.task.DeleteTimerTask;
import app.task.TaskManager;
import app.task.TimerRequest;
import app.timers.TimerFragment;
import epg.timeline.TimelineFragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Main screen: toolbar, navigation drawer and the container that hosts the app's pages; listens to
 * the app controller's events and runs the actions of the toolbar and selection menus.
 */
public class MainActivity extends AppCompatActivity implements PropertyChangeListener, NavigationView.OnNavigationItemSelectedListener {

    /** Id of the first entry of the stream target submenu; entry n sets counter to n. */
    public static final int TARGET_ITEM_ID = 5000;
    /** Id of the first Android TV device entry that EventCursorAdapter.updateMenu adds. */
    public static final int TV_DEVICE_ITEM_ID = 4000;

    /** The page or detail fragment shown last; fragments set it when they open another one. */
    public static DreamFragment currentFragment;
    /** Fragments to return to with Back, the last one first. */
    public static ArrayList<DreamFragment> backStack = new ArrayList<>();
    /** True while a detail pane is open beside the list. */
    public static boolean busy;
    public static UpdateProgressDialog progressDialog;
    /** Name of the receiver profile in use, or the offline title. Never null. */
    public static String currentProfile = "";
    /**
     * Where streams play: 0 this device, 1 an app chosen each time, 2 and up the TV app host at
     * index counter - 2 of DEVICES_INSTALLED.
     */
    public static int counter;
    /** Set by an explicit play action; the next STREAM_PLAYER event consumes it. */
    public static boolean autostartPlaying;
    /** The next stream opens picture-in-picture. */
    public static boolean autostartPip;
    /** Tells the player to enter picture-in-picture once it is resumed. */
    public static boolean restoreFlag;
    /** Set when a live stream is requested and cleared when the player is started. */
    public static boolean streamRequested;
    /** The drawer entry shown last; kept over a recreation of the activity. */
    public static int id_navigation;

    public boolean resumed;
    public Menu optionsMenu;
    /** The refresh item while its refresh runs; REFRESH_FINISHED resets it. */
    public MenuItem checkedMenuItem;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public NavigationView navigationView;
    /** Page type of the shown page, as fragmentClassName() and fragmentTag() read it. */
    public int currentPageType;
    public final ScreenStateReceiver screenReceiver = new ScreenStateReceiver();
    public boolean screenReceiverRegistered;

    /**
     * The class that shows the main screen: the launcher activity of the package, or this class when
     * it cannot be found.
     */
    public Class<?> mainActivityClass() {
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            return Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            return MainActivity.class;
        }
    }

    public Class<?> settingsActivityClass() {
        return SettingsActivity.class;
    }

    /** Activity that plays a stream when STREAM_PLAYER arrives. */
    public Class<?> streamPlayerClass() {
        return PlayerActivity.class;
    }

    /** Service that downloads a recording to the device. */
    public Class<?> detailActivityClass() {
        return DownloadService.class;
    }

    public boolean supportsDrawer() {
        return true;
    }

    public boolean canRefresh() {
        return true;
    }

    public int layoutId() {
        return R.layout.activity_main_player;
    }

    /** Page type given to pages that fragmentClassName() does not know. */
    public int defaultFragmentType() {
        return -1;
    }

    /** Drawer entry of a start tab (0 live TV, 1 channel EPG, 2 timeline). */
    public int drawerItemId(int action) {
        return R.id.drawer_livetv;
    }

    /** Page type that selectMenuItem shows for a drawer entry. */
    public int fragmentTypeForDrawerId(int drawerItemId) {
        return 0;
    }

    /** Page type of a page class, or -1. */
    public int indexOfFragmentClass(String className) {
        return BouquetPagerFragment.class.getName().equals(className) ? 0 : -1;
    }

    /** Class of the page of currentPageType, or null when there is none. */
    public String fragmentClassName() {
        return BouquetPagerFragment.class.getName();
    }

    public String fragmentTag() {
        return "STREAM";
    }

    /** Lets a subclass take a menu action on the current fragment; true when it did. */
    public boolean canSwitchFragment(int id, DreamFragment currentFrag) {
        return false;
    }

    /** True when this install was set up by an earlier version, so data must be migrated. */
    public boolean needsSetupMigration() {
        return Preferences.init(this).getBoolean2("setup_complete", false);
    }

    public void startWizard() {
        startActivity(new Intent(this, WizardActivityMaterial.class));
        finish();
    }

    public void showStartupDialogs() {
        if (Preferences.init(this).getString2("LAST_CRASH", "").length() > 0) {
            showCrashDialog();
        }
    }

    public void showAboutDialog(FragmentManager manager) {
        AboutDialog aboutDialog = new AboutDialog();
        aboutDialog.activity = this;
        try {
            aboutDialog.show(manager, "fragment_about_dialog");
        } catch (Exception e) {
        }
    }

    /** Shows the changelog when any of the changed areas is flagged. */
    public void showChangelog(boolean timeline, boolean radio, boolean tv, boolean epg, boolean feature, boolean largeFont) {
        if (timeline || radio || tv || epg || feature || largeFont) {
            try {
                new ChangelogDialog(this).createDialog(this, false).show();
            } catch (Exception e) {
            }
        }
    }

    public void contactSupport() {
        TaskManager.getInstance(this).addTask(new ContactEvent("Contact", 2, null, null, this));
    }

    public void openPremiumStore() {
        AppController.openPremiumLink(this);
    }

    /** Re-reads the shown page after the receiver profile changed. */
    public void reloadProfile() {
        AppController.getInstance(this).clearCaches();
        refreshState();
    }

    /** Downloads the fragment's current recording into the Downloads folder. */
    public void saveVideoFile(DreamFragment fragment) {
        EpgEvent event = fragment != null ? fragment.getCurrentEvent() : null;
        if (event == null || event.filePath == null || event.filePath.length() == 0) {
            return;
        }
        if (!AppController.checkStoragePermission(this)) {
            return;
        }
        Intent intent = new Intent(this, detailActivityClass());
        intent.putExtra("URI", "/file?file=" + DreamEpgConnection.urlEncode(event.filePath));
        intent.putExtra("DIRECTORY", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        intent.putExtra("FILENAME", event.filePath.substring(event.filePath.lastIndexOf('/') + 1));
        intent.putExtra("ID", event.filePath);
        ContextCompat.startForegroundService(this, intent);
        fragment.onFinishAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ThemeManager.applyTheme(this);
        super.onCreate(savedInstanceState);

        // Notifications and widgets name this class; in a build with its own main screen the
        // intent goes on to that screen.
        Class<?> mainClass = mainActivityClass();
        if (mainClass != getClass()) {
            Intent forward = new Intent(getIntent());
            forward.setClass(this, mainClass);
            startActivity(forward);
            finish();
            return;
        }

        DreamFragment.mainActivity = this;
        // The receiver client takes the texts of its list entries and messages from here.
        DreamEpgConnection.getInstance().resources = getResources();
        if (!Preferences.init(this).getBoolean2("setup_complete", false)) {
            startWizard();
            return;
        }
        Preferences.init(this).setInt(Preferences.init(this).getInt2(0, "count") + 1, "count");

        setContentView(layoutId());
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(this);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.main_drawer_open, R.string.main_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        if (!supportsDrawer()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);
        screenReceiverRegistered = true;

        AppController.getInstance(this).addListener(this);
        selectCurrentProfile();

        Fragment shown = getFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (savedInstanceState != null && shown instanceof DreamFragment) {
            currentFragment = (DreamFragment) shown;
            currentPageType = indexOfFragmentClass(shown.getClass().getName());
            if (currentPageType < 0) {
                currentPageType = defaultFragmentType();
            }
            navigationView.setCheckedItem(id_navigation);
            updateNavigation(getFragmentManager().getBackStackEntryCount() == 0);
        } else {
            backStack.clear();
            int startTab;
            try {
                startTab = Integer.parseInt(Preferences.init(this).getString2("starttab", "0"));
            } catch (Exception e) {
                startTab = 0;
            }
            selectDrawerItem(supportsDrawer() ? drawerItemId(startTab) : R.id.drawer_livetv);
            processIntent(getIntent());
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (drawerLayout != null) {
            processIntent(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        DreamFragment.mainActivity = this;
        AppController.getInstance(this);
        if (drawerLayout != null) {
            // One profile check shortly after the screen comes back.
            Timer timer = new Timer();
            timer.schedule(new DelayedAction(AutoProfileSwitcher.getInstance(this), timer), 1000);
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        AppController.getInstanceWithoutContext().removePropertyChangeListener(this);
        if (screenReceiverRegistered) {
            unregisterReceiver(screenReceiver);
            screenReceiverRegistered = false;
        }
        super.onDestroy();
    }

    /** Opens the page named by a notification, widget or background service intent. */
    public final void processIntent(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if ("INTENT_TIMER".equals(action)) {
            showFragment(new TimerFragment(), "TIMER", true);
        } else if ("INTENT_TIMER_HIDE".equals(action)) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("timerid", 0));
        } else if ("INTENT_SEARCHREQUEST".equals(action)) {
            showFragment(new SearchRequestFragment(), "SEARCHREQUEST", true);
        } else if ("de.zenrotec.dreamepg.widget.EVENT_ID".equals(action)) {
            showServiceEpg(intent.getStringExtra("de.zenrotec.dreamepg.widget.EVENT_SERVICEREF"));
        } else if ("de.zenrotec.dreamepg.widget.STREAM_SERVICE".equals(action)) {
            // A stream widget's channel; "CURRENT" (or none) streams what the receiver shows
            String ref = intent.getStringExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF");
            ServiceItem service = ref == null || "CURRENT".equals(ref) ? null : AppController.getInstance(this).findServiceByNameOrRef(null, ref);
            AppController.getInstance(this).startStreamCheck(service, this, false, null, null);
        } else if ("DATAUPDATE".equals(action) && BackgroundService.updateRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AppController.getInstance(this).getDialogTheme2());
            builder.setTitle(R.string.dataupdate_title);
            builder.setMessage(R.string.main_dataupdate_running);
            builder.setPositiveButton(R.string.main_stop, new StopUpdateClickListener(this));
            builder.setNegativeButton(R.string.close, null);
            try {
                builder.create().show();
            } catch (Exception e) {
            }
        }
    }

    /** Opens the channel EPG of a service, in the first bouquet that lists it. */
    public final void showServiceEpg(String serviceRef) {
        if (serviceRef == null) {
            return;
        }
        for (ServiceList bouquet : AppController.getInstance(this).getBouquets()) {
            ServiceItem service = AppController.getInstance(this).findServiceByNameOrRef(bouquet, serviceRef);
            if (service != null) {
                EpgFragment epgFragment = new EpgFragment();
                epgFragment.setActiveBouquet(bouquet);
                epgFragment.setActiveService(service);
                showFragment(epgFragment, "EPG_SINGLE", true);
                return;
            }
        }
    }

    /**
     * Shows a fragment in the page container. With history, Back returns to the fragment shown
     * before; without, the history is dropped and the fragment becomes a top page.
     */
    public final DreamFragment showFragment(DreamFragment fragment, String tag, boolean history) {
        FragmentManager fm = getFragmentManager();
        if (!history) {
            backStack.clear();
            try {
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (Exception e) {
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (history) {
            DreamFragment.addToHistory(currentFragment, fragment);
            ft.addToBackStack(null);
        }
        currentFragment = fragment;
        busy = false;
        ft.replace(R.id.fragmentContainer, fragment, tag);
        ft.commitAllowingStateLoss();
        updateNavigation(!history && fm.getBackStackEntryCount() == 0);
        try {
            getSupportActionBar().setTitle(fragment.getTitle());
        } catch (Exception e) {
        }
        invalidateOptionsMenu();
        return fragment;
    }

    /**
     * Shows the page of type id. siblings keeps the history so Back returns to the current page;
     * general shows the page again even when it is shown already. Returns the page, or null when
     * the type has none.
     */
    public DreamFragment selectMenuItem(int id, boolean siblings, boolean general) {
        int previousType = currentPageType;
        currentPageType = id;
        String className = fragmentClassName();
        if (className == null) {
            currentPageType = previousType;
            return null;
        }
        Fragment shown = getFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (!general && shown instanceof DreamFragment && shown.getClass().getName().equals(className)
                && getFragmentManager().getBackStackEntryCount() == 0) {
            return (DreamFragment) shown;
        }
        return showFragment((DreamFragment) Fragment.instantiate(this, className), fragmentTag(), siblings);
    }

    /** Opens the section of a drawer entry; true when a page is shown for it. */
    public final boolean selectDrawerItem(int drawerId) {
        DreamFragment shown;
        if (drawerId == R.id.drawer_single) {
            currentPageType = defaultFragmentType();
            shown = showFragment(new EpgFragment(), "EPG_SINGLE", false);
        } else if (drawerId == R.id.drawer_timeline) {
            currentPageType = defaultFragmentType();
            shown = showFragment(new TimelineFragment(), "TIMELINE", false);
        } else {
            shown = selectMenuItem(fragmentTypeForDrawerId(drawerId), false, false);
        }
        if (shown != null) {
            id_navigation = drawerId;
            if (navigationView != null) {
                navigationView.setCheckedItem(drawerId);
            }
        }
        return shown != null;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawers();
        return selectDrawerItem(item.getItemId());
    }

    /** Search page with the given tab and query (null for none). */
    public final void showSearchFragment(int mode, String query) {
        SearchFragment fragment = new SearchFragment();
        fragment.query = query;
        SearchFragment.mode = mode;
        showFragment(fragment, "SEARCH", true);
    }

    /** A top page shows the drawer button (when there is a drawer); other pages show Up. */
    public final void updateNavigation(boolean topPage) {
        boolean drawer = topPage && supportsDrawer();
        if (drawerToggle != null) {
            drawerToggle.setDrawerIndicatorEnabled(drawer);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(drawer || !topPage);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            super.onBackPressed();
            return;
        }
        fm.popBackStackImmediate();
        if (!backStack.isEmpty()) {
            backStack.remove(backStack.size() - 1);
        }
        busy = false;
        Fragment shown = fm.findFragmentById(R.id.fragmentContainer);
        currentFragment = shown instanceof DreamFragment ? (DreamFragment) shown : null;
        updateNavigation(fm.getBackStackEntryCount() == 0);
        if (currentFragment != null && getSupportActionBar() != null) {
            try {
                getSupportActionBar().setTitle(currentFragment.getTitle());
            } catch (Exception e) {
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * includeDetail prefers the fragment opened last (a detail pane beside the list); otherwise the
     * page in the container. Falls back to currentFragment.
     */
    public DreamFragment findCurrentFragment(boolean includeDetail) {
        if (includeDetail && currentFragment != null && currentFragment.isAdded()) {
            return currentFragment;
        }
        Fragment shown = getFragmentManager().findFragmentById(R.id.fragmentContainer);
        return shown instanceof DreamFragment ? (DreamFragment) shown : currentFragment;
    }

    public final DreamFragment getCurrentFragment() {
        return findCurrentFragment(false);
    }

    /** Reloads the shown page, e.g. after timers were sent again. */
    public final void refreshState() {
        DreamFragment fragment = findCurrentFragment(true);
        if (fragment != null) {
            fragment.refresh();
        }
    }

    /** Shows the receiver profile in use as subtitle when there are several profiles. */
    public final void selectCurrentProfile() {
        currentProfile = Preferences.init(this).getActiveProfileName();
        ArrayList<String> profiles = Preferences.init(this).getProfileList(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(profiles != null && profiles.size() > 1 ? currentProfile : null);
        }
    }

    /** Lets the user pick the receiver profile to switch to. */
    public final void showProfileSwitchDialog() {
        final ArrayList<String> names = Preferences.init(this).getProfileList(false);
        ArrayList<String> labels = Preferences.init(this).getProfileList(true);
        if (names == null || labels == null || names.size() < 2) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AppController.getInstance(this).getDialogTheme2());
        builder.setTitle(R.string.main_profile_switch);
        builder.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppController.getInstance(MainActivity.this).saveLocations(names.get(which), "PROFILE_CHANGE_REQUESTED");
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }

    /** Offers to send the crash report stored by the application; sends it at once when opted in. */
    public final void showCrashDialog() {
        String crash = Preferences.init(this).getString2("LAST_CRASH", "");
        if (crash.length() == 0 || isFinishing()) {
            return;
        }
        if (Preferences.init(this).getBoolean2("sendCrashLog", false)) {
            Preferences.init(this).remove("LAST_CRASH");
            new SupportSendListener(this, crash).onClick(null, 0);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AppController.getInstance(this).getDialogTheme2());
        builder.setTitle(R.string.main_crash_title);
        builder.setMessage(R.string.main_crash_msg);
        builder.setPositiveButton(R.string.send_to_support, new SendCrashLogListener(this, crash));
        builder.setNeutralButton(R.string.menu_support, new ContactSupportListener(this, crash));
        builder.setNegativeButton(R.string.close, null);
        try {
            builder.create().show();
            // Cleared once shown, so the report is offered a single time.
            Preferences.init(this).remove("LAST_CRASH");
        } catch (Exception e) {
        }
    }

    /** Fills the stream target submenu: this device, an app chosen each time, the TV app hosts. */
    public void updateCastMenu(Menu menu) {
        MenuItem castItem = menu.findItem(R.id.menu_cast);
        if (castItem == null || !castItem.hasSubMenu()) {
            return;
        }
        String[] names = Preferences.init(this).getString2("DEVICES_INSTALLED_NAMES", "").split(";");
        String[] hosts = Preferences.init(this).getString2("DEVICES_INSTALLED", "").split(";");
        SubMenu targets = castItem.getSubMenu();
        targets.clear();
        targets.add(R.id.menu_cast, TARGET_ITEM_ID, 0, R.string.main_this_device);
        targets.add(R.id.menu_cast, TARGET_ITEM_ID + 1, 1, R.string.stream_with);
        for (int i = 0; i < hosts.length; i++) {
            if (hosts[i].trim().length() > 0) {
                targets.add(R.id.menu_cast, TARGET_ITEM_ID + 2 + i, 2 + i, names.length == hosts.length ? names[i] : hosts[i]);
            }
        }
        targets.setGroupCheckable(R.id.menu_cast, true, true);
        if (targets.findItem(TARGET_ITEM_ID + counter) == null) {
            counter = 0;
        }
        targets.findItem(TARGET_ITEM_ID + counter).setChecked(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_livetv, menu);
        updateCastMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
        MenuItem refresh = menu.findItem(R.id.menu_updatedata);
        if (refresh != null) {
            refresh.setVisible(canRefresh());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Toolbar items, and the actions of list and timeline selections, which act on the current
     * fragment's event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id >= TARGET_ITEM_ID && id < TARGET_ITEM_ID + 100) {
            counter = id - TARGET_ITEM_ID;
            invalidateOptionsMenu();
            return true;
        }
        if (id == R.id.menu_about) {
            showAboutDialog(getFragmentManager());
            return true;
        }
        if (id == R.id.menu_debug) {
            try {
                new DebugDialog().show(getFragmentManager(), "fragment_debug_dialog");
            } catch (Exception e) {
            }
            return true;
        }
        if (id == R.id.menu_stream_androidtv) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AppController.getInstance(this).getDialogTheme2());
            builder.setTitle(R.string.stream_to_android);
            builder.setMessage(R.string.androidtv_app_notinstalled_msg);
            builder.setPositiveButton(R.string.close, null);
            try {
                builder.create().show();
            } catch (Exception e) {
            }
            return true;
        }

        DreamFragment fragment = findCurrentFragment(true);
        if (fragment == null) {
            return super.onOptionsItemSelected(item);
        }
        if (canSwitchFragment(id, fragment)) {
            return true;
        }
        EpgEvent event = fragment.getCurrentEvent();
        if (id == R.id.menu_updatedata) {
            if (canRefresh()) {
                checkedMenuItem = item;
                item.setActionView(new ProgressBar(this));
                fragment.showRefreshing();
                fragment.confirmUpdate(fragment instanceof EpgNowFragment || fragment instanceof TimelineFragment);
            }
        } else if (id == R.id.menu_stream || id == R.id.menu_stream_svc) {
            fragment.openEpgInfo();
        } else if (id == R.id.menu_zap || id == R.id.menu_zap_svc) {
            fragment.zapToCurrent();
        } else if (id == R.id.menu_movie_stream) {
            fragment.streamCurrent();
        } else if (id == R.id.menu_movie_download) {
            saveVideoFile(fragment);
        } else if (id == R.id.menu_list || id == R.id.menu_list_svc) {
            fragment.openSingleEpgView();
        } else if (id == R.id.menu_details) {
            fragment.showDetailEpgView(this, event, null, null, false, false);
        } else if (id == R.id.menu_timer_edit) {
            fragment.showTimerEditor(this, false, event);
        } else if (id == R.id.menu_record && event != null) {
            TaskManager.getInstance(this).addTask(new TimerRequest("Add timer", 2, event, false));
            fragment.onFinishAction();
        } else if (id == R.id.menu_timer_delete && event != null) {
            TaskManager.getInstance(this).addTask(new DeleteTimerTask("Delete timer", fragment.resolveTimerEvent(event), false));
            fragment.onFinishAction();
        } else if ((id == R.id.menu_timer_enable || id == R.id.menu_timer_disable) && event != null) {
            // The event's timer is sent again, enabled or disabled, in place of the stored one.
            EpgEvent timer = fragment.resolveTimerEvent(event);
            TimerRequest request = new TimerRequest("Add timer", 2, new EpgEvent(timer), false);
            request.timer.disabled = id == R.id.menu_timer_disable ? "1" : "0";
            request.oldTimer = timer;
            TaskManager.getInstance(this).addTask(request);
            fragment.onFinishAction();
        } else if (id == R.id.menu_new_autotimer && event != null) {
            AutoTimer autoTimer = new AutoTimer();
            autoTimer.setTitle(event.getTitle());
            autoTimer.setMatch(event.getTitle());
            fragment.showAutoTimerEditor(this, autoTimer, false, true);
        } else if (id == R.id.menu_new_searchrequest && event != null) {
            DetailFragment.query = new EpgSearchQuery();
            DetailFragment.query.title = event.getTitle();
            DetailFragment.query.serviceName = event.getTitle();
            DetailFragment.originalQuery = new EpgSearchQuery(DetailFragment.query);
            DetailFragment.isNew = true;
            fragment.onFinishAction();
            showFragment(new DetailFragment(), "FRAGMENT_SEARCHREQUEST_EDIT", true);
        } else if (id == R.id.menu_searchevent && event != null) {
            // The search opens on its events page, listing the title's airings.
            fragment.onFinishAction();
            PagerState.selectedMode = 0;
            showSearchFragment(0, event.getTitle());
        } else if (id == R.id.menu_imdb) {
            fragment.openImdbApp();
        } else if (id == R.id.menu_trailer) {
            fragment.openYouTubeTrailer();
        } else if (id == R.id.menu_moviemate) {
            fragment.openMovieMate();
        } else if (id == R.id.menu_seriesmate) {
            fragment.openSeriesMate();
        } else if (id >= TV_DEVICE_ITEM_ID && id < TV_DEVICE_ITEM_ID + 100 && event != null) {
            String[] hosts = Preferences.init(this).getString2("DEVICES_INSTALLED", "").split(";");
            if (id - TV_DEVICE_ITEM_ID < hosts.length) {
                AppController.getInstance(this).startStreamCheck(event.getService(), this, false, hosts[id - TV_DEVICE_ITEM_ID], event);
            }
            fragment.onFinishAction();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Request 100 comes from the debug dialog: the log is written to the chosen document. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (OutputStream out = getContentResolver().openOutputStream(data.getData())) {
                out.write(DebugDialog.readLogText().getBytes("UTF-8"));
            } catch (Exception e) {
                AppController.logException("Exception saving log file", e);
            }
        }
    }

    /** Starts the player for a STREAM_PLAYER list (title, url, kind, file or ref, name, ...). */
    public final void startStreamPlayer(List<?> values) {
        String url = streamValue(values, 1);
        if (url == null) {
            return;
        }
        String kind = streamValue(values, 2);
        Intent intent = new Intent(this, streamPlayerClass());
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.putExtra("title", streamValue(values, 0));
        intent.putExtra("url", url);
        intent.putExtra("type", kind);
        if ("movie".equals(kind)) {
            intent.putExtra("file", streamValue(values, 3));
        } else {
            intent.putExtra("svcRef", "svc".equals(kind) ? streamValue(values, 3) : streamValue(values, 11));
        }
        if ("iptv".equals(kind)) {
            intent.putExtra("iptv", "1");
        }
        intent.putExtra("svcName", streamValue(values, 4));
        intent.putExtra("duration", streamValue(values, 5));
        intent.putExtra("start", streamValue(values, 6));
        intent.putExtra("end", streamValue(values, 7));
        intent.putExtra("title_next", streamValue(values, 8));
        String bouquet = streamValue(values, 13);
        intent.putExtra("bq", bouquet != null && bouquet.length() > 0 ? bouquet : streamValue(values, 9));
        intent.putExtra("progress", streamValue(values, 12));
        restoreFlag = autostartPip;
        autostartPip = false;
        autostartPlaying = false;
        streamRequested = false;
        try {
            startActivity(intent);
        } catch (Exception e) {
            AppController.logException("Exception starting player", e);
        }
    }

    public static String streamValue(List<?> values, int index) {
        return values != null && index < values.size() && values.get(index) != null ? values.get(index).toString() : null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Events arrive on any thread; they are handled on the UI thread.
        if (drawerLayout != null && !isFinishing()) {
            runOnUiThread(new EventRunnable(this, event));
        }
    }

    /** Shows on this screen what an app controller event means for it. */
    public final void handleEvent(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        if ("STREAM_PLAYER".equals(name) && event.getNewValue() instanceof List) {
            startStreamPlayer((List<?>) event.getNewValue());
        } else if ("STREAM_AUTOSTART_HINT".equals(name)) {
            new MainActivityTask(this, 1).run();
        } else if ("REFRESH_FINISHED".equals(name)) {
            new MainActivityTask(this, 0).run();
        } else if ("START_DATA_UPDATE".equals(name) && event.getNewValue() instanceof Integer) {
            new ProgressEventRunnable(this, event, 1).run();
        } else if ("DATA_UPDATE_FINISH_OTHER".equals(name)) {
            if (BackgroundService.updateRunning) {
                new ProgressBarUpdater(this, 0).run();
            } else {
                new MainActivityTask(this, 0).run();
            }
        } else if ("PROFILE_CHANGED".equals(name)) {
            new ProgressBarUpdater(this, 1).run();
            reloadProfile();
        } else if ("REFRESH_EPG_ROWS".equals(name)) {
            refreshState();
        } else if ("PROFILE_LIST_CHANGED".equals(name)) {
            selectCurrentProfile();
        } else if ("PROFILE_SEARCHING".equals(name)) {
            new BottomChipTask(this, 1).run();
        } else if ("SHOW_BOTTOM_CHIP".equals(name)) {
            TextView chip = (TextView) findViewById(R.id.bottomChip);
            chip.setText(String.valueOf(event.getNewValue()));
            chip.setOnClickListener(new ViewClickHandler(this, 0));
            chip.setVisibility(View.VISIBLE);
        } else if ("CLOSE_BOTTOM_CHIP".equals(name)) {
            new BottomChipTask(this, 0).run();
        } else if ("SHOW_PROFILE_SWITCH_DIALOG".equals(name)) {
            showProfileSwitchDialog();
        } else if ("INVALIDATE_OPTIONS_MENU".equals(name)) {
            invalidateOptionsMenu();
        } else if ("RECREATE_ACTIVITY".equals(name)) {
            recreate();
        }
    }

    /** Runs handleEvent for one event on the UI thread. */
    public static final class EventRunnable implements Runnable {
        public final MainActivity activity;
        public final PropertyChangeEvent event;

        public EventRunnable(MainActivity activity, PropertyChangeEvent event) {
            this.activity = activity;
            this.event = event;
        }

        @Override
        public void run() {
            if (!activity.isFinishing()) {
                activity.handleEvent(event);
            }
        }
    }

    /** Reloads all picons while the given progress dialog is shown, then refreshes the page. */
    public static final class ProgressTask extends AsyncTask<Void, Void, Void> {
        public final MainActivity owner;
        public final Context context;
        public final ProgressDialog dialog;

        public ProgressTask(MainActivity owner, Context context, ProgressDialog dialog) {
            this.owner = owner;
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public Void doInBackground(Void... params) {
            AppController.getInstance(context).clearCaches();
            AppController.getInstance(context).updatePicons();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            if (progressDialog == dialog) {
                progressDialog = null;
            }
            owner.refreshState();
        }
    }
}
