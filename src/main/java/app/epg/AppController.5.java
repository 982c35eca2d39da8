package app.epg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.TimerName;
import app.model.LocationList;
import app.model.Movie;
import app.parser.TagHandler;
import app.database.DatabaseHelper;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import app.main.Preferences;
import app.main.ScreenStateReceiver;

import app.task.TaskManager;
import app.task.EventMessage;

import app.timers.TimerEntry;

import app.util.DateFormatter;

import de.zenrotec.dreamepg.player.R;

// Application-wide singleton that holds the database helper and the cached bouquets, timers, tags and locations.
public final class AppController {

    public static boolean autoUpdate = false;
    public static boolean busyLoading = false;
    public static AppController instance = null;
    public static boolean debugMode = false;
    public static boolean alarmsDisabled = false;
    public static boolean debugMode2 = false;
    public static boolean advancedMode = false;
    public static boolean hdIconEnabled = false;
    public static boolean isTvhPlayerAlt = false;
    public static boolean killTask = false;
    public static int newLocationCount = 0;
    public ThreadPoolExecutor executor;
    public ServiceList activeService;
    /**
     * Cached timer list, replaced as a whole by updateTimers and refreshTimerList.
     */
    public CopyOnWriteArrayList<TimerEntry> listeners2;
    public LocationList locations;
    public boolean includeSubdirs;
    public PowerManager.WakeLock wakeLock;
    public boolean bouquetsReady;
    public final CopyOnWriteArrayList<PropertyChangeListener> listeners = new CopyOnWriteArrayList<PropertyChangeListener>();
    public final HashMap colorCache = new HashMap();
    /**
     * updateTimers uses this flag as its guard against overlapping runs.
     */
    public boolean dbOpen = false;
    public DatabaseHelper database = null;
    public final CopyOnWriteArrayList<ServiceList> bouquets = new CopyOnWriteArrayList<ServiceList>();
    /**
     * Every bouquet from the last load, before the trimming and exclusion applied to bouquets.
     */
    public final CopyOnWriteArrayList<ServiceList> allBoxes = new CopyOnWriteArrayList<ServiceList>();
    public WeakReference<Context> contextRef = null;
    public WeakReference<Activity> activityRef = null;
    public final HashMap cache = new HashMap();

    /**
     * Does nothing while bouquets is non-empty. Otherwise it reads stored bouquets, optionally
     * triggers an update when none are stored, then applies the old-version trim and the exclusion
     * list.
     */
    public final void loadBouquets(int profileId, boolean load, boolean usePrefs)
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

            // The stored list is used only if bouquets is still empty after the update attempt.
            if ((bouquets.size() == 0) && (bq != null))
            {
                log("Using offline limitedBouquets with size " + bq.size(), false, false, false);

                bouquets.clear();
                bouquets.addAll(bq);
            }

            // allBoxes is filled before the list is trimmed and before excluded bouquets are
            // removed, so it always keeps every bouquet read here.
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
                        // Iterating backwards means removing an index never shifts an element that
                        // has not been checked yet.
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

        // An empty preference yields a list with one empty string, because String.split returns
        // [""]. Example: "a#31#b,c" gives ["a,b", "c"].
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
        movies = DeviceController.getInstance().getMovies(path, false);

        if (movies != null)
        {
            log("Movies: Received movieList for " + path + " #movies: " + movies.size(), false, false, false);

            for (Movie movie : movies)
            {
                // Movies listed under /hdd/movie are rewritten from the /media/hdd/movie prefix.
                // Example: "/media/hdd/movie/x.ts" becomes "/hdd/movie/x.ts". replace() changes
                // every occurrence, not only the prefix.
                if (path.startsWith("/hdd/movie"))
                {
                    if (movie.fileName != null && movie.fileName.startsWith("/media/hdd/movie"))
                    {
                        movie.fileName = movie.fileName.replace("/media/hdd/movie", "/hdd/movie");
                        movie.path = movie.path.replace("/media/hdd/movie", "/hdd/movie");
                        movie.serviceRef = movie.serviceRef.replace("/media/hdd/movie", "/hdd/movie");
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
            // A null list from the device is reported as an error event rather than an empty list.
            saveLocations("Singleton: Empty movielist for " + path, "ERROR_OCCURED");
        }

        // The short pause happens only while the screen is on.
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

            // Iterating over copies means concurrent changes to the bouquet lists cannot affect
            // this loop.
            CopyOnWriteArrayList<ServiceList> tmpBouquets = new CopyOnWriteArrayList<ServiceList>(bouquets);

            for (ServiceList bouquetItem : tmpBouquets)
            {
                CopyOnWriteArrayList<ServiceItem> services = new CopyOnWriteArrayList<ServiceItem>(bouquetItem.getServices());

                for (ServiceItem service : services)
                {
                    // Despite the parameter name, this compares service names, ignoring case.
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
        DeviceController.getInstance().reportError("");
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
                // A null bouquet searches every bouquet. Matching is exact and case-sensitive
                // against the reference or the provider field, and the first match in bouquet
                // order wins.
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
        // Picons are updated only when picons are enabled and setup is complete. Both preferences
        // are read on every call.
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

                bouquets = DeviceController.getInstance().getBouquets(getContext(false), false);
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
                // A LinkedHashSet drops duplicate references while keeping bouquet order, so the
                // IN clause and the count comparison each see every reference once.
                Set<String> serviceRefs = new LinkedHashSet<String>();

                for (ServiceItem service : services)
                {
                    serviceRefs.add(service.getReference());
                }

                String inClause = DatabaseHelper.buildInClause(new ArrayList<String>(serviceRefs));
                Cursor cursor = db.database.query("picons", new String[]{"serviceid", "picon"}, "serviceid IN(" + inClause + ")",
                        null, null, null, null);

                try
                {
                    DeviceController.piconDownloadCount = 0;

                    // Only fetch picons if some services have none stored yet
                    if (cursor.getCount() != serviceRefs.size())
                    {
                        HashMap piconMap = DatabaseHelper.getPiconMap(cursor, services);
                        log("Picons: Get picons for services " + piconMap.size(), false, false, false);

                        if (Preferences.init(db.context).getBoolean2("use_receiver", false))
                        {
                            DeviceController.getInstance().loadReceiverPicons(piconMap, db.context, piconMap.size(), db);
                        }

                        if (Preferences.init(db.context).getBoolean2("download_picons", true))
                        {
                            cursor.close();
                            // The table is queried again so the download map is built from the
                            // table as it stands after the receiver step, not from the first
                            // cursor.
                            cursor = db.database.query("picons", new String[]{"serviceid", "picon"},
                                    "serviceid IN(" + inClause + ")", null, null, null, null);

                            HashMap remainingPicons = DatabaseHelper.getPiconMap(cursor, services);
                            remainingPicons.size();

                            DeviceController.downloadPicons(remainingPicons, db.context, remainingPicons.size(), db);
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
                // Colors are cached by attribute id on first lookup, so later theme changes do not
                // reach cached entries. Returns 0 when there is no activity or the lookup fails.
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
                // Requires API 21. The navigation bar is colored only in dark theme, and any
                // failure leaves the bars unchanged.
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
                // Searches allBoxes, so bouquets trimmed or excluded in loadBouquets are still
                // found here.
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
        DeviceController deviceController = DeviceController.getInstance();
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
            // Old tags are deleted and new ones inserted inside one transaction, so readers see
            // either the old set or the new one.
            db.database.beginTransactionNonExclusive();
            db.database.delete("tags", null, null);

            Date updateTimestamp = new Date();
            ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();

            // Create an entry in the database for every tag
            for (TimerName tag : (List<TimerName>) tags)
            {
                // Double quotes are stripped from tag names, and every row gets the same
                // timestamp.
                String tagName = tag.name.replace("\"", "");
                ContentValues values = new ContentValues();
                values.put("timestamp", DatabaseHelper.getTimestampFormat().format(updateTimestamp));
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

        // When the fetch fails or returns null, the stored tags are left as they are.
        getTags();
    }

    /**
     * Prefers the activity only when asked, then the stored context, then the activity. Returns
     * null when both references are gone.
     */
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
        // The name index is built only while the cache is empty, so it reflects the bouquets at
        // first use until something clears the cache.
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
            // A cache miss returns null, not an empty list, so callers must treat null and empty
            // differently.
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
            // Two events are published for the same locations, one for availability and one for
            // change.
            saveLocations(locations, "LOCATIONS_DATA_AVAILABLE");
            saveLocations(locations, "LOCATIONS_DATA_CHANGED");
        }
    }

    /**
     * Only one timer update runs at a time: dbOpen is the guard, a second call returns false at
     * once, and the finally block always clears it, including on the early returns inside the try.
     */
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
                showNotification = hasRecordingsChanged(DeviceController.getInstance().getTimers(false, false));

                if (showNotification)
                {
                    // Step 2: Update timers with VPS
                    timers = DeviceController.getInstance().getTimers(Preferences.init(getActivity()).getBoolean2("check_timer_vps", false), false);
                }
                else
                {
                    return false;
                }
            }
            else
            {
                timers = DeviceController.getInstance().getTimers(Preferences.init(getActivity()).getBoolean2("check_timer_vps", false), false);
                showNotification = false;
            }

            if (timers != null)
            {
                if (vpsDelta)
                {
                    // The timers fetched with VPS data are compared again, so the returned flag
                    // reflects the list that is actually saved.
                    showNotification = hasRecordingsChanged(timers);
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

                    // A new list is assigned rather than clearing the old one, so code still
                    // iterating the previous list keeps a stable snapshot.
                    this.listeners2 = new CopyOnWriteArrayList<TimerEntry>();
                    this.listeners2.addAll(DatabaseHelper.readTimers(database.queryTimers(0)));

                    log("Singleton: Done saving timerlist " + this.listeners2.size(), false, false, false);

                    if (vpsDelta)
                    {
                        TaskManager.getInstance(getActivity()).addTask(new EventMessage(4, true, false, false));
                    }
                }

                // Alarms are rescheduled whenever a timer list arrived, even when nothing was
                // saved because nothing changed.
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
        if (this.getFreeTunersFromView() > 1700 || this.getFreeTuners() > 1700 || Preferences.init(getContext(false)).getBoolean2("alwaysHDIcon", false))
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
                // Matches either the bouquet reference or its display name, and the first match
                // wins.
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
        // pendingIds is set to null rather than cleared.
        db.pendingIds = null;
    }

    public final boolean shouldUseLargePicons()
    {
        if (shouldUseHdIcon())
        {
            Preferences p = Preferences.init(getContext(false));

            // Without a stored width the default of 100 keeps this false. Only widths above 200
            // enable large picons.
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
                // The application context is used so the manager does not hold on to an activity.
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
            }

            if ((ni != null) && (ni.isConnectedOrConnecting() == false))
            {
                AppController.log("WiFi not connected or connecting. Starting scan...", false, false, false);

                wifiManager.setWifiEnabled(true);
                wifiManager.startScan();
                wifiManager.pingSupplicant();

                // Wait for wifi connection
                Thread.sleep(10 * 1000);

                if (ni.isConnectedOrConnecting() == false)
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

            // Days are compared as formatted date strings, so today and tomorrow take precedence
            // over every flag. Example: a date at any hour of the next day returns the tomorrow
            // label.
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
                // Shared formatters are created lazily on first use and then reused.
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
            // A null date yields an empty string.
            return "";
        }
    }

    public final void refreshBouquets(boolean sort)
    {
        // Bouquets and the helper's bouquet cache are rebuilt only while bouquetsReady is false.
        // The data event is always sent.
        if (!bouquetsReady)
        {
            bouquets.clear();
            database.bouquetCache = null;
            getBouquetList(Preferences.init(getContext(false)).getOtherProfileId(), true, sort);
        }

        getInstance(getContext(false)).saveLocations(null, "BOUQUET_DATA_AVAILABLE");
    }

    public final ServiceList getDefaultBouquet()
    {
        // The first bouquet becomes the default once and is kept until activeService is reassigned
        // elsewhere.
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
            // Tags are returned sorted by name. The result is an empty list when there is no
            // database or no rows.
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
            // Slashes are removed before comparing. Example: "/hdd/movie/" becomes "hddmovie". If
            // both forms exist, /hdd/movie wins, and with neither the argument is returned
            // unchanged.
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
}
