package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.epg.AppController;

import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;

import de.zenrotec.dreamepg.player.R;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.epg.search.EpgSearchQuery;

import app.timers.TimerEntry;

import format.DateFormatter;

public final class DatabaseHelper extends SQLiteOpenHelper {

	public static DateFormatter					shortDateFormat = null;
	public static DateFormatter					secondaryFormatter	= null;
	public static DateFormatter					tertiaryFormatter	= null;
	public static DateFormatter					dateTimeWeekdayFormat	= null;
	public static DateFormatter					dateFormatX	= null;
	public static DateFormatter					dateFormatY	= null;
	public static DateFormatter					dateFormatZ	= null;

	public final Context							context;
	public SQLiteDatabase							database;
	public ArrayList<ServiceList>					bouquets						= null;

	public final HashMap<String, Bitmap>										bouquetsCache					= new HashMap<String, Bitmap>();
	public final HashSet<String>												noBouquetsCache					= new HashSet<String>();
	// Keys of bouquetsCache in insertion order, oldest first
	public final ArrayList<String>												pendingEntries					= new ArrayList<String>();

	public final EpgEvent getNowPlayingEvent(String reference, String title, String nextEvent) {
		EpgEvent result = null;
		try {

			DateFormatter formatter = getDateTimeParserUtc();
			Date d = new Date();
			String dateString = formatter.format(d);

			String whereString = "serviceref IN (?) AND ((start <= ? AND end > ?) OR start IS NULL) AND title !=\"*****\" ";
			String[] whereArgs = new String[] { DatabaseHelper.stripBouquetSuffix(reference), dateString, dateString };

			Cursor cursor = database.query("events", null, whereString, whereArgs, "eventid", null, "_id");

			try {
				AppController.log("SQL Count: " + cursor.getCount(), false, false, false);

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					// Skip events without a title or with the title to be ignored
					String eventTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					while ((eventTitle == null || eventTitle.equals(nextEvent)) && !cursor.isAfterLast()) {
						cursor.moveToNext();
						if (!cursor.isAfterLast())
							eventTitle = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					}

					if (!cursor.isAfterLast()) {
						result = new EpgEvent();
						result.currentTime = cursor.getString(cursor.getColumnIndexOrThrow("currenttime"));
						result.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
						result.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
						result.setDescriptionExtended(cursor.getString(cursor.getColumnIndexOrThrow("description_extended")));
						result.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventid"));
						EpgEvent next = new EpgEvent();
						next.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("nextevent_title")));
						result.nextEvent = next;
						result.setServiceName(cursor.getString(cursor.getColumnIndexOrThrow("servicename")));
						result.setServiceRef(cursor.getString(cursor.getColumnIndexOrThrow("serviceref")));
						result.bouquet = cursor.getString(cursor.getColumnIndexOrThrow("bouquet"));
						try {
							result.setStart(parseDate(cursor.getString(cursor.getColumnIndexOrThrow("start"))));
						} catch (ParseException e) {
						}
						result.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
					}
				}

				if (result == null) {
					AppController.log("No event found for query: " + whereString, false, false, false);

					result = new EpgEvent();
					result.setServiceRef(reference);
					result.setServiceName(title);
					result.setTitle(context.getString(R.string.no_details));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			AppController.logException("Exception in getNowPlayingServiceEvent", e);
			result = null;
		}
		return result;
	}

	public final void saveProviders(int pid, ArrayList<ServiceItem> providers2) {

		if (providers2.size() > 0) {
			HashMap<String, Integer> providers = new HashMap<String, Integer>();
			database.beginTransactionNonExclusive();
			String whereString = null;
			if (pid != 0) {
				whereString = "pid = " + pid;
			} else {
				whereString = "pid IS NULL";
			}
			database.delete("provider", whereString, null);
			database.delete("provider_services", whereString, null);
			database.setTransactionSuccessful();
			database.endTransaction();

			ArrayList<ContentValues> entries = new ArrayList<ContentValues>();
			int x = 0;

			// Rows are inserted in batches of about 100
			int y = 0;
			for (ServiceItem s : providers2) {
				if (s.hidden) {
					ContentValues values2 = new ContentValues();
					values2.put("title", s.serviceName.trim());
					values2.put("ref", s.getReference());
					values2.put("radio", s.locked ? 1 : 0);

					if (pid != 0) {
						values2.put("pid", pid);
					}

					Integer id = providers.get(s.getReference());
					if (id == null) {
						id = x;
						providers.put(s.getReference(), x);
						x++;
					}
					values2.put("_id", id);

					entries.add(values2);

					if (++y > 100) {
						insertRows("provider", entries);
						entries.clear();
						y = 0;
					}
				}
			}

			insertRows("provider", entries);
			entries.clear();

			y = 0;
			for (ServiceItem s : providers2) {
				if (!s.hidden) {
					ContentValues values2 = new ContentValues();
					values2.put("title", s.serviceName);
					values2.put("ref", s.getReference());
					values2.put("radio", s.locked ? 1 : 0);

					if (pid != 0) {
						values2.put("pid", pid);
					}

					values2.put("prov_id", providers.get(s.provider));

					entries.add(values2);

					if (++y > 100) {
						insertRows("provider_services", entries);
						entries.clear();
						y = 0;
					}
				}
			}

			insertRows("provider_services", entries);
		}
	}

	public final Bitmap loadPicon(String serviceref, boolean isRadio) {
		String cacheKey = serviceref;
		if (isRadio) {
			cacheKey += "_DARK";
		}

		if (noBouquetsCache.contains(cacheKey)) {
			return null;
		}

		if (bouquetsCache.containsKey(cacheKey)) {
			return bouquetsCache.get(cacheKey);
		}

		Cursor cursor = null;
		try {
			String[] selectionArgs = isRadio ? new String[] { stripBouquetSuffix(cacheKey), stripBouquetSuffix(serviceref) }
					: new String[] { stripBouquetSuffix(cacheKey) };
			cursor = database.query("picons", new String[] { "serviceid", "picon" }, "serviceid = ?" + (isRadio ? " OR serviceid = ?" : ""), selectionArgs, null,
					null, "serviceid DESC");
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				byte[] blob = cursor.getBlob(cursor.getColumnIndex("picon"));
				if (blob != null) {
					// Keep at most 20 cached picons, dropping the oldest first
					if ((pendingEntries.size() > 0) && (bouquetsCache.size() >= 20)) {
						bouquetsCache.remove(pendingEntries.get(0));
						pendingEntries.remove(0);
					}

					bouquetsCache.put(cacheKey, BitmapFactory.decodeStream(new ByteArrayInputStream(blob)));
					pendingEntries.add(cacheKey);
					return bouquetsCache.get(cacheKey);
				}
			}
		} catch (Exception e) {
			// Treated like a missing picon below
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Remember missing picons so they are not queried again
		noBouquetsCache.add(cacheKey);
		return null;
	}

	public final void addSearchHistory(String title) {
		database.beginTransactionNonExclusive();
		ContentValues values = new ContentValues();
		values.put("title", DatabaseHelper.escapeSqlString(title));
		database.insert("searchhistory", null, values);
		database.setTransactionSuccessful();
		database.endTransaction();

	}

	public final void deleteLocations(ArrayList<String> result) {

		database.beginTransactionNonExclusive();
		for (String t : result) {
			database.delete("locations", "title = ? OR title = ?", new String[] { t, t + "\\" });
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public final void saveSearchRequests(int pid, List<EpgSearchQuery> result, boolean doNotCleanUp) {
		database.beginTransactionNonExclusive();
		if (!doNotCleanUp)
			database.delete("searchrequests", null, null);

		ArrayList<ContentValues> searchssave = new ArrayList<ContentValues>();

		for (EpgSearchQuery s : result) {

			ContentValues values = new ContentValues();

			DateFormatter formatter = getDateTimeParser();
			Date date = new Date();
			values.put("timestamp", formatter.format(date));

			values.put("title", DatabaseHelper.escapeSqlString(s.title));
			values.put("match", DatabaseHelper.escapeSqlString(s.serviceName));
			values.put("dt_from", s.eventId);
			values.put("dt_to", s.serviceFilter);
			values.put("fulltext", s.caseSensitive);
			values.put("bouquets", s.getGenreString());
			values.put("exclude", s.getExcludedTagsString());
			values.put("include", s.getIncludedTagsString());
			values.put("type", s.sortMode);
			values.put("servicerefs", s.getServiceRefsString());
			if (pid != 0) {
				values.put("pid", pid);
			}

			if (s.enabled) {
				values.put("enabled", 1);
			} else {
				values.put("enabled", 0);
			}
			values.put("lastbegin", s.startTime);
			values.put("endtime", s.endTime);
			searchssave.add(values);
		}

		for (ContentValues values : searchssave) {
			database.insert("searchrequests", null, values);
		}

		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public final void deleteSearchRequest(String title) {
		AppController.log("Deleting search request: " + title, false, false, false);
		database.beginTransactionNonExclusive();
		database.delete("searchrequests", "title = \"" + DatabaseHelper.escapeSqlString(title) + "\"", null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public final void saveTimers(int pid, List<TimerEntry> result, boolean doNotCleanUp, boolean clearTimers) {

		database.beginTransactionNonExclusive();

		if (!doNotCleanUp) {
			String whereString = "(end > \"" + getDateTimeParser().format(new Date()) + "\"" + " OR (disabled = 1)" + ") AND state != -100";
			if (clearTimers) {
				whereString = null;
			}

			int result2 = database.delete("timer", whereString, null);
			AppController.log("Deleted old timer data: " + result2, false, false, false);
		}

		ArrayList<ContentValues> timersave = new ArrayList<ContentValues>();
		Date btinit = new Date();

		for (TimerEntry t : result) {
			ContentValues values = new ContentValues();

			values.put("timestamp", getDateTimeParser().format(btinit));
			if (t.begin != null) {
				values.put("start", getDateTimeParser().format(t.begin));
			}
			if (t.lastUpdate != null) {
				values.put("startprepare", getDateTimeParser().format(t.lastUpdate));
			}
			if (t.end != null) {
				values.put("end", getDateTimeParser().format(t.end));
			}
			values.put("afterevent", t.repeatFlags);
			values.put("backoff", 0);
			values.put("cancelled", t.extra);
			values.put("description", t.description);
			values.put("description_extended", t.location);
			values.put("disabled", t.timerId);
			values.put("dontsave", t.serviceType);
			values.put("duration", t.durationHours);
			values.put("eit", t.serviceRef);
			values.put("filename", t.fileName);
			values.put("firsttryprepare", t.group);
			values.put("justplay", t.duration);
			values.put("alwayszap", t.status);
			values.put("location", t.bouquet);
			values.put("logentries", t.category);
			values.put("nextactivation", t.tagLine);
			values.put("repeated", t.index);
			values.put("servicename", t.serviceName);
			values.put("serviceref", t.getChannel());
			values.put("state", t.typeCode);
			values.put("tags", t.sourceName);
			values.put("title", t.title);
			values.put("toggledisabled", t.priorityCode);
			values.put("toggledisabledimg", t.tag);
			values.put("vps", t.active ? 1 : 0);
			values.put("vpsoverwrite", t.disabled ? 1 : 0);
			values.put("autotimer", t.autoTimerName);
			values.put("offset_start", t.priority);
			values.put("offset_end", t.retries);

			if (t.lastRun != null) {
				values.put("vpstime", getDateTimeParser().format(t.lastRun));
			}
			if (pid != 0) {
				values.put("pid", pid);
			}
			timersave.add(values);
		}

		for (ContentValues values : timersave) {
			database.insert("timer", null, values);
		}

		database.setTransactionSuccessful();
		database.endTransaction();
		updateAutotimerLinks();
	}

	public final void insertRows(String tableName, ArrayList<ContentValues> entries) {
		if (entries.size() > 0) {
			database.beginTransactionNonExclusive();

			try {
				for (ContentValues values : entries) {
					database.insert(tableName, null, values);
				}
			} finally {
				database.setTransactionSuccessful();
				database.endTransaction();
			}
		}
	}

	public final void deleteTimer(EpgEvent s) {
		String sql = "title IN(\"" + DatabaseHelper.escapeSqlString(s.getTitle()) + "\") AND start IN (\"" + getDateTimeParser().format(s.start) + "\")"
				+ " AND servicename = \"" + DatabaseHelper.escapeSqlString(s.getServiceName()) + "\"" + getOrderSuffix(false);

		database.beginTransactionNonExclusive();

		try {
			database.delete("timer", sql, null);
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}

		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public final void updateAutotimerLinks() {
		if (AppController.instance != null && (AppController.getInstanceWithoutContext().alarmsDisabled || AppController.getInstanceWithoutContext().advancedMode
				|| AppController.getInstanceWithoutContext().sharedFlag || AppController.getInstanceWithoutContext().dvbSecondFlag)) {
			return;
		}

		AppController.log("DB Update Autotimer Timer Link - Start", false, false, false);
		try {
			database.beginTransactionNonExclusive();
			database.execSQL("UPDATE autotimer SET link = NULL ");
			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}

		database.beginTransactionNonExclusive();
		StringBuilder sb = new StringBuilder();
		String dateString = getDateTimeParser().format(new Date());

		sb.append("UPDATE ").append("autotimer").append(" SET ").append("link").append(" = 1 ").append(" WHERE ").append("title").append(" IN (SELECT DISTINCT(autotimer) FROM ")
				.append("timer").append(" WHERE ").append("disabled = 0 ").append(" AND end > \"").append(dateString).append("\" )");

		try {
			database.execSQL(sb.toString());
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		AppController.log("DB Update Autotimer Timer Link End", false, false, false);
	}

	public final void deleteOldTimers() {
		String whereString = "disabled = 0  AND end < \"" + getDateTimeParser().format(new Date()) + "\"";
		database.beginTransactionNonExclusive();
		database.delete("timer", whereString, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public final EpgSearchQuery getSearchRequestByTitle(String title) {
		List<EpgSearchQuery> query = getSearchRequests();
		for (EpgSearchQuery search : query) {
			if (search.title.equals(title)) {
				return search;
			}
		}

		return null;
	}

	public final void clearMovieFlags(String serviceRef, String eventTitle) {
		AppController.log("DB Update EPG Movie - Start", false, false, false);

		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ").append("events").append(" SET ").append("movie").append(" = NULL ");

		Object[] bindArgs = new Object[0];
		if (serviceRef != null && serviceRef.length() > 0) {
			bindArgs = new Object[] { DatabaseHelper.stripBouquetSuffix(serviceRef) };
			sb.append(" WHERE ").append("events.movie IS NOT NULL ").append(" AND ").append("serviceref").append(" = ?");
		} else if (eventTitle != null) {
			sb.append(" WHERE ").append("events.movie IS NOT NULL ").append(" AND ").append("title").append(" = \"").append(DatabaseHelper.escapeSqlString(eventTitle)).append("\"");
		} else {
			sb.append(" WHERE ").append("events.movie IS NOT NULL ");
		}

		database.beginTransactionNonExclusive();
		try {
			database.execSQL(sb.toString(), bindArgs);
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}

		StringBuilder sb2 = new StringBuilder();
		sb2.append("UPDATE ").append("events").append(" SET ").append("movie").append(" = 1 ").append("WHERE ");

		if (serviceRef != null && serviceRef.length() > 0) {
			sb2.append("serviceref").append(" = ? AND ");
		} else if (eventTitle != null) {
			sb2.append("title").append(" = \"").append(DatabaseHelper.escapeSqlString(eventTitle)).append("\" AND ");
		}

		sb2.append("EXISTS (SELECT * FROM ").append("movies").append(" WHERE ").append("events.title").append(" = ").append("movies.title")
				.append(")");

		try {
			database.execSQL(sb2.toString(), bindArgs);
		} catch (Exception e) {
			AppController.log(e.getMessage(), false, false, false);
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		AppController.log("DB Update EPG Movie - End", false, false, false);
	}

	public final void resetMoviePid(String locationPid) {
		if (locationPid != null) {
			locationPid = DatabaseHelper.escapeSqlString(locationPid);

			ContentValues values = new ContentValues();
			values.put("pid", 1);
			String whereString = "servicereffile IN(\"" + DatabaseHelper.escapeSqlString(locationPid) + "\")";

			database.beginTransactionNonExclusive();
			database.update("movies", values, whereString, null);
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}

	public final ArrayList<EpgSearchQuery> getSearchRequests() {

		ArrayList<EpgSearchQuery> result = new ArrayList<EpgSearchQuery>();

		Cursor cursor = querySearchRequests();

		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				EpgSearchQuery request = new EpgSearchQuery();
				request.title = cursor.getString(cursor.getColumnIndex("title"));
				request.serviceName = cursor.getString(cursor.getColumnIndex("match"));
				String genreString = cursor.getString(cursor.getColumnIndex("bouquets"));
				if (genreString == null || genreString.length() == 0) {
					request.genres.clear();
				} else {
					String[] genres = genreString.split(",");
					Collections.addAll(request.genres, genres);
				}
				request.addServiceRefs(cursor.getString(cursor.getColumnIndex("servicerefs")));
				request.setExcludedTags(cursor.getString(cursor.getColumnIndex("exclude")));
				request.setIncludedTags(cursor.getString(cursor.getColumnIndex("include")));
				request.setEnabled(cursor.getString(cursor.getColumnIndex("enabled")));
				request.eventId = cursor.getString(cursor.getColumnIndex("dt_from"));
				request.serviceFilter = cursor.getString(cursor.getColumnIndex("dt_to"));

				request.sortMode = cursor.getInt(cursor.getColumnIndex("type"));

				int ft = cursor.getInt(cursor.getColumnIndex("fulltext"));
				request.caseSensitive = ft == 1;

				request.startTime = cursor.getString(cursor.getColumnIndex("lastbegin"));
				request.endTime = cursor.getString(cursor.getColumnIndex("endtime"));

				result.add(request);

				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}

		return result;
	}
}
