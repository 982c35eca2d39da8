package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.model.ServiceList;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import receiver.ReceiverStandIn;
import testutil.Receiver;

/** Data update: bouquets and their services read from the receiver into SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateTest {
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

    @Test
    public void bouquetsAndServicesAreStored() {
        AppController controller = AppController.getInstance(context);
        // The stored rows are read straight after this call, so the update has finished when it
        // returns.
        controller.saveBouquetData(0, false, null);
        List<ServiceList> stored = controller.database.getBouquets(0, false, false);
        assertFalse(stored.isEmpty());
        assertEquals("Favourites (TV)", stored.get(0).name);
        assertTrue(stored.get(0).getServices().size() > 0);
    }
}
