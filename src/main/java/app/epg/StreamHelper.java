package app.epg;

import android.content.Context;

import app.main.Preferences;
import app.model.DeviceInfo;
import app.model.NetworkInfo2;
import app.model.ServiceItem;

/**
 * The player's view of the receiver client: stream references and URLs, the receiver playing
 * them, and zapping. It works through DreamEpgConnection.
 */
public final class StreamHelper {
    public static final StreamHelper instance = new StreamHelper();

    public static StreamHelper getInstance() {
        return instance;
    }

    /** An IPTV or other stream reference, not a service of the receiver's tuners. */
    public static boolean isStreamRef(String serviceRef) {
        return DreamEpgConnection.isStreamUrl(serviceRef);
    }

    public static String getIptvUrl(String ref, String suffix) {
        return DreamEpgConnection.getIptvUrl(ref, suffix);
    }

    public static String buildAuthPrefix(Context context, boolean transcoded, boolean movie) {
        return DreamEpgConnection.buildAuthPrefix(context, transcoded, movie);
    }

    /** The stream URL of a service (serviceRef) or a recording (file). */
    public static String getStreamUrl(String authPrefix, String serviceRef, String file, boolean transcoded, boolean liveTv) {
        return DreamEpgConnection.buildStreamUrl(authPrefix, serviceRef, file, transcoded, liveTv);
    }

    public static String urlEncode(String text) {
        return DreamEpgConnection.urlEncode(text);
    }

    /** "http(s)://host:port". */
    public static String buildHostUrl(String host, String port, boolean https) {
        return DreamEpgConnection.buildUrl(host, port, https);
    }

    /**
     * The receiver the streams come from: its address, model and web interface version, or null
     * before its device info was read.
     */
    public DeviceInfo getDeviceInfo() {
        NetworkInfo2 core = DreamEpgConnection.getInstance().appCore;
        if (core == null)
            return null;
        DeviceInfo info = new DeviceInfo();
        Preferences prefs = Preferences.getInstance();
        info.address = prefs != null ? prefs.getString2("edittext_host_internal", "") : "";
        info.model = prefs != null ? prefs.getString2("devicemodel", "") : "";
        info.version = core.ipAddress;
        return info;
    }

    /** Zaps the receiver to service; true when it did. */
    public boolean zap(ServiceItem service) {
        return DreamEpgConnection.getInstance().zapToService(service);
    }
}
