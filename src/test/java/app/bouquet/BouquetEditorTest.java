package app.bouquet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.epg.DreamEpgConnection;
import app.task.Task;
import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import receiver.ReceiverStandIn;
import receiver.ReceiverState;
import testutil.Receiver;
import testutil.Jobs;

/** Bouquet editor: the bouquet list's actions change the receiver's bouquets through its bouquet editor interface. */
@RunWith(RobolectricTestRunner.class)
public class BouquetEditorTest {
    private ReceiverStandIn receiver;
    private MainActivityPlayer activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        Receiver.pointAt(receiver);
        activity = Robolectric.buildActivity(MainActivityPlayer.class).setup().get();
        activity.showFragment(new BouquetListFragment(), "BOUQUETS", true);
        bouquetUpdatesThrough();
        Jobs.waitFor(() -> (list = activity.findViewById(R.id.listViewBouquets)) != null && list.getChildCount() == 3);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    /**
     * Waits until the bouquet updates queued so far have stored what they read: the start's (task
     * types 3 and 5) and the one an add's result queues (type 5, once the add, type 2, is through).
     * One still running would store the order it read before a later move.
     */
    private void bouquetUpdatesThrough() throws Exception {
        for (int type : new int[] {2, 3, 5})
            Jobs.run(activity, new Task("bouquet updates through", type) {
            });
    }

    /** The receiver's TV bouquets in their order. */
    private List<String> onReceiver() {
        List<String> names = new ArrayList<>();
        synchronized (receiver.state) {
            for (ReceiverState.Bouquet b : receiver.state.bouquets)
                if (!b.radio)
                    names.add(b.name);
        }
        return names;
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.eventNameLabel)).getText().toString());
        return names;
    }

    @Test
    public void bouquetsAreAddedAndMoved() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.fab).performClick();
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editTextBouquet)).setText("Kids");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the tap on through its handler: the add is queued once the main looper runs.
        ShadowLooper.idleMainLooper();
        bouquetUpdatesThrough();
        assertEquals(List.of("Favourites (TV)", "Sport", "Kids"), onReceiver());
        List<String> added = List.of("Favourites (TV)", "Sport", "Kids", "Radio");
        Jobs.await(() -> shown().equals(added));
        assertEquals(added, shown());

        // The down button of the first bouquet swaps it with the second.
        list.getChildAt(0).findViewById(R.id.imageButtonDown).performClick();
        Jobs.waitFor(() -> shown().get(0).equals("Sport"));
        assertEquals(List.of("Sport", "Favourites (TV)", "Kids"), onReceiver());

        // The position shown under a bouquet opens a picker counting from 1.
        Dialog moved = ShadowDialog.getLatestDialog();
        list.getChildAt(2).findViewById(R.id.textViewPosition).performClick();
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != moved);
        AlertDialog position = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = find(position.getWindow().getDecorView(), NumberPicker.class);
        assertEquals(3, picker.getValue());
        picker.setValue(1);
        position.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor(() -> shown().get(0).equals("Kids"));
        assertEquals(List.of("Kids", "Sport", "Favourites (TV)"), onReceiver());
    }

    @Test
    public void servicesAreAddedThroughTheBouquetsDetails() throws Exception {
        list.getChildAt(1).performClick();
        Jobs.waitFor(() -> activity.findViewById(R.id.ListViewBouquetDetail) instanceof ListView
                && ((ListView) activity.findViewById(R.id.ListViewBouquetDetail)).getChildCount() == 2);
        activity.findViewById(R.id.fab_detail).performClick();
        // All services and the providers, then the services of one; the ticked ones go into the bouquet.
        Jobs.waitFor(() -> activity.findViewById(R.id.listViewProviders) instanceof ListView
                && ((ListView) activity.findViewById(R.id.listViewProviders)).getChildCount() == 3);
        ListView providers = activity.findViewById(R.id.listViewProviders);
        for (int i = 0; i < providers.getChildCount(); i++)
            if (find(providers.getChildAt(i), TextView.class).getText().toString().contains("Private"))
                providers.performItemClick(providers.getChildAt(i), i, providers.getItemIdAtPosition(i));
        ListView services = activity.findViewById(R.id.listViewServices);
        Jobs.waitFor(() -> services.getChildCount() > 0);
        services.getChildAt(0).performClick();
        activity.findViewById(R.id.fab_add_services).performClick();
        Jobs.waitFor(() -> {
            synchronized (receiver.state) {
                return receiver.state.bouquet("Sport").items.size() == 3;
            }
        });
    }

    @Test
    public void editorAnswersAreReadAsTheReceiverMeansThem() {
        DreamEpgConnection client = DreamEpgConnection.getInstance();
        String sport = "1:7:1:0:0:0:0:0:0:0:FROM BOUQUET \"userbouquet.sport.tv\" ORDER BY bouquet";
        // A service the bouquet has already counts as added.
        assertTrue(client.addServiceToBouquet("Sport", "1:0:19:1003:3F2:1:C00000:0:0:0:", true));
        // A refused move keeps the receiver's reason.
        assertFalse(client.moveBouquet(1, "userbouquet.none.tv", true));
        assertTrue(client.getLastResult().contains("not found"));
        assertTrue(client.removeBouquet(sport, true));
        assertEquals(List.of("Favourites (TV)"), onReceiver());
        // Removing a bouquet the receiver no longer lists counts as done.
        assertTrue(client.removeBouquet(sport, true));
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
