package app.epg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.database.DatabaseHelper;
import app.datepicker.DreamFragment;
import app.datepicker.ImportExportDialog;
import app.epg.list.BaseEPGPagerAdapter;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.LocationList;
import app.model.LocationNode;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.ViewHolder;
import app.parser.EventParser;
import app.parser.LocationRequest;
import app.task.DeleteRequest;
import app.task.TaskManager;
import app.timers.TimerEntry;

import de.zenrotec.dreamepg.epgmagazine.DreamMagazineView;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

public final class AppController {

    public static boolean forceRefresh = false;
    public static boolean verboseEnabled = false;
    public static boolean dvbSecondFlag = false;
    public static boolean hdIconEnabled = false;
    public static boolean isTvhPlayerAlt = false;
    public static boolean wakeLocked = false;
    public static String dialogTheme = null;
    public static int newLocationCount = 0;
    public static String lastError = null;
    public DreamTimelineView timelineView;
    public DreamMagazineView magazineView;
    public r5.c_2 epgCache = null;
    public boolean initialized = false;
    public DatabaseHelper database = null;
    /**
     * Copy-on-write lists let other threads iterate a snapshot while the lists change, without
     * ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<ServiceList> serviceLists = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<ServiceList> otherServiceLists = new CopyOnWriteArrayList<>();
    /**
     * Weak references do not keep the Context or Activity alive, so get() may return null at any
     * time.
     */
    public WeakReference<Context> contextRef = null;
    public WeakReference<Activity> activityRef = null;
    public ThreadPoolExecutor executor;
    public CopyOnWriteArrayList<TimerEntry> listeners2;
    public LocationList locations;
    public boolean includeSubdirs;
    public PowerManager.WakeLock wakeLock;
    public StreamCheckTask refreshTask;

    /**
     * Returns {root nodes, ordered path list}. With refresh, a node is enabled only if its path is
     * stored as enabled. Without refresh, every node is enabled.
     */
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
        // Moves the main movie directory to the front of the sorted list. An entry already at
        // index 0 is left alone. The inserted string is mainDir itself, not the list entry that
        // matched it.
        for (int i = list.size() - 1; i >= 0; i--) {

            if (!(i <= 0 || !LocationList.isSamePath(list.get(i), mainDir))) {
                list.remove(i);
                list.add(0, mainDir);
            }
        }

        int idx = 0;
        for (String name : list) {
            // idx is the position in the reordered list, so the main movie directory gets 0.
            LocationNode location = new LocationNode(name, idx, !refresh || locs.contains(name));

            LocationNode bce = findBouquetNode(ublocs, location);
            if (bce == null) {
                // Walk up one directory per pass, creating a placeholder for each missing
                // ancestor. "/hdd/movie/a/" becomes "/hdd/movie/a" and then "/hdd/movie/". The
                // walk stops at the first existing node, or adds the topmost node as a root once
                // "/" or "" is reached.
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

            // A root that is a placeholder with exactly one child is replaced by its first
            // descendant that is not such a placeholder. Chains of empty parent folders are not
            // shown.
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
        // With b set, a yes/no question comes first and the import dialog opens only on yes.
        // Without it, the import dialog opens directly.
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
                        // Falls back to the controller's current activity when none is passed.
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

    /**
     * The result depends on the mode. A non-empty dir scans the receiver via FTP, plus SSH when
     * symlink following is on. checkOnline asks the receiver's location list. Otherwise the cached
     * or stored list is returned.
     */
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

                            // Only output lines starting with startPath count, so stray shell
                            // output is dropped. Each kept line gets a trailing slash, and the
                            // trash directory is excluded.
                            String[] result = decSSh.buffer.toString().split("\n");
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

                        // If SSH returned nothing or failed, the requested directory itself stands
                        // in as the only SSH result.
                        if (sshLocations.paths.size() == 0) {
                            sshLocations.paths.add(dir);
                        }

                        log("Singleton: Received locations from SSH #: " + foundLocations.paths.size(), false, false, false);

                        for (String sll : sshLocations.paths) {
                            if (foundLocations.paths.contains(sll)) {
                                continue;
                            }

                            // An SSH-only path is added only if the whole path consists of
                            // letters, digits, '-', '.', '_', space, backslash and '/'.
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

                    // Both calls can reload the cached locations field and reset includeSubdirs as
                    // a side effect. New paths are counted against the first list only.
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
                                // The path is kept out of the disabled list when it equals a known
                                // root or sits directly below one. With dbl "/hdd/movie/",
                                // "/hdd/movie/a/" leaves "a/", which splits to one part and is
                                // kept. "/hdd/movie/a/b/" leaves "a/b/", which splits to two parts
                                // and goes on to the next check.
                                String ftpPart = l.replace(dbl, "");
                                String[] slashes = ftpPart.split("/");
                                if (slashes.length > 1) {
                                    continue;
                                }
                                skip = true;
                            }

                            if (!skip) {
                                // Same one-level rule, measured against the other scanned paths.
                                // Whatever passes neither check is disabled below, unless
                                // isTvhPlayerAlt or hdIconEnabled is set.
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
                    // Lets the blocking request below run on the main thread without tripping
                    // StrictMode's network check. The relaxed policy stays on the main thread
                    // afterwards.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        log("You are on the main thread. Avoid network connection here", false, false, false);
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                    }
                    DreamEpgConnection connection = DreamEpgConnection.getInstance();
                    LocationRequest locatioRequest = new LocationRequest("e2locations", 0);
                    try {
                        List lists = connection.requestXml("/web/getlocations", locatioRequest);
                        // Only a reply parsed into exactly one list is accepted. Anything else,
                        // including an exception, counts as no reply.
                        if (lists != null && lists.size() == 1) {
                            list = (LocationList) lists.get(0);
                        }
                    } catch (Exception ex) { }
                    // An empty or missing reply falls back to the locations stored in the
                    // database.
                    if (list != null && list.paths.size() > 0) {
                        locations = list;
                        log("Singleton: Received locations #: " + list.paths.size(), false, false, false);

                        // The flags start from stored preferences and are only ever set to true
                        // here. They are never written back and only choose the defaults below.
                        boolean e2 = Preferences.getInstance().getBoolean2("hddMovieExists", false);
                        boolean e3 = Preferences.getInstance().getBoolean2("mediaHddMovieExists", false);
                        boolean e4 = Preferences.getInstance().getBoolean2("hddTrashDirExists", false);
                        boolean e5 = Preferences.getInstance().getBoolean2("mediaHddTrashDirExists", false);
                        boolean e6 = Preferences.getInstance().getBoolean2("hddTrashcanDirExists", false);
                        boolean e7 = Preferences.getInstance().getBoolean2("mediaHddTrashcanDirExists", false);
                        for (String el : list.paths) {
                            // Adds a trailing slash to the local copy only, so the comparisons
                            // match with or without one. The list is unchanged.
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

                        // Applied only when no movie dir is set. /media/hdd/movie wins only if
                        // /hdd/movie was not seen and /media/hdd/movie was.
                        String movieDir = Preferences.init(getContext(false)).getString2("edittext_movie_dir", "");
                        if (movieDir == null || movieDir.length() == 0) {
                            String defaultmDir = "/hdd/movie";
                            if (!e2 && e3) {
                                defaultmDir = "/media/hdd/movie";
                            }

                            log("Setting default movie dir to: " + defaultmDir, false, false, false);
                            Preferences.init(getContext(false)).setString("edittext_movie_dir", defaultmDir);
                        }

                        // Only when unset. The priority is /hdd .Trash, /media/hdd .Trash, /hdd
                        // trashcan, /media/hdd trashcan. If none was seen, it falls back to
                        // /hdd/movie/.Trash.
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
                // While dvbSecondFlag or wakeLocked is set, a fixed single-path list is returned
                // and nothing is cached.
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
            // Unreachable-network errors always get a dialog, matched case-insensitively.
            // Otherwise b chooses between a dialog and a long toast. A null errorStr ends in the
            // catch, and nothing is shown.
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
            // The flag is stored before showing, so each help id appears at most once, even if the
            // dialog fails.
            Preferences.init(activity).setBoolean("help_" + helpid, true);

            AppController.showMessageDialog(de.zenrotec.dreamepg.player.R.string.help_didyouknow, helpstring, activity, getInstance(getActivity()).getDialogTheme2());
        }
    }

    public final void startStreamCheck(ServiceItem item, Activity activity, boolean verbose, String mediaUrl, EpgEvent epgEvent) {
        AppController.log("Start stream check task", false, false, false);

        // Cancels any running check so only the newest one reports. Each call runs on its own
        // executor with at most 2 threads and a queue of 2.
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }

        refreshTask = new StreamCheckTask(activity, this, item, verbose, mediaUrl, epgEvent);
        refreshTask.executeOnExecutor(new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, new ArrayBlockingQueue(2, true)));
    }

    public final void setupSsl(Context context) {
        try {
            // Runs only once, with a usable context. Contexts whose class is
            // ReceiverRestrictedContext or ContextImpl are skipped.
            if (epgCache != null || context == null || context.getClass().getSimpleName().equals("ReceiverRestrictedContext")) {
                return;
            }

            if (context.getClass().getSimpleName().equals("ContextImpl")) {
                return;
            }

            r5.c_2.i = "private";
            r5.c_2.j = "sslkeys.bks";

            SSLContext sslContext = SSLContext.getInstance("TLS");
            epgCache = new r5.c_2(context);
            sslContext.init(null, new X509TrustManager[]{epgCache}, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            // Wrap the default hostname verifier
            HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            // Throwing here skips the verifier change, but the socket factory above is already
            // replaced. epgCache stays set, so later calls return early and never retry.
            if (defaultVerifier == null) {
                throw new IllegalArgumentException("The default verifier may not be null");
            }
            HttpsURLConnection.setDefaultHostnameVerifier(epgCache.new a_2(defaultVerifier));

        } catch (Exception ex) {
            logException("SSL: Error in MemorizingTrustManager", ex);
        }
    }

    public final void deletePicons() {
        AppController.log("Deleting all picons", false, false, false);
        try {
            // A failed table delete is ignored. The in-memory picon caches are cleared regardless.
            database.db.delete("picons", null, null);
        } catch (Exception ex) {
        }
        database.piconCache.clear();
        database.piconNameCache.clear();
        database.piconRefCache.clear();
        database.piconDirectory = null;
    }

    /**
     * Returns the input bitmap as is when verbose or wakeLocked is set, or when use_receiver is
     * off. Otherwise it returns a new bitmap.
     */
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

                // Color.BLACK includes full alpha, so only opaque black matches. The two RGB
                // checks below ignore alpha.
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
            // The changes go into a mutable ARGB_8888 copy, so the passed bitmap is left
            // unmodified.
            Bitmap newImage = bm.copy(Bitmap.Config.ARGB_8888, true);
            newImage.setPixels(pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());

            return newImage;
        } else {
            return bm;
        }
    }

    public final void showDeleteTrashDialog(final Activity activity, final DreamFragment dreamFragment) {


        final List<EpgEvent> entries = new ArrayList<EpgEvent>();

        Cursor cursor = AppController.getInstance(activity).database.queryRecordings(0, AppController.getInstance(activity).getTrashDirectory(), null);
        // For an empty cursor, isAfterLast is already true, so no events are read.
        cursor.moveToFirst();
        ViewHolder holder = ((BaseEPGPagerAdapter) dreamFragment.pageHost).getCurrentPageFragment().readHeader(cursor);
        EpgEvent e = null;
        while (!cursor.isAfterLast()) {
            e = (EpgEvent) ((BaseEPGPagerAdapter) dreamFragment.pageHost).getCurrentPageFragment().readEvent(cursor, holder);
            entries.add(e);
            cursor.moveToNext();
        }

        AlertDialog.Builder builder = null;
        // An empty trash only shows an information dialog with no delete action.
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
                        // Each task name gets a random UUID so repeated deletes of the same title
                        // stay distinct. The last flag is true whenever more than one movie is
                        // deleted.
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
        // The builder is prepared on the calling thread but created and shown on the UI thread. A
        // failed show is ignored.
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
        // The search term is the literal text "null". A null reply saves nothing.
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
            // No live context or a null name means not installed.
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
            // Any failure other than "not found" is reported as installed.
            return true;
        }
        return false;
    }

    /**
     * Defaults to 1000. isOldVersion caps the value at 10. An unparsable setting such as "abc"
     * yields 1000, or 10 under isOldVersion.
     */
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
}
