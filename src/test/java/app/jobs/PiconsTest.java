package app.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import app.epg.AppController;
import app.main.Preferences;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import receiver.ReceiverStandIn;
import testutil.Receiver;

/** Picons: copied from the receiver's picon folder over FTP into the picons table. */
@RunWith(RobolectricTestRunner.class)
public class PiconsTest {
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
    public void receiverPiconsAreStoredPerService() throws Exception {
        // As the wizard's picon page leaves it with "picons from the receiver".
        Preferences p = Preferences.init(context);
        p.setBoolean("check_usepicons", true);
        p.setBoolean("use_receiver", true);
        p.setBoolean("download_picons", false);
        p.setString("edittext_picon_dir", "/usr/share/enigma2/picon");
        AppController controller = AppController.getInstance(context);
        controller.saveBouquetData(0, false, null);

        // Picons named by the service's name (as picon packs name them) are found too.
        Path dir = receiver.store.box("/usr/share/enigma2/picon/");
        Files.move(dir.resolve("1_0_19_1002_3F1_1_C00000_0_0_0.png"), dir.resolve("news24.png"));
        Files.move(dir.resolve("1_0_19_1003_3F2_1_C00000_0_0_0.png"), dir.resolve("Sport-Live HD.png"));

        controller.updatePicons();

        Cursor c = controller.database.database.query("picons", new String[] {"serviceid", "picon"}, null, null, null, null, "serviceid");
        try {
            // Every playable service of the bouquets (TV and radio), none for the marker.
            assertEquals(7, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("1:0:19:1001:3F1:1:C00000:0:0:0:", c.getString(0));
            assertTrue(c.getBlob(1).length > 0);
        } finally {
            c.close();
        }
        assertTrue(controller.getPicon("1:0:19:1004:3F2:1:C00000:0:0:0:", true) != null);
    }
}
