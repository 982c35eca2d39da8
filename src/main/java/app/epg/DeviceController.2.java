package app.epg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import app.ftp.FtpClient;
import app.main.Preferences;
import app.model.BouquetEntry;
import app.model.EpgEvent;
import app.model.NetworkInfo;
import app.model.NetworkInterface2;
import app.model.ResultParser;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.parser.AboutParser;
import app.parser.AllServicesParser;
import app.parser.DeviceInfoParser;
import app.parser.EventParser;
import app.parser.LocationRequest;
import app.parser.RemoteControlResult;
import app.parser.ServiceListHandler;
import app.parser.ServiceXmlHandler;
import app.webif.RawResultParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import javax.xml.parsers.SAXParser;

@SuppressLint({ "DefaultLocale" })
public class DeviceController {
    public static String currentDir = "";
    public String deviceName = "Unknown";
    public NetworkInfo appCore;
    public ArrayList cachedList;
    public static int retryCount;
    public String boxModel = "Unknown";
    public StringBuilder buffer = new StringBuilder();
    public Resources resources;

    public SAXParser saxParser = null;
    public boolean busy = false;

    // The message is stored in deviceName even when empty; only a non-empty one is logged.
    public final void reportError(String e) {
        this.deviceName = e;
        if ((e != null) && (e.length() > 0)) {
            AppController.log("ERROR: DreamEPGConnection " + e, true, false, false);
        }
    }

    // A newState of 0 throws a NullPointerException.
    public final List setPowerState(int newState) {
        if (newState == 0) {
            throw null;
        }
        // States 1..6 map to the box's newstate values 0..5
        int powerState = -1;
        switch (newState) {
            case 1:
                powerState = 0;
                break;
            case 2:
                powerState = 1;
                break;
            case 3:
                powerState = 2;
                break;
            case 4:
                powerState = 3;
                break;
            case 5:
                powerState = 4;
                break;
            case 6:
                powerState = 5;
                break;
        }
        // A newState outside 1..6 leaves powerState at -1 and the request is still sent.
        return requestXml("/web/powerstate?newstate=" + powerState, new EventParser("e2powerstate", false));
    }

    public final ResultParser createResultParser() {
        if (isOpenWebif()) return new RawResultParser();
        return new LocationRequest("e2simplexmlresult", 1);
    }

    public final boolean openStreamInPlayer(Activity activity, EpgEvent currentEvent, String sRef, String service_id, String service_name,
                                       boolean zap_before) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The auth prefix depends on whether the event is marked as needing no authentication.
        String strURL = buildStreamUrl(buildAuthPrefix(activity, zap_before, currentEvent != null && currentEvent.isWithoutAuth()), sRef, service_id, zap_before, AppController.getInstance(activity).isLegacyDevice());

        // Commands go out only when zapping first and both transcoding preferences are on, and
        // only for transcoding_type 0.
        if (zap_before && Preferences.getInstance().getBoolean2("transcoding_enabled", false) && Preferences.getInstance().getBoolean2("transcoding_params_enabled", false)) {

            String framerate = Preferences.getInstance().getString2("transcoding_framerate", "29970");
            String bitrate = Preferences.getInstance().getString2("transcoding_bitrate", "500000");

            int transcoding_type = Preferences.getInstance().getInt2(0, "transcoding_type");
            if (transcoding_type == 0) {

                String resolution = Preferences.getInstance().getString2("transcoding_resolution", "1280x720");

                // Only these three sizes get short names; any other value is sent unchanged.
                if ("1280x720".equals(resolution)) resolution = "720p";
                else if ("768x576".equals(resolution)) resolution = "576p";
                else if ("640x480".equals(resolution)) resolution = "480p";

                String transcoding_cmd = "transcoding?resolution=" + resolution;
                String transcoding_bitrate_cmd = "transcoding";

                // "Auto" or "-1" leaves the bitrate out of both commands.
                if (!"Auto".equals(bitrate) && !"-1".equals(bitrate)) {
                    transcoding_cmd += "&bitrate=" + bitrate;
                    transcoding_bitrate_cmd += "?bitrate=" + bitrate;
                }
                if (!"Auto".equals(framerate) && !"-1".equals(framerate)) {

                    transcoding_cmd += "&transcoding?framerate=" + framerate;

                    // The separator depends on whether the bitrate already opened the query.
                    // Example: bitrate 500000 and framerate 29970 give
                    // "transcoding?bitrate=500000&framerate=29970"; with bitrate "Auto" it is
                    // "transcoding?framerate=29970".
                    transcoding_bitrate_cmd += (!"Auto".equals(bitrate) && !"-1".equals(bitrate)) ? "&framerate=" + framerate
                            : "?framerate=" + framerate;
                }
                AppController.log("Transcoding Params: " + transcoding_cmd, false, false, false);
                this.sendCommand(transcoding_cmd);
                this.sendCommand(transcoding_bitrate_cmd);
            }

        }

        // Progress is appended only when it is non-zero and neither player flag is set.
        if (currentEvent != null && currentEvent.progress != 0) if (!AppController.getInstance(activity).hdIconEnabled && !AppController.getInstance(activity).isTvhPlayerAlt) strURL += "&progress=" + currentEvent.progress;
        AppController.log("Stream URL: " + strURL, false, false, false);
        intent.setDataAndType(Uri.parse(strURL), "video/*");
        // On Android TV the intent is bound to the VLC package; any exception, such as a missing
        // player, yields false. With a null activity nothing starts, yet true is returned.
        if (AppController.getInstance(activity).isAndroidTvVersion()) {
            boolean success = false;
            try {
                intent.setPackage("org.videolan.vlc");
                if (activity != null) {
                    if (service_name != null) intent.putExtra("title", service_name);
                    activity.startActivity(intent);
                }
                success = true;
            } catch (Exception anfe) {

            }
            return success;
        } else if (AppController.getInstance(activity).isLegacyDevice()) {
            // Legacy devices get a plain view intent with no MIME type, title or startStream
            // handling.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strURL)));
            return true;
        } else {
            return startStream(intent, activity, service_name, strURL, sRef, service_id, currentEvent, zap_before, null, currentEvent != null ? currentEvent.getEventInfo() : "", null, false);
        }
    }


    public final List<ServiceList> getBouquets(Context context, boolean showEmptyBouquets) {

        AppController.log("Get bouquets", false, false, false);

        // A null reply is treated as an empty bouquet list.
        List<ServiceList> bouquets = (List<ServiceList>) requestXml("/web/getservices", new ServiceListHandler(AppController.getInstance(context).getMaxServices()));
        if (bouquets == null) bouquets = new ArrayList<ServiceList>();
        for (ServiceList list : bouquets) {
            String uri = "/web/getservices?sRef=" + list.reference;
            // Demo mode fetches one fixed listing for every bouquet.
            if (AppController.getInstance(context).isDemo()) uri = "/web/getservices_standard";
            else {
                Preferences.getInstance().getBoolean2("DEMO", false);
            }
            List<ServiceItem> services = (List<ServiceItem>) requestXml(uri, new ServiceXmlHandler());
            if (services != null) list.replaceServices(services);
        }
        int size = 0;
        for (ServiceList p : bouquets) {
            size += p.getServices().size();
        }
        // The fallback runs when there are no bouquets or when every bouquet came back with zero
        // services.
        if (bouquets.size() == 0 || size == 0) {
            AppController.log("Workaround: Using alternative bouquet listing", false, false, false);
            bouquets = (List<ServiceList>) requestXml("/web/getallservices", new AllServicesParser(AppController.getInstance(context).getMaxServices()));
        }
        if (bouquets == null) bouquets = new ArrayList<ServiceList>();
        // An exception here still returns whatever list was built so far.
        try {
            // No radio lookup in demo mode or when there are no TV bouquets to add to.
            if (bouquets.size() > 0 && !AppController.getInstance(context).isDemo()) {
                boolean check_radio_bq = Preferences.getInstance().getBoolean2("check_radio_bq", true);

                if (check_radio_bq) {
                    // This reference is already percent-encoded, so it goes into the URI as is.
                    String radioService = "1:7:2:0:0:0:0:0:0:0:%28type%20==%202%29FROM%20BOUQUET%20%22bouquets.radio%22%20ORDER%20BY%20bouquet";
                    String uri = "/web/getservices?sRef=" + radioService;
                    List<ServiceList> radios = (List<ServiceList>) requestXml(uri, new ServiceListHandler(AppController.getInstance(context).getMaxServices()));
                    if (radios == null) radios = new ArrayList<ServiceList>();
                    for (ServiceList list : radios) {
                        // Unlike the TV bouquets, each radio reference is URL-encoded before use.
                        uri = "/web/getservices?sRef=" + DeviceController.urlEncode(list.reference);
                        List<ServiceItem> services = (List<ServiceItem>) requestXml(uri, new ServiceXmlHandler());
                        // A radio bouquet is appended only when its services were fetched, and is
                        // marked radio with a "Radio: " prefix.
                        if (services != null) {
                            list.replaceServices(services);
                            list.setBouquetName("Radio: " + list.bouquetName);
                            list.radio = true;
                            bouquets.add(list);
                        }
                    }
                }
            }

            if (!showEmptyBouquets) {
                // Walking backwards keeps the indices of unvisited bouquets stable while entries
                // are removed.
                for (int i = bouquets.size() - 1; i >= 0; i--) {
                    ServiceList bouquet = bouquets.get(i);
                    if (bouquet.getServices().size() == 0) bouquets.remove(i);
                }
            }
        } catch (Exception ex) {
            androidx.constraintlayout.core.state.f_2.d(ex, new StringBuilder("Error getting bqs: "), false, false, false);
        }

        // Kept in its own try so a failure here still returns the bouquets.
        try {
            resolveAlternativeRefs(bouquets);
        } catch (Exception ex) {
            androidx.constraintlayout.core.state.f_2.d(ex, new StringBuilder("Error replacing bqs: "), false, false, false);
        }
        return bouquets;
    }

    public final boolean checkRecordingDirectories() {
        FtpClient client = openFtpClient();
        // Without an FTP client no flags change and false is returned.
        if (client == null) {
            return false;
        }
        try {
            // Probes run in order; an IOException stops the remaining ones, and flags already set
            // stay true. Flags are only ever set, never cleared.
            if (isSuccessCode(client.changeDirectory("/hdd/movie/"))) Preferences.getInstance().setBoolean("hddMovieExists",true);
            if (isSuccessCode(client.changeDirectory("/media/hdd/movie/"))) Preferences.getInstance().setBoolean("mediaHddMovieExists",true);
            if (isSuccessCode(client.changeDirectory("/hdd/movie/.Trash/"))) Preferences.getInstance().setBoolean("hddTrashDirExists",true);
            if (isSuccessCode(client.changeDirectory("/media/hdd/movie/.Trash/"))) Preferences.getInstance().setBoolean("mediaHddTrashDirExists",true);
            if (isSuccessCode(client.changeDirectory("/hdd/movie/trashcan/"))) Preferences.getInstance().setBoolean("hddTrashcanDirExists",true);
            if (isSuccessCode(client.changeDirectory("/media/hdd/movie/trashcan/"))) Preferences.getInstance().setBoolean("mediaHddTrashcanDirExists",true);
            client.disconnect();
            return true;
        } catch (IOException e) {
            reportError(e.getMessage());
            return false;
        }
    }

    public final String checkReachable() {
        BouquetEntry about = getDeviceAbout();
        if (about != null) {
            return about.description;
        }
        boolean reachable = false;
        final int selected_box = Preferences.getInstance().activeProfile;
        final DeviceController con = getInstance();
        if (AppController.getInstance(null).fullReachCheck || AppController.getInstance(null).dvbSecondFlag) {
            reachable = con.testConnection(Preferences.getInstance().getProfileString(selected_box, "edittext_host_internal"));
        } else {
            int state = con.getPowerState(selected_box);
            // Only -1 and 2 count as unreachable; every other state, 0 included, counts as
            // reachable.
            reachable = (state != -1) && (state != 2);
            if (reachable) {
                AppController.log("isReachableFAST TRUE State: " + state, false, false, false);
            } else
                AppController.log("isReachableFAST FALSE " + Preferences.getInstance().getProfileString(selected_box, "edittext_host_internal"), false, false, false);
        }

        // Callers get the about description, a single space when only the fallback check
        // succeeded, or null when the box is unreachable.
        return reachable ? " " : null;
    }

    public final NetworkInfo loadDeviceInfo() {
        try {
            // boxModel is cleared first and holds the exception message when loading fails.
            boxModel = "";
            NetworkInfo deviceInfo = getDeviceInfoFromSettings();
            return deviceInfo;
        } catch (Exception e) {
            reportError(e.getMessage());
            String version = e.getMessage();
            boxModel = version;
            if ((version != null) && (version.length() > 0)) {
                AppController.log("ERROR: DreamEPGConnection " + version, true, false, false);
            }
            return null;
        }
    }

    public final BouquetEntry getDeviceAbout() {
        try {
            List<BouquetEntry> about = (List<BouquetEntry>) requestXml("/web/about", new AboutParser());
            // Exactly one about entry is required; its entry count becomes tuner_count and its
            // reference becomes devicemodel.
            if (about != null && about.size() == 1) {
                AppController.log("DeviceAbout: " + about.get(0).description, false, false, false);
                Preferences.getInstance().setInt(about.get(0).entries.size(),"tuner_count");
                Preferences.getInstance().setString("devicemodel",about.get(0).reference);
                return about.get(0);
            }
        } catch (Exception ex) {
            androidx.constraintlayout.core.state.f_2.d(ex, new StringBuilder("Exception in getDeviceAbout "), false, false, false);
        }
        AppController.log("DeviceAbout EMPTY", false, false, false);
        return null;
    }

    public final void cleanupTimers() {
        // An empty message clears deviceName without logging.
        reportError("");
        String uri = "/web/timercleanup?cleanup=true";
        requestXml(uri, new LocationRequest("e2simplexmlresult", 1));
    }

    public final NetworkInfo getDeviceInfoFromSettings() {
        boolean https = Preferences.getInstance().getBoolean2("check_https_internal", false);
        return requestDeviceInfo(
                Preferences.getInstance().getString2("edittext_user_internal", ""),
                Preferences.getInstance().getString2("edittext_password_internal", ""),
                Preferences.getInstance().getString2("edittext_host_internal", ""), Preferences.getInstance().getString2("edittext_port_internal", ""), https);
    }

    public final NetworkInfo requestDeviceInfo(String user, String password, String host, String port,
                                          boolean https) {
        AppController.log("Getting device info: " + host + ":" + port + " Username: " + user, false, false, false);
        try {
            List<NetworkInfo> deviceInfo = this.fetchList("/web/deviceinfo", new DeviceInfoParser(),
                    https, user, password, host, port, null, Preferences.getInstance().getBoolean2("check_useauthentication_internal", false), Preferences.getInstance().getString2("session_token", ""),
                    90000);
            // appCore is assigned before the MAC and address steps below, so it keeps this record
            // even when a later step throws and null is returned. Only a reply with exactly one
            // record is accepted.
            if (deviceInfo != null && deviceInfo.size() == 1) {
                appCore = deviceInfo.get(0);
                // A gateway of "DEMO" switches the app into demo mode and marks it connected.
                if (appCore != null && "DEMO".equals(appCore.gateway)) {
                    Preferences.getInstance().setBoolean("DEMO",true);
                    AppController.getInstanceWithoutContext().connected = true;
                }

                if (appCore != null && appCore.getReachableInterfaces() != null && appCore.getReachableInterfaces().size() > 0) {
                    String mac = ((NetworkInterface2) appCore.getReachableInterfaces().get(0)).macAddress;
                    if (mac != null && mac.trim().length() > 0) {
                        // The MAC is stored only the first time, while the resolved IP is
                        // refreshed on every call.
                        if (Preferences.getInstance().getString2("MAC", "").length() == 0)
                            Preferences.getInstance().setString("MAC", mac);
                        // This may need a DNS lookup; if it throws, null is returned.
                        InetAddress inetAddress = InetAddress.getByName(host);
                        Preferences.getInstance().setString("IP", inetAddress.getHostAddress());
                    }
                }

                // Overwrites the same tuner_count key that getDeviceAbout sets.
                if (appCore != null && appCore.items != null) Preferences.getInstance().setInt(appCore.items.size(),"tuner_count");
                return appCore;
            }
        } catch (Exception ex) {
        }
        return null;
    }


    public final boolean zapToService(ServiceItem service) {
        if (service != null) {
            String uri = "web/zap?sRef=" + urlEncode(service.getReference());

            // A non-empty provider is used as the sRef verbatim, unencoded.
            if (service.provider != null && service.provider.length() > 0) {
                uri = "web/zap?sRef=" + service.provider;
            }

            List<RemoteControlResult> result = (List<RemoteControlResult>) requestXml(uri, new LocationRequest("e2simplexmlresult", 1));
            // Only a single result counts; its text is kept in deviceName.
            if (result != null && result.size() == 1) {
                deviceName = result.get(0).resultText;
                AppController.log("Zapped to: " + service.serviceName + " -> " + deviceName, false, false, false);
                return result.get(0).result;
            }

        }
        return false;
    }

    public final List<EpgEvent> getEpgEvents(ServiceItem service, boolean zeroEpgGetFirst, boolean isEpgNowNext) {
        // Opening the streaming port makes the box tune to the service; the stream is held for two
        // seconds, followed by a further three-second wait. Failures are only logged and the EPG
        // request still runs.
        if (isEpgNowNext) {
            try {
                boolean https = Preferences.getInstance().getBoolean2("check_https_internal",false);
                // The streaming port defaults to 8001, separate from the web port used below.
                String varurl = DeviceController.buildUrl(Preferences.getInstance().getString2("edittext_host_internal",""), Preferences.getInstance().getString2("edittext_port_streaming_service","8001"), https) + "/"
                        + DeviceController.urlEncode(service.getReference());
                URL url = new URL(varurl);
                AppController.log("Zap stream before " + service.getReference(), false, false, false);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.setReadTimeout(3000);
                    urlConnection.connect();
                    InputStream in = urlConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(in);
                    try {
                        Thread.sleep(2000);
                    } finally {
                        bis.close();
                    }
                } finally {
                    urlConnection.disconnect();
                }
                Thread.sleep(3000);
            } catch (Exception e) {
                AppController.logException("Exception in getEventList", e);
            }

        } else {


            boolean wokeUp = false;
            // When the zap fails or isPoweredOn() returns true, state 5 is sent and the zap
            // repeated; state 6 follows after the wait.
            if (zeroEpgGetFirst) {

                boolean zapped = zapToService(service);
                if (!zapped || isPoweredOn()) {
                    AppController.log("Box is in standby. Waking up...", false, false, false);
                    setPowerState(5);
                    zapToService(service);
                    wokeUp = true;
                }
                try {
                    // The five-second pause sits between the zap and the EPG request below.
                    Thread.sleep(5000);
                } catch (InterruptedException ignored) {
                }

                if (wokeUp) {
                    AppController.log("Box was in standby. Going to sleep...", false, false, false);
                    setPowerState(6);
                }
            }
        }

        String uri = "/web/epgservice?sRef=" + urlEncode(service.getReference());
        // A non-empty provider replaces the encoded reference and is sent without encoding, as in
        // zapToService.
        if (service.provider != null && service.provider.length() > 0) {
            uri = "/web/epgservice?sRef=" + service.provider;
        }

        List<EpgEvent> events = callUrlForObjects(uri, new EventParser("e2event", false),
                Preferences.getInstance().getBoolean2("check_https_internal", false),
                Preferences.getInstance().getString2("edittext_user_internal", ""),
                Preferences.getInstance().getString2("edittext_password_internal", ""),
                Preferences.getInstance().getString2("edittext_host_internal", ""),
                Preferences.getInstance().getString2("edittext_port_internal", ""), null,
                Preferences.getInstance().getBoolean2("check_useauthentication_internal", false),
                Preferences.getInstance().getString2("session_token", ""), 90000);

        // Demo mode: lay the events out in consecutive two-hour slots starting at the current hour
        if (AppController.getInstanceWithoutContext().isDemo()) {
            // Milliseconds are not cleared. Example: at 14:37 the first event runs 14:00-16:00 and
            // the second 16:00-18:00.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            for (EpgEvent event : events) {
                event.setStartTime(cal.getTime());
                cal.add(Calendar.MINUTE, 120);
                event.setEndTime(cal.getTime());
            }
        }

        return events;
    }


}
