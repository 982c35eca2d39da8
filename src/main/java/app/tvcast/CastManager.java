package app.tvcast;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;

import app.epg.AppController;
import app.player.CastCallback;

/**
 * Casting of the player: Chromecast through the Cast framework (its cast state, the session's
 * RemoteMediaClient) and the TV companion app (the device connected to). Tells its callbacks every
 * change of the cast state.
 */
public final class CastManager implements CastStateListener {
    public static CastManager instance;

    public final Context context;
    /** The Cast framework, or null where it is not available. */
    public CastContext castContext;
    /** The TV app device streams go to, or null. */
    public CastDevice castDevice;
    /** A TV app device answers (TV_CAST_DEVICE_STATE). */
    public boolean tvCastConnected;
    public final ArrayList<CastCallback> callbacks = new ArrayList<>();

    public CastManager(Context context) {
        this.context = context;
        try {
            castContext = CastContext.getSharedInstance(context);
            castContext.addCastStateListener(this);
        } catch (Exception e) {
            castContext = null;
            AppController.log("Cast framework not available: " + e, false, false, false);
        }
    }

    /** The one manager; a callback given is told of cast state changes until released. */
    public static synchronized CastManager getInstance(Context context, CastCallback callback) {
        if (instance == null)
            instance = new CastManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        if (callback != null && !instance.callbacks.contains(callback))
            instance.callbacks.add(callback);
        return instance;
    }

    public void release(CastCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onCastStateChanged(int castState) {
        AppController.log("Cast state " + CastState.toString(castState), false, false, false);
        for (CastCallback callback : new ArrayList<>(callbacks))
            callback.onCastStateChanged(castState);
    }

    /** Streams go to the TV app device. */
    public boolean isConnected() {
        return castDevice != null;
    }

    public boolean isChromecastConnected() {
        return castContext != null && castContext.getCastState() == CastState.CONNECTED;
    }

    /** Something is cast: to the TV app or a Chromecast. */
    public boolean isCasting() {
        return isConnected() || isChromecastConnected();
    }

    /** Sends streams to the TV app on device from now on. */
    public void connect(CastDevice device) {
        castDevice = device;
        onCastStateChanged(CastState.CONNECTED);
    }

    /** Stops casting to device (null: to whatever is cast to) and plays here again. */
    public void stopCast(CastDevice device) {
        if (castDevice != null && (device == null || device == castDevice)) {
            castDevice = null;
            onCastStateChanged(castContext != null ? castContext.getCastState() : CastState.NO_DEVICES_AVAILABLE);
        } else if (device == null && isChromecastConnected()) {
            castContext.getSessionManager().endCurrentSession(true);
        }
    }

    public RemoteMediaClient getRemoteMediaClient() {
        CastSession session = castContext != null ? castContext.getSessionManager().getCurrentCastSession() : null;
        return session != null && session.isConnected() ? session.getRemoteMediaClient() : null;
    }

    /** Plays url on the Chromecast; false without a session. */
    public boolean loadRemoteMedia(String url, String title, boolean live) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null || url == null)
            return false;
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        if (title != null)
            metadata.putString(MediaMetadata.KEY_TITLE, title);
        MediaInfo info = new MediaInfo.Builder(url).setStreamType(live ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(url.contains(".m3u8") ? "application/x-mpegURL" : "video/mp2t").setMetadata(metadata).build();
        client.load(new MediaLoadRequestData.Builder().setMediaInfo(info).setAutoplay(true).build());
        return true;
    }

    public void stopRemoteMedia() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null)
            client.stop();
    }
}
