package app.epg;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import app.cache.ChannelCache;
import app.log.LogFileConfig;
import app.model.EpgBoxInfo;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.player.R;
import app.dialog.TranscodingDialog;

import java.beans.PropertyChangeListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import app.database.DatabaseHelper;
import app.epg.search.EpgSearchQuery;
import app.main.MainActivity;
import app.main.Preferences;

import app.task.AndroidTvStreamTask;
import app.task.ContactEvent;
import app.task.PlayTask;
import app.task.TaskManager;
import app.task.ZapTask;

public final class AppController {
	/**
	 * Copy-on-write, so listeners can be added or removed while events are being dispatched.
	 */
	public final CopyOnWriteArrayList<PropertyChangeListener> listeners = new CopyOnWriteArrayList<PropertyChangeListener>();

	public DreamTimelineView timelineView;
	public ThreadPoolExecutor executor;
	public ThreadPoolExecutor backgroundExecutor;
	public static boolean debugMode = false;
	public static boolean debugMode2 = false;
	public static boolean extendedLogging = false;
	public static boolean alarmsDisabled = false;
	public static boolean wakeLocked = false;
	public static boolean experimental = false;
	public static boolean forceRefresh = false;
	public static boolean recording = false;
	public static boolean advancedMode = false;
	public static boolean dvbSecondFlag = false;
	public static boolean hdIconEnabled = false;
	public static boolean isTvhPlayerAlt = false;
	public static boolean iptvFlag = false;
	public static String dialogTheme = null;
	
	public boolean bouquetsReady;
	public ServiceList activeService;
	public StreamCheckTask refreshTask;
	public PowerManager.WakeLock wakeLock;
	public WifiManager.WifiLock wifiLock;

	/**
	 * Static map from search request title to the notification ID last used for it. It is shared
	 * by all instances.
	 */
	public static final HashMap channelCache = new HashMap();
	public static int alarmRequestOffset = 1000;

	public final HashMap colorCache = new HashMap();
	public final HashMap attributeCache = new HashMap();
	public ChannelCache epgCache = null;
	public boolean dbOpen = false;
	public DatabaseHelper database = null;
	public final CopyOnWriteArrayList<ServiceList> bouquets = new CopyOnWriteArrayList<ServiceList>();
	public final CopyOnWriteArrayList<ServiceList> extraBouquets = new CopyOnWriteArrayList<ServiceList>();
	public WeakReference<Context> contextRef = null;
	public Date referenceDate = null;
	public WeakReference<Activity> activityRef = null;
	public boolean initialized = false;
	public final HashMap objectCache = new HashMap();
	/**
	 * null means the demo check has not been computed yet.
	 */
	public Boolean demoMode = null;

	public static LogFileConfig instance2 = null;
	public static String lastError = null;

	public final void startStream(Activity activity, int tunerCount, ServiceItem service, boolean transcoding, boolean alwaysZap, boolean streamOnly, String androidTvHost, EpgEvent event) {
		MainActivity.streamRequested = true;
		String serviceName = service != null ? service.serviceName : "Unknown";
		// In always-zap mode the zap task is queued first, and the one-second pause spaces it from
		// the play task. This path also hands the activity to PlayTask.
		if (alwaysZap) {
			TaskManager.getInstance(activity).addTask(new ZapTask("Zap" + serviceName, 2, service, false, true));
			try {
				Thread.sleep(1000L);
			} catch (Exception ex) {
			}
			TaskManager.getInstance(activity).addTask(new PlayTask("Stream " + serviceName, service, transcoding, streamOnly, event, activity));
		} else if (tunerCount < 1) {
			// No free tuner: ask whether to zap the receiver
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, getDialogTheme());
			builder.setTitle(R.string.zap);
			builder.setMessage(R.string.only_one_tuner);
			builder.setPositiveButton(R.string.yes, new ZapConfirmListener(activity, this, service, serviceName, transcoding, streamOnly));
			builder.setNegativeButton(R.string.no, new ZapDeclineListener(activity, this, service, serviceName, transcoding, streamOnly));
			builder.setNeutralButton(R.string.always, new ZapAlwaysListener(activity, this, service, serviceName, transcoding, streamOnly));
			try {
				builder.create().show();
			} catch (Exception ex) {
			}
		} else if (service != null) {
			if (androidTvHost != null) {
				TaskManager.getInstance(activity).addTask(new AndroidTvStreamTask("Stream Android TV " + serviceName, service, true, androidTvHost, null, null));
			} else {
				TaskManager.getInstance(activity).addTask(new PlayTask("Stream " + serviceName, service, transcoding, streamOnly, event, null));
			}
		}
	}

	public final String getMovieDir(boolean withTrailingSlash) {
		String dir = Preferences.init(getContext(false)).getString2("edittext_movie_dir", "/hdd/movie").trim();
		// Normalises one trailing separator. With true, "/hdd/movie" becomes "/hdd/movie/". With
		// false, "/hdd/movie/" becomes "/hdd/movie". Only a single trailing character is removed.
		if (withTrailingSlash && !dir.endsWith("/")) {
			dir = dir + "/";
		} else if (!withTrailingSlash && (dir.endsWith("/") || dir.endsWith("\\"))) {
			dir = dir.substring(0, dir.length() - 1);
		}
		return dir;
	}

	public final boolean isDarkTheme() {
		String theme = resolveTheme(getContext(true));
		// A null theme counts as not dark.
		return theme != null && !theme.startsWith("light");
	}

	public final void executeSearchRequests(Context context) {
		log("Singleton: ExecuteSearchRequests", false, false, false);
		ArrayList<EpgSearchQuery> searchRequests = database.getSearchRequests();
		Iterator<EpgSearchQuery> it = searchRequests.iterator();
		while (it.hasNext()) {
			EpgSearchQuery sr = (EpgSearchQuery)it.next();
			if (sr.enabled) {
				Cursor cursor = database.queryEventsSorted(sr, 0, true);
				if (cursor == null) {
					continue;
				}
				try {
					int num = cursor.getCount();
					MessageFormat.format(context.getString(R.string.sr_found_msg), num);

					if (num > 0) {
						String found = MessageFormat.format(context.getString(R.string.sr_found_msg), num);
						// With exactly one hit the singular text replaces the formatted count.
						if (num == 1) {
							found = context.getString(R.string.sr_found1_msg);
						}
						NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
								.setSmallIcon(R.drawable.ic_find_in_page_white_18dp)
								.setContentTitle(context.getString(R.string.sr_title_inbox) + " " + sr.title)
								.setContentText(found);
						NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
						inboxStyle.setBigContentTitle(context.getString(R.string.sr_result) + " '" + sr.title + "'");
						cursor.moveToFirst();
						// Only the first five rows become inbox lines. After that one summary line
						// gives the remainder: with num = 8 the loop adds five events, then
						// reports 8 - 5 = 3 more and stops.
						for (int i = 0; i < num; i++) {
							if (i < 5) {
								String nextEvent = cursor.getString(cursor.getColumnIndex("title"));
								String serviceName = cursor.getString(cursor.getColumnIndex("servicename"));
								try {
									Date date = DatabaseHelper.getDateTimeParser().parse(cursor.getString(cursor.getColumnIndex("start")));
									inboxStyle.addLine(DatabaseHelper.getDateTimeWeekdayFormat().format(date) + " - " + nextEvent + " (" + serviceName + ")");
								}
								catch (ParseException ex) {
									// ignore
								}
								// The cursor advances even when the start date fails to parse, so
								// the later lines stay on their own rows.
								cursor.moveToNext();
							} else {
								inboxStyle.addLine(MessageFormat.format(context.getString(R.string.sr_found_more), num - i));
								break;
							}
						}
						inboxStyle.setSummaryText(found);
						builder.setStyle(inboxStyle);
						// Notification IDs are kept per search title in the static channelCache,
						// so a repeat hit for the same title replaces its earlier notification
						// instead of stacking a new one.
						if (channelCache.containsKey(sr.title)) {
							log("Using existing notfication ID " + alarmRequestOffset, false, false, false);
							alarmRequestOffset = (Integer)channelCache.get(sr.title);
						}
						else {
							// New titles take the next ID after alarmRequestOffset. With the start
							// value of 1000, the first new title gets 1001.
							int value = alarmRequestOffset;
							alarmRequestOffset = value + 1;
							channelCache.put(sr.title, alarmRequestOffset);
							log("Using new notfication ID " + alarmRequestOffset, false, false, false);
						}
						Intent notifyIntent = new Intent(context, MainActivity.class);
						notifyIntent.setAction("INTENT_SEARCHREQUEST");
						notifyIntent.putExtra("INTENTID", DatabaseHelper.getDateTimeParser().format(new Date()));
						notifyIntent.putExtra("INTENT_SEARCHREQUEST", true);
						notifyIntent.putExtra("title", sr.title);
						notifyIntent.putExtra("title2", "TEST");
						log("Adding search request title " + sr.title, false, false, false);
						// Possibility to open search request result list
						PendingIntent pendingIntent = PendingIntent.getActivity(context, alarmRequestOffset, notifyIntent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
						builder.setContentIntent(pendingIntent);
						builder.setAutoCancel(true);
						NotificationManager statusBarNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
						statusBarNotificationManager.notify(alarmRequestOffset, builder.build());
						// Events are marked seen only after the notification has been posted.
						this.database.markEventSeen(sr);
					}
				} catch (Exception ex) {
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}
	}

	public final boolean hasPicon(String serviceRef) {
		DatabaseHelper helper = database;
		// The set of services with picons is loaded only once. Later picon changes are not seen
		// until piconServices is set back to null.
		if (helper.piconServices == null) {
			// Load the set of services with a picon once
			helper.piconServices = new HashSet<>();
			Cursor cursor = helper.sqlDatabase.query("picons", new String[]{"serviceid", "picon"}, "picon IS NOT NULL", null, null,
					null, null);
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					helper.piconServices.add(cursor.getString(cursor.getColumnIndex("serviceid")));
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
		}
		return helper.piconServices.contains(serviceRef);
	}

	public final boolean isVersionCode1Or3Or30() {
		// Returns false while no context reference is set.
		return contextRef != null && ("1".equals(getResourceString(R.string.app_version_code))
				|| "3".equals(getResourceString(R.string.app_version_code))
				|| "30".equals(getResourceString(R.string.app_version_code)));
	}

	public final void sendStreamPlayerArgs(ServiceItem service, Activity activity, EpgEvent event) {
		String serviceName = service.serviceName;
		String serviceId = service.getReference();
		String eventName = "";
		String eventTime = "";
		String startTime = "";
		String duration = "";
		String description = "";
		if (event != null) {
			eventName = event.getTitle();
			// Integer division is used, so a duration of 5400 gives "90".
			eventTime = "" + (event.duration/60);
			startTime = "" + event.getStartTime();
			duration = "" + event.getDurationValue();
			if (event.nextEvent != null)
				description = event.nextEvent.getTitle();
		}
		String bouquetName = "";
		if (event != null) {
			bouquetName = event.bouquetName;
			// With no bouquet name on the event, the name is looked up by bouquet id. If that
			// fails the empty string is kept.
			if (bouquetName == null) {
				ServiceList bouquet = AppController.getInstance(activity).findBouquetById(event.bouquetId);
				if (bouquet != null)
					bouquetName = bouquet.bouquetName;
				else
					bouquetName = "";
			}
		}
		String port = Preferences.init(getContext(false)).getString2("edittext_port_streaming_service", "");
		String streamPort = port.trim().length() == 0 ? "554" : port;
		AppController.getInstance(activity).saveLocations(Arrays.asList(new String[] { eventName, "rtsp://" + Preferences.init(getContext(false)).getString2("edittext_host_internal", "") + ":" + streamPort + "?" + serviceId, "svc", serviceId, serviceName, eventTime, startTime, duration, description, bouquetName, "false", null, null }), "STREAM_PLAYER");
	}

	public final boolean isDemo() {
		// The result is computed on first use and cached. Later changes to the DEMO flag or host
		// are ignored.
		if (demoMode == null) {
			demoMode = Preferences.getDefault().getBoolean("DEMO", false)
					|| "demo-one.example".equals(Preferences.init(getContext(false)).getString2("edittext_host_internal", ""))
					|| "demo-two.example".equals(Preferences.init(getContext(false)).getString2("edittext_host_internal", ""));
		}
		return demoMode;
	}

	public final boolean sendToAndroidTv(ServiceItem service, Activity activity, String host, String movieRef, EpgEvent event) {
		String response;
		boolean success;
		boolean hasVersion;
		try {
			// With a service given, the event passed in is replaced by the current event on that
			// service.
			if (service != null) {
				event = getInstance(activity).database
						.findCurrentEvent(service.getReference(), service.serviceName, activity.getString(R.string.no_details));
			}
			String url = "http://" + host + ":" + getRemoteType(activity);
			HttpRequest request = new HttpRequest(url);
			request.begin();
			// When movieRef is set and service is null, event must not be null. Otherwise the
			// exception is caught and false is returned.
			if (movieRef != null) {
				request.addParameter("action", "PLAY_MOVIE");
				request.addParameter("movie_svcref", movieRef);
				request.addParameter("svcref", event.getServiceRef());
			} else {
				request.addParameter("svcref", service.getReference());
				request.addParameter("action", "PLAY_SVC");
			}
			if (event != null) {
				request.addParameter("event_title", event.getTitle());
				request.addParameter("event_desc", event.getDescription());
				request.addParameter("event_start", "" + event.getStartTimestamp());
				request.addParameter("event_duration", "" + event.duration / 60);
			}
			request.finish();
			if (event != null) {
				event.getTitle();
			}
			response = request.getResponse();
			log("Response: " + response, false, false, false);
			// Success means the response text starts with "OK". A null response returns false.
			success = response != null && response.startsWith("OK");
			if (response == null) {
				return success;
			}
			hasVersion = response.contains("[");
		} catch (Exception ex) {
			log("Exception while sending to Android TV " + ex.getMessage(), false, false, false);
			return false;
		}
		try {
			// The response carries the API level of the TV in brackets
			if (hasVersion && Integer.parseInt(response.substring(response.indexOf("[") + 1).replace("]", "").substring(0, 2)) >= 29
					&& !Preferences.init(activity).getBoolean("stream_api29_hint_shown", false)) {
				saveLocations(null, "STREAM_AUTOSTART_HINT");
			}
		} catch (Exception ex) {
		}
		return success;
	}

	public final int getActionBarHeight() {
		try {
			Reference ref = this.activityRef;
			// Gives 0 when there is no activity, it is not a MainActivity, or reading the height
			// throws.
			if (ref != null && ref.get() != null && this.activityRef.get() instanceof MainActivity) {
				return ((MainActivity) this.activityRef.get()).getSupportActionBar().getHeight();
			}
		} catch (Exception ex) {
		}
		return 0;
	}

	public final class StreamCheckTask extends AsyncTask {
		public final AppController owner;
		public ServiceItem service;
		public final Activity activity;
		public final boolean ready;
		public final boolean streamOnly;
		public final String channelName;
		public final EpgEvent event;

		public int tunerCount = 0;
		public boolean streamFailed = false;
		
		public StreamCheckTask(Activity activity, AppController appController, ServiceItem service, boolean streamOnly, String channelName, EpgEvent event) {
			this.owner = appController;
			this.service = service;
			this.activity = activity;
			this.streamOnly = streamOnly;
			this.channelName = channelName;
			this.event = event;
			this.ready = true;
		}
		
		@Override
		public final Object doInBackground(Object[] params) {
			// ready is always true here, so a known service skips the device query and assumes 4
			// tuners.
			if (this.ready && this.service != null) {
				tunerCount = 4;
				return null;
			}
			EpgBoxInfo box = DreamEpgConnection.getInstance().getDeviceAbout();
			// If the receiver gives no device info, 2 tuners are assumed.
			if (box == null) {
				tunerCount = 2;
				return null;
			}
			// Without a service, the one reported by checkReachable is looked up by name or
			// reference, then through findServiceRefByName. If both fail, the result is false and
			// onPostExecute shows the error toast.
			if (service == null) {
				String details = DreamEpgConnection.getInstance().checkReachable();
				service = AppController.getInstance(getContext(false)).findServiceByNameOrRef(null, details);
				if (service == null) {
					details = AppController.getInstance(getContext(false)).findServiceRefByName(details);
					service = AppController.getInstance(getContext(false)).findServiceByNameOrRef(null, details);
				}
				if (service == null) {
					streamFailed = true;
					return false;
				}
			}
			tunerCount = box.tuners.size();
			// A positive number_tuners preference overrides the count reported by the receiver.
			if (Preferences.init(activity).getInt2(0, "number_tuners") > 0)
				tunerCount = Preferences.init(activity).getInt2(0, "number_tuners");
			log("Tuner count: " + tunerCount, false, false, false);
			// A count below 1 from the receiver or preference falls back to 2. The decrements
			// below may still take it to 0 or below.
			if (tunerCount < 1)
				tunerCount = 2;
			// Every timer on another service occupies a tuner
			ArrayList<EpgEvent> timers = this.owner.database.getActiveTimers();
			for (Iterator<EpgEvent> i = timers.iterator(); i.hasNext();) {
				EpgEvent timer = i.next();
				// Only timers with a service reference and a non-empty title count. Example: 2
				// tuners, one such timer on another service, and the receiver tuned elsewhere
				// gives 2 - 1 - 1 = 0, so startStream asks whether to zap.
				if (timer.getServiceRef() != null && !timer.getServiceRef().equals(this.service.getReference()) && timer.getTitle() != null && timer.getTitle() != null && timer.getTitle().length() > 0)
					tunerCount--;
			}
			log("Tuner count after timer: " + tunerCount, false, false, false);
			String svcRef = this.owner.findServiceRefByName(box.description);
			if (svcRef != null && !svcRef.equals(this.service.getReference()))
				tunerCount--;
			log("Tuner count after svc: " + tunerCount, false, false, false);
			return null;
		}
		
		@Override
		public final void onPostExecute(Object value) {
			final Boolean result = (Boolean)value;
			final AppController controller = this.owner;
			final Activity act = this.activity;
			final int tuners = this.tunerCount;
			final ServiceItem svc = this.service;
			final boolean shouldShowError = this.streamFailed;
			final boolean streamOnly = this.streamOnly;
			final String channelName = this.channelName;
			final EpgEvent event = this.event;
			log("onStreamCheckTaskCompleted", false, false, false);
			// Any running refreshTask is cancelled before the stream starts.
			AsyncTask running = controller.refreshTask;
			if (running != null) {
				running.cancel(true);
				controller.refreshTask = null;
			}
			if (shouldShowError && act != null) {
				try {
					Toast.makeText(act, controller.getResourceString(R.string.stream_not_possible), Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
				}
			}
			if (svc != null) {
				if (Preferences.init(act).getBoolean("streaming_disabled", false)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(act, controller.getDialogTheme());
					builder.setTitle(R.string.stream_disabled_title);
					builder.setMessage(R.string.stream_disabled_msg);
					builder.setPositiveButton(R.string.ok, null);
					try {
						builder.create().show();
					} catch (Exception ex) {
					}
				} else if (channelName != null) {
					// A non-null channelName is passed as the androidTvHost argument, so this path
					// streams to an Android TV without transcoding.
					controller.startStream(act, tuners, svc, false,
							Preferences.init(act).getBoolean("check_always_zap", false) || Preferences.init(act).getBoolean("check_always_zap_profile", false),
							streamOnly, channelName, event);
				} else {
					boolean transcoding = Preferences.init(act).getBoolean("transcoding_enabled", false);
					boolean alwaysZap = Preferences.init(act).getBoolean("check_always_zap", false) || Preferences.init(act).getBoolean("check_always_zap_profile", false);
					// Transcoding behaviour 1 lets the user decide in a dialog. Any other value
					// streams straight away with the stored setting.
					if (transcoding && 1 == Preferences.init(act).getInt2(0, "transcoding_behaviour")) {
						TranscodingDialog dialog = new TranscodingDialog();
						dialog.activity = act;
						dialog.tunerCount = tuners;
						dialog.service = svc;
						dialog.alwaysZap = alwaysZap;
						dialog.streamOnly = streamOnly;
						try {
							dialog.show(act.getFragmentManager(), "fragment_transcoding_dialog");
						} catch (Exception ex) {
							logException("Exception", ex);
						}
					} else {
						controller.startStream(act, tuners, svc, transcoding, alwaysZap, streamOnly, null, event);
					}
				}
			}
		}
	}

	public static boolean isLoggingActive() {
		return debugMode2 || iptvFlag;
	}

	public static boolean isNotifyEnabled() {
		return alarmsDisabled;
	}

	public static boolean isPortable() {
		return forceRefresh;
	}

	public static String cleanText(String value) {
		String result = value;
		if (result != null)
			result = result.replace(Character.toString('\u008a'), " ").replace("\u0087", "").replace("\u0086", "");
		return result;
	}

	public static boolean isRecording() {
		return recording;
	}

	public static boolean isWakeLocked() {
		return wakeLocked;
	}

	public static boolean isVerboseActive() {
		return hdIconEnabled || isTvhPlayerAlt;
	}

	public static boolean isUpdating() {
		return isTvhPlayerAlt;
	}

	public static boolean isExperimental() {
		return experimental;
	}

	public static boolean isMainScreen() {
		return advancedMode;
	}

	public static boolean isStreamingOnly() {
		return dvbSecondFlag;
	}

	public static void log(String message) {
		log(message, false, false, false);
	}

	public static void contactSupport(Activity activity, String error, String extra) {
		TaskManager.getInstance(activity).addTask(new ContactEvent("Contact support", 3, error, extra, activity));
	}

	public static void logFlagged(String message) {
		log(message, false, true, false);
	}

	public static int dpToPx(int dp) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		// The cast truncates. 10 dp at density 1.5 gives 15, and 3 dp gives 4.5, which becomes 4.
		return (int)(dp * density);
	}

	public final void saveBouquetData(int index, ServiceList bouquet) {
		saveBouquetData(index, true, bouquet);
	}

	public final int getScreenHeight() {
		Reference ref = this.activityRef;
		return getScreenHeight(false, ref != null ? (Activity) ref.get() : null);
	}

	public final void saveBouquetData(int index, boolean flag, boolean unusedFlag) {
		saveBouquetData(index, flag, null);
	}

	public final int getScreenWidth() {
		Reference ref = this.activityRef;
		return getScreenWidth(false, null, ref != null ? (Activity) ref.get() : null);
	}

	public final int getColorResourceId(int index) {
		Reference ref = this.activityRef;
		return getColorResourceId(ref != null ? (Activity) ref.get() : null, index);
	}

	public final ServiceItem findServiceByNameOrRef(String name) {
		return findServiceByNameOrRef(null, name);
	}

	public final DatabaseHelper getDatabase() {
		return database;
	}

	public final String formatDate(Date date, boolean flag) {
		return formatDate(date, flag, false, false, false, false);
	}

	public final String formatDate(Date date, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
		return formatDate(date, flag1, flag2, flag3, flag4, flag5, false);
	}

	public final void refreshBouquets() {
		refreshBouquets(false);
	}

	public final void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.remove(listener);
	}

	public final int getDialogTheme() {
		if (resolveTheme(getContext(true)).startsWith("light")) {
			return R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;
		}
		return R.style.Theme_ZenroTec_Material_Alert_Dialog_Dark;
	}

	public final ArrayList buildOverviewList(boolean flag) {
		return buildOverviewList(0, flag, false, false);
	}

	public final void acquireWakeLock(Context context, boolean wifi) {
		// The Wi-Fi lock is requested only when the caller asks for it and check_autoupdate_wifi
		// is on. Both preferences default to true.
		acquireWakeLock(context, wifi && Preferences.init(context).getBoolean("check_autoupdate_wifi", true),
				Preferences.init(context).getBoolean("check_autoupdate_wakelock", true));
	}

	public final void startStreamCheck(ServiceItem service, Activity activity) {
		startStreamCheck(service, activity, true, null, null);
	}

	public final ProgressDialog showProgressDialog(Activity activity, int index) {
		return showProgressDialog(index, activity, getProgressDialogStyle());
	}

	public final boolean isAmazon() {
		return "Amazon".equals(getResourceString(R.string.app_type));
	}

	public final boolean isVersionCode3Or4() {
		return "4".equals(getResourceString(R.string.app_version_code))
				|| "3".equals(getResourceString(R.string.app_version_code));
	}

	public final boolean isVersionCode5Or14Or15Or23() {
		return "5".equals(getResourceString(R.string.app_version_code))
				|| "14".equals(getResourceString(R.string.app_version_code))
				|| "15".equals(getResourceString(R.string.app_version_code))
				|| "23".equals(getResourceString(R.string.app_version_code));
	}

	public final boolean isHuawei() {
		return "Huawei".equals(getResourceString(R.string.app_type));
	}
}
