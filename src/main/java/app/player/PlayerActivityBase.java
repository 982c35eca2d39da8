/*
 * Base of the player screen on top of VideoActivityBase. It owns the overlays drawn over the video
 * and turns taps, keys and gestures into calls on the media player or on abstract hooks the
 * concrete screen implements. onCreate binds each control to a numbered action that onControl
 * handles. onResume starts refreshRunnable, which calls onRefreshTick once a second until onPause
 * removes it. showControls fades the control bar in and out, and autohideRunnable hides it after
 * getAutohideMillis. Choice dialogs go through showChoice, and most player calls first check that
 * mediaPlayer exists and is not released.
 */
package app.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import app.epg.AppController;
import app.main.ThemeHelper;
import app.tvcast.CastManager;
import de.zenrotec.dreamepg.player.R;

/**
 * The player screen's user interface: the control bar and event info over the video, the
 * settings panel (tracks, aspect, audio delay, player), the details and the channel list, the
 * gestures (tap, swipes for volume and brightness, flings for the channel) and keys, hiding the
 * controls after a while, and refreshing the progress. What the screen does with a control is in
 * the hooks its subclass implements.
 */
public abstract class PlayerActivityBase extends VideoActivityBase {
    /** Names of the aspect modes 0..9 (see BaseMediaPlayer.resizeSurfaceFrame). */
    public static final int[] ASPECT_NAMES = {R.string.aspect_auto, R.string.aspect_horizontal, R.string.aspect_vertical,
            R.string.aspect_fill, R.string.aspect_16_9, R.string.aspect_4_3, R.string.aspect_original, R.string.aspect_fit,
            R.string.aspect_fill, R.string.aspect_fit};
    /** Players of the settings panel: the "settings_hardware" values 0..2 of VLC, then ExoPlayer. */
    public static final int[] PLAYER_NAMES = {R.string.player_vlc_auto, R.string.player_vlc_decoding, R.string.player_vlc_software,
            R.string.player_exo};

    /** "1" volume and brightness by swiping, "0" not, "-1" not asked yet. */
    public String swipeVolume = "-1";
    /**
     * Created in onCreate with a Gestures listener; onTouchEvent passes every touch to it.
     */
    public GestureDetector gestureDetector;
    /**
     * Counts onRefreshTick calls made while a player is present; the statistics are saved on every
     * fifth one.
     */
    public int refreshTicks;
    /**
     * The isEnded value seen on the previous tick. It makes playbackEnded and onPlaybackEnded run
     * once per end rather than every second while playback stays ended.
     */
    public boolean endReported;
    /**
     * Set by onWindowFocusChanged. While it is true, autohideRunnable leaves the controls up.
     */
    public boolean dialogShown;
    /** Times of the event shown in the info. */
    public Date infoStart;
    public Date infoEnd;
    /**
     * Formats the info times as 24-hour hours and minutes in the device's locale.
     */
    public final SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Posted by scheduleAutohide. An open dialog or settings panel keeps the controls up, and the
     * runnable does not post itself again, so they stay until the next scheduleAutohide.
     */
    public final Runnable autohideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isDialogVisible() && getSettingsLayout().getVisibility() != View.VISIBLE)
                showControls(false);
        }
    };

    /**
     * Posts itself again each second, so a single post in onResume keeps the tick going.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            onRefreshTick();
            handler.postDelayed(this, 1000);
        }
    };

    // Hooks of the screen

    public abstract void openSettings();

    public abstract int getScreenHeight();

    public abstract int getScreenWidth();

    public abstract void showSleepTimerMenu();

    public abstract void showQuickTimerDialog();

    public abstract void showStopTimerDialog();

    public abstract void showCastRouteDialog();

    public abstract void updateChannelUpButton();

    /**
     * Called once from onCreate with the OS release and the device model.
     */
    public abstract void saveHardwareInfo(String osVersion, String model);

    public abstract boolean isStreamService();

    public abstract boolean isTeletextAvailable();

    public abstract boolean checkCastAvailable();

    public abstract boolean isCastActive();

    public abstract boolean hasAspectOverride();

    public abstract boolean hasAudioOverride();

    public abstract boolean hasSubtitleOverride();

    public abstract boolean onLeftPressed();

    public abstract boolean onRightPressed();

    public abstract void showTeletextUnavailable();

    /** A debug build: the details show the player's internals. */
    public abstract boolean getAppFlag();

    public abstract void showSwipeVolumeDialog();

    public abstract void updateRecordButtons();

    public abstract boolean isChannelListAllowed();

    public abstract void onAspectRatioSelected(int mode);

    /**
     * Gets the PLAYER_NAMES index 0..3, and whether that index is ExoPlayer (3).
     */
    public abstract void saveGlobalPlayer(int value, boolean useExo);

    /** Keeps the aspect mode for the current channel. */
    public abstract void saveAspectRatio(int value);

    public abstract void saveAudioTrack(int value);

    public abstract void saveSubtitleTrack(int value);

    /** Index in the track list of the audio track kept for the channel. */
    public abstract int getSavedAudioTrack();

    public abstract int getSavedSubtitleTrack();

    /** Sends an action ("PLAY", "PAUSE", "SEEK" with a position) to the TV app being cast to. */
    public abstract void onTvAction(String action, Integer keyCode);

    public abstract void sendErrorReport(String text);

    /** The audio delay chosen, in ms. */
    public abstract void setAudioDelay(int progress);

    /** Screen brightness 0..10. */
    public abstract int getBrightness();

    /** Brightness of the window, 0..1. */
    public abstract void setBrightness(float value);

    /** The aspect mode for the current channel. */
    public abstract int getAspectRatio();

    public abstract void setVolume(int progress);

    public abstract int getCurrentVolume();

    public abstract StreamInfo createStreamInfo();

    /**
     * The millisecond delay at list position pos. getDelayIndex maps a delay back to its position;
     * chooseAudioDelay uses it to preselect an entry.
     */
    public abstract int getDelayValue(int pos);

    public abstract int getDelayIndex(long delay);

    /** Number of audio delay values offered. */
    public abstract int getAudioTrackCount();

    public abstract void updateAdVisibility();

    public abstract void showChannelList();

    public abstract int getViewWidth(View v, Activity a);

    public abstract int getDisplayHeight();

    public abstract int getDisplayWidth();

    /**
     * Runs from prepareSeek; onMovieSeekDone runs on the first tick after the seek on which the
     * player plays again.
     */
    public abstract void onSeekStart();

    public abstract void onMovieSeekDone();

    /** Seconds of a long skip (the rewind and forward buttons held down). */
    public abstract int getVideoWidth();

    public abstract int getShortSkipSeconds();

    /** The info key. */
    public abstract void onAltButtonClicked();

    public abstract void onTeletextHide();

    public abstract void onTeletextReset();

    public abstract boolean isAudioBoostEnabled();

    public abstract boolean isExoSoftware();

    public abstract boolean isTeletextBold();

    public abstract boolean isTeletextTransparent();

    public abstract void onOverlayHidden();

    /** Premium: no ads. */
    public abstract boolean isAdEnabled();

    /** Gestures (swipes and flings) are used. */
    public abstract boolean isFeatureEnabled();

    public abstract void onVolumeChanged(int value);

    public abstract void onMenuShown();

    /**
     * group is 0 when the settings panel closes and 1 when a choice dialog is dismissed.
     */
    public abstract void onMenuHide(int group);

    public abstract void onEnterPip();

    public abstract void onPlayLocalFile();

    /**
     * Called once per end of playback, from onRefreshTick, before onPlaybackEnded.
     */
    public abstract void playbackEnded();

    public abstract void onStatusText(String text);

    /** Keeps the aspect mode for all channels. */
    public abstract void setMovieSkipMessage(int value);

    /**
     * Delay before the control bar hides itself after it is shown or a control is used.
     */
    public abstract int getAutohideMillis();

    public abstract void applyOrientation();

    public abstract int dpToPx(int dp);

    public abstract String getServiceRef();

    public abstract String getServiceName();

    public abstract View getDetailsLayout();

    public abstract String getInternalHost();

    public abstract int getDensity();

    // Hooks with a default

    /** Applies the screen's theme; runs before the views are made. */
    public void registerPlayerListener() {
        AppController.getInstance(this).applyTheme(this);
    }

    /** Opens the purchase of the premium version on the app's main screen. */
    public void openBuyActivity() {
        // The app's own launch intent, with action BUY. When the package has no launch intent
        // nothing happens; otherwise this screen finishes after starting it.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.setAction("BUY");
            startActivity(intent);
            finish();
        }
    }

    /** A premium feature was asked for without premium: shows the offer and returns true. */
    public boolean isTvBuild() {
        // Returns false here; when it returns true, onControl skips the picture-in-picture switch.
        return false;
    }

    /** Playback reached the end of the stream or recording. */
    public void onPlaybackEnded() {
        showControls(true);
    }

    // Set up

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme hook runs before super.onCreate and setContentView, so the views are inflated
        // with the theme.
        registerPlayerListener();
        super.onCreate(savedInstanceState);
        ThemeHelper.update(this);
        setContentView(R.layout.activity_player);
        // The hardware volume keys change the media stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Keeps the display on during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        saveHardwareInfo(Build.VERSION.RELEASE, Build.MODEL);
        gestureDetector = new GestureDetector(this, new Gestures());
        // bindControls looks views up by id, so it must follow setContentView.
        bindControls();
        // Goes through this class's setOptions, which adds the video cover view before the base
        // class takes the options.
        setOptions(createPlayerOptions());
    }

    /**
     * Maps each control to an onControl action number. Rewind, forward and aspect also get a long
     * press, which passes held = true.
     */
    public void bindControls() {
        click(R.id.imageButtonPlayPause, 0);
        click(R.id.imageButtonRewind, 1);
        click(R.id.imageButtonForward, 2);
        click(R.id.imageButtonRecord, 3);
        click(R.id.imageButtonRecordStop, 4);
        click(R.id.imageTeletext, 5);
        click(R.id.imageButtonSettings, 6);
        click(R.id.imageButtonPiP, 7);
        click(R.id.imageButtonCast, 8);
        click(R.id.imageButtonMore, 9);
        click(R.id.imageChannelUp, 10);
        click(R.id.buttonAudioTrack, 11);
        click(R.id.buttonSubtitleTrack, 12);
        click(R.id.buttonAspect, 13);
        click(R.id.buttonAudioDelay, 14);
        click(R.id.buttonPlayerChoice, 15);
        click(R.id.buttonDetails, 16);
        click(R.id.buttonPremium, 17);
        click(R.id.buttonPlayerSettings, 18);
        longClick(R.id.imageButtonRewind, 1);
        longClick(R.id.imageButtonForward, 2);
        longClick(R.id.buttonAspect, 13);
    }

    public void click(int id, final int action) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onControl(action, false);
            }
        });
    }

    public void longClick(int id, final int action) {
        findViewById(id).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onControl(action, true);
                return true;
            }
        });
    }

    /** A tap (or, held, long) on a control. */
    public void onControl(int action, boolean held) {
        // Any use of a control restarts the autohide delay, so the bar stays up while the user
        // works it.
        scheduleAutohide();
        switch (action) {
            case 0:
                togglePlayPause();
                break;
            case 1:
                // A tap skips getShortSkipSeconds and a held press getVideoWidth() seconds;
                // negative means back. With values 10 and 60, a held rewind calls seekBy(-60).
                seekBy(-(held ? getVideoWidth() : getShortSkipSeconds()));
                break;
            case 2:
                seekBy(held ? getVideoWidth() : getShortSkipSeconds());
                break;
            case 3:
                showQuickTimerDialog();
                break;
            case 4:
                showStopTimerDialog();
                break;
            case 5:
                toggleTeletext();
                break;
            case 6:
                // The settings button toggles the panel.
                if (getSettingsLayout().getVisibility() == View.VISIBLE)
                    hideSettings();
                else
                    showSettings();
                break;
            case 7:
                // The user's own switch, alerts allowed: system picture-in-picture where the device
                // has it, else the floating window over the app.
                if (!isTvBuild())
                    switchToPip(false);
                break;
            case 8:
                showCastRouteDialog();
                break;
            case 9:
                showSleepTimerMenu();
                break;
            case 10:
                if (isChannelListAllowed())
                    showChannelList();
                break;
            case 11:
                chooseTrack(false);
                break;
            case 12:
                chooseTrack(true);
                break;
            case 13:
                // held decides whether the mode is saved for the current channel (see
                // chooseAspect).
                chooseAspect(held);
                break;
            case 14:
                chooseAudioDelay();
                break;
            case 15:
                choosePlayer();
                break;
            case 16:
                showDetails();
                break;
            case 17:
                openBuyActivity();
                break;
            case 18:
                // The panel is closed before another screen opens over this one.
                hideSettings();
                openSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyOrientation();
        updateAdVisibility();
        refreshUi();
        // Removing any pending tick first keeps a single refresh chain running.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 1000);
        // The hints wait 1.5 s and are skipped if by then the screen is finishing or in
        // picture-in-picture.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !pipMode)
                    showHints();
            }
        }, 1500);
    }

    @Override
    public void onPause() {
        // Stopping the tick here means onRefreshTick never runs while the screen is paused.
        handler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // In picture-in-picture only the video shows, so every overlay is closed.
        if (isInPictureInPictureMode) {
            hideSettings();
            hideDetails();
            hideChannelList();
            showControls(false);
        }
    }

    // Controls and overlays

    /** Completes the options with the view that covers the video. */
    @Override
    public void setOptions(PlayerOptions options) {
        // A cover view the caller already set is kept; otherwise the video cover is held through a
        // weak reference.
        if (options != null && options.coverView == null)
            options.coverView = new java.lang.ref.WeakReference<>(findViewById(R.id.videoCover));
        super.setOptions(options);
    }

    public View getSettingsLayout() {
        return findViewById(R.id.settingsLayout);
    }

    public void showSettings() {
        hideDetails();
        // The premium button is hidden when isAdEnabled returns true.
        findViewById(R.id.buttonPremium).setVisibility(isAdEnabled() ? View.GONE : View.VISIBLE);
        getSettingsLayout().setVisibility(View.VISIBLE);
        onMenuShown();
    }

    public void hideSettings() {
        // Only a visible panel is hidden, so onMenuHide(0) fires once per close.
        if (getSettingsLayout().getVisibility() == View.VISIBLE) {
            getSettingsLayout().setVisibility(View.GONE);
            onMenuHide(0);
        }
    }

    /** The details: event, stream and statistics. */
    public void showDetails() {
        // The settings and the details share the screen, and opening one closes the other.
        hideSettings();
        ((TextView) findViewById(R.id.textViewDetails)).setText(buildDetails());
        getDetailsLayout().setVisibility(View.VISIBLE);
    }

    public void hideDetails() {
        getDetailsLayout().setVisibility(View.GONE);
    }

    public void hideChannelList() {
        findViewById(R.id.chanelListLayout).setVisibility(View.GONE);
    }

    /** Shows the control bar (and hides it again after the autohide time), or hides it. */
    public void showControls(boolean show) {
        final View bar = findViewById(R.id.progressBarLayout);
        final View side = findViewById(R.id.channelListButtonLayout);
        // A fade still running is ended first, so the new show or hide starts from a settled bar.
        stopCurrent();
        if (show) {
            refreshOverlay();
            // Only a hidden bar fades in. transitioning stays true for the 200 ms, so stopCurrent
            // knows a fade is under way.
            if (bar.getVisibility() != View.VISIBLE) {
                transitioning = true;
                bar.setAlpha(0f);
                bar.setVisibility(View.VISIBLE);
                bar.animate().alpha(1f).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        transitioning = false;
                    }
                });
            }
            updateChannelUpButton();
            // Each show restarts the countdown to hiding.
            scheduleAutohide();
        } else {
            cancelAutohide();
            // The bar becomes GONE only when the fade ends, and its alpha is set back to 1, so the
            // next fade-in starts from a normal view.
            if (bar.getVisibility() == View.VISIBLE) {
                transitioning = true;
                bar.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        bar.setVisibility(View.GONE);
                        bar.setAlpha(1f);
                        transitioning = false;
                    }
                });
            }
            // The side channel-list button is hidden at once, without a fade.
            side.setVisibility(View.GONE);
        }
    }

    /** Ends a running fade of the controls at its end state. */
    public void stopCurrent() {
        View bar = findViewById(R.id.progressBarLayout);
        bar.animate().cancel();
        // Both fade directions are judged by alpha alone: below 0.5 the bar ends GONE, otherwise
        // its visibility stays. A fade-in stopped at 0.3 is hidden, and a fade-out stopped at 0.7
        // stays visible. Either way alpha returns to 1.
        if (transitioning && bar.getAlpha() < 0.5f)
            bar.setVisibility(View.GONE);
        bar.setAlpha(1f);
        transitioning = false;
    }

    /** Hides the passing messages and the controls. */
    public void hideOverlays() {
        findViewById(R.id.progressTime).setVisibility(View.GONE);
        findViewById(R.id.channelListButtonLayout).setVisibility(View.GONE);
        showControls(false);
        onOverlayHidden();
    }

    public void scheduleAutohide() {
        // Removing the pending hide first means the delay always counts from the latest call.
        handler.removeCallbacks(autohideRunnable);
        handler.postDelayed(autohideRunnable, getAutohideMillis());
    }

    public void cancelAutohide() {
        handler.removeCallbacks(autohideRunnable);
    }

    /** Back from a menu: the controls are shown again. */
    public void restoreMenu() {
        showControls(true);
    }

    /** A dialog is open over the screen: the window lost the focus to it. */
    public boolean isDialogVisible() {
        return dialogShown;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus in picture-in-picture or while finishing does not count as a dialog.
        dialogShown = !hasFocus && !pipMode && !isFinishing();
    }

    public void setSwipeVolume(String value) {
        // null is stored as "-1", so the swipe question will be asked again.
        swipeVolume = value != null ? value : "-1";
    }

    /** Asks whether swiping changes volume and brightness, once. */
    public void showHints() {
        // Asked only while the answer is "-1" and gestures are on; onScroll also asks on a
        // vertical swipe.
        if ("-1".equals(swipeVolume) && isFeatureEnabled())
            showSwipeVolumeDialog();
    }

    public void onCastDeviceAvailable() {
        // The refresh is posted to the UI thread, because views may only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUi();
            }
        });
    }

    @Override
    public void showLoading(boolean show) {
        findViewById(R.id.progressBarLoadingTV).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows a short message over the video. */
    public void showStatus(String text) {
        TextView status = (TextView) findViewById(R.id.progressTime);
        status.setText(text);
        status.setVisibility(View.VISIBLE);
        status.bringToFront();
        onStatusText(text);
        // Each message restarts the 2 s timer, so a quick series of messages stays up until 2 s
        // after the last one.
        handler.removeCallbacks(hideStatus);
        handler.postDelayed(hideStatus, 2000);
    }

    public final Runnable hideStatus = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.progressTime).setVisibility(View.GONE);
        }
    };

    /**
     * Fills the event info of the control bar and shows it: title, description, next event, the
     * times and picon.
     */
    public void showInfo(String title, String description, String next, Date start, Date end, Bitmap picon, boolean isMovie,
                         int durationSeconds, boolean hdIcon, String serviceName, boolean movieMode) {
        ((TextView) findViewById(R.id.textViewEventTitle)).setText(title);
        ((TextView) findViewById(R.id.textViewDescription)).setText(description != null ? description : "");
        TextView nextView = (TextView) findViewById(R.id.textViewNextEvent);
        nextView.setText(next != null ? next : "");
        nextView.setVisibility(next != null && next.length() > 0 ? View.VISIBLE : View.GONE);
        // times is built in steps. Start and end give "20:15 - 21:00"; without a start, a movie of
        // 5700 s gives "95 min". Unless in movie mode, the service name is then put in front:
        // "Name  20:15 - 21:00".
        String times = "";
        if (start != null)
            times = clockFormat.format(start) + (end != null ? " - " + clockFormat.format(end) : "");
        else if (isMovie && durationSeconds > 0)
            times = durationSeconds / 60 + " min";
        if (serviceName != null && !movieMode)
            times = times.length() > 0 ? serviceName + "  " + times : serviceName;
        ((TextView) findViewById(R.id.textViewEventTime)).setText(times);
        // For a movie the stored times are cleared, so setEventProgress gives 0 for it.
        infoStart = isMovie ? null : start;
        infoEnd = isMovie ? null : end;
        ImageView piconView = (ImageView) findViewById(R.id.imageViewPicon);
        piconView.setImageBitmap(picon);
        piconView.setVisibility(picon != null ? View.VISIBLE : View.GONE);
        // With an HD picon the view is set 100 dp wide.
        if (hdIcon && picon != null)
            piconView.getLayoutParams().width = dpToPx(100);
        refreshOverlay();
        // In picture-in-picture the info is filled in, but the bar stays hidden.
        if (!pipMode)
            showControls(true);
    }

    /** The service and host the stream comes from, under the event info. */
    public void updateLastSource() {
        TextView source = (TextView) findViewById(R.id.textViewLocation);
        String name = getServiceName();
        // A URL whose host is h gives "Name  (h)". Without a player or URL, only the name shows.
        String url = mediaPlayer != null ? mediaPlayer.getCurrentUrl() : null;
        String host = url != null ? android.net.Uri.parse(url).getHost() : null;
        source.setText((name != null ? name : "") + (host != null ? "  (" + host + ")" : ""));
    }

    /** Shows the buttons that apply now and the progress. */
    public void refreshUi() {
        // A released player counts as not ready, so the button shows play.
        boolean playerReady = mediaPlayer != null && !mediaPlayer.released;
        ImageButton playPause = (ImageButton) findViewById(R.id.imageButtonPlayPause);
        playPause.setImageDrawable(getThemeDrawable(playerReady && mediaPlayer.isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play_arrow));
        // The skip buttons show only for recordings (movieActive).
        findViewById(R.id.imageButtonRewind).setVisibility(movieActive ? View.VISIBLE : View.GONE);
        findViewById(R.id.imageButtonForward).setVisibility(movieActive ? View.VISIBLE : View.GONE);
        findViewById(R.id.imageButtonCast).setVisibility(checkCastAvailable() ? View.VISIBLE : View.GONE);
        findViewById(R.id.imageButtonPiP).setVisibility(!isCastActive() ? View.VISIBLE : View.GONE);
        findViewById(R.id.imageTeletext).setVisibility(isTeletextAvailable() ? View.VISIBLE : View.GONE);
        updateRecordButtons();
        updateAdVisibility();
        refreshOverlay();
    }

    /** Progress of the live event (from its times) or of the recording (from the player). */
    public void refreshOverlay() {
        ProgressBar progress = (ProgressBar) findViewById(R.id.progressBarEvent);
        TextView position = (TextView) findViewById(R.id.textViewPosition);
        if (movieActive && mediaPlayer != null && !mediaPlayer.released) {
            // The player's duration is used when it is above 0; otherwise the stored lengthSeconds
            // is used.
            long duration = mediaPlayer.getDuration() > 0 ? mediaPlayer.getDuration() : lengthSeconds;
            int seconds = mediaPlayer.getCurrentPositionSeconds();
            // Progress is in thousandths, the same scale setEventProgress uses: 300 s of 1200 s
            // gives 250.
            progress.setProgress(duration > 0 ? (int) (seconds * 1000L / duration) : 0);
            position.setText(formatSeconds(seconds) + (duration > 0 ? " / " + formatSeconds(duration) : ""));
            position.setVisibility(View.VISIBLE);
        } else {
            position.setVisibility(View.GONE);
            setEventProgress(infoStart, infoEnd);
        }
    }

    public static String formatSeconds(long seconds) {
        // Hours appear only from 3600 s on: 3725 gives "1:02:05" and 125 gives "2:05".
        return seconds >= 3600 ? String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Sets the event progress bar from the event's times. */
    public void setEventProgress(Date start, Date end) {
        ProgressBar progress = (ProgressBar) findViewById(R.id.progressBarEvent);
        // A missing time, or an end not after the start, sets the bar to 0, and the division below
        // never sees a zero span.
        if (start != null && end != null && end.after(start)) {
            long now = System.currentTimeMillis();
            // The elapsed share is clamped to 0..1000, so the bar reads 0 before the start and
            // 1000 after the end. Fifteen minutes into a 60-minute event gives 250.
            progress.setProgress((int) Math.max(0, Math.min(1000, (now - start.getTime()) * 1000 / (end.getTime() - start.getTime()))));
        } else {
            progress.setProgress(0);
        }
    }

    /** Once a second: progress, the end of playback, a finished seek and (every 5 s) the statistics. */
    public void onRefreshTick() {
        // Without a live player nothing runs, not even the tick count.
        if (mediaPlayer == null || mediaPlayer.released)
            return;
        refreshTicks++;
        // The overlay is redrawn only while the bar is visible.
        if (findViewById(R.id.progressBarLayout).getVisibility() == View.VISIBLE)
            refreshOverlay();
        // A seek counts as done on the first tick on which the player plays again; that removes
        // the loading indicator prepareSeek showed.
        if (seeking && mediaPlayer.isPlaying()) {
            seeking = false;
            showLoading(false);
            onMovieSeekDone();
        }
        boolean ended = mediaPlayer.isEnded();
        // Only the change from not ended to ended is reported. endReported then follows isEnded,
        // so a restart followed by a new end reports again.
        if (ended && !endReported) {
            playbackEnded();
            onPlaybackEnded();
        }
        endReported = ended;
        // Every fifth tick, about every 5 s while playing, the statistics are saved under
        // STATS_UPDATE.
        if (refreshTicks % 5 == 0 && mediaPlayer.isPlaying())
            AppController.getInstance(this).saveLocations(mediaPlayer.getStats(), "STATS_UPDATE");
    }

    // Playback controls

    public void togglePlayPause() {
        // While casting, the local player is not touched: the TV gets PAUSE or PLAY and only the
        // stored state flips. Without a player the cast counts as playing, so the first press
        // sends PAUSE.
        if (CastManager.getInstance(this, null).isConnected()) {
            boolean playing = mediaPlayer == null || mediaPlayer.state.playing;
            onTvAction(playing ? "PAUSE" : "PLAY", null);
            if (mediaPlayer != null)
                mediaPlayer.state.playing = !playing;
            return;
        }
        if (mediaPlayer == null || mediaPlayer.released)
            return;
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        else
            mediaPlayer.resume();
        // The button is redrawn 300 ms after the pause or resume call, not at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshUi();
            }
        }, 300);
    }

    /** A seek follows: shows the wait until the player plays again. */
    public void prepareSeek() {
        seeking = true;
        showLoading(true);
        onSeekStart();
    }

    /** Skips seconds forward (negative: back). */
    public void seekBy(int seconds) {
        if (CastManager.getInstance(this, null).isConnected()) {
            // While casting, the target comes from the stored position and is clamped at 0: at 25
            // s a skip of -30 sends SEEK 0. The stored position is updated so that repeated
            // presses add up.
            int position = mediaPlayer != null ? (int) (mediaPlayer.state.positionMs / 1000) : 0;
            position = Math.max(0, position + seconds);
            if (mediaPlayer != null)
                mediaPlayer.state.positionMs = position * 1000L;
            onTvAction("SEEK", position);
            return;
        }
        if (mediaPlayer == null || mediaPlayer.released)
            return;
        // prepareSeek shows the loading indicator until onRefreshTick sees the player playing
        // again.
        prepareSeek();
        mediaPlayer.skipSeconds(seconds, seconds > 0, mediaPlayer.getCurrentPositionSeconds());
        // 30 shows "+30 s" and -10 shows "-10 s".
        showStatus((seconds > 0 ? "+" : "") + seconds + " s");
    }

    public void toggleTeletext() {
        if (!isTeletextAvailable()) {
            showTeletextUnavailable();
            return;
        }
        // A second press turns teletext off by selecting subtitle -1.
        if (mediaPlayer.teletextActive) {
            mediaPlayer.selectSubtitle(-1);
            onTeletextHide();
            return;
        }
        // The first subtitle track whose name contains "teletext", in any letter case, is
        // selected. With none, the unavailable notice shows.
        for (AudioTrackInfo track : mediaPlayer.getSubtitleTracks()) {
            if (track.name != null && track.name.toLowerCase(Locale.ROOT).contains("teletext")) {
                mediaPlayer.selectSubtitle(track.id);
                return;
            }
        }
        showTeletextUnavailable();
    }

    /** Subtitle views for the engine in use; the teletext line in the teletext style. */
    public void updateSubtitles() {
        // The subtitle surface shows only for a live player that is not ExoMediaPlayer; otherwise
        // it is hidden.
        boolean vlc = mediaPlayer != null && !mediaPlayer.released && !(mediaPlayer instanceof exo.mediaplayer.ExoMediaPlayer);
        findViewById(R.id.subtitles_surface).setVisibility(vlc ? View.VISIBLE : View.GONE);
        TextView teletext = (TextView) findViewById(R.id.textSubtitles);
        teletext.setTypeface(null, isTeletextBold() ? Typeface.BOLD : Typeface.NORMAL);
        teletext.setBackgroundColor(isTeletextTransparent() ? Color.TRANSPARENT : 0xAA000000);
    }

    /**
     * Lays the video out for the screen's size and the aspect mode. The engine reports the new
     * surface size (SURFACE_SIZE_CHANGED) while it lays out, which leads back here: that nested call
     * has nothing left to do.
     */
    public void updateVideoLayout() {
        // layingOut stops the nested call, and the finally resets it even if resizing throws.
        if (mediaPlayer != null && !mediaPlayer.released && !layingOut) {
            layingOut = true;
            try {
                mediaPlayer.aspectMode = aspectRatio;
                mediaPlayer.resizeSurfaceFrame();
            } finally {
                layingOut = false;
            }
        }
    }

    private boolean layingOut;

    /** Hides the controls before the stream moves to picture-in-picture or the floating window. */
    public void switchToPip(boolean noAlerts) {
        hideSettings();
        hideDetails();
        hideChannelList();
        showControls(false);
        // A recording's progress is saved before the switch.
        if (movieActive && mediaPlayer != null && !mediaPlayer.released)
            saveMovieProgress(mediaPlayer.getProgress());
    }

    // Settings panel choices

    public void chooseTrack(final boolean subtitles) {
        if (mediaPlayer == null || mediaPlayer.released)
            return;
        final ArrayList<AudioTrackInfo> tracks = subtitles ? mediaPlayer.getSubtitleTracks() : mediaPlayer.getAudioTracks();
        String[] names = new String[tracks.size()];
        int checked = -1;
        // The preselected entry is the list position whose track id equals the engine's current
        // id, not the id itself.
        int current = subtitles ? mediaPlayer.getCurrentSubtitleIndex() : mediaPlayer.getCurrentAudioTrackIndex();
        for (int i = 0; i < names.length; i++) {
            names[i] = tracks.get(i).name;
            if (tracks.get(i).id == current)
                checked = i;
        }
        final boolean saved = subtitles ? hasSubtitleOverride() : hasAudioOverride();
        // If no track matches and a stored choice exists, the stored list position is preselected
        // instead.
        if (checked < 0 && saved)
            checked = subtitles ? getSavedSubtitleTrack() : getSavedAudioTrack();
        showChoice(subtitles ? R.string.player_subtitles : R.string.audio_track, names, checked, new Choice() {
            @Override
            public void chosen(int which) {
                if (subtitles) {
                    mediaPlayer.selectSubtitle(tracks.get(which).id);
                    updateSubtitles();
                    // The list position (which) is saved, not the track id, matching what
                    // getSavedSubtitleTrack returns.
                    if (saved)
                        saveSubtitleTrack(which);
                } else {
                    mediaPlayer.selectAudioTrack(tracks.get(which).id);
                    if (saved)
                        saveAudioTrack(which);
                }
            }
        });
    }

    /** Aspect mode for all channels, or (held) for the current channel. */
    public void chooseAspect(final boolean forChannel) {
        String[] names = new String[ASPECT_NAMES.length];
        // Modes 8 and 9 reuse the fill and fit names, so they get a horizontal suffix to tell them
        // apart.
        for (int i = 0; i < names.length; i++)
            names[i] = getString(ASPECT_NAMES[i]) + (i >= 8 ? " (" + getString(R.string.horizontal) + ")" : "");
        showChoice(R.string.player_aspect, names, aspectRatio, new Choice() {
            @Override
            public void chosen(int which) {
                aspectRatio = which;
                onAspectRatioSelected(which);
                // When held, or when the channel already has an override, the mode is saved for
                // the channel; otherwise setMovieSkipMessage receives it.
                if (forChannel || hasAspectOverride())
                    saveAspectRatio(which);
                else
                    setMovieSkipMessage(which);
            }
        });
    }

    public void chooseAudioDelay() {
        final int count = getAudioTrackCount();
        String[] names = new String[count];
        for (int i = 0; i < count; i++)
            names[i] = getDelayValue(i) + " ms";
        // The player's audioDelay is in thousandths of a millisecond, so it is divided by 1000 to
        // match the list and the chosen value is multiplied by 1000. An audioDelay of 200000
        // selects the 200 ms entry.
        long current = mediaPlayer != null ? mediaPlayer.audioDelay / 1000 : 0;
        showChoice(R.string.player_audio_delay, names, getDelayIndex(current), new Choice() {
            @Override
            public void chosen(int which) {
                int delay = getDelayValue(which);
                setAudioDelay(delay);
                // The setting is kept even when the player refuses the delay; in that case a
                // notice is shown.
                if (mediaPlayer != null && !mediaPlayer.released && !mediaPlayer.setAudioDelay(delay * 1000L))
                    showStatus(getString(R.string.player_audio_delay_unsupported));
            }
        });
    }

    /** Another player: kept as the setting, and the stream is played again with it. */
    public void choosePlayer() {
        String[] names = new String[PLAYER_NAMES.length];
        for (int i = 0; i < names.length; i++)
            names[i] = getString(PLAYER_NAMES[i]);
        boolean exo = mediaPlayer instanceof exo.mediaplayer.ExoMediaPlayer;
        // For ExoPlayer entry 3 is preselected. Otherwise hardwareMode, clamped to 0..2, picks the
        // VLC entry (5 shows 2), and without options entry 0.
        int current = exo ? 3 : playerOptions != null ? Math.min(2, Math.max(0, playerOptions.hardwareMode)) : 0;
        showChoice(R.string.player_choice, names, current, new Choice() {
            @Override
            public void chosen(int which) {
                saveGlobalPlayer(which, which == 3);
                // The new options are stored in lastOptions and a restart is flagged before the
                // live player reconnects.
                lastOptions = createPlayerOptions();
                restartPending = true;
                if (mediaPlayer != null && !mediaPlayer.released)
                    mediaPlayer.reconnect(true, false);
            }
        });
    }

    /** What a choice dialog does with the item picked. */
    public interface Choice {
        void chosen(int which);
    }

    public void showChoice(int title, String[] items, int checked, final Choice choice) {
        // Each choice dialog replaces the settings panel; onMenuShown and onMenuHide(1) bracket
        // its life.
        hideSettings();
        onMenuShown();
        AlertDialog dialog = new AlertDialog.Builder(this, AppController.getInstance(this).getDialogTheme2())
                .setTitle(title)
                .setSingleChoiceItems(items, checked, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface d, int which) {
                        // Picking an item closes the dialog before the choice runs. The dismiss
                        // listener then sends onMenuHide(1), as it also does for cancel.
                        d.dismiss();
                        choice.chosen(which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                onMenuHide(1);
            }
        });
        // An exception from show is logged instead of being thrown.
        try {
            dialog.show();
        } catch (Exception e) {
            logException("showChoice", e);
        }
    }

    /** Text of the details: the stream, the receiver, the player and the last error. */
    public String buildDetails() {
        StreamInfo info = createStreamInfo();
        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.player_details_stream)).append(": ").append(info.url != null ? info.url : "").append('\n');
        // With no receiver, only the stream line and this notice come before the player's
        // statistics.
        if (info.missing) {
            text.append(getString(R.string.player_details_no_receiver)).append('\n');
        } else {
            text.append(getString(R.string.player_details_receiver)).append(": ").append(info.boxInfo).append(" (")
                    .append(info.deviceAddress).append(", ").append(getInternalHost()).append(")\n");
            text.append("Host: ").append(info.host).append(':').append(info.port)
                    .append(info.hostUrl != null ? " " + info.hostUrl : "").append('\n');
            text.append(getString(R.string.player_details_channel)).append(": ").append(info.channelName).append('\n');
            text.append("Player: ").append(info.player).append(", buffer ").append(info.bufferSize).append(" ms, hardware ")
                    .append(info.hardwareMode).append(", OpenGL ").append(info.openGlMode).append('\n');
            text.append("Timers: ").append(info.timerCount).append(", sync ").append(info.syncState)
                    .append(info.noSync ? " (not synced)" : "").append('\n');
            text.append("Device: ").append(info.deviceName).append(", ").append(info.localIp).append('\n');
        }
        if (mediaPlayer != null && !mediaPlayer.released) {
            text.append(mediaPlayer.getStats()).append('\n');
            // The engine's debug info is added only when getAppFlag returns true.
            if (getAppFlag())
                text.append(mediaPlayer.getDebugInfo()).append('\n');
        }
        String error = getErrorDetails();
        // An empty error adds no line.
        if (error.length() > 0)
            text.append(getString(R.string.player_details_error)).append(": ").append(error).append('\n');
        return text.toString();
    }

    // PlayerCallback: libVLC's time and position

    @Override
    public void timeChanged(String time) {
        // libVLC's time text is shown only for recordings while the bar is visible.
        if (movieActive && findViewById(R.id.progressBarLayout).getVisibility() == View.VISIBLE)
            ((TextView) findViewById(R.id.textViewPosition)).setText(time);
    }

    @Override
    public void positionChanged(float position) {
        // position is a fraction 0..1, scaled to the bar's 0..1000 like refreshOverlay.
        if (movieActive)
            ((ProgressBar) findViewById(R.id.progressBarEvent)).setProgress((int) (position * 1000));
    }

    // The date picker's clear and alternative buttons, which the quick timer does not offer

    public void onNegativeButtonClicked(int tag) {
        // Both date picker buttons bring the controls back.
        restoreMenu();
    }

    public void onAltButtonClicked(int tag) {
        restoreMenu();
    }

    // Keys and gestures

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Center or Enter toggles the bar.
                showControls(findViewById(R.id.progressBarLayout).getVisibility() != View.VISIBLE);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_SPACE:
                togglePlayPause();
                return true;
            case KeyEvent.KEYCODE_MENU:
                showSettings();
                return true;
            case KeyEvent.KEYCODE_INFO:
            case KeyEvent.KEYCODE_GUIDE:
                // The info and guide keys run the info hook, then open the details.
                onAltButtonClicked();
                showDetails();
                return true;
            default:
                // Every other key goes to the base activity.
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A subclass that is itself an OnTouchListener sees every touch, with the window's decor
        // view, before normal dispatch goes on.
        if (this instanceof View.OnTouchListener)
            ((View.OnTouchListener) this).onTouch(getWindow().getDecorView(), event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector gets the event first; the base handler sees it only when the
        // detector did not consume it.
        return gestureDetector != null && gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** Tap: controls; vertical swipe: volume (right half) or brightness (left); fling: channel. */
    public final class Gestures extends GestureDetector.SimpleOnGestureListener {
        /**
         * Vertical distance not yet turned into steps. It carries over between the scroll events
         * of one touch.
         */
        public float swipeAmount;

        @Override
        public boolean onDown(MotionEvent e) {
            // Reset at each new touch. Returning true lets the detector follow the rest of the
            // gesture.
            swipeAmount = 0;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap closes open details first; only when none are open does it toggle the bar.
            if (getDetailsLayout().getVisibility() == View.VISIBLE)
                hideDetails();
            else
                showControls(findViewById(R.id.progressBarLayout).getVisibility() != View.VISIBLE);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls that are mostly horizontal, lack a start event, or come while gestures are
            // off are left alone.
            if (e1 == null || !isFeatureEnabled() || Math.abs(distanceY) <= Math.abs(distanceX))
                return false;
            // Until the question is answered, a vertical swipe asks it instead of changing
            // anything.
            if ("-1".equals(swipeVolume)) {
                showSwipeVolumeDialog();
                return true;
            }
            if (!"1".equals(swipeVolume))
                return false;
            swipeAmount += distanceY;
            // A step is a thirtieth of the display height, at least 1 px; 1920 px gives 64 px.
            // distanceY is positive when moving up, so swiping up raises the value.
            int step = Math.max(1, getDisplayHeight() / 30);
            if (Math.abs(swipeAmount) < step)
                return true;
            int steps = (int) (swipeAmount / step);
            // The remainder is kept, so slow swipes still add up: 150 px at a 64 px step gives 2
            // steps and keeps 22 px.
            swipeAmount -= steps * step;
            // Where the swipe began decides: the right half changes volume, the left half
            // brightness.
            if (e1.getX() > getDisplayWidth() / 2f) {
                AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
                int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // With audio boost the volume may reach 1.5 times the stream maximum, such as 22
                // for a maximum of 15.
                int limit = isAudioBoostEnabled() ? max + max / 2 : max;
                int volume = Math.max(0, Math.min(limit, getCurrentVolume() + steps));
                setVolume(volume);
                onVolumeChanged(volume);
                showStatus(getString(R.string.player_volume) + " " + volume);
            } else {
                // Brightness moves in tenths, is clamped to 0..10, and goes to the window as 0..1.
                int brightness = Math.max(0, Math.min(10, getBrightness() + steps));
                setBrightness(brightness / 10f);
                showStatus(getString(R.string.player_brightness) + " " + brightness);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts only when it is at least twice as fast across as down and covers a
            // quarter of the display width.
            if (e1 == null || !isFeatureEnabled() || Math.abs(velocityX) < 2 * Math.abs(velocityY)
                    || Math.abs(e2.getX() - e1.getX()) < getDisplayWidth() / 4f)
                return false;
            // A fling to the right (positive velocity) acts as the left key, and a fling to the
            // left as the right key.
            return velocityX > 0 ? onLeftPressed() : onRightPressed();
        }
    }
}
