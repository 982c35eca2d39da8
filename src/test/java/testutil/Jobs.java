package testutil;

import android.content.Context;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.epg.AppController;
import app.livetv.BouquetPagerFragment;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.task.Task;
import app.task.TaskManager;

import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.MainActivityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** Runs app tasks through the app's TaskManager and waits, with a bound, for background work. */
public final class Jobs {
    private Jobs() {
    }

    /** Queues the task and waits until its result code has run on the main thread. */
    public static <T extends Task> T run(Context context, T task) throws Exception {
        final boolean[] done = {false};
        TaskManager.getInstance(context).addTask(task);
        // Tasks of one type run in order: a marker queued behind the task reports when it is through.
        TaskManager.getInstance(context).addTask(new Task("marker", task.type) {
            @Override
            public void refresh(Context c) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return task;
    }

    /**
     * Starts the main screen as the launcher does and waits until the now/next update that its
     * live TV page queues on showing a bouquet is through.
     */
    public static ActivityController<MainActivityPlayer> startMain(Intent intent) throws Exception {
        ActivityController<MainActivityPlayer> c = Robolectric.buildActivity(MainActivityPlayer.class, intent).setup();
        if (await(() -> !BouquetPagerFragment.lastUpdateTimes.isEmpty()))
            run(c.get(), new Task("start update", 4) {
            });
        return c;
    }

    /** A data update of the bouquets' EPG as the update alarm starts it: the background service, until it stops itself. */
    public static void backgroundUpdate(Context context, String... bouquets) throws Exception {
        Intent intent = new Intent(context, BackgroundService.class).putExtra("UPDATE_EPG", true);
        for (String bouquet : bouquets)
            intent.putExtra(bouquet, true);
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
        waitFor(() -> Shadows.shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /** The data update's bouquet and EPG steps: bouquets, then every TV service's events, into SQLite. */
    public static AppController fillEpg(Context context) {
        AppController controller = AppController.getInstance(context);
        controller.saveBouquetData(0, false, null);
        for (ServiceList bouquet : controller.getBouquets())
            for (Object service : bouquet.getServices())
                controller.updateEventList(bouquet.name, (ServiceItem) service, false, false, false);
        return controller;
    }

    /** Runs the main looper until the condition holds (at most 30 s); true if it does. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            // The main looper's clock goes on with the wall clock, so timed UI work (a snackbar's
            // duration) ends as on a device.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call())
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Like await, and fails the test when the condition never holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        org.junit.Assert.assertTrue("timed out", await(condition));
    }

    /** Texts of the text views shown on the screen, top to bottom as the view tree holds them. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()))
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), texts);
    }

    /** Settings: the page of the header with this title, opened by a tap on the header. */
    public static PreferenceFragment settingsPage(PreferenceActivity settings, int title) {
        ListView headers = settings.getListView();
        for (int i = 0; i < headers.getCount(); i++)
            if (settings.getString(title).equals(String.valueOf(((PreferenceActivity.Header) headers.getItemAtPosition(i)).getTitle(settings.getResources()))))
                headers.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    /** A tap on the row of this preference in its page. */
    public static void tap(PreferenceFragment page, Preference preference) {
        ListView items = page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i) == preference)
                items.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }
}
