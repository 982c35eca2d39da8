package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import config.ConfigExporter;
import dates.DateParser;
import app.epg.AppController;
import formatting.DateFormatter;
import main.Preferences;
import app.model.ChannelEntry;
import app.model.ChannelFlags;
import app.model.EpgSource;
import app.model.LocationList;
import app.model.Movie;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * SQLiteOpenHelper that builds the schema in onCreate and writes through the shared database
 * field. Most save methods clear their table and reinsert the whole list in one transaction.
 * saveLocations only adds new paths, and saveMovies merges with stored rows.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    public static final  Locale           germanLocale             = new Locale("de");
    public static        DateFormatter    dateTimeFormatter        = null;
    public static        DateFormatter    dateFormatter            = null;
    public static        DateFormatter    timeFormatter            = null;
    public               SQLiteDatabase   database;
    public final         Context          context;

    public final void saveEpgSources(ArrayList<EpgSource> epgSources) {
        // The discarded size() call makes a null list fail before the transaction begins and
        // before the table is cleared.
        epgSources.size();
        database.beginTransactionNonExclusive();
        // The table is emptied and rebuilt from the list in one transaction, so the list must hold
        // every source, not only changed ones.
        database.delete("iptv_epg", null, null);

        //Remove duplicates
        HashSet<String> urls = new HashSet<>();
        int index = epgSources.size();
        // Walks backwards so remove(index) does not shift entries still to be visited. Of several
        // sources with the same url, the one nearest the end of the list is kept. The caller's
        // list is changed.
        while (--index >= 0) {
            if (urls.contains(epgSources.get(index).url)) {
                AppController.log("Removed duplicate EPG url: " + epgSources.get(index).url, false, false, false);
                epgSources.remove(index);
            } else {
                urls.add(epgSources.get(index).url);
            }
        }

        ArrayList<ContentValues> contentValuesList = new ArrayList<>();
        for (EpgSource epgSource : epgSources) {

            ContentValues values = new ContentValues();
            values.put("name", escapeSqlString(epgSource.name));
            values.put("enabled", epgSource.enabled ? 1 : 0);
            values.put("url", escapeSqlString(epgSource.url));
            values.put("channelid", epgSource.channelId);
            // timezone is always stored as NULL.
            values.put("timezone", (String) null);
            contentValuesList.add(values);
        }
        for (ContentValues contentValues : contentValuesList) {
            database.insert("iptv_epg", null, contentValues);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public final void saveIptvGroups(ArrayList<ChannelEntry> channelEntries) {
        // As in saveEpgSources, a null list fails here before the table is touched.
        channelEntries.size();
        database.beginTransactionNonExclusive();
        database.delete("iptv_groups", null, null);
        ArrayList<ContentValues> contentValuesList = new ArrayList<>();
        for (ChannelEntry channelEntry : channelEntries) {

            ContentValues values = new ContentValues();
            values.put("name", escapeSqlString(channelEntry.name));
            values.put("enabled", channelEntry.enabled);
            values.put("groupid", channelEntry.groupId);
            // A missing position falls back to groupId, so such groups are ordered by their id.
            values.put("pos", channelEntry.position != null ? channelEntry.position : channelEntry.groupId);
            values.put("listid", channelEntry.listId);

            contentValuesList.add(values);
        }
        for (ContentValues contentValues : contentValuesList) {
            database.insert("iptv_groups", null, contentValues);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public final void deleteOldEpgData() {
        AppController.log("Deleting old EPG data start", false, false, false);
        // The preference is kept as a string. A non-numeric value makes parseInt throw before
        // anything is deleted.
        String epgDataDays = Preferences.init(context).getString2("epg_data_days", "1");
        int days = Integer.parseInt(epgDataDays);
        Date oldDate = DateParser.add(new Date(), 5, -days);

        //Delete all events that ended before the configured number of days ago, or have no end
        String dateString = getDateTimeParser().format(oldDate);
        // end is a text column, so this is a string comparison. It orders correctly only while
        // getDateTimeParser writes dates in a form that sorts as text the same way it sorts in
        // time. Events with no end are always removed.
        String whereClause = "end < \"" + dateString + "\"" + " OR " + "end" + " IS NULL";
        database.beginTransactionNonExclusive();
        int affected = database.delete("events", whereClause, null);
        AppController.log("Deleted old EPG data " + affected, false, false, false);
        database.setTransactionSuccessful();
        database.endTransaction();
        AppController.log("Deleting old EPG data finished", false, false, false);
    }

    public final LocationList loadLocations(int playlistId, boolean onlyEnabled) {

        String selectionId;
        // playlistId 0 selects rows whose pid is NULL, the form saveLocations writes for
        // playlistId 0.
        if (playlistId != 0) {
            selectionId = "pid = " + playlistId;
        } else {
            selectionId = "pid IS NULL";
        }
        String selection = onlyEnabled ? selectionId + " AND " + "enabled" + " = 1" : selectionId;
        LocationList locationList = new LocationList();

        if (database == null) {
            return locationList;
        }

        Cursor   cursor = database.query("locations", null, selection, null, null, null, "title");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Backslashes become slashes and a trailing slash is added, for example "C:\rec"
                // becomes "C:/rec/". Callers therefore compare one form.
                String columnString = cursor.getString(cursor.getColumnIndex("title")).replace("\\", "/");
                if (!columnString.endsWith("/")) {
                    columnString = columnString + "/";
                }

                locationList.locations.add(columnString);
                cursor.moveToNext();
            }

            // prepare and finishLoading run only for a non-empty list. An empty result, or a null
            // database, returns the bare list.
            if (locationList.locations.size() > 0) {
                locationList.prepare(context);
                locationList.finishLoading(context);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return locationList;
    }

    public final void saveIptvLists(ArrayList<ChannelFlags> channelFlagsList) {
        // As in saveEpgSources, a null list fails here before the table is touched.
        channelFlagsList.size();
        database.beginTransactionNonExclusive();
        database.delete("iptv_list", null, null);
        ArrayList<ContentValues> contentValuesList = new ArrayList<>();
        for (ChannelFlags channelFlags : channelFlagsList) {
            ContentValues contentValues = new ContentValues();
            // A list without listId gets one more than the current maximum in iptv_list. The id is
            // written back into the caller's object.
            channelFlags.listId = (channelFlags.listId != null) ? channelFlags.listId : queryMax("listid", "iptv_list") + 1;
            contentValues.put("listid", channelFlags.listId);
            contentValues.put("name", escapeSqlString(channelFlags.name));
            contentValues.put("url", escapeSqlString(channelFlags.url));
            contentValues.put("update_interval", channelFlags.updateInterval);
            contentValues.put("split_groups", channelFlags.splitGroups);
            contentValues.put("user", channelFlags.user);
            contentValues.put("combine", channelFlags.combine);

            // If encoding throws, the row is saved without pass (NULL) and no error is reported.
            try {
                contentValues.put("pass", ConfigExporter.encodePassword(channelFlags.password));
            } catch (Exception ignored) {
            }
            contentValuesList.add(contentValues);
        }
        for (ContentValues contentValues : contentValuesList) {
            database.insert("iptv_list", null, contentValues);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * fieldName and tablename are pasted into the SQL text, so they must be fixed column and table
     * names. An aggregate without GROUP BY yields exactly one row, and its value is NULL on an
     * empty table.
     */
    public final int queryMax(String fieldName, String tablename) {
        String sql    = "SELECT MAX(" + fieldName + ") FROM " + tablename;
        Cursor cursor = database.rawQuery(sql, null);

        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            cursor.close();
        }
    }

    public final void saveLocations(LocationList locationList, int playlistId) {

        // Nothing is written when the database is missing or the list is empty.
        if (database == null || locationList.locations.size() <= 0) {
            return;
        } else {
            ArrayList<ContentValues> contentValuesList = new ArrayList<>();
            ArrayList<String>        allReadyInDb      = loadLocations(playlistId, false).locations;
            ArrayList<String>        locations         = new ArrayList<>();
            for (String location2 : locationList.locations) {
                if (!location2.endsWith("/")) {
                    location2 = location2 + "/";
                }
                locations.add(location2);
            }

            // Removing from the back keeps the remaining indexes valid. Paths already stored for
            // this playlist are dropped, compared after the trailing slash is added.
            int index = locations.size();
            while (--index >= 0) {

                if (allReadyInDb.contains(locations.get(index))) {
                    locations.remove(index);
                }
            }

            database.beginTransactionNonExclusive();
            int count = 0;
            for (String location : locations) {

                ContentValues values = new ContentValues();
                if (location != null && !location.endsWith("/")) {
                    location = location + "/";
                }
                // _id restarts at 0 on every call. The locations table gives _id no key, so
                // repeated values are accepted.
                values.put("_id", count);
                values.put("title", location);
                values.put("name", "");
                values.put("enabled", 1);
                // For playlistId 0, pid is left out and stored as NULL, which is what
                // loadLocations selects for 0.
                if (playlistId != 0) {
                    values.put("pid", playlistId);
                }
                contentValuesList.add(values);
                count++;
            }

            for (ContentValues contentValues : contentValuesList) {
                database.insert("locations", null, contentValues);
            }

            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    public final void clearDownloads() {
        database.beginTransactionNonExclusive();
        database.delete("downloads", null, null);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    public final void saveMovies(List<Movie> movies, String location, int playlistId, boolean deleteOrig) {

        String columnServiceReference;
        // Chooses the column that identifies an already stored movie: servicereffile when
        // hdIconEnabled or isTvhPlayerAlt is set, otherwise file. The getInstance result is
        // discarded and only the static flags are read.
        AppController.getInstance(context).getClass();
        if (AppController.hdIconEnabled) {
            columnServiceReference = "servicereffile";
        } else {
            AppController.getInstance(context).getClass();
            if (AppController.isTvhPlayerAlt) {
                columnServiceReference = "servicereffile";
            } else {
                columnServiceReference = "file";
            }
        }

        //Get all existing files from DB
        ArrayList<String> allReadyInDbServiceFile = new ArrayList<String>();
        ArrayList<String> serviceRefFileText = new ArrayList<String>();

        for (Movie movie : movies) {
            serviceRefFileText.add(movie.file);
        }

        Cursor cursor = queryMovies(location, 0, null, playlistId, false, null);

        try {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String columnName = cursor.getString(cursor.getColumnIndex(columnServiceReference));
                if (serviceRefFileText.contains(columnName)) {
                    allReadyInDbServiceFile.add(columnName);
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        AppController.getInstance(context).getClass();
        boolean removeTrailingSlash = AppController.hdIconEnabled;
        if (!removeTrailingSlash) {
            AppController.getInstance(context).getClass();
            removeTrailingSlash = AppController.isTvhPlayerAlt;
        }

        //If movie is in subfolder, remove / at the end
        if (removeTrailingSlash && location != null && location.endsWith("/")) {
            location = location.substring(0, location.length() - 1);
        }

        // A location under "/hdd/movie" also matches rows stored under the "/media/hdd/movie"
        // form. For example "/hdd/movie/a" also matches "/media/hdd/movie/a".
        String notFoundString = (location != null && location.startsWith("/hdd/movie"))
                                ? " OR location = \"" + escapeSqlString(location.replace("/hdd/movie", "/media/hdd/movie")) + "\""
                                : "";

        String locationString = "(location = \"" + escapeSqlString(location) + "\" OR " + "location" + " IS NULL "
                                + notFoundString + ")";

        String whereClause = locationString;
        if (allReadyInDbServiceFile.size() > 0) {
            StringBuilder alreadyInDb = new StringBuilder();

            for (String inDb : allReadyInDbServiceFile) {
                if (alreadyInDb.length() == 0) {
                    alreadyInDb.append("\"").append(escapeSqlString(inDb)).append("\"");
                } else {
                    alreadyInDb.append(",").append("\"").append(escapeSqlString(inDb)).append("\"");
                }
            }
            // Rows just found to match incoming movies are kept out of the delete, so they survive
            // and are updated below. The pid2 condition is added only in this branch; with no
            // stored matches the delete is limited by location alone.
            whereClause += " AND " + columnServiceReference + " NOT IN (" + alreadyInDb + ")";

            if (playlistId == 0) {
                whereClause += " AND " + "pid2" + " IS NULL";
            } else {
                whereClause = whereClause + " AND " + "pid2" + " = " + playlistId;
            }
        }

        database.beginTransactionNonExclusive();
        // A failed delete is logged and swallowed, so the inserts and updates below still run in
        // the same transaction.
        if (deleteOrig) {
            try {
                database.delete("movies", whereClause, null);
            } catch (Exception e) {
                AppController.log(e.getMessage(), false, false, false);
            }
        }

        ArrayList<ContentValues> contentValuesListInsert = new ArrayList<>();
        ArrayList<ContentValues> contentValuesListUpdate = new ArrayList<>();

        // One timestamp is shared by every movie saved in this call.
        Date now = new Date();
        for (Movie movie : movies) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("timestamp", getDateTimeParser().format(now));
            if (movie.getTime() != null) {
                contentValues.put("time", getDateTimeParser().format(movie.getTime()));
            }
            // start and end are always cleared on save.
            contentValues.put("start", (String) null);
            contentValues.put("end", (String) null);
            contentValues.put("description", movie.description);
            contentValues.put("descriptionext", movie.descriptionExt);
            contentValues.put("file", movie.file);
            // A size that is missing or not a number is stored as 0. A negative one is stored as
            // its absolute value.
            long size = 0L;
            try {
                size = Math.abs(Long.parseLong(movie.size));
            } catch (Exception ignored) {
            }
            contentValues.put("size", size);
            contentValues.put("length", movie.getLength());
            contentValues.put("location", movie.location);
            double tmp = (double) movie.getLength();
            double lastPos = 0;
            try {
                lastPos = (double) Integer.parseInt(movie.seenPercent);
            } catch (Exception ignored) {
            }
            // Stores seenPercent as a share of the length: seenPercent 50 and length 3600 give
            // 0.01 * 50 * 3600 / 60 = 30. A seenPercent that does not parse counts as 0.
            contentValues.put("seen", (int) (0.01 * lastPos * tmp / 60.0D));
            contentValues.put("servicename", movie.serviceName);

            contentValues.put("serviceref", AppController.getInstance(context).findServiceRefByName(movie.serviceName));
            contentValues.put("servicereffile", movie.serviceRefFile);
            contentValues.put("title", movie.title);
            // pid is always 0. pid2 is set only for a non-zero playlist and stays NULL otherwise,
            // matching the "pid2 IS NULL" filter above.
            contentValues.put("pid", 0);
            contentValues.put("grouptitle", AppController.stripEpisodeInfo(movie.title));

            try {
                lastPos = (double) Integer.parseInt(movie.seenPercent);
            } catch (Exception ignored) {
                lastPos = 0;
            }
            // seenpercent is written only when positive. Otherwise the column is left out, so it
            // is NULL on insert and keeps its stored value on update.
            if (lastPos > 0) {
                try {
                    try {
                        lastPos = (double) Integer.parseInt(movie.seenPercent);
                    } catch (Exception exception) {
                        lastPos = 0;
                    }
                    contentValues.put("seenpercent", (int) lastPos);
                } catch (Exception ignored) {
                }
            }

            if (playlistId != 0) {
                contentValues.put("pid2", playlistId);
            }

            contentValues.put("tags", movie.tags);

            // Movies whose file was found among the stored rows are updated in place, matched on
            // file. All others are inserted.
            if (allReadyInDbServiceFile.contains(movie.file)) {
                contentValuesListUpdate.add(contentValues);
            } else {
                contentValuesListInsert.add(contentValues);
            }
        }

        AppController.log("Movies values to insert: " + contentValuesListInsert.size(), false, false, false);
        AppController.log("Movies values to update: " + contentValuesListUpdate.size(), false, false, false);
        for (ContentValues contentValues : contentValuesListInsert) {
            database.insert("movies", null, contentValues);
        }

        for (ContentValues contentValues : contentValuesListUpdate) {
            // Each update rewrites every column of the rows with this file, including timestamp.
            String updateWhere = "file = \"" + escapeSqlString(contentValues.get("file")) + "\"";
            database.update("movies", contentValues, updateWhere, null);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {

        // All statements share one try block. The first one that fails ends creation, later
        // tables, indexes and views are not made, and the error is only logged.
        try {

            database.execSQL(
                    "create table picons(_id integer primary key autoincrement, timestamp text, serviceid text," + "picon blob);");
            database.execSQL("CREATE INDEX picons_serviceref_idx ON picons(serviceid);");
            database.execSQL(
                    "create table timer(_id integer primary key autoincrement, timestamp text, start text," + "startprepare " +
                    "text," +
                    "end text," + "duration integer," + "eit text," + "title text," + "description text," + "description_extended text," +
                    "serviceref text," + "servicename text," + "location text," + "tags text," + "logentries text," + "filename text," +
                    "nextactivation text," + "firsttryprepare text," + "cancelled text," + "toggledisabledimg " +
                    "text," + "disabled integer," + "justplay integer," + "alwayszap integer," + "newmarker integer," +
                    "afterevent integer," + "backoff integer," + "state integer," + "repeated integer," +
                    "dontsave integer," + "toggledisabled integer, " + "vps integer," + "vpsoverwrite integer," +
                    "vpstime text," + "autotimer text," + "offset_start integer," + "offset_end integer," + "movie integer," +
                    "pid integer" + ");");

            database.execSQL(
                    "create table autotimer(_id integer primary key autoincrement, timestamp text, aid text," + "title text," +
                    "after text," + "afterevent text," + "before text," + "counter text," + "counterformat " +
                    "text," + "encoding text," + "timerfrom text," + "lastactivation text," + "lastbegin text," +
                    "left text," + "location text," + "offset text," + "searchcase text," + "searchtype text," +
                    "timerto text," + "avoidduplicate integer," + "justplay integer," + "maxduration integer," +
                    "overridealtern integer," + "searchduplicatedesc integer," + "endtime integer," +
                    "bouquets text," + "exclude text," + "enabled integer," + "series integer," + "vps integer," +
                    "include text," + "servicerefs text," + "tags text, " + "match text," + "link integer," + "pid " +
                    "integer" + ");");

            database.execSQL("create table bouquets(_id integer, bouquetid text, title text," + "pid integer, pos integer);");
            database.execSQL("create table provider(_id integer, ref text, title text," + "radio integer, pid integer);");
            database.execSQL(
                    "create table provider_services(_id integer, ref text, title text," + "prov_id integer, radio integer," + " pid integer);");

            database.execSQL(
                    "create table services(_id integer primary key autoincrement, serviceref text, servicename " +
                    "text, bqid integer, bouquet text, pid integer, altserviceref text, piconurl text, svcid text, epgurl text, pos integer);");

            database.execSQL(
                    "create table events(_id integer primary key autoincrement, timestamp text, start text," + "end text," +
                    "duration integer," + "currenttime text," + "title text," + "description text," + "serviceref text," +
                    "eventid text," + "servicename text," + "bouquet text," + "nextevent_title text," + "description_extended text," +
                    "nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");

            database.execSQL("CREATE INDEX events_serviceref_idx ON events(serviceref);");
            database.execSQL("CREATE INDEX events_sort_idx ON events(sortorder);");
            database.execSQL("create table locations(_id integer, title text," + " pid integer, enabled integer, name text);");
            database.execSQL(
                    "create table search(_id integer primary key autoincrement, timestamp text, start text," + "end text," +
                    "duration integer," + "currenttime text," + "title text," + "description text," + "serviceref text," +
                    "eventid text," + "servicename text," + "nextevent_title text," + "bouquet text," + "description_extended text," +
                    "nextevent " + "integer);");

            // The left join keeps services that have no events; their event columns, start
            // included, are NULL. The bouquet test limits matched events to the service's own
            // bouquet.
            database.execSQL("create view view_events_overview AS " +
                             "SELECT services.serviceref,services.pos,services.servicename," +
                             "services.bqid,services.pid,events.start,events.end," +
                             "events.duration,events.currenttime,events.title,events.description," +
                             "events.eventid,events.servicename,events.bouquet,events.nextevent_title," +
                             "events.description_extended,events.nextevent,events.sortorder,services._id," +
                             "events.serviceref,events.pid as pid_events,events" + ".movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON " +
                             "services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");

            database.execSQL("CREATE INDEX events_start_idx ON events(start);");
            database.execSQL("CREATE INDEX events_end_idx ON events(end);");
            database.execSQL("CREATE INDEX services_serviceref_idx ON services(serviceref);");

            database.execSQL(
                    "create table movies(_id integer primary key autoincrement, timestamp text, title text," + "serviceref text," +
                    "servicereffile text," + "servicename text," + "description text," + "tags text, descriptionext text," +
                    "newmarker " + "integer," + "seen integer," + "seenpercent integer," + "time text," +
                    "start text," + "end text," + "length integer," + "file text," + "location text," + "size integer," + "pid2 integer," +
                    "genre integer, grouptitle text, pid integer, cover blob);");

            database.execSQL("create table tags(_id integer primary key autoincrement, timestamp text, " + "tagname text);");
            database.execSQL(
                    "create table searchrequests(_id integer primary key autoincrement, timestamp text, " + "fulltext integer," +
                    "title text," + "dt_from text," + "lastbegin text," + "dt_to text," + "endtime integer," + "bouquets text," +
                    "exclude text," + "enabled integer," + "type integer," + "include text," + "servicerefs text," + "match " +
                    "text," + "pid integer);");
            database.execSQL(
                    "create table servicechannels(_id integer primary key autoincrement, serviceid text, servicename text," +
                    "channel text, bqid integer);");
            database.execSQL("CREATE INDEX servicechannels_idx ON servicechannels(servicename);");
            database.execSQL("CREATE INDEX movies_title_idx ON movies(title);");
            database.execSQL("CREATE INDEX movies_time_idx ON movies(time);");
            database.execSQL("CREATE INDEX movies_location_idx ON movies(location);");
            database.execSQL("CREATE INDEX timer_title_idx ON timer(title);");
            database.execSQL("CREATE INDEX timer_serviceref_idx ON timer(serviceref);");
            database.execSQL("CREATE INDEX epg_title_idx ON events(title);");
            database.execSQL(
                    "create table cover(_id integer primary key autoincrement, timestamp text, serviceref text," + "coverhq blob);");
            database.execSQL("CREATE INDEX cover_svcref_idx ON cover(serviceref);");

            database.execSQL("create table searchhistory(_id integer, title text);");
            database.execSQL(
                    "create table default_services(_id integer primary key autoincrement, serviceref text,player text,aspect integer,hw integer,audio integer,delay integer," + " subtitle integer);");
            database.execSQL("CREATE INDEX default_svcs_svcref_idx ON default_services(serviceref);");

            // Titles are aliased to _id so the view has the _id column that Android cursor
            // adapters expect. UNION removes titles repeated across sources.
            database.execSQL(
                    "create view view_search_suggestions AS SELECT DISTINCT(title) as _id, title FROM events WHERE title IS NOT NULL " + "UNION " + "SELECT DISTINCT(title) as _id, title FROM movies WHERE title IS NOT NULL " + "UNION " + "SELECT DISTINCT(title) as _id, title FROM timer WHERE title IS NOT NULL " + "UNION SELECT DISTINCT(title) as _id, title FROM provider_services WHERE title IS NOT NULL " + "UNION SELECT DISTINCT(title) as _id, title FROM searchhistory WHERE title IS NOT NULL " + "UNION SELECT DISTINCT(servicename) as _id, servicename as title FROM services WHERE servicename IS NOT NULL;");

            // Provider services without prov_id appear with bouquet NULL and a fixed bqid of 1000,
            // alongside the rows of services.
            database.execSQL(
                    "create view view_services AS SELECT _id,ref as serviceref, title,NULL AS bouquet,1000 AS bqid FROM" + " provider_services WHERE prov_id IS NULL " + "UNION " + "SELECT _id,serviceref, servicename as title,bouquet,bqid FROM services;");

            database.execSQL("CREATE INDEX evt_bq_idx ON events(bouquet);");

            database.execSQL("create table keyvalue(_id integer primary key autoincrement, type text, key" + " text, key2 text, value text);");
            database.execSQL(
                    "create table iptv_list(_id integer primary key autoincrement, name text, url text," + "user text," + "pass text," +
                    "split_groups integer, combine integer, listid integer, update_interval integer);");
            database.execSQL("create table iptv_groups(_id integer primary key autoincrement, name text, enabled integer," + "pos integer,listid integer,groupid integer);");
            database.execSQL(
                    "create table iptv_channels(_id integer primary key autoincrement, name text, tvg_name text, tvg_id text, url text," + " piconurl text, enabled integer," + "pos integer,fav_link integer,channel_id integer,group_id integer);");
            database.execSQL("create table iptv_epg(_id integer primary key autoincrement, name text, timezone " +
                             "text, url text, enabled integer," + "channelid integer);");
            database.execSQL("create table iptv_m3u(name text, tvg_name text, tvg_id text, group_name text, " + "svc_name text, url text, logo text,epg text);");
            database.execSQL("CREATE INDEX iptv_channel_grp_idx ON iptv_m3u(group_name);");
            database.execSQL(
                    "create table downloads(timestamp text, title text, uid text, url text, location text, serviceref text, " + "servicename text, timer_link integer,movie_orig_link integer,movie_link integer,status integer," + "statustext text,size integer,progress integer);");
            database.execSQL("create table hbbtv(hbbtv_id integer, url text, pos integer, title text, picon text, " + "html integer, exp integer, enabled integer);");
            database.execSQL("create table hbbtv_channels(hbbtv_id integer, name text);");

            // Same columns in the same order as events, so a change to one table needs the same
            // change in the other.
            database.execSQL(
                    "create table events_tmp(_id integer primary key autoincrement, timestamp text, start text," + "end text," +
                    "duration integer," + "currenttime text," + "title text," + "description text," + "serviceref" +
                    " text," + "eventid text," + "servicename text," + "bouquet text," + "nextevent_title text," +
                    "description_extended text," + "nextevent integer, sortorder integer, movie integer, sr integer, genre integer, timer integer, pid integer);");

        } catch (Exception e) {
            AppController.log("ERROR on creating database " + e.getMessage(), false, false, false);
        }
    }
}
