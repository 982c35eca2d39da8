package app.player;

import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Rational;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.epg.AppController;
import app.hwdecoder.VlcPlayer;
import de.zenrotec.dreamepg.player.R;
import exo.mediaplayer.ExoMediaPlayer;
import mediaplayer.PiconLoader;

/**
 * The player engine side of the player screen: builds the player (ExoPlayer or libVLC, as the
 * options say), keeps what the last play request was so that it can be repeated after a release,
 * runs the prepare, error and picon tasks, and enters picture-in-picture with its remote actions.
 */
public abstract class VideoActivityBase extends AppCompatActivity implements PlayerCallback, PiconLoader {
    /** Action of the picture-in-picture buttons' broadcasts; "control_type" says which button. */
    public static final String ACTION_MEDIA_CONTROL = "media_control";

    /** The user left the player (back); it stops at once. */
    public static boolean exiting;

    public VideoPlayer mediaPlayer;
    /** The options the next player is built with. */
    public PlayerOptions playerOptions;
    public boolean movieActive;
    /** Aspect mode of the picture (see BaseMediaPlayer.resizeSurfaceFrame). */
    public int aspectRatio;
    public boolean pipMode;
    /** The controls are fading in or out. */
    public boolean transitioning;
    /** Play the last request again once the player reports RELEASE_COMPLETE. */
    public boolean restartPending;
    public boolean errorShown;
    public String errorDetails = "";
    public ErrorCheckTask errorTask;
    public PrepareTask prepareTask;
    /** A seek was asked for and has not finished yet. */
    public boolean seeking;
    public int lengthSeconds;

    // The last play request
    public PlayerOptions lastOptions;
    public String lastUrl;
    public String lastTitle;
    public boolean lastSeek;
    public boolean lastMovie;
    public int lastStart;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public BroadcastReceiver controlReceiver;

    /** The options for the next player, from the settings and this screen's views. */
    public abstract PlayerOptions createPlayerOptions();

    public abstract void onPlayerEvent(PlayerEvent event);

    public abstract ArrayList<RemoteAction> createRemoteActions();

    public abstract void saveMovieProgress(float pos);

    public abstract void nextChannel();

    public abstract void previousChannel();

    public abstract void updatePicon(String serviceName, Bitmap bmp);

    public abstract void logMessage(String value);

    public abstract void logException(String message, Exception e);

    /** Shows or hides the "loading" indicator. */
    public abstract void showLoading(boolean show);

    public void setOptions(PlayerOptions options) {
        playerOptions = options;
        if (options != null && mediaPlayer != null && !mediaPlayer.released)
            mediaPlayer.options = options;
    }

    public VideoPlayer getPlayer() {
        return mediaPlayer;
    }

    /**
     * Plays url: builds a new player when there is none, the old one was released or the options
     * ask for the other engine, and remembers the request for a restart. Returns the player's
     * {recording, started}.
     */
    public boolean[] playUrl(String url, String title, boolean isResume, int duration, boolean isMovie) {
        if (playerOptions == null)
            setOptions(createPlayerOptions());
        lastOptions = playerOptions;
        lastUrl = url;
        lastTitle = title;
        lastSeek = isResume;
        lastStart = duration;
        lastMovie = isMovie;
        boolean exo = mediaPlayer instanceof ExoMediaPlayer;
        if (mediaPlayer == null || mediaPlayer.released || exo != playerOptions.useExoPlayer) {
            if (mediaPlayer != null && !mediaPlayer.released) {
                mediaPlayer.stopMedia();
                mediaPlayer.releaseMedia(true);
                mediaPlayer.removeReferences();
            }
            mediaPlayer = playerOptions.useExoPlayer ? new ExoMediaPlayer(this) : new VlcPlayer(this);
            mediaPlayer.aspectMode = aspectRatio;
            mediaPlayer.initPlayer(this, playerOptions, this);
        } else {
            mediaPlayer.options = playerOptions;
            mediaPlayer.applyOptions();
        }
        boolean[] result = mediaPlayer.playUrl(url, title, duration, isMovie);
        movieActive = result[0];
        return result;
    }

    /** Stops the playing stream and its prepare task. */
    public void stopPlayer() {
        cancelPrepare();
        if (mediaPlayer != null && !mediaPlayer.released) {
            mediaPlayer.stopMedia();
            mediaPlayer.releaseMedia(true);
            mediaPlayer.released = true;
            mediaPlayer.removeReferences();
        }
    }

    public void cancelPrepare() {
        if (prepareTask != null) {
            prepareTask.cancel(true);
            prepareTask = null;
        }
    }

    /** Playback started or failed: no more waiting for it. */
    public void resetPlayback() {
        cancelPrepare();
        showLoading(false);
    }

    /** Details of the last error: the player's and what the error check found. */
    public String getErrorDetails() {
        String playerError = mediaPlayer != null && mediaPlayer.lastError != null ? mediaPlayer.lastError : "";
        return (playerError + " " + (errorDetails != null ? errorDetails : "")).trim();
    }

    /** Percent (0..100) of position seconds into a recording of duration minutes starting at start seconds. */
    public float percentForPosition(float start, int duration, int position) {
        if (duration <= 0)
            return 0;
        float percent = (position - start) * 100f / (duration * 60f);
        return Math.max(0, Math.min(100, percent));
    }

    /** A drawable of the app's resources in the current theme. */
    public Drawable getThemeDrawable(int drawableRes) {
        return ContextCompat.getDrawable(this, drawableRes);
    }

    /** "AUTO" or "-1" follows the sensor; a number is an ActivityInfo orientation. */
    public void setOrientation(String value) {
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        try {
            if (value != null && !"AUTO".equals(value) && !"-1".equals(value))
                orientation = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Unknown value: unspecified
        }
        if (getRequestedOrientation() != orientation)
            setRequestedOrientation(orientation);
    }

    /** Enters the system's picture-in-picture with the remote actions; false where it is not possible. */
    public boolean enterSystemPip() {
        if (Build.VERSION.SDK_INT < 24)
            return false;
        registerControlReceiver();
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
                double ratio = mediaPlayer != null && !mediaPlayer.released ? mediaPlayer.getAspectRatio() : 0;
                if (ratio > 0.42 && ratio < 2.39)
                    builder.setAspectRatio(new Rational((int) (ratio * 1000), 1000));
                builder.setActions(createRemoteActions());
                pipMode = enterPictureInPictureMode(builder.build());
            } else {
                enterPictureInPictureMode();
                pipMode = true;
            }
        } catch (Exception e) {
            logException("enterSystemPip", e);
            pipMode = false;
        }
        return pipMode;
    }

    /** Brings the screen back from picture-in-picture to full size. */
    public void exitPip() {
        pipMode = false;
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        pipMode = isInPictureInPictureMode;
        if (Build.VERSION.SDK_INT >= 26 && isInPictureInPictureMode) {
            try {
                setPictureInPictureParams(new PictureInPictureParams.Builder().setActions(createRemoteActions()).build());
            } catch (Exception e) {
                logException("setPictureInPictureParams", e);
            }
        }
    }

    /** The picture-in-picture buttons: 1 play/pause, 2 previous, 3 next, 4 back and 5 forward by 10 s. */
    public void registerControlReceiver() {
        if (controlReceiver != null)
            return;
        controlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onMediaControl(intent.getIntExtra("control_type", 0));
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_MEDIA_CONTROL);
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(controlReceiver, filter, Context.RECEIVER_EXPORTED);
        else
            registerReceiver(controlReceiver, filter);
    }

    public void onMediaControl(int type) {
        if (mediaPlayer == null || mediaPlayer.released)
            return;
        switch (type) {
            case 1:
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                else
                    mediaPlayer.resume();
                break;
            case 2:
                previousChannel();
                break;
            case 3:
                nextChannel();
                break;
            case 4:
                mediaPlayer.skipSeconds(-10, false, 0);
                break;
            case 5:
                mediaPlayer.skipSeconds(10, true, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (movieActive && mediaPlayer != null && !mediaPlayer.released) {
            try {
                saveMovieProgress(mediaPlayer.getProgress());
            } catch (Exception e) {
                logException("saveMovieProgress", e);
            }
        }
        if (exiting || isFinishing())
            stopPlayer();
    }

    @Override
    public void onDestroy() {
        stopPlayer();
        if (errorTask != null)
            errorTask.cancel(true);
        if (controlReceiver != null) {
            unregisterReceiver(controlReceiver);
            controlReceiver = null;
        }
        handler.removeCallbacksAndMessages(null);
        exiting = false;
        super.onDestroy();
    }

    // PlayerCallback: libVLC's events besides onPlayerEvent

    @Override
    public void open() {
        showLoading(true);
    }

    @Override
    public void retry() {
        logMessage("Retrying " + lastUrl);
    }

    @Override
    public void stop() {
        showLoading(false);
    }

    @Override
    public void opening(String url) {
        showLoading(true);
    }

    @Override
    public void mediaChanged() {
        lengthSeconds = 0;
    }

    @Override
    public void lengthChanged(int length) {
        lengthSeconds = length;
    }

    @Override
    public void playing() {
        showLoading(false);
    }

    /** Loads a picon from the web and hands it to updatePicon. */
    public static final class PiconTask extends AsyncTask<Void, Void, Bitmap> {
        public final WeakReference<VideoActivityBase> activity;
        public final String url;
        public final String serviceName;

        public PiconTask(VideoActivityBase activity, String url, String serviceName) {
            this.activity = new WeakReference<>(activity);
            this.url = url;
            this.serviceName = serviceName;
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                AppController.log("Picon " + url + ": " + e, false, false, false);
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            VideoActivityBase owner = activity.get();
            if (owner != null && bitmap != null && !owner.isFinishing())
                owner.updatePicon(serviceName, bitmap);
        }
    }

    /** After a playback error: asks the stream's address what is wrong and keeps it in errorDetails. */
    public static final class ErrorCheckTask extends AsyncTask<Void, Void, String> {
        public final WeakReference<VideoActivityBase> activity;
        public final String url;

        public ErrorCheckTask(VideoActivityBase activity) {
            this.activity = new WeakReference<>(activity);
            this.url = activity.mediaPlayer != null ? activity.mediaPlayer.getCurrentUrl() : null;
        }

        @Override
        public String doInBackground(Void... params) {
            if (url == null || !url.startsWith("http"))
                return url == null ? "No stream" : "";
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                int code = connection.getResponseCode();
                return "HTTP " + code + " " + connection.getResponseMessage() + ", " + connection.getContentType();
            } catch (Exception e) {
                return "Connection: " + e;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        public void onPostExecute(String result) {
            VideoActivityBase owner = activity.get();
            if (owner != null)
                owner.errorDetails = result;
        }
    }

    /**
     * Waits for a prepared player to play: up to 15 s plus its buffer, polling every 100 ms. If it
     * has not started by then, the screen gets TIMEOUT.
     */
    public static final class PrepareTask extends AsyncTask<Void, Void, Boolean> {
        public final WeakReference<VideoActivityBase> activity;
        public final AbstractPlayer player;

        public PrepareTask(VideoActivityBase activity, AbstractPlayer player) {
            this.activity = new WeakReference<>(activity);
            this.player = player;
        }

        @Override
        public void onPreExecute() {
            VideoActivityBase owner = activity.get();
            if (owner != null)
                owner.showLoading(true);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            long end = System.currentTimeMillis() + 15000 + player.getVideoBufferSize();
            while (!isCancelled() && System.currentTimeMillis() < end) {
                try {
                    if (player.isPlaying())
                        return true;
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return false;
                } catch (RuntimeException e) {
                    // The engine was released meanwhile
                    return false;
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean playing) {
            VideoActivityBase owner = activity.get();
            if (owner == null || owner.isFinishing() || owner.prepareTask != this)
                return;
            owner.prepareTask = null;
            owner.showLoading(false);
            if (!playing && owner.mediaPlayer == player)
                owner.onPlayerEvent(PlayerEvent.TIMEOUT);
        }
    }
}
