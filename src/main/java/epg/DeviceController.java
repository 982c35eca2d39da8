package epg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.JsonReader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.ApiRequest;
import app.database.DatabaseHelper;
import main.Preferences;
import app.model.NetworkInfo2;

@SuppressLint("DefaultLocale")
public class DeviceController {

	public Resources resources;
	public NetworkInfo2 appCore;
	public ArrayList cachedList;
	public String deviceName = "Unknown";
	public static String authPrefix;

	public boolean busy = false;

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
		String[] aMac = splitMacAddress(str);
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
		try {
			ExecutorService executor = Executors.newFixedThreadPool(10);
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

}
