package app.epg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.model.ServiceItem;
import app.model.LocationList;

import de.zenrotec.dreamepg.BouquetsListPreference;
import de.zenrotec.dreamepg.TimePreference;
import de.zenrotec.dreamepg.player.R;

import app.dialog.DataPolicyDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import org.apache.log4j.Logger;

import app.main.Preferences;
import app.main.ScreenStateReceiver;

import app.timers.TimerEntry;

import app.model.EpgEvent;
import app.model.GenreMapping;
import app.model.LocationNode;
import app.model.ServiceList;
import app.datepicker.DreamFragment;
import app.database.DatabaseHelper;
import app.ftp.FileClient;
import app.util.DateParser;

public final class AppController {

  /**
   * Copy-on-write, so getLogText iterates over a snapshot while other threads append.
   */
  public static final CopyOnWriteArrayList<String> logLines = new CopyOnWriteArrayList<>();
  public static AppController instance = null;
  public static boolean debugMode2 = false;
  public static boolean alarmsDisabled = false;
  public static boolean forceRefresh = false;
  public static boolean advancedMode = false;
  public static boolean dvbFlag = false;
  public static String dialogTheme = null;
  public boolean includeSubdirs;
  public DatabaseHelper database = null;
  public PowerManager.WakeLock wakeLock;
  public WifiManager.WifiLock wifiLock;
  public static boolean iptvFlag = false;
  public static boolean dvbSecondFlag = false;
  public List<GenreMapping> genreMappings;
  public CopyOnWriteArrayList<TimerEntry> listeners2;
  public boolean dbOpen = false;
  public static boolean hdIconEnabled = false;
  public static boolean isTvhPlayerAlt = false;
  public static boolean wakeLocked = false;
  public WeakReference<Context> contextRef = null;
  public ThreadPoolExecutor executor;
  public ThreadPoolExecutor backgroundExecutor;
  public Date lastUpdate = null;
  public static Logger logger = null;
  public WeakReference<Activity> activityRef = null;
  public final HashMap cache = new HashMap();
  public HashMap bouquetMap;
  public LocationList locations;
  public static String lastError = null;


    public static void openPremiumLink(Activity activity) {


        try {
            if (activity == null)
                return;

            String param1 = activity.getString(R.string.premium_link);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param1));
            activity.startActivity(intent);
        } catch (Exception e) {
            // The store fallback is used only when opening the link throws, and only on that
            // device type.
            if (getInstance(activity).isAmazonDevice()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.de/dp/B00EQX8LDU"));
                activity.startActivity(intent);
            }
        }
    }

  public static ArrayList loadInternetFileList() {
    InputStream inputStream = null;
    BufferedReader buffreader = null;
    try {
      log("Loading internet file list", false, false, false);
      java.net.URL url = new java.net.URL("http://picons.example/images/picons/2.0/filename.txt");

      inputStream = url.openStream();

      try {
        ArrayList<String> streamList = new ArrayList<>();

        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        buffreader = new BufferedReader(inputStreamReader);

        String line;

        try {
          while ((line = buffreader.readLine()) != null) {
            streamList.add(line);
          }
        } catch (Exception e) {
          logException("Exception readStream", e);
        } finally{
          buffreader.close();
        }
        // A read error partway through is only logged, so the caller then gets the lines read so
        // far. null is returned only when opening or closing the stream fails.
        return streamList;
      } finally {
        inputStream.close();
      }
    } catch (Exception e) {
      logException("Exception loading internet file list", e);
      return null;
    }
  }

    public static void showMessageDialog(int titleId, int messageId, Activity activity, int theme) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
        builder.setTitle(titleId);
        builder.setMessage(messageId);


        builder.setPositiveButton(R.string.ok, null);

        AlertDialog dialog = builder.create();

        try {
            // Failures to show the dialog are ignored.
            dialog.show();
        } catch (Exception e) {

        }
    }

    public static boolean runSystemAction(int pos) {
        List result = null;
        DeviceController remote = DeviceController.getInstance();
        // Positions 0 to 4 send power states and 5 reboots through the shell. Any other position
        // sends nothing and returns false.
        if(pos == 0) {
            result = remote.sendPowerState(5);
        } else if(pos == 1) {
            result = remote.sendPowerState(6);
        } else if(pos == 2) {
            result = remote.sendPowerState(2);
        } else if(pos == 3) {
            result = remote.sendPowerState(4);
        } else if(pos == 4) {
            result = remote.sendPowerState(3);
        } else if(pos == 5) {
            String cmd = "shutdown -r now";
            return remote.executeCommand(cmd);
        }

        // Success means the box sent at least one reply entry.
        return result != null && result.size() > 0;
    }

    public static String parseSsdpLocation(DatagramPacket packet) {
        try {
            String data = new String(packet.getData(), packet.getOffset(), packet.getLength());


            SsdpResponse response = new SsdpResponse(data);

            // Only 200 OK answers are used. Any exception while parsing or reading headers makes
            // the method return null.
            if (response.statusLine != null && response.statusLine.startsWith("HTTP/1.1 200 OK")) {
                response.getHeader("st");

                String locationHeader = response.getHeader("location");


                if (locationHeader.trim().length() > 0) {
                    log("LOCATION: " + locationHeader, false, false, false);
                    return locationHeader;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

  public static void showErrorDialog(int titleId, AppCompatActivity activity, int messageId) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(titleId);
    builder.setMessage(messageId);


    builder.setPositiveButton(R.string.ok, null);

    AlertDialog dialog = builder.create();

    try {
      dialog.show();
    } catch (Exception e) {
      log("Exception: " + e.getMessage(), false, false, false);
    }
  }

    public static boolean sendAndroidTvCommand(Activity parent, String ip, String type, Integer pos) {
        boolean success = false;
        try {
            String url = "http://" + ip + ":" + getRemoteType(parent);

            HttpRequest request = new HttpRequest(url);
            request.open();


            // SEEK without a position falls through to the last branch and is sent as the raw
            // action "SEEK".
            if (type.equals("SEEK") && pos != null) {
                request.addParameter("action", "PLAY_MOVIE_POSITION");
                request.addParameter("pos", pos.toString());
            } else if (type.equals("PAUSE")) {
                request.addParameter("action", "PLAY_MOVIE_PAUSE");
            } else if (type.equals("PLAY")) {
                request.addParameter("action", "PLAY_MOVIE_PLAY");
            } else
                request.addParameter("action", type);

            request.send();

            String result = request.readResponse();
            log("Response: " + result, false, false, false);

            // Only a reply starting with "OK" counts as success. Errors are logged and return
            // false.
            if (result != null && result.startsWith("OK")) {
                success = true;
            }

        } catch (Exception e) {
            log("Exception while sending to Android TV " + e.getMessage(), false, false, false);
        }
        return success;
    }

  public static void showDataDialog(Activity activity, boolean ads) {
    DataPolicyDialog networkDialog = new DataPolicyDialog();
    networkDialog.activity = activity;
    networkDialog.withAds = ads;
    try {
      networkDialog.show(activity.getFragmentManager(), "fragment_data_dialog");
    } catch (Exception e) {

    }
  }

  public static boolean createFolder(String path, String newFolder) {
    log("Singleton: Start creating folder: " + path + newFolder, false, false, false);
    FileClient ftpClient = DeviceController.getInstance().getFileClient();
    boolean result = false;
    // change into the parent folder first, then create the new folder in it
    if (ftpClient != null) {
      try {
        if (DeviceController.isPositiveReply(ftpClient.cwd(path)))
          result = DateParser.isReplyOk(ftpClient.sendCommand("MKD", path + newFolder));
      } catch (IOException e) {
        result = false;
      }
    }
    log("Singleton: Creation result " + ((Boolean) result).toString(), false, false, false);

    // The shell mkdir runs when the FTP client is missing, the cwd reply is not positive or MKD
    // fails. Unlike the FTP path, it inserts a "/" between path and folder when the path lacks
    // one.
    if (!result) {
      DeviceController remote = DeviceController.getInstance();
      String target = ((!path.endsWith("/")) ? path + "/" : path) + newFolder;
      // escape characters that keep their meaning inside double quotes in the shell
      target = target.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
      String cmd = "mkdir \"" + target + "\"";
      result = remote.executeCommand(cmd);
    }

    return result;
  }

  public static String getLogFileName() {
    // The first matching flag group wins, so a flag earlier in this chain overrides all later
    // ones.
    if (dvbFlag || dvbSecondFlag) {
        return "dvbPlayer.log";
    } else
        if (hdIconEnabled || isTvhPlayerAlt) {
        return "tvhPlayer.log";
    } else
      if (iptvFlag || wakeLocked) {
        return "iptvPlayer.log";
      } else
        if (alarmsDisabled || advancedMode ) {
        return "dreamPlayer.log";
    } else {
        return "dreamEPG.log";
    }
  }

  @TargetApi(26)
  public static void initNotificationChannels(Context context) {
    try {
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (notificationManager != null) {
        // Create the channel object with the unique ID
        NotificationChannel notificationChannel
            = new NotificationChannel("default",
            context.getString(R.string.app_name),
            NotificationManager.IMPORTANCE_LOW);

        notificationChannel.setDescription(context.getString(R.string.app_name));

        // disable sound
        notificationChannel.setSound(null, null);
        notificationManager.createNotificationChannel(notificationChannel);
      }
    } catch (Exception e) {
      logException("Error in initNotificationChannels", e);
    }
  }

  public static String getLogFilePath() {
    // dialogTheme is used as a directory prefix and is joined without a separator, so it must end
    // with one.
    if (AppController.advancedMode && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
          + File.separator + AppController.getLogFileName();
    } else
      return dialogTheme + AppController.getLogFileName();
  }

  public static ProgressDialog showProgressDialog(int messageId, Activity activity, int theme) {
    if (activity != null) {
      ProgressDialog progressDialog = new ProgressDialog(activity, theme);
      progressDialog.setTitle(R.string.please_wait);
      progressDialog.setMessage(activity.getString(messageId));
      try  {
        progressDialog.show();
        progressDialog.getWindow().setGravity(Gravity.CENTER);
      } catch (Exception e) {
        log("Exception showProgressDialog", false, false, false);
      }
      // The dialog is returned even if showing it failed. A null activity gives null.
      return progressDialog;
    } else
      return null;
  }

  public static String getLogText() {
    StringBuilder builder = new StringBuilder();
    for (String logLine : logLines) {
      builder.append(logLine);
      builder.append("\n");
    }
    return builder.toString();
  }

  public static ArrayList getMacAddresses(boolean wlanOnly) {
    ArrayList macAddresses = new ArrayList();
    try {
      // Allows network calls on the calling thread. This policy stays in effect for that thread
      // after the method returns.
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
      try {
        // Every interface without a hardware address yields an empty string and is skipped. With
        // wlanOnly set, only the interface named wlan0 is considered.
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
          if (nif.getName().equalsIgnoreCase("wlan0") || !wlanOnly) {
            byte[] macBytes = nif.getHardwareAddress();
            StringBuilder res1 = new StringBuilder();
            if (macBytes != null) {
              for (byte b : macBytes) {
                // Each byte becomes two hex digits and a colon, and the trailing colon is removed,
                // e.g. bytes 0x00 0x1A give "00:1A".
                res1.append(String.format("%02X:", b));
              }
              if (res1.length() > 0)
                res1.deleteCharAt(res1.length() - 1);
            }

            if (res1.toString().trim().length() > 0)
              macAddresses.add(res1.toString());

          }
        }
      } catch (Exception e) {
        logException("MAC", e);
      }
    } catch (Exception e) {
      logException("MAC", e);
    }
    return macAddresses;
  }

  public static void startServiceCompat(Context context, Intent intent) {
    try {
      // Any failure, including on API 26+, falls back to a plain startService. A second failure is
      // only logged.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        androidx.core.app.l_2.h(context, intent);
      } else {
        context.startService(intent);
      }
    } catch (Exception e) {
      log("Exception in startService. Fallback.", false, false, false);
      try {
        context.startService(intent);
      } catch (Exception e1) {
        log("Exception in startService 2", false, false, false);
      }
    }
  }

  public static String getMacFromArp(String ip) throws IOException {
    String result = null;


    if (ip == null) {
      return null;
    }

    InetAddress doesip = InetAddress.getByName(ip);
    // Blocks for up to 1000 ms. An unreachable host returns null without consulting the ARP table.
    if (doesip == null || !doesip.isReachable(1000)) return null;


    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader("/proc/net/arp"));
      String line;
      while ((line = br.readLine()) != null) {
        // Columns are split on runs of spaces: the first is the IP and the fourth is the hardware
        // address. The header line never equals an IP, so it is skipped.
        String[] splitted = line.split(" +");
        if ((splitted != null) && (splitted.length >= 4)) {
          String currentIp = splitted[0];

          if (ip.equals(currentIp)) {
            String mac = splitted[3];
            if (mac.matches("..:..:..:..:..:..")) {
              result = mac;
            }
            // Scanning stops at the first row for this IP, even when its address does not fit the
            // aa:bb:cc:dd:ee:ff pattern.
            break;
          }
        }
      }
    } catch (Exception e) {
    } finally {
      try {
        br.close();
      } catch (Exception e) {
      }
    }
    return result;
  }

  public static void openStreamLink(String param, EpgEvent m, Activity activity) {
    try {
      if (m != null) {
        String title = stripEpisodeInfo(m.getTitle());
        if (title == null || title.trim().length() == 0)
          title = stripEpisodeInfo(m.getFallbackTitle());
        // Every "<title>" placeholder is replaced with the URL-encoded title. The fallback title
        // is used when the main one is empty. Nothing happens for a null event, and errors are
        // ignored.
        String param1 = param.replace("<title>", DeviceController.urlEncode(title));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param1));
        activity.startActivity(intent);
      }
    } catch (Exception e) {

    }

  }

  public static Bitmap loadPicon(String filename, boolean light) {
    if (filename != null && filename.length() > 0) {
      InputStream inputStream = null;
      try {
        // The folder is "phone", "phone_light" or "tv". The "tv" folder is used in advanced mode
        // and ignores the light flag.
        String type = "phone";
        if (light)
          type += "_light";
        if (instance != null && AppController.getInstanceWithoutContext().advancedMode)
          type = "tv";

        java.net.URL url = new java.net.URL("http://picons.example/images/picons/2.0/" +
                type + "/" +
                filename);

        // Network access on the calling thread. Returns null on any failure or when the data
        // cannot be decoded.
        inputStream = url.openStream();

        try {
          return BitmapFactory.decodeStream(inputStream);
        } finally {
          if (inputStream != null)
            inputStream.close();
        }
      } catch (Exception e) {
        logException("Exception loading picon", e);
      }
    }

    return null;
  }

  public static boolean startPlayback(String url, Activity activity, boolean isPlaying, String filename, EpgEvent m) {
    DeviceController remote = DeviceController.getInstance();
    return remote.startPlayer(activity, m, null, url, filename, isPlaying);
  }

  public static String getErrorMessage(Context context, String error) {
    if (error == null) return "";

    // ENETUNREACH is matched case-insensitively. Without any context the message is empty, and
    // other errors pass through unchanged.
    if (error.toUpperCase().contains("ENETUNREACH")) {
      if (context != null)
        return context.getString(R.string.no_connection_msg);
      else {
        if(DreamFragment.mainActivity != null)
          return DreamFragment.mainActivity.getString(R.string.no_connection_msg);
        else
          return "";
      }
    } else
      return error;
  }

  public static boolean hasAcceptedDataPolicy(Context context) {
      return Preferences
            .init(context)
            .getBoolean2((AppController.alarmsDisabled ? "data_policy_consent" : "data_policy_checked"), false);
  }

  public static boolean playStream(ServiceItem ServiceItem, Activity activity, boolean showPopup, EpgEvent m) {
    boolean result = false;
    DeviceController remote = DeviceController.getInstance();
    String webif = ServiceItem.getReference();
    // stream playing
    if (DeviceController.isStreamReference(webif)) {
      String serviceName = ServiceItem.serviceName;
      String filename = ServiceItem.name;

      Intent intent = null;
      intent = new Intent(android.content.Intent.ACTION_VIEW);
      String streamUrl = DeviceController.getStreamUrl(webif, serviceName);

      // Removes a trailing ":" + service name from the stream URL, e.g. "abc:News" with service
      // "News" becomes "abc".
      if (serviceName != null && streamUrl.endsWith(":" + serviceName))
        streamUrl = streamUrl.substring(0, streamUrl.lastIndexOf(":" + serviceName));

      AppController.log("Stream URL: " + streamUrl + "'", false, false, false);

      intent.setDataAndType(Uri.parse(streamUrl), "video/*");
      return DeviceController.startPlayerIntent(intent, activity, null, streamUrl, null, null, m, showPopup, webif, serviceName, filename, true);
    } else {
      result = remote.startPlayer(activity, m, webif, null, ServiceItem.serviceName, showPopup);
      return result;
    }
  }

  public static Date getCurrentDate() {
    // The configured time-zone offset is subtracted from the current millis.
    return new Date(androidx.mediarouter.media.c_2.a() - getTimeZoneOffset());
  }

  public static void fixDialogBackground(Dialog dialog) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && dialog != null)
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
  }

  public static LocationNode findBouquetNode(ArrayList nodes, LocationNode node) {
    LocationNode lastNode = null;
    for (Object lNode : nodes) {
      LocationNode locationNode = (LocationNode) lNode;
      if (locationNode.path.length() > 0 && node.path.length() > 0 && node.path.startsWith(locationNode.path) && node.path.length() > locationNode.path.length()) {
        // Matches only a direct child. After the parent prefix, the rest minus its last character
        // must hold no "/". For parent "/hdd/movie/", node "/hdd/movie/news/" gives "news" and
        // matches, while "/hdd/movie/a/b/" gives "a/b" and is left to the recursion below.
        if (!node.path.substring(locationNode.path.length()).substring(0, node.path.substring(locationNode.path.length()).length() - 1).contains("/")) {
          return locationNode;
        }
      }
      // Depth-first search. The first match at any depth is returned, so sibling order decides
      // between several candidate parents.
      lastNode = findBouquetNode(locationNode.children, node);
      if (lastNode != null)
        return lastNode;
    }
    return lastNode;
  }


  public static void fixPreferenceDialog(Preference pref) {
    // Only pre-Lollipop, and only when no click listener is set, so an existing listener is never
    // replaced.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && pref != null && pref.getOnPreferenceClickListener() == null) {
      pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          if (preference instanceof ListPreference) {
            //must be implemented for each type
            Dialog dialog = ((ListPreference) preference).getDialog();
            fixDialogBackground(dialog);
          } else if (preference instanceof EditTextPreference) {
            //must be implemented for each type
            Dialog dialog = ((EditTextPreference) preference).getDialog();
            fixDialogBackground(dialog);
          } else if (preference instanceof TimePreference) {
            //must be implemented for each type
            Dialog dialog = ((TimePreference) preference).getDialog();
            fixDialogBackground(dialog);
          } else if (preference instanceof com.thebluealliance.spectrum.a_2) {
            //must be implemented for each type
            Dialog dialog = ((com.thebluealliance.spectrum.a_2) preference).getDialog();
            fixDialogBackground(dialog);
          } else if (preference instanceof BouquetsListPreference) {
            //must be implemented for each type
            Dialog dialog = ((BouquetsListPreference) preference).getDialog();
            fixDialogBackground(dialog);
          }

          // Returning false lets the preference continue its normal click handling.
          return false;
        }
      });
    }
  }

  public static HashMap buildPiconMap(ArrayList piconFileList) {
    HashMap piconList = new HashMap();
    if (piconFileList != null) {
      for (Object entry : piconFileList) {
        String curpicon = (String) entry;
        // Keys are the lowercased, normalized name with ".png" re-added, and values are the listed
        // file names. Two files that normalize to the same key leave only the later one. A null
        // list gives an empty map.
        piconList.put(normalizeName(curpicon.toLowerCase().replace(".png", "")) + ".png", curpicon);
      }
    }
    return piconList;
  }

    public static Bitmap tintBitmap(Bitmap icon, int iconColor) {
        Paint paint = new Paint();
        // SRC_IN keeps the icon's alpha and replaces its colors with iconColor. The input bitmap
        // is left unchanged.
        ColorFilter filter = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        Bitmap resultBitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(icon, 0, 0, paint);
        return resultBitmap;
    }

  public static String findPiconFile(String serviceName, Map piconFileMap) {

    String matching = normalizeName(serviceName) + ".png";

    if (piconFileMap.containsKey(matching))
      return (String) piconFileMap.get(matching);

    // Each lookup below is tried only if the earlier, closer forms missed. The map keys come from
    // buildPiconMap, so every candidate must stay in the normalizeName(...) + ".png" form. Here a
    // digit followed by "hd" becomes "hd" plus that digit, e.g. "sat1hd.png" becomes "sathd1.png".
    matching = matching.replace("1hd", "hd1");
    matching = matching.replace("2hd", "hd2");
    matching = matching.replace("3hd", "hd3");
    matching = matching.replace("4hd", "hd4");
    matching = matching.replace("5hd", "hd5");
    matching = matching.replace("6hd", "hd6");
    matching = matching.replace("7hd", "hd7");
    matching = matching.replace("8hd", "hd8");
    matching = matching.replace("9hd", "hd9");
    matching = matching.replace("10hd", "hd10");
    matching = matching.replace("11hd", "hd11");
    matching = matching.replace("12hd", "hd12");
    matching = matching.replace("alt_", "");

    if (piconFileMap.containsKey(matching))
      return (String) piconFileMap.get(matching);

    // special handling of uk naming schemes
    matching = matching.replace("scotland", "scot");
    matching = matching.replace("skybundesliga", "skysportbundesliga");

    if (piconFileMap.containsKey(matching))
      return (String) piconFileMap.get(matching);

    // try variation without any numbers
    String newStr = matching.replace("1", "");
    newStr = newStr.replace("2", "");
    newStr = newStr.replace("3", "");
    newStr = newStr.replace("4", "");
    newStr = newStr.replace("5", "");
    newStr = newStr.replace("6", "");
    newStr = newStr.replace("7", "");
    newStr = newStr.replace("8", "");
    newStr = newStr.replace("9", "");
    newStr = newStr.replace("0", "");
    newStr = newStr.replace(" ", "");

    if (piconFileMap.containsKey(newStr))
      return (String) piconFileMap.get(newStr);

    // Last form before the fallback drops a trailing "hd", e.g. "sathd.png" becomes "sat.png".
    String newStr2 = newStr.replace("hd.png", ".png");
    if (piconFileMap.containsKey(newStr2))
      return (String) piconFileMap.get(newStr2);
    else {


      // Fallback uses a different normalization, lowercased here because the map keys are
      // lowercase.
      matching = normalizeChannelName(serviceName, false);
      matching = matching.toLowerCase();

      matching += ".png";
      if (piconFileMap.containsKey(matching))
        return (String) piconFileMap.get(matching);
      else
        return null;
    }
  }

  public static String readAllLines(BufferedReader br) throws IOException {
    StringBuilder sb = new StringBuilder();
    String separator = System.getProperty("line.separator");
    String currentLine;
    while ((currentLine = br.readLine()) != null) {
      // Every line, including the last, gets the platform line separator. An empty reader gives
      // "".
      sb.append(currentLine).append(separator);
    }
    return sb.toString();
  }



  public final Activity getActivity()
    {
        if(activityRef != null)
        {
            return activityRef.get();
        }
        // Null when no activity was set or it has been garbage-collected.
        return null;
    }

  public final GregorianCalendar getPrimeTimeCalendar() {
    // A stored value of 0 or no value keeps the default of 20:15. Only the hour and minute of the
    // stored time are used, applied to today with seconds and milliseconds zeroed.
    long primeTime = Preferences.init(getContext(false)).getLong2("prime_time", 0);
    int hour = 20;
    int min = 15;


    if (primeTime > 0) {
      Calendar cal = new GregorianCalendar();
      cal.setTimeInMillis(primeTime);
      hour = cal.get(Calendar.HOUR_OF_DAY);
      min = cal.get(Calendar.MINUTE);
    }

    GregorianCalendar primeCal = new GregorianCalendar();
    primeCal.set(Calendar.MINUTE, min);
    primeCal.set(Calendar.SECOND, 0);
    primeCal.set(Calendar.MILLISECOND, 0);
    primeCal.set(Calendar.HOUR_OF_DAY, hour);
    primeCal.setTimeZone(getConfiguredTimeZone());
    return primeCal;
  }

  public final void updateMovieLocations(boolean saveInternal) {
    LocationList ml = getInstance(getContext(false)).getLocations(null, true, true);

    log("Singleton: Start updating all movie locations: #" + ml.paths.size(), false, false, false);

    // Progress is reported as a total first, then a 1-based count after each folder.
    getInstance(getContext(false)).saveLocations(ml.paths.size(), "PROGRESS_MOVIE_START");
    int count = 1;
    for (String curMovieFolder : ml.paths) {
      if (!curMovieFolder.endsWith("/"))
        curMovieFolder += "/";
      updateMovies(curMovieFolder, saveInternal);
      getInstance(getContext(false)).saveLocations((count++), "PROGRESS_MOVIE_COUNT");

      try {
        // Pauses 100 ms between folders only while the screen is on. An interrupt just skips the
        // pause.
        if (ScreenStateReceiver.screenOn) {

          Thread.sleep(100);
        }
      } catch (InterruptedException e) {
      }
    }

    // get movie trash
    if (!getInstance(getContext(false)).hdIconEnabled && !getInstance(getContext(false)).isTvhPlayerAlt && !getInstance(getContext(false)).wakeLocked && !getInstance(getContext(false)).dvbSecondFlag) {
      String trashDir = getTrashDirectory();
      updateMovies(trashDir, saveInternal);
    }
    // Duplicates are removed only after all folders and the trash are scanned. The availability
    // signal follows, so receivers see deduplicated data.
    getInstance(getContext(false)).database.removeDuplicateMovies(getInstance(getContext(false)).getMovieDirectory(false));
    saveLocations(null, "MOVIE_DATA_AVAILABLE");

    log("Singleton: Done updating all movie locations: #" + ml.paths.size(), false, false, false);
  }

/**
* Return the playable services of all bouquets in a flat list.
*/
public final ArrayList collectAllEntries() {
  ArrayList allEntries = new ArrayList();
  List<ServiceList> bouquetList = getInstance(getContext(false)).getBouquets();
  for (ServiceList curBouquet : bouquetList) {
    // Called before playableServices is read. Its return value is not used.
    curBouquet.getServices();
    allEntries.addAll(curBouquet.playableServices);
  }
  return allEntries;

}


}
