package app.epg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import app.model.BouquetEntry;
import app.model.EpgEvent;
import app.model.NetworkInfo2;
import app.model.PowerState;
import app.model.ServiceList;
import app.model.TimerName;
import app.autotimer.AutoTimer;
import app.autotimer.AutoTimerFilter;
import app.json.ApiRequest;
import app.json.JsonTimerHandler;
import app.parser.BaseXmlHandler;
import app.parser.LocationRequest;
import app.parser.RemoteControlResult;
import app.parser.ServiceListHandler;
import app.parser.TagHandler;
import app.parser.TimerXmlHandler;
import app.main.Preferences;
import app.timers.TimerEntry;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import javax.xml.parsers.SAXParser;

/**
 * Client for the enigma2 web interface. Many calls store the device's result text in deviceName,
 * which getLastResult returns. The lint suppression covers toLowerCase() without a locale in
 * isOpenWebif.
 */
@SuppressLint("DefaultLocale")
public class DreamEpgConnection {
	public static DreamEpgConnection instance;

	public static int status;

	public static String statusText;

	public Resources resources;

	public SAXParser saxParser = null;

	public NetworkInfo2 appCore;

	/**
	 * Despite its name, this holds the result text of the last device call that set it, and
	 * getLastResult returns it.
	 */
	public String deviceName = "Unknown";

	public ArrayList cachedList;

	public StringBuilder buffer = new StringBuilder();

	public boolean busy = false;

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
			url += "&sref=" + sref;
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
		if (!result && !AppController.getInstance(null).fallbackDisabled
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
		return openConnection(suffix, user, password, alternative, option, url,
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
}
