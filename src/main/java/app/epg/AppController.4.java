package app.epg;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import app.database.DatabaseHelper;
import app.format.DateFormatter;
import app.ftp.FtpClient;
import app.main.Preferences;
import app.main.ScreenStateReceiver;
import app.model.EpgEvent;
import app.model.LocationList;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.parser.AutotimerParser;
import app.remote.ImageSource;
import de.zenrotec.dreamepg.player.R;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppController {
	/**
	 * Fixed pattern and German locale, independent of the device locale.
	 */
	public final static DateFormatter timeFormat = DateFormatter.forPattern("HH:mm:ss", new Locale("de"));
	public static boolean debugMode = false;
	/**
	 * Readers iterate over a snapshot while other threads append.
	 */
	public final static CopyOnWriteArrayList<String> logLines = new CopyOnWriteArrayList<>();
	public static boolean debugLogs = false;
	public static boolean autoUpdate = false;
	public static boolean initialized = false;
	public static AppController instance = null;
	public static boolean updatePending = false;
	public static boolean forceRefresh = false;
	public static String lastError = null;

	public ServiceList activeService;
	public PowerManager.WakeLock wakeLock;
	public boolean bouquetsReady;
	public DatabaseHelper database = null;
	public final CopyOnWriteArrayList<ServiceList> bouquets = new CopyOnWriteArrayList<>();
	public final CopyOnWriteArrayList<ServiceList> allBoxes = new CopyOnWriteArrayList<>();
	public WeakReference<Context> contextRef = null;
	public WeakReference<Activity> activityRef = null;
	public final HashMap dataMap = new HashMap<>();

	public final int getDialogTheme() {
		if (android.os.Build.VERSION.SDK_INT < 21) {
			// Below API 21 the progress dialog styles are used; a theme name starting with "light"
			// picks the light variant.
			if (this.resolveTheme(getContext(true)).startsWith("light")) {
				return R.style.Theme_ZenroTec_Material_Progress_Dialog_Light;
			} else {
				return R.style.Theme_ZenroTec_Material_Progress_Dialog_Dark;
			}
		} else {
			if (this.resolveTheme(getContext(true)).startsWith("light")) {
				return R.style.Theme_ZenroTec_Material_Alert_Dialog_Light;
			} else {
				return R.style.Theme_ZenroTec_Material_Alert_Dialog_Dark;
			}
		}
	}

	/**
	 * Update current autotimerlist
	 *
	 */
	public final boolean updateAutotimers() {
		try {
			log("Singleton: Start updating autotimerlist", false, false, false);

			// deviceName is cleared before the request, so after a null list an empty or null name
			// still counts as success (true); only a non-empty name falls through to false.
			DreamEpgConnection.getInstance().deviceName = "";
			List receivedAutotimers = DreamEpgConnection.getInstance().requestXml("/autotimer", new AutotimerParser());
			if (receivedAutotimers != null) {
				final ArrayList autotimers = new ArrayList<>(receivedAutotimers);

				log("Singleton: Received autotimerlist #events: " + autotimers.size(), false, false, false);
				Preferences pref = Preferences.init(getContext(false));
				int profile = pref.getOtherProfileId();

				database.saveAutoTimers(profile, autotimers);
				// Listeners are notified whether or not a list arrived.
				saveLocations(activeService, "AUTOTIMER_DATA_AVAILABLE");
				log("Singleton: Done saving autotimerlist", false, false, false);
				return true;
			} else {
				saveLocations(activeService, "AUTOTIMER_DATA_AVAILABLE");
				if ((DreamEpgConnection.getInstance().deviceName == null) || (DreamEpgConnection.getInstance().deviceName.length() <= 0)) {
					return true;
				}
			}
		} catch (Exception e1) {
		}

		return false;
	}

	public final String loadDataPolicy(Activity a, String bgColor, boolean isOwn) {
		InputStream inputStream = null;
		BufferedReader reader = null;
		this.contextRef = new WeakReference<Context>(a);
		try {
			inputStream = a.getResources().openRawResource(R.raw.datapolicy);

			String readString;
			if (inputStream != null) {
				reader = new BufferedReader(new InputStreamReader(inputStream));
				readString = AppController.readAllLines(reader);
				// bgColor is inserted as the whole style attribute of the placeholder div.
				readString = readString.replace("<div style=\"REPLACE\">", "<div style=\"" + bgColor + "\">");
				if (isOwn) {
					// Removes the first PREMIUM block together with its tags, only when both tags
					// are present; "A<PREMIUM>B</PREMIUM>C" becomes "AC".
					if (readString.contains("<PREMIUM>") && readString.contains("</PREMIUM>")) {
						String newReadString = readString;
						newReadString = newReadString.substring(0, newReadString.indexOf("<PREMIUM>"));
						newReadString += readString.substring(readString.indexOf("</PREMIUM>") + "</PREMIUM>".length());
						readString = newReadString;
					}
				}

			} else {
				throw new IOException("Error opening license file.");
			}
			return readString;
		} catch (IOException e) {
			// A missing or unreadable raw resource surfaces as an unchecked exception.
			throw new IllegalStateException(e);
		} finally {
			try {
				// Closing the BufferedReader also closes the wrapped InputStreamReader and raw
				// stream.
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Save bouquet data for a specific profile to database.
	 */
	public final void saveBouquetData(int profile, boolean updateDeviceName, ServiceList serviceList) {
		try {
			// Starts from the bouquets in memory and is replaced only when the box returns at
			// least one list.
			final ArrayList<ServiceList> bqs = new ArrayList<ServiceList>();

			if (this.bouquets != null) {
				bqs.addAll(this.bouquets);
			}

			if (!Preferences.init(getContext(false)).changed) {
				if (DreamEpgConnection.getInstance().testConnection(Preferences.getInstance().getString2("edittext_host_internal", ""))) {
					// Allow network access when running on the main thread
					if (Looper.myLooper() == Looper.getMainLooper()) {
						// The relaxed policy stays in force on the main thread after this call.
						StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
						AppController.log("Disabled strict mode", false, false, false);
					}

					List<ServiceList> boxSbxList = DreamEpgConnection.getInstance().getBouquets(getContext(false), updateDeviceName);

					if (boxSbxList.size() > 0) {
						bqs.clear();
						bqs.addAll(boxSbxList);

						// Versions follow the box order from 0; three lists get 0, 1 and 2.
						int version = 0;
						for (ServiceList list : boxSbxList) {
							list.version = version++;
						}
					}

					// Update bouquets
					if (bqs.size() > 0) {
						log("Saving " + bqs.size() + " to database. Profile: " + profile, false, false, false);

						synchronized (database) {
							database.saveBouquetsAndServices(profile, bqs, false, false);
						}

						// bouquetsReady is true only while loadBouquets is filling, so the
						// in-memory lists are cleared and reloaded only when no fill is running.
						if (!bouquetsReady) {
							bouquets.clear();
							allBoxes.clear();

							resetEpg();

							getBouquets();
						}

						getInstance(getContext(false)).saveLocations(null, "BOUQUET_DATA_AVAILABLE");
					}
				}
			}
		} catch (Exception e) {
			androidx.constraintlayout.core.state.f_2.d(e, new StringBuilder("ERROR: BQ: Update error"), true, false, false);
		}
	}

	public final Bitmap getPicon(String piconId, boolean rawMode) {
		// In raw mode the picon is always loaded with true; otherwise false when a refresh is
		// forced, the dark picon setting is off, or the theme is not dark.
		if (!rawMode) {
			getInstanceWithoutContext();
			if (forceRefresh || !Preferences.getInstance().getBoolean2("picon_darktheme", true) || !AppController.getInstance(getContext(false)).isDarkTheme()) {
				return database.loadPicon(piconId, false);
			}
		}
		return database.loadPicon(piconId, true);
	}

	public final ServiceList findBouquetById(String ref) {
		if (ref != null) {
			for (ServiceList list : getBouquets()) {
				if (ref.equals(list.bouquetId)) {
					return list;
				}
			}
		}
		return null;
	}

	public final int getScreenHeight(boolean sizeForced, Activity a) {
		int height = 0;

		if (a == null) {
			if (activityRef != null) {
				a = activityRef.get();
			}
		}

		if (a != null) {
			if (android.os.Build.VERSION.SDK_INT >= 24) {
				a.isInMultiWindowMode();
			}

			WindowManager w = a.getWindowManager();

			try {
				Point size = new Point();

				// getRealSize reports the full display including system decorations, getSize the
				// usable area; any reflection failure falls back to getSize.
				if (sizeForced) {
					Method mGetRawH = Display.class.getMethod("getRealSize", Point.class);
					mGetRawH.invoke(w.getDefaultDisplay(), size);
				} else {
					Method mGetRawH = Display.class.getMethod("getSize", Point.class);
					mGetRawH.invoke(w.getDefaultDisplay(), size);

				}

				height = size.y;
			} catch (Exception x) {
				Point size = new Point();
				w.getDefaultDisplay().getSize(size);

				height = size.y;
			}
		} else {
			// Without an activity the height is reported as 0.
			height = 0;
		}

		return height;
	}

	public final void applyCheckBoxStyle(CheckBox view) {
		if (android.os.Build.VERSION.SDK_INT < 21) {
			// Only the exact theme name "light" picks the dark-on-light check marks; every other
			// theme gets the white ones.
			if ("light".equals(resolveTheme(getContext(true)))) {
				if (view.isChecked()) {
					view.setButtonDrawable(R.drawable.abc_btn_check_to_on_mtrl_015_material);
				} else {
					view.setButtonDrawable(R.drawable.abc_btn_check_to_on_mtrl_000_material);
				}
			} else {
				if (view.isChecked()) {
					view.setButtonDrawable(R.drawable.abc_btn_check_to_on_mtrl_015_white);
				} else {
					view.setButtonDrawable(R.drawable.abc_btn_check_to_on_mtrl_000_white);
				}
			}
		}
	}

	public final ServiceList findBouquetByName(String name) {
		if (name != null) {
			List<ServiceList> bouquetsRamLookup = loadBouquets(Preferences.init(getContext(false)).getOtherProfileId(), true, true);

			for (ServiceList list : bouquetsRamLookup) {
				if ((list != null) && (name.equals(list.bouquetName))) {
					return list;
				}
			}
		}
		return null;
	}

	public final int getContentHeight() {
		int contentHeight = getFreeTuners() - getActionBarHeight();

		int statusBarHeight = 0;

		try {
			if ((this.activityRef != null) && (this.activityRef.get() != null)) {
				// A resource id of 0 means not found; the status bar height then stays 0, as it
				// does when no activity is held.
				int resourceId = this.activityRef.get().getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (resourceId > 0) {
					statusBarHeight = this.activityRef.get().getResources().getDimensionPixelSize(resourceId);
				}
			}
		} catch (Exception ex) {

		}

		return contentHeight - statusBarHeight;
	}

	/**
	 * Download the missing movie covers and save them to the database
	 */
	public final void downloadCovers() {
		Cursor cursor = database.getCoverCursor(0, null, null);

		int columnServicereffile = cursor.getColumnIndex("servicereffile");
		int columnCover = cursor.getColumnIndex("cover");

		ArrayList<String> reflist = new ArrayList<String>();

		// Collects only rows whose cover blob is null; the cursor is closed before any network
		// work starts.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			byte[] blob = cursor.getBlob(columnCover);

			if (blob == null) {
				reflist.add(cursor.getString(columnServicereffile));
			}

			cursor.moveToNext();
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}

		AppController.log("Singleton: Searching for cover for movies count: " + reflist.size(), false, false, false);

		DreamEpgConnection connection = DreamEpgConnection.getInstance();
		Context context = this.getContext(false);
		DatabaseHelper db = this.database;
		log("getAndSaveCoverFiles", false, false, false);
		String filename = "";
		FtpClient ftp = connection.getFtpClient();
		if (ftp != null) {
			try {
				ftp.connect();
				ftp.enterPassiveMode();
				ftp.setBinaryMode();
				// Progress reports the total first, then the index before each cover, so values
				// run from 0 to n-1.
				getInstance(context).saveLocations(reflist.size(), "PROGRESS_COVER_START");
				int count = 0;
				for (String ref : reflist) {
					try {
						getInstance(context).saveLocations(count, "PROGRESS_COVER_COUNT");
						count++;
						// Keeps the path from the slash after ":"; "1:0:0:/hdd/movie/x.ts" gives
						// "/hdd/movie/x.ts". Without ":/" indexOf returns -1 and the whole
						// reference is kept.
						filename = ref.substring(ref.indexOf(":/") + 1);
						// Names with no dot, or a dot only in front, are skipped.
						if (filename.lastIndexOf(".") > 0) {
							String baseName = filename.substring(0, filename.lastIndexOf("."));
							String coverName = baseName + ".jpg";
							// Lookup order is base.jpg, base.png, then the alternative name with
							// .jpg and .png; the first hit wins.
							ImageSource file = ftp.getFile(coverName);
							if (file == null) {
								coverName = baseName + ".png";
								log("getAndSaveCoverFiles: trying " + coverName, false, false, false);
								file = ftp.getFile(coverName);
							}
							if (file == null) {
								coverName = DreamEpgConnection.alternativeFileName(baseName) + ".jpg";
								log("getAndSaveCoverFiles: trying " + coverName, false, false, false);
								file = ftp.getFile(coverName);
							}
							if (file == null) {
								coverName = DreamEpgConnection.alternativeFileName(baseName) + ".png";
								log("getAndSaveCoverFiles: trying " + coverName, false, false, false);
								file = ftp.getFile(coverName);
							}
							if (file != null) {
								log("getAndSaveCoverFiles: Cover found " + coverName, false, false, false);
								Bitmap bitmap = DreamEpgConnection.loadCoverBitmap(file, ftp, coverName, 500, false, 500);
								// The transfer is finished before the next request on the same
								// connection.
								ftp.completeTransfer();
								db.saveCover(ref, bitmap);
							}
						}
					} catch (Exception e) {
						log("Exception loading cover: " + filename, false, false, false);
						try {
							ftp.disconnect();
						} catch (IOException ignored) {
						}
						// Open a new connection for the remaining covers
						ftp = connection.getFtpClient();
					} catch (OutOfMemoryError e) {
						log("Exception loading cover: Out of memory " + filename, false, false, false);
					}
				}
			} catch (Exception e) {
				log("Exception loading cover: " + filename, false, false, false);
			} catch (OutOfMemoryError e) {
				log("Exception loading cover: Out of memory " + filename, false, false, false);
			} finally {
				// Disconnects whichever client is current at the end, including one replaced
				// inside the loop.
				try {
					ftp.disconnect();
				} catch (IOException ignored) {
				}
			}
		} else {
			log("ERROR: getAndSaveCoverFiles: No FTP connection", false, false, false);
		}
	}

	/**
	 * Any exception, such as a null service, yields null.
	 */
	public final ServiceList findBouquetForService(ServiceItem service) {
		try {
			for (ServiceList bq : getBouquets()) {
				for (ServiceItem serviceItem : bq.getServices()) {
					if (service.getReference().equals(serviceItem.getReference())) {
						return bq;
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Update the eventlist of a service and save it to the database
	 */
	public final boolean updateEventList(String bref, ServiceItem service, boolean checkOutdated, boolean allowAsync, boolean checkStream) {
		boolean ret = false;
		int profile = Preferences.init(getContext(false)).getOtherProfileId();

		log("Singleton: Start updating eventlist for " + bref, false, false, false);

		List<EpgEvent> events;
		String zap = Preferences.getInstance().getString2("zap_before", "0");

		// Unless checkStream is set, zap setting "3" forces the second argument true and "7"
		// forces the third.
		events = DreamEpgConnection.getInstance().fetchEvents(service, (!checkStream && (checkOutdated || "3".equals(zap))), (!checkStream && (allowAsync || "7".equals(zap))));

		if (events != null) {
			// Settings "1" and "5" retry once with a different fetch when fewer than two events
			// came back, only outside outdated and stream checks.
			if ("1".equals(zap) && (events.size() < 2) && (!checkOutdated) && (!checkStream)) {
				log("Singleton: Received empty eventlist for " + bref + " Trying with zapping.", false, false, false);
				events = DreamEpgConnection.getInstance().fetchEvents(service, true, false);
			} else if ("5".equals(zap) && (events.size() < 2) && (!checkOutdated) && (!checkStream)) {
				log("Singleton: Received empty eventlist for " + bref + " Trying with zapping (stream).", false, false, false);
				events = DreamEpgConnection.getInstance().fetchEvents(service, false, true);
			}

			if (events != null) {
				log("Singleton: Received eventlist for " + bref + " #events: " + events.size(), false, false, false);
				// Returns true only for a non-empty list, but an empty list is still saved.
				ret = events.size() != 0;

				database.saveEpgEvents(events, service, profile, true);

				if (checkStream) {
					database.clearMovieFlags(service.getReference(), null);
				}

				saveLocations(service, "EPG_SINGLE_DATA_AVAILABLE");
				log("Singleton: Done saving eventlist for " + bref, false, false, false);
				if (checkStream) {
					executeSearchRequests(contextRef.get());
				}
			} else {
				log("Singleton: Empty eventlist for " + bref, false, false, false);
				saveLocations("Singleton: Empty eventlist for " + bref, "ERROR_OCCURED");
			}
		} else {
			log("Singleton: Empty eventlist for " + bref, false, false, false);
			saveLocations("Singleton: Empty eventlist for " + bref, "ERROR_OCCURED");
		}
		try {
			// Pauses 100 ms only while the screen is on; an interruption is ignored.
			if (ScreenStateReceiver.screenOn) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
		}
		return ret;
	}

	/**
	 * Return a copy of the current bouquet list after filling it
	 *
	 */
	public final List<ServiceList> loadBouquets(int profile, boolean reload, boolean allBoxes) {

		// Load data
		bouquetsReady = true;
		if (!this.getInstance(this.getContext(false)).isVerboseActive()) {
			try {
				// Only when verbose mode is off is the fill serialized on the bouquet list.
				synchronized (this.bouquets) {
					fillBouquetList(profile, reload, allBoxes);
				}
			} finally {
				bouquetsReady = false;
			}
		} else {
			try {
				fillBouquetList(profile, reload, allBoxes);
			} finally {
				bouquetsReady = false;
			}
		}

		// Always return clone
		return new ArrayList<ServiceList>(bouquets);
	}

	/**
	 * Return a copy of the current bouquet list of the active profile
	 *
	 */
	public final List<ServiceList> getBouquets() {
		// Always reloads, for the active profile, without all boxes.
		return loadBouquets(Preferences.init(getContext(false)).getOtherProfileId(), true, false);
	}

	@SuppressWarnings({"deprecation"})
	public final int getScreenWidth(boolean sizeForced, View view, Activity a) {
		int width = 0;

		if (a == null) {
			if (activityRef != null) {
				a = activityRef.get();
			}
		}

		if (a != null) {
			if (android.os.Build.VERSION.SDK_INT >= 24) {
				// In multi-window mode the view's width is returned when a view is given, since
				// the display size is larger than the window.
				if (a.isInMultiWindowMode()) {
					if (view != null) {
						return view.getWidth();
					}
				}
			}

			WindowManager w = a.getWindowManager();

			try {
				Point size = new Point();

				if (sizeForced) {
					Method mGetRawH = Display.class.getMethod("getRealSize", Point.class);
					mGetRawH.invoke(w.getDefaultDisplay(), size);
				} else {
					Method mGetRawH = Display.class.getMethod("getSize", Point.class);
					mGetRawH.invoke(w.getDefaultDisplay(), size);

				}

				width = size.x;
			} catch (Exception x) {
				Point size = new Point();
				w.getDefaultDisplay().getSize(size);

				width = size.x;
			}
		} else {
			width = 0;
		}

		return width;
	}

	public final int updateLocations(String where) {
		log("Updating locations from " + where, false, false, false);
		AppController mSingleton = AppController.getInstance((getContext(false)));
		final LocationList retVal = mSingleton.getLocations(where, true, true);
		log("Singleton: Received locations #" + retVal.locations.size(), false, false, false);
		this.saveLocations(retVal, "LOCATIONS_DATA_AVAILABLE");
		// Returns the number of locations just saved.
		return retVal.locations.size();
	}
}
