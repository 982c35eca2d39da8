/*
 * Handles one service entry of a picon download run. fileMap turns the service name into a server
 * file, and the picon is stored under the service reference. The tasks of a run share maxWidth and
 * count, one-element arrays each locked on itself, plus one latch that the caller can wait on
 * until every entry has finished. After each entry, found or not, the running count is fired as
 * "PROGRESS_PICON_COUNT".
 */
package app.epg;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.database.DatabaseHelper;
import app.main.Preferences;

/**
 * Downloads the picon of one service (reference to name entry) from the picon server and stores
 * it; with dark-theme picons on, the light variant is also stored under the reference + "_DARK".
 * Counts progress and the widest picon in the shared arrays and always counts the latch down.
 */
public final class PiconTask implements Runnable {
    public final HashMap fileMap;
    public final Map.Entry entry;
    public final Context context;
    public final DatabaseHelper db;
    /**
     * The largest width returned by savePicon across all tasks of the run, kept in element 0.
     */
    public final int[] maxWidth;
    /**
     * How many entries have finished without an exception, kept in element 0.
     */
    public final int[] count;
    public final CountDownLatch latch;

    public PiconTask(HashMap fileMap, Map.Entry entry, Context context, DatabaseHelper db, int[] maxWidth, int[] count, CountDownLatch latch) {
        this.fileMap = fileMap;
        this.entry = entry;
        this.context = context;
        this.db = db;
        this.maxWidth = maxWidth;
        this.count = count;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            String serviceRef = (String) entry.getKey();
            String serviceName = (String) entry.getValue();
            // A null name or a null map skips the lookup and takes the log branch.
            String file = serviceName != null && fileMap != null ? AppController.findPiconFile(serviceName, fileMap) : null;
            if (file != null) {
                Bitmap bitmap = AppController.loadPicon(file, false);
                if (bitmap != null) {
                    int width = db.savePicon(serviceRef, bitmap, true);
                    // The compare and the write must happen under one lock, or two tasks could
                    // both pass the check and the smaller width could win.
                    synchronized (maxWidth) {
                        if (width > maxWidth[0])
                            maxWidth[0] = width;
                    }
                }
                // Default true; the light variant is tried even when the normal bitmap failed to
                // load.
                if (Preferences.init(context).getBoolean2("picon_darktheme", true)) {
                    Bitmap light = AppController.loadPicon(file, true);
                    if (light != null)
                        db.savePicon(serviceRef + "_DARK", light, true);
                }
            } else {
                AppController.log("No picon on server for: " + serviceName + " / " + serviceRef, false, false, false);
            }
            int done;
            // done is read inside the lock, so each task reports its own value; the third task to
            // finish reports 3.
            synchronized (count) {
                done = ++count[0];
            }
            AppController.getInstance(context).saveLocations(done, "PROGRESS_PICON_COUNT");
        } catch (Exception e) {
            AppController.logException("Exception downloading picon", e);
        } finally {
            // This runs in finally, so the latch reaches zero even when an entry throws.
            latch.countDown();
        }
    }
}
