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

import a7.c_2;
import a7.f_2;
import c7.d_2;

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
            this.saxparser = factory.newSAXParser();
        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        }
    }

    public static boolean containsGroup(List<TimerName> currentTimerGroups, TimerName timerGroup) {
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

            socket.send(packet);
            socket.close();
            AppController.log("Sent WOL to IP " + hostname + " MAC: " + macAddress, false, false, false);
        } catch (Exception e) {
            // Any failure in parsing, resolving or sending is logged and reported as false.
            AppController.log("Exception sending WOL " + e.getMessage(), false, false, false);
            return false;
        }

        return true;
    }

    public static ArrayList listDirsRecursive(String file, c_2 ftp) {

        ArrayList al = new ArrayList();

        // Paths are listed before their subfolders, each with a trailing separator. Entries named
        // "." and ".." are skipped, so the recursion cannot loop on them.
        if (!file.endsWith("/") && !file.endsWith("\\")) {
            file += "/";
        }

        al.add(file);
        String nextFile = file;

        try {
            for (f_2 currentFile : ftp.o(nextFile)) {

                // Only entries whose e equals 1 are descended into.
                boolean isFolder = currentFile.e == 1;

                if (isFolder && !currentFile.g.equalsIgnoreCase(".") && !currentFile.g.equalsIgnoreCase("..")) {
                    List recurList = listDirsRecursive(nextFile + currentFile.g, ftp);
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

    public static Bitmap getSafeBitmap(d_2 bitmapUrl, c_2 client, String url,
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
                // below first calls client.l(), closes it and reopens the URL with client.q(url).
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
                client.l();
                bitmapUrl.close();
                bitmapUrl = client.q(url);
                bitmapToReturn = BitmapFactory.decodeStream(bitmapUrl, null, bitmapFactoryOptions);

            } else {
                bitmapFactoryOptions.inJustDecodeBounds = false;

                client.l();
                bitmapUrl.close();
                bitmapUrl = client.q(url);
                bitmapToReturn = BitmapFactory.decodeStream(bitmapUrl, null, bitmapFactoryOptions);
            }

            // Retries the decode once with the same options. A second null is returned as is.
            if (bitmapToReturn == null) {
                AppController.log("Error in getSafeBitmap, result was null, using fallback " + url, false, false, false);

                client.l();
                bitmapUrl.close();
                bitmapUrl = client.q(url);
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

}
