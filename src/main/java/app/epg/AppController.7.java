package app.epg;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckedTextView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.core.AppState;
import app.database.DatabaseHelper;
import app.main.Preferences;
import app.model.BouquetEntry;
import app.model.Genre;
import app.model.ServiceList;
import app.model.StatusInfo;
import app.shared.SharedState;

import app.timers.TimerEntry;

public final class AppController {
    public static boolean stateFlag = false;
    public static boolean restrictedMode = false;
    public static boolean modeFlag = false;
    public static boolean wifiHandlingDisabled = false;
    public static boolean optionFlag = false;
    public static SharedState sharedState = null;
    public static int globalCounter = 0;
    public String currentTheme;
    public ServiceList serviceList;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    public List<Genre> genres;
    public final HashMap cache = new HashMap();
    public boolean activeFlag = false;
    public DatabaseHelper databaseHelper = null;
    /**
     * Weak references let the context and activity be collected while this object still exists;
     * every use must check get() for null.
     */
    public WeakReference<Context> contextRef = null;
    public WeakReference<Activity> activityRef = null;

    /**
     * Lookup order is the stored context, then the stored activity, then the app-wide context.
     * Either reference may have been cleared by the garbage collector. If all three are gone, the
     * result is an empty string instead of an exception.
     */
    public final String getResourceString(int i10) {
        WeakReference<Context> weakReference = this.contextRef;
        if (weakReference != null && weakReference.get() != null) {
            return this.contextRef.get().getString(i10);
        }
        WeakReference<Activity> weakReference2 = this.activityRef;
        if (weakReference2 != null && weakReference2.get() != null) {
            return this.activityRef.get().getString(i10);
        }
        Context appContext = AppState.appContext;
        if (appContext != null) {
            return appContext.getString(i10);
        }
        return "";
    }

    /**
     * Returns the localized name for a genre code. A null code, or a code below 16 that is not in
     * the table, returns genre_unknown when z10 is set and null otherwise.
     */
    public final String getGenreName(Context context, Integer num, boolean z10) {
        if (num != null) {
            List<Genre> list = this.genres;
            // The table is built on the first call with a non-null code and kept in genres.
            // Several codes share one string; for example, 16 and 24 both map to genre_movie.
            if (list == null) {
                list = new ArrayList<>();
                list.add(new Genre(1, de.zenrotec.dreamepg.player.R.string.genre_movie));
                list.add(new Genre(2, de.zenrotec.dreamepg.player.R.string.genre_news));
                list.add(new Genre(3, de.zenrotec.dreamepg.player.R.string.genre_show));
                list.add(new Genre(4, de.zenrotec.dreamepg.player.R.string.genre_sports));
                list.add(new Genre(5, de.zenrotec.dreamepg.player.R.string.genre_children));
                list.add(new Genre(6, de.zenrotec.dreamepg.player.R.string.genre_music));
                list.add(new Genre(7, de.zenrotec.dreamepg.player.R.string.genre_arts));
                list.add(new Genre(8, de.zenrotec.dreamepg.player.R.string.genre_social));
                list.add(new Genre(9, de.zenrotec.dreamepg.player.R.string.genre_education));
                list.add(new Genre(10, de.zenrotec.dreamepg.player.R.string.genre_hobby));
                list.add(new Genre(16, de.zenrotec.dreamepg.player.R.string.genre_movie));
                list.add(new Genre(17, de.zenrotec.dreamepg.player.R.string.genre_movie_detective));
                list.add(new Genre(18, de.zenrotec.dreamepg.player.R.string.genre_movie_adventure));
                list.add(new Genre(19, de.zenrotec.dreamepg.player.R.string.genre_movie_scifi));
                list.add(new Genre(20, de.zenrotec.dreamepg.player.R.string.genre_movie_comedy));
                list.add(new Genre(21, de.zenrotec.dreamepg.player.R.string.genre_movie_soap));
                list.add(new Genre(22, de.zenrotec.dreamepg.player.R.string.genre_movie_romance));
                list.add(new Genre(23, de.zenrotec.dreamepg.player.R.string.genre_movie_history));
                list.add(new Genre(24, de.zenrotec.dreamepg.player.R.string.genre_movie));
                list.add(new Genre(32, de.zenrotec.dreamepg.player.R.string.genre_news));
                list.add(new Genre(34, de.zenrotec.dreamepg.player.R.string.genre_news_magazine));
                list.add(new Genre(35, de.zenrotec.dreamepg.player.R.string.genre_news_docu));
                list.add(new Genre(36, de.zenrotec.dreamepg.player.R.string.genre_news_debate));
                list.add(new Genre(48, de.zenrotec.dreamepg.player.R.string.genre_show));
                list.add(new Genre(50, de.zenrotec.dreamepg.player.R.string.genre_show_variety));
                list.add(new Genre(51, de.zenrotec.dreamepg.player.R.string.genre_show_talk));
                list.add(new Genre(64, de.zenrotec.dreamepg.player.R.string.genre_sports));
                list.add(new Genre(66, de.zenrotec.dreamepg.player.R.string.genre_sports_mag));
                list.add(new Genre(67, de.zenrotec.dreamepg.player.R.string.genre_sports_soccer));
                list.add(new Genre(80, de.zenrotec.dreamepg.player.R.string.genre_children));
                list.add(new Genre(81, de.zenrotec.dreamepg.player.R.string.genre_children_preschool));
                list.add(new Genre(82, de.zenrotec.dreamepg.player.R.string.genre_children_entertainment));
                list.add(new Genre(96, de.zenrotec.dreamepg.player.R.string.genre_music));
                list.add(new Genre(112, de.zenrotec.dreamepg.player.R.string.genre_arts));
                list.add(new Genre(118, de.zenrotec.dreamepg.player.R.string.genre_arts_cinema));
                list.add(new Genre(128, de.zenrotec.dreamepg.player.R.string.genre_social));
                list.add(new Genre(130, de.zenrotec.dreamepg.player.R.string.genre_social));
                list.add(new Genre(131, de.zenrotec.dreamepg.player.R.string.genre_sitcom));
                list.add(new Genre(144, de.zenrotec.dreamepg.player.R.string.genre_education));
                list.add(new Genre(145, de.zenrotec.dreamepg.player.R.string.genre_education_nature));
                list.add(new Genre(147, de.zenrotec.dreamepg.player.R.string.genre_education_medicine));
                list.add(new Genre(149, de.zenrotec.dreamepg.player.R.string.genre_education_spiritual));
                list.add(new Genre(150, de.zenrotec.dreamepg.player.R.string.genre_education));
                list.add(new Genre(160, de.zenrotec.dreamepg.player.R.string.genre_hobby));
                list.add(new Genre(161, de.zenrotec.dreamepg.player.R.string.genre_hobby_travel));
                list.add(new Genre(165, de.zenrotec.dreamepg.player.R.string.genre_hobby_cooking));
                list.add(new Genre(175, de.zenrotec.dreamepg.player.R.string.genre_hobby));
            }
            this.genres = list;
            Genre genre = null;
            Iterator<Genre> it = list.iterator();
            while (true) {
                if (it.hasNext()) {
                    genre = it.next();
                    if (genre.code == num.intValue()) {
                        break;
                    }
                } else {
                    // Unknown code: fall back to the main genre of its range and remember it
                    if (num.intValue() >= 160) {
                        genre = new Genre(num.intValue(), de.zenrotec.dreamepg.player.R.string.genre_hobby);
                    } else if (num.intValue() >= 144) {
                        genre = new Genre(num.intValue(), de.zenrotec.dreamepg.player.R.string.genre_education);
                    } else if (num.intValue() >= 128) {
                        genre = new Genre(num.intValue(), de.zenrotec.dreamepg.player.R.string.genre_social);
                    } else if (num.intValue() >= 112) {
                        genre = new Genre(num.intValue(), de.zenrotec.dreamepg.player.R.string.genre_arts);
                    } else if (num.intValue() >= 96) {
                        genre = new Genre(num.intValue(), de.zenrotec.dreamepg.player.R.string.genre_music);
                    } else if (num.intValue() >= 80) {
                        genre = new Genre(num.intValue(), de.zenrotec.dreamepg.player.R.string.genre_children);
                    } else if (num.intValue() >= 64) {
                        genre = new Genre(num.intValue(), de.zenrotec.dreamepg.player.R.string.genre_sports);
                    } else if (num.intValue() >= 48) {
                        genre = new Genre(num.intValue(), de.zenrotec.dreamepg.player.R.string.genre_show);
                    } else if (num.intValue() >= 32) {
                        genre = new Genre(num.intValue(), de.zenrotec.dreamepg.player.R.string.genre_news);
                    } else {
                        // Codes below 16 have no range fallback and are not cached. For example,
                        // 12 rescans the whole list on every call and ends as genre_unknown or
                        // null, depending on z10.
                        if (num.intValue() < 16) {
                            genre = null;
                        } else {
                            genre = new Genre(num.intValue(), de.zenrotec.dreamepg.player.R.string.genre_movie);
                        }
                    }
                    if (genre != null) {
                        // The break right after this add is required: the list grows while its
                        // iterator is still open, so another next() would throw
                        // ConcurrentModificationException. Caching the fallback lets later lookups
                        // of the same code match directly.
                        this.genres.add(genre);
                    }
                    break;
                }
            }
            if (genre != null) {
                return context.getString(genre.nameResId);
            }
        }
        if (z10) {
            return context.getString(de.zenrotec.dreamepg.player.R.string.genre_unknown);
        }
        return null;
    }

    /**
     * Appends a slash when missing, so callers can concatenate file names. For example,
     * "/hdd/movie/.Trash" becomes "/hdd/movie/.Trash/".
     */
    public final String getTrashDir() {
        String string2 = Preferences.init(getContext(false)).getString2("edittext_trash_dir", "/hdd/movie/.Trash");
        if (!string2.endsWith("/")) {
            return android.support.v4.media.c_2.b(string2, "/");
        }
        return string2;
    }

    public final StatusInfo buildStatusInfo(Activity context) {
        BouquetEntry bouquet = DataManager.getInstance().getCurrentBouquet();
        // With no current bouquet, the status reports zero entries, up to date, and no timers.
        if (bouquet == null) {
            return new StatusInfo(0, true, null);
        }
        int size = bouquet.entries.size();
        boolean upToDate = DataManager.getInstance().isUpToDate();
        if (!upToDate) {
            getInstance(getContext(false)).findServiceByRef(bouquet.description);
        }
        try {
            if (!restrictedMode && !wifiHandlingDisabled) {
                WifiManager.calculateSignalLevel(((WifiManager) context.getApplicationContext().getSystemService("wifi")).getConnectionInfo().getRssi(), 5);
            }
            ((ConnectivityManager) getContext(false).getSystemService("connectivity")).getActiveNetworkInfo().getType();
        } catch (Exception e10) {
        }
        getInstance(context);
        // Timers are only loaded and converted outside restrictedMode. Otherwise the status
        // carries none.
        if (!restrictedMode) {
            getInstance(getContext(false));
            List<TimerEntry> timers = DataManager.getInstance().getTimers(false, false);
            return new StatusInfo(size, upToDate, convertTimers(timers));
        }
        return new StatusInfo(size, upToDate, null);
    }

    @Override
    public final void finalize() throws Throwable {
        // Closes the database helper when this object is collected.
        databaseHelper.close();
        super.finalize();
    }

    public final String getInstallerPackage() {
        // Any failure returns an empty string, including a cleared activity reference or the
        // platform reporting no installer.
        try {
            Context application = this.activityRef.get().getApplication();
            return application.getPackageManager().getInstallerPackageName(application.getPackageName());
        } catch (Exception unused) {
            return "";
        }
    }

    public final void applySettingsTheme(Activity activity) {
        int i10;
        clearCaches2();
        String themeName = getThemeName(activity);
        switch (themeName) {
            case "dark_indigo":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Dark_Indigo;
                break;
            case "dark_grey":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Dark_Grey;
                break;
            case "dark_holo":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Dark_Retro;
                break;
            case "dark_dgrey":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Dark_DarkerGrey;
                break;
            case "amoled":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_AMOLED;
                break;
            case "light_cyan":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Light_Cyan;
                break;
            case "light_grey":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Light_Grey;
                break;
            case "light_teal":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Light_Teal;
                break;
            case "light":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Light;
                break;
            case "light_red":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Light_Red;
                break;
            case "light_indigo":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Light_Indigo;
                break;
            case "light_orange":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Light_Orange;
                break;
            case "dark_v9":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Dark_V9;
                break;
            case "light_yellow":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Light_Yellow;
                break;
            case "light_brown":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Light_Brown;
                break;
            case "light_dgrey":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Light_DarkGrey;
                break;
            case "light_gmail":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Light_DeepOrange;
                break;
            case "light_green":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Settings_Light_Green;
                break;
            // Unknown or missing theme names fall back to the dark Material theme. The case names
            // must match those in applyTheme.
            default:
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Dark;
                break;
        }
        // The theme is set before the status bar color is looked up, because that color is read
        // through a theme attribute.
        activity.setTheme(i10);
        setStatusBarColor2(activity, getColorResourceId(activity, com.unnamed.b.atv.R.attr.colorPrimaryDark));
    }

    public final void acquireWakeLock(Context context, boolean z10, boolean z11) {
        try {
            if (z11) {
                log("Aquiring wake lock", false, false, false);
                // Any lock still held from an earlier call is released first, so the field never
                // loses track of a held wake lock.
                releaseWakeLocks();
                PowerManager powerManager = (PowerManager) context.getSystemService("power");
                // Level 1 is PowerManager.PARTIAL_WAKE_LOCK: it keeps the CPU running while the
                // screen may turn off.
                this.wakeLock = powerManager.newWakeLock(1, "dreamEPG:SyncWakeLock");
                PowerManager.WakeLock lock = this.wakeLock;
                if (lock != null && !lock.isHeld()) {
                    log("Aquiring wake lock: Start", false, false, false);
                    this.wakeLock.acquire();
                    log("Aquiring wake lock: Finished", false, false, false);
                }
                log("Aquiring wake lock: Ready", false, false, false);
            }
            // Wi-Fi is only locked and switched on when z10 is set, neither restrictedMode nor
            // wifiHandlingDisabled is set, and airplane mode is off.
            if (z10 && !restrictedMode && !wifiHandlingDisabled) {
                boolean airplaneMode;
                try {
                    airplaneMode = Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
                } catch (Exception e10) {
                    logError("Exception inisAirplaneModeOn", e10);
                    airplaneMode = false;
                }
                if (!airplaneMode) {
                    WifiManager wifiManager;
                    // The Wi-Fi manager is taken from the activity's application context when the
                    // activity is still alive, and from the passed context otherwise.
                    if (this.activityRef != null && this.activityRef.get() != null) {
                        wifiManager = (WifiManager) this.activityRef.get().getApplicationContext().getSystemService("wifi");
                    } else {
                        wifiManager = (WifiManager) context.getSystemService("wifi");
                    }
                    // Mode 1 is WifiManager.WIFI_MODE_FULL.
                    this.wifiLock = wifiManager.createWifiLock(1, "dreamEPG:SyncWifiLock");
                    this.wifiLock.acquire();
                    wifiManager.setWifiEnabled(true);
                    log("WIFILock held: " + (this.wifiLock != null ? (Object) Boolean.valueOf(this.wifiLock.isHeld()) : ""), false, false, false);
                    log("WIFI enabled: " + wifiManager.isWifiEnabled(), false, false, false);
                    if (wifiManager.getConnectionInfo() != null) {
                        log("WIFI connection: " + wifiManager.getConnectionInfo().getSSID(), false, false, false);
                    }
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                    if (connectivityManager.getActiveNetworkInfo() != null) {
                        log("Connected: " + connectivityManager.getActiveNetworkInfo().isConnected(), false, false, false);
                        log("ConnectedOrConnecting: " + connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting(), false, false, false);
                    }
                    updateNetworkState(context);
                }
            }
        } catch (Exception e10) {
            logError("Exception in aquireWakeLock", e10);
        }
    }

    public final void applyTheme(Activity activity) {
        int i10;
        String themeName = getThemeName(activity);
        log("Theme: Setting theme " + themeName, false, false, false);
        clearCaches2();
        // The name used for logging and change detection is read before clearCaches2, but the
        // theme applied below comes from a second read after it.
        String currentThemeName = getThemeName(activity);
        switch (currentThemeName) {
            case "dark_indigo":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Dark_Indigo;
                break;
            case "dark_grey":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Dark_Grey;
                break;
            case "dark_holo":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Dark_Retro;
                break;
            case "dark_dgrey":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Dark_DarkerGrey;
                break;
            case "amoled":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_AMOLED;
                break;
            case "light_cyan":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Light_Cyan;
                break;
            case "light_grey":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Light_Grey;
                break;
            case "light_teal":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Light_Teal;
                break;
            case "light":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Light;
                break;
            case "light_red":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Light_Red;
                break;
            case "light_indigo":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Light_Indigo;
                break;
            case "light_orange":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Light_Orange;
                break;
            case "dark_v9":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Dark_V9;
                break;
            case "light_yellow":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Light_Yellow;
                break;
            case "light_brown":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Light_Brown;
                break;
            case "light_dgrey":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Light_DarkGrey;
                break;
            case "light_gmail":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Light_DeepOrange;
                break;
            case "light_green":
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Light_Green;
                break;
            // Unknown or missing theme names fall back to the dark Material theme, the same
            // default as applySettingsTheme.
            default:
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Dark;
                break;
        }
        activity.setTheme(i10);
        setStatusBarColor2(activity, getTunerStatus(de.zenrotec.dreamepg.player.R.attr.colorPrimaryDarkCustom));
        // currentTheme is null on the first call, so no THEME_CHANGED event or restart flag is
        // raised for the initial theme. Only a later call with a different name raises them.
        String str = this.currentTheme;
        if (str != null && !themeName.equals(str)) {
            log("Theme changed from " + this.currentTheme + " to " + themeName, false, false, false);
            broadcastEvent(null, "THEME_CHANGED");
            Preferences.init(activity).setBoolean("RESTART_AFTER_THEME_CHANGE", true);
        }
        this.currentTheme = themeName;
    }

    public final boolean timersChanged(List<TimerEntry> timers) {
        // A null or empty list always reports no change, whatever is stored.
        if (timers != null && timers.size() > 0) {
            ArrayList readTimers = DatabaseHelper.readTimers(this.databaseHelper.queryTimers(0));
            ArrayList arrayList = new ArrayList();
            Date date = new Date();
            for (TimerEntry timerEntry : timers) {
                // Timers with timerId 1 and timers whose end is not after now are left out. Only
                // stored rows are compared against the remaining ones.
                if (timerEntry.timerId != 1 && timerEntry.end.after(date)) {
                    // Each timer is reduced to a key of title, formatted begin and formatted end
                    // concatenated. Two timers with the same three values give the same key.
                    arrayList.add(timerEntry.title + DatabaseHelper.getDateTimeParser().format(timerEntry.begin) + DatabaseHelper.getDateTimeParser().format(timerEntry.end));
                }
            }
            // A differing count already means a change. Once counts match, every stored key must
            // appear in the list, or the timers count as changed.
            if (arrayList.size() != readTimers.size()) {
                arrayList.size();
                readTimers.size();
                return true;
            }
            Iterator it = readTimers.iterator();
            while (it.hasNext()) {
                TimerEntry timerEntry2 = (TimerEntry) it.next();
                if (!arrayList.contains(timerEntry2.title + DatabaseHelper.getPlainDateTimeFormat().format(timerEntry2.begin) + DatabaseHelper.getPlainDateTimeFormat().format(timerEntry2.end))) {
                    DatabaseHelper.getPlainDateTimeFormat().format(timerEntry2.begin);
                    DatabaseHelper.getPlainDateTimeFormat().format(timerEntry2.end);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final void styleComboItem(View view, String str, int i10, int i11, boolean z10) {
        CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
        // The first-item style applies only when z10 is set, i10 is 0 and the row text equals str.
        // It takes priority over the selected style.
        if (z10 && i10 == 0 && checkedTextView.getText().toString().equals(str)) {
            checkedTextView.setTextColor(getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_combo_first));
            checkedTextView.setBackgroundColor(getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_combo_back));
            checkedTextView.setTypeface(Typeface.DEFAULT);
        } else if (i11 == i10) {
            checkedTextView.setTextColor(getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_combo_default));
            checkedTextView.setBackgroundColor(getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_combo_back_default));
            checkedTextView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            checkedTextView.setTextColor(getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_combo_default));
            checkedTextView.setBackgroundColor(getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_combo_back_default));
            checkedTextView.setTypeface(Typeface.DEFAULT);
        }
    }
}
