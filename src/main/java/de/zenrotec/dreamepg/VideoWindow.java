/*
 * Plays a media URL with libVLC inside a floating, movable and pinch-resizable window run by a
 * StandOutWindow service. onStartCommand copies the intent extras into fields, then window
 * creation inflates a SurfaceView, builds LibVLC from the saved options and calls startPlayback.
 * startPlayback starts a PlayerStateTask that polls the player off the main thread and then, back
 * on the main thread, applies the saved movie position and audio track. Closing or destroying
 * releases the player before LibVLC, and the fullscreen hand-off and close both save the position
 * into static fields for PlayerVideoActivity. The static stopRequested flag is shared by every
 * window and task.
 */
package de.zenrotec.dreamepg;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import shared.base.core.ConfigService;
import shared.base.core.LibVlcOptions;
import shared.base.core.util.AppHelper;
import shared.base.media.VlcHelper;

import de.zenrotec.dreamepg.player.R;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import wei.mark.standout.StandOutWindow;

public class VideoWindow extends StandOutWindow implements
        IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    /**
     * Static, so every instance shares this value. It is written on close and on the fullscreen
     * hand-off.
     */
    public static float savedPosition = 0;
    public static String savedUrl = "";
    public static String CLOSE_ACTION = "WINDOW_CLOSE";
    public SurfaceView videoSurface;
    public MediaPlayer mediaPlayer;
    public LibVLC libVlc;
    public PlayerStateTask playerStateTask;

    public String mediaUrl;
    public String serviceName;
    public String audioTrack;
    public String serviceRef;
    public String bouquetRef;
    public float moviePosition = 0;
    public boolean invisible;
    public boolean isMovie;

    /**
     * Shared stop signal for the polling loop. Hide, close and onDestroy set it to true, and each
     * new PlayerStateTask sets it back to false.
     */
    public static boolean stopRequested = false;

    /**
     * Builds the window's notification. Both actions target PlayerVideoActivity with request code
     * id, but they use different intent actions (CLOSE_ACTION versus ACTION_VIEW), so Android
     * keeps them as two separate PendingIntents.
     */
    @Override
    public Notification l(int id) {
        int icon_res = getSmallIconResId();
        long when = System.currentTimeMillis();
        getApplicationContext();
        String appName = getWindowTitle(id);
        String contentTitle = getNowPlayingText(id);
        String ticker = String.format("%s: %s", appName, contentTitle);

        Intent serviceIntent = createServiceIntent(id);
        if (serviceIntent != null)
            PendingIntent.getService(this, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = new NotificationCompat.Builder(this, "default");
        Intent actionClose = new Intent(getApplicationContext(), PlayerVideoActivity.class);
        actionClose.setAction(VideoWindow.CLOSE_ACTION);
        PendingIntent pendingClose = PendingIntent.getActivity(getApplicationContext(), id, actionClose, 0);

        b.addAction(R.drawable.ic_close, getString(R.string.close_window), pendingClose);

        // Tapping either the fullscreen action or the notification body sends a view intent for
        // mediaUrl. Its CLOSE_ACTION extra is also set by d(int) before opening the fullscreen
        // player.
        Intent actionFullscreen = new Intent(getApplicationContext(), PlayerVideoActivity.class);
        actionFullscreen.setAction(Intent.ACTION_VIEW);
        actionFullscreen.setDataAndType(Uri.parse(mediaUrl),
                "video/*");
        actionFullscreen.putExtra(CLOSE_ACTION, true);
        PendingIntent pendingFullscreen = PendingIntent.getActivity(getApplicationContext(), id, actionFullscreen, 0);

        b.addAction(R.drawable.ic_fullscreen, getString(R.string.fullscreen), pendingFullscreen);

        b.setTicker(ticker)
                .setContentTitle(appName)
                .setContentText(contentTitle)
                .setContentIntent(pendingFullscreen)
                .setSmallIcon(icon_res)
                .setAutoCancel(true)
                .setWhen(when);

        return b.getNotification();
    }

    /**
     * Inflates the layout straight into the window frame and keeps the surface for libVLC. If
     * building LibVLC or starting playback throws, the error is only logged and the window stays
     * open with no video.
     */
    @Override
    public void a(int id, FrameLayout window) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.video_window, window, true);
        videoSurface = (SurfaceView) layout.findViewById(R.id.player_surface);

        try {
            ArrayList<String> options = loadOptions();
            libVlc = new LibVLC(getApplicationContext(), options);

            startPlayback();

        } catch (Exception e) {
            AppHelper.log("Playback start failed: " + e, false, false, false);
        }
    }

    public int getSmallIconResId() {
        // always provide white icons to the notification!
        return R.drawable.ic_play_circle_outline_white_24dp;
    }

    /**
     * Caps the width at 600. For example, a 480-wide display gives 480 and a 1080-wide display
     * gives 600.
     */
    public int getVideoWidth() {
        if (AppHelper.getInstance(this.getApplicationContext()).getDisplayWidth() < 600)
            return AppHelper.getInstance(this.getApplicationContext()).getDisplayWidth();
        else
            return 600;
    }

    /**
     * The cutoff is 600 but the cap is 388. A 500-high display gives 500, a 590-high display gives
     * 590, and any height of 600 or more gives 388.
     */
    public int getVideoHeight() {
        if (AppHelper.getInstance(this.getApplicationContext()).getDisplayHeight() < 600)
            return AppHelper.getInstance(this.getApplicationContext()).getDisplayHeight();
        else
            return 388;
    }

    @Override
    public StandOutLayoutParams a(int id, Window window) {
        // Invisible windows get a fixed 100 by 100 size with the remaining values zero. Otherwise
        // the clamped video size is used, with the last two values set to 100.
        if (this.invisible) {
            return new StandOutLayoutParams(id, 100,
                    100, 0, 0, 0, 0);
        }

        return new StandOutLayoutParams(id, this.getVideoWidth(),
                this.getVideoHeight(), 0, 0, 100, 100);
    }

    @Override
    public String j(int id) {
        return "";
    }

    @Override
    public String i(int id) {
        return "";
    }

    @Override
    public void a(int id, int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls,
                  int fromId) {
        AppHelper.log("onReceiveData " + requestCode, false, false, false);
    }

    /**
     * Only ends the status poll. The media player is not stopped or released here, so audio and
     * video keep running while the window is hidden.
     */
    @Override
    public boolean d(int id, Window window) {
        AppHelper.log("Hide", false, false, false);
        stopRequested = true;
        if (this.playerStateTask != null)
            this.playerStateTask.cancel(true);

        return false;
    }

    @Override
    public Animation m(int id) {
        if (this.q(id))
            return AnimationUtils.loadAnimation(this,
                    android.R.anim.slide_in_left);
        else
            return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    }

    @Override
    public Animation k(int id) {
        return AnimationUtils.loadAnimation(this,
                android.R.anim.slide_out_right);
    }

    /**
     * Saves the resume point only for movies whose player is still alive. A dead player resets
     * savedPosition to 0 and leaves savedUrl unchanged.
     */
    @Override
    public boolean c(int id, Window window) {
        AppHelper.log("onClose", false, false, false);

        if (this.isMovie) {
            if (this.mediaPlayer != null
                    && !this.mediaPlayer.isReleased() && this.isMovie) {
                savedPosition = this.mediaPlayer.getPosition();
                savedUrl = this.mediaUrl;
            } else
                savedPosition = 0;
        }

        stopRequested = true;
        if (this.playerStateTask != null)
            this.playerStateTask.cancel(true);

        // Views are detached and the callback removed before stop and release, so libVLC stops
        // drawing to the surface first. LibVLC is released last because the player was created
        // from it.
        if (this.mediaPlayer != null) {
            if (this.mediaPlayer.getVLCVout().areViewsAttached())
                this.mediaPlayer.getVLCVout().detachViews();

            this.mediaPlayer.getVLCVout().removeCallback(this);
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }

        if (this.libVlc != null) {
            this.libVlc.release();
            this.libVlc = null;
        }

        return false;
    }

    @Override
    public boolean c(int id, Window window, View view, MotionEvent event) {
        return true;
    }

    /**
     * Hands playback off to the fullscreen activity. The position is saved first, so the activity
     * can read it from the static field.
     */
    @Override
    public void d(int id) {
        if (this.mediaPlayer != null)
            savedPosition = this.mediaPlayer.getPosition();

        // Open the stream in the fullscreen player
        Intent actionView = new Intent(this.getApplicationContext(), PlayerVideoActivity.class);
        actionView.setAction(Intent.ACTION_VIEW);
        // A null URL falls back to an empty Uri, so the intent can still be built and started.
        if (this.mediaUrl != null)
            actionView.setDataAndType(Uri.parse(this.mediaUrl),
                    "video/*");
        else
            actionView.setDataAndType(Uri.parse(""),
                    "video/*");
        actionView.putExtra(CLOSE_ACTION, true);
        // The intent is started from a Service context rather than an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK in that case.
        actionView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(actionView);
    }

    @Override
    public int f(int id) {
        int flags = StandOutFlags.FLAG_DECORATION_SYSTEM
                | StandOutFlags.FLAG_BODY_MOVE_ENABLE
                | StandOutFlags.FLAG_WINDOW_HIDE_ENABLE
                | StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP
                | StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
                | StandOutFlags.FLAG_WINDOW_PINCH_RESIZE_ENABLE
                | StandOutFlags.FLAG_WINDOW_ASPECT_RATIO_ENABLE;

        // Invisible windows also turn off the drop-down functionality.
        if (this.invisible)
            flags |= StandOutFlags.FLAG_ADD_FUNCTIONALITY_DROP_DOWN_DISABLE;

        return flags;
    }

    @Override
    public Intent h(int id) {
        return StandOutWindow.a(this, VideoWindow.class, id,
                null, null, false, 0, false, audioTrack, serviceRef, bouquetRef);
    }

    /**
     * Copies the extras into fields before calling the superclass, so any window setup that call
     * triggers sees this intent's values. Missing extras give null strings, false, or a position
     * of 0. START_NOT_STICKY stops the system from recreating the service on its own after it is
     * killed.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            this.mediaUrl = intent.getStringExtra("url");
            this.serviceName = intent.getStringExtra("svc");
            this.audioTrack = intent.getStringExtra("audiotrack");
            this.moviePosition = intent.getFloatExtra("movieposition", 0);
            this.invisible = intent.getBooleanExtra("invisible", false);
            this.isMovie = intent.getBooleanExtra("ismovie", false);
            this.serviceRef = intent.getStringExtra("sRef");
            this.bouquetRef = intent.getStringExtra("bq");
        }
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    public ArrayList<String> loadOptions() {
        ArrayList<String> libVlcOptions = LibVlcOptions.create(this);
        AppHelper.log("Options: "
                + VlcHelper.optionsSummary, false, false, false);

        return libVlcOptions;
    }

    @Override
    public String n(int id) {
        return this.serviceName;
    }

    @Override
    public int d() {
        return android.R.drawable.ic_menu_info_details;
    }

    public Intent createServiceIntent(int id) {
        Intent intent = StandOutWindow.a(this, VideoWindow.class, f(),
                null, null, false, 0, false, audioTrack, serviceRef, bouquetRef);

        return intent;
    }

    public String getNowPlayingText(int id) {
        return getString(R.string.now_playing) + " " + serviceName;
    }

    public String getWindowTitle(int id) {
        return "dream Player";
    }

    /**
     * Returns true even when there is no URL, and in that case no player is created.
     */
    public boolean startPlayback() {
        String url = this.mediaUrl;
        String svc = this.serviceName;
        this.a(0, svc);

        if (url != null) {
            this.mediaPlayer = new MediaPlayer(libVlc);
            this.mediaPlayer.setAudioOutput(VlcHelper.getAudioOutput());
            // The callback and video view are registered before attachViews below, and media
            // options are applied before setMedia. The window size is set from the same clamped
            // values used for the window layout.
            this.mediaPlayer.getVLCVout().addCallback(this);
            this.mediaPlayer.getVLCVout().setVideoView(this.videoSurface);

            Media media = new Media(libVlc, Uri.parse(url));

            ConfigService configService = ConfigService.getInstance(this.getApplicationContext());
            VlcHelper.prepare();

            // Hardware and buffer settings default to 0, passthrough defaults to false, and cast
            // quality defaults to 2 when no value is stored.
            int hardwareSetting = configService.getInt("settings_hardware", 0);
            int buffer = ConfigService.getInstance(this.getApplicationContext()).getInt("settings_buffer", 0);

            ConfigService configService2 = ConfigService.getInstance(this);
            String audioPassthroughEnabledConfig = configService2.getPrefKey("cast_audio_pass");
            SharedPreferences preferences2 = configService2.getPreferences();
            boolean audioPassthroughEnabled = preferences2.getBoolean(audioPassthroughEnabledConfig, false);

            ConfigService configService3 = ConfigService.getInstance(this);
            int castQuality = configService3.getInt("cast_quality", 2);
            VlcHelper.applyMediaOptions(media, hardwareSetting, buffer, false, invisible, false, false, audioPassthroughEnabled, castQuality, null);

            this.mediaPlayer.getVLCVout().attachViews();
            this.videoSurface.setKeepScreenOn(true);

            this.mediaPlayer.setMedia(media);
            this.mediaPlayer.getVLCVout().setWindowSize(
                    this.getVideoWidth(), this.getVideoHeight());

            // Zero and NaN positions are skipped, so a fresh stream starts at the beginning.
            if (this.moviePosition != 0 && this.moviePosition != 0
                    && !Float.isNaN(this.moviePosition)) {
                AppHelper.log("Setting movieposition to: "
                        + this.moviePosition, false, false, false);

                this.mediaPlayer.setPosition(this.moviePosition);
            }

            // The poll starts just before play() so it can watch the player reach a playing state.
            startStatusTask();
            this.mediaPlayer.play();
        }
        return true;
    }

    /**
     * Any failure here, such as a null player or media, is caught and logged so the layout
     * callback never throws.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height,
                                 int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        try {
            AppHelper.log("onNewLayout()", false, false, false);
            // Restart playback once the media has reached state 6
            if (this.mediaPlayer.getMedia().getState() == 6) {
                if (this.mediaPlayer.getVLCVout().areViewsAttached())
                    this.mediaPlayer.getVLCVout().detachViews();
                this.mediaPlayer.getVLCVout().removeCallback(this);
                this.mediaPlayer.release();
                this.startPlayback();
                return;
            }

            // Unlike startPlayback, seeking here also requires isMovie.
            if (this.moviePosition != 0 && this.moviePosition != 0
                    && this.isMovie && !Float.isNaN(this.moviePosition)) {
                AppHelper.log("Setting movieposition to: "
                        + this.moviePosition, false, false, false);
                this.mediaPlayer.setPosition(this.moviePosition);
            }
        } catch (Exception e) {
            AppHelper.log("onNewLayout() failed: " + e, false, false, false);
        }
    }

    /**
     * Resizes libVLC's output to the window's current size after the event, so the video follows a
     * pinch resize.
     */
    @Override
    public void b(int id, Window window, View view, MotionEvent event) {
        if (this.mediaPlayer != null && this.mediaPlayer.getVLCVout() != null)
            this.mediaPlayer.getVLCVout().setWindowSize(window.getWidth(), window.getHeight());
    }

    /**
     * Each call cancels any earlier task and creates its own executor. The executor's queue holds
     * 2 tasks and it runs at most 2 threads.
     */
    public void startStatusTask() {
        if (this.playerStateTask != null)
            this.playerStateTask.cancel(true);

        this.playerStateTask = new PlayerStateTask(this, this.mediaPlayer);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 2, 1,
                TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(2, true));
        this.playerStateTask.executeOnExecutor(executor);
        // The submitted task still runs to the end; afterwards the thread is let go.
        executor.shutdown();
    }

    /**
     * Static nested class, so it holds the window only through the explicit field. After
     * cancel(true), AsyncTask skips onPostExecute, so no settings are applied.
     */
    private static class PlayerStateTask extends AsyncTask<Void, Void, Void> {

        public final VideoWindow window;
        public final MediaPlayer player;
        public boolean playing = true;
        public int attempts = 4;

        public PlayerStateTask(VideoWindow window, MediaPlayer player) {
            this.window = window;
            this.player = player;
            // Resets the shared flag, so a stop left over from an earlier task does not end this
            // poll at once.
            stopRequested = false;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... voids) {
            if (this.player != null) {
                int available = 100;
                // The counter starts at 100 and the loop continues while it is 0 or more, so it
                // runs at most 101 sleeps of 100 ms each. An interrupted sleep is swallowed
                // without counting down, so cancel(true) ends the loop only together with
                // stopRequested.
                while (this.player.getPlayerState() < 3 && !stopRequested && available >= 0) {
                    try {
                        // wait for 10 seconds max
                        Thread.sleep(100);
                        available--;
                    } catch (InterruptedException e) {
                    }
                }

                // Only states 3, 4 or 5 count as playing. A timeout in any lower state leaves
                // playing false, so no settings are applied.
                this.playing = this.player.getPlayerState() == 3 || this.player.getPlayerState() == 4 || this.player.getPlayerState() == 5;
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the main thread, so the player is changed there rather than on the polling
            // thread.
            this.window.applyPlaybackSettings(this.playing, this.attempts);
        }
    }

    /**
     * Applies the saved seek and track only when the poll saw the player playing.
     */
    public final void applyPlaybackSettings(boolean playing, int attempt) {
        // Restore the position only for movies
        if (playing && this.isMovie && this.moviePosition != 0 && this.moviePosition != 0 && !Float.isNaN(this.moviePosition)) {
            AppHelper.log("Setting movieposition to: "
                    + this.moviePosition, false, false, false);
            this.mediaPlayer.setPosition(this.moviePosition);
        }

        if (playing && this.audioTrack != null) {
            // The track comes from an intent extra string. For example, "2" selects track 2, while
            // "-1" leaves the current track. A non-numeric value makes Integer.valueOf throw
            // NumberFormatException.
            int audioTrackInt = Integer.valueOf(this.audioTrack);
            if (audioTrackInt > -1) {
                AppHelper.log("Setting audiotrack to: "
                        + this.audioTrack, false, false, false);
                this.mediaPlayer.setAudioTrack(audioTrackInt);
            }
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout arg0) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout arg0) {
    }

    /**
     * Ends the poll, then releases the player before the LibVLC it was built on.
     */
    @Override
    public void onDestroy() {
        AppHelper.log("Destroy", false, false, false);
        stopRequested = true;
        if (this.playerStateTask != null)
            this.playerStateTask.cancel(true);

        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        if (this.libVlc != null) {
            this.libVlc.release();
            this.libVlc = null;
        }

        super.onDestroy();
    }

}
