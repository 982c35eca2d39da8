/*
 * Exercises the home-screen widgets the way a launcher does: a widget id is created through
 * Robolectric's AppWidgetManager shadow, its configure activity is started and saved, and then the
 * widget's views or click intents are checked. setUp starts a receiver, points the app at it and
 * saves bouquet data, so both tests have bouquets to choose from; tearDown closes the receiver.
 * The prime time test fills the event database, configures a bouquet, reads items through the
 * widget's RemoteViewsFactory and follows a tap to the main screen. The stream test checks that
 * saving is refused until a purchase is finished, then that each widget's click starts the player
 * with the chosen service reference.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import app.epg.AppController;
import app.main.Preferences;
import app.main.PurchaseManager;
import app.model.ServiceItem;
import app.model.ServiceList;
import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.widget.stream.StreamButtonsWidgetConfigurePlayer;
import de.zenrotec.dreamepg.widget.stream.StreamButtonsWidgetFullProviderPlayer;
import de.zenrotec.dreamepg.widget.stream.StreamWidgetConfigurePlayer;
import de.zenrotec.dreamepg.widget.stream.StreamWidgetProviderPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import receiver.ReceiverStandIn;
import receiver.ReceiverState;
import testutil.Jobs;
import testutil.Receiver;

/** Home-screen widgets: prime time events from the database, and the stream widgets' service buttons. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private ReceiverStandIn receiver;
    private Context context;
    private AppController controller;
    /**
     * Shadow of the platform widget manager: it creates widget ids bound to a provider and layout
     * and returns the views a provider last set.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
        controller = AppController.getInstance(context);
        // Both tests need saved bouquets: the prime test reads the first one and the buttons
        // widget streams its services.
        controller.saveBouquetData(0, false, null);
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    @Test
    public void primeWidgetShowsTheEventsOfItsBouquetAtPrimeTime() throws Exception {
        ServiceList bouquet = controller.getBouquets().get(0);
        // Loads EPG events for every service of the first bouquet, so the widget's factory has
        // events to read.
        for (Object service : bouquet.getServices())
            controller.updateEventList(bouquet.name, (ServiceItem) service, false, false, false);
        // Prime time is set to now, so the widget lists what is on air at this instant; the same
        // instant in seconds finds the on-air event below.
        long prime = System.currentTimeMillis();
        Preferences.init(context).setLong("prime_time", prime);
        int id = widgets.createWidget(PrimeWidgetProvider.class, R.layout.widget_prime_layout);
        // The home screen starts the configure activity the widget's provider info names.
        XmlResourceParser info = context.getResources().getXml(R.xml.widget_prime_info);
        String configure = null;
        // Reads the XML until a start tag carries android:configure, since getAttributeValue
        // returns null on tags without it; the loop also stops at the end of the document.
        while (configure == null && info.next() != XmlPullParser.END_DOCUMENT)
            if (info.getEventType() == XmlPullParser.START_TAG)
                configure = info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        // Class.forName builds whichever activity the info names, launched with
        // ACTION_APPWIDGET_CONFIGURE and the widget id, as a launcher sends them.
        PrimeSettings settings = (PrimeSettings) Robolectric.buildActivity(Class.forName(configure).asSubclass(Activity.class),
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        // The user picks the bouquet and saves.
        assertTrue(Jobs.await(() -> settings.bouquetAdapter.getCount() > 0));
        settings.bouquetSpinner.setSelection(settings.bouquetAdapter.getPosition(bouquet.bouquetName));
        settings.findViewById(R.id.buttonSave).performClick();
        // A configure activity must return RESULT_OK with the same widget id, or the launcher
        // drops the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // Intent carrying the widget id, given directly to the service to get the widget's
        // factory.
        Intent adapter = new Intent(context, EventWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(EventWidgetService.class).onGetViewFactory(adapter);
        // The factory is driven by hand in the order the system calls it: onCreate first, then
        // getCount and getViewAt.
        factory.onCreate();
        // Four services of the bouquet are on air at prime time (the marker is none).
        assertEquals(4, factory.getCount());
        // The first item's service and start are used both for the on-air lookup and for the tap
        // below.
        EventItem first = (EventItem) ((EventViewsFactory) factory).events.get(0);
        ReceiverState.Event onAir;
        // Reading the state under its monitor keeps the lookup from interleaving with writes made
        // under the same lock.
        synchronized (receiver.state) {
            // prime / 1000 turns milliseconds into the Unix seconds the state uses; false picks
            // the event running at that time, not the next one.
            onAir = receiver.state.eventAt(first.serviceRef, prime / 1000, false);
        }
        FrameLayout parent = new FrameLayout(context);
        // The RemoteViews are applied to a throwaway parent to read the text a launcher would
        // show.
        TextView title = factory.getViewAt(0).apply(context, parent).findViewById(R.id.eventNameLabel);
        assertEquals(onAir.title, title.getText().toString());

        // A tap on an item reaches the main screen with the item's service and start.
        Intent tap = new Intent("de.zenrotec.dreamepg.TOAST_ACTION")
                .putExtra("de.zenrotec.dreamepg.widget.EVENT_SERVICEREF", first.serviceRef)
                .putExtra("de.zenrotec.dreamepg.widget.EVENT_START", first.startTime);
        // The tap intent goes straight to a new provider instance, as the system would deliver the
        // widget's click broadcast.
        new PrimeWidgetProvider().onReceive(context, tap);
        // The provider answers by starting an activity with the EVENT_ID action and the item's
        // service reference.
        Intent shown = shadowOf((Application) context).getNextStartedActivity();
        assertEquals("de.zenrotec.dreamepg.widget.EVENT_ID", shown.getAction());
        assertEquals(first.serviceRef, shown.getStringExtra("de.zenrotec.dreamepg.widget.EVENT_SERVICEREF"));
    }

    @Test
    public void streamWidgetsAreSetUpOnlyWhenPaidAndStartTheirService() throws Exception {
        int id = widgets.createWidget(StreamWidgetProviderPlayer.class, R.layout.widget_stream_layout);
        StreamWidgetConfigurePlayer configure = Robolectric.buildActivity(StreamWidgetConfigurePlayer.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        // Index 2 of the stream list; the chosen key is later read from the adapter at the same
        // index.
        configure.streamSpinner.setSelection(2);
        configure.findViewById(R.id.buttonSave).performClick();
        // The free app keeps the widget unconfigured.
        assertFalse(configure.isFinishing());
        // The key stream_svc plus the widget id is where a saved choice would be kept; null proves
        // none was written.
        assertNull(context.getSharedPreferences("de.zenrotec.dreamepg.widget.stream.StreamWidgetProviderPlayer", Context.MODE_PRIVATE)
                .getString("stream_svc" + id, null));

        // Completing the purchase lets the second save go through, and the activity then finishes.
        PurchaseManager.getInstance(configure).finishPurchase();
        configure.findViewById(R.id.buttonSave).performClick();
        assertTrue(configure.isFinishing());
        // Runs pending main-thread work, so the widget's views are set before getViewFor reads
        // them.
        ShadowLooper.idleMainLooper();
        String chosen = (String) configure.streamAdapter.keys.get(2);
        // Clicking the widget's view fires its intent, which starts the player with the saved
        // service.
        widgets.getViewFor(id).findViewById(R.id.streamWidget).performClick();
        ShadowLooper.idleMainLooper();
        Intent shown = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(chosen, shown.getStringExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF"));

        // The buttons widget: the second button streams the bouquet's second service.
        int buttons = widgets.createWidget(StreamButtonsWidgetFullProviderPlayer.class, R.layout.widget_zap_layout_1);
        StreamButtonsWidgetConfigurePlayer setup = Robolectric.buildActivity(StreamButtonsWidgetConfigurePlayer.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, buttons)).setup().get();
        setup.findViewById(R.id.buttonSave).performClick();
        ShadowLooper.idleMainLooper();
        // imageButtonPicon2 is the second button; its intent must carry index 1 of the playable
        // services, not of all services.
        widgets.getViewFor(buttons).findViewById(R.id.imageButtonPicon2).performClick();
        ShadowLooper.idleMainLooper();
        shown = shadowOf((Application) context).getNextStartedActivity();
        ServiceList bouquet = controller.getBouquets().get(0);
        assertEquals(bouquet.getPlayableServices().get(1).getReference(),
                shown.getStringExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF"));
    }
}
