package app.epg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.model.RemoteCommand;
import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamepg.ui.StatefulLayoutManager;

import app.parser.RemoteControlResultHandler;
import app.parser.RemoteControlResult;
import app.parser.SimpleXmlResultHandler;

import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import app.main.Preferences;
import app.main.MainActivity;

import app.timers.TimerEntry;
import app.database.DatabaseHelper;
import app.model.ServiceList;
import app.cache.ChannelCache;
import app.log.LogFileConfig;
import app.util.DateFormatter;

public final class AppController
{
	public static final DateFormatter timeFormat = DateFormatter.create("HH:mm:ss", new Locale("de"));
    
    public static boolean debugMode = false;
    
    public static final CopyOnWriteArrayList<String> logLines = new CopyOnWriteArrayList<>();
      
    public static AppController instance = null;
    
    public static boolean debugMode2 = false;
    public static boolean extendedLogging = false;
    
    public static boolean alarmsDisabled = false;
    
    public static boolean advancedMode = false;
    
    public static boolean dvbFlag = false;
    
    public static boolean dvbSecondFlag = false;
    
    public static boolean hdIconEnabled = false;
    
    public static boolean isTvhPlayerAlt = false;
    
    public static boolean iptvFlag = false;
    
    public static boolean wakeLocked = false;
    
    public static boolean experimental = false;
    
    public static String dialogTheme = null;
    
    public static HashMap defaultServices = null;
    
	public static final ArrayList ignoredTimerIds = new ArrayList<>();
	
	public static LogFileConfig instance2 = null;
    
    public static Logger logger = null;
    
    public final CopyOnWriteArrayList<PropertyChangeListener> listeners = new CopyOnWriteArrayList<>();
    
    public final HashMap attributeCache = new HashMap<>();
    
    public ChannelCache epgCache = null;

	public static String lastError = null;

	public boolean dbOpen = false;
    
    public WeakReference<Context> contextRef = null;
    
    public WeakReference<Activity> activityRef = null;
    
    public DatabaseHelper database = null;

	public final CopyOnWriteArrayList<ServiceList> bouquets = new CopyOnWriteArrayList<>();

	public final CopyOnWriteArrayList<ServiceList> allBoxes = new CopyOnWriteArrayList<>();
    
    public static boolean sendRemoteCommand(android.content.Context ctx, RemoteCommand remoteCommand, boolean longPush, String directSearchNumber)
    {
    	if (remoteCommand != null)
		{
    		log("Singleton: Remote control: " + remoteCommand.name, false, false, false);
		}
    	else if (directSearchNumber != null)
		{
			log("Singleton: Remote control: " + directSearchNumber, false, false, false);
		}
		
	    boolean result = false;
	    
	    DreamEpgConnection dec = DreamEpgConnection.getInstance();        
	        
	    String url = "";
	    
 		// Check if direct search numbers
		if (directSearchNumber != null)
		{
			List<String> commandList = new ArrayList<>();
			HashMap<String, String> numberMap = new HashMap<>();
			
			if (Preferences.getInstance().getString("language_id", "de").equals("de"))
			{
				numberMap.put("2", " 1.:;/-_^#§%");
				numberMap.put("3", "abcä2ABCÄ");
				numberMap.put("4", "def3DEF");
				numberMap.put("5", "ghi4GHI");
				numberMap.put("6", "jkl5JKL");
				numberMap.put("7", "mnoö6MNOÖ");
				numberMap.put("8", "pqrsß7PQRSß");
				numberMap.put("9", "tuvü8TUVÜ");
				numberMap.put("10", "wxyz9WXYZ");
				numberMap.put("11", "0,?!&@=*'+\"()$~<>");
			}
			else
			{
				numberMap.put("2", " 1.:;/-_^#§%");
				numberMap.put("3", "abc2ABC");
				numberMap.put("4", "def3DEF");
				numberMap.put("5", "ghi4GHI");
				numberMap.put("6", "jkl5JKL");
				numberMap.put("7", "mno6MNO");
				numberMap.put("8", "pqrsß7PQRSß");
				numberMap.put("9", "tuv8TUV");
				numberMap.put("10", "wxyz9WXYZ");
				numberMap.put("11", "0,?!&@=*'+\"()$~<>");
			}
			
			String foundcode = null;
			int counter = 0;
			for (Map.Entry<String, String> entry : numberMap.entrySet()) 
			{
			   if (entry.getValue().contains(directSearchNumber))
			   {
				   foundcode = entry.getKey();
				   counter = entry.getValue().indexOf(directSearchNumber);
			   }
			}
			
			// Each character is typed multi-tap style: its key is sent once more than its index in
			// that key's string. For example "c" is at index 2 of "abc2ABC", so key "3" is sent
			// three times.
			for (int i = 0; i < counter + 1; i++)
			{
				commandList.add(foundcode);
			}
			
			if (commandList.size() > 0)
			{			
				if (dec.hostName != null)
				{
					// hostName holds the last key code sent in this mode. The one-second pause
					// happens only when the new run starts on that same key, so the two runs of
					// presses stay separate.
					if (commandList.get(0).equals(dec.hostName))			
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException ex)
						{
						}
					}
				}
			}
			for (String code : commandList)
			{
				String remoteUrl = "/web/remotecontrol?command=" + code;  
				RemoteControlResultHandler handler = new RemoteControlResultHandler();
				dec.requestXml(remoteUrl, handler);
				
				dec.hostName = code;
			}		
		}
		else
		{
    		// Exactly one of remoteCommand and directSearchNumber must be non-null; when both are
    		// null this dereference throws. The direct search path always returns false.
    		String remote_exit = remoteCommand.code;
    		
    		if (remote_exit != null && (remote_exit.equals("174") || remote_exit.equals("102")))
    		{
    			// The "remote_exit_102" value "2" forces 174 and "1" forces 102. With neither, 102
    			// is used only for device models starting with "spark".
    			if (!Preferences.getInstance().getString("remote_exit_102", "").equals("2") &&  (Preferences.getInstance().getString("remote_exit_102", "").equals("1") || Preferences.init(ctx).getString("devicemodel", "").toLowerCase().startsWith("spark")))
    			{
    				remote_exit = "102";
    			}
    			else
    			{
    				remote_exit = "174";
    			}
    		}    		
    		else if (remote_exit != null && (remote_exit.equals("164") || remote_exit.equals("207")))
    		{
    			// The "remote_playpause_164" value "2" forces 207 and "1" forces 164. Otherwise
    			// 164 is used only for models in the list below, which is built once and kept on
    			// the connection.
    			if (Preferences.getInstance().getString("remote_playpause_164", "").equals("2"))
				{
    				remote_exit = "207";
				}
    			else if (!Preferences.getInstance().getString("remote_playpause_164", "").equals("1"))
				{
    				if (dec.cachedList == null)
    				{
    					dec.cachedList = new ArrayList();    				
    					dec.cachedList.add("xp1000");
    					dec.cachedList.add("dm8000");
    					dec.cachedList.add("dm7080");
    					dec.cachedList.add("dm7020hd");
    					dec.cachedList.add("dm7020hdv2");
    					dec.cachedList.add("dm800sev2");
    					dec.cachedList.add("dm500hdv2");
    					dec.cachedList.add("dm820");
    					dec.cachedList.add("et7000mini");
    					dec.cachedList.add("et7x00");
    					dec.cachedList.add("et7000");
    					dec.cachedList.add("et7500");
    					dec.cachedList.add("et8x00");
    					dec.cachedList.add("et8000");
    					dec.cachedList.add("et8500");
    					dec.cachedList.add("et8500s");
    					dec.cachedList.add("et1x000");
    					dec.cachedList.add("et10000");
    					dec.cachedList.add("gbquadplus");
    					dec.cachedList.add("hd1100");
    					dec.cachedList.add("hd1200");						
    					dec.cachedList.add("hd1265");
    					dec.cachedList.add("hd51");
    					dec.cachedList.add("hd500c");
    					dec.cachedList.add("hd2400");
    					dec.cachedList.add("wetekplay");
    					dec.cachedList.add("vg2000");
    				}    				
    				remote_exit = dec.cachedList.contains(Preferences.init(ctx).getString("devicemodel", "").toLowerCase()) ? "164" : "207";    				
    			}
    			else
    			{
    				remote_exit = "164";
    			}
			}
    		
    		url = "/web/remotecontrol?command=" + remote_exit;
    		
    		if (longPush)
    		{
    			url += "&type=long";
    		}	
    		RemoteControlResultHandler handler = new RemoteControlResultHandler();
    		List result2 = dec.requestXml(url, handler);
    		// Only a response with exactly one result counts. Its text is kept in deviceName,
    		// which getErrorMessage later matches against.
    		if (result2 != null && result2.size() == 1)
    		{
    			dec.deviceName = ((RemoteControlResult) result2.get(0)).resultText;
    			log("RC command: " + remoteCommand.name + " -> " + dec.deviceName, false, false, false);	
    			return ((RemoteControlResult) result2.get(0)).result;
    		}
		}		
		
		return result;
	}
    
    public static void setDebugMode(Context ctx, boolean value)
	{
		debugMode2 = value;
		if (value)
		{
			// The preference is read only when enabling; disabling leaves extendedLogging as it
			// was.
			extendedLogging = Preferences.init(ctx).getBoolean("extended_logging", false); // check only if really debug mode
		}
	}
    
    public static String normalizeName(String input)
    {
    	// Input is upper-cased first, so the umlaut replacements also cover lower-case input. The
    	// multi-word patterns must run before spaces are removed. For example "Sport 1 HD DE"
    	// becomes "SPORT 1 HD" and then "sport1hd".
    	return input.toUpperCase().replace("[HD+]", "").replace("(06-20)", "").replace("_", "").
      			replace("Ä", "AE").replace("Ö", "OE").replace("Ü", "UE").replace("(S)","").replace("ß","SS").
				replace("!", "").replace("/", "").replace("-",  "").replace(".", "").replace("É", "E").replace("é", "e").replace("à", "a").replace("À", "A").replace("È", "E").replace("è", "e").replace("+", "plus").
				replace("*", "star").replace("&", "and").replace("[", "").replace("]", "").replace("(", "").replace(")", "").
				replace("FHD DE", "HD").replace("HD DE", "HD").replace(" DE", "").
		      		 replace(" ", "").toLowerCase();	
    }
    
    public static String getErrorMessage(Context ctx)
    {     
    	if (DreamEpgConnection.getInstance().deviceName == null)
    	{
    		// Checks run in this order against the last response text kept in deviceName. The
    		// first match wins, and unmatched text falls through to the generic message.
    		return getErrorMessage(ctx, ctx.getString(R.string.please_check_data) + " " + DreamEpgConnection.getInstance().deviceName);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("403/"))
    	{
    		return ctx.getString(R.string.server_forbidden);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("401/"))
    	{
    		if (Preferences.init(ctx).getBoolean("check_useauthentication_internal", false))
    		{
    			return ctx.getString(R.string.check_user_password);
    		}
    		else
    		{
    			return ctx.getString(R.string.check_user_password_needlogin);
    		}
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("412/"))
    	{
    		return ctx.getString(R.string.check_user_password_token);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("SSLHANDSHAKE"))
    	{
    		return ctx.getString(R.string.server_msg_ssl);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("UNKNOWNHOSTEXCEPTION"))
    	{
    		return ctx.getString(R.string.server_unknownhost_msg);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("EHOSTUNREACH") || DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("NULLPOINTEREXCEPTION"))
    	{    		
    		return ctx.getString(R.string.server_unreachable_msg);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("EOFEXCEPTION") || DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("ECONNREFUSED"))
    	{
    		return ctx.getString(R.string.server_msg_https);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("FILENOTFOUNDEXCEPTION"))
    	{
    		if (Preferences.init(ctx).getBoolean("check_useauthentication_internal", false))
    		{
    			return ctx.getString(R.string.check_user_password);
    		}
    		else
    		{
    			return ctx.getString(R.string.check_user_password_needlogin);
    		}
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.toUpperCase().contains("SOCKETTIMEOUTEXCEPTION"))
    	{    		
    		return ctx.getString(R.string.server_unreachable_port_msg);
    	}
    	else if (DreamEpgConnection.getInstance().deviceName.equalsIgnoreCase("UNKNOWN"))
    	{    		
    		return ctx.getString(R.string.server_unreachable_msg);
    	}
    	else
    	{
    		return getErrorMessage(ctx, ctx.getString(R.string.please_check_data) + " " + DreamEpgConnection.getInstance().deviceName);
    	}
    }
    
    public static boolean checkStoragePermission(Activity activity)
    {
    	// Returns false only when the permission was found denied and the request call below was
    	// made. In every other case, including a null activity, it returns true.
    	if (advancedMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (activity != null)
			{			
				if (android.support.v4.media.e_2.a(activity) == PackageManager.PERMISSION_DENIED)
				{
					androidx.appcompat.widget.e_2.f(activity,
						new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE });
					return false;
				}
			}
		}
		
		return true;
    }
    
    @TargetApi(23)
    public static boolean hasStoragePermission(Activity activity)
	{
    	// Below API 23 this is always true.
    	return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || 
    		 android.support.v4.media.e_2.a(activity) != PackageManager.PERMISSION_DENIED);
	}
    
    public static int getFirstVisiblePosition2(View v)
	{
		if (v instanceof ListView)
		{
			return (((ListView) v).getFirstVisiblePosition());
		}
		else if (v instanceof RecyclerView)
		{
			RecyclerView rv = (RecyclerView) v;
			// Assumes the RecyclerView uses a StatefulLayoutManager. Other views, or a
			// RecyclerView without a layout manager, give 0.
			if (rv.getLayoutManager() != null)
				return (((StatefulLayoutManager) rv.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
		}
		return 0;
	}
    
    public static ArrayList filterActiveTimers(List<TimerEntry> timers)
    {
    	Date now = new Date();
    	ArrayList<TimerEntry> activeTimers = new ArrayList<TimerEntry>();
    	if (timers != null)
    	{
    		for (TimerEntry timerEntry : timers)
    		{
    			// Entries with repeated equal to 1 are skipped. Begin must lie strictly before now
    			// and end strictly after. A null list gives an empty list.
    			if (timerEntry.repeated != 1 && timerEntry.begin != null && timerEntry.begin.before(now) && timerEntry.end != null && timerEntry.end.after(now))
    			{
    				activeTimers.add(timerEntry);	    				
    			}
    		}	    		
    	}
    	return activeTimers;
    }
    
    public static void restartApplication(Activity activity) 
    {
    	// On legacy devices nothing restarts; the user is only shown a message.
    	if (AppController.getInstance(activity).isLegacyDevice())
    	{
			try
			{
				AlertDialog.Builder dlgAlert1  = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());
				dlgAlert1.setTitle(R.string.chrome_restart_title);
				dlgAlert1.setMessage(R.string.chrome_restart_msg);
				dlgAlert1.setPositiveButton(R.string.ok,null);
				AlertDialog dialog = dlgAlert1.create();
				dialog.setCancelable(false);
				dialog.show();
			}
			catch (Exception e)
			{
				
			}    		
    	}
    	else
    	{
	    	// The activity held by the controller takes precedence over the argument.
	    	Activity activity2da = AppController.getInstance(null).getActivity();
			if (activity2da != null)
				activity = activity2da;
		
			if (activity != null)
			{
				if (activity instanceof MainActivity)
				{
					// The flag is added before the intent is copied, so the relaunch intent
					// carries it.
					activity.getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Intent mStartActivity = new Intent(activity.getIntent());
					// From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
					// is passed there.
					PendingIntent mPendingIntent = PendingIntent.getActivity(activity, 0, mStartActivity,  Build.VERSION.SDK_INT < 31 ? 0 : PendingIntent.FLAG_IMMUTABLE);
		
					debugMode = false;
					AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
					// The relaunch must be scheduled before the process exits. It fires 200 ms
					// later.
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, mPendingIntent);

					System.exit(2);
				}
				else
				{
					// Only MainActivity is relaunched; any other activity just ends the process.
					log("Restart cancelled, not right activity", false, false, false);
					System.exit(0);	
				}	
			}
			else
			{
				log("Restart cancelled, no activity", false, false, false);
				System.exit(0);	
			}
    	}
	}
    
    public static String getLocalIpAddress()
	{
		try
		{
			ArrayList<InetAddress> addrs = new ArrayList<InetAddress>();
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
					{
						addrs.add(inetAddress);
					}
				}
			}
			
			
			// Only non-loopback IPv4 addresses count. With several, the first one not equal to
			// either listed address wins; if all match, the first is returned. Returns null when
			// none is found or enumeration fails.
			if (addrs.size() == 1)
			{
				return addrs.get(0).getHostAddress();
			}
			else if (addrs.size() > 0)
			{
				for (InetAddress adr : addrs)
				{
					if (!adr.getHostAddress().equals("192.168.1.49") && !adr.getHostAddress().equals("192.168.49.1"))
					{
						return adr.getHostAddress();
					}
				}
			}
			
			if (addrs.size() > 0)
			{
				return addrs.get(0).getHostAddress();
			}

		}
		catch (Exception ex)
		{
		}
		return null;
	}
	
    /**
	 * Extract XML tag from content without using an xml library.
	 */
	public static String extractXmlTag(String content, String tag)
	{
		try
		{
			if (content != null && content.contains("<" + tag + ">"))
			{
				// The 2 skips the "<" and ">" around the tag name. Only the first plain "<tag>"
				// without attributes is found. For example "<a> x </a>" with tag "a" gives "x".
				// Returns null when either tag is missing.
				String result = content.substring(content.indexOf("<" + tag + ">") + tag.length() + 2);
				if (result.contains("</" + tag + ">"))
				{
					return result.substring(0, result.indexOf("</" + tag + ">")).trim();
				}
			}
		}
		catch (Exception e)
		{
			log("Exception in getFromContent " + e, false, false, false);
		}
		return null;
	}
	
	public static int getTimeZoneOffset()
	{
		// Calculate with offset from selected timezone to cached timezone offset
		if (DatabaseHelper.cachedCount == null)
		{
			try
			{
				Date date = new Date();
				int tmpTimeZoneOffset = getConfiguredTimeZone().getOffset(date.getTime());
				DatabaseHelper.cachedCount = (TimeZone.getDefault().getOffset(date.getTime()) - tmpTimeZoneOffset);
			}
			catch (Exception e)
			{
				DatabaseHelper.cachedCount = 0;
			}
		}		
		return DatabaseHelper.cachedCount;
	}
	
	public static void restartActivityClass(Activity activity, Class clazz)
    {
		try
		{
			log("Restarting app and starting class " + clazz.getSimpleName(), false, false, false);
			Intent intent = new Intent(activity, clazz);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
			activity.finish();
		}
		catch (Exception e)
		{
			logException("Exception restarting app", e);
		}
    }
	
	public static String stripEpisodeInfo(String name)
	{
		try
		{
			// Null input yields an empty string; any exception returns the name as processed so
			// far.
			if (name == null)
				return "";
			// Matches markers such as "S01E02". The text is cut one character before the marker,
			// dropping the separator too, so "Show S01E02 Title" gives "Show".
			Pattern episodePattern = Pattern.compile("S[0-9][0-9]E[0-9][0-9]");
			Matcher episodeMatcher = episodePattern.matcher(name);			
			if (episodeMatcher.find())
			{
				name = episodeMatcher.replaceAll("XXXXXX");
				name = name.substring(0, name.indexOf("XXXXXX")-1);
			}
			// cut off part after (
			if (name.contains("("))
			{
				name = name.substring(0, name.indexOf("(")-1);					
			}
		}
		catch (Exception e)
		{
		}
		return name;
	}
	
	/**
	 * Send message with the given type and timeout to the connected device.
	 */
	public static boolean sendMessage(int type, int timeout, String message)
	{
	    DreamEpgConnection dec = DreamEpgConnection.getInstance();			    
		    
	    String url = "web/message?text=" + DreamEpgConnection.urlEncode(message) + "&type=" + type + "&timeout=" + timeout;
				
	    // The handler reads "e2simplexmlresult" elements, and a single result is read back as a
	    // RemoteControlResult. The reply text replaces deviceName.
	    SimpleXmlResultHandler handler = new SimpleXmlResultHandler("e2simplexmlresult", 1);
	    List result2 = dec.requestXml(url, handler);
	    boolean res = false;
	    if (result2 != null && result2.size() == 1)
		{
			dec.deviceName = ((RemoteControlResult) result2.get(0)).resultText;
			log("Send message to: " + message + " -> " + dec.deviceName, false, false, false);			    
			res = ((RemoteControlResult) result2.get(0)).result;
		}
		return res;
	}
    
    public static void logException(String message, Throwable e)
	{
    	if (e != null)
    	{
    		// Both the exception and its message are appended, and the entry is logged as an error
    		// only when an exception is given.
    		message += " - Exception: " + e + " " + e.getMessage();
		}
		log(message, false, e != null, false);
	}
    
    public static void log(String message, boolean forceLog, boolean error, boolean debug)
    {
    	// Nothing is logged unless experimental mode, active logging or forceLog applies.
    	if (experimental || isLoggingActive() || forceLog)
    	{
    		if (message != null && message.length() > 0)
    		{
    			String logfile = "dreamEPG";
    			
    			// The tag is chosen by the first matching flag pair in this order.
    			if (dvbFlag || dvbSecondFlag)
    			{
    				logfile = "dreamPlayerDVB";
    			}    
    			else if (hdIconEnabled || isTvhPlayerAlt)
    			{
    				logfile = "dreamPlayerTVH";
    			}
    			else if (iptvFlag || wakeLocked)
    			{
    				logfile = "dreamPlayerIPTV";
    			}
    			else if (alarmsDisabled || advancedMode)
    			{
    				logfile = "dreamPlayer";
    			}
    		
    				
    			if (error)
    				android.util.Log.e(logfile, "ERROR: " + message);
    			else if (debug)
    				android.util.Log.d(logfile, "TRACE: " + message);
    			else
    				android.util.Log.i(logfile, message);
    			
    			// Also to memory buffer
    			if (isLoggingActive() && !debug)
    			{
    				// The buffer holds at most 201 lines: the oldest is dropped once more than 200
    				// are held, before each add.
    				if (logLines.size() > 200)
					{
    					logLines.remove(0);
					}
    				logLines.add(timeFormat.format(new Date()) + " " + message);    				
    			}
    		}

    		// The file logger is created on first use, capped at 1 MiB, and starts a new file each
    		// process because append is false. Debug messages never reach the file or the memory
    		// buffer.
    		if (experimental && !debug)
    		{
	    		try
	    		{
	    			if (instance2 == null)
	    			{	    				    				
    					instance2 = new LogFileConfig();
        				instance2.filePath = getLogFilePath();
        		        instance2.level = Level.DEBUG;
        		        instance2.maxFileSize = 1024 * 1024;
        		        instance2.append = false; 
        		        instance2.configure();
    					
        		        logger = Logger.getLogger(AppController.class); 
	    			}
	    			logger.info(message);
	    		}
	    		catch (Exception e)
	    		{
	    			
	    		}
    		}
    	}
    }
    
    public static TimeZone getConfiguredTimeZone()
	{
		// Use the selected timezone, store the default one if none is selected
		String tzid = Preferences.getInstance().getString("timezone", "");
		
		// The device zone is stored on first use, so later device zone changes do not alter the
		// configured one. TimeZone.getTimeZone returns GMT for an unknown ID.
		if (tzid.length() == 0)
		{
			tzid = TimeZone.getDefault().getID();
			Preferences.getInstance().setString("timezone", tzid);
		}
		return TimeZone.getTimeZone(tzid);			
	}
    
    public static void setExactAlarm(AlarmManager manager, Date time, PendingIntent timerIntent)
    {
    	try
    	{
    		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
    		{
    			androidx.appcompat.widget.b_2.g(manager, time.getTime(), timerIntent);
    		}
    		else
    		{
    			manager.setExact(AlarmManager.RTC_WAKEUP, time.getTime(), timerIntent);
    		}
        	
    	}
    	catch (Exception e)
    	{
    		// Alarm failures are recorded only when the file logger already exists.
    		Category log4jLogger = logger;
    		if (log4jLogger != null)
    		{
    			log4jLogger.info("Exception in setAlarm", e);
    		}
    	}
    }
    
    public static int getRemoteType(android.content.Context ctx)
	{
    	// The first matching flag pair decides the returned type.
    	if (getInstance(ctx).isTvhPlayerAlt || getInstance(ctx).hdIconEnabled)
    	{
    		return 6769;
    	}
    	else if (getInstance(ctx).dvbSecondFlag || getInstance(ctx).dvbFlag)
    	{
    		return 6768;
    	}
    	else if (getInstance(ctx).isVerboseActive() || getInstance(ctx).wakeLocked)
    	{
    		return 6770;
    	}
    	else
    	{
    		return 6767;
    	}
	}
    
    public static void initInstance(Context ctx)
 	{
    	if (instance == null)
    	{
    		instance = new AppController(ctx, true);
    	}
      	
		if (ctx instanceof Activity)
		{
			instance.activityRef = new WeakReference<>((Activity) ctx);
		}
		
		if (instance.contextRef == null)
		{
			instance.contextRef = new WeakReference<>(ctx);
		}
 	}
    
    public static AppController getInstance(android.content.Context ctx)
	{
	    // A controller whose database is null is replaced by a new one.
	    if (instance == null || instance.database == null)
		{
	    	instance = new AppController(ctx, false);
		}
	
		// The activity reference follows the latest Activity passed in, but the context reference
		// is set only once.
		if (ctx instanceof Activity)
		{
			instance.activityRef = new WeakReference<>((Activity) ctx);
		}
		
		if (instance.contextRef == null)
		{
			instance.contextRef = new WeakReference<>(ctx);
		}
		
		if (ctx != null && dialogTheme == null)
		{
			dialogTheme = ctx.getFilesDir().getAbsolutePath() + "/";
		}
		// setupSsl runs on every call while epgCache is still null.
		if (!(instance.epgCache != null))
		{
			instance.setupSsl(ctx);
		}
		return instance;
	}
    
    public static void showNotInstalledDialog(Activity parent, String app)
	{
		if (parent != null)
		{
			// inform that app is not installed
			AlertDialog.Builder dlgAlert1 = new AlertDialog.Builder(parent, AppController.getInstance(parent).getDialogTheme2());
			dlgAlert1.setTitle(R.string.app_not_installed_title);
			dlgAlert1.setMessage(MessageFormat.format(parent.getString(R.string.app_not_installed_msg), app));
			dlgAlert1.setPositiveButton(R.string.close, null);
			Dialog dialog = dlgAlert1.create();
			try
			{
				dialog.show();
			}
			catch (Exception e)
			{
			}
		}
	}
    
    public static AppController getInstanceWithoutContext()
    {
    	AppController inst = getInstance(null);
    	if (inst.contextRef == null) 
		{
			// Stack index 4 is taken to be the caller that asked without a context.
			android.util.Log.e("dreamEPG", "!!!! getInstance without context !!!! " + Thread.currentThread().getStackTrace()[4].getMethodName());
		}
    	
    	
    	return inst;
    }
}
