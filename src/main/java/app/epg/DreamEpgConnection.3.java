package app.epg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.api.JsonApiRequest;
import app.api.JsonResultParser;
import app.database.DatabaseHelper;
import app.main.Preferences;
import app.model.BouquetEntry;
import app.model.EpgEvent;
import app.model.ResultParser;
import app.model.ServiceItem;
import app.model.TimerSettings;
import app.parser.BaseXmlHandler;
import app.parser.FrontendStatusHandler;
import app.parser.LocationRequest;
import app.parser.RemoteControlResult;
import app.parser.ServiceXmlHandler;
import app.timers.TimerEntry;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.SAXParser;

@SuppressLint("DefaultLocale")
public class DreamEpgConnection {
    public static DreamEpgConnection instance;
	public ArrayList cachedList;
	public boolean busy = false;
	public String deviceName = "Unknown";
	public Resources resources;
	public String hostName;
	public SAXParser saxParser = null;
	public static String currentDir = "";

	
	public static int retryCount;

	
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
	        	List<EpgEvent> eventlist = findEvents(selectedItem.getService(), false, false);
	        		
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
		        		    		if (eitBeforeNewTimer.equals(te.serviceRef))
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
		        		    	if (!writeTimer(selectedItem, ct, foundTimer.toEpgEvent(), true, false))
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
		        
	        	uc = openConnection3(getHostName(), cmd, Preferences.getInstance().getString("session_token", ""), false, Preferences.getInstance().getBoolean("check_useauthentication_internal", false), Preferences.getInstance().getString("edittext_user_internal", ""), Preferences.getInstance().getString("edittext_password_internal", ""), true, 15000, 60000);

		        uc.setInstanceFollowRedirects(true);
		        AppController.log("Calling Screenshot URL: " + getHostName() + cmd, false, false, false);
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
	
}
