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

import b1.e1_2;
import b1.f0_2;
import b1.f1_2;
import b1.g1_2;
import b1.h1_2;
import b1.i0_2;
import b1.i1_2;
import b1.k0_2;
import b1.k_2;
import b1.l0_2;
import b1.n0_2;
import b1.p_2;
import b1.q_2;
import b1.r1_2;
import b1.r_2;
import b1.t0_2;
import b1.t1_2;
import b1.u0_2;
import b1.v1_2;
import b1.w1_2;

import media.source.h0_2;
import media.source.r0_2;
import media.source.s0_2;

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

import j2.n_2;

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
import mediaplayer.TrackInfo;

import app.datasource.c0_2;
import app.datasource.o_2;
import app.datasource.u_2;

import w0.t_2;

import x2.j_2;

public final class ExoMediaPlayer extends BaseMediaPlayer implements n_2, h1_2.c_2 {
    public boolean playbackStarted = false;
    public boolean playRequested;
    /**
     * -1 means no aspect ratio from a size callback yet.
     */
    public float videoAspectRatio = -1;
    public r1_2 player;
    public boolean volumeOverridden;
    public int volumeLevel;
    public boolean subtitlesEnabled;
    public DefaultTrackSelector trackSelector;
    /**
     * -1 until the first state callback.
     */
    public int playbackState = -1;
    public boolean videoHidden;

    public ExoMediaPlayer(PiconLoader piconLoaderProvider) {
        super(piconLoaderProvider);
    }

    /**
     * Lists one entry per track group, named from the group's first format. The stored index is
     * the group index. For example, "[x] (audio/mp4a-latm)" loses "audio/" and then becomes "[x]
     * (LATM)".
     */
    public ArrayList<TrackInfo> getTrackList(int trackType) {
        ArrayList<TrackInfo> retList = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo != null) {
            for (int i = 0; i < mappedTrackInfo.getTrackGroups(trackType).e; i++) {
                n0_2 format;
                format = mappedTrackInfo.getTrackGroups(trackType).a(i).h[0];
                String formatTmp = "[" + format.g + "] (" + format.p + ")";

                formatTmp = formatTmp.replace("audio/", "");
                formatTmp = formatTmp.replace("application/", "");
                formatTmp = formatTmp.replace("mp4a-latm", "LATM");

                // 1 = audio, 3 = text, 2 = video
                if (trackType == 1){
                    if (format.C == 2)
                        formatTmp = formatTmp.replace("mpeg-L2", "Stereo");

                    formatTmp = formatAudioTrackName(formatTmp, audioTrackNames);
                }
                else if (trackType == 3){
                    formatTmp = formatSubtitleTrackName(formatTmp);
                }
                else if (trackType == 2){
                    formatTmp = formatVideoTrackName(formatTmp);
                }

                retList.add(new TrackInfo(i, formatTmp));
            }
        }

        return retList;
    }

    @Override
    public long getDuration() {
        // An unknown (negative) duration is reported as 0. Otherwise milliseconds are truncated to
        // seconds, so 90500 becomes 90.
        if (player.getDuration() < 0) return 0;
        return player.getDuration() / 1000;
    }

    /**
     * The order of checks decides the source type. An rtsp: URL wins even if it contains ".m3u". A
     * file: URL goes to the file path. Any other URL containing ".m3u" (which includes ".m3u8")
     * goes to HLS. Everything else goes through StreamDataSourceFactory. A null URL returns null,
     * and callers then skip preparing.
     */
    public c2.a_2 createMediaSource() {
        String url = getMediaUrl();

        if (url != null && url.startsWith("rtsp:")) {
            RtspMediaSource.Factory rtspFactory = new RtspMediaSource.Factory();
            rtspFactory.d = true;
            t0_2.a_2 mediaItemBuilder = new t0_2.a_2();
            mediaItemBuilder.b = Uri.parse(url);
            return rtspFactory.c(mediaItemBuilder.a());
        }

        com.google.android.exoplayer2.drm.b_2 noDrmSessionManager = null;

        if (url != null && url.startsWith("file:")) {
            String path = url.replace("file://", "");

            u_2.b_2 fileSourceFactory = new u_2.b_2();
            Uri uri = Uri.parse(path);
            h1.f_2 extractorsFactory = new h1.f_2();
            t_2 progressiveExtractorFactory = new t_2(extractorsFactory, 7);
            Object drmLock = new Object();
            v2.t_2 loadErrorPolicy = new v2.t_2();
            t0_2.a_2 mediaItemBuilder = new t0_2.a_2();
            mediaItemBuilder.b = uri;
            t0_2 mediaItem = mediaItemBuilder.a();
            Assertions.checkNotNull(mediaItem.f);
            Object tag = mediaItem.f.g;
            Assertions.checkNotNull(mediaItem.f);
            t0_2.d_2 drmConfiguration = mediaItem.f.c;
            com.google.android.exoplayer2.drm.f_2 drmSessionManager;
            // DRM session managers need API level 18 or later. On older devices, and when there is
            // no DRM configuration, field a of f_2 is used.
            if (drmConfiguration != null && Util.SDK_INT >= 18) {
                synchronized (drmLock) {
                    drmSessionManager = Assertions.checkNotNull(!Util.areEqual(drmConfiguration, null)
                            ? com.google.android.exoplayer2.drm.c_2.b(drmConfiguration) : noDrmSessionManager);
                }
            } else {
                drmSessionManager = com.google.android.exoplayer2.drm.f_2.a;
            }
            return new h0_2(mediaItem, fileSourceFactory, progressiveExtractorFactory, drmSessionManager, loadErrorPolicy, 1048576);
        }

        if (url != null && url.contains(".m3u")) {
            HlsDataSourceFactory fileDataSourceFactory = new HlsDataSourceFactory(this);
            HlsMediaSource.Factory m3Factory = new HlsMediaSource.Factory(fileDataSourceFactory);

            Uri uri = Uri.parse(url);
            t0_2.a_2 mediaItemBuilder = new t0_2.a_2();
            mediaItemBuilder.b = uri;
            return m3Factory.c(mediaItemBuilder.a());
        }

        if (url != null) {
            final Uri uri = Uri.parse(url);

            StreamDataSourceFactory dataSourceFactory = new StreamDataSourceFactory(this, uri);
            h1.f_2 tsExtractorsFactory = new h1.f_2();
            synchronized (tsExtractorsFactory) {
                tsExtractorsFactory.b = 8;
            }
            h1.f_2 extractorsFactory = new h1.f_2();
            t_2 progressiveExtractorFactory = new t_2(extractorsFactory, 7);
            Object drmLock = new Object();
            // The policy must be a real instance. Passing null fails this check with the quoted
            // message.
            c0_2 loadErrorPolicy = Assertions.checkNotNull(new LoadErrorPolicy(),
                    "MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.");
            t0_2.a_2 mediaItemBuilder = new t0_2.a_2();
            mediaItemBuilder.b = uri;
            t0_2 mediaItem = mediaItemBuilder.a();
            Assertions.checkNotNull(mediaItem.f);
            Object tag = mediaItem.f.g;
            Assertions.checkNotNull(mediaItem.f);
            t0_2.d_2 drmConfiguration = mediaItem.f.c;
            com.google.android.exoplayer2.drm.f_2 drmSessionManager;
            if (drmConfiguration != null && Util.SDK_INT >= 18) {
                synchronized (drmLock) {
                    drmSessionManager = Assertions.checkNotNull(!Util.areEqual(drmConfiguration, null)
                            ? com.google.android.exoplayer2.drm.c_2.b(drmConfiguration) : noDrmSessionManager);
                }
            } else {
                drmSessionManager = com.google.android.exoplayer2.drm.f_2.a;
            }
            return new h0_2(mediaItem, dataSourceFactory, progressiveExtractorFactory, drmSessionManager, loadErrorPolicy, 1048576);
        }

        return null;
    }

    @Override
    public float getProgress() {
        if (player == null || getDuration() == 0) return 0;
        // This returns a fraction of the duration. For example, 45000 ms of 90 s gives 0.5.
        // Because getDuration truncates to whole seconds, the result can pass 1 slightly near the
        // end: 90500 ms of 90 s gives about 1.0056.
        return player.getCurrentPosition() * 1f / (getDuration() * 1000);
    }

    /**
     * Clears the per-stream state before the new source is built. playRequested is set before
     * preparing so that isPlaying turns true as soon as the ready state arrives. If
     * createMediaSource returns null, nothing is prepared but playRequested stays true.
     */
    public void prepareMedia() {
        playbackStarted = false;
        setSubtitlesEnabled(false);
        videoAspectRatio = -1;

        player.g();
        f0_2 internalPlayer = player.f;
        internalPlayer.n0();
        internalPlayer.D(false);

        logDebugState(PlayerEvent.PREPARING);

        new Date().getTime();

        player.P(true);
        playRequested = true;

        c2.a_2 mediaSource = this.createMediaSource();

        if (mediaSource != null) {

            player.g();
            f0_2 internalPlayer1 = player.f;
            internalPlayer1.n0();

            internalPlayer1.n0();
            List mediaSources = Collections.singletonList(mediaSource);
            internalPlayer1.n0();
            internalPlayer1.u(mediaSources);
            internalPlayer1.b();
        }
    }

    @Override
    public int getCurrentPositionSeconds() {
        long currentPosition = player.getCurrentPosition();
        // Truncates to whole seconds, so 1999 ms gives 1.
        currentPosition = currentPosition / 1000;

        int currentSeconds = (int) currentPosition;
        return currentSeconds;
    }

    /**
     * subtitlesEnabled is recorded even when there is no view, because
     * getCurrentSubtitleTrackIndex depends on it. Enabling reapplies the user style and size and
     * raises the view above the video. GONE takes the view out of layout.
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

    public boolean setTrackByType(int track, int type) {
        logDebug("Mediaplayer: setTrackByType: " + track + " type: " + type);

        boolean success = false;

        try {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            // Mapped track info exists only once tracks are known. Before that, this returns false
            // and changes nothing. True means the parameters were submitted, not that the track is
            // playing.
            if (mappedTrackInfo != null) {
                s0_2 trackGroups = mappedTrackInfo.getTrackGroups(type);

                // The first argument is a group index with track 0 inside it. The indexes from
                // getTrackList and getSelectedTrackIndex are group indexes, so only the first
                // format of each group can be chosen.
                DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(track, 0);

                // A negative track turns off the whole renderer for this type. clearOverrides
                // drops the overrides of every type, so turning off subtitles also discards an
                // audio override chosen earlier.
                if (track < 0) {
                    trackSelector.setParameters(trackSelector.buildUponParameters()
                            .clearOverrides()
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
        return "EXO: " + player.a();
    }

    @Override
    public float getSavedPosition() {
        float savedPosition;

        Float pos = (Float) PositionStore.positions.get(mediaKey);

        // The saved position is in milliseconds. It is used when the duration is unknown, or when
        // it is strictly before the end. For example, with a 3600 s duration, a stored 3600000
        // gives 0, so playback starts over.
        if (pos != null && (getDuration() <= 0 || !(pos >= getDuration() * 1000))) {
            savedPosition = pos;
        } else {
            savedPosition = 0;
        }

        return savedPosition;
    }

    @Override
    public ArrayList<TrackInfo> getSubtitleTracks() {
        ArrayList<TrackInfo> subTracks = getTrackList(3);

        // Remove teletext
        for (int i = subTracks.size() - 1; i >= 0; i--) {
            if (subTracks.get(i).name.toLowerCase().contains("teletext"))
                subTracks.remove(i);
        }

        // Index -1 always comes first. Its label depends on whether any tracks are left after
        // teletext removal.
        if (subTracks.size() > 0) {
            subTracks.add(0, new TrackInfo(-1, contextReference.get().getString(R.string.disable_subtitles)));
        } else
            subTracks.add(0, new TrackInfo(-1, contextReference.get().getString(R.string.no_subtitles_short)));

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
        if (player.W() != null) {
            return player.W().u;
        }

        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (player.W() != null) {
            return player.W().v;
        }

        return 0;
    }

    @Override
    public int getBufferedPercent() {
        player.g();
        f0_2 internalPlayer = player.f;
        internalPlayer.n0();
        return (int) (internalPlayer.f0 * 100);
    }

    @Override
    public void initPlayer(Context context, PlayerOptions playerOptions, final PlayerCallback playerCallbackFull) {
        this.playerOptions = playerOptions;
        contextReference = new WeakReference<>(context);
        playerCallback = playerCallbackFull;

        pipActive = false;
        released = false;
        stopped = false;
        forceDefaultRenderer = false;

        logDebug("Mediaplayer: initMediaPlayer EXO");

        boolean decoders = playerOptions.preferExtensionDecoders;

        RendererOptions rendererOptions = new RendererOptions(context, this);

        if (playerOptions.preferExtensionDecoders)
            rendererOptions.c = 2;

        // Tunneling parameters are built from a fresh builder rather than from trackSelector's
        // current parameters.
        trackSelector = new DefaultTrackSelector(context);

        if(playerOptions.tunnelingEnabled) {
            trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder()
                    .setTunnelingEnabled(true).build());
        }

        if (forceDefaultRenderer){
            rendererOptions.e = new DefaultRendererFactory();
        }
        else if (playerOptions.useAlternativeDecoder){
            rendererOptions.e = new SurfaceRendererFactory(this);
        }else if (playerOptions.preferExtensionDecoders){
            rendererOptions.d = true;
            rendererOptions.e = new FallbackRendererFactory(this);
        }

        // Build the player.
        p_2.b_2 builder = new p_2.b_2(context, rendererOptions);

        Assertions.checkState(!builder.t);
        builder.e = new q_2(trackSelector);

        int bufferInMs = playerOptions.bufferMs;
        Assertions.checkState(true);
        // Each call pairs two values with their labels. bufferMs fills the bufferForPlaybackMs
        // role and is checked against 0 and against the fixed 50000 used as minBufferMs. The
        // constructor at 444 takes the same numbers, so change both places together.
        k_2.j(bufferInMs, 0, "bufferForPlaybackMs", "0");
        k_2.j(0, 0, "bufferForPlaybackAfterRebufferMs", "0");
        k_2.j(50000, bufferInMs, "minBufferMs", "bufferForPlaybackMs");
        k_2.j(50000, 0, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        k_2.j(50000, 50000, "maxBufferMs", "minBufferMs");
        Assertions.checkState(true);
        o_2 allocator = new o_2();
        k_2 loadControl = new k_2(allocator, 50000, 50000, bufferInMs, 0);
        Assertions.checkState(!builder.t);
        builder.f = new r_2(loadControl);
        Assertions.checkState(!builder.t);
        builder.q = 1000L;
        Assertions.checkState(!builder.t);
        builder.t = true;

        player = new r1_2(builder);

        // A volume set with setVolume before init is applied here. The level runs from 0 to 100
        // and is scaled to 0 to 1, so 75 gives 0.75.
        if (volumeOverridden) {
            logDebug("Setting audio volume (1) to: " + volumeLevel);
            player.j(1f * volumeLevel / 100);
        }

        Surface sFactory = null;
        if (playerOptions.surfaceReference != null)
            sFactory = (Surface) playerOptions.surfaceReference.get();

        player.g();
        f0_2 internalPlayer = player.f;
        internalPlayer.n0();
        internalPlayer.r();
        internalPlayer.v(sFactory);
        int surfaceSize = sFactory == null ? 0 : -1;
        internalPlayer.p(surfaceSize, surfaceSize);

        if (playerOptions.getSurfaceView() != null) {
            if (playerOptions.getCoverView() != null)
                playerOptions.getCoverView().setVisibility(View.GONE);

            playerOptions.getSurfaceView().setVisibility(View.VISIBLE);

            if (playerOptions.getSecondaryView() != null)
                playerOptions.getSecondaryView().setVisibility(View.GONE);

            playerOptions.getSubtitleView().setVisibility(View.VISIBLE);

            SurfaceView surfaceView = playerOptions.getSurfaceView();
            player.g();
            f0_2 surfaceOwner = player.f;
            surfaceOwner.n0();
            if (surfaceView instanceof j_2) {
                surfaceOwner.r();
                surfaceOwner.W = (j_2) surfaceView;
                i1_2 message = surfaceOwner.i(surfaceOwner.B);
                Assertions.checkState(!message.g);
                message.d = 10000;
                j_2 sphericalView = surfaceOwner.W;
                Assertions.checkState(!message.g);
                message.e = sphericalView;
                message.c();
                j_2 listenerView = surfaceOwner.W;
                f0_2.b_2 componentListener = surfaceOwner.A;
                listenerView.e.add(componentListener);
                surfaceOwner.v(surfaceOwner.W.getVideoSurface());
                SurfaceHolder holder = surfaceView.getHolder();
                surfaceOwner.X = false;
                surfaceOwner.V = holder;
                holder.addCallback(surfaceOwner.A);
                Surface holderSurface = surfaceOwner.V.getSurface();
                // The holder may not have a valid surface before it is created. The size is
                // reported as 0x0 until then.
                if (holderSurface != null && holderSurface.isValid()) {
                    Rect surfaceFrame = surfaceOwner.V.getSurfaceFrame();
                    surfaceOwner.p(surfaceFrame.width(), surfaceFrame.height());
                } else {
                    surfaceOwner.p(0, 0);
                }
            } else {
                surfaceOwner.w(surfaceView != null ? surfaceView.getHolder() : null);
            }

            SurfaceHolder surfaceHolder = playerOptions.getSurfaceView().getHolder();
            player.g();
            player.f.w(surfaceHolder);
        }

        // This class receives the player callbacks, such as the state, size, cue and error
        // handlers below. The EventLogger is added only when the callback reports debug enabled.
        player.G(this);
        if (playerCallback != null && playerCallback.isDebugEnabled()) {
            EventLogger eventLogger = new EventLogger();
            player.g();
            f0_2 analyticsOwner = player.f;
            Assertions.checkNotNull(eventLogger);
            analyticsOwner.u.H(eventLogger);
        }

        PlayerEventListener eventListener = new PlayerEventListener(this);
        player.g();
        f0_2 listenerOwner = player.f;
        Assertions.checkNotNull(eventListener);
        listenerOwner.u.H(eventListener);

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
            player.g();
            f0_2 internalPlayer = player.f;
            StringBuilder releaseLog = new StringBuilder().append("Release ")
                    .append(Integer.toHexString(System.identityHashCode(internalPlayer))).append(" [").append("ExoPlayerLib/2.18.1")
                    .append("] [").append(Util.DEVICE_DEBUG_INFO).append("] [");
            HashSet<String> modules = l0_2.a;
            String registeredModules;
            synchronized (l0_2.class) {
                registeredModules = l0_2.b;
            }
            Log.i("ExoPlayerImpl", releaseLog.append(registeredModules).append("]").toString());
            internalPlayer.n0();
            if (Util.SDK_INT < 21) {
                AudioTrack audioTrack = internalPlayer.S;
                if (audioTrack != null) {
                    audioTrack.release();
                    internalPlayer.S = null;
                }
            }
            internalPlayer.C.a();
            t1_2 volumeManager = internalPlayer.E;
            t1_2.b_2 volumeReceiver = volumeManager.e;
            if (volumeReceiver != null) {
                // Unregistering a receiver that is not registered throws a RuntimeException.
                // Catching it lets the rest of the release run.
                try {
                    volumeManager.a.unregisterReceiver(volumeReceiver);
                } catch (RuntimeException e) {
                    Log.w("StreamVolumeManager", "Error unregistering stream volume receiver", e);
                }
                volumeManager.e = null;
            }
            b1.d_2 audioFocusManager = internalPlayer.D;
            audioFocusManager.c = null;
            audioFocusManager.a();
            k0_2 playbackThread = internalPlayer.n;
            boolean playerReleased;
            // A release message is sent only while the internal thread is alive and not yet
            // released. If the wait ends with D still false, listeners get an event through o
            // before o is released.
            synchronized (playbackThread) {
                if (!playbackThread.D && playbackThread.m.isAlive()) {
                    playbackThread.l.sendEmptyMessage(7);
                    playbackThread.f0(new i0_2(playbackThread), playbackThread.z);
                    playerReleased = playbackThread.D;
                } else {
                    playerReleased = true;
                }
            }
            if (!playerReleased) {
                internalPlayer.o.sendEvent(10, new androidx.constraintlayout.core.state.h_2(2));
            }
            internalPlayer.o.release();
            internalPlayer.l.removeCallbacksAndMessages(null);
            internalPlayer.w.d(internalPlayer.u);
            f1_2 playbackInfo = internalPlayer.l0.e(1);
            internalPlayer.l0 = playbackInfo;
            f1_2 resetInfo = playbackInfo.a(playbackInfo.b);
            internalPlayer.l0 = resetInfo;
            resetInfo.p = resetInfo.r;
            internalPlayer.l0.q = 0L;
            internalPlayer.u.release();
            internalPlayer.k.release();
            internalPlayer.r();
            Surface ownedSurface = internalPlayer.U;
            if (ownedSurface != null) {
                ownedSurface.release();
                internalPlayer.U = null;
            }
            int emptyCues = j2.c_2.f;
            logDebug("Mediaplayer: releaseMedia finished");
        }else{
            logDebug("Mediaplayer: releaseMedia skipped");
        }
    }

    @Override
    public void resume() {
        // playRequested mirrors the value passed to P. isPlaying depends on it.
        player.P(true);
        playRequested = true;

        logDebugState(PlayerEvent.PLAYING_AFTER_PAUSE);
    }

    @Override
    public void restartPlayback() {
        prepareMedia();
    }

    @Override
    public void removeReferences() {
        logDebug("ExoMediaplayer: removeReferences()");
        // After this, only methods that check for a null player can still be called: stopMedia,
        // releaseMedia, setVolume and getProgress.
        player = null;
    }

    @Override
    public void resizeSurfaceFrame() {
        logDebug("ASPECT: resizeSurfaceFrame Exo");
        // Skipped while the video is hidden. setVideoVisible clears videoHidden before calling
        // this.
        if (!videoHidden)
            super.resizeSurfaceFrame();
    }

    @Override
    public void onSurfaceResized(int screenWidth, int screenHeight) {
        View view = getVideoView();
        if (view != null && view instanceof ScaledVideoView)
            ((ScaledVideoView) view).setScaleFactor(1.0);

        this.logDebugState(PlayerEvent.SURFACE_SIZE_CHANGED);
    }

    @Override
    public void fitVideoToScreen(int screenWidth, int screenHeight) {
        logDebug("ASPECT: Surface Fit Screen");

        View view = getVideoView();
        if (view != null) {
            // The larger of the two ratios fills the surface, and the other axis is cropped. For
            // example, a 1920x1080 surface with 720x576 video gives 2.667 and 1.875, and 2.667 is
            // used. The view is laid out at the video's pixel size and centered.
            double ratioWidth = (double) getSurfaceWidth() * 1 / getVideoWidth();
            double ratioHeight = (double) getSurfaceHeight() * 1 / getVideoHeight();
            if (view instanceof ScaledVideoView)
                ((ScaledVideoView) view).setScaleFactor(Math.max(ratioWidth, ratioHeight));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getVideoWidth(), getVideoHeight());
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            layoutParams.width = getVideoWidth();
            layoutParams.height = getVideoHeight();
            view.setLayoutParams(layoutParams);

            // Subtitles
            if (getSubtitleView() != null) {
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
        // The 1L makes the multiplication long. In int arithmetic, any value above 2147483 seconds
        // (about 24.8 days) would overflow.
        player.A(player.a0(), currentPositionSeconds * 1L * 1000);

        this.logDebugState(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public boolean setAudioTrack(int track) {
        boolean success = setTrackByType(track, 1);
        logInfo("Setting audio track " + track + ": " + success);
        return success;
    }

    /**
     * Like prepareMedia, this resets playbackStarted and subtitles. Unlike it, videoAspectRatio
     * keeps the value from the previous stream. Only the media item taken from the source is
     * passed to the player.
     */
    @Override
    public void startStream() {
        logDebug("Mediaplayer: create and start stream: " + getMediaUrl());

        playbackStarted = false;
        setSubtitlesEnabled(false);

        this.logDebugState(PlayerEvent.PREPARING);

        new Date().getTime();

        player.P(true);
        playRequested = true;
        c2.w_2 mediaSource = this.createMediaSource();

        if (mediaSource != null) {
            t0_2 mediaItem = mediaSource.h();
            player.i(Collections.singletonList(mediaItem));
            player.b();
            logDebug("Mediaplayer: create and start stream finished");
        }
    }

    @Override
    public void onCues(List<j2.a_2> cues) {
        SubtitleView sView = playerOptions.getSubtitleView();

        if (sView != null) {
            logDebug("Subtitle: Cues " + cues.size());
            sView.setCues(cues);
        }
    }

    @Override
    public void onPlayerError(e1_2 error) {
        int type = error.e;

        String errorString = "";
        // Other error types leave errorString empty. lastError joins the two parts with no
        // separator.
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

        lastError = error + errorString;

        logDebugState(PlayerEvent.ERROR);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        logDebug("Mediaplayer: onPlayerStateChanged: " + playbackState);
        // This must be stored before the branches below, because isPlaying reads this field.
        this.playbackState = playbackState;

        // 2 = buffering, 4 = ended, 3 = ready
        if (playbackState == 2) {
            logDebugState(PlayerEvent.BUFFERING);
        } else if (playbackState == 4) {
            // Listeners get END_REACHED and then STOPPED, in that order.
            logDebugState(PlayerEvent.END_REACHED);
            logDebugState(PlayerEvent.STOPPED);
        } else if (playbackState == 3) {
            if (isPlaying()) {
                if(!playbackStarted) {
                    playbackStarted = true;
                    logDebugState(PlayerEvent.PLAYING);
                }

                if (volumeOverridden) {
                    player.j(1f * volumeLevel / 100);
                    logDebug("Setting audio volume (4) to: " + volumeLevel);
                }
            }
            else
                this.logDebugState(PlayerEvent.PAUSED);
        }
    }

    @Override
    public void onVideoSizeChanged(w2.o_2 videoSize) {
        int videoWidth = videoSize.e;
        int videoHeight = videoSize.f;
        float pixRatioOrig = videoSize.h;

        logDebug("Mediaplayer: Trace: onVideoSizeChanged " + videoWidth + "/" + videoHeight + "/" + pixRatioOrig);

        float aspectRatio = 1.0f;

        // Display aspect ratio is width times pixel ratio divided by height. For example,
        // 1920x1080 at pixel ratio 1 gives about 1.778. If either dimension is 0, the ratio stays
        // 1.0.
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
        player.P(false);
        playRequested = false;

        logDebugState(PlayerEvent.PAUSED);
    }

    @Override
    public double getAspectRatio() {
        // -1 means no size callback has arrived yet. In that case the ratio comes from the current
        // format. 720 or 704 by 576 is forced to 4:3. If the size is unknown, 0 is returned.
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

        // percentage is a fraction of the whole duration when it is known, otherwise of
        // currentPlayerSeconds. For example, 0.25 of 3600 s seeks to 900. seekTo also reports
        // MOVIEPOSITION_SET, so listeners see that event twice.
        if (percentage != 0) {
            long seconds = currentPlayerSeconds;
            if (getDuration() > 0)
                seconds = getDuration();

            logDebug("POS: setMovieposition: Seconds: " + seconds * percentage);

            seekTo((int) (seconds * percentage));
        } else
            seekTo((int) (0));

        this.logDebugState(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public boolean setSubtitleTrack(int track) {
        boolean success = setTrackByType(track, 3);
        logInfo("Subtitles: Exo: Setting subtitle track " + track + ": " + success);

        // Any index other than -1 shows the subtitle view, even when setTrackByType returned
        // false. This only happens when a subtitle view exists.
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
        return this.getSelectedTrackIndex(1);
    }

    @Override
    public void setVolume(int vol) {
        // The level is stored even without a player, so initPlayer and the ready state can apply
        // it later.
        this.volumeOverridden = true;
        volumeLevel = vol;

        if (player != null) {
            logDebug("Setting audio volume (3) to: " + vol);
            player.j(1f * vol / 100);
        }
    }

    @Override
    public ArrayList<TrackInfo> getAudioTracks() {
        ArrayList<TrackInfo> audios = getTrackList(1);

        // The -1 entry always comes first. When no groups are known, a placeholder with index 0 is
        // added, so the list always has at least two entries.
        if (audios.size() > 0) {
            audios.add(0, new TrackInfo(-1, contextReference.get().getString(R.string.disable_audio)));
        } else {
            audios.add(0, new TrackInfo(-1, contextReference.get().getString(R.string.disable_audio)));
            audios.add(1, new TrackInfo(0, contextReference.get().getString(R.string.audio_track) + " 1"));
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
            // Hiding only shows the cover view over the surface. Showing puts the surface in the
            // media-overlay layer with a translucent format, then resizes it.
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

        // A negative seekSeconds moves backward, and the result is clamped at 0. For example, at
        // 5000 ms, skipping -10 s seeks to 0. There is no upper clamp at the duration.
        long newPosition = player.getCurrentPosition() + ((long)seekSeconds * 1000);
        if (newPosition < 0)
            newPosition = 0;

        player.A(player.a0(), newPosition);

        logDebug("POS: Current: " + " " + player.getCurrentPosition());

        this.logDebugState(PlayerEvent.MOVIEPOSITION_SET);
    }

    @Override
    public int getVideoBufferSize() {
        return playerOptions.bufferMs;
    }

    @Override
    public void stopMedia() {
        logDebug("Mediaplayer: stopMedia PiP: " + pipActive + " Base player: " + player);

        if (player != null) {
            logDebug("Mediaplayer: stopMedia");

            player.g();
            f0_2 internalPlayer = player.f;
            internalPlayer.n0();
            internalPlayer.D(false);
            player.h();

            if (isMediaLoaded())
                clearLoadedMedia();

            logDebug("Mediaplayer: stopMedia finished");

            this.logDebugState(PlayerEvent.STOPPED);
        }
    }

    @Override
    public String getCurrentAudioTrackName() {
        ArrayList<TrackInfo> trackList = getAudioTracks();
        for (TrackInfo tmp : trackList) {
            // If no track is selected, -1 matches the "disable audio" entry. If nothing matches,
            // an empty string is returned.
            if (tmp.index == getSelectedTrackIndex(1))
                return tmp.name;
        }

        return "";
    }

    @Override
    public void logDebug(String message) {
        // Messages are prefixed with "EXO " and dropped unless debug is enabled.
        message = "EXO " + message;

        if (playerCallback != null && playerCallback.isDebugEnabled())
            playerCallback.log(message);
    }

    /**
     * Only the renderer whose index equals trackType is inspected. It returns the group index, not
     * the track index, of the first group with a selected track, which matches the TrackInfo
     * indexes. It returns -1 when no track is selected or no mapping exists yet.
     */
    public int getSelectedTrackIndex(int trackType) {
        player.g();
        f0_2 internalPlayer = player.f;
        internalPlayer.n0();
        TrackSelectionArray trackSelections = new TrackSelectionArray(internalPlayer.l0.i.selections);

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            int rendererCount = mappedTrackInfo.getRendererCount();
            for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
                if (rendererIndex == trackType) {
                    s0_2 rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                    TrackSelection trackSelection = trackSelections.get(rendererIndex);

                    if (rendererTrackGroups.e > 0) {
                        for (int groupIndex = 0; groupIndex < rendererTrackGroups.e; groupIndex++) {
                            r0_2 trackGroup = rendererTrackGroups.a(groupIndex);
                            for (int trackIndex = 0; trackIndex < trackGroup.e; trackIndex++) {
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

    /**
     * Same as the list overload, with the cue list taken from field e.
     */
    @Override
    public void onCues(j2.c_2 cues) {
        SubtitleView sView = playerOptions.getSubtitleView();

        if (sView != null) {
            logDebug("Subtitle: Cues " + cues.e.size());
            sView.setCues(cues.e);
        }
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
        // Reports -1 while subtitles are disabled, even if a text track is still selected.
        return subtitlesEnabled ? getSelectedTrackIndex(3) : -1;
    }

    @Override
    public boolean isEnded() {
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
    public void onAvailableCommandsChanged(h1_2.a_2 availableCommands) {

    }

    @Override
    public void onDeviceInfoChanged(b1.n_2 deviceInfo) {

    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {

    }

    @Override
    public void onEvents(h1_2 player, h1_2.b_2 events) {

    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onMediaItemTransition(t0_2 mediaItem, int reason) {

    }

    @Override
    public void onMediaMetadataChanged(u0_2 mediaMetadata) {

    }

    @Override
    public void onMetadata(Metadata metadata) {

    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(g1_2 playbackParameters) {

    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    @Override
    public void onPlayerErrorChanged(e1_2 error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPositionDiscontinuity(h1_2.d_2 oldPosition, h1_2.d_2 newPosition, int reason) {

    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        logDebug("onSurfaceSizeChanged: " + width + "/" + height);
    }

    @Override
    public void onTimelineChanged(v1_2 timeline, int reason) {

    }

    @Override
    public void onTracksChanged(w1_2 trackGroups) {

    }

    @Override
    public void onVolumeChanged(float volume) {

    }
}
