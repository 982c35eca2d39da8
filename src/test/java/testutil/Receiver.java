package testutil;

import android.content.Context;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;

import androidx.test.core.app.ApplicationProvider;

import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.epg2.EpgSingleFragment;
import app.livetv.BouquetPagerFragment;
import app.main.AutoProfileSwitcher;
import app.main.Preferences;
import app.player.movies.MoviePagerAdapter;
import app.player.movies.MoviesFragment;
import app.task.TaskManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;

import receiver.ReceiverStandIn;

/**
 * Test set-up shared by the job tests: a receiver stand-in on loopback and the app's own
 * preferences pointing at it, with the app's singletons fresh for each test.
 */
public final class Receiver {
    private Receiver() {
    }

    /** Starts the stand-in on free loopback ports (SSH on 22, the port the app's client uses, when asked). */
    public static ReceiverStandIn start(boolean ssh) throws Exception {
        return new ReceiverStandIn(new File("stubs/receiver/receiver-data.xml"), null).start(0, 0, 0, ssh ? 22 : 0);
    }

    /** Drops the singletons a previous test left, so this test's application context is used. */
    public static Context freshApp() {
        // The previous test's screen starts its profile check on a java.util.Timer a second after
        // it shows; the timer's thread ends once the check has begun. Left to fire later, the check
        // would run in this test against the previous test's screen.
        long until = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < until && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Timer-")))
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        // A profile check the previous test's screen started ends against that test's settings:
        // an offline mark for its closed receiver stays there.
        if (AutoProfileSwitcher.instance != null && AutoProfileSwitcher.instance.currentTask != null) {
            try {
                AutoProfileSwitcher.instance.currentTask.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                // cancelled or timed out: its result is not delivered
            }
            ShadowLooper.idleMainLooper();
        }
        AutoProfileSwitcher.instance = null;
        AutoProfileSwitcher.profileCheckRunning = false;
        Preferences.instance = null;
        Preferences.prefs = null;
        // Bound at once to this test's context, before a thread the previous test left binds it to its own.
        Preferences.init(ApplicationProvider.getApplicationContext());
        AppController.instance = null;
        DreamEpgConnection.instance = null;
        // A new process has not refreshed any live TV page yet.
        BouquetPagerFragment.lastUpdateTimes.clear();
        // It opens the movies on the default folder and has no channel EPG pages cached.
        MoviesFragment.selectedPage = 2;
        MoviePagerAdapter.selectedTab = 2;
        EpgSingleFragment.adapterCache.clear();
        EpgSingleFragment.currentBouquet = null;
        try {
            java.lang.reflect.Field tasks = TaskManager.class.getDeclaredField("instance");
            tasks.setAccessible(true);
            // The previous test's tasks end with its process: queued ones are dropped and their results not shown.
            if (tasks.get(null) != null)
                ((TaskManager) tasks.get(null)).cancelAll();
            tasks.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The app ends the process on an uncaught exception; a thread left by an earlier test must not end the test run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        return ApplicationProvider.getApplicationContext();
    }

    /** Sets up a profile for the stand-in through the app's preferences, as the wizard leaves it. */
    public static Context pointAt(ReceiverStandIn r) {
        Context context = freshApp();
        Preferences p = Preferences.init(context);
        p.setString("edittext_host_internal", "127.0.0.1");
        p.setString("edittext_port_internal", String.valueOf(r.getWebPort()));
        p.setString("edittext_host_ftp", "127.0.0.1");
        p.setString("edittext_portftp", String.valueOf(r.getFtpPort()));
        p.setString("edittext_user_ftp", "root");
        p.setString("edittext_password_ftp", "dreambox");
        p.setString("edittext_host_streaming", "127.0.0.1");
        p.setString("edittext_port_streaming_service", String.valueOf(r.getStreamPort()));
        p.setString("edittext_port_streaming_movie", String.valueOf(r.getWebPort()));
        p.setString("global_player", "EXO");
        p.setBoolean("setup_complete", true);
        addVideoDecoder();
        return context;
    }

    /**
     * The H.264 decoder a device has for the stand-in's streams (Robolectric's codec shadow, which
     * passes each picture through as its output), so that ExoPlayer plays them.
     */
    public static void addVideoDecoder() {
        CodecProfileLevel baseline = new CodecProfileLevel();
        baseline.profile = CodecProfileLevel.AVCProfileBaseline;
        baseline.level = CodecProfileLevel.AVCLevel31;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.standin.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new CodecProfileLevel[] {baseline})
                        .setColorFormats(new int[] {android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
    }
}
