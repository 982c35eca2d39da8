package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;

import app.epg.AppController;
import app.main.Preferences;
import app.main.StatsInfo;
import mediaplayer.PositionStore;
import player.PlayerState;

/**
 * A player as its owner sees it: the URL (or M3U playlist) it plays, its options, its tracks and
 * positions, restarts after errors and casting, and the events it reports to its PlayerCallback.
 * The engine underneath (ExoPlayer or libVLC) is the subclass.
 */
public abstract class VideoPlayer extends AbstractPlayer {
    /**
     * Languages of the "default_audio" / "default_subtitles" settings, by index (0 = none): the
     * codes and names a track name is matched against.
     */
    public static final String[][] LANGUAGES = {{}, {"deu", "ger", "de", "deutsch", "german"},
            {"eng", "en", "english"}, {"fra", "fre", "fr", "français", "french"}, {"ita", "it", "italiano", "italian"},
            {"spa", "es", "español", "spanish"}, {"nld", "dut", "nl", "nederlands", "dutch"},
            {"pol", "pl", "polski", "polish"}, {"tur", "tr", "türkçe", "turkish"}};

    public WeakReference<Context> contextReference;
    /** The options the engine runs with. */
    public PlayerOptions playerOptions;
    /** Options handed in by the owner; applyOptions puts them in force. */
    public PlayerOptions options;
    public PlayerCallback playerCallback;
    public final PlayerState state = new PlayerState();
    public final Playlist playlist = new Playlist();
    public final StatsInfo stats = new StatsInfo();
    public PlaylistItem currentItem;
    /** URL of the M3U playlist being played, or null. */
    public String streamPrefix;
    /** Aspect mode of the picture (see resizeSurfaceFrame). */
    public int aspectMode;
    public String currentUrl;
    public String title;
    public int durationSeconds;
    /** Credentials of the stream ("user:password"), from its URL. */
    public String auth;
    /** The stream comes through the receiver's transcoder. */
    public boolean transcode;
    /** Buffer of the stream in ms. */
    public int cacheSize;
    /** The URL is a stream of its own (IPTV), not one of the receiver. */
    public boolean streamService;
    /** Key of the loaded recording in PositionStore. */
    public String mediaKey;
    public boolean mediaLoaded;
    public boolean released;
    public boolean stopped;
    public boolean pipActive;
    public boolean forceDefaultRenderer;
    public boolean teletextActive;
    /** Audio delay in microseconds. */
    public long audioDelay;
    /** Text of the last error, or null. */
    public String lastError;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Takes a URL to play: a stream, a recording or an M3U playlist. Returns {recording,
     * started}: started is true when the player starts playback itself (a playlist starts its first
     * entry once loaded); otherwise the caller starts it (startStream).
     */
    public boolean[] playUrl(String url, String title, int duration, boolean isMovie) {
        log("Mediaplayer: playUrl " + url);
        boolean movie = isMovie || (url != null && (url.contains("file=") || url.startsWith("file:") || url.startsWith("/")));
        if (url == null || !url.equals(currentUrl))
            state.retryAllowed = false;
        currentUrl = url;
        this.title = title;
        this.durationSeconds = duration;
        state.movie = movie;
        mediaLoaded = movie;
        mediaKey = url;
        stopped = false;
        Uri uri = url != null ? Uri.parse(url) : null;
        auth = uri != null ? uri.getUserInfo() : null;
        String transcodingPort = Preferences.getInstance() != null ? Preferences.getInstance().getString2("port_transcoding", "8002") : "8002";
        transcode = uri != null && uri.getPort() > 0 && transcodingPort.equals(String.valueOf(uri.getPort()));
        cacheSize = playerOptions != null ? playerOptions.bufferMs : 0;
        if (playerCallback != null)
            playerCallback.open();
        if (isPlaylistUrl(url)) {
            streamPrefix = url;
            loadPlaylist(url);
            return new boolean[]{movie, true};
        }
        if (!playlist.active)
            streamPrefix = null;
        return new boolean[]{movie, false};
    }

    /** An M3U list (not an HLS ".m3u8" stream). */
    public static boolean isPlaylistUrl(String url) {
        if (url == null)
            return false;
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        return path.toLowerCase(Locale.ROOT).endsWith(".m3u");
    }

    /** Loads the playlist off the main thread, then plays its first entry (M3U_EVENT_CHANGED). */
    public void loadPlaylist(final String url) {
        logDebugState(PlayerEvent.PREPARING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Playlist loaded = new Playlist();
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    String userInfo = Uri.parse(url).getUserInfo();
                    if (userInfo != null)
                        connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(Uri.decode(userInfo).getBytes("UTF-8"), Base64.NO_WRAP));
                    try {
                        loaded.parse(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    error = "Playlist " + url + ": " + e;
                }
                final String failure = loaded.items.isEmpty() && error == null ? "Playlist " + url + " is empty" : error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(streamPrefix))
                            return;
                        if (failure != null) {
                            lastError = failure;
                            logError(failure);
                            logDebugState(PlayerEvent.ERROR);
                            return;
                        }
                        playlist.items.clear();
                        playlist.items.addAll(loaded.items);
                        playlist.index = 0;
                        playlist.active = true;
                        selectPlaylistEntry();
                    }
                });
            }
        }).start();
    }

    /** Makes the playlist's current entry the URL to play and reports it. */
    public void selectPlaylistEntry() {
        currentItem = playlist.getCurrent();
        if (currentItem != null) {
            currentUrl = currentItem.url;
            title = currentItem.getTitle();
            logDebugState(PlayerEvent.M3U_EVENT_CHANGED);
        }
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /** Puts the options handed in (options) and the aspect mode in force. */
    public void applyOptions() {
        if (options != null)
            playerOptions = options;
        resizeSurfaceFrame();
    }

    /** Replays the current URL (after a zap to it). */
    public void reload() {
        log("Mediaplayer: reload " + currentUrl);
        if (!released)
            startStream();
    }

    /**
     * Lets go of the stream: stops it and releases the engine (for good when full), then reports
     * RELEASE_COMPLETE unless silent. After a full release the owner builds a new player.
     */
    public void reconnect(boolean full, boolean silent) {
        log("Mediaplayer: reconnect full=" + full);
        stopMedia();
        releaseMedia(full);
        if (full) {
            released = true;
            removeReferences();
        }
        if (!silent) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    logDebugState(PlayerEvent.RELEASE_COMPLETE);
                }
            });
        }
    }

    /**
     * Builds the engine again for url with the options now handed in (options), this session's
     * credentials, transcoding and buffer, and starts it when autoStart is set.
     */
    public void restartPlayer(String url, boolean autoStart, String auth, boolean transcode, int cacheSize, boolean isStream) {
        log("Mediaplayer: restartPlayer " + url);
        releaseMedia(true);
        removeReferences();
        PlayerOptions opts = options != null ? options : playerOptions;
        if (cacheSize > 0)
            opts.bufferMs = cacheSize;
        Uri uri = Uri.parse(url);
        // The receiver's credentials go back into its URL; an IPTV stream keeps its own.
        if (!isStream && auth != null && uri.getUserInfo() == null && uri.getHost() != null)
            url = url.replaceFirst("://", Matcher.quoteReplacement("://" + auth + "@"));
        this.auth = auth;
        this.transcode = transcode;
        this.cacheSize = cacheSize;
        this.streamService = isStream;
        this.currentUrl = url;
        initPlayer(contextReference.get(), opts, playerCallback);
        if (autoStart)
            startStream();
    }

    /** Starts the current URL once more and marks it as retried. */
    public void retryPlayback() {
        state.retryAllowed = true;
        if (playerCallback != null)
            playerCallback.retry();
        restartPlayback();
    }

    public void seekToSeconds(int seconds) {
        seekTo(seconds);
    }

    /** Seeks to a fraction (0..1) of the duration. */
    public void seekTo(float position) {
        setMoviePosition(getDuration() > 0 ? getDuration() : durationSeconds, position);
    }

    /** Seeks to position (0..1) of a recording of durationSeconds. */
    public void setPosition(int durationSeconds, float position) {
        setMoviePosition(durationSeconds, position);
    }

    /** Stores position (0..1) as the saved position of the recording key. */
    public void setPosition(String key, float position) {
        if (key != null)
            PositionStore.positions.put(key, position * durationSeconds * 1000f);
    }

    public void setMovieId(String id) {
        mediaKey = id;
    }

    /** Saved position of the loaded recording in ms, 0 when there is none. */
    public float getMoviePosition() {
        Float position = mediaKey != null ? PositionStore.positions.get(mediaKey) : null;
        return position != null ? position : 0f;
    }

    public void selectAudioTrack(int id) {
        setAudioTrack(id);
    }

    public int getCurrentSubtitleIndex() {
        return getCurrentSubtitleTrackIndex();
    }

    /** Selects a subtitle track; choosing or leaving a teletext track is reported. */
    public void selectSubtitle(int id) {
        boolean teletext = false;
        for (AudioTrackInfo track : getSubtitleTracks()) {
            if (track.id == id && track.name != null && track.name.toLowerCase(Locale.ROOT).contains("teletext"))
                teletext = true;
        }
        setSubtitleTrack(id);
        if (teletext != teletextActive) {
            teletextActive = teletext;
            logDebugState(teletext ? PlayerEvent.TELETEXT_SUBTITLES_ENABLED : PlayerEvent.TELETEXT_SUBTITLES_DISABLED);
        }
    }

    public boolean hasTeletext() {
        for (AudioTrackInfo track : getSubtitleTracks()) {
            if (track.name != null && track.name.toLowerCase(Locale.ROOT).contains("teletext"))
                return true;
        }
        return false;
    }

    /**
     * The id of the track in language (an index of LANGUAGES), or -1. Among matches, narrated
     * tracks are left out when avoidNarrated, and AC3 (for subtitles: DVB) tracks or clear-voice
     * tracks win when asked for.
     */
    public int findAudioTrackIndex(int language, boolean avoidNarrated, boolean preferAc3, boolean subtitles, boolean preferClearVoice) {
        if (language <= 0 || language >= LANGUAGES.length)
            return -1;
        int found = -1;
        int foundScore = -1;
        for (AudioTrackInfo track : subtitles ? getSubtitleTracks() : getAudioTracks()) {
            if (track.id < 0 || track.name == null)
                continue;
            String name = track.name.toLowerCase(Locale.ROOT);
            if (!matchesLanguage(name, LANGUAGES[language]))
                continue;
            boolean narrated = name.contains("narr") || name.contains("audio description") || name.contains("hörfilm") || name.contains("[ad]");
            if (avoidNarrated && narrated)
                continue;
            int score = 0;
            if (preferAc3 && (subtitles ? name.contains("dvb") : name.contains("ac3") || name.contains("ac-3")))
                score += 2;
            if (!subtitles && preferClearVoice && name.contains("clear"))
                score += 1;
            if (score > foundScore) {
                found = track.id;
                foundScore = score;
            }
        }
        return found;
    }

    public static boolean matchesLanguage(String trackName, String[] codes) {
        for (String code : codes) {
            if (code.length() <= 3 ? trackName.contains("[" + code + "]") || trackName.matches(".*\\b" + code + "\\b.*") : trackName.contains(code))
                return true;
        }
        return false;
    }

    /** Sets the audio delay (µs); true when the engine applies it. */
    public boolean setAudioDelay(long delay) {
        audioDelay = delay;
        logDebug("Audio delay not supported by " + getPlayerName());
        return false;
    }

    public boolean isCastSession() {
        return playerOptions != null && playerOptions.castActive;
    }

    /** The engine's output volume in percent. */
    public int getVolumeLevel() {
        return getVolumePercent();
    }

    /** Statistics of the playing stream. */
    public StatsInfo getStats() {
        stats.playerName = getPlayerName();
        stats.videoWidth = getVideoWidth();
        stats.videoHeight = getVideoHeight();
        return stats;
    }

    public void log(String message) {
        if (playerCallback != null)
            playerCallback.log(message);
        else
            AppController.log(message, false, false, false);
    }

    public void logInfo(String message) {
        log(message);
    }

    public void logError(String message) {
        AppController.log(message, false, true, false);
    }

    /**
     * Reports an event to the owner on the main thread after updating the state: a BUFFERING once
     * playing also goes out as BUFFERING_AFTER_START, and the end of a playlist entry moves on to the
     * next one when the options ask for automatic play.
     */
    public void logDebugState(final PlayerEvent event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    logDebugState(event);
                }
            });
            return;
        }
        logDebug("Mediaplayer: event " + event);
        switch (event) {
            case PREPARING:
            case STOPPED:
            case ERROR:
                state.ready = false;
                state.playing = false;
                break;
            case PLAYING:
            case PLAYING_AFTER_PAUSE:
                state.ready = true;
                state.playing = true;
                break;
            case PAUSED:
                state.ready = true;
                state.playing = false;
                break;
            default:
                break;
        }
        state.positionMs = getSafePositionMs();
        boolean buffering = event == PlayerEvent.BUFFERING && state.started;
        if (event == PlayerEvent.PLAYING)
            state.started = true;
        else if (event == PlayerEvent.PREPARING)
            state.started = false;
        if (playerCallback != null) {
            playerCallback.onPlayerEvent(event);
            if (buffering)
                playerCallback.onPlayerEvent(PlayerEvent.BUFFERING_AFTER_START);
        }
        if (event == PlayerEvent.END_REACHED && playlist.active && playerOptions != null && playerOptions.autoPlay
                && playlist.index + 1 < playlist.items.size()) {
            playlist.index++;
            selectPlaylistEntry();
        }
    }

    public long getSafePositionMs() {
        try {
            return getCurrentPositionSeconds() * 1000L;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Forwards an action asked for from the notification to the owner. */
    public void dispatchAction(PlayerEvent action) {
        logDebugState(action);
    }
}
