/*
 * Holds the app-wide state and helpers of an EPG and remote-control client for a TV receiver. A
 * single AppController lives in the static instance field and keeps the build-variant flags, the
 * logging, and cached bouquets, timers, locations and genre tables; static helpers cover dialogs,
 * themes, picons and receiver commands. getInstance builds the controller on demand, and the
 * constructor reads the variant flags from the app_version_code resource, opens the DatabaseHelper
 * and installs the SSL socket factory. The update methods pull data from the receiver through
 * DreamEpgConnection (web-interface XML, FTP, SSH), store it through DatabaseHelper and then
 * announce it by calling saveLocations with a payload and an event name such as
 * BOUQUET_DATA_AVAILABLE. The bouquets list is filled lazily by loadBouquets and fillBouquetList,
 * with bouquetsReady marking a fill in progress, and the cached timer list in listeners2 feeds
 * scheduleTimerAlarms.
 */
package app.epg;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import app.database.DatabaseHelper;
import app.main.Preferences;
import app.model.GenreMapping;
import app.model.ServiceList;
import app.model.LocationList;
import app.timers.TimerEntry;
import app.ftp.FtpClient;
import app.ftp.FileEntry;
import app.cache.ChannelCache;
import epg.HttpRequest;
import app.log.LogFileConfig;
import app.util.DateFormatter;
import app.util.DateParser;
import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.player.R;

import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import org.apache.log4j.Logger;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.model.RemoteCommand;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;
import app.parser.RemoteControlResultHandler;
import app.parser.RemoteControlResult;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import app.main.MainActivity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Gravity;
import androidx.appcompat.app.AppCompatActivity;
import app.model.ServiceItem;
import de.zenrotec.dreamepg.BouquetsListPreference;
import de.zenrotec.dreamepg.TimePreference;
import app.dialog.DataPolicyDialog;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import app.main.ScreenStateReceiver;
import app.model.EpgEvent;
import app.model.LocationNode;
import app.datepicker.DreamFragment;
import android.database.Cursor;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;
import android.widget.CheckBox;
import app.parser.AutotimerParser;
import app.remote.ImageSource;
import java.lang.reflect.Method;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import app.model.TimerName;
import app.model.Movie;
import app.parser.TagHandler;
import java.util.LinkedHashSet;
import java.util.Set;
import app.task.TaskManager;
import app.task.EventMessage;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import de.zenrotec.dreamepg.NotificationAlarmReceiver;
import app.model.ChannelSettings;
import app.model.DatedMessage;
import java.util.Iterator;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import android.graphics.Typeface;
import android.provider.Settings;
import android.widget.CheckedTextView;
import app.core.AppState;
import app.model.BouquetEntry;
import app.model.Genre;
import app.model.StatusInfo;
import app.shared.SharedState;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Toast;
import app.datepicker.ImportExportDialog;
import app.epg.list.BaseEPGPagerAdapter;
import app.model.ViewHolder;
import app.parser.EventParser;
import app.parser.LocationRequest;
import app.task.DeleteRequest;
import java.security.SecureRandom;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import androidx.core.app.NotificationCompat;
import app.dialog.TranscodingDialog;
import java.lang.ref.Reference;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import app.epg.search.EpgSearchQuery;
import app.task.AndroidTvStreamTask;
import app.task.ContactEvent;
import app.task.PlayTask;
import app.task.ZapTask;

public final class AppController {
    
    /**
     * Formats the clock time that log() puts in front of each line of the in-memory log buffer;
     * the pattern gives hours, minutes and seconds, e.g. "20:15:03", always with the German
     * locale.
     */
    public static final DateFormatter timeFormat = DateFormatter.create("HH:mm:ss", new Locale("de"));

    public static boolean busyLoading = false;
    
    /**
     * In-memory log read by getLogText. log() adds to it only while isLoggingActive() holds and
     * the message is not a debug message. When the list already has more than 200 lines the oldest
     * is removed before the new one is added, so it settles at 201 lines. The copy-on-write list
     * lets getLogText iterate while other threads append.
     */
    public static final CopyOnWriteArrayList<String> logLines = new CopyOnWriteArrayList<String>();

    public static boolean alwaysExactMatch = false;
    public static boolean advancedBouquets = false;
    public static boolean showClock = false;

    /**
     * The singleton. The constructor assigns itself here, so every construction replaces the
     * controller that other code sees; getInstance builds a new one whenever this is null or its
     * database field is null.
     */
    public static AppController instance = null;

    /**
     * Read by the constructor when it has no usable context and passed to setDebugMode, and set to
     * false by restartApplication; setDebugMode itself writes debugMode2, which is the flag
     * isLoggingActive reads.
     */
    public static boolean debugMode = false;
    public static boolean extendedLogging = false;

    /**
     * Variant flags. The constructor assigns each of these from the app_version_code resource
     * string, and only when it gets a context with resources; log, getLogFileName, getRemoteType,
     * getLocations, fillBouquetList and scheduleTimerAlarms branch on them. Being static, they
     * hold the values set by the last controller built with resources, for the whole process.
     */
    public static boolean alarmsDisabled = false;
    public static boolean advancedMode = false;
    public static boolean isVersion32 = false;
    public static boolean experimental = false;
    public static boolean isVersion10Or18 = false;
    public static boolean dvbSecondFlag = false;
    public static boolean hdIconEnabled = false;
    public static boolean isTvhPlayerAlt = false;
    public static boolean iptvFlag = false;
    public static boolean wakeLocked = false;

    /**
     * Enables log4j file logging in log(); the constructor loads it from the "logToFileNew"
     * preference whenever a context is available.
     */
    public static boolean logToFile = false;

    public static String lastError = null;

    /**
     * Maps a notification and alarm id, the timer's keyHash, to the TimerEntry whose NOTIFY alarm
     * scheduleTimerAlarms has set. Entries not backed by a still-shown notification are cancelled
     * and removed on the next scheduling pass.
     */
    public static final HashMap activeTimers = new HashMap<>();
    /**
     * Used by executeSearchRequests as a map from search-request title to notification id, so that
     * new results for the same request update one notification instead of adding another.
     */
    public static final HashMap channelCache = new HashMap<>();

    public static HashMap defaultList = null;

    /**
     * keyHash values of timers that scheduleTimerAlarms skips when setting notification alarms;
     * within this class the list is only read.
     */
    public static final ArrayList ignoredTimerIds = new ArrayList<>();

    public static int maxLogLines = 1000;

    public static LogFileConfig logFileConfig = null;

    /**
     * log4j logger created by the first file-logging call in log(); setExactAlarm writes its
     * failures to it directly and writes nothing while it is still null.
     */
    public static Logger logger = null;

    /**
     * Set by getLocations when it scans a folder: the number of found paths that were not yet
     * among the stored locations.
     */
    public static int newLocationCount = 0;

    /**
     * Absolute path of the app's files directory with a trailing "/", set by getInstance from the
     * first non-null context it receives. getLogFilePath puts the log file there, so file logging
     * needs getInstance to have run with a context first.
     */
    public static String dialogTheme = null;

    /**
     * Pool handed out by getThreadPool; a fresh pool replaces it when more than 90 of its threads
     * are busy.
     */
    public ThreadPoolExecutor executor;
    public ThreadPoolExecutor backgroundExecutor;

    public String languageCode;

    /**
     * The bouquet currently shown; getDefaultBouquet sets it to the first bouquet when empty, and
     * updateAutotimers and updateTimers pass it as payload with their events.
     */
    public ServiceList activeService;

    /**
     * Cached timer list read from the database with queryTimers(0). getTimers creates it lazily,
     * while updateTimers and refreshTimerList replace it with a new list after each save;
     * scheduleTimerAlarms walks it in stored order.
     */
    public CopyOnWriteArrayList<TimerEntry> listeners2;

    /**
     * Cached movie locations; includeSubdirs records which includeAll value it was loaded with,
     * and getLocations reloads it when a call asks for the other value.
     */
    public LocationList locations;

    /**
     * True while loadBouquets is filling the bouquet lists. saveBouquetData, refreshBouquets and
     * resetEpg check it and leave the lists alone while it is set; this also keeps
     * fillBouquetList, which can call saveBouquetData, from re-entering the reload path.
     */
    public boolean bouquetsReady;

    public DreamTimelineView timelineView;
    public DreamMagazineView magazineView;

    /**
     * Wake lock taken by acquireWakeLock; it is acquired without a timeout, so it stays held until
     * releaseWakeLocks runs.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * Wi-Fi lock taken by acquireWakeLock when Wi-Fi handling is requested; releaseWakeLocks
     * releases it together with the wake lock.
     */
    public WifiManager.WifiLock wifiLock;

    /**
     * The running StreamCheckTask; startStreamCheck cancels it before starting a new one, and the
     * task clears this field in onPostExecute.
     */
    public StreamCheckTask refreshTask;

    public boolean filterTypePreviews;

    public List<GenreMapping> genreMappings;

    /**
     * Built lazily by getGenreCode as a map from a genre label to a numeric genre code.
     */
    public HashMap bouquetMap;

    /**
     * Registered PropertyChangeListeners; addListener keeps at most one listener per class, so a
     * newer object of a class replaces the older one.
     */
    public final CopyOnWriteArrayList<PropertyChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Index built once by getServicesByName: strict normalizeChannelName key to the list of
     * ServiceItems with that key across all bouquets.
     */
    public final HashMap cache = new HashMap<>();
    /**
     * Theme attribute id to resolved colour, filled by getColorResourceId; clearCaches2 empties it
     * together with attributeCache because both depend on the current theme.
     */
    public final HashMap colorCache = new HashMap<>();
    /**
     * Theme attribute id to resource id, shared by getThemeDrawable and getThemeAttributeId.
     */
    public final HashMap attributeCache = new HashMap<>();

    /**
     * ChannelCache installed by setupSsl as the X509TrustManager of the default HTTPS socket
     * factory; while it is null getInstance keeps calling setupSsl, and once set setupSsl returns
     * at once.
     */
    public ChannelCache epgCache = null;
    /**
     * Re-entry guard for updateTimers: set at its start and cleared in its finally block, so a
     * second call while one runs returns false at once.
     */
    public boolean dbOpen = false;
    public DatabaseHelper database = null;

    /**
     * Bouquet list used by the UI, possibly trimmed to one bouquet or stripped of excluded
     * bouquets by fillBouquetList.
     */
    public final CopyOnWriteArrayList<ServiceList> bouquets = new CopyOnWriteArrayList<>();
    /**
     * The same bouquets before trimming and filtering; findServiceRefByName searches it, so
     * services of hidden bouquets are still found.
     */
    public final CopyOnWriteArrayList<ServiceList> allBoxes = new CopyOnWriteArrayList<>();

    /**
     * Weak references keep the controller from holding a destroyed Activity alive; getContext,
     * getActivity and getResourceString skip them once they are cleared.
     */
    public WeakReference<Context> contextRef = null;

    /**
     * Time of the first hourly slot produced by buildOverviewList.
     */
    public Date lastUpdate = null;

    public WeakReference<Activity> activityRef = null;

    /**
     * True when the installed version name ends with "_debug"; set once in the constructor.
     */
    public boolean isDebugBuild = false;

    /**
     * Overview lists built by buildOverviewList, keyed by list type.
     */
    public final HashMap eventMap = new HashMap<>();

    public Boolean connected = null;


    /**
     * Registers itself as the singleton first, then keeps weak references to the given context.
     * With a context it reads the variant flags, opens the database in write-ahead-log mode and
     * runs setupSsl; without one only the debug flag is touched and database stays null, so the
     * next getInstance call builds yet another controller.
     */
    public AppController(Context context, boolean isActivity) {
        instance = this;

        if (context != null) {
            this.contextRef = new WeakReference<Context>(context);

            // For an Activity, activityRef keeps the Activity while contextRef holds its base
            // context, so getContext(false) returns the base context and getContext(true) the
            // Activity.
            if (context instanceof Activity) {
                this.activityRef = new WeakReference<Activity>((Activity) context);
                this.contextRef = new WeakReference<Context>(this.activityRef.get().getBaseContext());
            }
        }
        
        // Reading R.string values needs resources and application info; without them the else
        // branch passes on the current debugMode value.
        if (context != null && context.getResources() != null && context.getApplicationInfo() != null) {
            // Debug mode is on when the dbg resource string is "1"; failing that, a version name
            // ending in "_debug" switches it on below.
            setDebugMode(context, "1".equals(context.getString(R.string.dbg)));
            try {
                // Package lookup errors or a null version name land in the empty catch, leaving
                // isDebugBuild false.
                boolean debugBuild = isDebugBuild = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.endsWith("_debug");
                if (!debugMode) 
                    setDebugMode(context, debugBuild);
                

            } catch (Exception ignored) {
            }
            
        } else
            setDebugMode(context, debugMode);

        if (context != null && context.getResources() != null && context.getApplicationInfo() != null) {

            // getResourceString reads through contextRef, which is set above, so the references
            // must be assigned before this block. Each flag is true when app_version_code equals
            // one of the listed strings; e.g. code "12" sets isTvhPlayerAlt and, through it,
            // experimental.
            isVersion10Or18 = "10".equals(getResourceString(R.string.app_version_code)) || "18".equals(getResourceString(R.string.app_version_code));
            dvbSecondFlag = "15".equals(getResourceString(R.string.app_version_code)) || "16".equals(getResourceString(R.string.app_version_code));
            hdIconEnabled = hdiConfigured = "11".equals(getResourceString(R.string.app_version_code));
            isTvhPlayerAlt = "12".equals(getResourceString(R.string.app_version_code)) || "14".equals(getResourceString(R.string.app_version_code)) || "17".equals(getResourceString(R.string.app_version_code));
            iptvFlag = "20".equals(getResourceString(R.string.app_version_code));
            wakeLocked = "21".equals(getResourceString(R.string.app_version_code)) || "22".equals(getResourceString(R.string.app_version_code)) || "23".equals(getResourceString(R.string.app_version_code));

            isVersion32 = "32".equals(getResourceString(R.string.app_version_code));

            // alarmsDisabled and advancedMode reuse flags computed just above, so this order must
            // stay; e.g. code "32" sets isVersion32 and with it both alarmsDisabled and
            // advancedMode.
            alarmsDisabled = "7".equals(getResourceString(R.string.app_version_code)) || isVersion32 || isVersion10Or18 || hdIconEnabled || iptvFlag;
            advancedMode = "7".equals(getResourceString(R.string.app_version_code)) || isVersion32;


            // isAndroidTvVersion() is true for codes "3" and "4", so those codes also set
            // experimental.
            experimental = "8".equals(getResourceString(R.string.app_version_code)) || "9".equals(getResourceString(R.string.app_version_code)) || isAndroidTvVersion() || isTvhPlayerAlt || dvbSecondFlag || wakeLocked;
            
        }


        if (!isDebugBuild && contextRef != null)
            Preferences.init(contextRef.get()).getBoolean2("debug_ext", false);

        // Loaded during construction, so log() can write to the file from the first message after
        // the controller exists.
        if (contextRef != null)
            logToFile = Preferences.init(contextRef.get()).getBoolean2("logToFileNew", false);

        if (context != null) {
            // The same helper is stored under both names; timersChanged and finalize use
            // databaseHelper, the rest of the class uses database.
            database = databaseHelper = new DatabaseHelper(context);
            try {
                // A failure here is only logged; database stays non-null while its db fields are
                // left unassigned, so getInstance does not rebuild the controller.
                database.db = database.database = database.getWritableDatabase();
                database.setWriteAheadLoggingEnabled(true);
            } catch (Exception e) {
                logException("Exception getting writable database", e);
            }
            // Installs the process-wide SSL setup now; getInstance retries it later while epgCache
            // is still null.
            setupSsl(context);
        }

    }

    /**
     * Labels for a delay picker: -3000 to 3000 ms in 25 ms steps, 241 entries ("-3000 ms", "-2975
     * ms", …, "3000 ms"); the index of a label is the index of the same number in getDelayValues.
     */
    public static ArrayList<String> getDelayStrings() {
        ArrayList<String> delayList = new ArrayList<String>();
        for (int i = -3000; i <= 3000; i += 25) {
            delayList.add(i + " ms");
        }

        return delayList;
    }

    /**
     * The same 241 values as getDelayStrings, as integers, so a selected index maps straight to
     * milliseconds; e.g. index 120 is 0.
     */
    public static ArrayList<Integer> getDelayValues() {
        ArrayList<Integer> delayList = new ArrayList<Integer>();
        for (int i = -3000; i <= 3000; i += 25) {
            delayList.add(i);
        }

        return delayList;
    }
    

    /**
     * Diagonal in inches from the pixel count on each axis divided by that axis's dpi; e.g. 1080
     * by 1920 pixels at 480 dpi gives 2.25 and 4.0 inches and a diagonal of about 4.59. Any
     * failure returns 0.
     */
    public static double getScreenSizeInch(Activity context) {
        // Compute screen size
        double screenInches = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float y = dm.heightPixels / dm.ydpi;
            float x = dm.widthPixels / dm.xdpi;
            screenInches = Math.sqrt(y * y + x * x);
        } catch (Exception e) {
            logException("Error in getScreenSizeInch", e);
        }

        return screenInches;
    }

    /**
     * Chooses and applies the app language. A stored "language_id" wins; when it is empty the
     * device language is used if it is one of the supported codes, otherwise "en", and that choice
     * is stored. The caller must use the returned context: on API 24 and later it is a new
     * configuration context, below that it is the same context with updated resources. Errors are
     * logged and the given context is returned.
     */
    public static Context updateLanguage(Context context) {

        try {


            String localeString = Preferences.init(context).getString2("language_id", "");
            
            if (localeString == null || localeString.length() == 0) {

                String language = Locale.getDefault().getLanguage();
                
                if ("de".equalsIgnoreCase(language)) {
                    localeString = "de";
                } else if ("it".equalsIgnoreCase(language)) {
                    localeString = "it";
                } else if ("pt".equalsIgnoreCase(language)) {
                    localeString = "pt";
                } else if ("fr".equalsIgnoreCase(language)) {
                    localeString = "fr";
                } else if ("pl".equalsIgnoreCase(language)) {
                    localeString = "pl";
                } else if ("es".equalsIgnoreCase(language)) {
                    localeString = "es";
                } else if ("nl".equalsIgnoreCase(language)) {
                    localeString = "nl";
                } else if ("ru".equalsIgnoreCase(language)) {
                    localeString = "ru";
                } else if ("sk".equalsIgnoreCase(language)) {
                    localeString = "sk";
                } else {
                    localeString = "en";
                }
                
                log("Setting language to load: " + localeString, false, false, false);

                // Stored once, so later launches keep this language even if the device language
                // changes.
                Preferences.init(context).setString("language_id", localeString);
            }
            
            log("Loading language: " + localeString, false, false, false);

            Locale locale = new Locale(localeString);
            // Setting the default locale changes formatting for the whole process, not only for
            // this context.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            int sdkVersion = Build.VERSION.SDK_INT;
            config.setLocale(locale);

            if (context != null && context.getResources() != null) {
                if (sdkVersion >= 24) {
                    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                    return context.createConfigurationContext(config);
                } else {
                    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                }
            }
        } catch (Exception e) {
            logException("Exception in updateLanguage", e);
        }

        return context;

    }



    /**
     * True when the installer package name is known and matches none of the excluded installer
     * names (substring tests plus a "ru." prefix test), or when one of the two store-type checks
     * on the app_type resource passes and the "TRUSTED" preference (default true) is set. A null
     * or empty installer name fails the first test.
     */
    public static boolean isFromTrustedStore(Application application) {
        String installer = application.getPackageManager().getInstallerPackageName(application.getPackageName());
        
        boolean isTrusted = (getInstance(application).isAmazonDevice() || getInstance(application).isHuawei()) && Preferences.getInstance().getBoolean2("TRUSTED", true);

        return (installer != null && installer.length() != 0 && !installer.contains("aptoide") && !installer.contains("xiaomi") && !installer.contains("org.mozilla.firefox") && !installer.contains("com.ghisler") && !installer.contains("org.telegram") && !installer.startsWith("ru.")) || isTrusted;
    }

    /**
     * Builds a loose matching key for a channel name: upper case, no quality suffix, no regional
     * suffix, no punctuation or spaces. E.g. "Das Erste HD" becomes "DAS ERSTE" and then
     * "DASERSTE". Null input gives "".
     */
    public static String normalizeChannelName(String input, boolean strict) {
        String result = "";

        if (input == null)
            return "";

        input = input.toUpperCase();

        if (input.contains(".") && ((input.lastIndexOf(".") == input.length() - 3)))
            input = input.substring(0, input.lastIndexOf("."));

        if (input.endsWith(" HD"))
            input = input.substring(0, input.lastIndexOf(" HD"));

        if (input.endsWith(" SD"))
            input = input.substring(0, input.lastIndexOf(" SD"));

        if (input.endsWith(" FHD"))
            input = input.substring(0, input.lastIndexOf(" FHD"));

        if (input.contains(" ") && ((input.lastIndexOf(" ") == input.length() - 3)))
            input = input.substring(0, input.lastIndexOf(" "));

        if (input.endsWith(" HD"))
            input = input.substring(0, input.lastIndexOf(" HD"));

        if (input.endsWith(" FHD"))
            input = input.substring(0, input.lastIndexOf(" FHD"));

        if (input.endsWith(" SD"))
            input = input.substring(0, input.lastIndexOf(" SD"));

        result = input.replace(" KÖLN", "").replace("SWR FERNSEHEN", "SWR").replace("BR FERNSEHEN", "BR").replace(" SÜD", "").replace(" NORD", "").replace("NDR FS", "NDR").replace(" BONN", "")
                .replace(" SACHSEN", "").replace(" S-ANHALT", "").replace(" THÜRINGEN", "").replace(" WIEN", "").replace(" NIEDERÖSTERREICH", "").replace(" OBERÖSTERREICH", "")
                .replace(" KÄRNTEN", "").replace(" SALZBURG", "").replace(" STEIERMARK", "").replace(" TIROL", "").replace(" VORARLBERG", "").replace(" BURGENLAND", "").replace(" EINS", "1")
                .replace(" ZWEI", "2").replace("RTLII", "RTL2").replace("RTL II", "RTL2").replace(" BRANDENBURG", "").replace(" NIEDERSACHSEN", "").replace("DISNEY CHANNEL", "DISNEY")
                .replace(" BERLIN", "").replace(" RP", "").replace(" BW", "").replace(" MV", "").replace(" NDS", "").replace("PROSIEBEN", "PRO7").replace(" DEUTSCHLAND", "")
                .replace("RTL TELEVISION", "RTL").replace("WDR HD", "WDR").replace("SERVUS TV", "SERVUS").replace("SERVUSTV", "SERVUS").replace("/", "").replace("'", "").replace(".", "")
                .replace("-", "").replace("_", "").replace(" ", "");


        if (strict) {
            result = result.replace("CHANNEL", "");

            if (result.endsWith("JR"))
                result = result.substring(0, result.lastIndexOf("JR"));

            if (result.endsWith("EN"))
                result = result.substring(0, result.lastIndexOf("EN"));
        }

        result = result.toUpperCase().trim();
        return result;
    }


    public static String joinWithSlash(ArrayList<String> list) {
        StringBuilder res = new StringBuilder();
        for (String s : list) {
            if (res.length() != 0)
                res.append(" / ");

            res.append(s);
        }
        return res.toString();
    }


    public static String joinWithSpace(List<String> list) {
        StringBuilder res = new StringBuilder();
        for (String s : list) {
            if (res.length() != 0)
                res.append(" ");

            res.append(s);
        }
        return res.toString();
    }


    public static boolean moveRemoteFile(String sourceFile, String targetFile) {


        log("Singleton: Start moving file: " + sourceFile + " to " + targetFile, false, false, false);
        boolean result = false;

        final DreamEpgConnection device = DreamEpgConnection.getInstance();
        FtpClient ftpClient = null;
        device.deviceName = "";
        ArrayList<String> filesToRename = new ArrayList<String>();
        String sourceFileBase = sourceFile.substring(0, sourceFile.lastIndexOf("/") + 1);
        String sourceFileName = sourceFile.substring(sourceFile.lastIndexOf("/") + 1);
        sourceFileName = sourceFileName.replace(sourceFile.substring(sourceFile.lastIndexOf(".")), ".");

        if (!targetFile.endsWith("/"))
            targetFile += "/";


        if ((ftpClient = device.openFtpClient()) != null) {

            try {

                if (DreamEpgConnection.isSuccessCode(ftpClient.changeDirectory(sourceFileBase))) {

                    for (FileEntry file : ftpClient.listFiles(null)) {
                        boolean isDirectory = file.type == 1;
                        if (!isDirectory) {

                            String sourceFileName2 = sourceFileName == null ? "" : sourceFileName.replaceAll("[^A-Za-z0-9._ ()\\[\\]]", "");

                            String currentFileName = file.name == null ? "" : file.name.replaceAll("[^A-Za-z0-9._ ()\\[\\]]", "");

                            if (currentFileName.startsWith(sourceFileName2))
                                filesToRename.add(file.name);

                        }
                    }


                    // The result stays true only if every matching file was renamed
                    for (String name : filesToRename) {

                        String currentFile = sourceFileBase + name;
                        String newFile = targetFile + name;

                        log("Moving file: " + currentFile + " -> " + newFile, false, false, false);
                        result = false;


                        int reply = ftpClient.sendCommandWithArg("RNFR", currentFile);

                        if ((reply >= 300) && (reply < 400)) {

                            reply = ftpClient.sendCommandWithArg("RNTO", newFile);

                            result = DateParser.isSuccessful(reply);

                        }

                        if (!result) {
                            log("Rename failed", false, false, false);
                            break;
                        }


                    }

                }
            } catch (IOException ignored) {
            }


        }

        log("Singleton: Move result " + Boolean.valueOf(result).toString(), false, false, false);

        return result;
    }

    public static String fetchUrlContent(int timeout, String address) {
        HttpURLConnection conn = null;
        String result = null;

        if (address != null) {
            try {
                URL url = new URL(address);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.connect();

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            } catch (Exception e) {
                log("Exception" + e.getMessage(), false, false, false);
                result = null;
            } finally {
                if (conn != null)
                    conn.disconnect();
            }
        }
        return result;
    }

    public static boolean isBoxReachable(String host) {

        if (!DreamEpgConnection.getInstance().testConnection(Preferences.getInstance().getString2("edittext_host_internal", ""))) {
            DreamEpgConnection.getInstance().reportError("ENETUNREACH");
            return false;
        }
            
        
        if (!DreamEpgConnection.getInstance().playService(host) && DreamEpgConnection.getInstance().isPoweredOn()) {
            log("Box is in standby. Waking up...", false, false, false);
            DreamEpgConnection.getInstance().setPowerState(5);

            return DreamEpgConnection.getInstance().playService(host);

        }


        return true;
    }

    public static String combineTextLimited(String text1, String text2, int maxLength) {

        String result = "";

        if (text1 != null && text1.length() != 0) {
            if (text2 != null && text2.length() != 0) {
                if (!text2.equals(text1))
                    result = text1 + " " + text2;

                else
                    result = text1;

            } else
                result = text1;

        } else
            result = text2;

        if (result != null && result.length() > maxLength && maxLength != 0) {
            result = result.substring(0, maxLength);
        }

        if (result == null)
            result = "";

        if (result.equalsIgnoreCase("N/A"))
            result = "";

        return result;
    }

    
    public static Point getScreenSize(Activity activity) {

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        return size;
    }

    


    
    public static boolean debugMode2 = false;
    
    public static boolean dvbFlag = false;
    
    public static HashMap defaultServices = null;
	
	public static LogFileConfig instance2 = null;
    
    public static boolean sendRemoteCommand(android.content.Context ctx, RemoteCommand remoteCommand, boolean longPush, String directSearchNumber)
    {
    	if (remoteCommand != null)
		{
    		log("Singleton: Remote control: " + remoteCommand.name, false, false, false);
		}
    	else if (directSearchNumber != null)
		{
			log("Singleton: Remote control: " + directSearchNumber, false, false, false);
		}
		
	    boolean result = false;
	    
	    DreamEpgConnection dec = DreamEpgConnection.getInstance();        
	        
	    String url = "";
	    
 		// Check if direct search numbers
		if (directSearchNumber != null)
		{
			List<String> commandList = new ArrayList<>();
			HashMap<String, String> numberMap = new HashMap<>();
			
			if (Preferences.getInstance().getString("language_id", "de").equals("de"))
			{
				numberMap.put("2", " 1.:;/-_^#§%");
				numberMap.put("3", "abcä2ABCÄ");
				numberMap.put("4", "def3DEF");
				numberMap.put("5", "ghi4GHI");
				numberMap.put("6", "jkl5JKL");
				numberMap.put("7", "mnoö6MNOÖ");
				numberMap.put("8", "pqrsß7PQRSß");
				numberMap.put("9", "tuvü8TUVÜ");
				numberMap.put("10", "wxyz9WXYZ");
				numberMap.put("11", "0,?!&@=*'+\"()$~<>");
			}
			else
			{
				numberMap.put("2", " 1.:;/-_^#§%");
				numberMap.put("3", "abc2ABC");
				numberMap.put("4", "def3DEF");
				numberMap.put("5", "ghi4GHI");
				numberMap.put("6", "jkl5JKL");
				numberMap.put("7", "mno6MNO");
				numberMap.put("8", "pqrsß7PQRSß");
				numberMap.put("9", "tuv8TUV");
				numberMap.put("10", "wxyz9WXYZ");
				numberMap.put("11", "0,?!&@=*'+\"()$~<>");
			}
			
			String foundcode = null;
			int counter = 0;
			for (Map.Entry<String, String> entry : numberMap.entrySet()) 
			{
			   if (entry.getValue().contains(directSearchNumber))
			   {
				   foundcode = entry.getKey();
				   counter = entry.getValue().indexOf(directSearchNumber);
			   }
			}
			
			for (int i = 0; foundcode != null && i < counter + 1; i++)
			{
				commandList.add(foundcode);
			}
			
			if (commandList.size() > 0)
			{			
				if (dec.hostName != null)
				{
					if (commandList.get(0).equals(dec.hostName))			
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException ex)
						{
						}
					}
				}
			}
			for (String code : commandList)
			{
				String remoteUrl = "/web/remotecontrol?command=" + code;  
				RemoteControlResultHandler handler = new RemoteControlResultHandler();
				dec.requestXml(remoteUrl, handler);
				
				dec.hostName = code;
			}		
		}
		else
		{
    		String remote_exit = remoteCommand.code;
    		
    		if (remote_exit != null && (remote_exit.equals("174") || remote_exit.equals("102")))
    		{
    			if (!Preferences.getInstance().getString("remote_exit_102", "").equals("2") &&  (Preferences.getInstance().getString("remote_exit_102", "").equals("1") || Preferences.init(ctx).getString("devicemodel", "").toLowerCase().startsWith("spark")))
    			{
    				remote_exit = "102";
    			}
    			else
    			{
    				remote_exit = "174";
    			}
    		}    		
    		else if (remote_exit != null && (remote_exit.equals("164") || remote_exit.equals("207")))
    		{
    			if (Preferences.getInstance().getString("remote_playpause_164", "").equals("2"))
				{
    				remote_exit = "207";
				}
    			else if (!Preferences.getInstance().getString("remote_playpause_164", "").equals("1"))
				{
    				if (dec.cachedList == null)
    				{
    					dec.cachedList = new ArrayList();    				
    					dec.cachedList.add("xp1000");
    					dec.cachedList.add("dm8000");
    					dec.cachedList.add("dm7080");
    					dec.cachedList.add("dm7020hd");
    					dec.cachedList.add("dm7020hdv2");
    					dec.cachedList.add("dm800sev2");
    					dec.cachedList.add("dm500hdv2");
    					dec.cachedList.add("dm820");
    					dec.cachedList.add("et7000mini");
    					dec.cachedList.add("et7x00");
    					dec.cachedList.add("et7000");
    					dec.cachedList.add("et7500");
    					dec.cachedList.add("et8x00");
    					dec.cachedList.add("et8000");
    					dec.cachedList.add("et8500");
    					dec.cachedList.add("et8500s");
    					dec.cachedList.add("et1x000");
    					dec.cachedList.add("et10000");
    					dec.cachedList.add("gbquadplus");
    					dec.cachedList.add("hd1100");
    					dec.cachedList.add("hd1200");						
    					dec.cachedList.add("hd1265");
    					dec.cachedList.add("hd51");
    					dec.cachedList.add("hd500c");
    					dec.cachedList.add("hd2400");
    					dec.cachedList.add("wetekplay");
    					dec.cachedList.add("vg2000");
    				}    				
    				remote_exit = dec.cachedList.contains(Preferences.init(ctx).getString("devicemodel", "").toLowerCase()) ? "164" : "207";    				
    			}
    			else
    			{
    				remote_exit = "164";
    			}
			}
    		
    		url = "/web/remotecontrol?command=" + remote_exit;
    		
    		if (longPush)
    		{
    			url += "&type=long";
    		}	
    		RemoteControlResultHandler handler = new RemoteControlResultHandler();
    		List result2 = dec.requestXml(url, handler);
    		if (result2 != null && result2.size() == 1)
    		{
    			dec.deviceName = ((RemoteControlResult) result2.get(0)).resultText;
    			log("RC command: " + remoteCommand.name + " -> " + dec.deviceName, false, false, false);	
    			return ((RemoteControlResult) result2.get(0)).result;
    		}
		}		
		
		return result;
	}
    
    public static void setDebugMode(Context ctx, boolean value)
	{
		debugMode2 = value;
		if (value)
		{
			extendedLogging = Preferences.init(ctx).getBoolean("extended_logging", false); // check only if really debug mode
		}
	}
    
    public static String normalizeName(String input)
    {
    	return input.toUpperCase().replace("[HD+]", "").replace("(06-20)", "").replace("_", "").
      			replace("Ä", "AE").replace("Ö", "OE").replace("Ü", "UE").replace("(S)","").replace("ß","SS").
				replace("!", "").replace("/", "").replace("-",  "").replace(".", "").replace("É", "E").replace("é", "e").replace("à", "a").replace("À", "A").replace("È", "E").replace("è", "e").replace("+", "plus").
				replace("*", "star").replace("&", "and").replace("[", "").replace("]", "").replace("(", "").replace(")", "").
				replace("FHD DE", "HD").replace("HD DE", "HD").replace(" DE", "").
		      		 replace(" ", "").toLowerCase();	
    }
    
    public static String getErrorMessage(Context ctx)
    {     
    	if (DreamEpgConnection.getInstance().deviceName == null)
    	{
    		return getErrorMessage(ctx, ctx.getString(R.string.please_check_data) + " " + DreamEpgConnection.getInstance().deviceName);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("403/"))
    	{
    		return ctx.getString(R.string.server_forbidden);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("401/"))
    	{
    		if (Preferences.init(ctx).getBoolean("check_useauthentication_internal", false))
    		{
    			return ctx.getString(R.string.check_user_password);
    		}
    		else
    		{
    			return ctx.getString(R.string.check_user_password_needlogin);
    		}
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("412/"))
    	{
    		return ctx.getString(R.string.check_user_password_token);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("SSLHANDSHAKE"))
    	{
    		return ctx.getString(R.string.server_msg_ssl);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("UNKNOWNHOSTEXCEPTION"))
    	{
    		return ctx.getString(R.string.server_unknownhost_msg);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("EHOSTUNREACH") || DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("NULLPOINTEREXCEPTION"))
    	{    		
    		return ctx.getString(R.string.server_unreachable_msg);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("EOFEXCEPTION") || DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("ECONNREFUSED"))
    	{
    		return ctx.getString(R.string.server_msg_https);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("FILENOTFOUNDEXCEPTION"))
    	{
    		if (Preferences.init(ctx).getBoolean("check_useauthentication_internal", false))
    		{
    			return ctx.getString(R.string.check_user_password);
    		}
    		else
    		{
    			return ctx.getString(R.string.check_user_password_needlogin);
    		}
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("SOCKETTIMEOUTEXCEPTION"))
    	{    		
    		return ctx.getString(R.string.server_unreachable_port_msg);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.equalsIgnoreCase("UNKNOWN"))
    	{    		
    		return ctx.getString(R.string.server_unreachable_msg);
    	}
    	else
    	{
    		return getErrorMessage(ctx, ctx.getString(R.string.please_check_data) + " " + DreamEpgConnection.getInstance().deviceName);
    	}
    }
    
    public static boolean checkStoragePermission(Activity activity)
    {
    	if (advancedMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (activity != null)
			{			
				if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
				{
					androidx.appcompat.widget.e_2.f(activity,
						new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE });
					return false;
				}
			}
		}
		
		return true;
    }
    
    @TargetApi(23)
    public static boolean hasStoragePermission(Activity activity)
	{
    	return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || 
    		 ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED);
	}
    
    public static int getFirstVisiblePosition2(View v)
	{
		if (v instanceof ListView)
		{
			return (((ListView) v).getFirstVisiblePosition());
		}
		else if (v instanceof RecyclerView)
		{
			RecyclerView rv = (RecyclerView) v;
			if (rv.getLayoutManager() != null)
				return (((StatefulLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
		}
		return 0;
	}
    
    public static ArrayList filterActiveTimers(List<TimerEntry> timers)
    {
    	Date now = new Date();
    	ArrayList<TimerEntry> activeTimers = new ArrayList<TimerEntry>();
    	if (timers != null)
    	{
    		for (TimerEntry timerEntry : timers)
    		{
    			if (timerEntry.index != 1 && timerEntry.begin != null && timerEntry.begin.before(now) && timerEntry.end != null && timerEntry.end.after(now))
    			{
    				activeTimers.add(timerEntry);	    				
    			}
    		}	    		
    	}
    	return activeTimers;
    }
    
    public static void restartApplication(Activity activity) 
    {
    	if (AppController.getInstance(activity).isLegacyDevice())
    	{
			try
			{
				AlertDialog.Builder dlgAlert1  = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());
				dlgAlert1.setTitle(R.string.chrome_restart_title);
				dlgAlert1.setMessage(R.string.chrome_restart_msg);
				dlgAlert1.setPositiveButton(R.string.ok,null);
				AlertDialog dialog = dlgAlert1.create();
				dialog.setCancelable(false);
				dialog.show();
			}
			catch (Exception e)
			{
				
			}    		
    	}
    	else
    	{
	    	Activity activity2da = AppController.getInstance(null).getActivity();
			if (activity2da != null)
				activity = activity2da;
		
			if (activity != null)
			{
				if (activity instanceof MainActivity)
				{
					activity.getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Intent mStartActivity = new Intent(activity.getIntent());
					PendingIntent mPendingIntent = PendingIntent.getActivity(activity, 0, mStartActivity,  Build.VERSION.SDK_INT < 31 ? 0 : PendingIntent.FLAG_IMMUTABLE);
		
					debugMode = false;
					AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, mPendingIntent);

					System.exit(2);
				}
				else
				{
					log("Restart cancelled, not right activity", false, false, false);
					System.exit(0);	
				}	
			}
			else
			{
				log("Restart cancelled, no activity", false, false, false);
				System.exit(0);	
			}
    	}
	}
    
    public static String getLocalIpAddress()
	{
		try
		{
			ArrayList<InetAddress> addrs = new ArrayList<InetAddress>();
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
					{
						addrs.add(inetAddress);
					}
				}
			}
			
			
			if (addrs.size() == 1)
			{
				return addrs.get(0).getHostAddress();
			}
			else if (addrs.size() > 0)
			{
				for (InetAddress adr : addrs)
				{
					if (!adr.getHostAddress().equals("192.168.1.49") && !adr.getHostAddress().equals("192.168.49.1"))
					{
						return adr.getHostAddress();
					}
				}
			}
			
			if (addrs.size() > 0)
			{
				return addrs.get(0).getHostAddress();
			}

		}
		catch (Exception ex)
		{
		}
		return null;
	}
	
    /**
	 * Extract XML tag from content without using an xml library.
	 */
	public static String extractXmlTag(String content, String tag)
	{
		try
		{
			if (content != null && content.contains("<" + tag + ">"))
			{
				String result = content.substring(content.indexOf("<" + tag + ">") + tag.length() + 2);
				if (result.contains("</" + tag + ">"))
				{
					return result.substring(0, result.indexOf("</" + tag + ">")).trim();
				}
			}
		}
		catch (Exception e)
		{
			log("Exception in getFromContent " + e, false, false, false);
		}
		return null;
	}
	
	public static int getTimeZoneOffset()
	{
		// Calculate with offset from selected timezone to cached timezone offset
		if (DatabaseHelper.cachedCount == null)
		{
			try
			{
				Date date = new Date();
				int tmpTimeZoneOffset = getConfiguredTimeZone().getOffset(date.getTime());
				DatabaseHelper.cachedCount = (TimeZone.getDefault().getOffset(date.getTime()) - tmpTimeZoneOffset);
			}
			catch (Exception e)
			{
				DatabaseHelper.cachedCount = 0;
			}
		}		
		return DatabaseHelper.cachedCount;
	}
	
	public static void restartActivityClass(Activity activity, Class clazz)
    {
		try
		{
			log("Restarting app and starting class " + clazz.getSimpleName(), false, false, false);
			Intent intent = new Intent(activity, clazz);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
			activity.finish();
		}
		catch (Exception e)
		{
			logException("Exception restarting app", e);
		}
    }
	
	public static String stripEpisodeInfo(String name)
	{
		try
		{
			if (name == null)
				return "";
			Pattern episodePattern = Pattern.compile("S[0-9][0-9]E[0-9][0-9]");
			Matcher episodeMatcher = episodePattern.matcher(name);			
			if (episodeMatcher.find())
			{
				name = episodeMatcher.replaceAll("XXXXXX");
				int marker = name.indexOf("XXXXXX");
				name = marker > 0 ? name.substring(0, marker - 1) : name.replace("XXXXXX", "").trim();
			}
			// cut off part after (
			if (name.contains("("))
			{
				name = name.substring(0, name.indexOf("(")-1);					
			}
		}
		catch (Exception e)
		{
		}
		return name;
	}
	
	/**
	 * Send message with the given type and timeout to the connected device.
	 */
	public static boolean sendMessage(int type, int timeout, String message)
	{
	    DreamEpgConnection dec = DreamEpgConnection.getInstance();			    
		    
	    String url = "web/message?text=" + DreamEpgConnection.urlEncode(message) + "&type=" + type + "&timeout=" + timeout;
				
	    LocationRequest handler = new LocationRequest("e2simplexmlresult", 1);
	    List result2 = dec.requestXml(url, handler);
	    boolean res = false;
	    if (result2 != null && result2.size() == 1)
		{
			dec.deviceName = ((RemoteControlResult) result2.get(0)).resultText;
			log("Send message to: " + message + " -> " + dec.deviceName, false, false, false);			    
			res = ((RemoteControlResult) result2.get(0)).result;
		}
		return res;
	}
    
    public static void logException(String message, Throwable e)
	{
    	if (e != null)
    	{
    		message += " - Exception: " + e + " " + e.getMessage();
		}
		log(message, false, e != null, false);
	}
    
    public static void log(String message, boolean forceLog, boolean error, boolean debug)
    {
    	// Nothing is logged unless experimental mode, file logging, active logging or forceLog applies.
    	if (experimental || logToFile || isLoggingActive() || forceLog)
    	{
    		if (message != null && message.length() > 0)
    		{
    			String logfile = "dreamEPG";
    			
    			if (dvbFlag || dvbSecondFlag)
    			{
    				logfile = "dreamPlayerDVB";
    			}    
    			else if (hdIconEnabled || isTvhPlayerAlt)
    			{
    				logfile = "dreamPlayerTVH";
    			}
    			else if (iptvFlag || wakeLocked)
    			{
    				logfile = "dreamPlayerIPTV";
    			}
    			else if (alarmsDisabled || advancedMode)
    			{
    				logfile = "dreamPlayer";
    			}
    		
    				
    			if (error)
    				android.util.Log.e(logfile, "ERROR: " + message);
    			else if (debug)
    				android.util.Log.d(logfile, "TRACE: " + message);
    			else
    				android.util.Log.i(logfile, message);
    			
    			// Also to memory buffer
    			if (isLoggingActive() && !debug)
    			{
    				if (logLines.size() > 200)
					{
    					logLines.remove(0);
					}
    				logLines.add(timeFormat.format(new Date()) + " " + message);    				
    			}
    		}

    		if ((experimental || logToFile) && !debug)
    		{
	    		try
	    		{
	    			if (instance2 == null)
	    			{	    				    				
    					instance2 = new LogFileConfig();
        				instance2.filePath = getLogFilePath();
        		        instance2.level = Level.DEBUG;
        		        instance2.maxFileSize = 1024 * 1024;
        		        instance2.append = false; 
        		        instance2.configure();
    					
        		        logger = Logger.getLogger(AppController.class); 
	    			}
	    			logger.info(message);
	    		}
	    		catch (Exception e)
	    		{
	    			
	    		}
    		}
    	}
    }
    
    public static TimeZone getConfiguredTimeZone()
	{
		// Use the selected timezone, store the default one if none is selected
		String tzid = Preferences.getInstance().getString("timezone", "");
		
		if (tzid.length() == 0)
		{
			tzid = TimeZone.getDefault().getID();
			Preferences.getInstance().setString("timezone", tzid);
		}
		return TimeZone.getTimeZone(tzid);			
	}
    
    public static void setExactAlarm(AlarmManager manager, Date time, PendingIntent timerIntent)
    {
    	try
    	{
    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
    		{
    			manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTime(), timerIntent);
    		}
    		else
    		{
    			manager.setExact(AlarmManager.RTC_WAKEUP, time.getTime(), timerIntent);
    		}
        	
    	}
    	catch (Exception e)
    	{
    		Category log4jLogger = logger;
    		if (log4jLogger != null)
    		{
    			log4jLogger.info("Exception in setAlarm", e);
    		}
    	}
    }
    
    public static int getRemoteType(android.content.Context ctx)
	{
    	if (getInstance(ctx).isTvhPlayerAlt || getInstance(ctx).hdIconEnabled)
    	{
    		return 6769;
    	}
    	else if (getInstance(ctx).dvbSecondFlag || getInstance(ctx).dvbFlag)
    	{
    		return 6768;
    	}
    	else if (getInstance(ctx).isVerboseActive() || getInstance(ctx).wakeLocked)
    	{
    		return 6770;
    	}
    	else
    	{
    		return 6767;
    	}
	}
    
    public static void initInstance(Context ctx)
 	{
    	if (instance == null)
    	{
    		instance = new AppController(ctx, true);
    	}
      	
		if (ctx instanceof Activity)
		{
			instance.activityRef = new WeakReference<>((Activity) ctx);
		}
		
		if (instance.contextRef == null)
		{
			instance.contextRef = new WeakReference<>(ctx);
		}
 	}
    
    public static AppController getInstance(android.content.Context ctx)
	{
	    if (instance == null || instance.database == null)
		{
	    	instance = new AppController(ctx, false);
		}
	
		if (ctx instanceof Activity)
		{
			instance.activityRef = new WeakReference<>((Activity) ctx);
		}
		
		if (instance.contextRef == null)
		{
			instance.contextRef = new WeakReference<>(ctx);
		}
		
		if (ctx != null && dialogTheme == null)
		{
			dialogTheme = ctx.getFilesDir().getAbsolutePath() + "/";
		}
		if (!(instance.epgCache != null))
		{
			instance.setupSsl(ctx);
		}
		return instance;
	}
    
    public static void showNotInstalledDialog(Activity parent, String app)
	{
		if (parent != null)
		{
			// inform that app is not installed
			AlertDialog.Builder dlgAlert1 = new AlertDialog.Builder(parent, AppController.getInstance(parent).getDialogTheme2());
			dlgAlert1.setTitle(R.string.app_not_installed_title);
			dlgAlert1.setMessage(MessageFormat.format(parent.getString(R.string.app_not_installed_msg), app));
			dlgAlert1.setPositiveButton(R.string.close, null);
			Dialog dialog = dlgAlert1.create();
			try
			{
				dialog.show();
			}
			catch (Exception e)
			{
			}
		}
	}
    
    public static AppController getInstanceWithoutContext()
    {
    	AppController inst = getInstance(null);
    	if (inst.contextRef == null) 
		{
			android.util.Log.e("dreamEPG", "!!!! getInstance without context !!!! " + Thread.currentThread().getStackTrace()[4].getMethodName());
		}
    	
    	
    	return inst;
    }

  public static boolean forceRefresh = false;
  public boolean includeSubdirs;


    public static void openPremiumLink(Activity activity) {


        try {
            if (activity == null)
                return;

            String param1 = activity.getString(R.string.premium_link);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param1));
            activity.startActivity(intent);
        } catch (Exception e) {
            if (getInstance(activity).isAmazonDevice()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.de/dp/B00EQX8LDU"));
                activity.startActivity(intent);
            }
        }
    }

  public static ArrayList loadInternetFileList() {
    InputStream inputStream = null;
    BufferedReader buffreader = null;
    try {
      log("Loading internet file list", false, false, false);
      java.net.URL url = new java.net.URL("http://picons.example/images/picons/2.0/filename.txt");

      inputStream = url.openStream();

      try {
        ArrayList<String> streamList = new ArrayList<>();

        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        buffreader = new BufferedReader(inputStreamReader);

        String line;

        try {
          while ((line = buffreader.readLine()) != null) {
            streamList.add(line);
          }
        } catch (Exception e) {
          logException("Exception readStream", e);
        } finally{
          buffreader.close();
        }
        return streamList;
      } finally {
        inputStream.close();
      }
    } catch (Exception e) {
      logException("Exception loading internet file list", e);
      return null;
    }
  }

    public static void showMessageDialog(int titleId, int messageId, Activity activity, int theme) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
        builder.setTitle(titleId);
        builder.setMessage(messageId);


        builder.setPositiveButton(R.string.ok, null);

        AlertDialog dialog = builder.create();

        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    public static boolean runSystemAction(int pos) {
        List result = null;
        DreamEpgConnection remote = DreamEpgConnection.getInstance();
        if(pos == 0) {
            result = remote.sendPowerState(5);
        } else if(pos == 1) {
            result = remote.sendPowerState(6);
        } else if(pos == 2) {
            result = remote.sendPowerState(2);
        } else if(pos == 3) {
            result = remote.sendPowerState(4);
        } else if(pos == 4) {
            result = remote.sendPowerState(3);
        } else if(pos == 5) {
            String cmd = "shutdown -r now";
            return remote.executeSshCommand(cmd);
        }

        return result != null && result.size() > 0;
    }

    public static String parseSsdpLocation(DatagramPacket packet) {
        try {
            String data = new String(packet.getData(), packet.getOffset(), packet.getLength());


            SsdpResponse response = new SsdpResponse(data);

            if (response.statusLine != null && response.statusLine.startsWith("HTTP/1.1 200 OK")) {
                response.getHeader("st");

                String locationHeader = response.getHeader("location");


                if (locationHeader.trim().length() > 0) {
                    log("LOCATION: " + locationHeader, false, false, false);
                    return locationHeader;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

  public static void showErrorDialog(int titleId, AppCompatActivity activity, int messageId) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(titleId);
    builder.setMessage(messageId);


    builder.setPositiveButton(R.string.ok, null);

    AlertDialog dialog = builder.create();

    try {
      dialog.show();
    } catch (Exception e) {
      log("Exception: " + e.getMessage(), false, false, false);
    }
  }

    public static boolean sendAndroidTvCommand(Activity parent, String ip, String type, Integer pos) {
        boolean success = false;
        try {
            String url = "http://" + ip + ":" + getRemoteType(parent);

            HttpRequest request = new HttpRequest(url);
            request.open();


            if (type.equals("SEEK") && pos != null) {
                request.addParameter("action", "PLAY_MOVIE_POSITION");
                request.addParameter("pos", pos.toString());
            } else if (type.equals("PAUSE")) {
                request.addParameter("action", "PLAY_MOVIE_PAUSE");
            } else if (type.equals("PLAY")) {
                request.addParameter("action", "PLAY_MOVIE_PLAY");
            } else
                request.addParameter("action", type);

            request.send();

            String result = request.readResponse();
            log("Response: " + result, false, false, false);

            if (result != null && result.startsWith("OK")) {
                success = true;
            }

        } catch (Exception e) {
            log("Exception while sending to Android TV " + e.getMessage(), false, false, false);
        }
        return success;
    }

  public static void showDataDialog(Activity activity, boolean ads) {
    DataPolicyDialog networkDialog = new DataPolicyDialog();
    networkDialog.activity = activity;
    networkDialog.withAds = ads;
    try {
      networkDialog.show(activity.getFragmentManager(), "fragment_data_dialog");
    } catch (Exception e) {

    }
  }

  public static boolean createFolder(String path, String newFolder) {
    log("Singleton: Start creating folder: " + path + newFolder, false, false, false);
    FtpClient ftpClient = DreamEpgConnection.getInstance().openFtpClient();
    boolean result = false;
    // change into the parent folder first, then create the new folder in it
    if (ftpClient != null) {
      try {
        if (DreamEpgConnection.isSuccessCode(ftpClient.cwd(path)))
          result = DateParser.isReplyOk(ftpClient.sendCommand("MKD", path + newFolder));
      } catch (IOException e) {
        result = false;
      }
    }
    log("Singleton: Creation result " + ((Boolean) result).toString(), false, false, false);

    if (!result) {
      DreamEpgConnection remote = DreamEpgConnection.getInstance();
      String target = ((!path.endsWith("/")) ? path + "/" : path) + newFolder;
      // escape characters that keep their meaning inside double quotes in the shell
      target = target.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
      String cmd = "mkdir \"" + target + "\"";
      result = remote.executeSshCommand(cmd);
    }

    return result;
  }

  public static String getLogFileName() {
    if (dvbFlag || dvbSecondFlag) {
        return "dvbPlayer.log";
    } else
        if (hdIconEnabled || isTvhPlayerAlt) {
        return "tvhPlayer.log";
    } else
      if (iptvFlag || wakeLocked) {
        return "iptvPlayer.log";
      } else
        if (alarmsDisabled || advancedMode ) {
        return "dreamPlayer.log";
    } else {
        return "dreamEPG.log";
    }
  }

  @TargetApi(26)
  public static void initNotificationChannels(Context context) {
    try {
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        // Create the channel object with the unique ID
        NotificationChannel notificationChannel
            = new NotificationChannel("default",
            context.getString(R.string.app_name),
            NotificationManager.IMPORTANCE_LOW);

        notificationChannel.setDescription(context.getString(R.string.app_name));

        // disable sound
        notificationChannel.setSound(null, null);
        notificationManager.createNotificationChannel(notificationChannel);
      }
    } catch (Exception e) {
      logException("Error in initNotificationChannels", e);
    }
  }

  public static String getLogFilePath() {
    if (AppController.advancedMode && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
          + File.separator + AppController.getLogFileName();
    } else
      return dialogTheme + AppController.getLogFileName();
  }

  public static ProgressDialog showProgressDialog(int messageId, Activity activity, int theme) {
    if (activity != null) {
      ProgressDialog progressDialog = new ProgressDialog(activity, theme);
      progressDialog.setTitle(R.string.please_wait);
      progressDialog.setMessage(activity.getString(messageId));
      try  {
        progressDialog.show();
        progressDialog.getWindow().setGravity(Gravity.CENTER);
      } catch (Exception e) {
        log("Exception showProgressDialog", false, false, false);
      }
      return progressDialog;
    } else
      return null;
  }

  public static String getLogText() {
    StringBuilder builder = new StringBuilder();
    for (String logLine : logLines) {
      builder.append(logLine);
      builder.append("\n");
    }
    return builder.toString();
  }

  public static ArrayList getMacAddresses(boolean wlanOnly) {
    ArrayList macAddresses = new ArrayList();
    try {
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
      try {
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
          if (nif.getName().equalsIgnoreCase("wlan0") || !wlanOnly) {
            byte[] macBytes = nif.getHardwareAddress();
            StringBuilder res1 = new StringBuilder();
            if (macBytes != null) {
              for (byte b : macBytes) {
                res1.append(String.format("%02X:", b));
              }
              if (res1.length() > 0)
                res1.deleteCharAt(res1.length() - 1);
            }

            if (res1.toString().trim().length() > 0)
              macAddresses.add(res1.toString());

          }
        }
      } catch (Exception e) {
        logException("MAC", e);
      }
    } catch (Exception e) {
      logException("MAC", e);
    }
    return macAddresses;
  }

  public static void startServiceCompat(Context context, Intent intent) {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent);
      } else {
        context.startService(intent);
      }
    } catch (Exception e) {
      log("Exception in startService. Fallback.", false, false, false);
      try {
        context.startService(intent);
      } catch (Exception e1) {
        log("Exception in startService 2", false, false, false);
      }
    }
  }

  public static String getMacFromArp(String ip) throws IOException {
    String result = null;


    if (ip == null) {
      return null;
    }

    InetAddress doesip = InetAddress.getByName(ip);
    if (doesip == null || !doesip.isReachable(1000)) return null;


    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader("/proc/net/arp"));
      String line;
      while ((line = br.readLine()) != null) {
        String[] splitted = line.split(" +");
        if ((splitted != null) && (splitted.length >= 4)) {
          String currentIp = splitted[0];

          if (ip.equals(currentIp)) {
            String mac = splitted[3];
            if (mac.matches("..:..:..:..:..:..")) {
              result = mac;
            }
            break;
          }
        }
      }
    } catch (Exception e) {
    } finally {
      try {
        br.close();
      } catch (Exception e) {
      }
    }
    return result;
  }

  public static void openStreamLink(String param, EpgEvent m, Activity activity) {
    try {
      if (m != null) {
        String title = stripEpisodeInfo(m.getTitle());
        if (title == null || title.trim().length() == 0)
          title = stripEpisodeInfo(m.getFallbackTitle());
        String param1 = param.replace("<title>", DreamEpgConnection.urlEncode(title));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param1));
        activity.startActivity(intent);
      }
    } catch (Exception e) {

    }

  }

  public static Bitmap loadPicon(String filename, boolean light) {
    if (filename != null && filename.length() > 0) {
      InputStream inputStream = null;
      try {
        String type = "phone";
        if (light)
          type += "_light";
        if (instance != null && AppController.getInstanceWithoutContext().advancedMode)
          type = "tv";

        java.net.URL url = new java.net.URL("http://picons.example/images/picons/2.0/" +
                type + "/" +
                filename);

        inputStream = url.openStream();

        try {
          return BitmapFactory.decodeStream(inputStream);
        } finally {
          if (inputStream != null)
            inputStream.close();
        }
      } catch (Exception e) {
        logException("Exception loading picon", e);
      }
    }

    return null;
  }

  public static boolean startPlayback(String url, Activity activity, boolean isPlaying, String filename, EpgEvent m) {
    DreamEpgConnection remote = DreamEpgConnection.getInstance();
    return remote.openStreamInPlayer(activity, m, null, url, filename, isPlaying);
  }

  public static String getErrorMessage(Context context, String error) {
    if (error == null) return "";

    if (error.toUpperCase().contains("ENETUNREACH")) {
      if (context != null)
        return context.getString(R.string.no_connection_msg);
      else {
        if(DreamFragment.mainActivity != null)
          return DreamFragment.mainActivity.getString(R.string.no_connection_msg);
        else
          return "";
      }
    } else
      return error;
  }

  public static boolean hasAcceptedDataPolicy(Context context) {
      return Preferences
            .init(context)
            .getBoolean2((AppController.alarmsDisabled ? "data_policy_consent" : "data_policy_checked"), false);
  }

  public static boolean playStream(ServiceItem ServiceItem, Activity activity, boolean showPopup, EpgEvent m) {
    boolean result = false;
    DreamEpgConnection remote = DreamEpgConnection.getInstance();
    String webif = ServiceItem.getReference();
    // stream playing
    if (DreamEpgConnection.isStreamUrl(webif)) {
      String serviceName = ServiceItem.serviceName;
      String filename = ServiceItem.name;

      Intent intent = null;
      intent = new Intent(android.content.Intent.ACTION_VIEW);
      String streamUrl = DreamEpgConnection.getIptvUrl(webif, serviceName);

      if (serviceName != null && streamUrl.endsWith(":" + serviceName))
        streamUrl = streamUrl.substring(0, streamUrl.lastIndexOf(":" + serviceName));

      AppController.log("Stream URL: " + streamUrl + "'", false, false, false);

      intent.setDataAndType(Uri.parse(streamUrl), "video/*");
      return DreamEpgConnection.startStream(intent, activity, null, streamUrl, null, null, m, showPopup, webif, serviceName, filename, true);
    } else {
      result = remote.openStreamInPlayer(activity, m, webif, null, ServiceItem.serviceName, showPopup);
      return result;
    }
  }

  public static Date getCurrentDate() {
    return new Date(System.currentTimeMillis() - getTimeZoneOffset());
  }

  public static void fixDialogBackground(Dialog dialog) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && dialog != null)
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
  }

  public static LocationNode findBouquetNode(ArrayList nodes, LocationNode node) {
    LocationNode lastNode = null;
    for (Object lNode : nodes) {
      LocationNode locationNode = (LocationNode) lNode;
      if (locationNode.path.length() > 0 && node.path.length() > 0 && node.path.startsWith(locationNode.path) && node.path.length() > locationNode.path.length()) {
        if (!node.path.substring(locationNode.path.length()).substring(0, node.path.substring(locationNode.path.length()).length() - 1).contains("/")) {
          return locationNode;
        }
      }
      lastNode = findBouquetNode(locationNode.children, node);
      if (lastNode != null)
        return lastNode;
    }
    return lastNode;
  }


  public static void fixPreferenceDialog(Preference pref) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && pref != null && pref.getOnPreferenceClickListener() == null) {
      pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          if (preference instanceof ListPreference) {
            //must be implemented for each type
            Dialog dialog = ((ListPreference) preference).getDialog();
            fixDialogBackground(dialog);
          } else if (preference instanceof EditTextPreference) {
            //must be implemented for each type
            Dialog dialog = ((EditTextPreference) preference).getDialog();
            fixDialogBackground(dialog);
          } else if (preference instanceof TimePreference) {
            //must be implemented for each type
            Dialog dialog = ((TimePreference) preference).getDialog();
            fixDialogBackground(dialog);
          } else if (preference instanceof com.thebluealliance.spectrum.SpectrumPreference) {
            //must be implemented for each type
            Dialog dialog = ((com.thebluealliance.spectrum.SpectrumPreference) preference).getDialog();
            fixDialogBackground(dialog);
          } else if (preference instanceof BouquetsListPreference) {
            //must be implemented for each type
            Dialog dialog = ((BouquetsListPreference) preference).getDialog();
            fixDialogBackground(dialog);
          }

          return false;
        }
      });
    }
  }

  public static HashMap buildPiconMap(ArrayList piconFileList) {
    HashMap piconList = new HashMap();
    if (piconFileList != null) {
      for (Object entry : piconFileList) {
        String curpicon = (String) entry;
        piconList.put(normalizeName(curpicon.toLowerCase().replace(".png", "")) + ".png", curpicon);
      }
    }
    return piconList;
  }

    public static Bitmap tintBitmap(Bitmap icon, int iconColor) {
        Paint paint = new Paint();
        ColorFilter filter = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        Bitmap resultBitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(icon, 0, 0, paint);
        return resultBitmap;
    }

  public static String findPiconFile(String serviceName, Map piconFileMap) {

    String matching = normalizeName(serviceName) + ".png";

    if (piconFileMap.containsKey(matching))
      return (String) piconFileMap.get(matching);

    matching = matching.replace("1hd", "hd1");
    matching = matching.replace("2hd", "hd2");
    matching = matching.replace("3hd", "hd3");
    matching = matching.replace("4hd", "hd4");
    matching = matching.replace("5hd", "hd5");
    matching = matching.replace("6hd", "hd6");
    matching = matching.replace("7hd", "hd7");
    matching = matching.replace("8hd", "hd8");
    matching = matching.replace("9hd", "hd9");
    matching = matching.replace("10hd", "hd10");
    matching = matching.replace("11hd", "hd11");
    matching = matching.replace("12hd", "hd12");
    matching = matching.replace("alt_", "");

    if (piconFileMap.containsKey(matching))
      return (String) piconFileMap.get(matching);

    // special handling of uk naming schemes
    matching = matching.replace("scotland", "scot");
    matching = matching.replace("skybundesliga", "skysportbundesliga");

    if (piconFileMap.containsKey(matching))
      return (String) piconFileMap.get(matching);

    // try variation without any numbers
    String newStr = matching.replace("1", "");
    newStr = newStr.replace("2", "");
    newStr = newStr.replace("3", "");
    newStr = newStr.replace("4", "");
    newStr = newStr.replace("5", "");
    newStr = newStr.replace("6", "");
    newStr = newStr.replace("7", "");
    newStr = newStr.replace("8", "");
    newStr = newStr.replace("9", "");
    newStr = newStr.replace("0", "");
    newStr = newStr.replace(" ", "");

    if (piconFileMap.containsKey(newStr))
      return (String) piconFileMap.get(newStr);

    String newStr2 = newStr.replace("hd.png", ".png");
    if (piconFileMap.containsKey(newStr2))
      return (String) piconFileMap.get(newStr2);
    else {


      matching = normalizeChannelName(serviceName, false);
      matching = matching.toLowerCase();

      matching += ".png";
      if (piconFileMap.containsKey(matching))
        return (String) piconFileMap.get(matching);
      else
        return null;
    }
  }

  public static String readAllLines(BufferedReader br) throws IOException {
    StringBuilder sb = new StringBuilder();
    String separator = System.getProperty("line.separator");
    String currentLine;
    while ((currentLine = br.readLine()) != null) {
      sb.append(currentLine).append(separator);
    }
    return sb.toString();
  }



  public final Activity getActivity()
    {
        if(activityRef != null)
        {
            return activityRef.get();
        }
        return null;
    }

  public final GregorianCalendar getPrimeTimeCalendar() {
    long primeTime = Preferences.init(getContext(false)).getLong2("prime_time", 0);
    int hour = 20;
    int min = 15;


    if (primeTime > 0) {
      Calendar cal = new GregorianCalendar();
      cal.setTimeInMillis(primeTime);
      hour = cal.get(Calendar.HOUR_OF_DAY);
      min = cal.get(Calendar.MINUTE);
    }

    GregorianCalendar primeCal = new GregorianCalendar();
    primeCal.set(Calendar.MINUTE, min);
    primeCal.set(Calendar.SECOND, 0);
    primeCal.set(Calendar.MILLISECOND, 0);
    primeCal.set(Calendar.HOUR_OF_DAY, hour);
    primeCal.setTimeZone(getConfiguredTimeZone());
    return primeCal;
  }

  public final void updateMovieLocations(boolean saveInternal) {
    LocationList ml = getInstance(getContext(false)).getLocations(null, true, true);

    log("Singleton: Start updating all movie locations: #" + ml.paths.size(), false, false, false);

    getInstance(getContext(false)).saveLocations(ml.paths.size(), "PROGRESS_MOVIE_START");
    int count = 1;
    for (String curMovieFolder : ml.paths) {
      if (!curMovieFolder.endsWith("/"))
        curMovieFolder += "/";
      updateMovies(curMovieFolder, saveInternal);
      getInstance(getContext(false)).saveLocations((count++), "PROGRESS_MOVIE_COUNT");

      try {
        if (ScreenStateReceiver.screenOn) {

          Thread.sleep(100);
        }
      } catch (InterruptedException e) {
      }
    }

    // get movie trash
    if (!getInstance(getContext(false)).hdIconEnabled && !getInstance(getContext(false)).isTvhPlayerAlt && !getInstance(getContext(false)).wakeLocked && !getInstance(getContext(false)).dvbSecondFlag) {
      String trashDir = getTrashDirectory();
      updateMovies(trashDir, saveInternal);
    }
    getInstance(getContext(false)).database.removeDuplicateMovies(getInstance(getContext(false)).getMovieDirectory(false));
    saveLocations(null, "MOVIE_DATA_AVAILABLE");

    log("Singleton: Done updating all movie locations: #" + ml.paths.size(), false, false, false);
  }

/**
* Return the playable services of all bouquets in a flat list.
*/
public final ArrayList collectAllEntries() {
  ArrayList allEntries = new ArrayList();
  List<ServiceList> bouquetList = getInstance(getContext(false)).getBouquets();
  for (ServiceList curBouquet : bouquetList) {
    curBouquet.getServices();
    allEntries.addAll(curBouquet.playableServices);
  }
  return allEntries;

}

	public static boolean debugLogs = false;
	public static boolean autoUpdate = false;
	public static boolean initialized = false;
	public static boolean updatePending = false;
	public final HashMap dataMap = new HashMap<>();

	public final int getDialogTheme() {
		if (android.os.Build.VERSION.SDK_INT < 21) {
			if (this.resolveTheme(getContext(true)).startsWith("light")) {
				return R.style.Theme_ZenroTec_Material_Progress_Dialog_Light;
			} else {
				return R.style.Theme_ZenroTec_Material_Progress_Dialog_Dark;
			}
		} else {
			if (this.resolveTheme(getContext(true)).startsWith("light")) {
				return R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;
			} else {
				return R.style.Theme_ZenroTec_Material_Alert_Dialog_Dark;
			}
		}
	}

	/**
	 * Update current autotimerlist
	 *
	 */
	public final boolean updateAutotimers() {
		try {
			log("Singleton: Start updating autotimerlist", false, false, false);

			DreamEpgConnection.getInstance().deviceName = "";
			List receivedAutotimers = DreamEpgConnection.getInstance().requestXml("/autotimer", new AutotimerParser());
			if (receivedAutotimers != null) {
				final ArrayList autotimers = new ArrayList<>(receivedAutotimers);

				log("Singleton: Received autotimerlist #events: " + autotimers.size(), false, false, false);
				Preferences pref = Preferences.init(getContext(false));
				int profile = pref.getOtherProfileId();

				database.saveAutoTimers(profile, autotimers);
				saveLocations(activeService, "AUTOTIMER_DATA_AVAILABLE");
				log("Singleton: Done saving autotimerlist", false, false, false);
				return true;
			} else {
				saveLocations(activeService, "AUTOTIMER_DATA_AVAILABLE");
				if ((DreamEpgConnection.getInstance().deviceName == null) || (DreamEpgConnection.getInstance().deviceName.length() <= 0)) {
					return true;
				}
			}
		} catch (Exception e1) {
		}

		return false;
	}

	public final String loadDataPolicy(Activity a, String bgColor, boolean isOwn) {
		InputStream inputStream = null;
		BufferedReader reader = null;
		this.contextRef = new WeakReference<Context>(a);
		try {
			inputStream = a.getResources().openRawResource(R.raw.datapolicy);

			String readString;
			if (inputStream != null) {
				reader = new BufferedReader(new InputStreamReader(inputStream));
				readString = AppController.readAllLines(reader);
				readString = readString.replace("<div style=\"REPLACE\">", "<div style=\"" + bgColor + "\">");
				if (isOwn) {
					if (readString.contains("<PREMIUM>") && readString.contains("</PREMIUM>")) {
						String newReadString = readString;
						newReadString = newReadString.substring(0, newReadString.indexOf("<PREMIUM>"));
						newReadString += readString.substring(readString.indexOf("</PREMIUM>") + "</PREMIUM>".length());
						readString = newReadString;
					}
				}

			} else {
				throw new IOException("Error opening license file.");
			}
			return readString;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Save bouquet data for a specific profile to database.
	 */
	public final void saveBouquetData(int profile, boolean updateDeviceName, ServiceList serviceList) {
		try {
			final ArrayList<ServiceList> bqs = new ArrayList<ServiceList>();

			if (this.bouquets != null) {
				bqs.addAll(this.bouquets);
			}

			if (!Preferences.init(getContext(false)).changed) {
				if (DreamEpgConnection.getInstance().testConnection(Preferences.getInstance().getString2("edittext_host_internal", ""))) {
					// Allow network access when running on the main thread
					if (Looper.myLooper() == Looper.getMainLooper()) {
						StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
						AppController.log("Disabled strict mode", false, false, false);
					}

					List<ServiceList> boxSbxList = DreamEpgConnection.getInstance().getBouquets(getContext(false), updateDeviceName);

					if (boxSbxList.size() > 0) {
						bqs.clear();
						bqs.addAll(boxSbxList);

						int version = 0;
						for (ServiceList list : boxSbxList) {
							list.version = version++;
						}
					}

					// Update bouquets
					if (bqs.size() > 0) {
						log("Saving " + bqs.size() + " to database. Profile: " + profile, false, false, false);

						synchronized (database) {
							database.saveBouquetsAndServices(profile, bqs, false, false);
						}

						if (!bouquetsReady) {
							bouquets.clear();
							allBoxes.clear();

							resetEpg();

							getBouquets();
						}

						getInstance(getContext(false)).saveLocations(null, "BOUQUET_DATA_AVAILABLE");
					}
				}
			}
		} catch (Exception e) {
			AppController.log(new StringBuilder("ERROR: BQ: Update error").append(e.getMessage()).toString(), true, false, false);
		}
	}

	public final Bitmap getPicon(String piconId, boolean rawMode) {
		if (!rawMode) {
			getInstanceWithoutContext();
			if (forceRefresh || !Preferences.getInstance().getBoolean2("picon_darktheme", true) || !AppController.getInstance(getContext(false)).isDarkTheme()) {
				return database.loadPicon(piconId, false);
			}
		}
		return database.loadPicon(piconId, true);
	}

	public final ServiceList findBouquetById(String ref) {
		if (ref != null) {
			for (ServiceList list : getBouquets()) {
				if (ref.equals(list.bouquetId)) {
					return list;
				}
			}
		}
		return null;
	}

	public final int getScreenHeight(boolean sizeForced, Activity a) {
		int height = 0;

		if (a == null) {
			if (activityRef != null) {
				a = activityRef.get();
			}
		}

		if (a != null) {
			if (android.os.Build.VERSION.SDK_INT >= 24) {
				a.isInMultiWindowMode();
			}

			WindowManager w = a.getWindowManager();

			try {
				Point size = new Point();

				if (sizeForced) {
					Method mGetRawH = Display.class.getMethod("getRealSize", Point.class);
					mGetRawH.invoke(w.getDefaultDisplay(), size);
				} else {
					Method mGetRawH = Display.class.getMethod("getSize", Point.class);
					mGetRawH.invoke(w.getDefaultDisplay(), size);

				}

				height = size.y;
			} catch (Exception x) {
				Point size = new Point();
				w.getDefaultDisplay().getSize(size);

				height = size.y;
			}
		} else {
			height = 0;
		}

		return height;
	}

	public final void applyCheckBoxStyle(CheckBox view) {
		if (android.os.Build.VERSION.SDK_INT < 21) {
			if ("light".equals(resolveTheme(getContext(true)))) {
				if (view.isChecked()) {
					view.setButtonDrawable(R.drawable.abc_btn_check_to_on_mtrl_015_material);
				} else {
					view.setButtonDrawable(R.drawable.abc_btn_check_to_on_mtrl_000_material);
				}
			} else {
				if (view.isChecked()) {
					view.setButtonDrawable(R.drawable.abc_btn_check_to_on_mtrl_015_white);
				} else {
					view.setButtonDrawable(R.drawable.abc_btn_check_to_on_mtrl_000_white);
				}
			}
		}
	}

	public final ServiceList findBouquetByName(String name) {
		if (name != null) {
			List<ServiceList> bouquetsRamLookup = loadBouquets(Preferences.init(getContext(false)).getOtherProfileId(), true, true);

			for (ServiceList list : bouquetsRamLookup) {
				if ((list != null) && (name.equals(list.bouquetName))) {
					return list;
				}
			}
		}
		return null;
	}

	public final int getContentHeight() {
		int contentHeight = getScreenHeight() - getActionBarHeight();

		int statusBarHeight = 0;

		try {
			if ((this.activityRef != null) && (this.activityRef.get() != null)) {
				int resourceId = this.activityRef.get().getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					statusBarHeight = this.activityRef.get().getResources().getDimensionPixelSize(resourceId);
				}
			}
		} catch (Exception ex) {

		}

		return contentHeight - statusBarHeight;
	}

	/**
	 * Download the missing movie covers and save them to the database
	 */
	public final void downloadCovers() {
		Cursor cursor = database.queryMoviesFiltered(0, null, null);

		int columnServicereffile = cursor.getColumnIndex("servicereffile");
		int columnCover = cursor.getColumnIndex("cover");

		ArrayList<String> reflist = new ArrayList<String>();

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			byte[] blob = cursor.getBlob(columnCover);

			if (blob == null) {
				reflist.add(cursor.getString(columnServicereffile));
			}

			cursor.moveToNext();
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}

		AppController.log("Singleton: Searching for cover for movies count: " + reflist.size(), false, false, false);

		DreamEpgConnection connection = DreamEpgConnection.getInstance();
		Context context = this.getContext(false);
		DatabaseHelper db = this.database;
		log("getAndSaveCoverFiles", false, false, false);
		String filename = "";
		FtpClient ftp = connection.openFtpClient();
		if (ftp != null) {
			try {
				ftp.connect();
				ftp.enterPassiveMode();
				ftp.setBinaryMode();
				getInstance(context).saveLocations(reflist.size(), "PROGRESS_COVER_START");
				int count = 0;
				for (String ref : reflist) {
					try {
						getInstance(context).saveLocations(count, "PROGRESS_COVER_COUNT");
						count++;
						filename = ref.substring(ref.indexOf(":/") + 1);
						if (filename.lastIndexOf(".") > 0) {
							String baseName = filename.substring(0, filename.lastIndexOf("."));
							String coverName = baseName + ".jpg";
							ImageSource file = ftp.getFile(coverName);
							if (file == null) {
								coverName = baseName + ".png";
								log("getAndSaveCoverFiles: trying " + coverName, false, false, false);
								file = ftp.getFile(coverName);
							}
							if (file == null) {
								coverName = DreamEpgConnection.encodeUmlauts(baseName) + ".jpg";
								log("getAndSaveCoverFiles: trying " + coverName, false, false, false);
								file = ftp.getFile(coverName);
							}
							if (file == null) {
								coverName = DreamEpgConnection.encodeUmlauts(baseName) + ".png";
								log("getAndSaveCoverFiles: trying " + coverName, false, false, false);
								file = ftp.getFile(coverName);
							}
							if (file != null) {
								log("getAndSaveCoverFiles: Cover found " + coverName, false, false, false);
								Bitmap bitmap = DreamEpgConnection.getSafeBitmap(file, ftp, coverName, 500, false, 500);
								ftp.completeTransfer();
								db.saveCover(ref, bitmap);
							}
						}
					} catch (Exception e) {
						log("Exception loading cover: " + filename, false, false, false);
						try {
							ftp.disconnect();
						} catch (IOException ignored) {
						}
						// Open a new connection for the remaining covers
						ftp = connection.openFtpClient();
					} catch (OutOfMemoryError e) {
						log("Exception loading cover: Out of memory " + filename, false, false, false);
					}
				}
			} catch (Exception e) {
				log("Exception loading cover: " + filename, false, false, false);
			} catch (OutOfMemoryError e) {
				log("Exception loading cover: Out of memory " + filename, false, false, false);
			} finally {
				try {
					ftp.disconnect();
				} catch (IOException ignored) {
				}
			}
		} else {
			log("ERROR: getAndSaveCoverFiles: No FTP connection", false, false, false);
		}
	}

	public final ServiceList findBouquetForService(ServiceItem service) {
		try {
			for (ServiceList bq : getBouquets()) {
				for (ServiceItem serviceItem : bq.getServices()) {
					if (service.getReference().equals(serviceItem.getReference())) {
						return bq;
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Update the eventlist of a service and save it to the database
	 */
	public final boolean updateEventList(String bref, ServiceItem service, boolean checkOutdated, boolean allowAsync, boolean checkStream) {
		boolean ret = false;
		int profile = Preferences.init(getContext(false)).getOtherProfileId();

		log("Singleton: Start updating eventlist for " + bref, false, false, false);

		List<EpgEvent> events;
		String zap = Preferences.getInstance().getString2("zap_before", "0");

		events = DreamEpgConnection.getInstance().fetchEvents(service, (!checkStream && (checkOutdated || "3".equals(zap))), (!checkStream && (allowAsync || "7".equals(zap))));

		if (events != null) {
			if ("1".equals(zap) && (events.size() < 2) && (!checkOutdated) && (!checkStream)) {
				log("Singleton: Received empty eventlist for " + bref + " Trying with zapping.", false, false, false);
				events = DreamEpgConnection.getInstance().fetchEvents(service, true, false);
			} else if ("5".equals(zap) && (events.size() < 2) && (!checkOutdated) && (!checkStream)) {
				log("Singleton: Received empty eventlist for " + bref + " Trying with zapping (stream).", false, false, false);
				events = DreamEpgConnection.getInstance().fetchEvents(service, false, true);
			}

			if (events != null) {
				log("Singleton: Received eventlist for " + bref + " #events: " + events.size(), false, false, false);
				ret = events.size() != 0;

				database.saveEpgEvents(events, service, profile, true);

				if (checkStream) {
					database.clearMovieFlags(service.getReference(), null);
				}

				saveLocations(service, "EPG_SINGLE_DATA_AVAILABLE");
				log("Singleton: Done saving eventlist for " + bref, false, false, false);
				if (checkStream) {
					executeSearchRequests(contextRef.get());
				}
			} else {
				log("Singleton: Empty eventlist for " + bref, false, false, false);
				saveLocations("Singleton: Empty eventlist for " + bref, "ERROR_OCCURED");
			}
		} else {
			log("Singleton: Empty eventlist for " + bref, false, false, false);
			saveLocations("Singleton: Empty eventlist for " + bref, "ERROR_OCCURED");
		}
		try {
			if (ScreenStateReceiver.screenOn) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
		}
		return ret;
	}

	/**
	 * Return a copy of the current bouquet list after filling it
	 *
	 */
	public final List<ServiceList> loadBouquets(int profile, boolean reload, boolean allBoxes) {

		// Load data
		bouquetsReady = true;
		if (!this.getInstance(this.getContext(false)).isVerboseActive()) {
			try {
				synchronized (this.bouquets) {
					fillBouquetList(profile, reload, allBoxes);
				}
			} finally {
				bouquetsReady = false;
			}
		} else {
			try {
				fillBouquetList(profile, reload, allBoxes);
			} finally {
				bouquetsReady = false;
			}
		}

		// Always return clone
		return new ArrayList<ServiceList>(bouquets);
	}

	/**
	 * Return a copy of the current bouquet list of the active profile
	 *
	 */
	public final List<ServiceList> getBouquets() {
		return loadBouquets(Preferences.init(getContext(false)).getOtherProfileId(), true, false);
	}

	@SuppressWarnings({"deprecation"})
	public final int getScreenWidth(boolean sizeForced, View view, Activity a) {
		int width = 0;

		if (a == null) {
			if (activityRef != null) {
				a = activityRef.get();
			}
		}

		if (a != null) {
			if (android.os.Build.VERSION.SDK_INT >= 24) {
				if (a.isInMultiWindowMode()) {
					if (view != null) {
						return view.getWidth();
					}
				}
			}

			WindowManager w = a.getWindowManager();

			try {
				Point size = new Point();

				if (sizeForced) {
					Method mGetRawH = Display.class.getMethod("getRealSize", Point.class);
					mGetRawH.invoke(w.getDefaultDisplay(), size);
				} else {
					Method mGetRawH = Display.class.getMethod("getSize", Point.class);
					mGetRawH.invoke(w.getDefaultDisplay(), size);

				}

				width = size.x;
			} catch (Exception x) {
				Point size = new Point();
				w.getDefaultDisplay().getSize(size);

				width = size.x;
			}
		} else {
			width = 0;
		}

		return width;
	}

	public final int updateLocations(String where) {
		log("Updating locations from " + where, false, false, false);
		AppController mSingleton = AppController.getInstance((getContext(false)));
		final LocationList retVal = mSingleton.getLocations(where, true, true);
		log("Singleton: Received locations #" + retVal.locations.size(), false, false, false);
		this.saveLocations(retVal, "LOCATIONS_DATA_AVAILABLE");
		return retVal.locations.size();
	}

    public static boolean killTask = false;

    public final void fillBouquetList(int profileId, boolean load, boolean usePrefs)
    {
        // Only load when no bouquets are cached
        if (bouquets.size() == 0)
        {
            log("Limited bq size 0 Refreshing", false, false, false);

            List<ServiceList> bq = null;

            try
            {
                bq = database.getBouquets(profileId, false, usePrefs);
            }
            catch (Exception e)
            {
                logException("ERROR: BQ Update error 1", e);
            }

            try
            {
                if (((bq == null) || (bq.size() == 0)) && load)
                {
                    log("Updating bqs: ", false, false, false);
                    saveBouquetData(profileId, false, null);
                }
            }
            catch (Exception e)
            {
                logException("ERROR: BQ Update error 2", e);
            }

            if ((bouquets.size() == 0) && (bq != null))
            {
                log("Using offline limitedBouquets with size " + bq.size(), false, false, false);

                bouquets.clear();
                bouquets.addAll(bq);
            }

            allBoxes.clear();
            allBoxes.addAll(bouquets);

            // Keep only the first bouquet
            if (isOldVersion() && bouquets.size() > 1)
            {
                try
                {
                    bouquets.subList(1, this.bouquets.size()).clear();
                }
                catch (Exception e)
                {
                }
            }

            if (alarmsDisabled || advancedMode)
            {
                // Remove all excluded bouquets
                try
                {
                    Preferences p = Preferences.init(getContext(false));
                    String prefKey = p.resolveKey("excluded_bouquets");

                    Set<String> excludedBouquets = p.getPrefs().getStringSet(prefKey, null);

                    if (excludedBouquets != null && excludedBouquets.size() > 0)
                    {
                        for (int i = bouquets.size() - 1; i >= 0; i--)
                        {
                            ServiceList bouquetItem = bouquets.get(i);

                            if (excludedBouquets.contains(bouquetItem.bouquetRef))
                            {
                                bouquets.remove(i);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public final ArrayList getVpsServices()
    {
        ArrayList vpsRefs = new ArrayList();

        Preferences p = Preferences.init(getActivity());
        String tmpServices = p.getString2("VPS_SERVICES", "");

        String[] services = tmpServices.split(",");

        for (String s : services)
        {
            String newString = s.replace("#31#", ",");
            vpsRefs.add(newString);
        }
        return vpsRefs;
    }

    @SuppressWarnings("all")
    public final void updateMovies(String path, boolean notifyUpdate)
    {
        log("Movies: Start updating movielist for " + path, false, false, false);
        List<Movie> movies = null;
        movies = DreamEpgConnection.getInstance().getMovies(path, false);

        if (movies != null)
        {
            log("Movies: Received movieList for " + path + " #movies: " + movies.size(), false, false, false);

            for (Movie movie : movies)
            {
                if (path.startsWith("/hdd/movie"))
                {
                    if (movie.file != null && movie.file.startsWith("/media/hdd/movie"))
                    {
                        movie.file = movie.file.replace("/media/hdd/movie", "/hdd/movie");
                        movie.location = movie.location.replace("/media/hdd/movie", "/hdd/movie");
                        movie.serviceRefFile = movie.serviceRefFile.replace("/media/hdd/movie", "/hdd/movie");
                    }
                }
            }

            database.saveMovies(movies, path, Preferences.init(getContext(false)).getOtherProfileId(), true);
            log("Movies: Done saving movielist for " + path, false, false, false);

            if (notifyUpdate)
            {
                saveLocations(path, "MOVIE_DATA_AVAILABLE");
            }
        }
        else
        {
            log("Movies: Empty eventlist for " + path, false, false, false);
            saveLocations("Singleton: Empty movielist for " + path, "ERROR_OCCURED");
        }

        if (ScreenStateReceiver.screenOn)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    public final ServiceItem findServiceByRef(String serviceRef)
    {
        if (serviceRef != null)
        {
            Preferences p = Preferences.init(getContext(false));
            List<ServiceList> bouquets = getBouquetList(p.getOtherProfileId(), true, true);

            CopyOnWriteArrayList<ServiceList> tmpBouquets = new CopyOnWriteArrayList<ServiceList>(bouquets);

            for (ServiceList bouquetItem : tmpBouquets)
            {
                CopyOnWriteArrayList<ServiceItem> services = new CopyOnWriteArrayList<ServiceItem>(bouquetItem.getServices());

                for (ServiceItem service : services)
                {
                    if (serviceRef.equalsIgnoreCase(service.serviceName))
                    {
                        return service;
                    }
                }
            }
        }
        return null;
    }

    public final void clearEpgRequest()
    {
        DreamEpgConnection.getInstance().reportError("");
        new StringBuilder().append("/web/epgnow?bRef=");
        throw null;
    }

    public final ServiceItem findServiceByNameOrRef(ServiceList bouquet, String serviceNameOrRef)
    {
        if (serviceNameOrRef != null)
        {
            Preferences p = Preferences.init(getContext(false));
            List<ServiceList> bouquets = getBouquetList(p.getOtherProfileId(), true, true);

            CopyOnWriteArrayList<ServiceList> tmpBouquets = new CopyOnWriteArrayList<ServiceList>(bouquets);

            for (ServiceList bouquetItem : tmpBouquets)
            {
                if (bouquet == null || bouquetItem.bouquetRef.equals(bouquet.bouquetRef))
                {
                    for (ServiceItem service : (ArrayList<ServiceItem>) bouquetItem.getServices())
                    {
                        if ((service == null))
                        {
                            continue;
                        }

                        if ((serviceNameOrRef.equals(service.getReference())) || (serviceNameOrRef.equals(service.provider)))
                        {
                            return service;
                        }
                    }
                }
            }
        }
        return null;
    }

    public final void updatePicons()
    {
        if ((Preferences.getInstance().getBoolean2("check_usepicons", true) == false) || (Preferences.getInstance().getBoolean2("setup_complete", false) == false))
        {
            return;
        }

        // Collect all services from all bouquets
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();

        List<ServiceList> bouquets = null;

        if (isOldVersion())
        {
            try
            {
                // StrictMode protection
                if (Looper.myLooper() == Looper.getMainLooper())
                {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    AppController.log("Disabled strict mode", false, false, false);
                }

                bouquets = DreamEpgConnection.getInstance().getBouquets(getContext(false), false);
            }
            catch (Exception e)
            {
                // Fallback method
                bouquets = getInstance(getContext(false)).database.getBouquets(0, true, false);
            }
        }
        else
        {
            bouquets = getInstance(getContext(false)).database.getBouquets(0, true, false);
        }

        if (bouquets != null)
        {
            for (ServiceList bouquetItem : bouquets)
            {
                bouquetItem.getServices();
                List<ServiceItem> serviceList = bouquetItem.playableServices;

                if (isOldVersion())
                {
                    bouquetItem.getServices();
                    serviceList = bouquetItem.allServices;
                }

                for (ServiceItem service : serviceList)
                {
                    if (services.contains(service) == false)
                    {
                        services.add(service);
                    }
                }
            }

            DatabaseHelper db = this.database;

            try
            {
                Set<String> serviceRefs = new LinkedHashSet<String>();

                for (ServiceItem service : services)
                {
                    serviceRefs.add(service.getReference());
                }

                String inClause = DatabaseHelper.joinQuotedStrings(new ArrayList<String>(serviceRefs));
                Cursor cursor = db.database.query("picons", new String[]{"serviceid", "picon"}, "serviceid IN(" + inClause + ")",
                        null, null, null, null);

                try
                {
                    DreamEpgConnection.retryCount = 0;

                    // Only fetch picons if some services have none stored yet
                    if (cursor.getCount() != serviceRefs.size())
                    {
                        HashMap piconMap = DatabaseHelper.getServicesWithoutPicon(cursor, services);
                        log("Picons: Get picons for services " + piconMap.size(), false, false, false);

                        if (Preferences.init(db.context).getBoolean2("use_receiver", false))
                        {
                            DreamEpgConnection.getInstance().loadReceiverPicons(piconMap, db.context, piconMap.size(), db);
                        }

                        if (Preferences.init(db.context).getBoolean2("download_picons", true))
                        {
                            cursor.close();
                            cursor = db.database.query("picons", new String[]{"serviceid", "picon"},
                                    "serviceid IN(" + inClause + ")", null, null, null, null);

                            HashMap remainingPicons = DatabaseHelper.getServicesWithoutPicon(cursor, services);
                            remainingPicons.size();

                            DreamEpgConnection.downloadPicons(remainingPicons, db.context, remainingPicons.size(), db);
                        }

                        Preferences.init(db.context).setBoolean("maxPiconWidthUpdated", true);
                    }
                }
                catch (Throwable e)
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                    throw e;
                }

                cursor.close();
            }
            catch (OutOfMemoryError e)
            {
                log("OutOfMemory while loading picons", false, false, false);
            }
            catch (Exception e)
            {
                log("Exception while loading picons " + e.getMessage(), false, false, false);
            }
        }
    }

    public final int getColorResourceId(Activity a, int color)
    {
        try
        {
            if (a != null)
            {
                if (!colorCache.containsKey(color))
                {
                    colorCache.put(color, a.getResources().getColor(
                            a.getTheme().obtainStyledAttributes(new int[]{color}).getResourceId(0, 0)));
                }

                return ((Integer) colorCache.get(color)).intValue();
            }
            else
            {
                log("getColorResourceID for id " + color + " can not be fulfilled because not Mainactivity", false, false, false);
            }
        }
        catch (Exception e)
        {
            log("EXCEPTION getColorResourceID for id " + color + " can not be fulfilled because not Mainactivity", false, false, false);
        }

        return 0;
    }

    @SuppressWarnings("all")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void setStatusBarColor2(Activity a, int color)
    {
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && a != null)
            {
                a.getWindow().setStatusBarColor(color);
                if (isDarkTheme())
                {
                    int colorBackground = getColorResourceId(a, R.attr.colorListBackground);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        a.getWindow().setNavigationBarColor(colorBackground);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    public final String findServiceRefByName(String serviceName)
    {
        if (serviceName != null)
        {
            getBouquets();

            if (allBoxes != null)
            {
                for (ServiceList bouquetItem : allBoxes)
                {
                    bouquetItem.getServices();
                    for (ServiceItem service : (ArrayList<ServiceItem>) bouquetItem.allServices)
                    {
                        if (serviceName.equalsIgnoreCase(service.serviceName))
                        {
                            return service.getReference();
                        }
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public final void updateTags()
    {
        log("Singleton: Start updating tags", false, false, false);
        DreamEpgConnection deviceController = DreamEpgConnection.getInstance();
        List tags = null;

        try
        {
            tags = deviceController.fetchList("/web/gettags", new TagHandler());
        }
        catch (Exception e)
        {
        }

        if (tags != null)
        {
            log("Singleton: Received tags #" + tags.size(), false, false, false);

            DatabaseHelper db = database;
            db.database.beginTransactionNonExclusive();
            db.database.delete("tags", null, null);

            Date updateTimestamp = new Date();
            ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();

            // Create an entry in the database for every tag
            for (TimerName tag : (List<TimerName>) tags)
            {
                String tagName = tag.name.replace("\"", "");
                ContentValues values = new ContentValues();
                values.put("timestamp", DatabaseHelper.getDateTimeParser().format(updateTimestamp));
                values.put("tagname", tagName);
                valuesList.add(values);
            }

            for (ContentValues values : valuesList)
            {
                db.database.insert("tags", null, values);
            }

            db.database.setTransactionSuccessful();
            db.database.endTransaction();

            this.saveLocations(tags, "TAGS_DATA_AVAILABLE");
            return;
        }

        getTags();
    }

    public final Context getContext(boolean preferActivity)
    {
        if (preferActivity == true)
        {
            if (this.activityRef != null && this.activityRef.get() != null)
            {
                return activityRef.get();
            }
        }

        if (this.contextRef != null && contextRef.get() != null)
        {
            return contextRef.get();
        }

        if (this.activityRef != null && this.activityRef.get() != null)
        {
            return activityRef.get();
        }

        return null;
    }

    @SuppressWarnings("null")
    public final ArrayList getServicesByName(String serviceName, boolean useCache)
    {
        if (useCache && cache.size() == 0)
        {
            CopyOnWriteArrayList<ServiceList> tmpBouquets = new CopyOnWriteArrayList<ServiceList>(getBouquets());

            for (ServiceList bouquetItem : tmpBouquets)
            {
                CopyOnWriteArrayList<ServiceItem> tmpServices = new CopyOnWriteArrayList<ServiceItem>(bouquetItem.getServices());
                for (ServiceItem serviceItem : tmpServices)
                {
                    if (!cache.containsKey(normalizeChannelName(serviceItem.serviceName, true)))
                    {
                        cache.put(normalizeChannelName(serviceItem.serviceName, true), new ArrayList());
                    }

                    ((List) cache.get(normalizeChannelName(serviceItem.serviceName, true))).add(serviceItem);
                }
            }
        }

        ArrayList matchingServices = new ArrayList();
        // Leeres Ergebnis für leeren Suchbegriff
        if (serviceName == null)
        {
            return matchingServices;
        }

        if (useCache)
        {
            List cachedList = (List) cache.get(normalizeChannelName(serviceName, true));
            if (cachedList != null)
            {
                matchingServices = new ArrayList(cachedList);
            }
            else
            {
                return null;
            }
        }
        else
        {
            // Do naive approach without cache
            for (ServiceList bouquetItem : getBouquets())
            {
                for (ServiceItem serviceItem : (ArrayList<ServiceItem>) bouquetItem.getServices())
                {
                    if (serviceName.equalsIgnoreCase(serviceItem.serviceName))
                        if (!matchingServices.contains(serviceItem))
                        {
                            matchingServices.add(serviceItem);
                        }
                }
            }
        }

        return (ArrayList) matchingServices;
    }

    @SuppressWarnings("unchecked")
    public final void updateLocations(boolean generateUpdates)
    {
        locations = database.loadLocations(
                Preferences.init(getContext(false)).getOtherProfileId(), true);
        includeSubdirs = true;

        if (generateUpdates)
        {
            saveLocations(locations, "LOCATIONS_DATA_AVAILABLE");
            saveLocations(locations, "LOCATIONS_DATA_CHANGED");
        }
    }

    public final boolean updateTimers(boolean generateUpdates, boolean vpsDelta)
    {
        boolean showNotification = false;

        if (!dbOpen)
        {
            dbOpen = true;
        }
        else
        {
            log("Skipping timer update because already running", false, false, false);
            return false;
        }

        try
        {
            log("Singleton: Start updating timerlist", false, false, false);

            int enableVPS = 0;

            if (Preferences.init(getActivity()).getBoolean2("check_timer_vps", false))
            {
                if (!Preferences.init(getContext(false)).getBoolean2("vps_openwebif", false))
                {
                    enableVPS = 1;
                }
            }

            List<TimerEntry> timers = null;

            // Step 1: Check timers without VPS for changes
            if (vpsDelta && enableVPS == 1)
            {
                showNotification = timersChanged(DreamEpgConnection.getInstance().getTimers(false, false));

                if (showNotification)
                {
                    // Step 2: Update timers with VPS
                    timers = DreamEpgConnection.getInstance().getTimers(Preferences.init(getActivity()).getBoolean2("check_timer_vps", false), false);
                }
                else
                {
                    return false;
                }
            }
            else
            {
                timers = DreamEpgConnection.getInstance().getTimers(Preferences.init(getActivity()).getBoolean2("check_timer_vps", false), false);
                showNotification = false;
            }

            if (timers != null)
            {
                if (vpsDelta)
                {
                    showNotification = timersChanged(timers);
                }
                else
                {
                    showNotification = true;
                }

                log("Singleton: Received timerlist #events: " + timers.size(), false, false, false);

                if (!vpsDelta || showNotification)
                {
                    boolean limitedMode = alarmsDisabled || advancedMode;
                    database.saveTimers(Preferences.init(getContext(false)).getOtherProfileId(), timers, false, limitedMode);

                    this.listeners2 = new CopyOnWriteArrayList<TimerEntry>();
                    this.listeners2.addAll(DatabaseHelper.readTimers(database.queryTimers(0)));

                    log("Singleton: Done saving timerlist " + this.listeners2.size(), false, false, false);

                    if (vpsDelta)
                    {
                        TaskManager.getInstance(getActivity()).addTask(new EventMessage(4, true, false, false));
                    }
                }

                scheduleTimerAlarms(null);

                if (generateUpdates)
                {
                    saveLocations(this.activeService, "TIMER_DATA_AVAILABLE");
                }
            }
            else
            {
                log("Singleton: Empty timerlist", false, false, false);
                if (generateUpdates)
                {
                    saveLocations("Singleton: Empty timerlist", "ERROR_OCCURED");
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            dbOpen = false;
        }
        return showNotification;
    }

    @SuppressWarnings("null")
    public final ArrayList getBouquetServices(ServiceList b)
    {
        if (b != null)
        {
            List<ServiceList> bouquets = (ArrayList<ServiceList>) getBouquetList(Preferences.init(getContext(false)).getOtherProfileId(), false, true);

            for (ServiceList bouquetItem : bouquets)
            {
                if (b.equals(bouquetItem) == true)
                {
                    bouquetItem.getServices();
                    return bouquetItem.playableServices;
                }
            }
        }
        return null;
    }

    public final void refreshTimerList()
    {
        log("Refresh cached timer list", false, false, false);
        listeners2 = new CopyOnWriteArrayList<TimerEntry>();
        listeners2.addAll(DatabaseHelper.readTimers(database.queryTimers(0)));
    }

    public final boolean shouldUseHdIcon()
    {
        if (this.getScreenWidth() > 1700 || this.getScreenHeight() > 1700 || Preferences.init(getContext(false)).getBoolean2("alwaysHDIcon", false))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public final ArrayList getBouquetServicesByRef(String bouquetRef)
    {
        if (bouquetRef != null)
        {
            List<ServiceList> bouquets = (ArrayList<ServiceList>) getBouquetList(Preferences.init(getContext(false)).getOtherProfileId(), false, true);

            for (ServiceList bouquetItem : bouquets)
            {
                if (bouquetRef.equals(bouquetItem.bouquetRef) || bouquetRef.equals(bouquetItem.bouquetName))
                {
                    bouquetItem.getServices();
                    return bouquetItem.playableServices;
                }
            }
        }
        return null;
    }

    public final void clearCaches()
    {
        DatabaseHelper db = database;

        db.channelCache.clear();
        db.pendingEntries.clear();
        db.bouquetIds.clear();
        db.pendingIds = null;
    }

    public final boolean shouldUseLargePicons()
    {
        if (shouldUseHdIcon())
        {
            Preferences p = Preferences.init(getContext(false));

            long maxPiconWidth = p.getLong2("maxPiconWidth", 100L);

            if (maxPiconWidth > 200)
            {
                return true;
            }
        }

        return false;
    }

    public final void wakeUpWifi(Context context)
    {
        try
        {
            WifiManager wifiManager;

            if (this.activityRef != null && activityRef.get() != null)
            {
                wifiManager = (WifiManager) this.activityRef.get().getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
            }
            else
            {
                wifiManager = (WifiManager) context.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
            }

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if ((ni != null) && (ni.isConnectedOrConnecting() == false))
            {
                AppController.log("WiFi not connected or connecting. Trying to reconnect...", false, false, false);

                wifiManager.setWifiEnabled(true);
                wifiManager.reconnect();
                wifiManager.pingSupplicant();

                // Wait for wifi connection
                Thread.sleep(5 * 1000);
                ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }

            if ((ni != null) && (ni.isConnectedOrConnecting() == false))
            {
                AppController.log("WiFi not connected or connecting. Starting scan...", false, false, false);

                wifiManager.setWifiEnabled(true);
                wifiManager.startScan();
                wifiManager.pingSupplicant();

                // Wait for wifi connection
                Thread.sleep(10 * 1000);
                ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if ((ni != null) && (ni.isConnectedOrConnecting() == false))
                {
                    AppController.log("WiFi not connected or connecting.", false, false, false);
                }
            }
        }
        catch (Exception e)
        {
            AppController.log("Exception wakeUpWifi " + e.getMessage(), false, false, false);
        }
    }

    public final String formatDate(Date date, boolean isTomorrow, boolean showExtendedDate, boolean showCalWeek, boolean showDayMonth, boolean includeCalendarWeek, boolean shortFormat)
    {
        if (date != null)
        {
            Date dateNow = new Date();
            String dateString = DatabaseHelper.getDateFormat().format(dateNow);
            String dateString2 = DatabaseHelper.getDateFormat().format(date);

            // Build string for next day
            Calendar nextDay = Calendar.getInstance();
            nextDay.add(Calendar.DAY_OF_YEAR, 1);
            String dateNextDay = DatabaseHelper.getDateFormat().format(nextDay.getTime());

            if (dateString.equals(dateString2))
            {
                return shortFormat ? getResourceString(R.string.today_short) : getResourceString(R.string.today);
            }
            else if (dateNextDay.equals(dateString2))
            {
                return shortFormat ? getResourceString(R.string.tomorrow_short) : getResourceString(R.string.tomorrow);
            }
            else if (showExtendedDate)
            {
                if (DatabaseHelper.dateFormatZ == null)
                {
                    DatabaseHelper.dateFormatZ = DateFormatter.getInstance(DatabaseHelper.getTimePattern(9), DatabaseHelper.getLocale());
                }

                return (DatabaseHelper.dateFormatZ).format(date);
            }
            else if (isTomorrow)
            {
                if (showCalWeek)
                {
                    if (shortFormat)
                    {
                        return DatabaseHelper.getWeekdayShortFormat().format(date).substring(0, 2)
                                + " " + DatabaseHelper.getDayMonthFormat().format(date);
                    }
                    else
                    {
                        return DatabaseHelper.getWeekdayShortFormat().format(date).substring(0, 2)
                                + " " + DatabaseHelper.getDayMonthFormat().format(date);
                    }
                }
                else
                {
                    if (DatabaseHelper.dateFormatY == null)
                    {
                        DatabaseHelper.dateFormatY = DateFormatter.getInstance(DatabaseHelper.getTimePattern(7), DatabaseHelper.getLocale());
                    }
                    return (DatabaseHelper.dateFormatY).format(date);
                }
            }
            else if (showDayMonth)
            {
                if (DatabaseHelper.dateFormatY == null)
                {
                    DatabaseHelper.dateFormatY = DateFormatter.getInstance(DatabaseHelper.getTimePattern(7), DatabaseHelper.getLocale());
                }

                return (DatabaseHelper.dateFormatY).format(date);
            }
            else
            {
                if (includeCalendarWeek)
                {
                    return DatabaseHelper.getWeekdayLongDateFormat().format(date);
                }
                else
                {
                    return DatabaseHelper.getWeekdayDateFormat().format(date);
                }
            }
        }
        else
        {
            return "";
        }
    }

    public final void refreshBouquets(boolean sort)
    {
        if (!bouquetsReady)
        {
            bouquets.clear();
            database.bouquets = null;
            getBouquetList(Preferences.init(getContext(false)).getOtherProfileId(), true, sort);
        }

        getInstance(getContext(false)).saveLocations(null, "BOUQUET_DATA_AVAILABLE");
    }

    public final ServiceList getDefaultBouquet()
    {
        if (activeService == null)
        {
            List<ServiceList> tmpBouquets = getBouquets();

            if (tmpBouquets != null && tmpBouquets.size() > 0)
            {
                activeService = tmpBouquets.get(0);
            }

            if (activeService == null)
            {
                log("ERROR: Default bouquet seems to be empty. Size: " + ((tmpBouquets != null) ? Integer.valueOf(tmpBouquets.size()) : "NULL"), false, false, false);
            }
        }

        return activeService;
    }

    public final ArrayList getTags()
    {
        Cursor c = null;
        ArrayList tagList = new ArrayList();

        SQLiteDatabase db = this.database.database;

        if (db != null)
        {
            c = db.query("tags", null, null, null, null, null, "tagname");
        }

        if (c != null)
        {
            if (c.getCount() > 0)
            {
                int tagNameColumn = c.getColumnIndex("tagname");

                // Move to first element in cursor
                c.moveToFirst();

                while (c.isAfterLast() == false)
                {
                    TimerName t = new TimerName();
                    t.name = c.getString(tagNameColumn);
                    tagList.add(t);
                    c.moveToNext();
                }
            }
        }
        if (null != c && !c.isClosed())
        {
            c.close();
        }

        return tagList;
    }

    public final String getMoviePath(String moviePath)
    {
        boolean hasMovieFlag = false;
        boolean hasMediaFlag = false;

        for (String movieDevice : getInstance(getContext(false)).getLocations(null, false, false).paths)
        {
            if ("hddmovie".equals(movieDevice.replace("/", "")))
            {
                hasMovieFlag = true;
            }
            if ("mediahddmovie".equals(movieDevice.replace("/", "")))
            {
                hasMediaFlag = true;
            }
        }
        if (hasMovieFlag)
        {
            moviePath = "/hdd/movie";
        }
        else if (hasMediaFlag)
        {
            moviePath = "/media/hdd/movie";
        }
        return moviePath;
    }

    public static boolean globalOption = false;
    public static boolean globalSetting = false;

    public static int idOffset = 1000;

    public ServiceList currentBouquet;
    public ChannelCache channelCacheData = null;
    public static boolean stateFlag = false;

    public final String resolveTheme(Context c) {
        if (c == null && activityRef != null && activityRef.get() != null) {
            c = activityRef.get();
        }
        if (c == null && contextRef != null && contextRef.get() != null) {
            c = contextRef.get();
        }

        String tempTheme = Preferences.init(c).getString("theme_id", "light");
  
        if ("auto".equals(Preferences.init(c).getString("theme_id_type", "auto"))) {
            if (c != null && c.getResources() != null && c.getResources().getConfiguration() != null) {
                try {
                    int currentNightMode = c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                    switch (currentNightMode) {
                        case Configuration.UI_MODE_NIGHT_NO:  
                            tempTheme = Preferences.init(c).getString("theme_id_light", "light");
                            break;
                        case Configuration.UI_MODE_NIGHT_YES: 
                            tempTheme = Preferences.init(c).getString("theme_id_dark", "dark");
                            break;
                        case Configuration.UI_MODE_NIGHT_UNDEFINED:
                            break;
                    }
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }

        return tempTheme;
    }
    public final ChannelSettings getDefaultService(String serviceRef) {
        if (defaultServices == null) {
            defaultServices = new HashMap<>();
            ChannelSettings sett;
            Cursor sc = database.database.query("default_services", null, null, null, null, null, null);
            try {
                sc.moveToFirst();
                int tableIndexSRef = sc.getColumnIndexOrThrow("serviceref");
                int tableIndexAspect = sc.getColumnIndexOrThrow("aspect");
                int tableIndexAudio = sc.getColumnIndexOrThrow("audio");
                int tableIndexSubtitle = sc.getColumnIndexOrThrow("subtitle");
                int tableIndexPlayer = sc.getColumnIndexOrThrow("player");
                int tableIndexHW = sc.getColumnIndexOrThrow("hw");
                int tableIndexDelay = sc.getColumnIndexOrThrow("delay");

                while (!sc.isAfterLast()) {
                    String foundServiceRef = sc.getString(tableIndexSRef);
                    sett = new ChannelSettings(sc.getString(tableIndexSRef), sc.getInt(tableIndexAspect), sc.getInt(tableIndexAudio), sc.getInt(tableIndexSubtitle),
                            sc.getString(tableIndexPlayer), sc.getInt(tableIndexHW), sc.getInt(tableIndexDelay));
                    defaultServices.put(foundServiceRef, sett);
                    sc.moveToNext();
                }
            } finally {
                sc.close();
            }
        }

        return (ChannelSettings) defaultServices.get(serviceRef);
    }


    public final ThreadPoolExecutor getThreadPool() {

        if (executor == null || executor != null && executor.getActiveCount() > 90) {
            executor = new ThreadPoolExecutor(1, 100, 3L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
            log("ThreadPool: Creating new threadpool", false, false, false);
        } else if (backgroundExecutor != null && backgroundExecutor.getActiveCount() > 90) {
            backgroundExecutor = new ThreadPoolExecutor(1, 100, 3L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
            log("ThreadPool: Creating new threadpool for UI", false, false, false);
        }

        if (executor.getActiveCount() > 10) {
            log("ThreadPool: Number of threads: " + executor.getActiveCount(), false, false, false);
        }

        if (executor.getQueue().size() > 10) {
            log("ThreadPool: Number of queue entries: " + executor.getActiveCount(), false, false, false);
        }

        return executor;
    }

    public final ArrayList buildOverviewList(int type, boolean refreshList, boolean prime, boolean round) {

        ArrayList list = (ArrayList) eventMap.get(type);

        if (!refreshList || list == null) {
            list = new ArrayList();
            eventMap.remove(type);
            eventMap.put(type, list);

            // Startzeit zu aktuell wechseln, Zeit auf jede Stunde
            // Sonst nur ab eigener PrimeTime wechseln
            long tableTime = Preferences.init(getContext(false)).getLong("prime_time", 0L);
            boolean prime2 = Preferences.init(getContext(false)).getBoolean("check_overview_onlyprime", true) || prime;
            int result = 20;
            int result2 = 15;

            GregorianCalendar cal;
            if (tableTime > 0) {
                cal = new GregorianCalendar();
                cal.setTimeInMillis(tableTime);
                result = cal.get(Calendar.HOUR_OF_DAY);
                result2 = cal.get(Calendar.MINUTE);
            }

            GregorianCalendar calPrime = new GregorianCalendar();
            calPrime.set(Calendar.HOUR_OF_DAY, result);
            calPrime.set(Calendar.MINUTE, result2);
            calPrime.set(Calendar.SECOND, 0);
            calPrime.set(Calendar.MILLISECOND, 0);

            int primeDay = calPrime.get(Calendar.DAY_OF_YEAR);

            if (!prime) {
                String prefix = getResourceString(R.string.soon);
                DatedMessage add = new DatedMessage(new Date(), prefix);
                list.add(add);
                prefix = getResourceString(R.string.prime);
                add = new DatedMessage(calPrime.getTime(), prefix);
                list.add(add);
            }
            String prefix = getResourceString(R.string.now);
            DatedMessage add = new DatedMessage(new Date(), prefix);
            list.add(add);

            DatedMessage result3 = null;

            TimeZone timeZone = getConfiguredTimeZone();

            // Start at full hour
            GregorianCalendar calNow = new GregorianCalendar(timeZone);
            calNow.set(GregorianCalendar.MINUTE, 0);
            calNow.set(GregorianCalendar.SECOND, 0);
            calNow.set(GregorianCalendar.MILLISECOND, 0);

            if (round)
                calNow.set(GregorianCalendar.HOUR, 0);

            int MAX = 336;

            GregorianCalendar calSub;

            for (int i = 0; i < MAX; i++) {

                calNow.add(Calendar.HOUR_OF_DAY, 1);

                if (i == 0) {

                    lastUpdate = calNow.getTime();

                }

                if (!prime2 || calNow.get(Calendar.DAY_OF_YEAR) == primeDay || (calNow.get(Calendar.DAY_OF_YEAR) == primeDay + 1 && calNow.get(Calendar.HOUR_OF_DAY) < 4)) {
                    String title = "";

                    if (!prime) {

                        title = getInstance(getContext(false)).formatDate(calNow.getTime(), true)
                                + " ";

                        if (DatabaseHelper.timeFormatter == null) {
                            String pattern = DatabaseHelper.getTimePattern(1);
                            DatabaseHelper.timeFormatter = DateFormatter.getInstance(getConfiguredTimeZone(), DatabaseHelper.getLocale(), pattern);
                        }
                        title = title + DatabaseHelper.timeFormatter.format(calNow.getTime());

                        result3 = new DatedMessage(calNow.getTime(), title);
                        list.add(result3);

                    }

                }

                if (calNow.get(Calendar.HOUR_OF_DAY) == result && (calNow.get(Calendar.DAY_OF_YEAR) != primeDay || prime)) {

                    String title = "";
                    calSub = calNow;
                    calSub.set(Calendar.MINUTE, result2);
                    title = getInstance(getContext(false)).formatDate(calNow.getTime(), true)
                            + " ";

                    title = title + getResourceString(R.string.prime);
                    result3 = new DatedMessage(calNow.getTime(), title);
                    list.add(result3);

                    calSub.set(Calendar.MINUTE, 0);
                }

            }
        }

        return list;

    }

    public final void releaseWakeLocks() {
        log("removeWakeLock()", false, false, false);

        try {
            if (wakeLock != null) {
                log("Removing wakelock", false, false, false);
                wakeLock.release();
                wakeLock = null;
            }

            if (wifiLock != null) {
                log("Removing Wifi Lock", false, false, false);
                wifiLock.release();
                wifiLock = null;
            }
        } catch (Exception e) {

            log("ERROR removing Wakelock: " + e, false, false, false);

        }

    }

    public final Drawable getThemeDrawable(int resId) {

        Drawable result = null;
        if (activityRef != null && activityRef.get() != null) {

            if (!attributeCache.containsKey(resId)) {
                TypedArray ta = activityRef.get().getTheme().obtainStyledAttributes(new int[]{resId});
                int tempColor = ta.getResourceId(0, 0);
                attributeCache.put(resId, tempColor);
            }

            result = activityRef.get().getResources().getDrawable((int) attributeCache.get(resId));
        }

        return result;

    }

    public final TimerEntry findOverlappingTimer(EpgEvent result) {

        CopyOnWriteArrayList timerList = getTimers();
        Preferences.getInstance().getInt(2, "timer_before");
        Preferences.getInstance().getInt(7, "timer_after");

        TimerEntry resultTimer = null;

        // Check for existing timer for this event
        if (timerList != null && result != null) {
            for (Iterator it = timerList.iterator(); it.hasNext(); ) {
                TimerEntry entry = (TimerEntry) it.next();

                boolean isRepeating = entry.timerId == 1;
                if (isRepeating)
                    continue;

                String timerChannel = entry.getChannel();
                if (timerChannel.contains("::")) {
                    timerChannel = timerChannel.substring(0, timerChannel.indexOf("::") + 1);
                }

                String eventChannel = result.getServiceRef();
                if (eventChannel.contains("::")) {
                    eventChannel = eventChannel.substring(0, eventChannel.indexOf("::") + 1);
                }

                if (timerChannel.equals(eventChannel) && result.startTime != null && result.endTime != null && entry.begin != null && entry.end != null) {
                    long start = result.startMillis;
                    long end = result.endMillis;
                    if (start == 0) {
                        start = new Date().getTime();
                    }
                    if (end == 0) {
                        end = new Date().getTime();
                    }

                    if (entry.startTimestamp <= start && entry.endTimestamp >= end) {

                        if (resultTimer != null) {
                            return entry;
                        }

                        // New exact match found
                        if (resultTimer == null) {
                            resultTimer = entry;
                        }
                    }
                }
            }
        }

        return resultTimer;
    }

    public final void resetEpg() {
        if (!bouquetsReady) {
            bouquets.clear();
            database.bouquets = null;
        }

    }

    public final void scheduleTimerAlarms(Integer ignore) {

        if (alarmsDisabled || advancedMode) {
            return;
        }

        int ignoreId;
        if (ignore != null)
            ignoreId = ignore;
        else
            ignoreId = -1;

        log("addAlarmForNextTimerEvents() Ignore: " + ignoreId, false, false, false);

        // Check which timers should be active
        ArrayList ignoreList = new ArrayList();
        try {

            NotificationManager mNotificationManager = (NotificationManager) getContext(false).getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < mNotificationManager.getActiveNotifications().length; i++) {
                    int id = mNotificationManager.getActiveNotifications()[i].getId();
                    if (activeTimers.containsKey(id)) {
                        TimerEntry entry = (TimerEntry) activeTimers.get(id);
                        // Check if really exists
                        boolean found = false;
                        for (TimerEntry pl2 : listeners2) {
                            if (pl2.matches(entry)) {
                                found = true;
                            }
                        }

                        if (found) {
                            ignoreList.add(id);
                            log("Active notifications ignored " + mNotificationManager.getActiveNotifications()[i].getId(), false, false, false);
                        }

                    }
                }
            }

            AlarmManager mgr = (AlarmManager) getContext(false).getSystemService(Context.ALARM_SERVICE);
            // Clear timers that are not active

            ArrayList pendingDelete = new ArrayList();
            for (Iterator it = activeTimers.keySet().iterator(); it.hasNext(); ) {
                Integer id = (Integer) it.next();

                if (!ignoreList.contains(id) && id != ignoreId) {

                    // Cancel alarm
                    log("Cancelling timer because it is not active " + id, false, false, false);

                    Intent notificationIntentPap = new Intent(getContext(false), NotificationAlarmReceiver.class);
                    PendingIntent deleteIntentPap = PendingIntent.getBroadcast(getContext(false), id, notificationIntentPap, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
                    mNotificationManager.cancel(id);
                    mgr.cancel(deleteIntentPap);
                    mgr.cancel(PendingIntent.getBroadcast(getContext(false), id + 1000, notificationIntentPap, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));

                    pendingDelete.add(id);
                }
            }

            for (Iterator listx = pendingDelete.iterator(); listx.hasNext(); ) {
                Integer id = (Integer) listx.next();
                activeTimers.remove(id);
            }

        } catch (Exception e) {
            logException("Exception cancelling timers ", e);
        }

        if (Preferences.init(getContext(false)).getBoolean("check_timer_notification", true)) {

            getTimers();
            if (listeners2 != null && listeners2.size() > 0) {

                TimerEntry last = null;
                Date currentDate = getCurrentDate();

                for (TimerEntry e : listeners2) {

                    boolean skip = false;
                    // First check if should be ignored
                    for (Iterator it2 = ignoredTimerIds.iterator(); it2.hasNext(); ) {
                        Integer v = (Integer) it2.next();
                        if (e != null && v != null && e.keyHash() == v) {
                            skip = true;
                        }
                    }

                    if (skip)
                        continue;

                    // Now check if is active

                    skip = false;
                    for (Iterator it2 = activeTimers.keySet().iterator(); it2.hasNext(); ) {
                        Integer v = (Integer) it2.next();
                        TimerEntry act = (TimerEntry) activeTimers.get(v);
                        if (act != null && act.matches(e)) {
                            skip = true;
                        }
                    }

                    if (skip)
                        continue;

                    // After the first scheduled timer, go on only while the timers overlap it

                    if (last != null) {
                        if (!(e.end != null && e.end.after(currentDate) && e.begin != null && last.end != null && e.begin.before(last.end))) {
                            return;
                        }
                    }

                    if (e.end != null && e.end.after(currentDate)) {
                        if (!ignoreList.contains(e.keyHash()) && e.keyHash() != ignoreId) {
                            log("Add timer notification " + e.keyHash(), false, false, false);
                            int id = e.keyHash();
                            Date scheduleDate = e.begin;
                            Date now = getCurrentDate();

                            if (scheduleDate.before(now)) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(now);
                                cal.add(Calendar.SECOND, 5);
                                scheduleDate = cal.getTime();
                            }

                            Intent notificationIntent = new Intent(getContext(false), NotificationAlarmReceiver.class);
                            notificationIntent.putExtra("timerid", id);
                            notificationIntent.putExtra("action", "NOTIFY");

                            log("Adding title " + e.title, false, false, false);

                            notificationIntent.putExtra("title", e.title);
                            String desc = "";
                            if (e.description != null && e.description.length() != 0 && e.location != null && e.location.length() != 0) {

                                if (e.location.equals(e.description))
                                    desc = e.description;
                                else if (e.description.contains(e.location))
                                    desc = e.description;
                                else if (e.location.contains(e.description))
                                    desc = e.location;
                                else
                                    desc = e.description + " " + e.location;
                            } else
                                desc = (e.description != null ? e.description : "") + (e.location != null ? e.location : "");

                            notificationIntent.putExtra("desc", desc);
                            notificationIntent.putExtra("start", DatabaseHelper.getDateTimeParser().format(scheduleDate.getTime()));

                            if (e.end != null)
                                notificationIntent.putExtra("end", DatabaseHelper.getDateTimeParser().format(e.end.getTime()));
                            PendingIntent contentIntent = PendingIntent.getBroadcast(getContext(false), id, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

                            // Store as active
                            activeTimers.put(id, e);
                            AlarmManager alarmManager = (AlarmManager) getContext(false).getSystemService(Context.ALARM_SERVICE);
                            log("Adding notification alarm ID " + id + " Timer: " + e.title + " Time: " + DatabaseHelper.getDateTimeParser().format(scheduleDate.getTime()), false, false, false);

                            setExactAlarm(alarmManager, scheduleDate, contentIntent);

                        }
                        last = e;
                    }
                }

            }

        }

    }

    public final int getThemeAttributeId(int resId) {

        int result = 0;

        if (activityRef != null && activityRef.get() != null) {

            if (!attributeCache.containsKey(resId)) {
                TypedArray ta = activityRef.get().getTheme().obtainStyledAttributes(new int[]{resId});
                int tempColor = ta.getResourceId(0, 0);
                attributeCache.put(resId, tempColor);
            }

            result = (int) attributeCache.get(resId);

        }

        return result;

    }

    public final CopyOnWriteArrayList getTimers() {
        if (listeners2 == null) {
            listeners2 = new CopyOnWriteArrayList<>();
            listeners2.addAll(DatabaseHelper.readTimers(database.queryTimers(0)));
        }

        return listeners2;
    }

    public final void clearCaches2() {
        colorCache.clear();
        attributeCache.clear();
    }

    public final void scheduleCancelAlarm(int timerid, Date time) {

        Intent notificationIntent = new Intent(getContext(false), NotificationAlarmReceiver.class);
        notificationIntent.putExtra("timerid", timerid);
        notificationIntent.putExtra("action", "CANCEL");
        PendingIntent contentIntent = PendingIntent.getBroadcast(getContext(false), timerid + 1000, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getContext(false).getSystemService(Context.ALARM_SERVICE);
        log("Adding notification cancel alarm ID " + timerid + ": " + DatabaseHelper.getDateTimeParser().format(time.getTime()), false, false, false);
        setExactAlarm(alarmManager, time, contentIntent);

    }

    public final void addExcludedFolder(String path) {

        if (path != null && path.length() > 0) {
            if (!path.endsWith("/")) {
                path += "/";
            }
            path = path.replace("'", "");
            path = path.replace("\"", "");

            LocationList result = getLocations(null, false, false);
            if (!result.paths.contains(path)) {
                result.paths.add(path);
                database.saveLocations(result, Preferences.init(getContext(false)).getCurrentProfile());
            }
        }

    }

    public final void addListener(PropertyChangeListener listener) {

        listeners.size();
        if (!listeners.contains(listener)) {

            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).getClass().equals(listener.getClass())) {
                    listeners.remove(i);
                }
            }

            listeners.add(listener);
        }

    }

    public final Integer getGenreCode(String genre) {

        if (genre == null || genre.length() == 0)
            return null;

        if (bouquetMap == null) {

            bouquetMap = new HashMap<>();
            bouquetMap.put("Information", 0x20);
            bouquetMap.put("Magazin", 0x22);
            bouquetMap.put("Boulevardmagazin", 0x22);
            bouquetMap.put("Reportage", 0x20);
            bouquetMap.put("Infotainment", 0x20);
            bouquetMap.put("Wetter", 0x20);
            bouquetMap.put("Kurznachrichten", 0x20);
            bouquetMap.put("Boulevard-Magazin", 0x22);
            bouquetMap.put("Dokutainment", 0x22);
            bouquetMap.put("Doku-Reihe", 0x22);
            bouquetMap.put("Reportagereihe", 0x22);
            bouquetMap.put("Service", 0x22);
            bouquetMap.put("Scripted", 0x80);
            bouquetMap.put("Reality", 0x80);
            bouquetMap.put("Scripted Reality", 0x80);
            bouquetMap.put("Reality-TV", 0x80);
            bouquetMap.put("Reality-Doku", 0x80);
            bouquetMap.put("Krankenhaus-Serie", 0x80);
            bouquetMap.put("Reality-Dokusoap", 0x80);
            bouquetMap.put("Doku-Soap", 0x80);
            bouquetMap.put("Doku-Serie", 0x80);
            bouquetMap.put("Doku-Experiment", 0x80);
            bouquetMap.put("Dokumentation", 0x80);
            bouquetMap.put("Arzt-Serie", 0x80);
            bouquetMap.put("Telenovela", 0x80);
            bouquetMap.put("Late Night Show", 0x30);
            bouquetMap.put("Show", 0x30);
            bouquetMap.put("Musikshow", 0x30);
            bouquetMap.put("Quiz-Show", 0x30);
            bouquetMap.put("Clipshow", 0x30);
            bouquetMap.put("Casting-Show", 0x30);
            bouquetMap.put("Gala", 0x33);
            bouquetMap.put("Talk", 0x33);
            bouquetMap.put("Crime-Serie", 0x11);
            bouquetMap.put("Fantasy", 0x13);
            bouquetMap.put("Fantastisch", 0x13);
            bouquetMap.put("Mystery", 0x13);
            bouquetMap.put("Science-Fiction", 0x13);
            bouquetMap.put("Komödie", 0x14);
            bouquetMap.put("Romantic Comedy", 0x16);
            bouquetMap.put("Fernsehfilm", 0x10);
            bouquetMap.put("Fernsehserie", 0x10);
            bouquetMap.put("Spielfilm", 0x10);
            bouquetMap.put("Thriller", 0x11);
            bouquetMap.put("Thriller-Serie", 0x11);
            bouquetMap.put("Comedy", 0x14);
            bouquetMap.put("Drama", 0x15);
            bouquetMap.put("Dramedy", 0x15);
            bouquetMap.put("Action", 0x11);
            bouquetMap.put("Action-Serie", 0x11);
            bouquetMap.put("Krimi", 0x11);
            bouquetMap.put("Krimi-Serie", 0x11);
            bouquetMap.put("Abenteuer", 0x12);
            bouquetMap.put("Western", 0x12);
            bouquetMap.put("Monumentalfilm", 0x17);
            bouquetMap.put("Sitcom", 0x83);
            bouquetMap.put("Wissensmagazin", 0x90);
            bouquetMap.put("Koch-Doku", 0xA5);
            bouquetMap.put("Kochshow", 0xA5);
            bouquetMap.put("Sport", 0x40);
            bouquetMap.put("Zeichentrick", 0x50);
            bouquetMap.put("Animation", 0x50);
            bouquetMap.put("Familie", 0x50);
            bouquetMap.put("Märchenfilm", 0x50);
            bouquetMap.put("Kinderfilm", 0x50);
            bouquetMap.put("Familienfilm", 0x50);

        }

        if (!bouquetMap.containsKey(genre) && genre.contains("-"))
            return (Integer) bouquetMap.get(genre.substring(genre.indexOf("-") + 1));
        else if (!bouquetMap.containsKey(genre) && genre.contains(" "))
            return (Integer) bouquetMap.get(genre.substring(genre.indexOf(" ") + 1));
        else
            return (Integer) bouquetMap.get(genre);
    }

    public static boolean restrictedMode = false;
    public static boolean modeFlag = false;
    public static boolean wifiHandlingDisabled = false;
    public static boolean optionFlag = false;
    public static SharedState sharedState = null;
    public static int globalCounter = 0;
    public String currentTheme;
    public ServiceList serviceList;
    public List<Genre> genres;
    public boolean activeFlag = false;
    public DatabaseHelper databaseHelper = null;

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

    public final String getGenreName(Context context, Integer num, boolean z10) {
        if (num != null) {
            List<Genre> list = this.genres;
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
                        if (num.intValue() < 16) {
                            genre = null;
                        } else {
                            genre = new Genre(num.intValue(), de.zenrotec.dreamepg.player.R.string.genre_movie);
                        }
                    }
                    if (genre != null) {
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

    public final String getTrashDir() {
        String string2 = Preferences.init(getContext(false)).getString2("edittext_trash_dir", "/hdd/movie/.Trash");
        if (!string2.endsWith("/")) {
            return string2 + "/";
        }
        return string2;
    }

    public final StatusInfo buildStatusInfo(Activity context) {
        BouquetEntry bouquet = DreamEpgConnection.getInstance().getDeviceAbout();
        if (bouquet == null) {
            return new StatusInfo(0, true, null);
        }
        int size = bouquet.entries.size();
        boolean upToDate = DreamEpgConnection.getInstance().isPoweredOn();
        if (!upToDate) {
            getInstance(getContext(false)).findServiceByRef(bouquet.description);
        }
        try {
            if (!restrictedMode && !wifiHandlingDisabled) {
                WifiManager.calculateSignalLevel(((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi(), 5);
            }
            ((ConnectivityManager) getContext(false).getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType();
        } catch (Exception e10) {
        }
        getInstance(context);
        if (!restrictedMode) {
            getInstance(getContext(false));
            List<TimerEntry> timers = DreamEpgConnection.getInstance().getTimers(false, false);
            return new StatusInfo(size, upToDate, filterActiveTimers(timers));
        }
        return new StatusInfo(size, upToDate, null);
    }

    @Override
    public final void finalize() throws Throwable {
        databaseHelper.close();
        super.finalize();
    }

    public final String getInstallerPackage() {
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
            default:
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Dark;
                break;
        }
        activity.setTheme(i10);
        setStatusBarColor2(activity, getColorResourceId(activity, com.unnamed.b.atv.R.attr.colorPrimaryDark));
    }

    public final void acquireWakeLock(Context context, boolean z10, boolean z11) {
        try {
            if (z11) {
                log("Aquiring wake lock", false, false, false);
                releaseWakeLocks();
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                this.wakeLock = powerManager.newWakeLock(1, "dreamEPG:SyncWakeLock");
                PowerManager.WakeLock lock = this.wakeLock;
                if (lock != null && !lock.isHeld()) {
                    log("Aquiring wake lock: Start", false, false, false);
                    this.wakeLock.acquire();
                    log("Aquiring wake lock: Finished", false, false, false);
                }
                log("Aquiring wake lock: Ready", false, false, false);
            }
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
                    if (this.activityRef != null && this.activityRef.get() != null) {
                        wifiManager = (WifiManager) this.activityRef.get().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    } else {
                        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    }
                    if (this.wifiLock != null && this.wifiLock.isHeld()) {
                        this.wifiLock.release();
                    }
                    this.wifiLock = wifiManager.createWifiLock(1, "dreamEPG:SyncWifiLock");
                    this.wifiLock.acquire();
                    wifiManager.setWifiEnabled(true);
                    log("WIFILock held: " + (this.wifiLock != null ? (Object) Boolean.valueOf(this.wifiLock.isHeld()) : ""), false, false, false);
                    log("WIFI enabled: " + wifiManager.isWifiEnabled(), false, false, false);
                    if (wifiManager.getConnectionInfo() != null) {
                        log("WIFI connection: " + wifiManager.getConnectionInfo().getSSID(), false, false, false);
                    }
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager.getActiveNetworkInfo() != null) {
                        log("Connected: " + connectivityManager.getActiveNetworkInfo().isConnected(), false, false, false);
                        log("ConnectedOrConnecting: " + connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting(), false, false, false);
                    }
                    wakeUpWifi(context);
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
            default:
                i10 = de.zenrotec.dreamepg.player.R.style.Theme_ZenroTec_Material_Dark;
                break;
        }
        activity.setTheme(i10);
        setStatusBarColor2(activity, getTunerStatus(de.zenrotec.dreamepg.player.R.attr.colorPrimaryDarkCustom));
        String str = this.currentTheme;
        if (str != null && !themeName.equals(str)) {
            log("Theme changed from " + this.currentTheme + " to " + themeName, false, false, false);
            saveLocations(null, "THEME_CHANGED");
            Preferences.init(activity).setBoolean("RESTART_AFTER_THEME_CHANGE", true);
        }
        this.currentTheme = themeName;
    }

    public final boolean timersChanged(List<TimerEntry> timers) {
        if (timers != null && timers.size() > 0) {
            ArrayList readTimers = DatabaseHelper.readTimers(this.databaseHelper.queryTimers(0));
            ArrayList arrayList = new ArrayList();
            Date date = new Date();
            for (TimerEntry timerEntry : timers) {
                if (timerEntry.timerId != 1 && timerEntry.end.after(date)) {
                    arrayList.add(timerEntry.title + DatabaseHelper.getDateTimeParser().format(timerEntry.begin) + DatabaseHelper.getDateTimeParser().format(timerEntry.end));
                }
            }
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

    public static boolean verboseEnabled = false;
    public final CopyOnWriteArrayList<ServiceList> serviceLists = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<ServiceList> otherServiceLists = new CopyOnWriteArrayList<>();

    public final Object[] buildLocationTree(boolean refresh) {

        ArrayList<String> locs = new ArrayList<>();
        if (refresh) {
            LocationList loadedLocations = getInstance(getContext(false)).database.loadLocations(
                    Preferences.getInstance().getOtherProfileId(), true);
            locs = loadedLocations.paths;
        }

        ArrayList ublocs = new ArrayList();
        LocationList locationsList = getLocations(null, !refresh, false);
        List<String> list = new ArrayList<String>(locationsList.paths);
        Collections.sort(list);

        String mainDir = getMovieDirectory(true);
        for (int i = list.size() - 1; i >= 0; i--) {

            if (!(i <= 0 || !LocationList.isSamePath(list.get(i), mainDir))) {
                list.remove(i);
                list.add(0, mainDir);
            }
        }

        int idx = 0;
        for (String name : list) {
            LocationNode location = new LocationNode(name, idx, !refresh || locs.contains(name));

            LocationNode bce = findBouquetNode(ublocs, location);
            if (bce == null) {
                while (name.endsWith("/") && bce == null) {
                    name = name.substring(0, name.length() - 1);
                    if (name.contains("/")) {
                        name = name.substring(0, name.lastIndexOf("/") + 1);
                    }
                    if (name.equals("/")) {
                        ublocs.add(location);
                        break;
                    }
                    if (name.length() <= 0) {
                        ublocs.add(location);
                        break;
                    }
                    LocationNode parent = new LocationNode(name, -1, false);
                    parent.placeholder = true;
                    bce = findBouquetNode(ublocs, parent);
                    if (bce != null) {
                        bce.children.add(parent);
                    }
                    parent.children.add(location);
                    location = parent;
                }
            } else {
                bce.children.add(location);
            }
            idx++;
        }

        ArrayList rnd = new ArrayList();
        for (LocationNode c : (ArrayList<LocationNode>) ublocs) {
            LocationNode bce2 = c;
            LocationNode current = c;

            boolean check = false;

            while (bce2.placeholder && bce2.children.size() == 1) {
                bce2 = (LocationNode) bce2.children.get(0);
                check = true;
            }
            if (check) {
                rnd.add(bce2);
            } else {
                rnd.add(current);
            }
        }
        return new Object[]{rnd, list};
    }

    public final void showImportExportDialog(
            Activity activity, boolean b, Uri uri, Class<?> cls) {
        DialogInterface.OnClickListener listener;
        if (b) {

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    activity, getDialogTheme2());
            builder.setTitle(de.zenrotec.dreamepg.player.R.string.import_question_title);
            builder.setMessage(de.zenrotec.dreamepg.player.R.string.import_question_msg);

            listener = new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialog, int which) {
                    ImportExportDialog dialog2 = new ImportExportDialog();
                    dialog2.cancelable = false;
                    dialog2.showQuestion = true;
                    if (activity != null) {
                        dialog2.hostActivity = activity;
                    } else {
                        dialog2.hostActivity = getInstanceWithoutContext().getActivity();
                    }
                    dialog2.uri = uri;
                    dialog2.targetClass = cls;
                    try {
                        dialog2.show(activity.getFragmentManager(), "fragment_import_export");
                    } catch (Exception ex) { }
                }
            };
            builder.setPositiveButton(de.zenrotec.dreamepg.player.R.string.yes, listener);
            builder.setNegativeButton(de.zenrotec.dreamepg.player.R.string.no, null);

            Dialog dialog = builder.create();
            try {
                dialog.show();
            } catch (Exception ex) {
                logException("Exception", ex);
            }
        } else {
            ImportExportDialog importExportDialog = new ImportExportDialog();
            importExportDialog.cancelable = false;
            importExportDialog.showQuestion = false;
            if (activity != null) {
                importExportDialog.hostActivity = activity;
            } else {
                importExportDialog.hostActivity = getInstanceWithoutContext().getActivity();
            }
            importExportDialog.uri = uri;
            importExportDialog.targetClass = cls;
            try {
                importExportDialog.show(activity.getFragmentManager(), "fragment_import_export");
            } catch (Exception ex) { }
        }
    }

    public final LocationList getLocations(String dir, boolean includeAll, boolean checkOnline) {

        AppController.getInstance(getContext(false));
        boolean allowOnlineCheck = !isTvhPlayerAlt;
        AppController.getInstance(getContext(false));

        if (!wakeLocked) {
            AppController.getInstance(getContext(false));
            if (!dvbSecondFlag) {
                if (dir != null && dir.length() > 0) {
                    boolean followSymlinksEnabled = Preferences.init(getContext(false)).getBoolean2("follow_symlinks", false);
                    LocationList foundLocations;
                    if (followSymlinksEnabled) {
                        DreamEpgConnection dec = DreamEpgConnection.getInstance();
                        boolean followSymlinks = Preferences.init(getContext(false)).getBoolean2("follow_symlinks", false);
                        boolean tse = Preferences.init(getContext(false)).getBoolean2("include_subdirs", true);
                        foundLocations = dec.loadFtpLocations(dir);
                        log("Singleton: Received locations from FTP #: " + foundLocations.paths.size(), false, false, false);
                        DreamEpgConnection decSSh = DreamEpgConnection.getInstance();
                        boolean followSymlinks2 = Preferences.init(getContext(false)).getBoolean2("follow_symlinks", false);

                        LocationList sshLocations = new LocationList();

                        try {
                            // execute ssh command
                            String trashdir = Preferences.getInstance().getString2("edittext_trash_dir", "/hdd/movie/.Trash");
                            String startPath = dir;
                            if (!startPath.endsWith("/")) {
                                startPath += "/";
                            }
                            if (!trashdir.endsWith("/")) {
                                trashdir += "/";
                            }
                            // The path is single-quoted so the remote shell takes it as one argument
                            String command = "find '" + startPath.replace("'", "'\\''") + "' -type d";
                            if (followSymlinks2) {
                                command += " -follow";
                            }
                            decSSh.executeSshCommand(command);

                            String[] result = decSSh.sb.toString().split("\n");
                            for (String r : result) {
                                if (!r.startsWith(startPath)) {
                                    continue;
                                }
                                String l = r.trim();
                                if (!l.endsWith("/")) {
                                    l += "/";
                                }
                                if (l != null && l.length() > 0 && !trashdir.equals(l)) {
                                    sshLocations.paths.add(l);
                                }
                            }
                        } catch (Exception ex) {
                            // ignore
                        }

                        if (sshLocations.paths.size() == 0) {
                            sshLocations.paths.add(dir);
                        }

                        log("Singleton: Received locations from SSH #: " + foundLocations.paths.size(), false, false, false);

                        for (String sll : sshLocations.paths) {
                            if (foundLocations.paths.contains(sll)) {
                                continue;
                            }

                            Pattern pattern = Pattern.compile("^[-a-zA-Z0-9._ \\\\\\/]+");
                            if (!pattern.matcher(sll).matches()) {
                                continue;
                            }

                            log("SSH only location: " + sll, false, false, false);
                            foundLocations.paths.add(sll);
                        }
                    } else {
                        DreamEpgConnection dec = DreamEpgConnection.getInstance();
                        boolean followSymlinks = Preferences.init(getContext(false)).getBoolean2("follow_symlinks", false);
                        boolean tse = Preferences.init(getContext(false)).getBoolean2("include_subdirs", true);
                        foundLocations = dec.loadFtpLocations(dir);
                        log("Singleton: Received locations from FTP #: " + foundLocations.paths.size(), false, false, false);
                    }

                    LocationList locationsdb = getLocations(null, false, false);
                    LocationList locationsdb2 = getLocations(null, true, false);
                    int addLoc = 0;
                    for (String l : foundLocations.paths) {
                        if (locationsdb.paths.contains(l)) {
                            continue;
                        }
                        addLoc++;
                    }

                    newLocationCount = addLoc;
                    log("Singleton: New locations: " + addLoc, false, false, false);
                    newLocationCount = addLoc;
                    if (addLoc > 0) {
                        database.saveLocations(foundLocations, Preferences.init(getContext(false)).getOtherProfileId());
                        locations = database.loadLocations(Preferences.init(getContext(false)).getOtherProfileId(), includeAll);
                        this.includeSubdirs = includeAll;
                        ArrayList<String> uel = new ArrayList<>();
                        for (String l : foundLocations.paths) {
                            boolean skip = false;
                            for (String dbl : locationsdb2.paths) {
                                if (!l.startsWith(dbl)) {
                                    continue;
                                }
                                String ftpPart = l.replace(dbl, "");
                                String[] slashes = ftpPart.split("/");
                                if (slashes.length > 1) {
                                    continue;
                                }
                                skip = true;
                            }

                            if (!skip) {
                                for (String sl2 : foundLocations.paths) {
                                    if (l.equals(sl2)) {
                                        continue;
                                    }
                                    if (!l.startsWith(sl2)) {
                                        continue;
                                    }
                                    String ftpPart = l.replace(sl2, "");
                                    String[] slashes = ftpPart.split("/");
                                    if (slashes.length > 1) {
                                        continue;
                                    }
                                    skip = true;
                                }

                                if (!skip && !isTvhPlayerAlt && !hdIconEnabled) {
                                    uel.add(l);
                                }
                            }
                        }

                        getInstance(getContext(false)).database.setLocationsEnabled(uel, false);
                    }
                } else if (checkOnline) {
                    LocationList list = null;
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        log("You are on the main thread. Avoid network connection here", false, false, false);
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                    }
                    DreamEpgConnection connection = DreamEpgConnection.getInstance();
                    LocationRequest locatioRequest = new LocationRequest("e2locations", 0);
                    try {
                        List lists = connection.requestXml("/web/getlocations", locatioRequest);
                        if (lists != null && lists.size() == 1) {
                            list = (LocationList) lists.get(0);
                        }
                    } catch (Exception ex) { }
                    if (list != null && list.paths.size() > 0) {
                        locations = list;
                        log("Singleton: Received locations #: " + list.paths.size(), false, false, false);

                        boolean e2 = Preferences.getInstance().getBoolean2("hddMovieExists", false);
                        boolean e3 = Preferences.getInstance().getBoolean2("mediaHddMovieExists", false);
                        boolean e4 = Preferences.getInstance().getBoolean2("hddTrashDirExists", false);
                        boolean e5 = Preferences.getInstance().getBoolean2("mediaHddTrashDirExists", false);
                        boolean e6 = Preferences.getInstance().getBoolean2("hddTrashcanDirExists", false);
                        boolean e7 = Preferences.getInstance().getBoolean2("mediaHddTrashcanDirExists", false);
                        for (String el : list.paths) {
                            if (!el.endsWith("/")) {
                                el = el + "/";
                            }

                            if (el.equals("/hdd/movie/")) {
                                e2 = true;
                            }

                            if (el.equals("/media/hdd/movie/")) {
                                e3 = true;
                            }

                            if (el.equals("/hdd/movie/.Trash/")) {
                                e4 = true;
                            }

                            if (el.equals("/media/hdd/movie/.Trash/")) {
                                e5 = true;
                            }

                            if (el.equals("/hdd/movie/trashcan/")) {
                                e6 = true;
                            }

                            if (el.equals("/media/hdd/movie/trashcan/")) {
                                e7 = true;
                            }
                        }

                        String movieDir = Preferences.init(getContext(false)).getString2("edittext_movie_dir", "");
                        if (movieDir == null || movieDir.length() == 0) {
                            String defaultmDir = "/hdd/movie";
                            if (!e2 && e3) {
                                defaultmDir = "/media/hdd/movie";
                            }

                            log("Setting default movie dir to: " + defaultmDir, false, false, false);
                            Preferences.init(getContext(false)).setString("edittext_movie_dir", defaultmDir);
                        }

                        String trashDir = Preferences.init(getContext(false)).getString2("edittext_trash_dir", "");
                        if (trashDir == null || trashDir.length() == 0) {
                            String defaultDir = "/hdd/movie/.Trash";
                            if (!e4) {
                                if (e5) {
                                    defaultDir = "/media/hdd/movie/.Trash";
                                } else if (e6) {
                                    defaultDir = "/hdd/movie/trashcan";
                                } else if (e7) {
                                    defaultDir = "/media/hdd/movie/trashcan";
                                }
                            }

                            log("Setting default trash dir to: " + defaultDir, false, false, false);
                            Preferences.init(getContext(false)).setString("edittext_trash_dir", defaultDir);
                        }

                        database.saveLocations(locations, Preferences.init(getContext(false)).getOtherProfileId());
                        locations = database.loadLocations(Preferences.init(getContext(false)).getOtherProfileId(), includeAll);
                        this.includeSubdirs = includeAll;
                    } else {
                        locations = database.loadLocations(Preferences.init(getContext(false)).getOtherProfileId(), includeAll);
                        this.includeSubdirs = includeAll;
                    }
                } else if (locations == null || includeAll != includeSubdirs) {
                    locations = database.loadLocations(Preferences.init(getContext(false)).getOtherProfileId(), includeAll);
                    if (allowOnlineCheck && locations.paths.size() == 0) {
                        // nothing stored yet, so ask the receiver
                        locations = getLocations(dir, includeAll, true);
                    }
                    this.includeSubdirs = includeAll;
                }

            } else {
                LocationList ll = new LocationList();
                ll.paths.add("/hdd/movies");
                return ll;
            }
        } else {
            LocationList ll = new LocationList();
            ll.paths.add("/hdd/movies");
            return ll;
        }
        return locations;
    }

    public final void saveLocations(Object locationList, String profileId) {
        Objects.toString(locationList);
        (new SaveLocationsTask(this, profileId, locationList)).run();
    }

    public final void showErrorDialog(Activity activity, String error, String errorStr, boolean b) {
        try {
            DialogInterface.OnClickListener listener;
            boolean showDialog = errorStr.toLowerCase().contains("ENETUNREACH".toLowerCase()) ? true : b;

            Context context = getContext(false);
            errorStr = getErrorMessage(context, errorStr);
            if (showDialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, getDialogTheme2());
                builder.setTitle(error);
                builder.setMessage(errorStr);

                listener = new DialogInterface.OnClickListener() {

                    public final void onClick(DialogInterface dialog, int which) {
                    }
                };
                builder.setPositiveButton(de.zenrotec.dreamepg.player.R.string.close, listener);
                builder.create().show();
            } else {
                Toast toast = Toast.makeText(activity, error + ": " + errorStr, Toast.LENGTH_LONG);
                toast.show();
            }
        } catch (Exception ex) {
        }
    }

    public final void showHelpOnce(int helpid, Activity activity, int helpstring) {
        boolean show = Preferences.init(activity).getBoolean2("help_" + helpid, false);
        if (!show) {
            Preferences.init(activity).setBoolean("help_" + helpid, true);

            AppController.showMessageDialog(de.zenrotec.dreamepg.player.R.string.help_didyouknow, helpstring, activity, getInstance(getActivity()).getDialogTheme2());
        }
    }

    public final void startStreamCheck(ServiceItem item, Activity activity, boolean verbose, String mediaUrl, EpgEvent epgEvent) {
        AppController.log("Start stream check task", false, false, false);

        if (refreshTask != null) {
            refreshTask.cancel(true);
        }

        refreshTask = new StreamCheckTask(activity, this, item, verbose, mediaUrl, epgEvent);
        ThreadPoolExecutor checkPool = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, new ArrayBlockingQueue(2, true));
        refreshTask.executeOnExecutor(checkPool);
        checkPool.shutdown();
    }

    public final void setupSsl(Context context) {
        try {
            if (epgCache != null || context == null || context.getClass().getSimpleName().equals("ReceiverRestrictedContext")) {
                return;
            }

            if (context.getClass().getSimpleName().equals("ContextImpl")) {
                return;
            }

            ChannelCache.KEYSTORE_DIR = "private";
            ChannelCache.KEYSTORE_FILE = "sslkeys.bks";

            SSLContext sslContext = SSLContext.getInstance("TLS");
            epgCache = new ChannelCache(context);
            sslContext.init(null, new X509TrustManager[]{epgCache}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            // Wrap the default hostname verifier
            HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            if (defaultVerifier == null) {
                throw new IllegalArgumentException("The default verifier may not be null");
            }
            HttpsURLConnection.setDefaultHostnameVerifier(epgCache.new MemorizingHostnameVerifier(defaultVerifier));

        } catch (Exception ex) {
            logException("SSL: Error in MemorizingTrustManager", ex);
        }
    }

    public final void deletePicons() {
        AppController.log("Deleting all picons", false, false, false);
        try {
            database.db.delete("picons", null, null);
        } catch (Exception ex) {
        }
        database.bouquetsCache.clear();
        database.noBouquetsCache.clear();
        database.pendingEntries.clear();
        database.itemSet = null;
    }

    public final Bitmap filterBackgroundPixels(Bitmap bm) {

        if (isVerboseActive() || wakeLocked) {
            return bm;
        }

        if (Preferences.init(getContext(false)).getBoolean2("use_receiver", false)) {
            isDarkTheme();
            int[] pixels = new int[bm.getWidth() * bm.getHeight()];
            bm.getPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
            for (int i = 0; i < pixels.length; i++) {
                int r = Color.red(pixels[i]);
                int g = Color.green(pixels[i]);
                int b = Color.blue(pixels[i]);

                if (pixels[i] == Color.BLACK) {
                    pixels[i] = Color.WHITE;
                }

                if (r == 0 && g == 26 && b == 75) {
                    pixels[i] = Color.WHITE;
                }

                if (r == 63 && g == 22 && b == 99) {
                    pixels[i] = Color.WHITE;
                }

            }
            Bitmap newImage = bm.copy(Bitmap.Config.ARGB_8888, true);
            newImage.setPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());

            return newImage;
        } else {
            return bm;
        }
    }

    public final void showDeleteTrashDialog(final Activity activity, final DreamFragment dreamFragment) {


        final List<EpgEvent> entries = new ArrayList<EpgEvent>();

        Cursor cursor = AppController.getInstance(activity).database.queryMoviesFiltered(0, AppController.getInstance(activity).getTrashDirectory(), null);
        cursor.moveToFirst();
        ViewHolder holder = ((BaseEPGPagerAdapter) dreamFragment.pageHost).getCurrentPageFragment().readCursorItem(cursor);
        EpgEvent e = null;
        while (!cursor.isAfterLast()) {
            e = (EpgEvent) ((BaseEPGPagerAdapter) dreamFragment.pageHost).getCurrentPageFragment().readItem(cursor, holder);
            entries.add(e);
            cursor.moveToNext();
        }
        cursor.close();

        AlertDialog.Builder builder = null;
        if (entries.size() == 0) {
            builder = new AlertDialog.Builder(activity);
            builder.setTitle(de.zenrotec.dreamepg.player.R.string.delete_movie);
            builder.setMessage(de.zenrotec.dreamepg.player.R.string.empty_trash);
            builder.setPositiveButton(de.zenrotec.dreamepg.player.R.string.ok, null);
        } else {
            builder = new AlertDialog.Builder(activity);
            if (entries.size() == 1) {
                builder.setTitle(de.zenrotec.dreamepg.player.R.string.delete_movie);
                builder.setMessage(entries.get(0).getTitle());
            } else {
                builder.setTitle(de.zenrotec.dreamepg.player.R.string.delete_movies);

                StringBuilder sb = new StringBuilder();
                int i = 1;
                for (EpgEvent event : entries) {
                    sb.append(i);
                    sb.append(". ");
                    sb.append(event.getTitle());
                    sb.append("\n");
                    i++;
                }
                builder.setMessage(sb.toString());
            }

            builder.setPositiveButton(de.zenrotec.dreamepg.player.R.string.ok, new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialog, int which) {
                    for (EpgEvent event : entries) {
                        TaskManager.getInstance(activity).addTask(new DeleteRequest("Delete movie " + UUID.randomUUID().toString(), event.filePath, event.getTitle(), entries.size() > 1));
                    }

                    dreamFragment.onFinishAction();
                }
            });
            builder.setNegativeButton(de.zenrotec.dreamepg.player.R.string.cancel, new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialog, int which) {
                    dreamFragment.onFinishAction();
                }
            });
        }

        final AlertDialog.Builder finalBuilder = builder;
        activity.runOnUiThread(new Runnable() {

            public final void run() {
                Dialog dialog = finalBuilder.create();
                try {
                    dialog.show();
                } catch (Exception ex) {
                }
            }
        });
    }

    public final void searchEvents() {
        AppController.log("Singleton: Start search for null", false, false, false);

        DreamEpgConnection connection = DreamEpgConnection.getInstance();
        List list = connection.requestXml("/web/epgsearch?search=null", new EventParser("e2event", false));
        if (list != null) {
            AppController.log("Singleton: Received eventlist for search null #events: " + list.size(), false, false, false);
            database.saveSearchEvents(null, list);
            AppController.log("Singleton: Done saving search eventlist for query null", false, false, false);
        } else {
            AppController.log("Singleton: Empty search eventlist for query null", false, false, false);
        }
    }

    public final boolean isPackageInstalled(String packageName) {
        try {
            if (contextRef == null || contextRef.get() == null || packageName == null) {
                return false;
            }
            PackageManager pm = contextRef.get().getPackageManager();
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
            }

        } catch (Exception e) {
            return true;
        }
        return false;
    }

    public final int getMaxServices() {
        int maxServices = 1000;
        try {
            maxServices = Integer.parseInt(Preferences.init(getContext(false)).getString2("max_services", "1000"));
            if (isOldVersion() && maxServices > 10) {
                maxServices = 10;
            }
        } catch (Exception exception) {
            if (isOldVersion()) {
                maxServices = 10;
            }
        }
        return maxServices;
    }

	public static boolean recording = false;
	public static int alarmRequestOffset = 1000;
	public final CopyOnWriteArrayList<ServiceList> extraBouquets = new CopyOnWriteArrayList<ServiceList>();
	public Date referenceDate = null;
	public final HashMap objectCache = new HashMap();
	public Boolean demoMode = null;

	public final void startStream(Activity activity, int tunerCount, ServiceItem service, boolean transcoding, boolean alwaysZap, boolean streamOnly, String androidTvHost, EpgEvent event) {
		MainActivity.streamRequested = true;
		String serviceName = service != null ? service.serviceName : "Unknown";
		if (alwaysZap) {
			TaskManager.getInstance(activity).addTask(new ZapTask("Zap" + serviceName, 2, service, false, true));
			try {
				Thread.sleep(1000L);
			} catch (Exception ex) {
			}
			TaskManager.getInstance(activity).addTask(new PlayTask("Stream " + serviceName, service, transcoding, streamOnly, event, activity));
		} else if (tunerCount < 1) {
			// No free tuner: ask whether to zap the receiver
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, getDialogTheme());
			builder.setTitle(R.string.zap);
			builder.setMessage(R.string.only_one_tuner);
			builder.setPositiveButton(R.string.yes, new ZapConfirmListener(activity, this, service, serviceName, transcoding, streamOnly));
			builder.setNegativeButton(R.string.no, new ZapDeclineListener(activity, this, service, serviceName, transcoding, streamOnly));
			builder.setNeutralButton(R.string.always, new ZapAlwaysListener(activity, this, service, serviceName, transcoding, streamOnly));
			try {
				builder.create().show();
			} catch (Exception ex) {
			}
		} else if (service != null) {
			if (androidTvHost != null) {
				TaskManager.getInstance(activity).addTask(new AndroidTvStreamTask("Stream Android TV " + serviceName, service, true, androidTvHost, null, null));
			} else {
				TaskManager.getInstance(activity).addTask(new PlayTask("Stream " + serviceName, service, transcoding, streamOnly, event, null));
			}
		}
	}

	public final String getMovieDir(boolean withTrailingSlash) {
		String dir = Preferences.init(getContext(false)).getString2("edittext_movie_dir", "/hdd/movie").trim();
		if (withTrailingSlash && !dir.endsWith("/")) {
			dir = dir + "/";
		} else if (!withTrailingSlash && (dir.endsWith("/") || dir.endsWith("\\"))) {
			dir = dir.substring(0, dir.length() - 1);
		}
		return dir;
	}

	public final boolean isDarkTheme() {
		String theme = resolveTheme(getContext(true));
		return theme != null && !theme.startsWith("light");
	}

	public final void executeSearchRequests(Context context) {
		log("Singleton: ExecuteSearchRequests", false, false, false);
		ArrayList<EpgSearchQuery> searchRequests = database.getSearchRequests();
		Iterator<EpgSearchQuery> it = searchRequests.iterator();
		while (it.hasNext()) {
			EpgSearchQuery sr = (EpgSearchQuery)it.next();
			if (sr.enabled) {
				Cursor cursor = database.queryEventsSorted(sr, 0, true);
				if (cursor == null) {
					continue;
				}
				try {
					int num = cursor.getCount();
					MessageFormat.format(context.getString(R.string.sr_found_msg), num);

					if (num > 0) {
						String found = MessageFormat.format(context.getString(R.string.sr_found_msg), num);
						if (num == 1) {
							found = context.getString(R.string.sr_found1_msg);
						}
						NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
								.setSmallIcon(R.drawable.ic_find_in_page_white_18dp)
								.setContentTitle(context.getString(R.string.sr_title_inbox) + " " + sr.title)
								.setContentText(found);
						NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
						inboxStyle.setBigContentTitle(context.getString(R.string.sr_result) + " '" + sr.title + "'");
						cursor.moveToFirst();
						for (int i = 0; i < num; i++) {
							if (i < 5) {
								String nextEvent = cursor.getString(cursor.getColumnIndex("title"));
								String serviceName = cursor.getString(cursor.getColumnIndex("servicename"));
								try {
									Date date = DatabaseHelper.getDateTimeParser().parse(cursor.getString(cursor.getColumnIndex("start")));
									inboxStyle.addLine(DatabaseHelper.getDateTimeWeekdayFormat().format(date) + " - " + nextEvent + " (" + serviceName + ")");
								}
								catch (ParseException ex) {
									// ignore
								}
								cursor.moveToNext();
							} else {
								inboxStyle.addLine(MessageFormat.format(context.getString(R.string.sr_found_more), num - i));
								break;
							}
						}
						inboxStyle.setSummaryText(found);
						builder.setStyle(inboxStyle);
						int notificationId;
						if (channelCache.containsKey(sr.title)) {
							notificationId = (Integer)channelCache.get(sr.title);
							log("Using existing notfication ID " + notificationId, false, false, false);
						}
						else {
							int value = alarmRequestOffset;
							alarmRequestOffset = value + 1;
							notificationId = alarmRequestOffset;
							channelCache.put(sr.title, notificationId);
							log("Using new notfication ID " + notificationId, false, false, false);
						}
						Intent notifyIntent = new Intent(context, MainActivity.class);
						notifyIntent.setAction("INTENT_SEARCHREQUEST");
						notifyIntent.putExtra("INTENTID", DatabaseHelper.getDateTimeParser().format(new Date()));
						notifyIntent.putExtra("INTENT_SEARCHREQUEST", true);
						notifyIntent.putExtra("title", sr.title);
						notifyIntent.putExtra("title2", "TEST");
						log("Adding search request title " + sr.title, false, false, false);
						// Possibility to open search request result list
						PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, notifyIntent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
						builder.setContentIntent(pendingIntent);
						builder.setAutoCancel(true);
						NotificationManager statusBarNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
						statusBarNotificationManager.notify(notificationId, builder.build());
						this.database.markEventSeen(sr);
					}
				} catch (Exception ex) {
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}
	}

	public final boolean hasPicon(String serviceRef) {
		DatabaseHelper helper = database;
		if (helper.itemSet == null) {
			// Load the set of services with a picon once
			helper.itemSet = new HashSet<>();
			Cursor cursor = helper.database.query("picons", new String[]{"serviceid", "picon"}, "picon IS NOT NULL", null, null,
					null, null);
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					helper.itemSet.add(cursor.getString(cursor.getColumnIndex("serviceid")));
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
		}
		return helper.itemSet.contains(serviceRef);
	}

	public final boolean isVersionCode1Or3Or30() {
		return contextRef != null && ("1".equals(getResourceString(R.string.app_version_code))
				|| "3".equals(getResourceString(R.string.app_version_code))
				|| "30".equals(getResourceString(R.string.app_version_code)));
	}

	public final void sendStreamPlayerArgs(ServiceItem service, Activity activity, EpgEvent event) {
		String serviceName = service.serviceName;
		String serviceId = service.getReference();
		String eventName = "";
		String eventTime = "";
		String startTime = "";
		String duration = "";
		String description = "";
		if (event != null) {
			eventName = event.getTitle();
			eventTime = "" + (event.duration/60);
			startTime = "" + event.getStartTime();
			duration = "" + event.getEndTime();
			if (event.nextEvent != null)
				description = event.nextEvent.getTitle();
		}
		String bouquetName = "";
		if (event != null) {
			bouquetName = event.bouquetName;
			if (bouquetName == null) {
				ServiceList bouquet = AppController.getInstance(activity).findBouquetById(event.bouquetId);
				if (bouquet != null)
					bouquetName = bouquet.bouquetName;
				else
					bouquetName = "";
			}
		}
		String port = Preferences.init(getContext(false)).getString2("edittext_port_streaming_service", "");
		String streamPort = port.trim().length() == 0 ? "554" : port;
		AppController.getInstance(activity).saveLocations(Arrays.asList(new String[] { eventName, "rtsp://" + Preferences.init(getContext(false)).getString2("edittext_host_internal", "") + ":" + streamPort + "?" + serviceId, "svc", serviceId, serviceName, eventTime, startTime, duration, description, bouquetName, "false", null, null }), "STREAM_PLAYER");
	}

	public final boolean isDemo() {
		if (demoMode == null) {
			demoMode = Preferences.getDefault().getBoolean("DEMO", false)
					|| "demo-one.example".equals(Preferences.init(getContext(false)).getString2("edittext_host_internal", ""))
					|| "demo-two.example".equals(Preferences.init(getContext(false)).getString2("edittext_host_internal", ""));
		}
		return demoMode;
	}

	public final boolean sendToAndroidTv(ServiceItem service, Activity activity, String host, String movieRef, EpgEvent event) {
		String response;
		boolean success;
		boolean hasVersion;
		try {
			if (service != null) {
				event = getInstance(activity).database
						.findCurrentEvent(service.getReference(), service.serviceName, activity.getString(R.string.no_details));
			}
			String url = "http://" + host + ":" + getRemoteType(activity);
			HttpRequest request = new HttpRequest(url);
			request.begin();
			if (movieRef != null) {
				request.addParameter("action", "PLAY_MOVIE");
				request.addParameter("movie_svcref", movieRef);
				request.addParameter("svcref", event.getServiceRef());
			} else {
				request.addParameter("svcref", service.getReference());
				request.addParameter("action", "PLAY_SVC");
			}
			if (event != null) {
				request.addParameter("event_title", event.getTitle());
				request.addParameter("event_desc", event.getDescription());
				request.addParameter("event_start", "" + event.getStartTimestamp());
				request.addParameter("event_duration", "" + event.duration / 60);
			}
			request.finish();
			if (event != null) {
				event.getTitle();
			}
			response = request.getResponse();
			log("Response: " + response, false, false, false);
			success = response != null && response.startsWith("OK");
			if (response == null) {
				return success;
			}
			hasVersion = response.contains("[");
		} catch (Exception ex) {
			log("Exception while sending to Android TV " + ex.getMessage(), false, false, false);
			return false;
		}
		try {
			// The response carries the API level of the TV in brackets
			if (hasVersion && Integer.parseInt(response.substring(response.indexOf("[") + 1).replace("]", "").substring(0, 2)) >= 29
					&& !Preferences.init(activity).getBoolean("stream_api29_hint_shown", false)) {
				saveLocations(null, "STREAM_AUTOSTART_HINT");
			}
		} catch (Exception ex) {
		}
		return success;
	}

	public final int getActionBarHeight() {
		try {
			Reference ref = this.activityRef;
			if (ref != null && ref.get() != null && this.activityRef.get() instanceof MainActivity) {
				return ((MainActivity) this.activityRef.get()).getSupportActionBar().getHeight();
			}
		} catch (Exception ex) {
		}
		return 0;
	}

	public final class StreamCheckTask extends AsyncTask {
		public final AppController owner;
		public ServiceItem service;
		public final Activity activity;
		public final boolean ready;
		public final boolean streamOnly;
		public final String channelName;
		public final EpgEvent event;

		public int tunerCount = 0;
		public boolean streamFailed = false;
		
		public StreamCheckTask(Activity activity, AppController appController, ServiceItem service, boolean streamOnly, String channelName, EpgEvent event) {
			this.owner = appController;
			this.service = service;
			this.activity = activity;
			this.streamOnly = streamOnly;
			this.channelName = channelName;
			this.event = event;
			this.ready = true;
		}
		
		@Override
		public final Object doInBackground(Object[] params) {
			if (this.ready && this.service != null) {
				tunerCount = 4;
				return null;
			}
			BouquetEntry box = DreamEpgConnection.getInstance().getDeviceAbout();
			if (box == null) {
				tunerCount = 2;
				return null;
			}
			if (service == null) {
				String details = DreamEpgConnection.getInstance().checkReachable();
				service = AppController.getInstance(getContext(false)).findServiceByNameOrRef(null, details);
				if (service == null) {
					details = AppController.getInstance(getContext(false)).findServiceRefByName(details);
					service = AppController.getInstance(getContext(false)).findServiceByNameOrRef(null, details);
				}
				if (service == null) {
					streamFailed = true;
					return false;
				}
			}
			tunerCount = box.entries.size();
			if (Preferences.init(activity).getInt2(0, "number_tuners") > 0)
				tunerCount = Preferences.init(activity).getInt2(0, "number_tuners");
			log("Tuner count: " + tunerCount, false, false, false);
			if (tunerCount < 1)
				tunerCount = 2;
			// Every timer on another service occupies a tuner
			ArrayList<EpgEvent> timers = this.owner.database.getActiveTimers();
			for (Iterator<EpgEvent> i = timers.iterator(); i.hasNext();) {
				EpgEvent timer = i.next();
				if (timer.getServiceRef() != null && !timer.getServiceRef().equals(this.service.getReference()) && timer.getTitle() != null && timer.getTitle() != null && timer.getTitle().length() > 0)
					tunerCount--;
			}
			log("Tuner count after timer: " + tunerCount, false, false, false);
			String svcRef = this.owner.findServiceRefByName(box.description);
			if (svcRef != null && !svcRef.equals(this.service.getReference()))
				tunerCount--;
			log("Tuner count after svc: " + tunerCount, false, false, false);
			return null;
		}
		
		@Override
		public final void onPostExecute(Object value) {
			final Boolean result = (Boolean)value;
			final AppController controller = this.owner;
			final Activity act = this.activity;
			final int tuners = this.tunerCount;
			final ServiceItem svc = this.service;
			final boolean shouldShowError = this.streamFailed;
			final boolean streamOnly = this.streamOnly;
			final String channelName = this.channelName;
			final EpgEvent event = this.event;
			log("onStreamCheckTaskCompleted", false, false, false);
			AsyncTask running = controller.refreshTask;
			if (running != null) {
				running.cancel(true);
				controller.refreshTask = null;
			}
			if (shouldShowError && act != null) {
				try {
					Toast.makeText(act, controller.getResourceString(R.string.stream_not_possible), Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
				}
			}
			if (svc != null) {
				if (Preferences.init(act).getBoolean("streaming_disabled", false)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(act, controller.getDialogTheme());
					builder.setTitle(R.string.stream_disabled_title);
					builder.setMessage(R.string.stream_disabled_msg);
					builder.setPositiveButton(R.string.ok, null);
					try {
						builder.create().show();
					} catch (Exception ex) {
					}
				} else if (channelName != null) {
					controller.startStream(act, tuners, svc, false,
							Preferences.init(act).getBoolean("check_always_zap", false) || Preferences.init(act).getBoolean("check_always_zap_profile", false),
							streamOnly, channelName, event);
				} else {
					boolean transcoding = Preferences.init(act).getBoolean("transcoding_enabled", false);
					boolean alwaysZap = Preferences.init(act).getBoolean("check_always_zap", false) || Preferences.init(act).getBoolean("check_always_zap_profile", false);
					if (transcoding && 1 == Preferences.init(act).getInt2(0, "transcoding_behaviour")) {
						TranscodingDialog dialog = new TranscodingDialog();
						dialog.activity = act;
						dialog.serviceNumber = tuners;
						dialog.service = svc;
						dialog.keepOpen = alwaysZap;
						dialog.allowRecord = streamOnly;
						try {
							dialog.show(act.getFragmentManager(), "fragment_transcoding_dialog");
						} catch (Exception ex) {
							logException("Exception", ex);
						}
					} else {
						controller.startStream(act, tuners, svc, transcoding, alwaysZap, streamOnly, null, event);
					}
				}
			}
		}
	}

	public static boolean isLoggingActive() {
		return debugMode2 || iptvFlag;
	}

	public static boolean isNotifyEnabled() {
		return alarmsDisabled;
	}

	public static boolean isPortable() {
		return forceRefresh;
	}

	public static String cleanText(String value) {
		String result = value;
		if (result != null)
			result = result.replace(Character.toString('\u008a'), " ").replace("\u0087", "").replace("\u0086", "");
		return result;
	}

	public static boolean isRecording() {
		return recording;
	}

	public static boolean isWakeLocked() {
		return wakeLocked;
	}

	public static boolean isVerboseActive() {
		return hdIconEnabled || isTvhPlayerAlt;
	}

	public static boolean isUpdating() {
		return isTvhPlayerAlt;
	}

	public static boolean isExperimental() {
		return experimental;
	}

	public static boolean isMainScreen() {
		return advancedMode;
	}

	public static boolean isStreamingOnly() {
		return dvbSecondFlag;
	}

	public static void log(String message) {
		log(message, false, false, false);
	}

	public static void contactSupport(Activity activity, String error, String extra) {
		TaskManager.getInstance(activity).addTask(new ContactEvent("Contact support", 3, error, extra, activity));
	}

	public static void logFlagged(String message) {
		log(message, false, true, false);
	}

	public static int dpToPx(int dp) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int)(dp * density);
	}

	public final void saveBouquetData(int index, ServiceList bouquet) {
		saveBouquetData(index, true, bouquet);
	}

	public final int getScreenHeight() {
		Reference ref = this.activityRef;
		return getScreenHeight(false, ref != null ? (Activity) ref.get() : null);
	}

	public final void saveBouquetData(int index, boolean flag, boolean unusedFlag) {
		saveBouquetData(index, flag, null);
	}

	public final int getScreenWidth() {
		Reference ref = this.activityRef;
		return getScreenWidth(false, null, ref != null ? (Activity) ref.get() : null);
	}

	public final int getColorResourceId(int index) {
		Reference ref = this.activityRef;
		return getColorResourceId(ref != null ? (Activity) ref.get() : null, index);
	}

	public final ServiceItem findServiceByNameOrRef(String name) {
		return findServiceByNameOrRef(null, name);
	}

	public final DatabaseHelper getDatabase() {
		return database;
	}

	public final String formatDate(Date date, boolean flag) {
		return formatDate(date, flag, false, false, false, false);
	}

	public final String formatDate(Date date, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
		return formatDate(date, flag1, flag2, flag3, flag4, flag5, false);
	}

	public final void refreshBouquets() {
		refreshBouquets(false);
	}

	public final void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.remove(listener);
	}

	public final ArrayList buildOverviewList(boolean flag) {
		return buildOverviewList(0, flag, false, false);
	}

	public final void acquireWakeLock(Context context, boolean wifi) {
		acquireWakeLock(context, wifi && Preferences.init(context).getBoolean("check_autoupdate_wifi", true),
				Preferences.init(context).getBoolean("check_autoupdate_wakelock", true));
	}

	public final void startStreamCheck(ServiceItem service, Activity activity) {
		startStreamCheck(service, activity, true, null, null);
	}

	public final ProgressDialog showProgressDialog(Activity activity, int index) {
		return showProgressDialog(index, activity, getProgressDialogStyle());
	}

	public final boolean isAmazon() {
		return "Amazon".equals(getResourceString(R.string.app_type));
	}

	public final boolean isVersionCode3Or4() {
		return "4".equals(getResourceString(R.string.app_version_code))
				|| "3".equals(getResourceString(R.string.app_version_code));
	}

	public final boolean isVersionCode5Or14Or15Or23() {
		return "5".equals(getResourceString(R.string.app_version_code))
				|| "14".equals(getResourceString(R.string.app_version_code))
				|| "15".equals(getResourceString(R.string.app_version_code))
				|| "23".equals(getResourceString(R.string.app_version_code));
	}

	public final boolean isHuawei() {
		return "Huawei".equals(getResourceString(R.string.app_type));
	}

	// ---- Callers' names for members above (kept as small delegates) ----

	/**
	 * Variant flags that callers read. No variant of this build sets them (like dvbFlag above),
	 * so they stay false.
	 */
	/** The TVH variant flag (hdIconEnabled) under the name the setup wizard reads (web port 9981). */
	public static boolean hdiConfigured = false;

	public static boolean tvMode = false, leanbackMode = false, boxMode = false, remoteMode = false,
			dialogOpen = false, setupMode = false, unlocked = false, streamingInterrupted = false,
			retryEnabled = false, movieInfoDisabled = false, webMode = false, oldEpg = false,
			advancedStretching = false, overviewMode = false, epgAutoUpdate = false;

	public static void logMessage(String message) {
		log(message);
	}

	public static void logInfo(String message) {
		log(message);
	}

	public static void logWarning(String message) {
		log(message);
	}

	public static void logError(String message, Throwable e) {
		logException(message, e);
	}

	/** The TVH variant (hdIconEnabled) whose tuner host answers 401 with digest authentication. */
	public static boolean isTunerBusy() {
		return hdIconEnabled;
	}

	public static AppController getSharedInstance() {
		return getInstanceWithoutContext();
	}

	public static String findPiconName(String serviceName, HashMap piconFileMap) {
		return findPiconFile(serviceName, piconFileMap);
	}

	/** Colour value of a theme attribute (see getColorResourceId). */
	public final int getTunerStatus(int attr) {
		return getColorResourceId(attr);
	}

	public final int getDialogTheme2() {
		return getDialogTheme();
	}

	/** Progress dialog theme matching the light or dark app theme. */
	public final int getProgressDialogStyle() {
		return resolveTheme(getContext(true)).startsWith("light") ? R.style.Theme_ZenroTec_Material_Progress_Dialog_Light
				: R.style.Theme_ZenroTec_Material_Progress_Dialog_Dark;
	}

	public final int getDisplayWidth() {
		return getScreenWidth();
	}

	public final String getMovieDirectory(boolean withTrailingSlash) {
		return getMovieDir(withTrailingSlash);
	}

	public final String getTrashDirectory() {
		return getTrashDir();
	}

	public final String formatDateWithOptions(Date date, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
		return formatDate(date, flag1, flag2, flag3, flag4, flag5);
	}

	public final String getThemeName(Activity activity) {
		return resolveTheme(activity);
	}

	public final List<ServiceList> getBouquetList(int profile, boolean reload, boolean allBoxes) {
		return loadBouquets(profile, reload, allBoxes);
	}

	public final void removeListener(PropertyChangeListener listener) {
		removePropertyChangeListener(listener);
	}

	public final void streamService(ServiceItem service, Activity activity) {
		startStreamCheck(service, activity);
	}

	/** Free variant of a product line: limited services and bouquets, no premium extras. */
	public final boolean isOldVersion() {
		return isVersionCode5Or14Or15Or23();
	}

	public final boolean isLegacyDevice() {
		return isVersionCode1Or3Or30();
	}

	/** Same defaults as isLegacyDevice (large fonts, description box). */
	public final boolean isLargeLayout() {
		return isLegacyDevice();
	}

	public final boolean isAndroidTvVersion() {
		return isVersionCode3Or4();
	}

	public final boolean isAmazonDevice() {
		return isAmazon();
	}
}
