package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import logging.AppLog;
import app.model.EpgEvent;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import settings.Preferences;
import format.DateFormatter;

public final class DatabaseHelper extends SQLiteOpenHelper {
	public static DateFormatter dateFormatter = null;
	public static DateFormatter timeFormatter = null;
	public static DateFormatter titleFormatter = null;

	public SQLiteDatabase database;

	/**
	 * Holds bouquet ids; savePicon removes an id after inserting its picon.
	 */
	public final HashSet bouquetIds = new HashSet();

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Upgrade old database versions

		AppLog.log("DatabaseHelper: Upgrading database from version " + oldVersion + " to " + newVersion, false, false, false);

		// One try covers every step. The first statement that throws skips all later blocks on
		// this call. The error is then only logged and stored in the "upgrade_error" preference.
		try {
			// The blocks are not chained with else, so every block whose threshold is above
			// oldVersion runs, in ascending order. For example, oldVersion 150 runs the blocks for
			// 152 through 169. A new step must go at the end with a higher threshold.
			if (oldVersion < 63) {
				// Recreate tags table
				db.execSQL("DROP TABLE IF EXISTS tags");

				db.execSQL("create table tags(_id integer primary key autoincrement, timestamp text, tagname text);");
			}

			if (oldVersion < 73) {
				// locations table
				db.execSQL("DROP TABLE IF EXISTS locations");

				db.execSQL("create table locations(_id integer, title text, pid integer, enabled integer, name text);");
			}

			if (oldVersion < 74) {
				// alternative serviceref
				db.execSQL("ALTER TABLE services ADD altserviceref text");
			}

			if (oldVersion < 75) {
				// Autotimer table
				db.execSQL("DROP TABLE IF EXISTS autotimer");

				db.execSQL("create table autotimer(_id integer primary key autoincrement, timestamp text, aid text,title text,after text,afterevent text,before text,counter text,counterformat text,encoding text,timerfrom text,lastactivation text,lastbegin text,left text,location text,offset text,searchcase text,searchtype text,timerto text,avoidduplicate integer,justplay integer,maxduration integer,overridealtern integer,searchduplicatedesc integer,endtime integer,bouquets text,exclude text,enabled integer,series integer,vps integer,include text,servicerefs text,tags text, match text,link integer,pid integer);");
			}

			if (oldVersion < 76) {
				// movie tags
				db.execSQL("ALTER TABLE movies ADD tags text");
			}

			if (oldVersion < 77) {
				// events movie link
				db.execSQL("ALTER TABLE events ADD movie text");
			}

			if (oldVersion < 80) {
				// timer movie link
				db.execSQL("ALTER TABLE timer ADD movie text");
			}

			if (oldVersion < 81) {
				// title indices
				db.execSQL("CREATE INDEX timer_title_idx ON timer(title);");
				db.execSQL("CREATE INDEX epg_title_idx ON events(title);");
			}

			if (oldVersion < 83) {
				// Events timer link
				db.execSQL("ALTER TABLE events ADD timer text");
			}

			if (oldVersion < 84) {
				// Timer serviceref index
				db.execSQL("CREATE INDEX timer_serviceref_idx ON timer(serviceref);");
			}

			if (oldVersion < 86) {
				// Create cover table and index
				db.execSQL("create table cover(_id integer primary key autoincrement, timestamp text, serviceref text,coverhq blob);");
				db.execSQL("CREATE INDEX cover_svcref_idx ON cover(serviceref);");
			}

			if (oldVersion < 87) {
				// VPS support
				db.execSQL("ALTER TABLE timer ADD vps integer");
				db.execSQL("ALTER TABLE timer ADD vpsoverwrite integer");
				db.execSQL("ALTER TABLE timer ADD vpstime text");
			}

			if (oldVersion < 88) {
				// Services parent id
				db.execSQL("ALTER TABLE services ADD pid integer");
			}

			if (oldVersion < 92) {
				db.execSQL("ALTER TABLE movies ADD pid2 integer");
			}

			if (oldVersion < 93) {
				// Events overview view
				db.execSQL("DROP VIEW IF EXISTS view_events_overview");
				// The view is dropped first because create view fails if a view with that name
				// already exists. The same definition is rebuilt at 120, 123 and 136 by the same
				// drop-and-create pair.
				db.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
			}

			if (oldVersion < 94) {
				// Autotimer parent id
				db.execSQL("ALTER TABLE autotimer ADD pid integer");
			}

			if (oldVersion < 95) {
				// Search bouquets
				db.execSQL("ALTER TABLE search ADD bouquet text");
			}

			if (oldVersion < 98) {
				// Saved search requests
				db.execSQL("create table searchrequests(_id integer primary key autoincrement, timestamp text, fulltext integer,title text,dt_from text,lastbegin text,dt_to text,endtime integer,bouquets text,exclude text,enabled integer,type integer,include text,servicerefs text,match text,pid integer);");

				// Add sr link
				db.execSQL("ALTER TABLE events ADD sr integer");

				// Provider table
				db.execSQL("create table provider(_id integer, ref text, title text,radio integer, pid integer);");

				// Bouquets position
				db.execSQL("ALTER TABLE bouquets ADD pos integer");

				// Services position
				db.execSQL("ALTER TABLE services ADD pos integer");

				// Search history table
				db.execSQL("create table searchhistory(_id integer, title text);");

				// Provider service table
				db.execSQL("create table provider_services(_id integer, ref text, title text,prov_id integer, radio integer, pid integer);");

				// Search suggestions
				db.execSQL("create view view_search_suggestions AS SELECT DISTINCT(title) as _id, title FROM events WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM movies WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM timer WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM provider_services WHERE title IS NOT NULL UNION SELECT DISTINCT(title) as _id, title FROM searchhistory WHERE title IS NOT NULL UNION SELECT DISTINCT(servicename) as _id, servicename as title FROM services WHERE servicename IS NOT NULL;");

				// Services view
				db.execSQL("create view view_services AS SELECT _id,ref as serviceref, title,NULL AS bouquet,1000 AS bqid FROM provider_services WHERE prov_id IS NULL UNION SELECT _id,serviceref, servicename as title,bouquet,bqid FROM services;");
			}

			if (oldVersion < 114) {
				// "New" markers
				db.execSQL("ALTER TABLE timer ADD newmarker integer");
				db.execSQL("ALTER TABLE timer ADD alwayszap integer");
				db.execSQL("ALTER TABLE movies ADD newmarker integer");
				db.execSQL("ALTER TABLE movies ADD seen integer");
			}

			if (oldVersion < 115) {
				// Movie seen percentage
				db.execSQL("ALTER TABLE movies ADD seenpercent integer");
			}

			if (oldVersion < 116) {
				// Autotimer link
				db.execSQL("ALTER TABLE timer ADD autotimer text");
				db.execSQL("ALTER TABLE autotimer ADD link integer");
			}

			if (oldVersion < 118) {
				// Autotimer tags
				db.execSQL("ALTER TABLE autotimer ADD tags text");
			}

			if (oldVersion < 119) {
				// Service channels table
				db.execSQL("create table servicechannels(_id integer primary key autoincrement, serviceid text, servicename text,channel text, bqid integer);");
				db.execSQL("CREATE INDEX servicechannels_idx ON servicechannels(servicename);");
			}

			if (oldVersion < 120) {
				// Events overview view
				db.execSQL("DROP VIEW IF EXISTS view_events_overview");
				db.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
			}

			if (oldVersion < 121) {
				// Default services
				db.execSQL("create table default_services(_id integer primary key autoincrement, serviceref text,player text,aspect integer,hw integer,audio integer,delay integer, subtitle integer);");
				db.execSQL("CREATE INDEX default_svcs_svcref_idx ON default_services(serviceref);");
			}

			if (oldVersion < 123) {
				// Events overview view
				db.execSQL("DROP VIEW IF EXISTS view_events_overview");
				db.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
			}

			if (oldVersion < 124) {
				// Default services
				db.execSQL("ALTER TABLE default_services ADD player text");
			}

			if (oldVersion < 125) {
				// Index for bouquet
				db.execSQL("CREATE INDEX evt_bq_idx ON events(bouquet);");
			}

			if (oldVersion < 130) {
				// Key value table
				db.execSQL("create table keyvalue(_id integer primary key autoincrement, type text, key text, key2 text, value text);");
			}

			if (oldVersion < 132) {
				// Genre for events and movies
				db.execSQL("ALTER TABLE events ADD genre integer");
				db.execSQL("ALTER TABLE movies ADD genre integer");
			}

			if (oldVersion < 136) {
				// Events overview view
				db.execSQL("DROP VIEW IF EXISTS view_events_overview");
				db.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
			}

			if (oldVersion < 137) {
				// EPG and picon URL
				db.execSQL("ALTER TABLE services ADD epgurl text");
				db.execSQL("ALTER TABLE services ADD piconurl text");
			}

			if (oldVersion < 138) {
				// Service ID
				db.execSQL("ALTER TABLE services ADD svcid text");
			}

			if (oldVersion < 152) {
				// create additional IPT-V tables
				db.execSQL("create table iptv_list(_id integer primary key autoincrement, name text, url text,user text,pass text,split_groups integer, combine integer, listid integer, update_interval integer);"
						.replace("create table", "create table if not exists"));
				// The replace turns each statement into "create table if not exists", so this
				// block can run against tables that already exist without throwing.
				db.execSQL("create table iptv_groups(_id integer primary key autoincrement, name text, enabled integer,pos integer,listid integer,groupid integer);"
						.replace("create table", "create table if not exists"));
				db.execSQL("create table iptv_channels(_id integer primary key autoincrement, name text, tvg_name text, tvg_id text, url text, piconurl text, enabled integer,pos integer,fav_link integer,channel_id integer,group_id integer);"
						.replace("create table", "create table if not exists"));
				db.execSQL("create table iptv_epg(_id integer primary key autoincrement, name text, timezone text, url text, enabled integer,channelid integer);"
						.replace("create table", "create table if not exists"));
				db.execSQL("create table iptv_m3u(name text, tvg_name text, tvg_id text, group_name text, svc_name text, url text, logo text,epg text);"
						.replace("create table", "create table if not exists"));

				// IPT-V list id
				try {
					// Each ALTER in this block has its own catch. A column that already exists
					// makes only that statement fail, and the outer upgrade chain keeps going.
					db.execSQL("ALTER TABLE iptv_list ADD listid integer");
				}
				catch (final Exception e) {}

				try {
					db.execSQL("ALTER TABLE iptv_list ADD listid integer");
				}
				catch (final Exception e) {}

				// IPT-V list id for groups
				try {
					db.execSQL("ALTER TABLE iptv_groups ADD listid integer");
				}
				catch (final Exception e) {}

				// IPT-V channel links
				try {
					db.execSQL("ALTER TABLE iptv_channels ADD fav_link integer");
				}
				catch (final Exception e) {}

				try {
					db.execSQL("ALTER TABLE iptv_channels ADD channel_id integer");
				}
				catch (final Exception e) {}

				// IPT-V list credentials
				try {
					db.execSQL("ALTER TABLE iptv_list ADD user text");
				}
				catch (final Exception e) {}

				try {
					db.execSQL("ALTER TABLE iptv_list ADD pass text");
				}
				catch (final Exception e) {}

				try {
					db.execSQL("ALTER TABLE keyvalue ADD key2 text");
				}
				catch (final Exception e) {}

				// IPT-V EPG timezone
				try {
					db.execSQL("ALTER TABLE iptv_epg ADD timezone text");
				}
				catch (final Exception e) {}

				// IPT-V tvg-name
				try {
					db.execSQL("ALTER TABLE iptv_channels ADD tvg_name text");
				}
				catch (final Exception e) {}

				try {
					db.execSQL("ALTER TABLE iptv_m3u ADD tvg_name text");
				}
				catch (final Exception e) {}

				// IPT-V tvg-id
				try {
					db.execSQL("ALTER TABLE iptv_channels ADD tvg_id text");
				}
				catch (final Exception e) {}

				try {
					db.execSQL("ALTER TABLE iptv_m3u ADD tvg_id text");
				}
				catch (final Exception e) {}
			}

			if (oldVersion < 153) {
				// Create column for grouptitle tag
				try {
					db.execSQL("ALTER TABLE movies ADD grouptitle text");
				}
				catch (final Exception e) {}
			}

			if (oldVersion < 154) {
				// Hardware decoding
				try {
					db.execSQL("ALTER TABLE default_services ADD hw integer");
				}
				catch (final Exception e) {}
			}

			if (oldVersion < 155) {
				// Timer offsets
				try {
					db.execSQL("ALTER TABLE timer ADD offset_start integer");
				}
				catch (final Exception e) {}
				try {
					db.execSQL("ALTER TABLE timer ADD offset_end integer");
				}
				catch (final Exception e) {}
			}

			if (oldVersion < 156) {
				// Delay
				try {
					db.execSQL("ALTER TABLE default_services ADD delay integer");
				}
				catch (final Exception e) {}
			}

			if (oldVersion < 158) {
				db.execSQL("CREATE INDEX iptv_channel_grp_idx ON iptv_m3u(group_name);");
			}

			if (oldVersion < 159) {
				// IPT-V combine flag
				try {
					db.execSQL("ALTER TABLE iptv_list ADD combine integer");
				}
				catch (final Exception e) {}
			}

			if (oldVersion < 160) {
				// Table for download management
				db.execSQL("create table downloads(timestamp text, title text, uid text, url text, location text, serviceref text, servicename text, timer_link integer,movie_orig_link integer,movie_link integer,status integer,statustext text,size integer,progress integer);");
			}

			if (oldVersion < 165) {
				try {
					db.execSQL("ALTER TABLE movies ADD start text");
				}
				catch (final Exception e) {}
				try {
					db.execSQL("ALTER TABLE movies ADD end text");
				}
				catch (final Exception e) {}
			}

			if (oldVersion < 168) {
				// HBBTV support
				db.execSQL("create table hbbtv(hbbtv_id integer, url text, pos integer, title text, picon text, html integer, exp integer, enabled integer);");
				db.execSQL("create table hbbtv_channels(hbbtv_id integer, name text);");
			}

			if (oldVersion < 169) {
				// Temporary events table
				db.execSQL("create table events_tmp(_id integer primary key autoincrement, timestamp text, start text,end text,duration integer,currenttime text,title text,description text,serviceref text,eventid text,servicename text,bouquet text,nextevent_title text,description_extended text,nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");
			}
		}
		catch (final Exception ex) {
			AppLog.logException("Exception onUpgrade DB", ex);

			// Save information about the error
			final Preferences prefs = Preferences.getInstance();
			// The "169: " prefix is the threshold of the last block, so the stored text shows
			// which upgrade chain produced the message.
			prefs.setString("upgrade_error", "169: " + ex.getMessage());
		}
		AppLog.log("DatabaseHelper: Upgrading database from version " + oldVersion + " to " + newVersion + " finished.", false, false, false);
	}

	/**
	 * Deletes movie rows stored under the other mount prefix when a row with the same path under
	 * mountPoint also exists. The mountPoint row is kept. Example: with mountPoint
	 * "/media/hdd/movie", a row with "/hdd/movie/a.ts" is deleted if a row with
	 * "/media/hdd/movie/a.ts" exists.
	 */
	public final void removeDuplicateMovies(final String mountPoint) {
		// The old prefix is "/media/hdd/movie" unless mountPoint is that path, in which case it is
		// "/hdd/movie".
		String oldMountPoint = "/media/hdd/movie";
		if (mountPoint.equals("/media/hdd/movie")) {
			oldMountPoint = "/hdd/movie";
		}

		final ArrayList idsToDelete = new ArrayList();

		final Cursor cursor = queryMovies(0, null, null);
		// A second cursor over the same query lets the inner scan move without losing the outer
		// cursor's position.
		final Cursor existingFilePaths = queryMovies(0, null, null);

		try {
			cursor.moveToFirst();
			final int fileIdx = cursor.getColumnIndexOrThrow("file");
			final int idIdx = cursor.getColumnIndexOrThrow("_id");

			for (; !cursor.isAfterLast(); cursor.moveToNext()) {
				boolean foundMatch = false;
				final String filePath = cursor.getString(fileIdx);
				if (!filePath.startsWith(oldMountPoint)) {
					continue;
				}
				final String checkForDuplicate = filePath.replace(oldMountPoint, mountPoint);

				// Every candidate rescans all rows, so the work grows with the square of the movie
				// count.
				for (existingFilePaths.moveToFirst(); !existingFilePaths.isAfterLast(); existingFilePaths.moveToNext()) {
					// fileIdx was taken from the first cursor. It is valid here only because both
					// cursors come from the same query and share the same column order.
					final String existingFilePath = existingFilePaths.getString(fileIdx);
					if ((existingFilePath != null) && existingFilePath.equals(checkForDuplicate)) {
						foundMatch = true;
						break;
					}
				}
				if (foundMatch) {
					idsToDelete.add(cursor.getInt(idIdx));
				}
			}
		}
		finally {
			cursor.close();
			existingFilePaths.close();
		}

		// Ids are collected first and deleted only after both cursors are closed, so rows are
		// never removed while they are still being read.
		try {
			if (idsToDelete.size() > 0) {
				AppLog.log("Movies: Deleting duplicate movies: " + idsToDelete.size(), false, false, false);

				// Delete the duplicate entries
				database.beginTransactionNonExclusive();
				// All deletes share one transaction and are committed together.
				for (final Iterator it = idsToDelete.iterator(); it.hasNext();) {
					final Integer id = (Integer) it.next();
					database.delete("movies", "_id=" + id, null);
				}

				database.setTransactionSuccessful();
				database.endTransaction();
			}
		}
		catch (final Exception ex) {
			AppLog.logException("Exception while deleting movies", ex);
		}
	}

	/**
	 * Empties the four listed IPT-V tables in one transaction so they are cleared together.
	 * iptv_m3u is not among them.
	 */
	public final void clearIptvTables() {
		database.beginTransactionNonExclusive();
		database.delete("iptv_list", null, null);
		database.delete("iptv_groups", null, null);
		database.delete("iptv_epg", null, null);
		database.delete("iptv_channels", null, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Never returns null. When no row matches, the result is a bare event holding only the given
	 * title.
	 */
	public final EpgEvent findMovie(final String title, final String ref) {
		final StringBuilder sb = new StringBuilder();
		sb.append("title = \"");
		// The title is escaped and wrapped in double quotes, because it is inserted into the where
		// clause as text and not passed as a bound argument.
		sb.append(escapeSqlString(title));
		sb.append("\"");

		// Match recordings within one minute of the given time
		if ((ref != null) && (ref.trim().length() > 0)) {
			sb.append(" AND ").append("time").append(" >= \"").append(getDateTimeParserUtc().formatMillis(Long.parseLong(ref) - 60000));
			sb.append("\" AND ").append("time").append(" < \"").append(getDateTimeParserUtc().formatMillis(Long.parseLong(ref) + 60000));
			sb.append("\"");
		}

		// Ordering by title and time means the first row is the earliest match when several fall
		// inside the window.
		final Cursor result = database.query("movies", null, sb.toString(), null, null, null, "title,time");

		try {
			EpgEvent movie = null;

			if (result.getCount() > 0) {
				result.moveToFirst();
				movie = new EpgEvent();

				try {
					movie.setStartTime(parseDate(result.getString(result.getColumnIndexOrThrow("time"))));
				}
				catch (final ParseException e1) {}
				movie.setTitle(result.getString(result.getColumnIndexOrThrow("title")));
				movie.setDescription(result.getString(result.getColumnIndexOrThrow("description")));
				movie.setDescriptionExtended(result.getString(result.getColumnIndexOrThrow("descriptionext")));
				movie.additionalInfo = null;
				movie.setServiceName(result.getString(result.getColumnIndexOrThrow("servicename")));
				movie.setServiceRef(result.getString(result.getColumnIndexOrThrow("serviceref")));
				movie.duration = result.getInt(result.getColumnIndexOrThrow("length"));
				movie.calculateEnd();
				movie.setLocation(result.getString(result.getColumnIndexOrThrow("location")));
				movie.file = result.getString(result.getColumnIndexOrThrow("file"));

				movie.serviceRefFile = result.getString(result.getColumnIndexOrThrow("servicereffile"));

				movie.size = result.getLong(result.getColumnIndexOrThrow("size"));

				movie.setSeen(result.getInt(result.getColumnIndexOrThrow("seen")));
			}
			else {
				movie = new EpgEvent();
				movie.setServiceRef(null);
				movie.setServiceName(null);
				movie.setTitle(title);
			}

			return movie;
		}
		finally {
			result.close();
		}
	}

	/**
	 * Stores the bitmap as PNG under bouquetId and returns its width. The return value is 0 when
	 * bmp is null, and then a null picon is inserted.
	 */
	public final int savePicon(final String bouquetId, final Bitmap bmp, final boolean doRecycle) {
		// This is an exclusive transaction, unlike the non-exclusive ones used elsewhere in this
		// class.
		database.beginTransaction();

		final ContentValues values = new ContentValues();
		int icon_len = 0;
		byte[] imageInByte = null;

		if (bmp != null) {
			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// A bitmap that is already recycled is not compressed, so an empty byte array is
			// stored, but its width is still returned.
			if (!bmp.isRecycled()) {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			imageInByte = stream.toByteArray();
			icon_len = bmp.getWidth();
		}

		// Add the new data
		values.put("timestamp", getDateTimeParser().formatDate(new Date()));
		values.put("picon", imageInByte);
		values.put("serviceid", bouquetId);
		database.insert("picons", null, values);
		database.setTransactionSuccessful();
		database.endTransaction();

		// The bitmap is recycled only after it has been written and only if the caller asks for
		// it. Callers that still need it pass doRecycle false.
		if (bmp != null) {
			if (!bmp.isRecycled() && doRecycle) {
				bmp.recycle();
			}
		}

		// The id leaves bouquetIds once its picon is stored, even if the stored image is null or
		// empty.
		bouquetIds.remove(bouquetId);

		return icon_len;
	}

	public final void clearLocations() {
		database.beginTransactionNonExclusive();
		database.delete("locations", null, null);
		database.setTransactionSuccessful();
		database.endTransaction();
	}
}
