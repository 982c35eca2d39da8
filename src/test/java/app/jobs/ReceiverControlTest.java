/*
 * Queues tasks on TaskManager and checks their effect on the receiver's state and on the events
 * AppController reports. Each test first registers a listener that records every property change
 * into the events map. It then waits for the event its task raises: a zap followed by a refresh
 * for the zapper, a signal read for the meter, and two power tasks in a row.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.model.ServiceItem;
import app.model.TimerSettings;
import app.task.PowerTask;
import app.task.RefreshCommand;
import app.task.RefreshTask;
import app.task.TaskManager;
import app.task.ZapTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import receiver.ReceiverStandIn;
import testutil.Jobs;
import testutil.Receiver;

/** Zapper, signal meter and power menu: tasks on the task manager change or read the receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverControlTest {
    private ReceiverStandIn receiver;
    private Context context;
    /**
     * Keeps the latest value per event name; ConcurrentHashMap refuses null values, so a null new
     * value is stored as "".
     */
    private final Map<String, Object> events = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
        AppController.getInstance(context).addListener(e -> events.put(e.getPropertyName(), e.getNewValue() == null ? "" : e.getNewValue()));
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    @Test
    public void zapChangesTheReceiversService() throws Exception {
        AppController controller = AppController.getInstance(context);
        // Bouquets are stored first so that findServiceByNameOrRef can look the service up.
        controller.saveBouquetData(0, false, null);
        ServiceItem sport = controller.findServiceByNameOrRef(null, "1:0:19:1003:3F2:1:C00000:0:0:0:");
        TaskManager.getInstance(context).addTask(new ZapTask("Zap to " + sport.serviceName, 2, sport, true));
        assertTrue(Jobs.await(() -> events.containsKey("CONTROL_ZAP_FINISHED")));
        assertEquals("1:0:19:1003:3F2:1:C00000:0:0:0:", receiver.state.currentRef);
        // The zapper then shows the service the receiver is on.
        TaskManager.getInstance(context).addTask(new RefreshTask(4));
        assertTrue(Jobs.await(() -> events.containsKey("ACTIVE_SERVICE_INFORMATION")));
        // The refresh reports the same service the zap went to, compared with ServiceItem's
        // equals.
        assertEquals(sport, events.get("ACTIVE_SERVICE_INFORMATION"));
    }

    @Test
    public void signalMeterReadsTheTunedService() throws Exception {
        TaskManager.getInstance(context).addTask(new RefreshCommand());
        assertTrue(Jobs.await(() -> events.containsKey("SIGNAL_INFO_AVAILABLE")));
        // The meter's values arrive in a TimerSettings whose begin, end and weekday fields carry
        // them.
        TimerSettings signal = (TimerSettings) events.get("SIGNAL_INFO_AVAILABLE");
        // Channel One HD: SNR 78 %, BER 0, AGC 91 %.
        assertEquals(78, signal.begin);
        assertEquals(0, signal.end);
        assertEquals(91, signal.weekday);
        // In standby the meter gets no values and is flagged for the "start the device?" question.
        receiver.state.standby = true;
        // getSignal is called directly here, not through a task, so it sees the standby flag set
        // on the line before.
        assertTrue(((TimerSettings) DreamEpgConnection.getInstance().getSignal().get(0)).enabled);
    }

    @Test
    public void powerMenuSendsStandbyAndWakeUp() throws Exception {
        // Menu entry 1 is standby, entry 0 wakes the receiver up.
        TaskManager.getInstance(context).addTask(new PowerTask("Change power", 2, 1));
        assertTrue(Jobs.await(() -> receiver.state.standby));
        TaskManager.getInstance(context).addTask(new PowerTask("Change power", 2, 0));
        // Waiting for standby first keeps the two power changes in order.
        assertTrue(Jobs.await(() -> !receiver.state.standby));
        // Entry 1 leaves the receiver out of deep standby.
        assertFalse(receiver.state.deepStandby);
    }
}
