package app.epg;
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
import main.Preferences;
import app.model.GenreMapping;
import app.model.ServiceList;
import app.model.LocationList;
import app.timers.TimerEntry;
import ftp.FtpClient;
import ftp.FileEntry;
import cache.ChannelCache;
import logging.LogFileConfig;
import time.DateFormatter;
import parser.DateParser;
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

public final class AppController {
    
    public static final DateFormatter timeFormat = DateFormatter.create("HH:mm:ss", new Locale("de"));

    public static boolean busyLoading = false;
    
    public static final CopyOnWriteArrayList<String> logLines = new CopyOnWriteArrayList<String>();

    public static boolean alwaysExactMatch = false;
    public static boolean advancedBouquets = false;
    public static boolean showClock = false;

    public static AppController instance = null;

    public static boolean debugMode = false;
    public static boolean extendedLogging = false;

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

    public static boolean logToFile = false;

    public static String lastError = null;

    public static final HashMap activeTimers = new HashMap<>();
    public static final HashMap channelCache = new HashMap<>();

    public static HashMap defaultList = null;

    public static final ArrayList ignoredTimerIds = new ArrayList<>();

    public static int maxLogLines = 1000;

    public static LogFileConfig logFileConfig = null;

    public static Logger logger = null;

    public static int newLocationCount = 0;

    public static String dialogTheme = null;

    public ThreadPoolExecutor executor;
    public ThreadPoolExecutor backgroundExecutor;

    public String languageCode;

    public ServiceList activeService;

    public CopyOnWriteArrayList<TimerEntry> listeners2;

    public LocationList locations;

    public boolean bouquetsReady;

    public DreamTimelineView timelineView;
    public DreamMagazineView magazineView;

    public PowerManager.WakeLock wakeLock;

    public WifiManager.WifiLock wifiLock;

    public StreamCheckTask refreshTask;

    public boolean filterTypePreviews;

    public List<GenreMapping> genreMappings;

    public HashMap bouquetMap;

    public final CopyOnWriteArrayList<PropertyChangeListener> listeners = new CopyOnWriteArrayList<>();
    public final HashMap cache = new HashMap<>();
    public final HashMap colorCache = new HashMap<>();
    public final HashMap attributeCache = new HashMap<>();

    public ChannelCache epgCache = null;
    public boolean dbOpen = false;
    public DatabaseHelper database = null;

    public final CopyOnWriteArrayList<ServiceList> bouquets = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<ServiceList> allBoxes = new CopyOnWriteArrayList<>();

    public WeakReference<Context> contextRef = null;

    public Date lastUpdate = null;

    public WeakReference<Activity> activityRef = null;

    public boolean isDebugBuild = false;

    public final HashMap eventMap = new HashMap<>();

    public Boolean connected = null;


    public AppController(Context context, boolean isActivity) {
        instance = this;

        if (context != null) {
            this.contextRef = new WeakReference<Context>(context);

            if (context instanceof Activity || isActivity) {
                // With an Activity, contextRef holds the Activity's base context instead of the
                // Activity itself.
                this.activityRef = new WeakReference<Activity>((Activity) context);
                this.contextRef = new WeakReference<Context>(this.activityRef.get().getBaseContext());
            }
        }
        
        if (context != null && context.getResources() != null && context.getApplicationInfo() != null) {
            setDebugMode(context, "1".equals(context.getString(R.string.dbg)));
            try {
                // The version-name check can only switch debug mode on; it is skipped when the
                // resource flag already enabled it.
                boolean debugBuild = isDebugBuild = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.endsWith("_debug");
                if (!debugMode) 
                    setDebugMode(context, debugBuild);
                

            } catch (Exception ignored) {
            }
            
        } else
            setDebugMode(context, debugMode);

        if (context != null && context.getResources() != null && context.getApplicationInfo() != null) {

            isVersion10Or18 = "10".equals(getResourceString(R.string.app_version_code)) || "18".equals(getResourceString(R.string.app_version_code));
            dvbSecondFlag = "15".equals(getResourceString(R.string.app_version_code)) || "16".equals(getResourceString(R.string.app_version_code));
            hdIconEnabled = "11".equals(getResourceString(R.string.app_version_code));
            isTvhPlayerAlt = "12".equals(getResourceString(R.string.app_version_code)) || "14".equals(getResourceString(R.string.app_version_code)) || "17".equals(getResourceString(R.string.app_version_code));
            iptvFlag = "20".equals(getResourceString(R.string.app_version_code));
            wakeLocked = "21".equals(getResourceString(R.string.app_version_code)) || "22".equals(getResourceString(R.string.app_version_code)) || "23".equals(getResourceString(R.string.app_version_code));

            isVersion32 = "32".equals(getResourceString(R.string.app_version_code));

            // Order matters here: alarmsDisabled and advancedMode read isVersion32,
            // isVersion10Or18, hdIconEnabled and iptvFlag, so those flags must be assigned first.
            alarmsDisabled = "7".equals(getResourceString(R.string.app_version_code)) || isVersion32 || isVersion10Or18 || hdIconEnabled || iptvFlag;
            advancedMode = "7".equals(getResourceString(R.string.app_version_code)) || isVersion32;


            // experimental reads isTvhPlayerAlt, dvbSecondFlag and wakeLocked, so it must stay
            // after them.
            experimental = "8".equals(getResourceString(R.string.app_version_code)) || "9".equals(getResourceString(R.string.app_version_code)) || isAndroidTvVersion() || isTvhPlayerAlt || dvbSecondFlag || wakeLocked;
            
        }


        if (!isDebugBuild)
            Preferences.init(contextRef.get()).getBoolean2("debug_ext", false);

        logToFile = Preferences.init(contextRef.get()).getBoolean2("logToFileNew", false);

        if (context != null) {
            database = new DatabaseHelper(context);
            try {
                // A failure here is only logged; construction goes on.
                database.database = database.getWritableDatabase();
                database.setWriteAheadLoggingEnabled(true);
            } catch (Exception e) {
                logException("Exception getting writable database", e);
            }
            setupSsl(context);
        }

    }

    /**
     * Must keep the same range and step as getDelayValues, so that index i of both lists matches:
     * 241 entries, index 0 = -3000, index 120 = 0, index 240 = 3000.
     */
    public static ArrayList<String> getDelayStrings() {
        ArrayList<String> delayList = new ArrayList<String>();
        for (int i = -3000; i <= 3000; i += 25) {
            delayList.add(i + " ms");
        }

        return delayList;
    }

    /**
     * Numeric counterpart of getDelayStrings; both lists must stay aligned index for index.
     */
    public static ArrayList<Integer> getDelayValues() {
        ArrayList<Integer> delayList = new ArrayList<Integer>();
        for (int i = -3000; i <= 3000; i += 25) {
            delayList.add(i);
        }

        return delayList;
    }
    

    /**
     * Diagonal from physical width and height. Example: 1080x1920 px at 480 dpi gives 2.25 x 4 in,
     * so sqrt(21.06) ≈ 4.59. Returns 0 if anything throws.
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

    public static Context updateLanguage(Context context) {

        try {


            String localeString = Preferences.init(context).getString2("language_id", "");
            
            // With no stored choice, the system language is used when it is in this list,
            // otherwise "en". The pick is stored, so later calls skip detection.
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

                Preferences.init(context).setString("language_id", localeString);
            }
            
            log("Loading language: " + localeString, false, false, false);

            Locale locale = new Locale(localeString);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            int sdkVersion = Build.VERSION.SDK_INT;
            config.setLocale(locale);

            if (context != null && context.getResources() != null) {
                if (sdkVersion >= 24) {
                    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                    // From API 24 the caller must use the returned context to see the new locale;
                    // on older versions the resources are changed in place and the same context
                    // comes back.
                    return context.createConfigurationContext(config);
                } else {
                    context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                }
            }
        } catch (Exception e) {
            logException("Exception in updateLanguage", e);
        }

        // Also returned unchanged when any step throws.
        return context;

    }



    public static boolean isFromTrustedStore(Application application) {
        String installer = application.getPackageManager().getInstallerPackageName(application.getPackageName());
        
        boolean isTrusted = (getInstance(application).isAmazonDevice() || getInstance(application).isHuaweiDevice()) && Preferences.getInstance().getBoolean2("TRUSTED", true);

        // True when the installer is non-empty and matches none of the listed names, or when the
        // device check passes and "TRUSTED" is not set to false.
        return (installer != null && installer.length() != 0 && !installer.contains("aptoide") && !installer.contains("xiaomi") && !installer.contains("org.mozilla.firefox") && !installer.contains("com.ghisler") && !installer.contains("org.telegram") && !installer.startsWith("ru.")) || isTrusted;
    }

    public static String normalizeChannelName(String input, boolean strict) {
        String result = "";

        if (input == null)
            return "";

        input = input.toUpperCase();

        // Drops a two-character suffix after the last dot, e.g. "ARD.DE" (length 6, dot at 3)
        // becomes "ARD".
        if (input.contains(".") && ((input.lastIndexOf(".") == input.length() - 3)))
            input = input.substring(0, input.lastIndexOf("."));

        if (input.endsWith(" HD"))
            input = input.substring(0, input.lastIndexOf(" HD"));

        if (input.endsWith(" SD"))
            input = input.substring(0, input.lastIndexOf(" SD"));

        if (input.endsWith(" FHD"))
            input = input.substring(0, input.lastIndexOf(" FHD"));

        // Drops a two-character last word, e.g. "ZDF DE" becomes "ZDF". The quality suffixes are
        // checked again afterwards because this cut can expose one: "RTL HD DE" -> "RTL HD" ->
        // "RTL".
        if (input.contains(" ") && ((input.lastIndexOf(" ") == input.length() - 3)))
            input = input.substring(0, input.lastIndexOf(" "));

        if (input.endsWith(" HD"))
            input = input.substring(0, input.lastIndexOf(" HD"));

        if (input.endsWith(" FHD"))
            input = input.substring(0, input.lastIndexOf(" FHD"));

        if (input.endsWith(" SD"))
            input = input.substring(0, input.lastIndexOf(" SD"));

        // Replacements containing spaces must run before the final space removal. Example:
        // "ProSieben HD" -> "PROSIEBEN" -> "PRO7".
        result = input.replace(" KÖLN", "").replace("SWR FERNSEHEN", "SWR").replace("BR FERNSEHEN", "BR").replace(" SÜD", "").replace(" NORD", "").replace("NDR FS", "NDR").replace(" BONN", "")
                .replace(" SACHSEN", "").replace(" S-ANHALT", "").replace(" THÜRINGEN", "").replace(" WIEN", "").replace(" NIEDERÖSTERREICH", "").replace(" OBERÖSTERREICH", "")
                .replace(" KÄRNTEN", "").replace(" SALZBURG", "").replace(" STEIERMARK", "").replace(" TIROL", "").replace(" VORARLBERG", "").replace(" BURGENLAND", "").replace(" EINS", "1")
                .replace(" ZWEI", "2").replace("RTLII", "RTL2").replace("RTL II", "RTL2").replace(" BRANDENBURG", "").replace(" NIEDERSACHSEN", "").replace("DISNEY CHANNEL", "DISNEY")
                .replace(" BERLIN", "").replace(" RP", "").replace(" BW", "").replace(" MV", "").replace(" NDS", "").replace("PROSIEBEN", "PRO7").replace(" DEUTSCHLAND", "")
                .replace("RTL TELEVISION", "RTL").replace("WDR HD", "WDR").replace("SERVUS TV", "SERVUS").replace("SERVUSTV", "SERVUS").replace("/", "").replace("'", "").replace(".", "")
                .replace("-", "").replace("_", "").replace(" ", "");


        // Strict mode also removes "CHANNEL" anywhere and one trailing "JR" or "EN".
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


    /**
     * The separator goes only between items; an empty list gives "".
     */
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

        final DeviceController device = DeviceController.getInstance();
        FtpClient ftpClient = null;
        device.deviceName = "";
        ArrayList<String> filesToRename = new ArrayList<String>();
        String sourceFileBase = sourceFile.substring(0, sourceFile.lastIndexOf("/") + 1);
        String sourceFileName = sourceFile.substring(sourceFile.lastIndexOf("/") + 1);
        // The last extension is replaced by a bare dot, so "rec.ts" becomes "rec." and the prefix
        // match below picks up every sibling such as "rec.ts.meta" or "rec.eit".
        sourceFileName = sourceFileName.replace(sourceFile.substring(sourceFile.lastIndexOf(".")), ".");

        // Ensures target paths are built as directory + name.
        if (!targetFile.endsWith("/"))
            targetFile += "/";


        if ((ftpClient = device.openFtpClient()) != null) {

            try {

                if (DeviceController.isSuccessCode(ftpClient.changeDirectory(sourceFileBase))) {

                    for (FileEntry file : ftpClient.listFiles(null)) {
                        // Entries of type 1 are skipped as directories.
                        boolean isDirectory = file.type == 1;
                        if (!isDirectory) {

                            // Both names are stripped to the same character set before the prefix
                            // test, so characters outside it never block a match; the rename still
                            // uses the untouched file.name.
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
                        // Reset for each file, so a failure on the last file is reported even
                        // after earlier successes.
                        result = false;


                        int reply = ftpClient.sendCommandWithArg("RNFR", currentFile);

                        // RNFR must be answered with a 3xx reply before RNTO is sent; any other
                        // reply counts as a failed rename.
                        if ((reply >= 300) && (reply < 400)) {

                            reply = ftpClient.sendCommandWithArg("RNTO", newFile);

                            result = DateParser.isSuccessful(reply);

                        }

                        // Renames stop at the first failure, and files already moved stay moved.
                        // When no file matches, result stays false.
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
                // The timeout in milliseconds applies separately to connecting and to each read.
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.connect();

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    // Lines are joined without line breaks.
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
        // Null for a null address or on any exception; the connection is always disconnected.
        return result;
    }

    public static boolean isBoxReachable(String host) {

        // Reachability is tested against the stored internal host, not the host argument; on
        // failure the error is reported as ENETUNREACH.
        if (!DeviceController.getInstance().testConnection(Preferences.getInstance().getString2("edittext_host_internal", ""))) {
            DeviceController.getInstance().reportError("ENETUNREACH");
            return false;
        }
            
        
        // When playService fails while isPoweredOn is true, the power state is set and playService
        // is tried exactly once more; that second result is returned.
        if (!DeviceController.getInstance().playService(host) && DeviceController.getInstance().isPoweredOn()) {
            log("Box is in standby. Waking up...", false, false, false);
            DeviceController.getInstance().setPowerState(5);

            return DeviceController.getInstance().playService(host);

        }


        return true;
    }

    /**
     * Joins with a space unless both texts are equal. maxLength 0 means no limit. Example:
     * ("Tagesschau", "Wetter", 8) gives "Tagessch". Null input and "N/A" in any case give "".
     */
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

        // Checked after truncation, so only a result that is exactly "N/A" is cleared.
        if (result.equalsIgnoreCase("N/A"))
            result = "";

        return result;
    }

    
    public static Point getScreenSize(Activity activity) {

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        return size;
    }

    
}
