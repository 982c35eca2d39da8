package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.epg.AppController;

import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.UpdateRunnable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.main.Preferences;

import app.epg.search.EpgSearchQuery;

import app.autotimer.AutoTimer;

import app.util.DateFormatter;

public final class DatabaseHelper extends SQLiteOpenHelper {

	public static DateFormatter shortDateFormat = null;

	public static DateFormatter dateFormatZ = null;

	public static DateFormatter eventDateFormat = null;

	public static DateFormatter dayMonthFormat = null;

	public static DateFormatter dateFormatE = null;

	public static DateFormatter dateFormat2 = null;

	public SQLiteDatabase database;

	public ArrayList<ServiceList> bouquets = null;

	public static Integer cachedCount = null;

	public final HashSet bouquetIds = new HashSet();

	public final Context context;

	public static EpgEvent readEvent(Cursor cursor) {
		EpgEvent eventItem = new EpgEvent();
		eventItem.currentTime = cursor.getString(cursor.getColumnIndexOrThrow("currenttime"));
		eventItem.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		eventItem.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
		eventItem.setDescriptionExtended(cursor.getString(cursor.getColumnIndexOrThrow("description_extended")));
		eventItem.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventid"));
		EpgEvent nextEvent = new EpgEvent();
		nextEvent.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("nextevent_title")));
		eventItem.nextEvent = nextEvent;
		eventItem.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
		eventItem.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
		eventItem.bouquet = cursor.getString(cursor.getColumnIndexOrThrow("bouquet"));
		// An unparsable start is skipped, leaving the event's start unset.
		try {
			eventItem.setStart(parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start"))));
		} catch (ParseException ignored) {
		}
		eventItem.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
		int columnIndex = cursor.getColumnIndex("pos");
		if (columnIndex != -1) {
			cursor.getInt(columnIndex);
		}
		return eventItem;
	}

	/**
	 * Maps each reference in list that has no cursor row with a non-null picon to its service
	 * name. Cursor rows for references outside list are ignored, and repeated references collapse
	 * into one key.
	 */
	public static HashMap getServicesWithoutPicon(Cursor cursor, ArrayList list) {
		HashMap missingPicons = new HashMap();
		ArrayList serviceRefs = new ArrayList();
		ArrayList serviceRefsInBouquet = new ArrayList();
		for (ServiceItem serviceItem : (ArrayList<ServiceItem>)list) {
			serviceRefs.add(serviceItem.getReference());
		}
		int servIdInd = cursor.getColumnIndex("serviceid");
		int blobInd = cursor.getColumnIndex("picon");
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String servId = cursor.getString(servIdInd);
			if (serviceRefs.contains(servId)) {
				if (cursor.getBlob(blobInd)!=null) {
					serviceRefsInBouquet.add(servId);
				}
			}
		}
		for (String ref: (ArrayList<String>) serviceRefs) {
			if (!serviceRefsInBouquet.contains(ref)) {
				String name = null;
				for (ServiceItem serviceItem : (ArrayList<ServiceItem>)list) {
					if (ref.equals(serviceItem.getReference())) {
						name = serviceItem.serviceName;
						break;
					}
				}
				missingPicons.put(ref, name);
			}
		}
		return missingPicons;
	}

	/**
	 * pid 0 selects rows with a NULL profile column. z adds a leading " AND ", and z2 switches to
	 * the pid2 column. For example, (5, true, false) gives " AND pid = 5 ", and (0, false, true)
	 * gives "pid2 IS NULL ".
	 */
	public static String buildPidWhereClause(int pid, boolean z, boolean z2) {
		String pidPrefix = "pid";
		if (z2) {
			pidPrefix = "pid2";
		}
		String whereClause;
		String str = " AND ";
		if (pid == 0) {
			StringBuilder sb = new StringBuilder();
			if (!z) {
				str = "";
			}
			sb.append(str);
			sb.append(pidPrefix);
			sb.append(" IS NULL ");
			whereClause = sb.toString();
		} else {
			StringBuilder sb2 = new StringBuilder();
			if (!z) {
				str = "";
			}
			sb2.append(str);
			sb2.append(pidPrefix);
			sb2.append(" = ");
			sb2.append(pid);
			sb2.append(" ");
			whereClause = sb2.toString();
		}
		return whereClause;
	}

	/**
	 * null becomes "". Text from "FROM BOUQUET" on is cut off and brackets are dropped, but only
	 * when that marker is present. Double quotes are always removed.
	 */
	public static String stripBouquetSuffix(String title) {
		if (title != null) {
			if (title.contains("FROM BOUQUET")) {
				title = title.substring(0, title.indexOf("FROM BOUQUET"));
				title = title.replace("[", "").replace("]", "");
			}
		} else {
			title = "";
		}
		return title.replace("\"", "");
	}

	/**
	 * Doubles every double quote for use inside a double-quoted SQL literal, so a"b becomes a""b.
	 * Any non-String, including null, gives "".
	 */
	public static String escapeSqlString(Object originalString) {
		String res = "";
		if (originalString instanceof String) {
			res = ((String)originalString).replace("\"", "\"\"");
		}
		return res;
	}

	public static void fillTimerValues(AutoTimer timer, ContentValues cv, int i) {
		DateFormatter dateFormat = getDateTimeParser();
		Date date = new Date();
		cv.put("timestamp", dateFormat.format(date));
		cv.put("aid", timer.autoTimerId);
		cv.put("title", timer.getTitle());
		cv.put("match", timer.getMatch());
		cv.put("after", timer.getAfter());
		cv.put("afterevent", timer.getAfterEvent());
		cv.put("before", timer.getBefore());
		cv.put("counter", timer.counter);
		cv.put("counterformat", timer.counterFormat);
		cv.put("encoding", timer.getEncoding());
		cv.put("timerfrom", timer.getTimerFrom());
		cv.put("lastactivation", timer.lastActivation);
		cv.put("lastbegin", timer.getLastBegin());
		cv.put("left", timer.left);
		cv.put("location", timer.getLocation());
		cv.put("offset", timer.offset);
		cv.put("searchcase", timer.getSearchCase());
		cv.put("searchtype", timer.getSearchType());
		cv.put("timerto", timer.getTimerTo());
		cv.put("avoidduplicate", timer.avoidDuplicate);
		cv.put("maxduration", timer.maxDuration);
		cv.put("overridealtern", timer.overrideAltern);
		cv.put("searchduplicatedesc", timer.searchDuplicateDesc);
		cv.put("endtime", timer.endTime);
		cv.put("bouquets", timer.getBouquets());
		cv.put("tags", timer.getTags());
		cv.put("exclude", timer.getExclude());
		cv.put("include", timer.getInclude());
		cv.put("servicerefs", timer.getServiceRefs());
		// A zero profile id leaves pid out of the values, matching the pid IS NULL rule used for
		// profile 0.
		if (i != 0) {
			cv.put("pid", i);
		}
		// Booleans are stored as 1 or 0.
		if (timer.isEnabled()) {
			cv.put("enabled", 1);
		} else {
			cv.put("enabled", 0);
		}
		if (timer.justPlay) {
			cv.put("justplay", 1);
		} else {
			cv.put("justplay", 0);
		}
		if (timer.series) {
			cv.put("series", 1);
		} else {
			cv.put("series", 0);
		}
		if (timer.vps) {
			cv.put("vps", 1);
		} else {
			cv.put("vps", 0);
		}
	}

	public final ArrayList getActiveTimers() {
		ArrayList activeTimers = new ArrayList();
		Date currentDate = new Date();
		DateFormatter dateFormat = getDateTimeParserUtc();
		String currentDateString = dateFormat.format(currentDate);
		StringBuilder whereBuilder = new StringBuilder();
		whereBuilder.append("disabled = 0 ");
		whereBuilder.append(" AND ");
		// Times are compared as strings, so the stored start and end must use the same UTC format
		// as the formatter, and that format must sort in time order. A timer counts as active when
		// start <= now < end.
		whereBuilder.append("end");
		whereBuilder.append(" > \"");
		whereBuilder.append(currentDateString);
		whereBuilder.append("\" AND ");
		whereBuilder.append("start");
		whereBuilder.append(" <= \"");
		whereBuilder.append(currentDateString);
		whereBuilder.append("\"");
		String whereClause = whereBuilder.toString();
		// Profile 0 is stored as a NULL pid, and any other profile as its number.
		if (Preferences.init(context).getOtherProfileId() == 0) {
			StringBuilder withProfileBuilder = new StringBuilder(whereClause);
			withProfileBuilder.append(" AND ");
			withProfileBuilder.append("pid");
			withProfileBuilder.append(" IS NULL");
			whereClause = withProfileBuilder.toString();
		} else {
			StringBuilder withProfileBuilder = new StringBuilder(whereClause);
			withProfileBuilder.append(" AND ");
			withProfileBuilder.append("pid");
			withProfileBuilder.append(" = ");
			withProfileBuilder.append(Preferences.init(context).getOtherProfileId());
			whereClause = withProfileBuilder.toString();
		}
		Cursor cursor = database.query("timer", null, whereClause, null, null, null, "start");
		try {

			if (cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					EpgEvent event = new EpgEvent();
					event.timerEvent = true;
					event.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
					event.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
					event.setDescriptionExtended(cursor.getString(cursor.getColumnIndexOrThrow("description_extended")));
					event.nextEvent = null;
					event.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
					event.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
					try {
						event.setStart(parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start"))));
					} catch (ParseException ignored) {
					}
					event.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
					event.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("location")));

					event.tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
					// eventId and eit are both read from the "eit" column.
					event.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eit"));
					event.eit = cursor.getString(cursor.getColumnIndexOrThrow("eit"));
					event.justPlay = cursor.getString(cursor.getColumnIndexOrThrow("justplay"));
					event.alwaysZap = cursor.getString(cursor.getColumnIndexOrThrow("alwayszap"));
					event.afterEvent = cursor.getString(cursor.getColumnIndexOrThrow("afterevent"));
					event.repeated = cursor.getString(cursor.getColumnIndexOrThrow("repeated"));
					event.disabled = cursor.getString(cursor.getColumnIndexOrThrow("disabled"));
					activeTimers.add(event);
					cursor.moveToNext();
				}
			} else {
				// An empty result still yields one placeholder timer event with null fields, so
				// callers never get an empty list.
				EpgEvent event = new EpgEvent();
				event.timerEvent = true;
				event.setServiceRef(null);
				event.setServiceName(null);
				event.setTitle(null);
				activeTimers.add(event);
			}
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}

		return activeTimers;
	}

	public final ArrayList getChannels(Integer pid, UpdateRunnable updateRunnable, boolean removeDuplicate) {
		ArrayList output = new ArrayList();

		StringBuilder whereBuilder = new StringBuilder("group_id = ");
		whereBuilder.append(updateRunnable.groupId);
		Cursor c = database.query("iptv_channels", null, whereBuilder.toString(), null, null, null, "pos");
		try {
			c.moveToFirst();
			int enabledInd = c.getColumnIndex("enabled");
			int nameInd = c.getColumnIndex("name");
			int urlInd = c.getColumnIndex("url");
			int channel_idInd = c.getColumnIndex("channel_id");
			int logoInd = c.getColumnIndex("piconurl");
			int posInd = c.getColumnIndex("pos");
			int pos = 0;
			while (!c.isAfterLast()) {
				int enabled = c.getInt(enabledInd);
				// Only channels whose enabled column is exactly 1 are returned.
				if (enabled == 1) {
					ServiceItem item = new ServiceItem();
					item.setServiceName(c.getString(nameInd));
					// The channel's url is used as the reference, its channel_id as name and its
					// piconurl as parentRef.
					item.setReference(c.getString(urlInd));
					item.name = String.valueOf(c.getInt(channel_idInd));
					item.parentRef = c.getString(logoInd);
					// -1 numbers the channels in the order they are read instead of using the stored position
					if (pid != null && pid.intValue() == -1) {
						item.listIndex = pos;
						pos++;
					} else {
						item.listIndex = c.getInt(posInd);
					}
					output.add(item);
				}
				c.moveToNext();
			}
		} finally {
			c.close();
		}
		// Duplicate removal is skipped when combine_channel_new_mode is on.
		if (removeDuplicate && !Preferences.getInstance().getBoolean2("combine_channel_new_mode",false)) {
			HashMap servicesMap = new HashMap();
			for (ServiceItem serviceItem : (ArrayList<ServiceItem>) output) {
				// Names that differ only in spacing, case or a quality tag share a key; "News FHD"
				// and "news hd" both become "NEWS". "FHD", "UHD" and "HD+" must be stripped before
				// "HD", or "FHD" would leave a stray "F".
				String key = serviceItem.serviceName.replace(" ", "").toUpperCase();
				key = key.replace("FHD", "");
				key = key.replace("UHD", "");
				key = key.replace("4K", "");
				key = key.replace("HEVC", "");
				key = key.replace("HD+", "");
				key = key.replace("HD", "");
				key = key.replace("SD", "");
				key = key.replace("RAW", "");
				key = key.replace("HEVC", "");
				key = key.replace("(WEB)", "");
				key = key.replace("(HQ)", "");
				key = key.replace("*", "");
				key = key.replace("+", "");
				key = key.trim();
				if (!servicesMap.containsKey(key)) {
					servicesMap.put(key, new ArrayList());
				}
				List<String> namesList = (List<String>) servicesMap.get(key);
				namesList.add(serviceItem.serviceName);
			}
			for (Map.Entry<String, List<String>> entry : (Set<Map.Entry<String, List<String>>>) servicesMap.entrySet()) {
				String normalisedName = entry.getKey();
				entry.getValue().size();
			}
			HashSet namesToRemove = new HashSet();

			String preferCodec = Preferences.getInstance().getString2("preferCodec", "FHD");
			boolean isRaw = "RAW".equals(preferCodec);
			boolean isK4 = "4K".equals(preferCodec);
			boolean isHEVC = "HEVC".equals(preferCodec);
			boolean isFHD = "FHD".equals(preferCodec);
			boolean isHD = "HD".equals(preferCodec);
			boolean isSD = "SD".equals(preferCodec);
			for (Map.Entry<String, List<String>> entry : (Set<Map.Entry<String, List<String>>>) servicesMap.entrySet()) {
				List<String> serviceList = entry.getValue();
				Collections.sort(serviceList, new QualityComparator(isRaw, isHEVC, isK4, isFHD, isHD, isSD));
				int fIndex = 0;
				for (String serviceName : serviceList) {
					// The sorted list's first name is kept. Any other name in the group is
					// removed, unless it equals the kept one, so exact duplicates all stay.
					if (fIndex>0 && !serviceList.get(0).equals(serviceName)) {
						namesToRemove.add(serviceName);
					}
					fIndex++;
				}
			}
			namesToRemove.size();
			// Walks backwards so removing an entry does not shift the ones still to be checked.
			for (int i = output.size(); --i >= 0; ) {
				// Removal goes by name, so every item carrying a dropped name is removed, in any
				// group.
				if (namesToRemove.contains(((ServiceItem)output.get(i)).serviceName)) {
					output.remove(i);
				}
			}
		}
		return output;
	}

	public final void markEventSeen(EpgSearchQuery searchQuery) {
		database.beginTransactionNonExclusive();
		ContentValues srStateValue = new ContentValues();
		srStateValue.put("sr", 1);
		// Sets sr to 1 on every event matching the search query's where clause.
		String whereClause = buildWhereClause(searchQuery, false);
		database.update("events", srStateValue, whereClause, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public final synchronized ArrayList getBouquets(int pid, boolean force, boolean lightweight) {
		ArrayList<ServiceList> output = new ArrayList<ServiceList>();
		// Returns the cached list itself, not a copy, while it is non-empty and force is false.
		if (bouquets != null && bouquets.size() != 0 && !force) {
			return bouquets;
		} else {
			AppController.log("Recreating bouquet list", false, false, false);

			try {
				String sortOrder = "_id";
				AppController.getInstance(context);

				if (AppController.isVerboseActive()) {
					sortOrder = "pos";
				}
				if (database != null) {
					String whereClause = null;
					// force drops the pid filter, so bouquets of every profile are loaded.
					if (!force) {
						if (pid != 0) {
							whereClause = "pid = " + pid;
						} else {
							whereClause = "pid IS NULL";
						}
					}
					Cursor c = database.query("bouquets", null, whereClause, null, null, null, sortOrder);

					try {
						c.moveToFirst();
						int idInd = c.getColumnIndex("_id");
						int nameInd = c.getColumnIndex("title");
						int posInd = c.getColumnIndex("pos");
						int bouquetIdInd = c.getColumnIndex("bouquetid");

						while (!c.isAfterLast()) {
							ServiceList sl = new ServiceList(AppController.getInstance(context).getMaxServices());
							sl.bouquetId = c.getString(bouquetIdInd);
							// version takes the pos column and position the _id column.
							sl.version = c.getInt(posInd);
							sl.setBouquetName(uniqueName(c.getString(nameInd), output));
							sl.position = c.getInt(idInd);
							// Lightweight entries skip loading services and are marked not loaded.
							if (!lightweight) {
								sl.replaceServices(loadServices(pid, force, sortOrder, sl));
								sl.loaded = true;
							} else {
								sl.loaded = false;
							}
							output.add(sl);
							c.moveToNext();
						}
					} finally {
						c.close();
					}
				}
			} catch (Exception e) {
				AppController.logException("Exception in getBouquets", e);
				// On failure the partial list is returned without updating the cache or saving
				// BOUQUETS_LOADED.
				return output;
			}
		}
		ArrayList<ServiceList> output2 = new ArrayList(output);

		// Only a full, non-forced load is cached; forced or lightweight results would hold other
		// profiles' bouquets or no services.
		if (!force && !lightweight)
		{
			bouquets = new ArrayList();
			bouquets.addAll(output);
		}
		AppController.getInstance(context).saveLocations(null, "BOUQUETS_LOADED");
		return output2;
	}

	public final void updateTimerMovieFlags() {
		AppController.log("DB Update TIMER Movie - Start", false, false, false);
		database.beginTransactionNonExclusive();
		try {
			// The clear and the re-mark run in one transaction, so other connections never see the
			// flags cleared. A failure in either statement is only logged, and the transaction is
			// still committed.
			database.execSQL("UPDATE timer"
					+ " SET movie = NULL "
					+ " WHERE timer.movie IS NOT NULL ");
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}
		try {
			// A timer is flagged as a movie when a movies row has exactly the same title.
			database.execSQL("UPDATE timer"
					+ " SET movie = 1"
					+ " WHERE EXISTS (SELECT * FROM movies WHERE timer.title = movies.title)");
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		AppController.log("DB Update TIMER Movie - End", false, false,false);
	}

	/**
	 * The caller owns the returned cursor and must close it. Rows are ordered by title and limited
	 * to the current profile.
	 */
	public final Cursor getAutotimerCursor() {
		StringBuilder autoTimerQueryBuilder = new StringBuilder();
		if (Preferences.init(context).getOtherProfileId() != 0) {
			autoTimerQueryBuilder.append("pid");
			autoTimerQueryBuilder.append(" = ");
			autoTimerQueryBuilder.append(Preferences.init(context).getOtherProfileId());
		} else {
			autoTimerQueryBuilder.append("pid");
			autoTimerQueryBuilder.append(" IS NULL");
		}
		return database.query("autotimer", null, autoTimerQueryBuilder.toString(), null, null, null, "title");
	}

	/**
	 * Profile 0 matches a NULL pid. The caller must close the cursor.
	 */
	public final Cursor getServicesCursor(int bouquetId, int pid) {
		StringBuilder sb = new StringBuilder();
		if (pid != 0) {
			sb.append("pid = ");
			sb.append(pid);
		} else {
			sb.append("pid");
			sb.append(" IS NULL");
		}
		sb.append(" AND bqid = ");
		sb.append(bouquetId);
		String whereClause = sb.toString();
		return database.query("services", null, whereClause, null, null, null, "pos");
	}

	public final Cursor getBouquetsCursor(int pid) {
		StringBuilder sb = new StringBuilder();
		if (pid != 0) {
			sb.append("pid = ");
			sb.append(pid);
		} else {
			sb.append("pid");
			sb.append(" IS NULL");
		}
		return database.query("bouquets", null, sb.toString(), null, null, null, "pos");
	}

}
