package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.epg.AppController;

import app.format.DateFormatter;

import app.model.EpgEvent;
import app.model.Location;
import app.model.ServiceItem;
import app.model.ServiceList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.main.Preferences;

public final class DatabaseHelper extends SQLiteOpenHelper {

    public static final Locale germanLocale = new Locale("de");
    public static DateFormatter cachedFormatOther = null;
    public static DateFormatter cachedDateFormat = null;
    public static DateFormatter cachedDateFormatAlt = null;
    public static ArrayList cachedEntries = null;

    public final Context context;

    public SQLiteDatabase database;
    public final HashSet bouquetIds = new HashSet();

    /**
     * Events of a bouquet; with currentOnly, the events running now plus one row for every service
     * without a current event.
     */
    public final Cursor queryBouquetEvents(String bouquet, boolean specialPidOnly, boolean currentOnly) {
        String columns = "e._id,e.timestamp,e.title,e.start,e.end,e.duration,e.currenttime,e.description,e.description_extended,e.serviceref,e.servicename,e.eventid,e.bouquet,e.nextevent_title,e.nextevent,e.sortorder,e.movie,e.sr,e.timer,e.pid,e.genre,s.pos";

        String bouquetArg = "Movie".equalsIgnoreCase(bouquet) ? bouquet : stripBouquetSuffix(bouquet);
        String select = "e.bouquet = ?";
        select += " AND e.serviceref NOT LIKE \"1:64:%\"  AND e.serviceref NOT LIKE \"1:832:%\"  AND e.servicename NOT LIKE \"####%\"  AND e.servicename NOT LIKE \"====%\"  AND e.servicename NOT LIKE '----%' ";
        if (specialPidOnly)
            select += " AND e.pid = 999";
        else
            select += " AND (e.pid != 999 OR e.pid IS NULL)";

        if (database == null)
            return null;

        int pid = Preferences.init(context).getOtherProfileId();
        String pidJoin;
        String pidServices;
        if (pid != 0) {
            pidJoin = "AND s.pid = " + pid + " AND (e.pid = " + pid + "  OR e.pid = 999) ";
            pidServices = "AND pid = " + pid + " ";
        } else {
            pidJoin = "AND (s.pid = 0 or s.pid IS NULL) AND (e.pid = 0 or e.pid IS NULL OR e.pid = 999) ";
            pidServices = "AND (pid = 0 or pid IS NULL) ";
        }

        String sql;
        String[] args;
        if (currentOnly) {
            String now = "start <= '" + getDateTimeParser().format(new Date()) + "' AND end >= '"
                    + getDateTimeParser().format(new Date()) + "'";
            String current = "SELECT " + columns
                    + " FROM events e INNER JOIN services s on e.serviceref = s.serviceref AND e.bouquet = s.bouquet "
                    + pidJoin + " WHERE " + select + " AND " + now;
            String withoutPid = current.replace("e.pid = 999", "e.pid IS NULL");

            sql = "SELECT _id,timestamp,title,start,end,duration,currenttime,description,description_extended,serviceref,servicename,eventid,bouquet,nextevent_title,nextevent,sortorder,movie,sr,timer,pid,genre,pos FROM ("
                    + withoutPid + " UNION " + current + " AND e.serviceref NOT IN ("
                    + withoutPid.replace(columns, "DISTINCT(e.serviceref)") + ")"
                    + " UNION SELECT _id,null,null,null,null,null,null,null,null,serviceref,servicename,null,bouquet,null,null,null,null,null,null,null,null,pos FROM services WHERE bouquet = ? "
                    + pidServices
                    + " AND servicename NOT LIKE \"####%\" AND servicename NOT LIKE \"====%\" AND servicename NOT LIKE '----%' AND serviceref NOT LIKE \"1:64:%\" AND serviceref NOT LIKE \"1:832:%\" AND serviceref NOT IN ("
                    + current.replace("e.pid = 999", "(e.pid IS NULL OR e.pid = 999)").replace(columns, "DISTINCT(e.serviceref)")
                    + ")" + ") group by serviceref ORDER BY POS ";
            args = new String[] { bouquetArg, bouquetArg, bouquetArg, stripBouquetSuffix(bouquet), bouquetArg };
        } else {
            sql = "SELECT e._id,e.timestamp,e.title,e.start,e.end,e.duration,e.currenttime,e.description,e.description_extended,e.serviceref,e.servicename,e.eventid,e.bouquet,e.nextevent_title,e.nextevent,e.sortorder,e.movie,e.sr,e.timer,e.pid,e.genre, s.pos FROM events e  INNER JOIN services s ON s.serviceref = e.serviceref AND s.bouquet = e.bouquet AND s.bouquet = e.bouquet "
                    + pidJoin + " WHERE " + select + " ORDER BY s.pos";
            args = new String[] { bouquetArg };
        }

        boolean debugLogging = AppController.getInstance(context).debugLogging;
        return database.rawQuery(sql, args);
    }

    public final Cursor queryEpgOverview(Date date, ServiceList bouquet, boolean excludeMovies) {
        try {

            AppController controller = AppController.getInstance(context);
            controller.loadBouquets(Preferences.init(context).getOtherProfileId(), true, true);

            int bouquetId = 0;
            boolean bouquetFound = false;
            for (ServiceList box : controller.allBoxes) {
                if (bouquet != null && bouquet.bouquetId != null && bouquet.bouquetId.equals(box.bouquetId)) {
                    bouquetFound = true;
                    break;
                }
                bouquetId++;
            }

            if (!bouquetFound) {
                String bouquetName = bouquet.bouquetName;
                bouquetId = 0;
            }

            String dateStr = getDateTimeParserUtc().format(date);
            String selectString = "bqid=" + bouquetId + " AND ((start <= \"" + dateStr + "\" AND end > \"" + dateStr + "\") OR start IS NULL)";

            String pidAddString = "";
            String pidAddStringGlobal = "";
            int pid = Preferences.init(context).getOtherProfileId();
            if (pid == 0) {
                pidAddString = " AND pid IS NULL AND pid_events IS NULL ";
                pidAddStringGlobal = " AND pid IS NULL";
            } else {
                pidAddString = " AND pid = " + pid + " AND pid_events = " + pid;
                pidAddStringGlobal = " AND pid = " + pid;
            }

            selectString += pidAddString;
            if (excludeMovies)
                selectString += " AND serviceref NOT LIKE '1:64:%'  AND serviceref NOT LIKE '1:832:%' ";

            // UNION statement
            selectString += " UNION SELECT serviceref,pos,servicename,bqid,pid," +
                    "null as start," +
                    "null as end," +
                    "null as duration," +
                    "null as currenttime," +
                    "'*****' as title," +
                    "null as description," +
                    "null as eventid," +
                    "servicename," +
                    "bouquet," +
                    "null as nextevent_title," +
                    "null as description_extended," +
                    "null as nextevent," +
                    "null as sortorder," +
                    "_id," +
                    "serviceref," +
                    "null as pid_events," +
                    "null as movie," +
                    "null as timer," +
                    "null as genre " +
                    "FROM services WHERE services.bqid = \"" + bouquetId + "\" " + pidAddStringGlobal + " AND services.serviceref NOT IN " +
                    "(SELECT view_events_overview.serviceref FROM view_events_overview WHERE view_events_overview.bqid=" + bouquetId + " " + pidAddString + " AND ((view_events_overview.start <= \"" + dateStr + "\" AND view_events_overview.end > \"" + dateStr + "\") OR view_events_overview.start IS NULL))";

            if (database != null) {

                return database.query("view_events_overview", null, selectString, null, "serviceref", null,
                        "pos ASC,serviceref DESC");
            } else {
                return null;
            }
        } catch (Exception e) {
            AppController.logException("Exception in getCursorEPGOverview()", e);
            // Recreate the overview view once after a failed query
            if (database != null) {
                boolean fixed = Preferences.getInstance().getBoolean2("fix_db", false);

                if (!fixed) {
                    database.execSQL("DROP VIEW IF EXISTS view_events_overview");
                    database.execSQL("create view view_events_overview AS SELECT services.serviceref,services.pos,services.servicename,services.bqid,services.pid,events.start,events.end,events.duration,events.currenttime,events.title,events.description,events.eventid,events.servicename,events.bouquet,events.nextevent_title,events.description_extended,events.nextevent,events.sortorder,services._id,events.serviceref,events.pid as pid_events,events.movie,events.timer,events.genre FROM services  LEFT OUTER JOIN events ON services.serviceref = events.serviceref WHERE (services.bouquet = events.bouquet) OR events.start IS NULL");
                    Preferences.getInstance().setBoolean("fix_db", true);
                }
            }
        }
        return null;
    }

    public final Cursor queryEpgTimeline(Date start, Date end, ServiceList selBouquet, ArrayList refs) {
        AppController.log("DB: getCursorEPGTimeline START " + start + " - " + end, false, false, false);

        try {

            int bouquetId = 0;

            int pid = Preferences.init(context).getOtherProfileId();
            if (selBouquet != null) {
                AppController controller = AppController.getInstance(context);
                controller.loadBouquets(pid, true, true);
                for (ServiceList box : controller.allBoxes) {
                    if (selBouquet.bouquetId.equals(box.bouquetId)) {
                        if (AppController.getInstance(context).isVerboseActive())
                            bouquetId = Integer.parseInt(selBouquet.bouquetId);
                        AppController.log("Bouquet ID: " + bouquetId, false, false, false);
                        break;
                    }
                    bouquetId++;
                }
            }

            String sortOrder = (AppController.getInstance(context).dvbSecondFlag || AppController.getInstance(context).secondaryFlag || AppController.getInstance(context).wakeLocked) ? "start" : "_id";

            String beginTime = getPlainDateTimeFormat().format(start);
            if (cachedFormatOther == null)
                cachedFormatOther = DateFormatter.forPattern("yyyy-MM-dd HH:mm:ss", germanLocale);
            String endTime = cachedFormatOther.format(end);

            String selectionString = "bqid=" + bouquetId + " AND ((end >= \"" + beginTime + "\" AND start <= \"" + endTime + "\") OR start IS NULL)";

            if (AppController.instance != null && AppController.getInstanceWithoutContext().advancedMode)
                selectionString = "(pid_events IS NULL OR pid_events != 999) AND " + selectionString;
            else if (pid == 0)
                selectionString = "(pid_events IS NULL) AND " + selectionString;
            else
                selectionString = "(pid_events = " + pid + ") AND " + selectionString;

            selectionString += " AND serviceref IN (" + joinQuotedStrings(refs) + ")";

            if (database != null) {
                // view_events_overview
                Cursor c = database.query("view_events_overview", null, selectionString, null, null, null, sortOrder);
                AppController.log("DB: getCursorEPGTimeline END", false, false, false);
                return c;
            } else {
                return null;
            }

        } catch (Exception e) {
            AppController.logException("Exception in getCursorEPGTimeline()", e);
        }

        return null;
    }

    public final Cursor queryEventsByService(ServiceItem selService, ServiceList selBouquet, boolean nextEventSort, boolean groupByTitle, boolean groupByTitleDesc, boolean primeTimeFilter, boolean genreSort) {
        String select = "bouquet=\"" + escapeSqlString(selBouquet.bouquetName) + "\" AND ";

        if (selService != null)
            select += "serviceref=\"" + escapeSqlString(stripBouquetSuffix(selService.getReference())) + "\" AND ";
        else
            select += "title !=\"*****\" AND ";

        // events
        select += "end" + " >= \"" + getDateTimeParser().format(new Date()) + "\"";

        if (AppController.getInstance(context).hdIconEnabled || AppController.getInstance(context).tvhPlayerAlt) {
            select += " AND (pid != 999 OR pid IS NULL)";
        } else {
            if (Preferences.init(context).getOtherProfileId() == 0)
                select += " AND pid IS NULL ";
            else
                select += " AND pid = " + Preferences.init(context).getOtherProfileId() + " ";
        }

        if (primeTimeFilter) {
            int primeTime = 1215;
            long pt = Preferences.init(AppController.getInstance(context).getContext(false)).getLong2("prime_time", 0L);
            if (pt > 0) {
                GregorianCalendar primeTimeCal = new GregorianCalendar();
                primeTimeCal.setTimeInMillis(pt);
                primeTimeCal.setTimeZone(AppController.getConfiguredTimeZone());
                primeTime = primeTimeCal.get(Calendar.HOUR_OF_DAY) * 60 + primeTimeCal.get(Calendar.MINUTE);
            }

            select += " AND ((strftime('%H',start) * 60) + strftime('%M',start) <= " + primeTime + ")" + " AND ((strftime('%H',start) * 60) + strftime('%M',start) + duration > " + primeTime + ") ";
        }

        String orderBy = "start";
        if (genreSort) {
            orderBy = "genre,start";
        } else if (nextEventSort) {
            orderBy = "title,start";
        }

        String groupBy = null;
        if (groupByTitle) {
            groupBy = "title";
            if (groupByTitleDesc)
                groupBy = "title,description,description_extended";
        } else if (AppController.getInstance(context).isVerboseActive()) {
            groupBy = "start";
        }

        if (database != null) {
            return database.query("events", null, select, null, groupBy, null, orderBy);
        } else {
            return null;
        }
    }

    public final Cursor searchMovies(String searchText, EpgEvent currentItem, boolean recursive, boolean description, int orderBy, boolean groupBy) {
        if (currentItem != null) {
            currentItem.release();
        }

        String sortBy = "title,time";

        if (orderBy == 1) {
            sortBy = "title DESC,time";
        } else if (orderBy == 2) {
            sortBy = "time ASC";
        } else if (orderBy == 3) {
            sortBy = "time DESC";
        } else if (orderBy == 6) {
            sortBy = "servicename ASC,time";
        } else if (orderBy == 7) {
            sortBy = "servicename DESC,time";
        }

        searchText = escapeSqlString(searchText);

        StringBuilder sb = new StringBuilder();
        String searchStr = "title LIKE \"%" + searchText + "%\"";
        if (!recursive) {
            searchStr = "title LIKE \"" + searchText + "%\"";
        }

        sb.append("(" + searchStr);

        if (description) {
            sb.append(" OR " + "description" + " LIKE \"%" + searchText + "%\" OR " + "descriptionext" + " LIKE \"%" + searchText + "%\" ");
        }

        if (currentItem != null) {
            sb.append(") AND " + "file" + " != \"" + escapeSqlString(currentItem.file) + "\"");
        } else {
            sb.append(")");
        }

        String groupColumn = null;
        if (groupBy) {
            groupColumn = "title";
        }

        return database.query("movies", null, sb.toString(), null, groupColumn, null, sortBy);
    }

    public final Cursor queryMoviesFiltered(int sortBy, String location, String tags) {
        return queryMovies(location, sortBy, tags, Preferences.init(context).getOtherProfileId(), false, null);
    }

    public final Cursor queryMovies(String location, int sortBy, String filenameFilter, int pid, boolean restrictEnabled, String groupTitle) {
        Cursor c = null;
        if (location == null)
            AppController.log("CURSOR Movies ALL", false, false, false);
        else
            AppController.log("CURSOR Movies: " + location, false, false, false);

        String sortOrder = "";
        if (sortBy == 0) {
            sortOrder = "title ASC, description";
        } else if (sortBy == 1) {
            sortOrder = "title DESC, description";
        } else if (sortBy == 2) {
            sortOrder = "time ASC";
        } else if (sortBy == 3) {
            sortOrder = "time DESC";
        } else if (sortBy == 4) {
            sortOrder = "size ASC";
        } else if (sortBy == 5) {
            sortOrder = "size DESC";
        } else if (sortBy == 6) {
            sortOrder = "servicename ASC";
        } else if (sortBy == 7) {
            sortOrder = "servicename DESC";
        } else if (sortBy == 8) {
            sortOrder = "length ASC";
        } else if (sortBy == 9) {
            sortOrder = "length DESC";
        } else if (sortBy == 10) {
            sortOrder = "seenpercent ASC";
        } else if (sortBy == 11) {
            sortOrder = "seenpercent DESC";
        }

        String pidAddString;
        if (pid != 0) {
            pidAddString = "pid2 = " + pid;
        } else {
            pidAddString = "pid2 IS NULL";
        }

        String selection;
        if (location != null) {
            location = escapeSqlString(location);

            selection = pidAddString + " AND location = \"" + location + "\"";
        } else {
            selection = pidAddString + " AND (" + "location" + " IS NULL OR " + "location" + " NOT IN (SELECT title FROM locations WHERE enabled = 0)) ";
        }

        if (filenameFilter != null && filenameFilter.length() > 0) {
            selection += " AND (" + "tags" + " = \"" + escapeSqlString(filenameFilter) + "\" OR " + "tags" + " LIKE \"" + escapeSqlString(filenameFilter) + " %\" OR " + "tags" + " LIKE \"% " + escapeSqlString(filenameFilter) + "\" OR " + "tags" + " LIKE \"% " + escapeSqlString(filenameFilter) + " %\")";
        }


        String sql;
        if (restrictEnabled) {
            if (groupTitle != null) {
                sql = "SELECT movies.*, 1 as groupCount FROM movies WHERE " + selection + " AND " + "grouptitle" + " = '" + escapeSqlString(groupTitle.replace("'", "''")) + "' ORDER BY " + sortOrder;
            } else {
                sql = "SELECT movies.*, COUNT(grouptitle) as groupCount, SUM(size) as size FROM movies WHERE " + selection + " GROUP BY " + "grouptitle" + " ORDER BY " + sortOrder;
            }
        } else {
            sql = "SELECT * FROM movies WHERE " + selection + " ORDER BY " + sortOrder;
        }

        c = database.rawQuery(sql, null);

        return c;
    }

    public final void replaceLocations(int pid, List<Location> locations) {
        database.beginTransactionNonExclusive();

        database.delete("locations", null, null);

        ArrayList<ContentValues> values = new ArrayList<ContentValues>();

        int i = 0;
        for (Location location : locations) {

            ContentValues cv = new ContentValues();
            cv.put("_id", i);

            if (location.path != null && !location.path.endsWith("/"))
                location.path += "/";

            cv.put("title", location.path);
            cv.put("name", "");
            cv.put("enabled", location.enabled);
            if (pid != 0)
                cv.put("pid", pid);
            values.add(cv);
            i++;
        }

        for (ContentValues cv : values) {
            database.insert("locations", null, cv);
        }

        database.setTransactionSuccessful();
        database.endTransaction();
    }
}
