package de.zenrotec.dreamepg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.zenrotec.dreamepg.player.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import receiver.ReceiverStandIn;
import receiver.ReceiverState;
import testutil.Jobs;
import testutil.Receiver;

/**
 * The start of the app, as its users start it, with the receiver stand-in on loopback: a new user's
 * first start shows the setup wizard (-Dstart=wizard); a profile pointing at the stand-in shows the
 * main screen with its bouquets (-Dstart=main); without the property both run. Each form writes
 * target/screens/&lt;form&gt;.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {
    /** Starts the stand-in when the form is asked for (-Dstart; none asks for both). */
    private static ReceiverStandIn start(String form) throws Exception {
        String start = System.getProperty("start", "");
        assumeTrue(start.isEmpty() || start.equals(form));
        ReceiverStandIn receiver = Receiver.start(false);
        System.out.println("Receiver stand-in: web http://127.0.0.1:" + receiver.getWebPort()
                + ", stream port " + receiver.getStreamPort() + ", FTP port " + receiver.getFtpPort());
        return receiver;
    }

    @Test
    public void wizard() throws Exception {
        try (ReceiverStandIn receiver = start("wizard")) {
            Receiver.freshApp();
            ActivityController<MainActivityPlayer> main = Robolectric.buildActivity(MainActivityPlayer.class).setup();
            Intent next = shadowOf(main.get()).getNextStartedActivity();
            assertTrue(main.get().isFinishing());
            main.close();
            assertNotNull("the launcher started no setup wizard", next);
            assertEquals(WizardActivityPlayer.class.getName(), next.getComponent().getClassName());
            try (ActivityController<WizardActivityPlayer> c = Robolectric.buildActivity(WizardActivityPlayer.class, next).setup()) {
                show(c.get(), "wizard", c.get().getString(R.string.wizard_language));
            }
        }
    }

    @Test
    public void main() throws Exception {
        try (ReceiverStandIn receiver = start("main")) {
            Receiver.pointAt(receiver);
            // The first bouquet's page lists its channels, each with what runs now and next.
            List<String> expected = new ArrayList<>(Arrays.asList("Favourites (TV)", "Channel One HD", "Movie Max"));
            long now = ReceiverState.now();
            for (String ref : Arrays.asList("1:0:19:1001:3F1:1:C00000:0:0:0:", "1:0:19:1004:3F2:1:C00000:0:0:0:")) {
                expected.add(receiver.state.eventAt(ref, now, false).title);
                expected.add("After " + receiver.state.eventAt(ref, now, true).title);
            }
            try (ActivityController<MainActivityPlayer> c = Robolectric.buildActivity(MainActivityPlayer.class).setup()) {
                show(c.get(), "main", expected.toArray(new String[0]));
            }
        }
    }

    /**
     * Waits (10 s at most) until the expected texts are on the screen, draws the window into
     * target/screens/&lt;name&gt;.png and prints the texts on it.
     */
    private static void show(Activity activity, String name, String... expected) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            texts = Jobs.texts(activity);
            if (i >= 5 && texts.containsAll(Arrays.asList(expected)))
                break;
            Thread.sleep(100);
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " written to " + out.getPath() + "; its texts:");
        for (String t : texts)
            System.out.println("  " + t);
        assertTrue("missing on the screen: " + Arrays.toString(expected), texts.containsAll(Arrays.asList(expected)));
    }
}
