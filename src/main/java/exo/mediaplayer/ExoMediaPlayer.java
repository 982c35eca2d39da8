/*
 * Wraps an ExoPlayer SimpleExoPlayer behind the BaseMediaPlayer interface and reports what happens
 * through PlayerEvents passed to logDebugState. initPlayer builds the player with a
 * DefaultTrackSelector, a codec selector, a fixed load control and the configured surfaces, and
 * registers this object as its listener. prepareMedia and startStream then choose a media source
 * from the URL (RTSP, local file, m3u playlist or a plain stream) and prepare it. The player
 * callbacks update the shared fields playbackState, playbackStarted, videoAspectRatio and
 * lastError, which the query methods read. Track listing and selection use the selector's mapped
 * track info, with renderer indices 1, 2 and 3 used for audio, video and text. initPlayer must run
 * first, because most methods dereference player and trackSelector without a null check.
 */
package exo.mediaplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.video.VideoSize;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;

import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamplayer.exo.ui.ScaledVideoView;
import de.zenrotec.dreamplayer.exo.ui.SubtitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import mediaplayer.BaseMediaPlayer;
import mediaplayer.PiconLoader;
import app.player.PlayerCallback;
import app.player.PlayerEvent;
import app.player.PlayerOptions;
import mediaplayer.PositionStore;
import app.player.AudioTrackInfo;

import app.datasource.FileDataSource;

public final class ExoMediaPlayer extends BaseMediaPlayer implements TextOutput, Player.Listener {
    /**
     * Reset to false by prepareMedia and startStream, and set to true the first time the player is
     * ready while playing, so PLAYING is reported once per start.
     */
    public boolean playbackStarted = false;
    /**
     * Mirrors the last value given to setPlayWhenReady; isPlaying requires it, so a ready but
     * paused player does not count as playing.
     */
    public boolean playRequested;
    /**
     * -1 means not yet known; onVideoSizeChanged fills it in, and getAspectRatio falls back to the
     * video format while it is still -1.
     */
    public float videoAspectRatio = -1;
    public SimpleExoPlayer player;
    /**
     * Set by setVolume and reapplied when the player is built and each time it becomes ready while
     * playing; volumeLevel is a percentage, so 75 becomes a player volume of 0.75.
     */
    public boolean volumeOverridden;
    public int volumeLevel;
    public boolean subtitlesEnabled;
    public DefaultTrackSelector trackSelector;
    /**
     * -1 until the first onPlayerStateChanged; after that it holds ExoPlayer's state number, which
     * isPlaying and isEnded read.
     */
    public int playbackState = -1;
    /**
     * While true, resizeSurfaceFrame skips the resize; setVideoVisible sets and clears it.
     */
    public boolean videoHidden;

    public ExoMediaPlayer(PiconLoader piconLoaderProvider) {
        super(piconLoaderProvider);
    }

    /**
     * Builds one entry per track group of the given renderer index, labelled from the group's
     * first format as "[language] (mime)" with the mime prefixes shortened. Example: language
     * "deu" with "audio/mpeg-L2" and 2 channels becomes "[deu] (mpeg-L2)", then "[deu] (Stereo)",
     * and is then passed to formatAudioTrackName. The list is empty until the selector has mapped
     * track info, that is, before tracks are known.
     */
    public ArrayList<AudioTrackInfo> getTrackList(int trackType) {
        ArrayList<AudioTrackInfo> retList = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo != null) {
            for (int i = 0; i < mappedTrackInfo.getTrackGroups(trackType).length; i++) {
                Format format;
                format = mappedTrackInfo.getTrackGroups(trackType).get(i).getFormat(0);
                String formatTmp = "[" + format.language + "] (" + format.sampleMimeType + ")";

                formatTmp = formatTmp.replace("audio/", "");
                formatTmp = formatTmp.replace("application/", "");
                formatTmp = formatTmp.replace("mp4a-latm", "LATM");

                // 1 = audio, 3 = text, 2 = video
                if (trackType == 1){
                    // Only two-channel formats get "mpeg-L2" renamed; other channel counts keep
                    // the codec name.
                    if (format.channelCount == 2)
                        formatTmp = formatTmp.replace("mpeg-L2", "Stereo");

                    formatTmp = formatAudioTrackName(formatTmp, audioTrackNames);
                }
                else if (trackType == 3){
                    formatTmp = formatSubtitleTrackName(formatTmp);
                }
                else if (trackType == 2){
                    formatTmp = formatVideoTrackName(formatTmp);
                }

                // The entry id is the group index i, which setTrackByType later uses as the group
                // index of its selection override.
                retList.add(new AudioTrackInfo(i, formatTmp));
            }
        }

        return retList;
    }

    @Override
    public long getDuration() {
        // ExoPlayer reports a negative duration while it is unknown, for example for a live stream
        // or before preparation; that becomes 0 here. Otherwise milliseconds are truncated to
        // seconds, so 125999 ms becomes 125.
        if (player.getDuration() < 0) return 0;
        return player.getDuration() / 1000;
    }

    /**
     * The checks run in order and the first match wins: rtsp: URLs use RTSP, file: URLs read local
     * files, any URL containing ".m3u" (which includes .m3u8) goes to HLS, and anything else is
     * read as a progressive stream with its own data source factory and load error policy. A null
     * URL returns null, and callers then skip preparing.
     */
    public BaseMediaSource createMediaSource() {
        String url = getCurrentUrl();

        if (url != null && url.startsWith("rtsp:")) {
            RtspMediaSource.Factory rtspFactory = new RtspMediaSource.Factory();
            // Forces RTP to be carried over the RTSP TCP connection instead of first trying UDP.
            rtspFactory.setForceUseRtpTcp(true);
            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
            mediaItemBuilder.setUri(Uri.parse(url));
            return rtspFactory.createMediaSource(mediaItemBuilder.build());
        }

        if (url != null && url.startsWith("file:")) {
            String path = url.replace("file://", "");

            FileDataSource.FileDataSourceFactory fileSourceFactory = new FileDataSource.FileDataSourceFactory();
            Uri uri = Uri.parse(path);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy();
            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
            mediaItemBuilder.setUri(uri);
            MediaItem mediaItem = mediaItemBuilder.build();
            // The factory picks the DRM session manager (none without a DRM configuration)
            return new ProgressiveMediaSource.Factory(fileSourceFactory, extractorsFactory).setLoadErrorHandlingPolicy(loadErrorPolicy)
                    .setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(mediaItem);
        }

        if (url != null && url.contains(".m3u")) {
            HlsDataSourceFactory fileDataSourceFactory = new HlsDataSourceFactory(this);
            HlsMediaSource.Factory m3Factory = new HlsMediaSource.Factory(fileDataSourceFactory);

            Uri uri = Uri.parse(url);
            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
            mediaItemBuilder.setUri(uri);
            return m3Factory.createMediaSource(mediaItemBuilder.build());
        }

        if (url != null) {
            final Uri uri = Uri.parse(url);

            StreamDataSourceFactory dataSourceFactory = new StreamDataSourceFactory(this, uri);
            DefaultExtractorsFactory tsExtractorsFactory = new DefaultExtractorsFactory();
            // Turns on access-unit detection in the TS extractor for this stream.
            tsExtractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
            // checkNotNull returns the freshly built LoadErrorPolicy unchanged, because a new
            // object is never null, so the message is never used.
            LoadErrorHandlingPolicy loadErrorPolicy = Assertions.checkNotNull(new LoadErrorPolicy(),
                    "MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.");
            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
            mediaItemBuilder.setUri(uri);
            MediaItem mediaItem = mediaItemBuilder.build();
            return new ProgressiveMediaSource.Factory(dataSourceFactory, tsExtractorsFactory).setLoadErrorHandlingPolicy(loadErrorPolicy)
                    .setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(mediaItem);
        }

        return null;
    }

    @Override
    public float getProgress() {
        // Returns position divided by duration as a fraction; for example, 30000 ms into a 120 s
        // item gives 0.25. A missing player or an unknown (zero) duration returns 0 and so avoids
        // dividing by zero.
        if (player == null || getDuration() == 0) return 0;
        return player.getCurrentPosition() * 1f / (getDuration() * 1000);
    }

    /**
     * Resets the per-start state, stops the player and sets playWhenReady before preparing, so
     * playback begins as soon as the player is ready. If no source can be built, the player stays
     * stopped while playRequested is already true. Unlike startStream, it also resets
     * videoAspectRatio.
     */
    public void prepareMedia() {
        playbackStarted = false;
        setSubtitlesEnabled(false);
        videoAspectRatio = -1;

        player.stop();

        logDebugState(PlayerEvent.PREPARING);

        new Date().getTime();

        player.setPlayWhenReady(true);
        playRequested = true;

        BaseMediaSource mediaSource = this.createMediaSource();

        if (mediaSource != null) {
            // The single-element list replaces the player's whole playlist with this one source,
            // so the custom data source factories and load policies from createMediaSource are
            // used.
            List mediaSources = Collections.singletonList(mediaSource);
            player.setMediaSources(mediaSources);
            player.prepare();
        }
    }

    @Override
    public int getCurrentPositionSeconds() {
        // Integer division truncates, so 59999 ms reports 59 seconds.
        long currentPosition = player.getCurrentPosition();
        currentPosition = currentPosition / 1000;

        int currentSeconds = (int) currentPosition;
        return currentSeconds;
    }

    /**
     * The flag also drives getCurrentSubtitleTrackIndex, which reports -1 while it is false.
     * Enabling applies the user's style and text size and brings the view above the video;
     * disabling uses GONE so the view takes no layout space.
     */
    public void setSubtitlesEnabled(boolean enabled) {
        logDebug("Subtitles: setSubtitlesEnabled " + enabled);
        subtitlesEnabled = enabled;

        SubtitleView sView = playerOptions.getSubtitleView();

        if (sView != null) {
            if (enabled) {
                sView.setVisibility(View.VISIBLE);
                sView.applyUserDefaultStyle();
                sView.applyUserDefaultTextSize();
                sView.bringToFront();
            } else
                sView.setVisibility(View.GONE);
        }
    }

    /**
     * track is a group index within renderer type. A negative track disables that renderer and
     * clears the selection overrides of every renderer, so turning subtitles off also drops an
     * audio override. Otherwise the renderer is re-enabled and the first track of that group is
     * forced. The result is true once the parameters are set, and false when no mapped track info
     * exists yet or an exception is thrown.
     */
    public boolean setTrackByType(int track, int type) {
        logDebug("Mediaplayer: setTrackByType: " + track + " type: " + type);

        boolean success = false;

        try {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(type);

                // Group track, track index 0 within that group; it is built even for a negative
                // track but is used only in the else branch.
                DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(track, 0);

                if (track < 0) {
                    trackSelector.setParameters(trackSelector.buildUponParameters()
                            .clearSelectionOverrides()
                            .setRendererDisabled(type, true));
                } else {
                    trackSelector.setParameters(trackSelector.buildUponParameters()
                            .setRendererDisabled(type, false)
                            .setSelectionOverride(type, trackGroups, override));
                }
                success = true;
            }
        } catch (Exception e) {
            success = false;
            logInfo("Mediaplayer: setTrackByType failed for track " + track + " type: " + type);
        }
        return success;
    }

    @Override
    public String getDebugInfo() {
        return "EXO: " + player.getAudioFormat();
    }

    @Override
    public float getSavedPosition() {
        float savedPosition;

        // Positions are kept per mediaKey in a shared static store and cast to Float.
        Float pos = (Float) PositionStore.positions.get(mediaKey);

        // A stored value is used only if the duration is unknown or the value is below the
        // duration in milliseconds. Example: with a 600 s duration, a stored 650000 fails the
        // check and gives 0.
        if (pos != null && (getDuration() <= 0 || !(pos >= getDuration() * 1000))) {
            savedPosition = pos;
        } else {
            savedPosition = 0;
        }

        return savedPosition;
    }

    @Override
    public ArrayList<AudioTrackInfo> getSubtitleTracks() {
        ArrayList<AudioTrackInfo> subTracks = getTrackList(3);

        // Remove teletext
        for (int i = subTracks.size() - 1; i >= 0; i--) {
            if (subTracks.get(i).name.toLowerCase().contains("teletext"))
                subTracks.remove(i);
        }

        // Index 0 always gets an id -1 entry, which setSubtitleTrack passes through to disable the
        // text renderer. Its label depends on whether any non-teletext subtitle track remains.
        if (subTracks.size() > 0) {
            subTracks.add(0, new AudioTrackInfo(-1, contextReference.get().getString(R.string.disable_subtitles)));
        } else
            subTracks.add(0, new AudioTrackInfo(-1, contextReference.get().getString(R.string.no_subtitles_short)));

        return subTracks;
    }

    @Override
    public SurfaceView getVideoView() {
        if (playerOptions.getSurfaceView() != null) {
            return playerOptions.getSurfaceView();
        }

        return null;
    }

    @Override
    public int getVideoWidth() {
        // The video format is null until a video track is selected, so width and height read as 0
        // until then.
        if (player.getVideoFormat() != null) {
            return player.getVideoFormat().width;
        }

        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (player.getVideoFormat() != null) {
            return player.getVideoFormat().height;
        }

        return 0;
    }

    @Override
    public int getVolumePercent() {
        // Player volume is a float in 0..1, so 0.5 reports 50; the fraction is truncated.
        return (int) (player.getVolume() * 100);
    }

    @Override
    public void initPlayer(Context context, PlayerOptions playerOptions, final PlayerCallback playerCallbackFull) {
        // The order matters: options, context and callback are stored first, because logDebug and
        // the rest of this method read them.
        this.playerOptions = playerOptions;
        contextReference = new WeakReference<>(context);
        playerCallback = playerCallbackFull;

        pipActive = false;
        released = false;
        stopped = false;
        forceDefaultRenderer = false;

        logDebug("Mediaplayer: initMediaPlayer EXO");

        boolean decoders = playerOptions.ffmpegAudio;

        RendererOptions rendererOptions = new RendererOptions(context, this);

        if (playerOptions.ffmpegAudio)
            rendererOptions.setExtensionRendererMode(2);

        // A fresh selector is built on each init; getTrackList and setTrackByType read it
        // afterwards.
        trackSelector = new DefaultTrackSelector(context);

        // Tunneled playback is turned on through the selector parameters only when the options ask
        // for it.
        if(playerOptions.tunneled) {
            trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder()
                    .setTunnelingEnabled(true).build());
        }

        // The first matching option picks the codec selector, and exoSoftware beats ffmpegAudio.
        // With none of them set, RendererOptions keeps its own default.
        if (forceDefaultRenderer){
            rendererOptions.setMediaCodecSelector(new DefaultRendererFactory());
        }
        else if (playerOptions.exoSoftware){
            rendererOptions.setMediaCodecSelector(new SurfaceRendererFactory(this));
        }else if (playerOptions.ffmpegAudio){
            // Decoder fallback is enabled only on the FFmpeg audio path.
            rendererOptions.setEnableDecoderFallback(true);
            rendererOptions.setMediaCodecSelector(new FallbackRendererFactory(this));
        }

        // Build the player.
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context, rendererOptions);

        builder.setTrackSelector(trackSelector);

        int bufferInMs = playerOptions.bufferMs;
        // bufferMs is the buffer needed to start playback; minBufferMs and maxBufferMs are both
        // 50000. The builder rejects a bufferMs above 50000 or below 0.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(50000, 50000, bufferInMs, 0).build();
        builder.setLoadControl(loadControl);
        // Limits how long release() waits for the playback thread to 1 second.
        builder.setReleaseTimeoutMs(1000L);

        player = builder.build();

        // setVolume may run before the player exists; it only records the level then, so the level
        // is applied here.
        if (volumeOverridden) {
            logDebug("Setting audio volume (1) to: " + volumeLevel);
            player.setVolume(1f * volumeLevel / 100);
        }

        // A surface supplied through surfaceExo is attached first; a null value clears the video
        // surface. A SurfaceView, when present, then replaces it.
        Surface sFactory = null;
        if (playerOptions.surfaceExo != null)
            sFactory = (Surface) playerOptions.surfaceExo.get();

        player.setVideoSurface(sFactory);

        // Shows the video surface and the subtitle view, and hides the cover and secondary views.
        if (playerOptions.getSurfaceView() != null) {
            if (playerOptions.getCoverView() != null)
                playerOptions.getCoverView().setVisibility(View.GONE);

            playerOptions.getSurfaceView().setVisibility(View.VISIBLE);

            if (playerOptions.getSecondaryView() != null)
                playerOptions.getSecondaryView().setVisibility(View.GONE);

            if (playerOptions.getSubtitleView() != null)
                playerOptions.getSubtitleView().setVisibility(View.VISIBLE);

            SurfaceView surfaceView = playerOptions.getSurfaceView();
            player.setVideoSurfaceView(surfaceView);

            SurfaceHolder surfaceHolder = playerOptions.getSurfaceView().getHolder();
            player.setVideoSurfaceHolder(surfaceHolder);
        }

        // Registers this object for the state, size, cue and error callbacks handled below.
        player.addListener(this);
        // The EventLogger is attached only in debug mode; PlayerEventListener is attached in every
        // case.
        if (playerCallback != null && playerCallback.isDebugEnabled()) {
            EventLogger eventLogger = new EventLogger(trackSelector);
            player.addAnalyticsListener(eventLogger);
        }

        PlayerEventListener eventListener = new PlayerEventListener(this);
        player.addAnalyticsListener(eventListener);

        logDebug("Mediaplayer: initMediaPlayer finished");
    }

    @Override
    public boolean isMediaLoaded() {
        return mediaLoaded;
    }

    @Override
    public void releaseMedia(boolean full) {
        if (player != null && full) {
            logDebug("Mediaplayer: releaseMedia");
            player.release();
            logDebug("Mediaplayer: releaseMedia finished");
        }else{
            logDebug("Mediaplayer: releaseMedia skipped");
        }
    }

    @Override
    public void resume() {
        // Does not prepare anything again: it only sets playWhenReady on whatever media the player
        // still holds.
        player.setPlayWhenReady(true);
        playRequested = true;

        logDebugState(PlayerEvent.PLAYING_AFTER_PAUSE);
    }

    @Override
    public void restartPlayback() {
        // Rebuilds the source from the current URL and prepares it from the start.
        prepareMedia();
    }

    @Override
    public void removeReferences() {
        logDebug("ExoMediaplayer: removeReferences()");
        // After this, only the null-checked methods (getProgress, setVolume, releaseMedia,
        // stopMedia) can still be called without a NullPointerException.
        player = null;
    }

    @Override
    public void resizeSurfaceFrame() {
        logDebug("ASPECT: resizeSurfaceFrame Exo");
        // While the video is hidden the surface is not resized; setVideoVisible(true) clears the
        // flag and then resizes.
        if (!videoHidden)
            super.resizeSurfaceFrame();
    }

    @Override
    public void onSurfaceResized(int screenWidth, int screenHeight) {
        View view = getVideoView();
        // Resets any scaling from fitVideoToScreen so the view shows the video unscaled.
        if (view != null && view instanceof ScaledVideoView)
            ((ScaledVideoView) view).setScaleFactor(1.0);

        this.logDebugState(PlayerEvent.SURFACE_SIZE_CHANGED);
    }

    @Override
    public void fitVideoToScreen(int screenWidth, int screenHeight) {
        logDebug("ASPECT: Surface Fit Screen");

        View view = getVideoView();
        if (view != null) {
            // The larger of the two ratios is used so the video covers the whole surface and the
            // overflow is cropped. Example: a 1920x1080 surface with 720x576 video gives 2.667 and
            // 1.875, so the scale is 2.667. A zero video size gives Infinity here, because the
            // division is done in doubles.
            double ratioWidth = (double) getSurfaceWidth() * 1 / getVideoWidth();
            double ratioHeight = (double) getSurfaceHeight() * 1 / getVideoHeight();
            if (view instanceof ScaledVideoView)
                ((ScaledVideoView) view).setScaleFactor(Math.max(ratioWidth, ratioHeight));

            // The view keeps the native video size, centred; a ScaledVideoView applies the scale
            // factor on top of that.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getVideoWidth(), getVideoHeight());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            layoutParams.width = getVideoWidth();
            layoutParams.height = getVideoHeight();
            view.setLayoutParams(layoutParams);

            // Subtitles
            if (getSubtitleView() != null) {
                // The subtitle view fills the parent so that it is not cropped together with the
                // scaled video.
                RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                subParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                getSubtitleView().setLayoutParams(subParams);
            }

            this.logDebugState(PlayerEvent.SURFACE_SIZE_CHANGED);
        }
    }

    @Override
    public void seekTo(int currentPositionSeconds) {
        logDebug("POS: Seek to " + currentPositionSeconds);
        // Multiplying through long avoids int overflow when seconds are turned into milliseconds;
        // the seek stays within the current window.
        player.seekTo(player.getCurrentWindowIndex(), currentPositionSeconds * 1L * 1000);

        this.logDebugState(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public boolean setAudioTrack(int track) {
        // Renderer index 1 is used as the audio renderer.
        boolean success = setTrackByType(track, 1);
        logInfo("Setting audio track " + track + ": " + success);
        return success;
    }

    @Override
    public void startStream() {
        logDebug("Mediaplayer: create and start stream: " + getCurrentUrl());

        playbackStarted = false;
        setSubtitlesEnabled(false);

        this.logDebugState(PlayerEvent.PREPARING);

        new Date().getTime();

        // Unlike prepareMedia, only the MediaItem is handed to the player, so the player builds
        // the source with its own media source factory. The data source and load policy set up in
        // createMediaSource therefore apply only in prepareMedia.
        player.setPlayWhenReady(true);
        playRequested = true;
        MediaSource mediaSource = this.createMediaSource();

        if (mediaSource != null) {
            MediaItem mediaItem = mediaSource.getMediaItem();
            player.setMediaItems(Collections.singletonList(mediaItem));
            player.prepare();
            logDebug("Mediaplayer: create and start stream finished");
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Cues are passed on even while subtitles are disabled; the view is then GONE, so they are
        // not shown.
        SubtitleView sView = playerOptions.getSubtitleView();

        if (sView != null) {
            logDebug("Subtitle: Cues " + cues.size());
            sView.setCues(cues);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // ExoPlaybackException types 0, 1 and 2 are source, renderer and unexpected errors. Any
        // other type leaves errorString empty.
        int type = error.type;

        String errorString = "";
        switch (type) {
            case 0:
                errorString = "Source: " + error.getMessage();
                break;
            case 1:
                errorString = "Renderer: " + error.getMessage();
                break;
            case 2:
                errorString = "Unexpected: " + error.getMessage();
                break;
        }

        logError("Mediaplayer: onPlayerError: " + error + " " + errorString);

        // Stored before the ERROR event so that listeners can read the message while handling it.
        lastError = error + errorString;

        logDebugState(PlayerEvent.ERROR);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        logDebug("Mediaplayer: onPlayerStateChanged: " + playbackState);
        // Called by ExoPlayer on every state change; the value is stored before any event is
        // fired, so isPlaying below sees the new state.
        this.playbackState = playbackState;

        // 2 = buffering, 4 = ended, 3 = ready
        if (playbackState == 2) {
            logDebugState(PlayerEvent.BUFFERING);
        } else if (playbackState == 4) {
            // The end of playback fires END_REACHED, then STOPPED. The idle state (1) fires no
            // event.
            logDebugState(PlayerEvent.END_REACHED);
            logDebugState(PlayerEvent.STOPPED);
        } else if (playbackState == 3) {
            // Ready while playback is requested counts as playing; ready after pause() is reported
            // as PAUSED.
            if (isPlaying()) {
                if(!playbackStarted) {
                    playbackStarted = true;
                    logDebugState(PlayerEvent.PLAYING);
                }

                // The override is applied again on each ready state, so a volume set by setVolume
                // survives a new preparation.
                if (volumeOverridden) {
                    player.setVolume(1f * volumeLevel / 100);
                    logDebug("Setting audio volume (4) to: " + volumeLevel);
                }
            }
            else
                this.logDebugState(PlayerEvent.PAUSED);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        int videoWidth = videoSize.width;
        int videoHeight = videoSize.height;
        float pixRatioOrig = videoSize.pixelWidthHeightRatio;

        logDebug("Mediaplayer: Trace: onVideoSizeChanged " + videoWidth + "/" + videoHeight + "/" + pixRatioOrig);

        float aspectRatio = 1.0f;

        if (videoHeight != 0 && videoWidth != 0)
            aspectRatio = (videoWidth * 1f * pixRatioOrig) / videoHeight;

        // SD
        if ((videoWidth == 544 || videoWidth == 720.0) && videoHeight == 576) {
            // SD PAL
            if (pixRatioOrig < 1.1) {
                aspectRatio = 4 * 1f / 3;
            } else {
                aspectRatio = 16 * 1f / 9;
            }
        }

        videoAspectRatio = aspectRatio;

        logDebugState(PlayerEvent.SIZE_CHANGED);

        logInfo("ASPECT: " + getSurfaceWidth() + "/" + getSurfaceHeight() + "/" + videoWidth + "/" + videoHeight + "/" + pixRatioOrig + "/" + aspectRatio);
    }

    @Override
    public void pause() {
        // Keeps the loaded media and stops the clock; resume() continues from the same position.
        player.setPlayWhenReady(false);
        playRequested = false;

        logDebugState(PlayerEvent.PAUSED);
    }

    @Override
    public double getAspectRatio() {
        // Prefers the value from onVideoSizeChanged. Otherwise it uses the video format, where 720
        // or 704 by 576 is taken as 4:3 and a zero width or height returns 0. Any ratio computed
        // from a zero height is discarded by that check.
        if (videoAspectRatio != -1) {
            logDebug("ASPECT: Video Aspect Ratio: " + videoAspectRatio);
            return videoAspectRatio;
        } else {
            double aspectRatio = getVideoWidth() * 1d / getVideoHeight();

            // SD
            if ((getVideoWidth() == 720 || getVideoWidth() == 704) && getVideoHeight() == 576) {
                aspectRatio = 4 * 1d / 3;
            }

            if (getVideoWidth() != 0 && getVideoHeight() != 0) {
                logDebug("ASPECT: " + getVideoWidth() + "/" + getVideoHeight());
                logDebug("ASPECT: Aspect Ratio: " + aspectRatio);
                return aspectRatio;
            } else {
                logDebug("ASPECT: Aspect Ratio Fallback: " + 0d);
                return 0d;
            }
        }
    }

    @Override
    public void setMoviePosition(long currentPlayerSeconds, float percentage) {
        logDebug("POS: setMovieposition: " + percentage);

        // percentage is a fraction of the duration. When the duration is unknown (0),
        // currentPlayerSeconds is the base. Example: 0.25 of a 3600 s duration seeks to 900 s.
        if (percentage != 0) {
            long seconds = currentPlayerSeconds;
            if (getDuration() > 0)
                seconds = getDuration();

            logDebug("POS: setMovieposition: Seconds: " + seconds * percentage);

            seekTo((int) (seconds * percentage));
        } else
            seekTo((int) (0));

        // seekTo already fires MOVIEPOSITION_SET, so each call reports that event twice.
        this.logDebugState(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public boolean setSubtitleTrack(int track) {
        // Renderer index 3 is used for text. Only -1 hides the subtitle view; any other value
        // shows it, whether or not the selection succeeded.
        boolean success = setTrackByType(track, 3);
        logInfo("Subtitles: Exo: Setting subtitle track " + track + ": " + success);

        if (playerOptions.getSubtitleView() != null) {
            if (track != -1)
                setSubtitlesEnabled(true);
            else
                setSubtitlesEnabled(false);
        }

        return success;
    }

    @Override
    public Integer getAudioTrackIndex() {
        // Returns the selected audio group index, or -1 when none is selected or track info isn't
        // available yet.
        return this.getSelectedTrackIndex(1);
    }

    @Override
    public void setVolume(int vol) {
        // The level is recorded even without a player, so initPlayer can apply it later.
        this.volumeOverridden = true;
        volumeLevel = vol;

        if (player != null) {
            logDebug("Setting audio volume (3) to: " + vol);
            player.setVolume(1f * vol / 100);
        }
    }

    @Override
    public ArrayList<AudioTrackInfo> getAudioTracks() {
        ArrayList<AudioTrackInfo> audios = getTrackList(1);

        // Index 0 always holds an id -1 "disable" entry. With no detected tracks, an entry with id
        // 0 is added as well, so the list then has exactly two entries.
        if (audios.size() > 0) {
            audios.add(0, new AudioTrackInfo(-1, contextReference.get().getString(R.string.disable_audio)));
        } else {
            audios.add(0, new AudioTrackInfo(-1, contextReference.get().getString(R.string.disable_audio)));
            audios.add(1, new AudioTrackInfo(0, contextReference.get().getString(R.string.audio_track) + " 1"));
        }

        return audios;
    }

    @Override
    public boolean isPlaying() {
        // 4 = ended, 2 = buffering, 1 = idle
        return playbackState != 4 && playbackState != 2 && playbackState != 1 && playRequested;
    }

    @Override
    public void setVideoVisible(boolean visible) {
        if (playerOptions.getSurfaceView() != null) {
            if (visible) {
                playerOptions.getCoverView().setVisibility(View.GONE);
                playerOptions.getSurfaceView().setVisibility(View.VISIBLE);
                playerOptions.getSurfaceView().setZOrderMediaOverlay(true);
                playerOptions.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSLUCENT);
                videoHidden = false;
                resizeSurfaceFrame();
            } else {
                videoHidden = true;
                playerOptions.getCoverView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void skipSeconds(int seekSeconds, boolean seekForward, long moviePosition) {
        logDebug("POS: Skip seconds " + seekSeconds);

        // Moves relative to the current position, so a negative seekSeconds goes back. The result
        // is clamped at 0 but not at the duration. Example: 5000 ms with -10 gives -5000, which is
        // clamped to 0.
        long newPosition = player.getCurrentPosition() + ((long)seekSeconds * 1000);
        if (newPosition < 0)
            newPosition = 0;

        player.seekTo(player.getCurrentWindowIndex(), newPosition);

        logDebug("POS: Current: " + " " + player.getCurrentPosition());

        this.logDebugState(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public int getVideoBufferSize() {
        // Reports the start buffer given to the load control in initPlayer.
        return playerOptions.bufferMs;
    }

    @Override
    public void stopMedia() {
        logDebug("Mediaplayer: stopMedia PiP: " + pipActive + " Base player: " + player);

        if (player != null) {
            logDebug("Mediaplayer: stopMedia");

            // Clearing the items means a later resume() has nothing to play until prepareMedia or
            // startStream sets a source again.
            player.stop();
            player.clearMediaItems();

            if (isMediaLoaded())
                clearLoadedMedia();

            logDebug("Mediaplayer: stopMedia finished");

            this.logDebugState(PlayerEvent.STOPPED);
        }
    }

    @Override
    public String getCurrentAudioTrackName() {
        // Matches entry ids against the selected audio group index. When nothing is selected, the
        // -1 from getSelectedTrackIndex matches the "disable" entry.
        ArrayList<AudioTrackInfo> trackList = getAudioTracks();
        for (AudioTrackInfo tmp : trackList) {
            if (tmp.id == getSelectedTrackIndex(1))
                return tmp.name;
        }

        return "";
    }

    @Override
    public void logDebug(String message) {
        // Each message gets an "EXO " prefix and is forwarded only while the callback reports
        // debug mode.
        message = "EXO " + message;

        if (playerCallback != null && playerCallback.isDebugEnabled())
            playerCallback.log(message);
    }

    /**
     * Only the renderer whose index equals trackType is examined, so a trackType at or beyond the
     * renderer count returns -1. It returns the index of the first group that owns the renderer's
     * current selection, comparing groups by reference. A disabled renderer has a null selection
     * and yields -1.
     */
    public int getSelectedTrackIndex(int trackType) {
        TrackSelectionArray trackSelections = player.getCurrentTrackSelections();

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            int rendererCount = mappedTrackInfo.getRendererCount();
            for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
                if (rendererIndex == trackType) {
                    TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                    TrackSelection trackSelection = trackSelections.get(rendererIndex);

                    if (rendererTrackGroups.length > 0) {
                        for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                            TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                                logDebug("Track active: Renderer/Group " + rendererIndex + " / " + groupIndex + "/" +  (trackSelection != null && trackSelection.getTrackGroup() == trackGroup && trackSelection.indexOf(trackIndex) != -1));
                                boolean trackIsActive = trackSelection != null && trackSelection.getTrackGroup() == trackGroup && trackSelection.indexOf(trackIndex) != -1;
                                if (trackIsActive) {
                                    logDebug("Track active result: " + groupIndex);
                                    return groupIndex;
                                }
                            }
                        }
                    }
                }
            }
        }

        return -1;
    }

    @Override
    public void setBufferingMs(long bufferingMs) {
        // not implemented
    }

    @Override
    public boolean setMuted(boolean muted) {
        // not implemented
        return false;
    }

    @Override
    public String getPlayerName() {
        return "ExoPlayer";
    }

    @Override
    public Integer getSubtitleTrackIndex() {
        return getCurrentSubtitleTrackIndex();
    }

    @Override
    public View getSubtitleView() {
        return playerOptions.getSubtitleView();
    }

    @Override
    public int getCurrentAudioTrackIndex() {
        return getSelectedTrackIndex(1);
    }

    @Override
    public int getCurrentSubtitleTrackIndex() {
        // Reports -1 while subtitles are disabled, even if the text renderer still has a
        // selection.
        return subtitlesEnabled ? getSelectedTrackIndex(3) : -1;
    }

    @Override
    public boolean isEnded() {
        // 4 is ExoPlayer's ended state.
        return playbackState == 4;
    }

    @Override
    public boolean canSeek() {
        return false;
    }

    @Override
    public boolean canSeekBack() {
        return false;
    }

    /**
     * Loading progress is not tracked; buffering is reported through onPlayerStateChanged instead.
     */
    @Override
    public void onIsLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public long getStartPosition() {
        return 0;
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {

    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {

    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {

    }

    @Override
    public void onEvents(Player player, Player.Events events) {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {

    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

    }

    @Override
    public void onMetadata(Metadata metadata) {

    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    /**
     * Left empty because onPlayerStateChanged already receives this state together with
     * playWhenReady and handles the events.
     */
    @Override
    public void onPlaybackStateChanged(int playbackState) {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        // Only logged; layout changes are handled by resizeSurfaceFrame, onSurfaceResized and
        // fitVideoToScreen.
        logDebug("onSurfaceSizeChanged: " + width + "/" + height);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    /**
     * Track lists are read on demand from the track selector, so nothing is cached when tracks
     * change.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onVolumeChanged(float volume) {

    }
}
