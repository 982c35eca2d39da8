/*
 * Runs BackgroundService the way a scheduled update would, then queries the app's SQLite database
 * for what the update stored. Intent extras select bouquets, EPG for "Favourites (TV)", timers,
 * movies, movie locations and tags. The receiver's state is first given an extra timer and the
 * app's bouquets are saved. The service is then started through Robolectric and awaited until it
 * stops itself. Only after that are the tables counted with the count helper.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.epg.AppController;
import de.zenrotec.dreamepg.BackgroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import receiver.ReceiverStandIn;
import receiver.ReceiverState;
import testutil.Jobs;
import testutil.Receiver;

/** Data update as the background service runs it: bouquets, EPG, timers, movies, locations and tags into SQLite. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateTest {
    private ReceiverStandIn receiver;
    private Context context;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    /**
     * Returns the first column of the first row, or -1 when the query yields no row; the finally
     * block closes the cursor even if reading fails.
     */
    private static int count(SQLiteDatabase db, String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void backgroundServiceStoresEpgTimersMoviesAndTags() throws Exception {
        Intent intent = new Intent(context, BackgroundService.class)
                .putExtra("UPDATE_BOUQUETS", true).putExtra("UPDATE_EPG", true).putExtra("Favourites (TV)", true)
                .putExtra("UPDATE_TIMER", true).putExtra("UPDATE_MOVIES", true).putExtra("UPDATE_MOVIELOCATIONS", true)
                .putExtra("UPDATE_TAGS", true);
        // The EPG refresh plugin's own timer is not one of the user's.
        ReceiverState.Timer refresh = new ReceiverState.Timer();
        refresh.serviceRef = "1:0:19:1002:3F1:1:C00000:0:0:0:";
        refresh.name = "EPGRefresh";
        refresh.begin = ReceiverState.now() + 7200;
        refresh.end = refresh.begin + 600;
        refresh.justplay = 1;
        receiver.state.timers.add(refresh);
        // The setup wizard has stored the bouquets before the first update.
        AppController.getInstance(context).saveBouquetData(0, false, null);
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
        // The service stops itself when its update ends, so this wait keeps the table checks after
        // the update; the assertion fails the test if the service never stops.
        assertTrue("service stopped after its update", Jobs.await(() -> Shadows.shadowOf(service.get()).isStoppedBySelf()));
        service.destroy();
        SQLiteDatabase db = AppController.getInstance(context).database.database;
        assertTrue(count(db, "select count(*) from events where serviceref=? and title=?", "1:0:19:1001:3F1:1:C00000:0:0:0:", "Quiz Night") > 0);
        // No events for this service, which the Live TV test finds on the second bouquet's page;
        // only "Favourites (TV)" is named in the intent.
        assertEquals(0, count(db, "select count(*) from events where serviceref=?", "1:0:19:1003:3F2:1:C00000:0:0:0:"));
        // Three rows, a count that leaves out the EPGRefresh timer added above.
        assertEquals(3, count(db, "select count(*) from timer"));
        assertEquals(1, count(db, "select count(*) from timer where title=? and tags=?", "The Detective", "Crime"));
        assertEquals(1, count(db, "select count(*) from movies where title=?", "Space Journey"));
        // The Series folder is listed under /hdd and /media/hdd; its recording is kept once.
        assertEquals(1, count(db, "select count(*) from movies where title=?", "Cartoon Time"));
        assertEquals(1, count(db, "select count(*) from tags where tagname=?", "Crime"));
        assertTrue(count(db, "select count(*) from locations") > 0);
    }
}
