package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import app.epg.AppController;
import app.model.ServiceList;
import app.task.EpgUpdateTask;
import app.task.TaskManager;

import de.zenrotec.dreamepg.player.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import receiver.ReceiverStandIn;
import receiver.ReceiverState;
import testutil.Jobs;
import testutil.Receiver;

/** Live TV: with no events stored, a refresh reads now/next of the bouquet into the rows kept apart for now/next (pid 999 in this variant). */
@RunWith(RobolectricTestRunner.class)
public class LiveTvNowNextTest {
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

    private Map<String, String[]> rows(ServiceList bouquet) {
        Map<String, String[]> rows = new HashMap<>();
        Cursor c = AppController.getInstance(context).database.queryBouquetEvents(bouquet.bouquetName, true, false);
        try {
            while (c.moveToNext())
                rows.put(c.getString(c.getColumnIndex("serviceref")),
                        new String[] {c.getString(c.getColumnIndex("title")), c.getString(c.getColumnIndex("nextevent_title"))});
        } finally {
            c.close();
        }
        return rows;
    }

    @Test
    public void refreshStoresNowAndNextOfTheBouquet() throws Exception {
        AppController controller = AppController.getInstance(context);
        controller.saveBouquetData(0, false, null);
        ServiceList favourites = controller.getBouquets().get(0);
        assertTrue(rows(favourites).isEmpty());
        // A service without EPG: the receiver answers "None" for it.
        String kids = "1:0:1:1005:3F3:1:C00000:0:0:0:";
        receiver.state.events.removeIf(e -> e.serviceRef.equals(kids));

        TaskManager.getInstance(context).addTask(new EpgUpdateTask("Event update bq " + favourites.bouquetName, favourites));
        assertTrue(Jobs.await(() -> !rows(favourites).isEmpty()));

        Map<String, String[]> rows = rows(favourites);
        assertEquals(4, rows.size());
        String ref = "1:0:19:1001:3F1:1:C00000:0:0:0:";
        long now = ReceiverState.now();
        assertEquals(receiver.state.eventAt(ref, now, false).title, rows.get(ref)[0]);
        assertEquals(receiver.state.eventAt(ref, now, true).title, rows.get(ref)[1]);
        String noDetails = context.getString(R.string.no_details);
        assertEquals(Arrays.asList(noDetails, noDetails), Arrays.asList(rows.get(kids)));
    }
}
