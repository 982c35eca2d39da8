package app.epg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.model.EpgEvent;
import app.model.NetworkInfo2;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.TimerName;


import app.main.MainActivity;
import app.main.Preferences;

import de.zenrotec.dreamepg.player.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import app.ftp.FtpClient;
import app.parser.LocationRequest;
import app.parser.RemoteControlResult;
import app.parser.ServiceReferenceHandler;
import app.parser.TagHandler;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.IO;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import api.MovieInfoSave;
import api.MovieTagsCheck;
import java.io.ByteArrayInputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import android.content.Context;
import app.api.JsonApiRequest;
import app.api.JsonResultParser;
import app.database.DatabaseHelper;
import app.model.BouquetEntry;
import app.model.ResultParser;
import app.model.TimerSettings;
import app.parser.BaseXmlHandler;
import app.parser.FrontendStatusHandler;
import app.parser.ServiceXmlHandler;
import app.timers.TimerEntry;
import java.net.HttpURLConnection;
import android.util.JsonReader;
import app.json.ApiRequest;
import app.parser.SessionId;
import app.parser.SessionIdHandler;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import app.model.PowerState;
import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerFilter;
import app.json.JsonTimerHandler;
import app.parser.ServiceListHandler;
import app.parser.TimerXmlHandler;
import java.util.Calendar;
import app.ftp.FileEntry;
import app.remote.ImageSource;
import java.util.HashMap;
import android.net.Uri;
import app.model.NetworkInterface2;
import app.parser.AboutParser;
import app.parser.AllServicesParser;
import app.parser.DeviceInfoParser;
import app.parser.EventParser;
import app.webif.RawResultParser;
import java.net.URL;
import app.model.LocationList;
import app.model.Movie;
import app.model.MovieInfo;
import app.parser.MovieXmlHandler;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import digest.DigestAuth;
import digest.DigestParams;
import listeners.Base64Encoder;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("DefaultLocale")
public class DreamEpgConnection {
    public static DreamEpgConnection instance = null;

    public String hostName;
    public static String currentDir = "";

    public ArrayList cachedList;
    public static int retryCount = 0;

    public Resources resources;

    public boolean authPending = false;

    public static String authPrefix = null;

    public NetworkInfo2 appCore;

    public String deviceName = "Unknown";

    public String boxModel = "Unknown";

    public StringBuilder buffer = new StringBuilder();
    public SAXParser saxparser = null;

    public boolean busy = false;


    public DreamEpgConnection() {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // If the parser cannot be created, saxparser stays null.
        factory.setNamespaceAware(true);
        try {
            this.saxParser = this.saxparser = factory.newSAXParser();
        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        }
    }

    public static boolean containsGroup(List<TimerName> currentTimerGroups, TimerName timerGroup) {
        if (currentTimerGroups == null)
            return false;
        for (TimerName timerName : currentTimerGroups) {
            // Groups match by name alone.
            if (timerName.name.equals(timerGroup.name))
                return true;
        }
        return false;
    }

    public static String getInternalUrl() {
        String url;
        boolean useSSLInternal = Preferences.getInstance().getBoolean2("check_https_internal", false);
        String hostName = Preferences.getInstance().getString2("edittext_host_internal", "");
        String hostPort = Preferences.getInstance().getString2("edittext_port_internal", "");
        url = buildUrl(hostName, hostPort, useSSLInternal);

        return url;
    }

    public static String buildUrl(String base, String port, boolean https) {
        String proxyHostUrl = base;
        if (https) {
            if (!proxyHostUrl.toLowerCase().startsWith("http://")) {
                if (!proxyHostUrl.toLowerCase().startsWith("https://"))
                    proxyHostUrl = "https://" + proxyHostUrl;
            } else
                proxyHostUrl = proxyHostUrl.replace("http://", "https://");
        } else {
            if (!proxyHostUrl.toLowerCase().startsWith("http://"))
                proxyHostUrl = "http://" + proxyHostUrl;
        }

        String hostUrl;

        if (https) {
            // Only https falls back to a default port.
            if (port.length() == 0)
                port = "443";

            hostUrl = proxyHostUrl + ":" + port;
        } else
            hostUrl = proxyHostUrl + ":" + port;

        return hostUrl;
    }

    public static boolean startStream(Intent streamIntent, Activity activity, String title,
                                      String url, String sRef, String filename, EpgEvent currentEvent,
                                      boolean premium, String serviceReference, String serviceName, String bouquetName, boolean isIptv) {
        Intent streamIntentChooser = streamIntent;
        try {
            String streamPlayer = Preferences.init(activity).getString2("global_player", "Internal");
            // When MainActivity.counter is 1 the player counts as installed, and further down it
            // is forced to Ask.
            boolean installed = MainActivity.counter == 1 || AppController.getInstance(activity).isPackageInstalled(streamPlayer);

            // The saved-locations path runs for Internal, EXO and SOFTWARE, and for any player
            // that is not installed. Ask and System always go to the intent path, even if their
            // package is missing.
            if (("Internal".equals(streamPlayer) || "EXO".equals(streamPlayer) || "SOFTWARE".equals(streamPlayer) || !installed)
                    && !"Ask".equals(streamPlayer) && !"System".equals(streamPlayer)) {
                String duration = "";
                String start = "";
                String end = "";
                String next = "";
                String bouquetName2 = "";
                String progress = "0";

                if (currentEvent != null) {
                    // Duration is divided by 60, so 5400 is stored as "90".
                    duration = currentEvent.duration / 60 + "";
                    start = currentEvent.getStartTime() + "";
                    end = currentEvent.getEndTime() + "";
                    if (currentEvent.nextEvent != null)
                        next = currentEvent.nextEvent.getTitle();
                }

                if (currentEvent != null) {
                    if (currentEvent.bouquetName != null)
                        bouquetName2 = currentEvent.bouquetName;
                    else {
                        ServiceList entry = AppController.getInstance(activity).findBouquetById(currentEvent.bouquetId);

                        if (entry != null)
                            bouquetName2 = entry.bouquetName;
                    }
                } else if (serviceReference != null) {
                    // Find the bouquet that contains the given service reference
                    ServiceList bouquet = null;
                    try {
                        Iterator<ServiceList> iterator = AppController.getInstance(activity).getBouquets().iterator();
                        // The labelled break stops at the first bouquet that lists the reference.
                        // Any failure during the search leaves the bouquet name empty.
                        search:
                        while (iterator.hasNext()) {
                            ServiceList currentBouquet = iterator.next();
                            for (Object service : currentBouquet.getServices()) {
                                if (serviceReference.equals(((ServiceItem) service).getServiceRef())) {
                                    bouquet = currentBouquet;
                                    break search;
                                }
                            }
                        }
                    } catch (Exception e) {
                        bouquet = null;
                    }
                    if (bouquet != null)
                        bouquetName2 = bouquet.bouquetName;
                }

                if (currentEvent != null)
                    progress = currentEvent.progress + "";

                // A filename wins over sRef. The third field marks the kind as "movie", "svc" or
                // "iptv", and the other 13 positions stay the same in all three lists.
                if (filename != null && filename.length() > 0) {
                    AppController.getInstance(activity).saveLocations(Arrays.asList(title, url, "movie", filename,
                            serviceName, duration, start, end, next, bouquetName2,
                            Boolean.valueOf(premium).toString(), serviceReference, progress, bouquetName), "STREAM_PLAYER");
                } else if (sRef != null) {
                    AppController.getInstance(activity).saveLocations(Arrays.asList(title, url, "svc", sRef,
                            serviceName, duration, start, end, next, bouquetName2,
                            Boolean.valueOf(premium).toString(), serviceReference, progress, bouquetName), "STREAM_PLAYER");
                } else {
                    AppController.getInstance(activity).saveLocations(Arrays.asList(title, url, "iptv", null,
                            serviceName, duration, start, end, next, bouquetName2,
                            Boolean.valueOf(premium).toString(), serviceReference, progress, bouquetName), "STREAM_PLAYER");
                }

                return true;
            }

            // Extras go on the base intent before it may be wrapped in a chooser, and again on the
            // wrapper below.
            putStreamExtras(streamIntent, title, sRef, filename, currentEvent, url, isIptv, !AppController.getInstance(activity).isOldVersion());
            if (MainActivity.counter == 1)
                streamPlayer = "Ask";

            // System leaves the intent without a package. A chooser is used for Ask and for an
            // empty or uninstalled player name.
            if (!"System".equals(streamPlayer)) {
                if ("Ask".equals(streamPlayer)) {
                    streamIntentChooser = Intent.createChooser(streamIntent, activity.getString(R.string.stream_with));
                } else if (streamPlayer != null && streamPlayer.length() > 0 && AppController.getInstance(activity).isPackageInstalled(streamPlayer)) {
                    streamIntent.setPackage(streamPlayer);
                } else {
                    streamIntentChooser = Intent.createChooser(streamIntent, activity.getString(R.string.stream_with));
                }
            }

            putStreamExtras(streamIntentChooser, title, sRef, filename, currentEvent, url, isIptv, !AppController.getInstance(activity).isOldVersion());

            if (activity != null && streamIntentChooser != null)
                activity.startActivity(streamIntentChooser);

            return true;
        } catch (Exception e) {
            // If anything above throws, a chooser around the last intent built is tried once.
            // Returns false only if that also fails.
            try {
                Intent chooser = Intent.createChooser(streamIntentChooser, activity.getString(R.string.stream_with));
                putStreamExtras(chooser, title, sRef, filename, currentEvent, url, isIptv, !AppController.getInstance(activity).isOldVersion());
                activity.startActivity(chooser);
                return true;
            } catch (Exception e2) {
            }
        }

        return false;
    }

    public static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();

        // Reads only what available() reports without blocking and stops at the first 0. Each byte
        // becomes one char with no charset decoding.
        while (is.available() > 0) {
            sb.append((char) is.read());
        }

        return sb.toString();
    }
    
    public static String[] parseMacAddress(String macStr) {

        macStr = macStr.replace(";", ":");

        StringBuilder macStrB = new StringBuilder();

        // Twelve letters or digits with no separators get a colon after every pair, so
        // "001122AABBCC" becomes "00:11:22:AA:BB:CC". Non-hex letters then fail the pattern below
        // and throw.
        if (macStr.matches("([a-zA-Z0-9]){12}")) {

            for (int i = 0; i < macStr.length(); i++) {
                if (i > 1 && i % 2 == 0)
                    macStrB.append(":");
                macStrB.append(macStr.charAt(i));
            }
        } else {
            macStrB = new StringBuilder(macStr);
        }

        Pattern macPattern = Pattern.compile("((([0-9a-fA-F]){2}[-:]){5}([0-9a-fA-F]){2})");
        Matcher matcher = macPattern.matcher(macStrB.toString());

        if (matcher.find()) {
            String mac = matcher.group();
            // Always six hex pairs, split on either ':' or '-'.
            String[] macBytes = mac.split("(\\:|\\-)");

            return macBytes;
        }

        throw new IllegalArgumentException("Invalid MAC address");
    }

    public static boolean sendWakeOnLan(String hostname, String macAddress) {

        AppController.log("Sending wake on LAN to IP " + hostname + " MAC " + macAddress, false, false, false);

        if (hostname != null && hostname.contains(".")) {
            // Send to the broadcast address of the host's subnet
            hostname = hostname.substring(0, hostname.lastIndexOf(".")) + ".255";
        }

        try {
            macAddress = formatMacAddress(macAddress);

            String[] macBytes = parseMacAddress(macAddress);

            byte[] bytes = new byte[6];

            for (int i = 0; i < 6; i++) {
                bytes[i] = (byte) Integer.parseInt(macBytes[i], 16);
            }

            // Magic packet: six 0xFF bytes followed by the MAC repeated 16 times
            byte[] bytes2 = new byte[102];

            for (int i = 0; i < 6; i++) {
                bytes2[i] = (byte) 0xff;
            }
            // This gives 6 + 16 × 6 = 102 bytes, sent by UDP to port 9.
            for (int i = 6; i < bytes2.length; i += 6) {
                System.arraycopy(bytes, 0, bytes2, i, 6);
            }

            InetAddress address = InetAddress.getByName(hostname);

            DatagramPacket packet = new DatagramPacket(bytes2, bytes2.length, address, 9);

            DatagramSocket socket = new DatagramSocket();
            try {
                socket.send(packet);
            } finally {
                socket.close();
            }
            AppController.log("Sent WOL to IP " + hostname + " MAC: " + macAddress, false, false, false);
        } catch (Exception e) {
            // Any failure in parsing, resolving or sending is logged and reported as false.
            AppController.log("Exception sending WOL " + e.getMessage(), false, false, false);
            return false;
        }

        return true;
    }

    public static ArrayList listDirsRecursive(String file, FtpClient ftp) {

        ArrayList al = new ArrayList();

        // Paths are listed before their subfolders, each with a trailing separator. Entries named
        // "." and ".." are skipped, so the recursion cannot loop on them.
        if (!file.endsWith("/") && !file.endsWith("\\")) {
            file += "/";
        }

        al.add(file);
        String nextFile = file;

        try {
            for (FileEntry currentFile : ftp.listFiles(nextFile)) {

                // Only entries whose type equals 1 are descended into.
                boolean isFolder = currentFile.type == 1;

                if (isFolder && !currentFile.name.equalsIgnoreCase(".") && !currentFile.name.equalsIgnoreCase("..")) {
                    List recurList = listDirsRecursive(nextFile + currentFile.name, ftp);
                    al.addAll(recurList);
                }
            }

        } catch (Exception e) {
            // A listing failure is logged, and the folders collected so far are still returned.
            AppController.logException("Exception in getDirsRecursive " + nextFile, e);
        }

        return al;
    }

    public static String getIptvUrl(String ref, String suffix) {
        try {
            // try to convert URL that looks strange
            if (ref != null) {
                if (ref.startsWith("4097")) {
                    ref = ref.substring(23);
                    ref = URLDecoder.decode(ref, "UTF-8");
                } else
                    ref = URLDecoder.decode(ref, "UTF-8");

                // The cut keeps the scheme by starting one character after the colon.
                if (ref.contains(":http"))
                    ref = ref.substring(ref.indexOf(":http") + 1); // IPTV
                else if (ref.contains(":rts"))
                    ref = ref.substring(ref.indexOf(":rts") + 1); // IPTV (and other
                // services?)

                if (ref.contains(".ts:"))
                    ref = ref.substring(0, ref.lastIndexOf(".ts:") + 3);

                if (suffix != null && ref.endsWith(":" + suffix))
                    ref = ref.substring(0, ref.lastIndexOf(":" + suffix));
            }
        } catch (Exception e) {
            // On failure, whatever has been converted so far is returned. A null ref comes back as
            // null.
            AppController.log("getIPTVURL Error" + e.getMessage(), false, false, false);
        }

        return ref;
    }

    public static DreamEpgConnection getInstance() {
        // Creates the shared instance on the first call and returns the same one afterwards.
        if (instance == null) {
            instance = new DreamEpgConnection();
        }
        return instance;
    }

    public static void putStreamExtras(Intent intent,
                                       String title, String sRef, String filename, EpgEvent currentEvent,
                                       String url, boolean isIptv, boolean isPremium) {
        if (intent != null) {
            if (title != null)
                intent.putExtra("title", title);

            if (url != null)
                intent.putExtra("url", url);

            // An explicit sRef takes precedence over the event's own service reference.
            if (sRef != null) {
                intent.putExtra("svcRef", sRef);
                AppController.log("Stream intent sRef " + sRef, false, false, false);

            } else if (currentEvent != null && currentEvent.getServiceRef() != null) {
                intent.putExtra("svcRef", currentEvent.getServiceRef());
                AppController.log("Stream intent sRef2 " + currentEvent.getServiceRef(), false, false, false);
            }

            if (filename != null)
                intent.putExtra("file", filename);

            // Duration goes in only when it is at least one minute. Start and end go in only when
            // positive.
            if (currentEvent != null && currentEvent.duration / 60 > 0)
                intent.putExtra("duration", currentEvent.duration / 60 + "");

            if (currentEvent != null && currentEvent.getStartTime() > 0)
                intent.putExtra("start", currentEvent.getStartTime() + "");

            if (currentEvent != null && currentEvent.getEndTime() > 0)
                intent.putExtra("end", currentEvent.getEndTime() + "");

            if (currentEvent != null && currentEvent.getServiceName() != null)
                intent.putExtra("svcName", currentEvent.getServiceName());

            if (currentEvent != null && currentEvent.nextEvent != null)
                intent.putExtra("title_next", currentEvent.nextEvent.getTitle());

            // Progress is only sent when there is a next event.
            if (currentEvent != null && currentEvent.nextEvent != null)
                intent.putExtra("progress", currentEvent.progress + "");

            if (isIptv)
                intent.putExtra("iptv", "1");

            if (isPremium && currentEvent != null)
                intent.putExtra("premium", currentEvent.getPremium());

            if (currentEvent != null) {
                if (currentEvent.bouquetName != null) {
                    intent.putExtra("bq", currentEvent.bouquetName);
                    AppController.log("Stream intent bouquet " + currentEvent.bouquetName, false, false, false);
                } else {
                    // Bouquet names found through bouquetId are used only when the event carries
                    // no name.
                    ServiceList entry = AppController.getInstance(null).findBouquetById(currentEvent.bouquetId);

                    if (entry != null) {
                        intent.putExtra("bq", entry.bouquetName);
                        AppController.log("Stream intent 2 " + entry.bouquetName, false, false, false);
                    }
                }
            }
        }
    }

    public static String buildPngName(String sRef, boolean isTv, boolean removeAlternative) {
        // split drops trailing empty fields. "1:0:19:132F:3EF:1:C00000:0:0:0:" with isTv becomes
        // "1_0_2_132F_3EF_1_C00000_0_0_0.png". References with fewer than three fields give
        // ".png".
        String[] sRefParts = sRef.split(":");
        StringBuilder sb = new StringBuilder();

        if (sRefParts != null && sRefParts.length > 2) {
            int counter = 0;

            for (String currentPart : sRefParts) {

                if (counter == 2) {
                    if (isTv)
                        sb.append("2");
                    else
                        sb.append("1");
                } else
                    sb.append(currentPart);

                if (counter < sRefParts.length - 1)
                    sb.append(":");

                counter++;
            }
        }

        String pngName = sb.toString();

        // Everything from the first "::" onward is cut.
        if (removeAlternative && pngName.contains("::"))
            pngName = pngName.substring(0, pngName.indexOf("::"));

        pngName = pngName.replace(":", "_") + ".png";

        return pngName;
    }

    public static int calculateSampleSize(BitmapFactory.Options bitmapFactoryOptions,
                                          int requestedWidth, int requestedHeight, boolean keepAspectRatio, int maxMemory) {
        int inSampleSize = 1;

        final int height = bitmapFactoryOptions.outHeight;
        final int width = bitmapFactoryOptions.outWidth;

        // Known thumbnail widths get fixed sample sizes. Widths 300 and 400 stay full size for
        // 220, and 800 is halved. Any other width falls through to the general calculation below.
        if (requestedWidth == 220) {

            if (width <= 220) {
                inSampleSize = 1;
                return inSampleSize;
            }

            if (width == 300) {
                inSampleSize = 1;
                return inSampleSize;
            }

            if (width == 400) {
                inSampleSize = 1;
                return inSampleSize;
            }

            if (width == 800) {
                inSampleSize = 2;
                return inSampleSize;
            }
        }

        if (requestedWidth == 100) {

            if (width <= 100) {
                inSampleSize = 1;
                return inSampleSize;
            }

            if (width == 220) {
                inSampleSize = 2;
                return inSampleSize;
            }

            if (width == 400) {
                inSampleSize = 4;
                return inSampleSize;
            }

            if (width == 800) {
                inSampleSize = 8;
                return inSampleSize;
            }
        }

        // Worked case: 1000x600 asked at 200x120 halves to 500x300. The loop doubles 1, 2, 4 and
        // stops when 500/4 = 125 drops below 200. With keepAspectRatio, 125 is not 200, so the
        // result becomes 8.
        if (height > requestedHeight || width > requestedWidth) {
            // Largest power of two that keeps both halved sides at or above the requested size
            final int heightHalf = height / 2;
            final int widthHalf = width / 2;

            while (heightHalf / inSampleSize >= requestedHeight
                    && widthHalf / inSampleSize >= requestedWidth) {
                inSampleSize *= 2;
            }

            if (keepAspectRatio && (widthHalf / inSampleSize != requestedWidth))
                inSampleSize *= 2;
        }

        // Halve once more if the scaled width still exceeds the limit
        if (width / inSampleSize > maxMemory)
            inSampleSize *= 2;
        return inSampleSize;
    }

    public static Bitmap getSafeBitmap(ImageSource bitmapUrl, FtpClient client, String url,
                                       int requestedWidth, boolean keepAspectRatio, int maxMemory) {

        Bitmap bitmapToReturn = null;

        try {
            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            bitmapFactoryOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(bitmapUrl, null, bitmapFactoryOptions);
            final int height = bitmapFactoryOptions.outHeight;
            final int width = bitmapFactoryOptions.outWidth;

            if (width > requestedWidth) {

                // The bounds-only decode has already consumed the stream, so every real decode
                // below first calls client.finishTransfer(), closes it and reopens the file with client.findFile(url).
                // Integer division: width 1000, height 600, requestedWidth 220 gives 1000/220 = 4
                // and a requested height of 150. Width above requestedWidth keeps the divisor at
                // least 1.
                int requestedHeight = height / (width / requestedWidth);

                int inSampleSize = calculateSampleSize(
                        bitmapFactoryOptions,
                        requestedWidth, requestedHeight, keepAspectRatio,
                        maxMemory);

                bitmapFactoryOptions.inSampleSize = inSampleSize;

                bitmapFactoryOptions.inJustDecodeBounds = false;
                client.finishTransfer();
                bitmapUrl.close();
                bitmapUrl = client.findFile(url);
                bitmapToReturn = BitmapFactory.decodeStream(bitmapUrl, null, bitmapFactoryOptions);

            } else {
                bitmapFactoryOptions.inJustDecodeBounds = false;

                client.finishTransfer();
                bitmapUrl.close();
                bitmapUrl = client.findFile(url);
                bitmapToReturn = BitmapFactory.decodeStream(bitmapUrl, null, bitmapFactoryOptions);
            }

            // Retries the decode once with the same options. A second null is returned as is.
            if (bitmapToReturn == null) {
                AppController.log("Error in getSafeBitmap, result was null, using fallback " + url, false, false, false);

                client.finishTransfer();
                bitmapUrl.close();
                bitmapUrl = client.findFile(url);
                bitmapToReturn = BitmapFactory.decodeStream(bitmapUrl, null, bitmapFactoryOptions);
            }

        } catch (Exception ex) {
            AppController.logException("Error getSafeBitmap", ex);
            return null;

        } finally {
            // Runs on every path, including after a stream that was already closed and reopened
            // above.
            bitmapUrl.close();
        }

        return bitmapToReturn;
    }

    public static String encodeUmlauts(String srcString) {
        if (srcString == null)
            return "";

        String tempString = srcString;

        // Each of ä, ü, ö, ß, Ä, Ü, Ö becomes the two characters its UTF-8 bytes show when read as
        // Windows-1252. For example, "ä" becomes "Ã¤".
        tempString = tempString.replace("\u00e4", "\u00c3\u00a4");
        tempString = tempString.replace("\u00fc", "\u00c3\u00bc");
        tempString = tempString.replace("\u00f6", "\u00c3\u00b6");
        tempString = tempString.replace("\u00df", "\u00c3\u0178");
        tempString = tempString.replace("\u00c4", "\u00c3\u201e");
        tempString = tempString.replace("\u00dc", "\u00c3\u0153");
        tempString = tempString.replace("\u00d6", "\u00c3\u2013");

        return tempString;
    }

    public static String getStreamContent(BufferedInputStream bis) throws IOException {

        StringBuilder sb = new StringBuilder();

        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(bis, "UTF-8"));

            String line = null;
            // Every line, the last one included, gets a '\n'. The stream is not closed here.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (OutOfMemoryError e) {
            AppController.log("Exception getStreamContent: Out of memory", false, false, false);

            // Running out of memory gives an empty string, not the partial text.
            return "";
        }

        String retVal = sb.toString();

        return retVal;
    }




    private final static String DEFAULT_DEVICE_NAME = "Unknown";
    public static int counter;
    public ArrayList items;
    public StringBuilder sb = new StringBuilder();

    public final boolean executeSshCommand(String command) {
        AppController.log("Executing SSH command! " + command, false, false, false);

        sb = new StringBuilder();

        Session session = null;
        Channel channel = null;
        try {

            String hostname = Preferences.getInstance().getString2("edittext_host_internal", "");
            String password = Preferences.getInstance().getString2("edittext_password_ftp", "");

            // Check that the SSH port is reachable before opening a session
            Socket s = new Socket();
            int timeout = (int) TimeUnit.SECONDS.toMillis(5);
            s.connect(new InetSocketAddress(hostname, 22), timeout);
            s.close();

            JSch jsch = new JSch();

            if (hostname == null) {
                throw new JSchException("host must not be null.");
            }

            session = jsch.getSession(Preferences.getInstance().getString2("edittext_user_ftp", ""), hostname, 22);
            session.setPassword(password);

            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "no");
            session.setConfig(config);

            session.connect(session.getTimeout());
            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(command);

            // Route error output to System.err
            ChannelExec aChannelExec = (ChannelExec) channel;
            PrintStream anErrorStream = System.err;
            aChannelExec.setErrStream(anErrorStream);

            InputStream in = channel.getInputStream();
            InputStream err = ((ChannelExec) channel).getErrStream();

            channel.connect(0);

            while (!channel.isClosed()) {

                String out = readStream(in);

                if (out != null && out.trim().length() > 0) {
                    sb.append(out);
                    sb.append("\n");
                }

            }

            String out = readStream(in);

            if (out != null && out.trim().length() > 0) {
                sb.append(out);
            }

            int returnValue = channel.getExitStatus();

            channel.disconnect();
            session.disconnect();

            if (returnValue == 1) {
                String errors = readStream(err);
                AppController.log("ERROR: Executing SSH command finished with exit status 1! " + command + " Response: " + sb.toString().trim() + errors, false, false, false);
                return false;
            }

            AppController.log("Executing SSH command finished successfully! " + command + " Response: " + sb.toString(), false, false, false);
            return true;
        } catch (Exception e) {
            AppController.log("Exception SSH: " + e.getMessage(), false, false, false);
            return false;
        } finally {
            if (channel != null)
                channel.disconnect();
            if (session != null)
                session.disconnect();
        }
    }

    /**
     * Starts a stream on the receiver.
     * @param activity Parent activity
     * @return true if call returned without errors
     */
    public final boolean playOnReceiver(Activity activity) {

        String ref = "4097:0:1:0:0:0:0:0:0:0:null:null";
        String apiUrl = "/web/mediaplayerplay?file=" + ref;

        List<?> checkResult = null;

        boolean successful = false;

        if (Preferences.init(activity) != null) {
            // Check result: use XML parser
            checkResult = requestXml(apiUrl, new LocationRequest("e2simplexmlresult", 1));

            // Check for success (<e2state>)
            if (checkResult != null && checkResult.size() == 1) {
                // Remember device name
                deviceName = ((RemoteControlResult) checkResult.get(0)).resultText;
                successful = ((RemoteControlResult) checkResult.get(0)).result;

                AppController.log("Played stream on receiver: " + ref + " -> " + deviceName, false, false, false);
            }
        }

        return successful;
    }

    public final boolean copyMovie(String from, String to, Long movieSize) {

        String camera = from.substring(0, from.lastIndexOf("/") + 1);
        String title = from.substring(from.lastIndexOf("/") + 1);

        String extension = from.substring(from.lastIndexOf("."));
        title = title.replace(extension, ".");

        if (!to.endsWith("/")) {
            to += "/";
        }

        if (!camera.endsWith("/")) {
            camera += "/";
        }

        // Get free space in destination
        long freeSpace = -1;

        try {

            executeSshCommand("df " + shellQuote(to));

            String dfResult = sb.toString();

            String[] rows = dfResult.split("\n");

            if (rows.length > 1) {

                search:
                for (int r = 1; r < rows.length; r++) {

                    String[] cols = rows[r].split(" ");

                    for (int c = 0; c < cols.length; c++) {
                        if (cols[c].contains("%")) {

                            // The available size is the last non-empty column before the percentage
                            int sizeIndex = c - 1;
                            while (sizeIndex >= 0 && cols[sizeIndex].trim().length() == 0) {
                                sizeIndex--;
                            }

                            String sizeString = cols[sizeIndex].trim();

                            try {
                                freeSpace = Long.parseLong(sizeString) * 1000;
                                break search;
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppController.log("getFreeSpace Exception " + e.getMessage(), false, false, false);
        }

        AppController.log("Free space in destination is " + freeSpace + " " + to, false, false, false);

        if (movieSize != null) {
            AppController.log("Moviesize is " + movieSize + " " + from, false, false, false);
        }

        // Not enough free space??
        if (movieSize != null && movieSize > freeSpace && freeSpace >= 0) {
            return false;
        }

        return executeSshCommand("cp " + shellQuote(camera + title) + "* " + shellQuote(to));
    }

    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public final boolean renameMovie(String ftpLocation, String reference, String oldTitle, String title, String tags, boolean add, boolean delete) {

        boolean successful = false;

        if (tags == null) {

            if (!reference.toLowerCase().endsWith(".ts")) {
                //Remove extension
                if (title.indexOf(".") > 0) {
                    title = title.substring(0, title.lastIndexOf("."));
                }
            }

            // Check
            String apiUrl = "web/movierename?sRef=" + urlEncode(reference) + "&newname=" + urlEncode(title);
            List<?> checkResult = requestXml(apiUrl, new LocationRequest("e2simplexmlresult", 1));

            // Check for success (<e2state>)
            if (checkResult != null && checkResult.size() == 1) {
                deviceName = ((RemoteControlResult) checkResult.get(0)).resultText;
                successful = ((RemoteControlResult) checkResult.get(0)).result;
            }

            if (successful) {
                return true;
            } else {
                AppController.log("Movie renaming using API failed, try with FTP.", false, false, false);
            }
        } else {

            boolean apiAvailable = false;
            try {
                apiAvailable = requestJson("/api/movietags", new MovieTagsCheck()) != null;
            } catch (Exception e) {
            }

            if (apiAvailable) {
                // Get current tags
                String apiUrl = "/web/movietags?sref=" + urlEncode(reference);

                List<?> getresult = null;
                try {
                    getresult = requestXml(apiUrl, new TagHandler());
                } catch (Exception e) {

                }

                ArrayList<TimerName> delete2 = new ArrayList<>();
                ArrayList<TimerName> add2 = new ArrayList<>();

                String[] tags2 = tags.split(" ");
                ArrayList<TimerName> tags3 = new ArrayList<>();

                for (String x : tags2) {
                    TimerName t = new TimerName();
                    t.name = x;
                    tags3.add(t);
                }

                for (String f : tags2) {
                    TimerName t = new TimerName();
                    t.name = f;
                    // Deleting takes the tags the movie has; adding or replacing the ones it lacks.
                    if (containsGroup((List<TimerName>) getresult, t) == delete) {
                        if (delete) {
                            delete2.add(t);
                        } else {
                            add2.add(t);
                        }
                    }
                }

                if (getresult != null) {
                    for (TimerName x : (List<TimerName>) getresult) {
                        if (!containsGroup(tags3, x)) {
                            if (!add && !delete) {
                                delete2.add(x);
                            }
                        }
                    }
                }

                // Add tags
                for (TimerName x : add2) {
                    addMovieTags(x, reference);
                }

                for (TimerName x : delete2) {
                    deleteMovieTags(x, reference);
                }

                return true;
            } else {
                AppController.log("Movie tags using API failed, try with FTP.", false, false, false);
            }
        }

        String remote = ftpLocation;
        remote += ".meta";

        // Remove file name from destination
        String path = remote.substring(0, remote.lastIndexOf("/"));

        // Extract plain file name
        String baseName = remote.substring(remote.lastIndexOf("/") + 1);

        FtpClient ftpClient2 = openFtpClient();
        if (ftpClient2 != null) {

            InputStream is = null;
            try {

                // Read meta data from file
                ftpClient2.prepareSession();
                ftpClient2.configureConnection();
                ftpClient2.configureTransfer();
                is = ftpClient2.openInputStream(remote);

                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder out = new StringBuilder();
                    String newLine = System.getProperty("line.separator");

                    String line = null;
                    int n = 0;

                    while ((line = reader.readLine()) != null) {
                        if (tags != null && n == 4) {
                            if (add) {
                                // Append tags
                                out.append(line);
                                out.append(" ");
                                out.append(tags);
                            } else if (delete) {
                                // Delete tags

                                StringBuilder tagsR = new StringBuilder();

                                String[] tagsToRemove = tags.split(" ");
                                String[] existingTags = line.split(" ");

                                ArrayList<String> tagsToRemove2 = new ArrayList<>();
                                tagsToRemove2.addAll(Arrays.asList(tagsToRemove));

                                for (String x : existingTags) {
                                    if (!tagsToRemove2.contains(x)) {
                                        if (tagsR.toString().length() > 0) {
                                            tagsR.append(" ");
                                        }
                                        tagsR.append(x);
                                    }
                                }

                                // Add remaining tags
                                out.append(tagsR.toString());

                            } else {
                                // Replace tags
                                out.append(tags);
                            }
                        } else if (oldTitle != null && title != null && n == 1 && line.equals(oldTitle)) {
                            // Replace title
                            out.append(title);
                        } else {
                            out.append(line);
                        }

                        out.append(newLine);
                        n++;
                    }

                    // Close input stream
                    ftpClient2.completePendingCommand();
                    is.close();
                    is = null;

                    ftpClient2.disconnect();

                    ftpClient2 = openFtpClient();
                    ftpClient2.configureConnection();
                    ftpClient2.configureTransfer();

                    // Save file
                    InputStream stream = new ByteArrayInputStream(out.toString().getBytes());
                    try {
                        ftpClient2.changeDirectory(path);
                        successful = ftpClient2.storeFile(stream, baseName);
                        AppController.log("FTP result: " + successful, false, false, false);
                    } finally {
                        stream.close();
                    }
                }

            } catch (Exception e) {

                // Failed to add tags
                AppController.log("Exception saving movie tags", false, false, false);
                AppController.log(e.getClass().toString(), false, false, false);
                AppController.log(e.getMessage(), false, false, false);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    ftpClient2.disconnect();
                } catch (IOException e) {
                }
            }
        }

        return successful;
    }

    public final boolean copyMovieWithRetry(String beforeFile, String afterFile, Long movieSize) {
        boolean moved = copyMovie(beforeFile, afterFile, movieSize);

        if (!moved) {
            AppController.log("COPY FAILED: RETRY 1", false, false, false);
            // Retry
            moved = copyMovie(beforeFile, afterFile, movieSize);
        }

        if (!moved) {
            AppController.log("COPY FAILED: RETRY 2", false, false, false);
            // Retry
            moved = copyMovie(beforeFile, afterFile, movieSize);
        }

        if (!moved) {
            AppController.log("COPY FAILED: RETRY 3", false, false, false);
            // Retry
            moved = copyMovie(beforeFile, afterFile, movieSize);
        }

        return moved;
    }

    public final boolean renameService(String newName, String bouquetRef, String ref, String refBefore, boolean modeZero) {
        reportError("");

        String baseUrl = getBouquetEditorBase() + "renameservice?";
        String apiUrl;
        if (bouquetRef == null) {
            apiUrl = baseUrl + "&sRef=" + ref;
        } else {
            apiUrl = baseUrl + "sBouquetRef=" + urlEncode(bouquetRef) + "&sRef=" + urlEncode(ref)
                    + "&sRefBefore=" + urlEncode(refBefore);
        }
        apiUrl = apiUrl + "&newName=" + urlEncode(newName);

        List<?> checkResult = sendRequest(modeZero ? apiUrl + "&mode=0" : apiUrl + "&mode=1", createResultParser());

        // Check for success (<e2state>)
        if (checkResult != null && checkResult.size() == 1) {
            if (!((RemoteControlResult) checkResult.get(0)).result) {
                reportError(((RemoteControlResult) checkResult.get(0)).resultText);
            }
            return ((RemoteControlResult) checkResult.get(0)).result;
        }

        return false;
    }

    public final boolean moveMovie(String beforeFile, String afterFile, Long movieSize) {

        boolean moved = copyMovieWithRetry(beforeFile, afterFile, movieSize);

        if (moved) {

            String camera = beforeFile.substring(0, beforeFile.lastIndexOf("/") + 1);
            String title = beforeFile.substring(beforeFile.lastIndexOf("/") + 1);

            String extension = beforeFile.substring(beforeFile.lastIndexOf("."));
            title = title.replace(extension, ".");

            if (!afterFile.endsWith("/")) {
                afterFile += "/";
            }

            if (!camera.endsWith("/")) {
                camera += "/";
            }

            if (!camera.equalsIgnoreCase(afterFile)) {
                moved = executeSshCommand("rm " + shellQuote(camera + title) + "*");
            }
        }

        return moved;
    }

    /**
     * Resolves "FROM BOUQUET" references of all services in the lists through ServiceReferenceHandler.
     * @param serviceLists Service lists to correct
     */
    public final void resolveAlternativeRefs(List<ServiceList> serviceLists) {
        for (ServiceList serviceList : serviceLists) {
            ArrayList<ServiceItem> services = (ArrayList<ServiceItem>) serviceList.getServices();

            for (ServiceItem service : services) {
                if (service.getReference().contains("FROM BOUQUET")) {

                    // Save original reference like "FROM BOUQUET" in provider
                    service.provider = service.getReference();

                    String ref = service.getReference();
                    AppController.log("Get alternative service ref", false, false, false);
                    List<?> result = requestXml("/web/getservices?sRef=" + ref, new ServiceReferenceHandler());

                    if (result != null && result.size() > 0) {
                        // Use first found reference
                        ref = ((ServiceItem) result.get(0)).getReference();
                    }

                    service.setReference(ref);
                }
            }
        }
    }

    public final void saveMovieProgress(String sref, String cuts) {

        boolean movieInfoAvailable = false;
        try {
            List<?> checkResult = requestJson("/api/movieinfo", new MovieInfoSave());
            movieInfoAvailable = checkResult != null && checkResult.size() == 1;
        } catch (Exception e) {
        }

        if (movieInfoAvailable) {

            AppController.log("Saving movie progress for " + sref + " Cuts: " + cuts, false, false, false);

            String apiUrl = "/api/movieinfo?sref=" + urlEncode(sref) + "&cuts=" + cuts;

            boolean resultSuccess = false;
            try {
                List<?> getresult = requestJson(apiUrl, new MovieInfoSave());
                resultSuccess = getresult != null;
                AppController.log("Saving movie progress result: " + resultSuccess, false, false, false);
            } catch (Exception e) {

            }

        } else {
            AppController.log("Ignoring saving movie progress because movieinfo is not available", false, false, false);
        }
    }

    /**
     * Saves the movie tag list to the receiver using API or FTP.
     * @param tagList Tag list to save
     * @return true if list was deployed successfully to receiver
     */
    public final boolean saveMovieTags(List<TimerName> tagList) {
        boolean success = false;

        boolean apiAvailable = false;
        try {
            apiAvailable = requestJson("/api/movietags", new MovieTagsCheck()) != null;
        } catch (Exception e) {
        }

        if (apiAvailable) {
            List<?> boxTags = null;
            try {
                boxTags = requestXml("/web/gettags", new TagHandler());
            } catch (Exception e) {
            }

            ArrayList<TimerName> delete = new ArrayList<>();
            ArrayList<TimerName> add = new ArrayList<>();

            for (TimerName t : tagList) {
                if (!containsGroup((List<TimerName>) boxTags, t)) {
                    add.add(t);
                }
            }

            if (boxTags != null) {
                for (TimerName x : (List<TimerName>) boxTags) {
                    if (!containsGroup(tagList, x)) {
                        delete.add(x);
                    }
                }
            }

            // Add tags
            for (TimerName x : add) {
                addMovieTags(x, null);
            }

            for (TimerName x : delete) {
                deleteMovieTags(x, null);
            }

            success = true;
        } else {

            // Add new text lines to string buffer
            StringBuilder sb2 = new StringBuilder();
            for (TimerName t : tagList) {
                sb2.append(t.name);
                sb2.append("\n");
            }

            FtpClient ftpClient2 = openFtpClient();
            if (ftpClient2 != null) {
                try {
                    ftpClient2.prepareSession();
                    ftpClient2.configureConnection();
                    ftpClient2.configureTransfer();

                    InputStream stream = new ByteArrayInputStream(sb2.toString().getBytes());

                    try {
                        ftpClient2.changeDirectory("/etc/enigma2/");
                        success = ftpClient2.storeFile(stream, "movietags");
                    } finally {
                        stream.close();
                    }
                } catch (Exception e) {

                    // Failed to add tags
                    AppController.log("Exception saving movietags", false, false, false);
                    AppController.log(e.getClass().toString(), false, false, false);
                    AppController.log(e.getMessage(), false, false, false);

                } finally {
                    try {
                        ftpClient2.disconnect();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return success;
    }

	public SAXParser saxParser = null;

	
    /**
     * Builds a timeradd request, or a timerchange request when oldItem is given, and sends it to
     * the receiver. Returns the receiver's success flag. deviceName carries the receiver's result
     * text or a short error message for the caller.
     */
    public final boolean writeTimer(EpgEvent selectedItem, Context ct, EpgEvent oldItem, boolean recreateTimer, boolean workaround)
    {
    	if (selectedItem == null)
    	{
    		this.deviceName = "Selected event is null";
    		return false;
    	}
    	selectedItem.normalizeFields();
  
		// The request encodes the disabled flag as "1" or "0".
		String disabled = "0";
		if (selectedItem.isDisabled())
			disabled = "1";

		String timerDescription = selectedItem.description;
		if (timerDescription == null || timerDescription.length() == 0)
		{
			timerDescription = selectedItem.shortDescription;
		}

		// shorten long descriptions when retrying as workaround
		if (workaround && timerDescription != null && timerDescription.length() > 250)
			timerDescription = timerDescription.substring(0, 250) + "...";
		
		String sdirname = "&dirname=" + selectedItem.dirname;
		String movieDirSetting = Preferences.getInstance().getString("edittext_movie_dir", "/hdd/movie").trim();
		if (!movieDirSetting.endsWith("/"))
			movieDirSetting = movieDirSetting + "/";
		String selectedServiceDir = selectedItem.dirname;
		if (selectedServiceDir != null)
		{
			if (!selectedServiceDir.endsWith("/"))
				selectedServiceDir = selectedServiceDir + "/";
			
			// do only set dirname if it is not default
			if (movieDirSetting.equals(selectedServiceDir) || selectedServiceDir.length() == 0)
				sdirname = "";
		} else
			sdirname = "";
			
		String serviceRef = selectedItem.getServiceRef();
		if (serviceRef == null || serviceRef.length() == 0)
		{
			// With no service reference on the event, the reference is looked up by service name.
			// If that lookup also yields nothing, the timer cannot be written.
			serviceRef = AppController.getInstance(ct).findServiceRefByName(selectedItem.getServiceName());

			if (serviceRef == null || serviceRef.length() == 0)
			{
				this.deviceName = "Selected service is empty";
				return false;
			}
		}
		// create new timer
		String timerActionCommand = "/web/timeradd?sRef=" + serviceRef;
		
		// modify existing timer
		if (oldItem != null)
			timerActionCommand = "/web/timerchange?sRef=" + serviceRef;

		boolean vpsEnabled = Preferences.getInstance().getBoolean("check_timer_vps", false);
		
		DatabaseHelper.getPlainDateTimeFormat().formatDate(selectedItem.start);
		DatabaseHelper.getPlainDateTimeFormat().formatDate(selectedItem.end);
		
		String afterEvent = selectedItem.getAfterEvent() + "";

		// A missing or non-numeric repeated value is sent as 0.
		int repeated = 0;
		if (selectedItem.repeated != null)
		{
			try
			{
				repeated = Integer.parseInt(selectedItem.repeated);
			}
			catch (Exception e)
			{
				repeated = 0;
			}
		}

		// Assemble timer request command
		String command = timerActionCommand + "&begin=" + selectedItem.getBeginUnix() + "&end=" + selectedItem.getEndUnix() +
				"&name=" + urlEncode(selectedItem.getTitle()) + "&description=" + urlEncode(timerDescription) + sdirname + "&tags=" + urlEncode(selectedItem.getTags()) + "&disabled=" + disabled + "&justplay="
				+ selectedItem.getJustPlay() + "&afterevent=" + afterEvent + "&repeated=" + repeated + "&always_zap=" + selectedItem.alwaysZap;

		// Add old timer data when changing a timer
		if (oldItem != null)
			command += "&eit=" + oldItem.eit + "&channelOld=" + urlEncode(oldItem.getServiceRef()) + "&beginOld=" + oldItem.getBeginUnix() + "&endOld=" + oldItem.getEndUnix() + "&deleteOldOnSave=1";
		else
			command += "&eit=0";

		List<?> result = null;
		
        if (vpsEnabled)
        {
        	// 0: failed, 1: finished, -1: continue with regular timer request
        	int vpsState;
        	
        	if (oldItem != null)
        	{
	        	// Changing an existing timer's VPS enabled flag or VPS overwrite flag is refused
	        	// here with false. The caller is expected to delete and recreate the timer.
	        	// Passing recreateTimer=true bypasses the refusal.
	        	if (!recreateTimer && ((oldItem.isVpsEnabled() != selectedItem.isVpsEnabled()) || (oldItem.vpsOverwrite != selectedItem.vpsOverwrite)))
	        	{
	        		AppController.log("VPS Timer needs to be deleted and recreated", false, false, false);
	        		vpsState = 0;
	        	} else
	        		vpsState = -1;
        	} else if (selectedItem.isVpsEnabled())
        	{
	        	String eitBeforeNewTimer = null;
	        	List<EpgEvent> eventlist = getEpgEvents(selectedItem.getService(), false, false);
	        		
	        	// at first try with date time (most precise necessary)
	        	boolean found = false;
	        	if (eventlist != null && eventlist.size() > 0 && !found)
	        		for (EpgEvent ee: eventlist)
				    {
	    	           	// Both start times are formatted with the same UTC formatter, so they
	    	           	// match exactly when they agree at that formatter's precision.
	    	           	if (ee.start != null && selectedItem.vpsStart != null && DatabaseHelper.getDateTimeParserUtc().formatMillis(selectedItem.vpsStart.getTime()).equals(DatabaseHelper.getDateTimeParserUtc().formatMillis(ee.start.getTime())))
	    	           	{
	    	           		AppController.log("EIT found: " + ee.eventId + " EIT name: " + ee.getTitle(), false, false, false);
	    	           		eitBeforeNewTimer = ee.eventId;
	    	           		found = true;
	    	           		break;
	    	           	}
				    }
	        		
	        	// fallback: use overlapping events
	        	if (eventlist != null && eventlist.size() > 0 && !found)
	        		for (EpgEvent ee: eventlist)
				    {
	    	           	// The fallback accepts the first event that lies entirely inside the
	    	           	// selected timer window. For example, a 20:00–22:00 timer matches a
	    	           	// 20:15–21:45 event but not a 21:30–22:30 event.
	    	           	if (ee.start != null && ee.end != null && selectedItem.start != null && selectedItem.end != null && selectedItem.start.getTime() <= ee.start.getTime() && selectedItem.end.getTime() >= ee.end.getTime())
	    	           	{
	    	           		AppController.log("EIT found (fallback): " + ee.eventId + " EIT name: " + ee.getTitle(), false, false, false);
	    	           		eitBeforeNewTimer = ee.eventId;
	    	           		found = true;
	    	           		break;
	    	           	}
				    }
		        
		        if (eitBeforeNewTimer != null)
		        {
		           	// The matched event id is stored as both eventId and eit, so the follow-up
		           	// timer change carries it.
		           	selectedItem.eventId = eitBeforeNewTimer;
		           	selectedItem.eit = eitBeforeNewTimer;
		           	
		           	String commandVps;
					if (Preferences.getInstance().getBoolean("vps_openwebif", false) && isOpenWebif())
		           	{
			           	if (selectedItem.vpsOverwrite)
		           			commandVps = "/api/timeraddbyeventid?sRef=" + urlEncode(serviceRef) + "&eventid=" + eitBeforeNewTimer + "&eit=" + eitBeforeNewTimer + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=1";
			           	else 
			           		commandVps = "/api/timeraddbyeventid?sRef=" + urlEncode(serviceRef) + "&eventid=" + eitBeforeNewTimer + "&eit=" + eitBeforeNewTimer + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=0";
					
			           	result = requestJson(commandVps, new JsonResultParser());
		           	} else
		           	{		            		
			           	if (selectedItem.vpsOverwrite)
			           		commandVps = "/vpsplugin/web/timeraddbyeventid?sRef=" + urlEncode(serviceRef) + "&eventid=" + eitBeforeNewTimer + "&eit=" + eitBeforeNewTimer + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=1";
			           	else 
			           		commandVps = "/vpsplugin/web/timeraddbyeventid?sRef=" + urlEncode(serviceRef) + "&eventid=" + eitBeforeNewTimer + "&eit=" + eitBeforeNewTimer + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=0";
		
			           	result = requestXml(commandVps, new LocationRequest("e2simplexmlresult", 1));
		           	}
		
		           	if (result != null && result.size() == 1)
		           	{
		                if (((RemoteControlResult)result.get(0)).result)
		                {
		                    deviceName = ((RemoteControlResult)result.get(0)).resultText;
		                    AppController.log("Add Timer By Event ID for VPS: " + selectedItem.getTitle() + " -> " + deviceName, false, false, false);
		                        
		                    // new timer VPS: update timer fields via timer list
		                    TimerEntry foundTimer = null;
		                	List<TimerEntry> timerList = getTimers(false, false);
		
		        		    if (timerList != null)
		        		    	for (TimerEntry te: timerList) {
		        		    		if (eitBeforeNewTimer.equals(te.eit))
		        		    		{
		        		    			foundTimer = te;
		        		    			break;        		    				
		        		    		}
		        		    	}	
		        		    	
		        		    if (foundTimer != null)
		        		    {
		        		    	selectedItem.setTitle(foundTimer.title);
		        		    	selectedItem.setDescription(foundTimer.description);
		        		    	// The nested call passes recreateTimer=true so the VPS-flag check
		        		    	// above cannot reject this change, and workaround=false so it may
		        		    	// still retry once. Its failure is only logged; the timer already
		        		    	// exists, so the method still returns true.
		        		    	if (!writeTimer(selectedItem, ct, foundTimer.toTimer(), true, false))
		        		    		AppController.log("VPS Timer change failed. Ignoring it", false, false, false);
		        		    }
		        		    else
		        		    {
		        		    	AppController.log("EIT " + eitBeforeNewTimer + " not found", false, false, false);
		        		    	AppController.log("VPS Timer EIT not found. Ignoring it", false, false, false);
		        		    }
		        		    vpsState = 1;
		                } else
		                {
		                    deviceName = "VPS " + ((RemoteControlResult)result.get(0)).resultText;
		                    AppController.log(((RemoteControlResult)result.get(0)).resultText, false, false, false);
		                    vpsState = 0;
		                }
		           	} else
		           	{
		           		deviceName = "VPS";
		           		vpsState = 0;
		           	}
		        } else
		        {
		           	deviceName = "VPS";
		           	vpsState = 0;
		        }
        	} else
        		vpsState = -1;

        	// Only -1 falls through to the plain timer request. 0 and 1 end the method here, and
        	// the workaround retry below is not attempted.
        	if (vpsState == 0)
        		return false;
        	if (vpsState == 1)
        		return true;
        }

        boolean okay = false;
        // Add Timer command 
        if (vpsEnabled && Preferences.getInstance().getBoolean("vps_openwebif", false) && isOpenWebif())
        {
        	// The OpenWebif JSON API uses the same query under /api/, so /web/timeradd becomes
        	// /api/timeradd and /web/timerchange becomes /api/timerchange.
        	command = command.replace("/web/timer", "/api/timer");
        	if (selectedItem.vpsOverwrite)
        		if (selectedItem.isVpsEnabled())
        			command = command + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=1";
        		else
        			command = command + "&vpsplugin_enabled=0&vpsplugin_time=-1&vpsplugin_overwrite=1";
        	else
        		if (selectedItem.isVpsEnabled())
        			command = command + "&vpsplugin_enabled=1&vpsplugin_time=-1&vpsplugin_overwrite=0";
        		else
        			command = command + "&vpsplugin_enabled=0&vpsplugin_time=-1&vpsplugin_overwrite=0";
        	result = requestJson(command, new JsonResultParser());
        } else
        	result = requestXml(command, new LocationRequest("e2simplexmlresult", 1));
        
        // handle response
        if (result != null && result.size() == 1)
        {     	
            // The result text is stored even when the receiver reports failure, so callers can
            // show the receiver's reason.
            deviceName = ((RemoteControlResult)result.get(0)).resultText;
            if (oldItem != null)
	            AppController.log("Change Timer: " + selectedItem.getTitle() + " -> " + deviceName, false, false, false);
        	else
                AppController.log("Add Timer: " + selectedItem.getTitle() + " -> " + deviceName, false, false, false);
        	
            okay = ((RemoteControlResult)result.get(0)).result;
        } else
            deviceName = "OFFLINE";

        // Retries at most once: the nested call passes workaround=true, which shortens
        // descriptions over 250 characters and cannot recurse again. The retry runs the VPS branch
        // again as well.
        if (!okay && !workaround)
        {
        	AppController.log("Timer failed, trying workaround", false, false, false);
        	okay = writeTimer(selectedItem, ct, oldItem, recreateTimer, true);
        	if (okay)
        		AppController.log("Workaround successful", false, false, false);
        }
        	
        
        return okay;
    }

    public final ArrayList getServices()
    {
    	ArrayList stb = new ArrayList();
    	
    	List<ServiceItem> liblock = getProviders(false);
    	List<ServiceItem> libhide = getProviders(true);
    			
    	// Flags per source: getProviders(false) entries are hidden, getProviders(true) entries are
    	// hidden and locked, TV services keep their own flags, and radio services are locked.
    	for (ServiceItem current: liblock)
    	{
    		current.hidden = true;
    		stb.add(current);
    	}
    	
    	for (ServiceItem current: libhide)
    	{
    		current.hidden = true;
    		current.locked = true;
    		stb.add(current);
    	}
    	
    	// The reference is appended to the URL unencoded by fetchServices, so its spaces are
    	// already written as %20.
    	List<ServiceItem> lib = fetchServices("1:7:1:0:0:0:0:0:0:0:(type%20==%201)%20||%20(type%20==%2017)%20||%20(type%20==%20195)%20||%20(type%20==%2025)%20ORDER%20BY%20name");
    	stb.addAll(lib);
    	List<ServiceItem> libRadio = fetchServices("1:7:2:0:0:0:0:0:0:0:(type%20==%202)%20ORDER%20BY%20name");
    	for (ServiceItem current: libRadio)
    	{
    		current.locked = true;
    		stb.add(current);
    	}
    	return stb;
    	
    }

    /**
     * Dispatches on the parser type. A parser that is neither an XML handler nor a JSON request
     * yields null.
     */
    public final List<?> request(String s, ResultParser parser)
    {
        if (parser instanceof BaseXmlHandler)
            return requestXml(s, (BaseXmlHandler) parser);
        if (parser instanceof JsonApiRequest)
            return requestJson(s, (JsonApiRequest) parser);
        return null;
    }

    public final List<ServiceItem> fetchServices(String serviceRef)
    {
        AppController.log("Get services", false, false, false);
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("/web/getservices?sRef=");
        stringbuilder.append(serviceRef);
        return (List<ServiceItem>)requestXml(stringbuilder.toString(), new ServiceXmlHandler());
    }

    public final List<?> requestXml(String s, BaseXmlHandler basexmlhandler)
    {
        // Connection settings are read from preferences on every call, so changes apply to the
        // next request without rebuilding this object.
        return fetchList(s, basexmlhandler, Preferences.getInstance().getBoolean("check_https_internal", false), Preferences.getInstance().getString("edittext_user_internal", ""), Preferences.getInstance().getString("edittext_password_internal", ""), Preferences.getInstance().getString("edittext_host_internal", ""), Preferences.getInstance().getString("edittext_port_internal", ""), null, Preferences.getInstance().getBoolean("check_useauthentication_internal", false), Preferences.getInstance().getString("session_token", ""), 90000);
    }

    public final List<?> requestJson(String s, JsonApiRequest jsonapirequest)
    {
        return fetchList(s, null, Preferences.getInstance().getBoolean("check_https_internal", false), Preferences.getInstance().getString("edittext_user_internal", ""), Preferences.getInstance().getString("edittext_password_internal", ""), Preferences.getInstance().getString("edittext_host_internal", ""), Preferences.getInstance().getString("edittext_port_internal", ""), jsonapirequest, Preferences.getInstance().getBoolean("check_useauthentication_internal", false), Preferences.getInstance().getString("session_token", ""), 90000);
    }

    /**
     * format 1 requests JPEG and any other value requests PNG. Width is capped at 1920. Returns
     * null on any failure, and the connection is always disconnected.
     */
    public final Bitmap getScreenshot(int width, int format, boolean video, boolean osd)
    {
        Bitmap bitmap = null;
        HttpURLConnection uc = null;
        String cmd = "";
        try
        {
	        try
	        {
		        if (format == 1)
		        	cmd = "/grab?format=jpg";
		        else
		        	cmd = "/grab?format=png";
		        // With both video and osd set, no mode is added, so the grab contains both layers.
		        // With neither set, no mode is added either.
		        if (video)
		        	if (osd)
		        		cmd += "";
		        	else
		        		cmd += "&v=&mode=video";
		        else if (osd)
		        	cmd += "&o=&mode=osd";
		        
	        	if (width > 1920)
	        		width = 1920;
		        cmd += "&r=" + width;
		        
	        	uc = openConnection3(getInternalUrl(), cmd, Preferences.getInstance().getString("session_token", ""), false, Preferences.getInstance().getBoolean("check_useauthentication_internal", false), Preferences.getInstance().getString("edittext_user_internal", ""), Preferences.getInstance().getString("edittext_password_internal", ""), true, 15000, 60000);

		        uc.setInstanceFollowRedirects(true);
		        AppController.log("Calling Screenshot URL: " + getInternalUrl() + cmd, false, false, false);
		        uc.connect();
		        bitmap = BitmapFactory.decodeStream(uc.getInputStream());
	    	}
	        catch (Exception exception)
	        {
	        	this.reportError(exception.getClass() + " " + exception.getMessage());

				AppController.log("Exception getScreenshot: " + exception.getMessage(), false, false, false);
	        } finally
	        {
	        	if (uc != null)
	        		uc.disconnect();
	        }
        }
        catch (OutOfMemoryError e) {
        	AppController.log("Exception loading screenshot: Out of memory", false, false, false);
        	return null;
        } 
           
        return bitmap;
    }

	public final List getSignal()
	{
    	// Get Signal info
        reportError("");
    	List signal = requestXml("/web/signal", new FrontendStatusHandler());

    	// Only a reply with exactly one status entry is used; anything else yields null.
    	if (signal == null || signal.size() != 1)
    		return null;
    	
			// begin == 0 on a powered-on device marks the entry enabled. Otherwise the description
			// is filled from the device's about data when that is available.
			if (((TimerSettings) signal.get(0)).begin == 0 && isPoweredOn())
			{				
				((TimerSettings) signal.get(0)).enabled = true;
			} else
			{
				BouquetEntry item = getDeviceAbout();
				
				if (item != null)
				{
					((TimerSettings)signal.get(0)).description = item.description;
				}
			}
			return signal;
	}

    /**
     * The reply is discarded, so callers get no indication of success.
     */
    public final void sendCommand(String s)
    {
        fetchList(s, null, Preferences.getInstance().getBoolean("check_https_internal", false), Preferences.getInstance().getString("edittext_user_internal", ""), Preferences.getInstance().getString("edittext_password_internal", ""), Preferences.getInstance().getString("edittext_host_internal", ""), Preferences.getInstance().getString("edittext_port_internal", ""), null, Preferences.getInstance().getBoolean("check_useauthentication_internal", false), Preferences.getInstance().getString("session_token", ""), 90000);
    }


    public static String cachedHost;

    public final List callUrlForObjects(String urlPath, BaseXmlHandler handler, boolean isProtected,String username, String password, String host, String port,ApiRequest apiRequest, boolean connectViaProxy, String xSid, int readTimeout) {
        HttpURLConnection conn = null;
        List rtv = null;
        long startTime = System.currentTimeMillis();
        long endTime;
        long duration;

        try {
            if(host==null || host.trim().length()<=0)
            {
                return null;
            }

            if(!urlPath.startsWith("/")){
                urlPath = "/" + urlPath;
            }
            int responseCode = 200;
            boolean httpPost = false;

            conn = openConnection3(buildUrl(host, port, isProtected), urlPath, xSid, false, connectViaProxy, username, password, false, 5000, readTimeout);

            responseCode = conn.getResponseCode();

            //401 Unauthorized
            if(responseCode == 401){
                if(AppController.getInstanceWithoutContext().isTunerBusy() ||
                   AppController.getInstanceWithoutContext().isUpdating()){
                    conn.disconnect();
                    conn = openConnection2(buildUrl(host, port, isProtected), urlPath, xSid, false, connectViaProxy, username, password, false, 5000, readTimeout, true, conn);
                    responseCode = conn.getResponseCode();
                    if(responseCode == 200d)
                        this.busy = true;
                }
            }
            //retrieve session ID
            if(responseCode == 412){
                AppController.logMessage("Security enabled, retrieving session ID...");
                conn.disconnect();
                conn = openConnection3(buildUrl(host, port, isProtected), "/web/session", "", false, connectViaProxy, username, password, true, 5000, 5000);
                if(conn.getResponseCode() == 200){
                    BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
                    XMLReader xmlReader = saxParser.getXMLReader();
                    InputSource inputSource = new InputSource(is);
                    BaseXmlHandler sessionIdHandler = new SessionIdHandler();
                    xmlReader.setContentHandler(sessionIdHandler);
                    try {
                        xmlReader.parse(inputSource);
                        ArrayList sessionList = sessionIdHandler.getResult();
                        if(sessionList != null && sessionList.size() == 1 && sessionList.get(0) instanceof SessionId){
                            Preferences.getInstance().setString("session_token", ((SessionId)sessionList.get(0)).getSessionId());
                            AppController.logMessage("Session ID received");
                            xSid = ((SessionId)sessionList.get(0)).getSessionId();
                            conn.disconnect();
                            conn = openConnection3(buildUrl(host, port, isProtected), urlPath, xSid, false, connectViaProxy, username, password, false, 5000, readTimeout);
                            responseCode = conn.getResponseCode();
                        } else {
                            Preferences.getInstance().setString("session_token", "");
                        }
                    } catch (Exception e) {
                        // a failed session lookup is not fatal, the request goes on
                    }
                }
            }

            //Need to use POST
            if(responseCode == 405){
                AppController.logMessage("Need to use POST");
                conn.disconnect();
                conn = openConnection3(buildUrl(host, port, isProtected), urlPath, xSid, true, connectViaProxy, username, password, false, 5000, readTimeout);
                responseCode = conn.getResponseCode();
                AppController.logMessage("Response " + responseCode);
                httpPost = true;
            }

            rtv = null;
            AppController.logMessage("Calling URL: " + buildUrl(host, port, isProtected) + (cachedHost!=null?urlPath.replace(cachedHost, "****:****@"):urlPath) + "");

            BufferedInputStream inStream = null;
            try {
                inStream = new BufferedInputStream(conn.getInputStream());

                if(handler!=null)
                {
                    XMLReader xmlReader = null;
                    xmlReader = saxParser.getXMLReader();

                    InputSource inputSource = new InputSource(inStream);
                    xmlReader.setContentHandler(handler);
                    try
                    {
                        xmlReader.parse(inputSource);
                    }
                    catch(Exception e)
                    {
                        // invalid XML: fetch the answer again and strip the characters XML does not allow
                        AppController.logMessage("Invalid XML found, trying again with cleanup!");
                        try {
                            inStream.close();
                        } catch (Exception ex) {
                            //ignore
                        }
                        conn.disconnect();

                        conn = openConnection3(buildUrl(host, port, isProtected), urlPath, xSid, httpPost, connectViaProxy, username, password, false, 5000, readTimeout);
                        inStream = new BufferedInputStream(conn.getInputStream());
                        String d = getStreamContent(inStream);
                        Pattern INVALID_XML_CHARS = Pattern.compile("[^"
                        	    +"\u0009\r\n"
                        	    +"\u0020-\uD7FF"
                        	    +"\uE000-\uFFFD"
                        	    +"\ud800\udc00-\udbff\udfff"
                        	    +"]");
                        InputSource cleanSource = new InputSource(new StringReader(INVALID_XML_CHARS.matcher(d).replaceAll("")));
                        handler.getResult().clear();
                        xmlReader.setContentHandler(handler);
                        xmlReader.parse(cleanSource);
                        AppController.logMessage("Invalid XML found cleanup complete");
                    }
                    rtv = handler.getResult();
                }
                else
                {
                    rtv = null;
                    if(apiRequest!=null)
                    {
                        InputStreamReader inputStreamReader = new InputStreamReader(inStream, StandardCharsets.UTF_8);
                        JsonReader jsonR = new JsonReader(inputStreamReader);
                        jsonR.setLenient(true);
                        try
                        {
                            rtv = apiRequest.parseResponse(jsonR);
                        }
                        finally
                        {
                            inputStreamReader.close();
                            jsonR.close();
                        }
                    }
                }
            } finally {
                if(inStream != null)
                {
                    try {
                        inStream.close();
                    } catch (Exception ex)
                    {
                        //ignore
                    }
                }
            }

        } catch (Exception e) {
            AppController.logException("Error while handling answer " + e.getClass() + " " + e.getMessage() + " URL: " + buildUrl(host, port, isProtected) + (cachedHost != null ? urlPath.replace(cachedHost, "****:****@") : urlPath), e);
            try {
                if (!urlPath.toLowerCase().contains("autotimer") && !urlPath.toLowerCase().contains("trash") && !urlPath.toLowerCase().contains("vpsplugin") && !urlPath.toLowerCase().contains("movieinfo") && !urlPath.toLowerCase().contains("api/timerlist")) {
                    if (conn.getResponseCode() == 404) {
                        Preferences.getInstance().setString("HTTP_ERROR", "404 " + urlPath);
                    } else if (conn.getResponseCode() == 500) {
                        Preferences.getInstance().setString("HTTP_ERROR", "500 " + urlPath);
                    }
                }
                reportError(conn.getResponseCode() + "/" + conn.getResponseMessage() + " " + e.getClass() + " " + e.getMessage() + " URL: " + buildUrl(host, port, isProtected) + (cachedHost != null ? urlPath.replace(cachedHost, "****:****@") : urlPath));
            } catch (Exception e2) {
                reportError(buildUrl(host, port, isProtected) + urlPath + " / " + e.getClass() + " " + e.getMessage());
            }
            return null;
        } finally {
            try {
                if (conn!=null && conn.getInputStream() != null) {
                    conn.getInputStream().close();
                }
            } catch (Exception e) {
                AppController.logException("Error", e);
            }
            if(conn!=null)
            {
                conn.disconnect();
            }
            endTime = new Date().getTime();
            duration = (endTime - startTime) / 1000L; //in sec
            String urlPathTemp = urlPath;
            if(cachedHost!=null)
                urlPathTemp = urlPathTemp.replace(cachedHost, "****:****@");
            AppController.logMessage(new StringBuilder("callURLAndGetObjectsInternal finished: ").append(urlPathTemp).append(" [Duration: ").append(duration).append("]").toString());
        }
        return rtv;
    }


	public static int status;

	public static String statusText;

	public final String getLastResult() {
		return deviceName;
	}

	/**
	 * Saves an autotimer definition on the enigma2 device.
	 */
	public final boolean saveAutoTimer(AutoTimer autoTimer, AutoTimer oldTimer) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("autotimer/edit?name=");
		urlBuilder.append(urlEncode(autoTimer.getName()));
		// A null or empty id leaves the parameter out entirely.
		if (autoTimer.id != null && autoTimer.id.length() > 0) {
			urlBuilder.append("&id=");
			urlBuilder.append(urlEncode(autoTimer.id));
		}
		urlBuilder.append("&match=");
		urlBuilder.append(urlEncode(autoTimer.getMatch()));
		urlBuilder.append("&enabled=");
		urlBuilder.append(urlEncode(autoTimer.getEnabled()));
		urlBuilder.append("&timespanFrom=");
		urlBuilder.append(urlEncode(autoTimer.getTimespanFrom()));
		urlBuilder.append("&timespanTo=");
		urlBuilder.append(urlEncode(autoTimer.getTimespanTo()));
		long afterTime = autoTimer.getAfterTime();
		// An after time of zero sends an empty value. A before time of zero instead sends a fixed
		// upper bound.
		if (afterTime == 0) {
			urlBuilder.append("&after=");
		} else {
			urlBuilder.append("&after=");
			urlBuilder.append(afterTime);
		}
		long beforeTime = autoTimer.getBeforeTime();
		if (beforeTime == 0) {
			urlBuilder.append("&before=2145913200");
		} else {
			urlBuilder.append("&before=");
			urlBuilder.append(beforeTime);
		}

		urlBuilder.append("&searchType=");
		urlBuilder.append(urlEncode(autoTimer.getSearchType()));
		urlBuilder.append("&searchCase=");
		urlBuilder.append(urlEncode(autoTimer.getSearchCase()));
		urlBuilder.append("&encoding=");
		urlBuilder.append(urlEncode(autoTimer.getEncoding()));
		urlBuilder.append("&justplay=");
		urlBuilder.append(urlEncode(autoTimer.justPlay ? "1" : "0"));
		urlBuilder.append("&overrideAlternatives=");
		urlBuilder.append(autoTimer.overrideAlternatives);
		urlBuilder.append("&maxduration=");
		urlBuilder.append(autoTimer.getMaxDuration());
		urlBuilder.append("&counter=");
		urlBuilder.append(autoTimer.counter);
		urlBuilder.append("&offset=");
		urlBuilder.append(urlEncode(autoTimer.offset));
		urlBuilder.append("&afterevent=");
		// The value "shutdown" is always sent as "deepstandby".
		urlBuilder.append(urlEncode(autoTimer.getAfterEvent().replace(
				"shutdown", "deepstandby")));
		
		// The location must end with a slash; a bare slash means no location
		String location = autoTimer.getLocation();
		// For example, " /media/hdd " becomes "/media/hdd/", while null or "/" becomes "". A value
		// that already ends with a slash is kept untrimmed.
		if (location != null && location.length() > 0) {
			if (!location.trim().endsWith("/"))
				location = location.trim() + "/";
			
		}
		if(location == null || location.trim().equals("/"))
			location ="";
		urlBuilder.append("&location=");
		urlBuilder.append(urlEncode(location));
			
		
		urlBuilder.append("&avoidDuplicateDescription=");
		urlBuilder.append(autoTimer.avoidDuplicateDescription);
		urlBuilder.append("&vps_enabled=");
		urlBuilder.append(autoTimer.vpsEnabled ? "1" : "0");
		urlBuilder.append("&series_labeling=");
		urlBuilder.append(autoTimer.seriesLabeling ? "1" : "0");
			
		urlBuilder.append("&tag=");
		urlBuilder.append(urlEncode(autoTimer.getTag()));
		urlBuilder.append("&services=");
		urlBuilder.append(urlEncode(autoTimer.getServices()));
		urlBuilder.append("&bouquets=");
		urlBuilder.append(urlEncode(autoTimer.getBouquets()));


		// Filter types: 0 title, 1 description, 2 short description, 3 day of week
		boolean title = false, desc = false, shortDesc = false, dayOfWeek = false;

		// Each positive filter is sent under its own name. Its type only records which filter
		// kinds were present.
		for (AutoTimerFilter e : autoTimer.getFilters()) {

			urlBuilder.append("&");
			urlBuilder.append(e.name);
			urlBuilder.append("=");
			urlBuilder.append(urlEncode(e.getValue()));

			if (e.getType() == 0)
				title = true;
			else if (e.getType() == 1)
				desc = true;
			else if (e.getType() == 2)
				shortDesc = true;
			else if (e.getType() == 3)
				dayOfWeek = true;
		}
		
		// A filter kind with no entry is still sent, with an empty value, so all four kinds always
		// appear in the request.
		if (!title) {
			urlBuilder.append("&title=");
		}
		if (!desc) {
			urlBuilder.append("&description=");
		}
		if (!shortDesc) {
			urlBuilder.append("&shortdescription=");
		}
		if (!dayOfWeek) {
			urlBuilder.append("&dayofweek=");
		}
		
		// The flags are reset so the negative pass tracks its own kinds independently of the
		// positive ones.
		title = false;
		desc = false;
		shortDesc = false;
		dayOfWeek = false;

		for (AutoTimerFilter e : autoTimer.getNegativeFilters()) {

			// Negative filters use the same names with a "!" prefix, for example "&!title=foo".
			urlBuilder.append("&!");
			urlBuilder.append(e.name);
			urlBuilder.append("=");
			urlBuilder.append(urlEncode(e.getValue()));

			if (e.getType() == 0)
				title = true;
			else if (e.getType() == 1)
				desc = true;
			else if (e.getType() == 2)
				shortDesc = true;
			else if (e.getType() == 3)
				dayOfWeek = true;
		}
		
		if (!title) {
			urlBuilder.append("&!title=");
		}
		if (!desc) {
			urlBuilder.append("&!description=");
		}
		if (!shortDesc) {
			urlBuilder.append("&!shortdescription=");
		}
		if (!dayOfWeek) {
			urlBuilder.append("&!dayofweek=");
		}
		

		List<RemoteControlResult> result = (List<RemoteControlResult>) requestXml(urlBuilder.toString(),
				new LocationRequest("e2simplexmlresult", 1));

		// Only a single-element result counts as an answer. Its text is kept for getLastResult.
		if (result != null && result.size() == 1) {
			deviceName = result.get(0).resultText;
			if (oldTimer != null)
				AppController.log(
						"Change Autotimer: " + autoTimer.getName() + " -> "
								+ deviceName, false, false, false);
			else
				AppController.log(
						"Add Autotimer: " + autoTimer.getName() + " -> "
								+ deviceName, false, false, false);

			return result.get(0).result;
		}
		return false;
	}

	/**
	 * Lists all timers
	 * 
	 * @return the list of timers
	 */
	public final List<TimerEntry> getTimers(boolean vps, boolean fallback) {
		reportError("");
		String urlAll = "/web/timerlist";
		// OpenWebif uses the JSON API unless this is the fallback pass. Otherwise VPS uses the
		// plugin's XML list, and the fallback always uses /web/timerlist.
		if(isOpenWebif() && !fallback)
			urlAll = "/api/timerlist";
		else if (vps && !fallback)
			urlAll = "/vpsplugin/web/timerlist";
		List<TimerEntry> ret = null;

		if(isOpenWebif() && !fallback)
			ret = (List<TimerEntry>) requestJson(urlAll, new JsonTimerHandler());
		else
			ret = (List<TimerEntry>) requestXml(urlAll, new TimerXmlHandler(
					"e2timer", 1));
		
		//remove EPG Refresh timers
		if( ret != null ){
			// The loop iterates backwards so a removal does not shift entries that have not been
			// visited yet.
			for (int i = ret.size()-1; i >= 0 ;i--){
				if(ret.get(i).title != null && "EPGRefresh".equalsIgnoreCase(ret.get(i).title))
					ret.remove(i);
			}
		}

		// Demo mode rewrites the times into back-to-back two-hour slots from the start of the
		// current hour. At 14:37, the first timer runs 14:00–16:00 and the next 16:00–18:00.
		if(AppController.getInstanceWithoutContext().isDemo()){
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			for (TimerEntry e : ret) {
				e.begin = cal.getTime();
				e.startTimestamp = TimerEntry.toMinuteMillis(e.begin);
				cal.add(Calendar.MINUTE, 120);
				e.end = cal.getTime();
				e.endTimestamp = TimerEntry.toMinuteMillis(e.end);
			}
		}
		// A null or empty first result retries once with fallback=true. That call cannot recurse
		// again.
		if ((ret == null || ret.size() == 0) && fallback == false) {
			AppController.log("Could not get timer from API, using fallback",
					false, false, false);
			return getTimers(false, true);
		}
		// An empty list together with a non-empty result text is returned as null rather than as
		// an empty list.
		if ((ret != null && ret.size() == 0)
				&& (deviceName != null && deviceName.length() > 0))
			return null;
		return ret;
	}
	
	/**
	 * Reads the power state of the device.
	 */
	public final boolean isPoweredOn() {
		// The device counts as on unless it explicitly reports a state other than "true", compared
		// case-insensitively after trimming. Any failure leaves it on.
		boolean ret = true;
		try {
			List<PowerState> l = (List<PowerState>) requestXml("/web/powerstate",
					new TimerXmlHandler("e2powerstate", 0));
			if (l != null && l.size() == 1)
				if (l.get(0).state != null)
					ret = "true".equalsIgnoreCase(l.get(0).state.trim());
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Zaps to that service.
	 */
	public final boolean playService(String sref) {
		List<RemoteControlResult> l = (List<RemoteControlResult>) requestXml(
				("web/zap?sRef=" + sref),
				new LocationRequest("e2simplexmlresult", 1));
		if (l != null && l.size() == 1) {
			deviceName = l.get(0).resultText;
			AppController.log("Play started " + deviceName, false, false, false);
			return l.get(0).result;
		} else {
			// Any missing or malformed answer is reported as a network error.
			reportError("ENETUNREACH");
		}
		return false;
	}
	
	/**
	 * Deletes a recording.
	 */
	public final boolean deleteRecording(String sref) {
		List<RemoteControlResult> result = (List<RemoteControlResult>) requestXml("web/moviedelete?sRef="
				+ sref, new LocationRequest("e2simplexmlresult", 1));

		if (result != null && result.size() == 1) {
			deviceName = result.get(0).resultText;
			AppController.log("Aufnahme geloescht: " + sref + " -> "
					+ deviceName, false, false, false);
			return result.get(0).result;
		}
		return false;

	}
	
	/**
	 * Removes a movie tag.
	 */
	public final void deleteMovieTags(TimerName mti, String sref) {
		// Spaces are removed from the tag name before encoding. Request failures are ignored.
		String url = "/web/movietags?del=" + urlEncode(mti.name.replace(" ", ""));
		if(sref != null)
			url += "&sref=" + urlEncode(sref);
		try {
			requestXml(url, new TagHandler());
		} catch (Exception e1) {
		}
	}
	
	/**
	 * Removes a autotimer.
	 */
	public final boolean removeAutoTimer(AutoTimer autoTimer) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("autotimer/remove?id=");
		urlBuilder.append(autoTimer.id);
		List<RemoteControlResult> result = (List<RemoteControlResult>) requestXml(urlBuilder.toString(),
				new LocationRequest("e2simplexmlresult", 1));

		if (result != null && result.size() == 1) {
			deviceName = result.get(0).resultText;
			AppController.log("Remove Autotimer: " + autoTimer.getName()
					+ " -> " + deviceName, false, false, false);
			return result.get(0).result;
		}
		return false;
	}
	
	/**
	 * Parses the autotimers.
	 */
	public final String parseAutoTimers() {
		String url = "autotimer/parse";
		List<RemoteControlResult> result = (List<RemoteControlResult>) requestXml(url,
				new LocationRequest("e2simplexmlresult", 1));

		if (result != null && result.size() == 1) {
			AppController.log("Autotimer parse result: " + deviceName,
					false, false, false);
			if (result.get(0).result)
				return result.get(0).resultText;
			deviceName = result.get(0).resultText;
		}
		return null;
	}

	/**
	 * Updates a timer.
	 */
	public final boolean updateTimer(EpgEvent newTimer,
			EpgEvent oldTimer, Context context) {
		boolean ret = false;
		Date now = new Date();

		// Both timers are normalized before the running check and before any delete or write uses
		// their times.
		if (newTimer != null)
			newTimer.normalizeTimes();
		if (oldTimer != null)
			oldTimer.normalizeTimes();
		// While the old timer is recording, the code first tries an in-place change. It falls back
		// to delete plus create only if that fails.
		if (oldTimer != null && oldTimer.startDate != null
				&& oldTimer.endDate != null
				&& now.after(oldTimer.startDate) && now.before(oldTimer.endDate)) {
			// recording running
			ret = writeTimer(newTimer, context, oldTimer, false, false);
			if (ret == false) {
				deleteTimer(oldTimer);
				ret = writeTimer(newTimer, context, null, false, false);
			}
		} else {
			// deleteTimer(null) sends no request, so a call without an old timer just writes the
			// new one.
			deleteTimer(oldTimer);
			ret = writeTimer(newTimer, context, null, false, false);
		}
		return ret;
	}
	
	/**
	 * Deletes a timer.
	 */
	public final boolean deleteTimer(EpgEvent timer) {
		if (timer != null) {
			timer.normalizeTimes();
			long begin = timer.getBeginTimestamp();
			long end = timer.getEndTimestamp();
			List<RemoteControlResult> result = (List<RemoteControlResult>) requestXml(
					("/web/timerdelete?sRef=" + urlEncode(timer.getServiceRef()))
							+ ("&begin=" + begin) + ("&end=" + end),
					new LocationRequest("e2simplexmlresult", 1));
			if (result != null && result.size() == 1) {
				deviceName = result.get(0).resultText;
				AppController.log("Delete Timer: " + timer.getName() + " -> "
						+ deviceName, false, false, false);
				// "No matching" means the timer is already gone, so the deletion counts as
				// successful.
				if (result.get(0).result == false
						&& deviceName != null
						&& deviceName.startsWith("No matching"))
					return true;
				return result.get(0).result;
			}
		}
		return false;
	}
	
	
	/**
	 * Test the connection to a enigma2 device.
	 */
	public final boolean testConnection(String host) {
		
		Preferences pref = Preferences.getInstance();
		
		boolean https = pref.getBoolean2("check_https_internal", false);
		String user =  pref.getString2("edittext_user_internal", "");
		String pass = pref.getString2("edittext_password_internal", "");
		String port = pref.getString2("edittext_port_internal", "");
		
		boolean result = false;
		try {
			// The reachability check waits up to 2000 ms. If it fails, an HTTP device-info request
			// is tried, unless either fallback flag blocks it.
			result = InetAddress.getByName(host).isReachable(2000);
		} catch (Exception e) {
		}
		if (!result && !AppController.getInstance(null).dvbFlag
				&& !AppController.getInstance(null).dvbSecondFlag) {
			appCore = requestDeviceInfo(user, pass, host,
					port, https);
			result = appCore != null;
		}
		return result;
	}
	
	public final boolean isOpenWebif() {
		// The detected web interface string is cached in the "webif" preference. If both lookups
		// return nothing, nothing is stored and the next call queries the device again.
		String openWebif = Preferences.getInstance().getString2("webif", "");
		if (openWebif == null || openWebif.length() == 0) {
			AppController
					.log("Retrieving webif version", false, false, false);
			NetworkInfo2 info = getDeviceInfoFromSettings();
			// The device-info value is preferred. The about name is used only when that value is
			// missing or blank.
			if (info != null && info.ipAddress != null && info.ipAddress.trim().length() > 0) {
				Preferences.getInstance().setString("webif", info.ipAddress);
				openWebif = info.ipAddress;
			} else {
				BouquetEntry about = getDeviceAbout();
				if (about != null && about.name != null && about.name.trim().length() > 0) {
					Preferences.getInstance().setString("webif", about.name);
					openWebif = about.name;
				} 
			}
			AppController.log("Webif version: " + openWebif, false,
					false, false);
		}
		if (openWebif == null || openWebif.length() <= 0) 
			return false;
		// Only a value containing "owif" (any case) counts as OpenWebif.
		return openWebif.toLowerCase().contains("owif");
	}
	
	/**
	 * Checks which VPS timer list the device offers and stores the result.
	 */
	public final boolean checkVpsOpenWebif(Activity activity) {
		List<TimerEntry> list = (List<TimerEntry>) requestXml("/vpsplugin/web/timerlist",
				new TimerXmlHandler("e2timer", 1));
		// A non-empty XML VPS list stores false. A non-empty JSON list with a successful handler
		// stores true. In every other case false is returned and the preference is left unchanged.
		boolean vps = list != null && list.size() > 0;
		if(vps == false) {
			JsonTimerHandler ret = new JsonTimerHandler();
			List<TimerEntry> list1 = (List<TimerEntry>) requestJson("/api/timerlist",
					ret);
			vps = list1 != null && list1.size() > 0;
			if(vps == false || ret.result == false)
				return false;
			Preferences.init(activity).setBoolean("vps_openwebif", true);
		} else {
			Preferences.init(activity).setBoolean("vps_openwebif", false);
		}
		return vps;
	}
	
	
	/**
	 * Remove a service from a bouquet.
	 */
	public final boolean removeService(String bouquetReference, String serviceReference, boolean alternative) {
		// Clears any earlier error so a later failure's text is the only one reported.
		reportError("");

		String url = getBouquetEditorBase() + "removeservice?sBouquetRef="
				+ urlEncode(bouquetReference) + "&sRef="
				+ urlEncode(serviceReference);

		// mode=0 is sent for alternative and mode=1 otherwise. The other bouquet editor calls
		// follow the same rule.
		if (alternative)
			url += "&mode=0";
		else
			url += "&mode=1";

		List<RemoteControlResult> result = (List<RemoteControlResult>) sendRequest(url,
				createResultParser());

		if (result == null || result.size() != 1) {
			return false;

		}
		if (result.get(0).result == false)
			reportError(result.get(0).resultText);
		return result.get(0).result;
	}
	
	/**
	 * Moves a service within the bouquet.
	 */
	public final boolean moveService(String bouquetReference,
			String serviceReference, int newPos, boolean alternative) {
		reportError("");

		String url = getBouquetEditorBase() + "moveservice?sBouquetRef="
				+ urlEncode(bouquetReference) + "&sRef="
				+ urlEncode(serviceReference) + "&position=" + newPos;
		if (alternative)
			url += "&mode=0";
		else
			url += "&mode=1";

		List<RemoteControlResult> result = (List<RemoteControlResult>) sendRequest(url,
				createResultParser());

		if (result == null || result.size() != 1) {
			return false;

		}
		if (result.get(0).result == false)
			reportError(result.get(0).resultText);
		return result.get(0).result;
	}
	
	
	/**
	 * Moves a bouquet.
	 */
	public final boolean moveBouquet(int newPos, String bouquetReference,
			boolean alternative) {
		reportError("");
		String url = getBouquetEditorBase()
				+ "movebouquet?sBouquetRef=" + urlEncode(bouquetReference)
				+ "&position=" + newPos;
		if (alternative)
			url += "&mode=0";
		else
			url += "&mode=1";

		List<RemoteControlResult> result = (List<RemoteControlResult>) sendRequest(url,
				createResultParser());

		if (result == null || result.size() != 1) {
			return false;

		}
		if (result.get(0).result == false) {
			reportError(result.get(0).resultText);
		}
		return result.get(0).result;
	}
	
	/**
	 * Removes a bouquet.
	 */
	public final boolean removeBouquet(String bouquetReference, boolean alternative) {
		reportError("");
		String url = getBouquetEditorBase()
				+ "removebouquet?sBouquetRef="
				+ urlEncode(bouquetReference);

		if (alternative)
			url += "&mode=0";
		else
			url += "&mode=1";

		List<RemoteControlResult> result = (List<RemoteControlResult>) sendRequest(url,
				createResultParser());

		if (result == null || result.size() != 1) {
			return false;

		}
		if (result.get(0).result == false)
			reportError(result.get(0).resultText);

		// On failure, check whether the bouquet is gone anyway
		if (result.get(0).result == false) {
			AppController.log("Get bouquets without services", false, false,
					false);
			List<ServiceList> sl = (List<ServiceList>) requestXml("/web/getservices",
					new ServiceListHandler(AppController.getInstance(null).getMaxServices()));
			boolean exists = false;
			try {
				Preferences pref = Preferences.getInstance();
				boolean loadRadio = pref
						.getBoolean2("check_radio_bq", true);
				if (loadRadio) {
					List<ServiceList> slRadio = null;
					slRadio = (List<ServiceList>) requestXml(
							"/web/getservices?sRef=1:7:2:0:0:0:0:0:0:0:%28type%20==%202%29"
									+ "FROM%20BOUQUET%20%22bouquets.radio%22%20"
									+ "ORDER%20BY%20bouquet",
							new ServiceListHandler(AppController.getInstance(null)
									.getMaxServices()));

					// Radio bouquets are added with a "Radio: " prefix. A failed radio request
					// throws here and is logged, and the check continues with the TV list alone.
					for (ServiceList entry : slRadio) {
						entry.setBouquetName("Radio: " + entry.bouquetName);
						entry.radio = true;
						sl.add(entry);
					}
				}
			} catch (Exception e) {
				AppController.log("Error getting bqs: " + e, false,
						false, false);
			}
			try {
				// This runs before the lookup so references are compared after alternative refs
				// are resolved. A failure is logged and the lookup still runs.
				resolveAlternativeRefs(sl);
			} catch (Exception e) {
				AppController.log("Error replacing bqs: " + e, false,
						false, false);
			}
			for (ServiceList entry : sl) {
				if (bouquetReference.equals(entry.bouquetRef)) {
					exists = true;
					break;
				}
			}
			// If the bouquet no longer exists, the failed removal is reported as success.
			if (!exists)
				return true;
		}
		return result.get(0).result;
	}
	
	public final String getBouquetEditorBase() {
		// The base path switches to the OpenWebif API whenever isOpenWebif is true, so it can
		// trigger the webif detection.
		if (isOpenWebif())
			return "/bouqueteditor/api/";
		return "/bouqueteditor/web/";
	}

	public final HttpURLConnection openConnection3(String suffix, String user,
			String password, boolean alternative, boolean option, String url,
			String port, boolean secondOption, int connectTimeout, int readTimeout) {
		return openConnection2(suffix, user, password, alternative, option, url,
				port, secondOption, connectTimeout, readTimeout, false, null);
	}
	
	/**
	 * Retrieves a list of objects from the stream.
	 */
	public final synchronized List fetchList(String suffix,
			BaseXmlHandler customHandler, boolean alternative, String user,
			String password, String url, String port, ApiRequest apiHandler,
			boolean useCache, String cacheName, int webifVersion) {
		return callUrlForObjects(suffix, customHandler, alternative, user,
				password, url, port, apiHandler, useCache, cacheName,
				webifVersion);
	}

	public static boolean isSuccessCode(int code) {
		// Only 2xx codes count: 204 is a success, 304 is not.
		if ((code >= 200 && code < 300))
			return true;
		return false;
	}

	/**
	 * Checks if content is a stream url.
	 */
	public static boolean isStreamUrl(String in) {
		if (in == null)
			return false;
		// "rts" also matches "rtsp". The ":http" and ":rts" checks match a URL after a colon, not
		// only at the start.
		return in.startsWith("4097") || in.startsWith("http")
				|| in.startsWith("rts") || in.startsWith("rtm")
				|| in.startsWith("rtp") || in.contains(":http")
				|| in.contains(":rts");
	}

    public static String text;
    public boolean enabled;

    // =========================================================================
    // Picon Update (FTP)
    // =========================================================================

    public final void updatePicons(HashMap servicesMap, Context context, int eventSize_i, DatabaseHelper dbHelper) {
        AppController.logMessage("Updating picons from receiver... ");
        String string_name = Preferences.getInstance().getString2("edittext_picon_dir", "");
        // Guarantees a trailing slash; an empty setting becomes "/".
        if (!string_name.endsWith("/")) string_name = string_name.concat("/");
        // Static state is reset on every run so counts and the current directory start fresh.
        currentDir = "";
        retryCount = 0;

        // If the host test fails, nothing is updated and nothing is logged beyond the opening
        // message.
        if(testConnection(Preferences.getInstance().getString2("edittext_host_ftp", "")))
        {
            final FtpClient ftp = openFtpClient();
            // A null client ends the update silently.
            if (ftp == null) {
                return;
            }

            int totalFound = 0;
            try {
                ftp.connect();
                ftp.login();
                ftp.configureTransfer();

                // Picks the target height, 220 for HD icons and 100 otherwise.
                boolean useXXHdpi = AppController.getInstance(context).shouldUseHdIcon();
                int iconHeight;
                if (useXXHdpi) {
                    AppController.logMessage("Using XXHDPI picons if available");
                    iconHeight = 220;
                } else {
                    iconHeight = 100;
                }

                AppController.getInstance(context).saveLocations(eventSize_i, "PROGRESS_PICON_START");

                ArrayList<String> picons_dirs = listDirsRecursive(string_name, ftp);
                // With no subdirectories found, the base directory itself is scanned.
                if (picons_dirs.size() == 0) picons_dirs.add(string_name);

                ArrayList<String> remoteFiles = new ArrayList<String>();
                // When only_missingpicons is off, every picons row is deleted before scanning; a
                // failing delete is ignored and the scan still runs.
                final boolean removeOldPicons = Preferences.getInstance().getBoolean2("only_missingpicons", true);

                try {
                    if (!removeOldPicons) {
                        dbHelper.database.delete("picons", null, null);
                    }
                } catch (Exception e_delete) {
                    // ignored
                }

                // Kept across all directories, so the value saved after each directory is the
                // widest picon seen so far, not just in that directory.
                int maxPiconWidth = 0;
                Iterator iterator = picons_dirs.iterator();
                while (iterator.hasNext()) {
                    currentDir = (String) iterator.next();

                    String piconDir = currentDir;
                    boolean condition = piconDir.endsWith("/");
                    if (!condition) {
                        piconDir = piconDir.concat("/");
                    }

                    AppController.logMessage("Scanning dir: "+piconDir);
                    FileEntry[] files = ftp.listFiles(piconDir);
                    for (FileEntry file : files) {
                        // Entries of type 1 are treated as directories and skipped; only .png
                        // names of any case are kept.
                        boolean isDir = file.type == 1;
                        if (!isDir && file.getName().toLowerCase().endsWith(".png")) {
                            // Never cleared, so the index built below holds names from this and
                            // all earlier directories.
                            remoteFiles.add(file.getName());
                        }
                    }

                    // The services are matched against every directory, with the files collected so far
                    List<String> piconNamesProcessed = new ArrayList<String>();
                    // With the stored value cleared, the check after the service loop compares
                    // against 0 and saves the running maximum whenever it is positive.
                    Preferences.init(context).remove("maxPiconWidth");

                    Iterator<?> serviceIterator = servicesMap.keySet().iterator();
                    int counter=0;
                    while (serviceIterator.hasNext()) {
                        String currentServiceRef = (String) serviceIterator.next();
                        // Progress counts every key, including null and already-processed ones
                        // that are skipped.
                        AppController.getInstance(context).saveLocations(counter, "PROGRESS_PICON_COUNT");
                        counter++;
                        if (currentServiceRef == null || piconNamesProcessed.contains(currentServiceRef)) {
                            continue;
                        }

                        // Assumes a non-empty reference and drops its last character, e.g.
                        // "1:0:19:2B66:3F3:1:C00000:0:0:0:" gives
                        // "1_0_19_2B66_3F3_1_C00000_0_0_0.png"; an empty key would throw here.
                        String serviceName = currentServiceRef.substring(0, currentServiceRef.length() - 1);
                        String piconFileName = serviceName.replace(":", "_") + ".png";

                        String fallbackPiconFileName = null;
                        if (serviceName.contains("::")) {
                            fallbackPiconFileName = serviceName.substring(0, serviceName.indexOf("::")).replace(":", "_") + ".png";
                        }

                        // Runs after the "::" check, so for a reference holding both, the part
                        // before "http" wins. E.g. "4097:0:1:0:0:0:0:0:0:0:http..." gives
                        // "4097_0_1_0_0_0_0_0_0_0_.png", trimmed to "4097_0_1_0_0_0_0_0_0_0.png".
                        if (serviceName.contains("http")) {
                            fallbackPiconFileName = serviceName.substring(0, serviceName.indexOf("http")).replace(":", "_") + ".png";
                            if (fallbackPiconFileName.contains("_.png")) {
                                fallbackPiconFileName = fallbackPiconFileName.replace("_.png", ".png");
                            }
                        }

                        String piconPath = piconDir + piconFileName;
                        ImageSource fileEntry = ftp.findFile(piconPath);
                        try {
                            // Try fallback picon name if primary not found
                            if (fileEntry == null && fallbackPiconFileName != null) {
                                piconPath = piconDir + "/" + fallbackPiconFileName;
                                fileEntry = ftp.findFile(piconPath);
                            }

                            // Rebuilt for every service from the full list of names collected so
                            // far.
                            HashMap fileIndex = AppController.buildPiconMap(remoteFiles);

                            // Look the picon up among the listed files by service name and name variants
                            if (fileEntry == null) {
                                // The first lookup uses the map value for this key, not the
                                // reference itself.
                                String matchedName = AppController.findPiconName((String) servicesMap.get(currentServiceRef), fileIndex);
                                if (matchedName == null && currentServiceRef.contains("::")) {
                                    matchedName = AppController.findPiconName(currentServiceRef.substring(0, currentServiceRef.indexOf("::")).replace(":", "_") + ".png", fileIndex);
                                }
                                if (matchedName == null) {
                                    matchedName = AppController.findPiconName(buildPiconName(serviceName, false, false), fileIndex);
                                }
                                if (matchedName == null) {
                                    matchedName = AppController.findPiconName(buildPiconName(serviceName, true, false), fileIndex);
                                }
                                if (matchedName == null) {
                                    matchedName = AppController.findPiconName(buildPiconName(serviceName, false, true), fileIndex);
                                }
                                if (matchedName == null) {
                                    matchedName = AppController.findPiconName(buildPiconName(serviceName, true, true), fileIndex);
                                }
                                if (matchedName != null) {
                                    piconPath = piconDir + "/" + matchedName;
                                    fileEntry = ftp.findFile(piconPath);
                                }
                            }

                            // Try the name variants directly on the server
                            if (fileEntry == null) {
                                if (currentServiceRef.contains("::")) {
                                    String baseName = currentServiceRef.substring(0, currentServiceRef.indexOf("::")).replace(":", "_") + ".png";
                                    if (baseName != null) {
                                        piconPath = piconDir + "/" + baseName;
                                        fileEntry = ftp.findFile(piconPath);
                                    }
                                }
                            }
                            if (fileEntry == null) {
                                piconPath = piconDir + "/" + buildPiconName(serviceName, false, false);
                                fileEntry = ftp.findFile(piconPath);
                            }
                            if (fileEntry == null) {
                                piconPath = piconDir + "/" + buildPiconName(serviceName, true, false);
                                fileEntry = ftp.findFile(piconPath);
                            }
                            if (fileEntry == null) {
                                piconPath = piconDir + "/" + buildPiconName(serviceName, false, true);
                                fileEntry = ftp.findFile(piconPath);
                            }
                            if (fileEntry == null) {
                                piconPath = piconDir + "/" + buildPiconName(serviceName, true, true);
                                fileEntry = ftp.findFile(piconPath);
                            }
                        } catch (Exception e) {
                            AppController.logException("Exception retrieving file", e);
                        }

                        if (fileEntry == null) {
                            AppController.logMessage("No picon found for: " + servicesMap.get(currentServiceRef) + " / " + currentServiceRef + " Folder: " + piconDir);
                            continue;
                        }
                        totalFound++;

                        // The 400/200 value follows shouldUseHdIcon just like iconHeight, and the
                        // flag before it is the negation of alwaysHDIcon.
                        Bitmap bitmap = getSafeBitmap(fileEntry, ftp, piconPath, iconHeight, !Preferences.init(context).getBoolean2("alwaysHDIcon", false), AppController.getInstance(context).shouldUseHdIcon()==true?400:200);
                        int updatedWidth = dbHelper.updateBitmap(currentServiceRef, bitmap);
                        if (updatedWidth > maxPiconWidth) {
                            maxPiconWidth = updatedWidth;
                        }

                        // Reached only for services whose picon was found and stored.
                        ftp.finishTransfer();
                        piconNamesProcessed.add(currentServiceRef);
            			// Counts stored picons across all directories; reset at the start of each
            			// run.
            			retryCount++;
                    }

                    long widthValue = maxPiconWidth;
                    if (widthValue > Preferences.init(context).getLong2("maxPiconWidth", 0L)) {
                        Preferences.init(context).setLong("maxPiconWidth", widthValue);
                    }
                }
            } catch (OutOfMemoryError e) {
                AppController.logMessage("Exception loading picons: Out of memory");
            } catch (IOException e) {
                AppController.logException("IOException loading picons", e);
            } finally {
                try {
                    AppController.logMessage("DEBUG: Before disconnect");
                    ftp.disconnect();
                    AppController.logMessage("DEBUG: After disconnect");
                    // The found count is logged only when disconnect does not throw.
                    AppController.logMessage("Picons found: " + totalFound + " / " + servicesMap.size());
                } catch (IOException e) {
                    // Ignore disconnect errors in finally block
                }
            }
        }
    }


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
            return startStream(intent, activity, service_name, strURL, sRef, service_id, currentEvent, zap_before, null, currentEvent != null ? currentEvent.getServiceName() : "", null, false);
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
                        uri = "/web/getservices?sRef=" + DreamEpgConnection.urlEncode(list.reference);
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
            AppController.log(new StringBuilder("Error getting bqs: ").append(ex.getMessage()).toString(), false, false, false);
        }

        // Kept in its own try so a failure here still returns the bouquets.
        try {
            resolveAlternativeRefs(bouquets);
        } catch (Exception ex) {
            AppController.log(new StringBuilder("Error replacing bqs: ").append(ex.getMessage()).toString(), false, false, false);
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
        } finally {
            try {
                client.disconnect();
            } catch (IOException e) {
            }
        }
    }

    public final String checkReachable() {
        BouquetEntry about = getDeviceAbout();
        if (about != null) {
            return about.description;
        }
        boolean reachable = false;
        final int selected_box = Preferences.getInstance().activeProfile;
        final DreamEpgConnection con = getInstance();
        if (AppController.getInstance(null).dvbFlag || AppController.getInstance(null).dvbSecondFlag) {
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

    public final NetworkInfo2 loadDeviceInfo() {
        try {
            // boxModel is cleared first and holds the exception message when loading fails.
            boxModel = "";
            NetworkInfo2 deviceInfo = getDeviceInfoFromSettings();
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
            AppController.log(new StringBuilder("Exception in getDeviceAbout ").append(ex.getMessage()).toString(), false, false, false);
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

    public final NetworkInfo2 getDeviceInfoFromSettings() {
        boolean https = Preferences.getInstance().getBoolean2("check_https_internal", false);
        return requestDeviceInfo(
                Preferences.getInstance().getString2("edittext_user_internal", ""),
                Preferences.getInstance().getString2("edittext_password_internal", ""),
                Preferences.getInstance().getString2("edittext_host_internal", ""), Preferences.getInstance().getString2("edittext_port_internal", ""), https);
    }

    public final NetworkInfo2 requestDeviceInfo(String user, String password, String host, String port,
                                          boolean https) {
        AppController.log("Getting device info: " + host + ":" + port + " Username: " + user, false, false, false);
        try {
            List<NetworkInfo2> deviceInfo = this.fetchList("/web/deviceinfo", new DeviceInfoParser(),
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
                String varurl = DreamEpgConnection.buildUrl(Preferences.getInstance().getString2("edittext_host_internal",""), Preferences.getInstance().getString2("edittext_port_streaming_service","8001"), https) + "/"
                        + DreamEpgConnection.urlEncode(service.getReference());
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


	public final List<EpgEvent> getNowNextEvents(ServiceList bouquet) {
        List<EpgEvent> newEventList = null;

        List<EpgEvent> eventList = (List<EpgEvent>) requestXml("/web/epgnownext?bRef=" + bouquet.bouquetName, new EventParser("e2event", true));
        
 	   // In demo mode a single returned event is copied onto every service of the bouquet. Each
 	   // copy starts at the current full hour and runs 120 minutes, so a call at 14:37:12 gives
 	   // 14:00:00 to 16:00:00.
 	   if (AppController.getInstanceWithoutContext().isDemo() && eventList.size() == 1) {
 		   EpgEvent demoEvent = eventList.get(0);
   		   newEventList = new ArrayList<EpgEvent>();
   		   
   		   bouquet.getServices();
   		   for (ServiceItem item : (ArrayList<ServiceItem>) bouquet.services) {
   			   EpgEvent newEvent = new EpgEvent(demoEvent);
   			   Calendar cal = Calendar.getInstance();
   			   cal.set(Calendar.MINUTE, 0);
   			   cal.set(Calendar.SECOND, 0);
   			   newEvent.setBegin(cal.getTime());
   			   cal.add(Calendar.MINUTE, 120);
   			   newEvent.setEnd(cal.getTime());
   			   newEvent.setServiceName(item.serviceName);				
   			   newEvent.setServiceReference(item.getReference());
   			   
   			   newEventList.add(newEvent);
   		   }
   		   	return newEventList;
   	   }
        
        // A null or empty now/next answer triggers one retry against epgnow; its result is
        // returned as is, even if also empty.
        if (eventList == null || eventList.size() == 0) {
            // Fall back to the current events only
            eventList = (List<EpgEvent>) requestXml("/web/epgnow?bRef=" + bouquet.bouquetName,
new EventParser("e2event", true));
        }

        return eventList;
	}

    public final FtpClient openFtpClient() {
		// Returns null without connecting when FTP is disabled. If the port setting cannot be
		// parsed, port 21 is kept.
		if (Preferences.getInstance().getBoolean2("ftp_disabled", false)) {
			return null;
		}
		
		String host = Preferences.getInstance().getString2("edittext_host_ftp", "");
		int port = 21;
		try {
			port = Integer.parseInt(Preferences.getInstance().getString2(
					"edittext_portftp", "21"));
		} catch (Exception e3) {
		}
		
		AppController.log("FTP Connection reachable: "+Boolean.TRUE.toString(), false, false, false);
		
		if (host.toLowerCase().startsWith("http://")) {
			host = host.replace("http://", "");
		} else if (host.toLowerCase().startsWith("https://")) {
			host = host.replace("https://", "");
		}
		
		try {
			FtpClient instance = new FtpClient();
			instance.encoding = "UTF-8";
			instance.port = port;
			instance.timeout = 10000;
			instance.connect(host);
			if (instance.login(Preferences.getInstance().getString2("edittext_user_ftp", ""),
					Preferences.getInstance().getString2("edittext_password_ftp", ""))) {
				instance.prepare();
				return instance;
			}
			// After a failed login, the reachability test adds a second message when the host
			// cannot be reached at all.
			reportError(resources
					.getString(R.string.WrongPasswordFTP));
			if (!testConnection(host)) {
				reportError("Connection to server failed");
			}
			return null;
		} catch (IOException e2) {
			AppController.log(e2.getMessage(), false, false, false);
			reportError(e2.getMessage());
			return null;
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
			// The generic message needs resources; without them the error is only logged.
			if (resources != null) {
				reportError(resources
					.getString(R.string.ErrorFTP));
			}
			return null;
		}
	}

    public final HttpURLConnection openConnection2(String host, String urlData, String sessionId, boolean post, boolean autologin, String user, String password, boolean https, int connectionTimeout, int readTimeout, boolean digestEnabled, HttpURLConnection lastConnection) {
		HttpURLConnection conn2 = null;
		URL url;		
		try {
			// The session id goes into the query only for plain HTTP. It is joined with '&' when
			// the path already has a query, for example "/web/x?a=1" becomes
			// "/web/x?a=1&sessionid=...".
			if (sessionId != null && sessionId.length() > 0 && !https) {
				if (urlData.contains("?")) {
					urlData += "&sessionid=" + sessionId;
				} else {
					urlData += "?sessionid=" + sessionId;
				}
			}

			url = new URL(host + urlData);
			
			DigestAuth digestInstance = null;
			
			if (digestEnabled) {
				try {
					digestInstance =
							DigestAuth.forConnection(lastConnection);
					
					// Credentials go into params when present, and the cached response is dropped
					// so the next authorization is computed with the new user and password.
					synchronized (digestInstance) {
						DigestParams params = digestInstance.params;
						if (params != null) {
							synchronized (params) {
								params.username = user;
								params.cachedResponse = null;
							}
						} else {
							digestInstance.username = user;
						}
					}
					synchronized (digestInstance) {
						DigestParams params = digestInstance.params;
						if (params != null) {
							synchronized (params) {
								params.password = password;
								params.cachedResponse = null;
							}
						} else {
							digestInstance.password = password;
						}
					}
				} catch (Exception e1) {}
			}
			
			conn2 = (HttpURLConnection) url.openConnection();


            // Connect and read timeout in milliseconds
            conn2.setConnectTimeout(connectionTimeout);
            conn2.setReadTimeout(readTimeout);

			if (digestEnabled) {
				AppController.log("Using digest authentication", false, false, false);
				if (digestInstance != null)
				{
					// The digest is computed over the path only, without the query, and with an
					// empty body.
					String path = conn2.getURL().getPath();
					String authorization;
					synchronized (digestInstance) {
						authorization = digestInstance
								.computeAuthorization(
										path,
										new byte[0]);
					}
					conn2.setRequestProperty(
							"Authorization",
							authorization);
				}
			} else if (autologin) {
				
				byte[] auth;

				// Basic Authentication
				// get HTTP authorization header
				String authNonEnc = user + ":" + password;
				
				auth = Base64Encoder.encode(authNonEnc.getBytes());
				String authPriv = new String(auth);
				
				authPending = true;
				if (autologin) {
					// Authenticator.setDefault is process-wide. The authPending check makes it
					// answer a challenge only once, so rejected credentials are not resent over
					// and over.
					Authenticator.setDefault(new Authenticator() {
						@Override
						public final PasswordAuthentication getPasswordAuthentication() {
							if (authPending) {
								authPending = false;
								return new PasswordAuthentication(user, password.toCharArray());
							}
							return null;
						}
					});
				}
				conn2.setRequestProperty("Authorization", "Basic "+authPriv);
			}

			if (post) {
				conn2.setRequestMethod("POST");
			}

			return conn2;
		} catch (Throwable undeclared) {
			// Any failure, checked or not, leaves through rethrow instead of being declared.
			throw rethrow(undeclared);
		}
	}

	public final LocationList loadFtpLocations(
			String rootDir) {
		
		LocationList list = new LocationList();
		
		// A trailing slash is added so that listed paths join onto the root cleanly.
		if (!rootDir.endsWith("/")) {
			rootDir = rootDir + "/";
		}
		
		String hostTest = Preferences.getInstance().getString2("edittext_host_ftp", "");
		
		// Returns null before opening FTP when the host cannot be reached. Every failure after
		// that also returns null, not a partial list.
		if (!testConnection(hostTest)) {
			return null;
		}

		FtpClient ftp = openFtpClient();

		if (ftp == null) {
			return null;
		}

		try {
			ftp.prepare();
			
			ftp.setBinaryMode();
			ftp.enterPassiveMode();

			String root = rootDir;

			for (String loc : (ArrayList<String>) listDirsRecursive(root, ftp)) {
				list.locations.add(loc);
			}
		} catch (IOException e) {
			AppController.logException("IOException loading FTP locations", e);
			return null;
		} catch (OutOfMemoryError e) {
			AppController.log("Exception loading FTP locations: Out of memory", false, false, false);
			return null;
		} finally {
			// Disconnect runs on success and on failure, and its own errors are ignored.
			try {
				AppController.log("DEBUG: Before disconnect", false, false, false);
				ftp.disconnect();
				AppController.log("DEBUG: After disconnect", false, false, false);
			} catch (IOException e1) {
			}
		}

		return list;
	}
	
	public final boolean addMarkerToBouquet(ServiceList bouquet, String name, String posRef) {
		StringBuilder urlBuilder = new StringBuilder();
		// Clears the previous error so that a stale message is not shown after this call.
		reportError("");
		List<RemoteControlResult> result;
		String url;
		
		urlBuilder.append(getBouquetEditorBase());
		urlBuilder.append("addmarkertobouquet");
		urlBuilder.append("?sBouquetRef=");
		urlBuilder.append(urlEncode(bouquet.bouquetName));
		urlBuilder.append("&Name=");
		urlBuilder.append(urlEncode(name));
		
		url = urlBuilder.toString();
		
		// Positionierung
		if (posRef != null) {
			url += "&sRefBefore=";
			url += posRef;
		}
		
		result = (List<RemoteControlResult>) sendRequest(url, createResultParser());
		
		// Only an answer with exactly one result counts; anything else returns false without
		// setting an error.
		if (result != null && result.size() == 1) {
			if (!result.get(0).result) {
				reportError(result.get(0).resultText);
			}

			return result.get(0).result;
		}
		return false;
	}
	
	public final boolean addBouquet(String name, boolean last) {
		StringBuilder urlBuilder = new StringBuilder();
		reportError("");
		List<RemoteControlResult> result;
		String url;
		
		urlBuilder.append(getBouquetEditorBase());
		urlBuilder.append("addbouquet");
		urlBuilder.append("?name=");
		urlBuilder.append(urlEncode(name));

		url = urlBuilder.toString();
		
		// Positionierung
		if (last) {
			// last=true sends mode=0, otherwise mode=1.
			url += "&mode=0";
		} else {
			url += "&mode=1";		
		}
		
		result = (List<RemoteControlResult>) sendRequest(url, createResultParser());
		
		if (result != null && result.size() == 1) {
			if (!result.get(0).result) {
				reportError(result.get(0).resultText);
			}

			return result.get(0).result;
		}
		return false;
	}
	
	public final boolean addServiceToBouquet(String bouquetName, String ref, boolean last) {
		StringBuilder urlBuilder = new StringBuilder();
		reportError("");
		List<RemoteControlResult> result;
		String url;
		
		urlBuilder.append(getBouquetEditorBase());
		urlBuilder.append("addservicetobouquet");
		urlBuilder.append("?sBouquetRef=");
		urlBuilder.append(urlEncode(bouquetName));
		urlBuilder.append("&sRef=");
		urlBuilder.append(urlEncode(ref));
				
		url = urlBuilder.toString();
		
		// Positionierung
		if (last) {
			url += "&mode=0";
		} else {
			url += "&mode=1";		
		}
		
		result = (List<RemoteControlResult>) sendRequest(url, createResultParser());
		
		if (result != null && result.size() == 1) {
			if (!result.get(0).result) {
				String resultText = result.get(0).resultText;
				// An "already exists" answer counts as success, so adding the same service again
				// returns true and reports no error.
				if (resultText != null && resultText.contains("already exists")) {
					return true;
				}
				reportError(resultText);
			}
			return result.get(0).result;
		}
		return false;
	}
	
	public final MovieInfo getMovieInfo(String path) {
		StringBuilder urlBuilder = new StringBuilder();
		
		urlBuilder.append("/api/movieinfo");
		urlBuilder.append("?");
		urlBuilder.append("sref=");
		urlBuilder.append(path);
				
		try {
			// Returns null on any failure or when the answer holds other than exactly one entry.
			List<MovieInfo> result = (List<MovieInfo>) requestJson(urlBuilder.toString(), new MovieInfoSave());
			
			AppController.log("Getting movie info result: "+(result != null && result.size() == 1 ? result.get(0).getName() : ""), false, false, false);
			
			if (result != null && result.size() == 1) {
				return result.get(0);
			}
		} catch (Exception e) {
		}
		
		return null;
	}
	
	public final List<Movie> getMovies(String directory, boolean forceWeb) {
		StringBuilder urlBuilder = new StringBuilder();
		String url = "";
		List<Movie> result;
		
		// The directory always ends in '/', as in the URL and in the XML handler.
		if (!directory.endsWith("/")) {
			directory = directory+"/";
		}
		
		urlBuilder.append("/web/movielist");
		urlBuilder.append("?");
		urlBuilder.append("dirname=");
		urlBuilder.append(directory);
		
		url = urlBuilder.toString();
		
		// OpenWebIf API
		if (isOpenWebif() && !forceWeb) {
			urlBuilder = new StringBuilder();
			urlBuilder.append("/api/movielist");
			urlBuilder.append("?");
			urlBuilder.append("dirname=");
			urlBuilder.append(directory);
			
			url = urlBuilder.toString();
		}
		
		// An empty API answer that the checker did not accept falls back to /web/movielist
		if (isOpenWebif() && !forceWeb) {
			MovieTagsCheck checker = new MovieTagsCheck();
			result = (List<Movie>) requestJson(url, checker);
			if (!forceWeb && (result == null || result.size() == 0) && !checker.supported) {
				AppController.log("ERROR getting movies from API, using fallback", false, false, false);
				// The fallback call passes forceWeb=true, so it goes straight to /web/movielist
				// and recurses at most once.
				result = getMovies(directory, true);
			}
		} else {
			result = (List<Movie>) requestXml(url, new MovieXmlHandler(directory));
		}
		
		return result;
	}
	
	public final void addMovieTags(TimerName movieTag, String ref) {
		StringBuilder urlBuilder = new StringBuilder();
		
		urlBuilder.append("/web/movietags");
		urlBuilder.append("?");
		urlBuilder.append("add=");
		// Spaces are removed from the tag name before it is encoded. Failures are ignored.
		urlBuilder.append(urlEncode(movieTag.name.replace(" ", "")));
		
		String url = urlBuilder.toString();
		if (ref != null) {
			url += "&sref=" + urlEncode(ref);
		}
		
		try {
			requestXml(url, new TagHandler());
		} catch (Exception e) {
		}
	}
	
	public final int getPowerState(int profile) {
		try {
			List<PowerState> result;
			// Settings are read for the given profile, not for the active one, with a 10 s
			// timeout.
			boolean boolHttps = Preferences.getInstance().getBoolean3(profile, "check_https_internal");
			boolean boolAuthentication = Preferences.getInstance().getBoolean3(profile, "check_useauthentication_internal");
			String username = Preferences.getInstance().getProfileString(profile, "edittext_user_internal");
			String password = Preferences.getInstance().getProfileString(profile, "edittext_password_internal");
			String host = Preferences.getInstance().getProfileString(profile, "edittext_host_internal");
			String port = Preferences.getInstance().getProfileString(profile, "edittext_port_internal");
			String sessionId = Preferences.getInstance().getProfileString(profile, "session_token");

			result = fetchList("/web/powerstate", new TimerXmlHandler(
					"e2powerstate", 0), boolHttps, username, password, host, port, null, boolAuthentication, sessionId,
					10000);

			if (result != null && result.size() == 1) {
				String state = result.get(0).state;

				// 0 when the box reports "true" or nothing, 1 otherwise
				if (state == null) {
					return 0;
				}
				return "true".equalsIgnoreCase(state.trim()) ? 0 : 1;
			}
			// 2 means the answer did not hold exactly one state, and -1 means the request failed.
			return 2;
		} catch (Exception e1) {
			return -1;
		}
	}

	/**
	 * Loads the provider list.
	 */
	public final List<ServiceItem> getProviders(boolean radio) {
		AppController.log("Get providers", false, false, false);
		List<ServiceItem> result = null;
		if (radio) {
			result = (List<ServiceItem>) requestXml(
					"/web/getservices?sRef=1:7:2:0:0:0:0:0:0:0:(type%20==%202)%20FROM%20PROVIDERS%20ORDER%20BY%20name",
					new ServiceXmlHandler());
		} else {
			result = (List<ServiceItem>) requestXml(
					"/web/getservices?sRef=1:7:1:0:0:0:0:0:0:0:(type%20==%201)%20||%20(type%20==%2017)%20||%20(type%20==%20195)%20||%20(type%20==%2025)%20FROM%20PROVIDERS%20ORDER%20BY%20name",
					new ServiceXmlHandler());
		}

		// A synthetic "all services" entry is put first. Its reference uses the same type filter
		// without FROM PROVIDERS.
		ServiceItem all = new ServiceItem();
		if (radio) {
			all.setServiceName(resources.getString(R.string.all_services_radio));
			all.setReference("1:7:2:0:0:0:0:0:0:0:(type%20==%202)%20ORDER%20BY%20name");
		} else {
			all.setServiceName(resources.getString(R.string.all_services_tv));
			all.setReference("1:7:1:0:0:0:0:0:0:0:(type%20==%201)%20||%20(type%20==%2017)%20||%20(type%20==%20195)%20||%20(type%20==%2025)%20ORDER%20BY%20name");
		}

		// When the request fails, null is returned and no entry is added.
		if (result != null) {
			result.add(0, all);
		}
		
		return result;
	}


	public static String buildStreamUrl(String headPart, String serviceRef, String file,
										boolean bTranscoded, boolean isLiveTV) {

		Preferences prefs = Preferences.getInstance();
		String emptyPart = "";
		// The scheme is stripped because it is rebuilt from the https flags further down. An empty
		// streaming host falls back to the internal host.
		String hostPart = prefs.getString2("edittext_host_streaming", "").replace("http://", "")
				.replace("https://", "");
		if (hostPart == null || hostPart.length() == 0) {
			hostPart = Preferences.getInstance().getString2("edittext_host_internal", "")
					.replace("http://", "").replace("https://", "");
			AppController.log("Fallback host: " + hostPart, false, false, false);
		}

		// Files use the movie port and services the streaming port. Live TV and transcoding
		// override this below, so the order of these assignments matters.
		String portPart = file != null ? Preferences.getInstance()
				.getString2("edittext_port_streaming_movie", "80") :
				Preferences.getInstance().getString2("edittext_port_streaming_service", "8001");

		if (isLiveTV)
			portPart = Preferences.getInstance().getString2("edittext_port_internal", "80");

		// separators put in front of the transcoding parameters for file and service urls
		String fileSeparator;
		String streamingSettings;
		String refSeparator;
		if (bTranscoded && Preferences.getInstance().getBoolean2("transcoding_enabled", false)) {
			portPart = Preferences.getInstance().getString2("port_transcoding", "8002");
			int transcoding_type = Preferences.getInstance().getInt2(0, "transcoding_type");
			String chosenTranscodeBitrate = Preferences.getInstance().getString2("transcoding_bitrate", "500000");
			String chosenTranscodeFPS = Preferences.getInstance().getString2("transcoding_framerate", "25000");
			String chosenTranscodeResolution = Preferences.getInstance().getString2("transcoding_resolution", "1280x720");
			String chosenTranscodeCodec = Preferences.getInstance().getString2("transcoding_codec", "Auto");
			// A service with transcoding type 1 returns an RTSP URL here and skips every scheme
			// and path rule below.
			if (transcoding_type == 1 && file == null) {
				String rtspUrl = "rtsp://" + headPart + hostPart + ":" + portPart + "/stream?ref=" + serviceRef;
				if (Preferences.getInstance().getBoolean2("transcoding_params_enabled", false)) {
					if (!"Auto".equals(chosenTranscodeBitrate) && !"-1".equals(chosenTranscodeBitrate)) {
						// The preference holds bits per second and the RTSP URL takes kilobits,
						// e.g. 500000 becomes 500. A value that is not a number makes parseInt
						// throw.
						rtspUrl = rtspUrl + "&video_bitrate=" + Integer.parseInt(chosenTranscodeBitrate) / 1000;
					}
					rtspUrl = rtspUrl + "&audio_bitrate=90";
				}
				return rtspUrl;
			}
			// Type 1 files are not transcoded through the URL: they go back to the movie port and
			// get no parameters.
			if (transcoding_type == 1 && file != null) {
				portPart = Preferences.getInstance().getString2("edittext_port_streaming_movie", "80");
				fileSeparator = "";
				streamingSettings = "";
				refSeparator = "";
			} else if (transcoding_type == 2) {
				if (!"Auto".equals(chosenTranscodeResolution) && chosenTranscodeResolution != null && chosenTranscodeResolution.contains("x")) {
					streamingSettings = "?width=" + chosenTranscodeResolution.substring(0, chosenTranscodeResolution.indexOf("x"))
							+ "?height=" + chosenTranscodeResolution.substring(chosenTranscodeResolution.indexOf("x") + 1);
				} else {
					streamingSettings = "";
				}
				if (!"Auto".equals(chosenTranscodeFPS) && !"-1".equals(chosenTranscodeFPS)) {
					streamingSettings = streamingSettings + "?framerate=" + chosenTranscodeFPS;
				}
				if (!"Auto".equals(chosenTranscodeBitrate) && !"-1".equals(chosenTranscodeBitrate)) {
					streamingSettings = streamingSettings + "?bitrate=" + chosenTranscodeBitrate;
				}
				if (!"Auto".equals(chosenTranscodeCodec)) {
					streamingSettings = streamingSettings + "?vcodec=" + chosenTranscodeCodec;
				}
				// aspectratio is always appended, so in this branch the settings are never empty
				// and the leading '?' is always stripped. With the defaults the result is
				// "width=1280?height=720?framerate=25000?bitrate=500000?aspectratio=0".
				streamingSettings = streamingSettings + "?aspectratio=0";
				if (streamingSettings.length() > 0) {
					streamingSettings = streamingSettings.substring(1);
				}
				fileSeparator = "?";
				refSeparator = "?";
			} else if (transcoding_type == 3) {
				if (chosenTranscodeResolution != null && chosenTranscodeResolution.contains("x")) {
					streamingSettings = "&width=" + chosenTranscodeResolution.substring(0, chosenTranscodeResolution.indexOf("x"))
							+ "&height=" + chosenTranscodeResolution.substring(chosenTranscodeResolution.indexOf("x") + 1);
				} else {
					streamingSettings = "";
				}
				if (!"Auto".equals(chosenTranscodeBitrate) && !"-1".equals(chosenTranscodeBitrate)) {
					streamingSettings = streamingSettings + "&bitrate=" + chosenTranscodeBitrate;
				}
				if (streamingSettings.length() > 0) {
					streamingSettings = streamingSettings.substring(1);
				}
				// Type 3 joins parameters with '&'. File URLs already carry "?file=", so they
				// continue with '&', while service URLs start the query with '?'.
				fileSeparator = "&";
				refSeparator = "?";
			} else {
				fileSeparator = "";
				streamingSettings = "";
				refSeparator = "";
			}
		} else {
			fileSeparator = "";
			streamingSettings = "";
			refSeparator = "";
		}
		// The scheme is http unless the https flag for this kind of stream is set. The transcoding
		// flag decides for every transcoded request, even when transcoding is disabled and the
		// port came from the plain settings.
		String streamUrl = "http://" + headPart + hostPart + ":" + portPart;
		if (!bTranscoded && file != null && Preferences.getInstance().getBoolean2("check_https_stream", false)) {
			streamUrl = "https://" + headPart + hostPart + ":" + portPart;
		}
		if (!bTranscoded && file == null && Preferences.getInstance().getBoolean2("check_https_stream_svc", false)) {
			streamUrl = "https://" + headPart + hostPart + ":" + portPart;
		}
		if (bTranscoded && Preferences.getInstance().getBoolean2("check_https_transcoding", false)) {
			streamUrl = "https://" + headPart + hostPart + ":" + portPart;
		}
		// Live TV returns an m3u playlist URL, and there the file and reference are inserted
		// without encoding. Other URLs encode them and append the transcoding settings only when
		// there are any.
		return isLiveTV ? (file != null ? streamUrl + "/web/ts.m3u?file=" + file :
				streamUrl + "/web/stream.m3u?ref=" + serviceRef) :
				(file != null ? streamUrl + "/file?file=" + urlEncode(file)
						+ (streamingSettings.length() > 0 ? fileSeparator + streamingSettings : emptyPart) :
						streamUrl + "/" + urlEncode(serviceRef)
								+ (streamingSettings.length() > 0 ? refSeparator + streamingSettings : emptyPart));
	}

	/**
	 * Returns "user:pass@", ready to sit in front of a host name, or "" when no authentication
	 * applies. The static authPrefix is only overwritten when credentials are produced, so an
	 * empty result leaves the previous value in place.
	 */
	public static String buildAuthPrefix(Context context, boolean bTranscoded, boolean webif) {
		String result = "";
		if (bTranscoded && Preferences.getInstance().getBoolean2("transcoding_enabled", false)) {
            // The transcoding flag and credentials default to the internal ones when they are not
            // set separately.
            if (Preferences.init(context).getBoolean2("check_useauthentication_transcode",
                    Preferences.init(context).getBoolean2("check_useauthentication_internal", false))
                     && !AppController.getInstance(context).isLegacyDevice()) {
                String user = Preferences.init(context).getString2("edittext_user_transcode",
                        Preferences.init(context).getString2("edittext_user_internal", "root"));
                String pass = Preferences.init(context).getString2("edittext_password_transcode",
                        Preferences.init(context).getString2("edittext_password_internal", ""));
                result = urlEncode(user) + ":" + urlEncode(pass) + "@";
                authPrefix = result;
            }
        } else if (webif) {
            boolean allowOldApi = Preferences.init(context).getBoolean2("check_useauthentication_internal", false) ||
                    Preferences.init(context).getBoolean2("check_useauthentication_stream", false);
            if (allowOldApi && !AppController.getInstance(context).isLegacyDevice()) {
                String user;
                String pass;
                if (Preferences.init(context).getBoolean2("check_useauthentication_stream", false)) {
                    user = Preferences.init(context).getString2("edittext_user_stream",
                            Preferences.init(context).getString2("edittext_user_internal", "root"));
                    pass = Preferences.init(context).getString2("edittext_password_stream",
                            Preferences.init(context).getString2("edittext_password_internal", ""));
                } else {
                    user = Preferences.init(context).getString2("edittext_user_internal", "root");
                    pass = Preferences.init(context).getString2("edittext_password_internal", "");
                }
                result = authPrefix = urlEncode(user) + ":" + urlEncode(pass) + "@";
            }
        } else if (Preferences.init(context).getBoolean2("check_useauthentication_stream",
                Preferences.init(context).getBoolean2("check_useauthentication_internal", false)) && !AppController.getInstance(context).isLegacyDevice()) {
            String mas_user = Preferences.init(context).getString2("edittext_user_stream",
                    Preferences.init(context).getString2("edittext_user_internal", "root"));
            String mas_pass = Preferences.init(context).getString2("edittext_password_stream",
                    Preferences.init(context).getString2("edittext_password_internal", ""));
            result = urlEncode(mas_user) + ":" + urlEncode(mas_pass) + "@";
            authPrefix = result;
        }

		return result;
	}

	public static String formatMacAddress(String str) {
		// This expects at least six parts. Mixed-case input is lower-cased throughout, while input
		// in a single case keeps it, e.g. "aA:..." becomes "aa:..." and "AB:..." stays "AB:...".
		String[] aMac = parseMacAddress(str);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 6; i++) {
			sb.append(aMac[i]);
		}
		String s = sb.toString();

		boolean doLowerCase = true;
		if (s.toLowerCase().equals(s) || s.toUpperCase().equals(s)) {
			doLowerCase = false;
		}

		sb = new StringBuffer();
		for (int i = 0; i < 6; i++) {
			if (doLowerCase)
				sb.append(aMac[i].toLowerCase());
			else
				sb.append(aMac[i]);
			if (i < 5)
				sb.append(':');
		}
		return sb.toString();
	}

	public static void copyStream(BufferedInputStream input, FileOutputStream output) {
		try {
			// Copies in 4 KiB chunks. Neither stream is closed here, so the caller owns both. Any
			// failure is rethrown.
			byte[] buffer = new byte[1024 * 4];
			int read;
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * This only checks that a connection opens within 5 s; the HTTP status is never read. Any
	 * exception yields false.
	 */
	public static boolean isReachableFast(String host, String port, boolean method) {
		try {
			final String temp = buildUrl(host, port, method);
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(temp).openConnection();
			int timeoutMs = 5000;
			try {
				urlConnection.setConnectTimeout(timeoutMs);
				urlConnection.setReadTimeout(timeoutMs);
				urlConnection.connect();
			} finally {
				urlConnection.disconnect();
			}
            AppController.log("isReachableFast TRUE " + host, false, false, false);
			return true;
		} catch (Exception e) {
            AppController.log("ERROR: isReachableFast " + e.getMessage(), false, false, false);
            AppController.log("isReachableFast FALSE " + host + ":" + port, false, false, false);
		}
		return false;
	}

	public static boolean isSetTopBox(String host, InetAddress ia, boolean checkBox) {
		String mac = null;

		// Addresses starting with "100." are never treated as a box.
		if (ia.getHostAddress() != null && ia.getHostAddress().startsWith("100."))
			return false;

		if (host != null) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader("/proc/net/arp"));
				String line;
				while ((line = br.readLine()) != null) {
					// ARP lines are split on runs of spaces: column 0 is the IP address and column
					// 3 the MAC. Only a MAC of the form xx:xx:xx:xx:xx:xx is accepted.
					String[] splitted = line.split(" +");
					if (splitted != null && splitted.length >= 4) {
						String device = splitted[0];
						if (host.equals(device)) {
							String macTmp = splitted[3];
							if (macTmp.matches("..:..:..:..:..:..")) {
								mac = macTmp;
							}
							// only the first entry of the host is looked at
							break;
						}
					}
				}
			} catch (Exception e) {
			} finally {
				// If the ARP file could not be opened, br is null, and the resulting exception is
				// swallowed here.
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}

		AppController.log("Mac: " + mac + " Host: " + ia.getHostName(), false, false, false);

		getInstance();
		boolean bIsSetTopBox = false;
		if (mac != null) {
			// known set-top box MAC prefixes
            ArrayList list = new ArrayList<>();
			list.add("00:1D:EC");
			list.add("00:16:B4");
			list.add("00:09:34");
			list.add("AC:DB:EF");
			list.add("00:15:C0");
			list.add("00:1E:A0");
			list.add("44:70:0B");
			list.add("90:98:64");
			list.add("EC:F0:0E");

			list.add("98:2F:3C");
			list.add("98:2F:3C");
			list.add("00:0A:E3");
			list.add("00:09:34");
			list.add("00:16:B4");
			list.add("28:F3:67");
			list.add("00:1E:B8");
			list.add("00:1A:B0");
			list.add("7C:C7:09");
			list.add("30:00:0A");
			list.add("00:16:C0");
			list.add("0C:8C:8F");
			list.add("00:0D:81");
			list.add("E0:B9:4E");
			list.add("78:44:76");
			list.add("00:0B:81");
			list.add("BC:14:EF");
			list.add("F4:28:53");
			for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
				String macPrefix = (String) iterator.next();
				// The MAC is upper-cased because the prefixes are written in upper case. The
				// duplicate entries in the list do not change the result.
				if (mac.toUpperCase().startsWith(macPrefix)) {
					bIsSetTopBox = true;
					break;
				}
			}
		}
		if (!bIsSetTopBox) {
            getInstance();
            // getHostName may perform a reverse DNS lookup and block.
            String hostName = ia.getHostName();
            bIsSetTopBox = hostName != null && (hostName.toLowerCase().startsWith("dm")
                    || hostName.toLowerCase().startsWith("vu") || hostName.toLowerCase().startsWith("giga"));
		}

        // The HTTP probe runs last and only when requested, because it can cost up to 10 seconds
        // of timeouts. Any failure leaves tmp as "error", which counts as not a box.
        if (!bIsSetTopBox && checkBox) {
            String page="http://" + host + "/web/about";
            String tmp = "";
                HttpURLConnection urlConnection = null;
                InputStream in = null;
                InputStreamReader reader = null;

                try {
                    urlConnection = (HttpURLConnection) new URL(page).openConnection();
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.connect();

                    in = urlConnection.getInputStream();
                    reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                    BufferedReader bf = new BufferedReader(reader);
                    StringBuilder out = new StringBuilder();
                    String newLine;

                    while ((newLine = bf.readLine()) != null) {
                        out.append(newLine);
                    }
                    tmp = out.toString();
                } catch (Exception e) {
                    tmp = "error";
                    e.getMessage();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                    } catch (Exception e) {
                    }
                }
                bIsSetTopBox=tmp.contains("e2about");
        }
		return bIsSetTopBox;
	}

	/**
	 * Returns null on a non-200 response or on any exception. Lenient parsing accepts JSON that is
	 * not strictly well formed.
	 */
	public static List downloadObjects(String url, ApiRequest requestThread) {
		List result = null;

		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);

			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
				InputStreamReader streamReader = new InputStreamReader(in, StandardCharsets.UTF_8);
				JsonReader jsonReader = new JsonReader(streamReader);
				jsonReader.setLenient(true);
				try {
					result = requestThread.readObjects(jsonReader);
				} finally {
					streamReader.close();
					jsonReader.close();
				}
			} else {
				AppController.log("Unexpected response code: " + responseCode + " for " + url, false, false, false);
			}

		} catch (Exception e) {
			AppController.logException("Exception in downloadJSONAndGetObjects", e);
		}

		return result;
	}

	public static void downloadPicons(HashMap iconDataMap, Context context, int messageCode, DatabaseHelper db) {
	    AppController.log("Downloading picons...", false, false, false);
	    AppController ac = AppController.getInstance(context);
	    ac.saveLocations(messageCode, "PROGRESS_PICON_START");

	    // Single-element arrays let every task share and update the same counter and maximum
	    // width.
	    final int[] rd = {0};
	    final int[] maxWidth = {0};

        AppController acH =  AppController.getInstance(context);
        HashMap internetFileListMap = AppController.buildPiconMap(acH.loadInternetFileList());
		ExecutorService executor = Executors.newFixedThreadPool(10);
		try {
			// One count per entry: await blocks until every task has counted down once, so a task
			// that ends without counting down hangs this call. An empty map returns at once.
			CountDownLatch latch = new CountDownLatch(iconDataMap.size());
			for (Object entryObj : iconDataMap.entrySet()) {
				Runnable task = new PiconTask(internetFileListMap, (Map.Entry) entryObj, context,
				                                db,
				                                maxWidth,
                                                rd, latch);
				executor.submit(task);
			}
			latch.await();

		} catch (Exception e) {
			AppController.logException("Error downloading picon", e);
		} finally {
			executor.shutdown();
		}

		// The stored maximum only ever grows.
		if (maxWidth[0] > Preferences.init(context).getLong2("maxPiconWidth", (long) 0)) {
			Preferences.init(context).setLong("maxPiconWidth", (long) maxWidth[0]);
		}
	}

	public static String urlEncode(String src) {
		// Null encodes to an empty string rather than failing.
		if (src == null) {
			return "";
		}
		String temp = "";
		StringBuilder out = new StringBuilder();

		for (int k = 0; k < src.length(); k++) {
			char chr = src.charAt(k);
			// Letters, digits, '-', '.', '_', '~' and ':' pass through unescaped, so a ':' inside
			// a user name or password stays literal.
			if (
					(chr >= 'A' && chr <= 'Z') ||
					(chr >= 'a' && chr <= 'z') ||
					(chr >= '0' && chr <= '9') ||
					(chr == '-') || (chr == '.') || (chr == '_') || (chr == '~') ||
					(chr == ':')
			) {
				out.append(chr);
				continue;
			}
			// Each character outside the kept set becomes its UTF-8 bytes, each written as %XX in
			// upper-case hex, e.g. ' ' gives %20 and 'é' gives %C3%A9.
			temp = temp + chr;
			byte[] ba = temp.getBytes(StandardCharsets.UTF_8);
			temp = "";
			for (int ik = 0; ik < ba.length; ik++) {
				out.append('%');
				// The mask drops the sign extension of bytes above 0x7F: 0xC3 is -61 as a byte,
				// -61 >> 4 is -4, and -4 & 0xF is 12, which gives "C".
				int ui = ((int)ba[ik]) >> 4 & 0xF;
				out.append(Integer.toHexString(ui).toUpperCase(Locale.US));
				ui = ba[ik] & 0xF;
				out.append(Integer.toHexString(ui).toUpperCase(Locale.US));
			}
		}
		return out.toString();
	}

	// ---- Callers' names for members above (kept as small delegates) ----

	/** Opens a connection to host + path without digest authentication (see openConnection3). */
	public final HttpURLConnection openConnection(String host, String urlData, String sessionId, boolean post,
			boolean autologin, String user, String password, boolean https, int connectTimeout, int readTimeout) {
		return openConnection3(host, urlData, sessionId, post, autologin, user, password, https, connectTimeout, readTimeout);
	}

	/** Loads the EPG of one service from /web/epgservice (see getEpgEvents). */
	public final List<EpgEvent> fetchEvents(ServiceItem service, boolean zeroEpgGetFirst, boolean isEpgNowNext) {
		return getEpgEvents(service, zeroEpgGetFirst, isEpgNowNext);
	}

	/** Sends /web/powerstate?newstate= for the app's state 1..6 (see setPowerState). */
	public final List sendPowerState(int newState) {
		return setPowerState(newState);
	}

	/** Requests a path with the current connection settings, XML or JSON by the parser's type. */
	public final List<?> sendRequest(String path, ResultParser parser) {
		return request(path, parser);
	}

	/** Requests a path with the current connection settings, XML or JSON by the parser's type. */
	public final List<?> fetchList(String path, ResultParser parser) {
		return request(path, parser);
	}

	/** Copies the picons of the given services from the receiver over FTP (see updatePicons). */
	public final void loadReceiverPicons(HashMap servicesMap, Context context, int eventSize, DatabaseHelper dbHelper) {
		updatePicons(servicesMap, context, eventSize, dbHelper);
	}

	/** True when an FTP listing holds at least one entry. */
	public static boolean hasFiles(FileEntry[] files) {
		return files != null && files.length > 0;
	}

	/** Picon file name of a service reference (see buildPngName). */
	public static String buildPiconName(String sRef, boolean isTv, boolean removeAlternative) {
		return buildPngName(sRef, isTv, removeAlternative);
	}

	/**
	 * Throws any throwable, checked or not, without wrapping it; declared to return a
	 * RuntimeException so that callers can write "throw rethrow(t)".
	 */
	public static RuntimeException rethrow(Throwable t) {
		DreamEpgConnection.<RuntimeException>throwUnchecked(t);
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
