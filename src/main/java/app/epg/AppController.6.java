package app.epg;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import cache.ChannelCache;
import app.database.DatabaseHelper;
import de.zenrotec.dreamepg.NotificationAlarmReceiver;
import de.zenrotec.dreamepg.player.R;
import format.DateFormatter;
import main.Preferences;
import app.model.ChannelSettings;
import app.model.DatedMessage;
import app.model.EpgEvent;
import app.model.LocationList;
import app.model.ServiceList;
import app.timers.TimerEntry;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AppController {

    public static boolean alarmsDisabled = false;
    public static boolean globalOption = false;
    public static boolean advancedMode = false;
    public static boolean globalSetting = false;

    /**
     * Static, so shared by every instance for the life of the process.
     */
    public static final HashMap channelCache = new HashMap<>();

    // Notification id -> timer
    public static final HashMap activeTimers = new HashMap<>();

    public static HashMap defaultServices = null;

    public static final ArrayList ignoredTimerIds = new ArrayList<>();

    public static int idOffset = 1000;

    public ThreadPoolExecutor executor;
    public ThreadPoolExecutor backgroundExecutor;

    public ServiceList currentBouquet;

    public CopyOnWriteArrayList<TimerEntry> listeners2;
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;

    public boolean bouquetsReady;

    public HashMap bouquetMap;

    public final CopyOnWriteArrayList<PropertyChangeListener> listeners = new CopyOnWriteArrayList<PropertyChangeListener>();
    public final HashMap colorCache = new HashMap<>();
    public final HashMap attributeCache = new HashMap<>();
    public final HashMap eventMap = new HashMap<>();
    public ChannelCache channelCacheData = null;
    public boolean stateFlag = false;
    public DatabaseHelper database = null;

    public final CopyOnWriteArrayList<ServiceList> bouquets = new CopyOnWriteArrayList<ServiceList>();
    public WeakReference<Context> contextRef = null;
    public Date lastUpdate = null;
    public WeakReference<Activity> activityRef = null;

    /**
     * The given context, then the activity, then the stored context is used. In "auto" mode the
     * system night mode picks the light or dark theme. An undefined night mode, or an exception,
     * keeps "theme_id".
     */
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
        // Default service settings are read once into the static map and kept for the process.
        // Later table changes are not seen while it is non-null. With a duplicate serviceref, the
        // last row wins.
        if (defaultServices == null) {
            defaultServices = new HashMap<>();
            ChannelSettings sett;
            // If a column is missing, getColumnIndexOrThrow throws after the map was created. The
            // map then stays empty and later calls return null without reading the table again.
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

        // The pool has no queue (SynchronousQueue) and at most 100 threads, so a task is rejected
        // once all threads are busy. A fresh pool is created when more than 90 are active. Idle
        // threads above the single core thread end after 3 seconds.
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

        // The cached list is reused only when refreshList is true and one exists for this type.
        // Otherwise the list is rebuilt and replaces the cached one.
        if (!refreshList || list == null) {
            list = new ArrayList();
            eventMap.remove(type);
            eventMap.put(type, list);

            // Startzeit zu aktuell wechseln, Zeit auf jede Stunde
            // Sonst nur ab eigener PrimeTime wechseln
            long tableTime = Preferences.init(getContext(false)).getLong("prime_time", 0L);
            boolean prime2 = Preferences.init(getContext(false)).getBoolean("check_overview_onlyprime", true) || prime;
            // Prime time defaults to 20:15. A stored "prime_time" value overrides it with its hour
            // and minute.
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

            // Entry order is soon, prime, now, then the generated hourly and daily prime entries.
            // In prime mode only now and the daily prime entries appear.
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

            // HOUR is the 12-hour field, so this moves calNow to 00:00 or 12:00 depending on
            // AM/PM.
            if (round)
                calNow.set(GregorianCalendar.HOUR, 0);

            // 336 one-hour steps cover 14 days.
            int MAX = 336;

            GregorianCalendar calSub;

            for (int i = 0; i < MAX; i++) {

                // The hour is added before use, so the first entry is the next full hour, which is
                // recorded in lastUpdate.
                calNow.add(Calendar.HOUR_OF_DAY, 1);

                if (i == 0) {

                    lastUpdate = calNow.getTime();

                }

                // With prime2, hourly entries are limited to the prime day and the early hours
                // (before 04:00) of the following day.
                if (!prime2 || calNow.get(Calendar.DAY_OF_YEAR) == primeDay || (calNow.get(Calendar.DAY_OF_YEAR) == primeDay + 1 && calNow.get(Calendar.HOUR_OF_DAY) < 4)) {
                    String title = "";

                    if (!prime) {

                        title = getInstance(getContext(false)).formatDayLabel(calNow.getTime(), true)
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

                // One prime-time entry per day. On the prime day it is added only in prime mode,
                // because otherwise the fixed "prime" entry above already covers it.
                if (calNow.get(Calendar.HOUR_OF_DAY) == result && (calNow.get(Calendar.DAY_OF_YEAR) != primeDay || prime)) {

                    String title = "";
                    // calSub is the same object as calNow, not a copy. The minute is set to the
                    // prime minute only to stamp this entry (for example 20:15) and is reset to 0
                    // below so the hourly stepping stays on full hours.
                    calSub = calNow;
                    calSub.set(Calendar.MINUTE, result2);
                    title = getInstance(getContext(false)).formatDayLabel(calNow.getTime(), true)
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

    /**
     * Each lock is nulled after release so a second call does nothing. An exception releasing the
     * wake lock skips the Wi-Fi lock.
     */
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

    /**
     * attributeCache maps a theme attribute to the resource id it resolves to. Entries reflect the
     * theme at the time they were first read, so clearCaches2 must run after a theme change.
     * Returns null when no activity is held.
     */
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

                // Entries with timerId 1 are never matched.
                boolean isRepeating = entry.timerId == 1;
                if (isRepeating)
                    continue;

                String timerChannel = entry.getChannel();
                // Both references are cut the same way, keeping the text up to the first colon of
                // "::", so anything after it is ignored in the comparison.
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

                    // Matches only when the timer fully covers the event. An event start or end of
                    // 0 is taken as now.
                    if (entry.startTimestamp <= start && entry.endTimestamp >= end) {

                        // A second covering timer is returned at once. Otherwise the first match,
                        // or null, is returned.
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

    /**
     * The bouquets are dropped only while bouquetsReady is false.
     */
    public final void resetEpg() {
        if (!bouquetsReady) {
            bouquets.clear();
            database.bouquets = null;
        }

    }

    /**
     * Does nothing while alarmsDisabled or advancedMode is set. ignore is a timer id whose alarms
     * are neither cancelled nor rescheduled in this pass; null means none.
     */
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

            // getActiveNotifications needs API 23. Below that, nothing is kept, so every entry in
            // activeTimers except ignoreId is cancelled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int i = 0; i < mNotificationManager.getActiveNotifications().length; i++) {
                    int id = mNotificationManager.getActiveNotifications()[i].getId();
                    if (activeTimers.containsKey(id)) {
                        TimerEntry entry = (TimerEntry) activeTimers.get(id);
                        // Check if really exists
                        boolean found = false;
                        // A shown notification is kept only while its timer is still in the loaded
                        // timer list. Otherwise its alarms are cancelled below.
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
            // Ids to drop are collected first and removed after the loop, because removing from
            // the HashMap while iterating its keySet would throw ConcurrentModificationException.
            for (Iterator it = activeTimers.keySet().iterator(); it.hasNext(); ) {
                Integer id = (Integer) it.next();

                if (!ignoreList.contains(id) && id != ignoreId) {

                    // Cancel alarm
                    log("Cancelling timer because it is not active " + id, false, false, false);

                    Intent notificationIntentPap = new Intent(getContext(false), NotificationAlarmReceiver.class);
                    // Notify alarms use the timer id as request code and cancel alarms use id +
                    // 1000 (see scheduleCancelAlarm). Both must be rebuilt with the same code and
                    // receiver class for AlarmManager.cancel to match them.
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
                        // Once one timer has been handled, the loop stops at the first following
                        // timer that does not begin before the previous one ends. Only the first
                        // upcoming timer and a chain of timers overlapping it are considered in
                        // one pass.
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

                            // A timer that has already begun but not ended is fired 5 seconds from
                            // now instead of at its past begin time.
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

                                // Description and location are merged without repeating text. For
                                // example, description "News" and location "News at 8" give "News
                                // at 8". When either is empty, the two are joined with no space.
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
                            // FLAG_IMMUTABLE is set from Android 12 (API 31) on, where a
                            // PendingIntent must declare its mutability.
                            PendingIntent contentIntent = PendingIntent.getBroadcast(getContext(false), id, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

                            // Store as active
                            activeTimers.put(id, e);
                            AlarmManager alarmManager = (AlarmManager) getContext(false).getSystemService(Context.ALARM_SERVICE);
                            log("Adding notification alarm ID " + id + " Timer: " + e.title + " Time: " + DatabaseHelper.getDateTimeParser().format(scheduleDate.getTime()), false, false, false);

                            setExactAlarm(alarmManager, scheduleDate, contentIntent);

                        }
                        // last advances even when the timer was skipped because its notification
                        // is already showing, so the overlap chain is measured from it.
                        last = e;
                    }
                }

            }

        }

    }

    /**
     * Returns 0 when no activity is held or the attribute resolves to nothing.
     */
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

    /**
     * Timers are loaded from the database on first use only. Later calls return the same list
     * until listeners2 is reset.
     */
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

    /**
     * Request code timerid + 1000 keeps this alarm separate from the notify alarm for the same
     * timer, which uses timerid.
     */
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
            // The trailing slash is added before the duplicate check, so "/hdd/movie" and
            // "/hdd/movie/" are stored once as "/hdd/movie/". Quotes are stripped after it.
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

    /**
     * Keeps at most one listener per concrete class. A new listener replaces any earlier one of
     * the same class, and re-adding the same instance changes nothing.
     */
    public final void addListener(PropertyChangeListener listener) {

        listeners.size();
        if (!listeners.contains(listener)) {

            // Walking backwards keeps the indices not yet visited valid while removing.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).getClass().equals(listener.getClass())) {
                    listeners.remove(i);
                }
            }

            listeners.add(listener);
        }

    }

    /**
     * Returns null for a null or empty genre, or when no mapping is found.
     */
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

        // An unknown genre falls back once to the text after its first "-", or else after its
        // first space. For example, "Britische Komödie" gives "Komödie", which maps to 0x14. A
        // hyphen takes precedence over a space.
        if (!bouquetMap.containsKey(genre) && genre.contains("-"))
            return (Integer) bouquetMap.get(genre.substring(genre.indexOf("-") + 1));
        else if (!bouquetMap.containsKey(genre) && genre.contains(" "))
            return (Integer) bouquetMap.get(genre.substring(genre.indexOf(" ") + 1));
        else
            return (Integer) bouquetMap.get(genre);
    }

}
