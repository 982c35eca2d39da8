package app.epg;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import app.model.EpgEvent;
import app.model.LocationList;
import app.model.Movie;
import app.model.MovieInfo;
import app.model.NetworkInfo2;
import app.model.PowerState;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.TimerName;

import de.zenrotec.dreamepg.player.R;

import app.parser.EventParser;
import app.parser.MovieXmlHandler;
import app.parser.RemoteControlResult;
import app.parser.ServiceXmlHandler;
import app.parser.TagHandler;
import app.parser.TimerXmlHandler;
import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ftp.FtpClient;
import digest.DigestAuth;
import digest.DigestParams;
import api.MovieInfoSave;
import api.MovieTagsCheck;
import listeners.Base64Encoder;

import app.main.Preferences;

@SuppressLint("DefaultLocale")
public class DeviceController {

    public NetworkInfo2 appCore;
	
	public Resources resources;

	public static DeviceController instance;

	public StringBuilder buffer = new StringBuilder();

    public String boxModel = "Unknown";
	public String deviceName = "Unknown";

	public ArrayList cachedList;
	/**
	 * Set just before a Basic-auth request and cleared by the default Authenticator, so it hands
	 * out the credentials only once per request.
	 */
	public boolean authPending;

	public static String authPrefix;
	
	public boolean busy = false;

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
			url += "&sref="+ref;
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
}
