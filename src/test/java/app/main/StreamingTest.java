package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testutil.Jobs.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.model.EpgEvent;
import app.task.MoviePositionTask;
import app.task.StreamRequest;
import app.task.TaskManager;
import de.zenrotec.dreamepg.MainActivityPlayer;
import de.zenrotec.dreamepg.PlayerVideoActivity;
import de.zenrotec.dreamepg.player.R;
import exo.mediaplayer.ExoMediaPlayer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import receiver.ReceiverStandIn;
import testutil.Jobs;
import testutil.Receiver;

/**
 * Streaming: channels and recordings of the receiver play in the app's player (ExoPlayer, with the
 * H.264 decoder testutil.Receiver gives the device).
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingTest {
    private static final String CHANNEL_ONE = "1:0:19:1001:3F1:1:C00000:0:0:0:";
    private ReceiverStandIn receiver;
    private Context context;

    @Before
    public void setUp() throws Exception {
        receiver = Receiver.start(false);
        context = Receiver.pointAt(receiver);
        AppController.getInstance(context).saveBouquetData(0, false, null);
    }

    @After
    public void tearDown() throws Exception {
        receiver.close();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    /** The player the main screen starts on STREAM_PLAYER, once it is asked for. */
    private static Intent playerStartedBy(MainActivityPlayer main) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(main).getNextStartedActivity()) != null; )
                if (PlayerVideoActivity.class.getName().equals(next.getComponent().getClassName()))
                    found[0] = next;
            return found[0] != null;
        });
        assertNotNull("no player started", found[0]);
        return found[0];
    }

    private static String text(PlayerVideoActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /** Whether the player's "Video error" dialog came up. */
    private static boolean videoErrorShown(PlayerVideoActivity player) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (message != null && player.getString(R.string.video_error_message).contentEquals(message.getText()))
                return true;
        }
        return false;
    }

    @Test
    public void currentChannelPlaysInThePlayer() throws Exception {
        // a stream widget's "current channel" button: the receiver says what it shows (/web/about)
        Intent widget = new Intent(context, MainActivityPlayer.class).setAction("de.zenrotec.dreamepg.widget.STREAM_SERVICE")
                .putExtra("de.zenrotec.dreamepg.widget.stream.ITEM_SVCREF", "CURRENT");
        try (ActivityController<MainActivityPlayer> c = Jobs.startMain(widget)) {
            Intent play = playerStartedBy(c.get());
            String url = "http://127.0.0.1:" + receiver.getStreamPort() + "/" + CHANNEL_ONE;
            assertEquals(url, play.getData().toString());
            assertEquals("Channel One HD", play.getStringExtra("svcName"));
            try (ActivityController<PlayerVideoActivity> p = Robolectric.buildActivity(PlayerVideoActivity.class, play).setup()) {
                PlayerVideoActivity player = p.get();
                ExoMediaPlayer engine = (ExoMediaPlayer) player.mediaPlayer;
                assertEquals(url, engine.player.getCurrentMediaItem().playbackProperties.uri.toString());
                // ExoPlayer reads the stand-in's transport stream and plays its H.264 video through the decoder
                waitFor(() -> engine.state.playing);
                assertNull(engine.lastError);
                assertFalse(videoErrorShown(player));
                assertEquals(320, engine.player.getVideoFormat().width);
                // the overlay: the channel with its programme now and next, once the EPG reads the
                // player queues have shown it
                waitFor(() -> text(player, R.id.textViewEventTime).startsWith("Channel One HD")
                        && text(player, R.id.textViewEventTitle).endsWith("The Detective")
                        && text(player, R.id.textViewNextEvent).endsWith("Evening News"));
            }
        }
    }

    @Test
    public void recordingResumesAtTheSavedPosition() throws Exception {
        AppController controller = AppController.getInstance(context);
        controller.updateMovies("/media/hdd/movie/", false);
        EpgEvent movie = controller.database.findMovie("The Detective", null);
        // the main screen's start update (lane 4) is through, so the player's movie info read
        // (lane 4) is not queued behind it while the stream already plays
        try (ActivityController<MainActivityPlayer> c = Jobs.startMain(null)) {
            // the position the player saves on leaving a recording: 1800 s in 90 kHz ticks
            TaskManager.getInstance(c.get()).addTask(new MoviePositionTask("Movie position", movie.serviceRefFile, "3:162000000"));
            TaskManager.getInstance(c.get()).addTask(new StreamRequest("Stream file", movie.filePath, false, movie.getTitle(), movie));
            Intent play = playerStartedBy(c.get());
            assertEquals("http://127.0.0.1:" + receiver.getWebPort() + "/file?file=" + DreamEpgConnection.urlEncode(movie.filePath),
                    play.getData().toString());
            // A receiver's recording takes longer to start streaming than the info read the player
            // sends first; the stand-in's short file is held back until that read is in.
            receiver.state.fileHold = new CountDownLatch(1);
            try (ActivityController<PlayerVideoActivity> p = Robolectric.buildActivity(PlayerVideoActivity.class, play).setup()) {
                final PlayerVideoActivity player = p.get();
                await(() -> player.movieInfo != null && player.movieInfo.cuts.containsKey(3));
                receiver.state.fileHold.countDown();
                assertEquals(movie.serviceRefFile, player.currentEvent.serviceRefFile);
                assertEquals(162000000L, ((List<?>) player.movieInfo.cuts.get(3)).get(0));
                // the recording plays on from there
                waitFor(() -> player.mediaPlayer.state.playing);
                assertEquals(1800, player.mediaPlayer.getCurrentPositionSeconds());
                assertFalse(videoErrorShown(player));
            }
        }
    }

    @Test
    public void streamUrlsFollowTheStreamSettings() {
        Preferences p = Preferences.getInstance();
        String host = "127.0.0.1:" + receiver.getStreamPort();
        // stream login: user and password URL-encoded in front of the host
        p.setBoolean("check_useauthentication_stream", true);
        p.setString("edittext_user_stream", "root");
        p.setString("edittext_password_stream", "p@ss word");
        String auth = DreamEpgConnection.buildAuthPrefix(context, false, false);
        assertEquals("root:p%40ss%20word@", auth);
        assertEquals("http://" + auth + host + "/" + CHANNEL_ONE, DreamEpgConnection.buildStreamUrl(auth, CHANNEL_ONE, null, false, false));
        // HTTPS for channels only; recordings use the movie port and an encoded path
        p.setBoolean("check_https_stream_svc", true);
        assertEquals("https://" + host + "/" + CHANNEL_ONE, DreamEpgConnection.buildStreamUrl("", CHANNEL_ONE, null, false, false));
        assertEquals("http://127.0.0.1:" + receiver.getWebPort() + "/file?file=%2Fhdd%2Fmovie%2Fa%20b.ts",
                DreamEpgConnection.buildStreamUrl("", null, "/hdd/movie/a b.ts", false, false));
        // transcoding: its own port and the chosen parameters (type 2 joins them with '?')
        p.setBoolean("transcoding_enabled", true);
        p.setString("transcoding_type", "2");
        assertEquals("http://127.0.0.1:8002/" + CHANNEL_ONE + "?width=1280?height=720?framerate=25000?bitrate=500000?aspectratio=0",
                DreamEpgConnection.buildStreamUrl("", CHANNEL_ONE, null, true, false));
    }
}
