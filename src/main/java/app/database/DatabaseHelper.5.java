package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.c_2;

import app.epg.AppController;
import app.format.DateFormatter;
import app.main.Preferences;
import app.model.ChannelSettings;
import app.model.ChipRunnable;
import app.model.Counter;
import app.model.EpgEvent;
import app.model.HbbtvEntry;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.TaskRequest;
import app.model.UpdateRunnable;
import app.profile.ProfileEntry;
import app.security.PasswordCodec;
import app.util.DateParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Stores EPG events, bouquets, services, IPTV lists, groups and channels, HbbTV entries and
 * per-service settings in SQLite. Most writes run in a non-exclusive transaction, so other
 * connections can still read while this one writes.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
   public static DateFormatter titleFormatter = null;
   public static DateFormatter eventDateFormatter = null;
   public static DateFormatter zonedDateFormatter = null;
   public static Integer cachedTotal = null;
   public SQLiteDatabase database;
   public HashSet pendingIds;
   public ArrayList<ServiceList> bouquets = null;
   public final HashMap channelCache = new HashMap<>();
   public final HashSet bouquetIds = new HashSet<>();
   public final ArrayList pendingEntries = new ArrayList<>();
   public final Context context;

   /**
    * Bouquets and services are cleared in one transaction, so a reader never sees one table
    * emptied and the other still filled.
    */
   public final void clearBouquetsAndServices() {
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();
      database.delete("bouquets", null, null);
      database.delete("services", null, null);
      database.setTransactionSuccessful();
      database.endTransaction();
   }

   public final void saveDefaultService(ChannelSettings settings) {
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();

      try {
         // Any earlier row for this service is removed first, so at most one settings row is kept
         // per service.
         database.delete("default_services", "serviceref = ?", new String[]{stripBouquetSuffix(settings.serviceRef)});
         // Only services that differ from the defaults are stored
         if (settings.aspect != 0 && settings.aspect != -1 || settings.audio != -1 || settings.subtitle != -1 || settings.player != null || settings.hw != -1 || settings.delay != -1) {
            ContentValues values = new ContentValues();
            values.put("serviceref", settings.serviceRef);
            values.put("aspect", settings.aspect);
            values.put("audio", settings.audio);
            values.put("subtitle", settings.subtitle);
            values.put("player", settings.player);
            values.put("hw", settings.hw);
            values.put("delay", settings.delay);
            database.insert("default_services", null, values);
         }
      } finally {
         database.setTransactionSuccessful();
         database.endTransaction();
      }
   }

   public final void insertDownload(Counter download) {
      ContentValues values = toContentValues(download);
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();
      long rowId = database.insert("downloads", null, values);
      database.setTransactionSuccessful();
      database.endTransaction();
      StringBuilder message = new StringBuilder();
      message.append("Added download to database ");
      message.append(rowId);
      AppController.log(message.toString(), false, false, false);
   }

   /**
    * Returns the "pos" of the first bouquet, in cursor order, whose ServiceList reports radio.
    * Returns -1 when none does or the cursor is empty.
    */
   public final int findSelectedPosition(int type) {
      Cursor cursor = this.getBouquetsCursor(type);

      try {
         cursor.moveToFirst();

         while (!cursor.isAfterLast()) {
            ServiceList bouquet = new ServiceList(AppController.getInstance(this.context).getMaxServices());
            bouquet.version = cursor.getInt(cursor.getColumnIndex("pos"));
            bouquet.setBouquetName(cursor.getString(cursor.getColumnIndex("title")));
            if (bouquet.radio) {
               return bouquet.version;
            }

            cursor.moveToNext();
         }

         return -1;
      } finally {
         cursor.close();
      }
   }

   /**
    * Replaces the stored search results. A null bouquet empties the whole search table, and the
    * new rows then carry no bouquet column.
    */
   public final void saveSearchEvents(String bouquet, List events) {
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();
      String selection;
      if (bouquet != null) {
         // The escaped bouquet name is put inside double quotes in the where clause rather than
         // passed as a bound argument.
         selection = c_2.c("bouquet = \"").append(escapeSqlString(bouquet)).append("\"").toString();
      } else {
         selection = null;
      }

      database.delete("search", selection, null);
      Date now = new Date();
      ArrayList<ContentValues> rows = new ArrayList<>();

      for (EpgEvent event : (List<EpgEvent>) events) {
         ContentValues values = new ContentValues();
         values.put("timestamp", getDateTimeParser().format(now));
         values.put("eventid", event.eventId);
         if (event.start != null) {
            values.put("start", getDateTimeParser().format(event.start));
         }

         if (event.end != null) {
            values.put("end", getDateTimeParser().format(event.end));
         }

         // Duration is held in seconds and stored in minutes, so 5400 becomes 90.
         values.put("duration", event.duration / 60);
         values.put("currenttime", event.currentTime);
         values.put("title", event.getTitle());
         values.put("description", event.description);
         values.put("description_extended", event.descriptionExtended);
         values.put("serviceref", event.getReference());
         values.put("servicename", event.getServiceName());
         if (bouquet != null) {
            values.put("bouquet", bouquet);
         }

         EpgEvent nextEvent = event.nextEvent;
         if (nextEvent != null) {
            String nextEventId = nextEvent.eventId;
            // A next event with the id "none" is not linked. A non-numeric id throws before the
            // title is added, so neither column is written.
            if (nextEventId != null && !nextEventId.equalsIgnoreCase("none")) {
               try {
                  values.put("nextevent", Integer.parseInt(nextEventId));
                  values.put("nextevent_title", nextEvent.getTitle());
               } catch (NumberFormatException ignored) {
               }
            }
         }

         rows.add(values);
      }

      for (ContentValues values : rows) {
         database.insert("search", null, values);
      }

      database.setTransactionSuccessful();
      database.endTransaction();
   }

   /**
    * Maps a tvg id or tvg name to the names of all enabled channels that share it, in cursor
    * order.
    */
   public final HashMap getChannelMap(boolean byTvgId) {
      HashMap map = new HashMap<>();
      Cursor cursor = this.database.query("iptv_channels", null, "enabled = 1", null, null, null, null);

      try {
         cursor.moveToFirst();
         int nameIndex = cursor.getColumnIndex("name");
         int keyIndex = cursor.getColumnIndex(byTvgId ? "tvg_id" : "tvg_name");

         while (!cursor.isAfterLast()) {
            String name = cursor.getString(nameIndex);
            String key = cursor.getString(keyIndex);
            // Without a tvg name the channel name is used as key
            if (!byTvgId && (key == null || key.trim().length() == 0)) {
               key = name;
            }

            // Blank keys are dropped. With byTvgId this drops every channel that has no tvg id.
            if (key != null && key.trim().length() > 0) {
               if (!map.containsKey(key)) {
                  map.put(key, new ArrayList<>());
               }

               ((List) map.get(key)).add(name);
            }

            cursor.moveToNext();
         }
      } finally {
         if (!cursor.isClosed()) {
            cursor.close();
         }
      }

      map.size();
      return map;
   }

   /**
    * Replaces the stored events of one service for the given pid scope. Rows with sr = 1 are read
    * first so the flag can be put back on new events whose start text matches.
    */
   public final void saveEpgEvents(List events, ServiceItem service, int pid, boolean replace) {
      // The day count comes from the preferences as text. A value that is not a number throws
      // here, before anything is written.
      int days = Integer.parseInt(Preferences.init(this.context).getString("epg_data_days", "1"));
      String now = getDateTimeParser().format(new Date());
      StringBuilder selection = new StringBuilder("serviceref=?");
      String[] selectionArgs = new String[]{stripBouquetSuffix(service.getReference())};
      androidx.room.a_2.b(selection, " AND (end IS NULL OR end >= \"", now, "\" OR ", "end");
      selection.append(" < \"");
      selection.append(getDateTimeParser().format(DateParser.addToDate(new Date(), 5, -days)));
      selection.append("\")");
      // pid -1 selects everything except the 999 rows. 999 selects only those rows, 0 selects only
      // rows without a pid, and any other value selects that exact pid. Inserted rows get the same
      // pid, so a later call with the same pid finds them again.
      if (pid == -1) {
         selection.append(" AND (pid != 999 OR pid IS NULL)");
      } else if (pid == 999) {
         selection.append(" AND pid = 999");
      } else if (pid == 0) {
         selection.append(" AND (pid IS NULL)");
      } else {
         selection.append(" AND (pid = ");
         selection.append(pid);
         selection.append(")");
      }

      ArrayList<String> recordedStarts = new ArrayList<>();
      String recordedSelection = selection + " AND sr = 1";
      Cursor cursor = this.database.query("events", null, recordedSelection, selectionArgs, null, null, null);

      try {
         cursor.moveToFirst();

         while (!cursor.isAfterLast()) {
            recordedStarts.add(cursor.getString(cursor.getColumnIndex("start")));
            cursor.moveToNext();
         }
      } finally {
         cursor.close();
      }

      this.database.beginTransactionNonExclusive();
      // Without replace, old rows stay and the new ones are added next to them.
      if (replace) {
         try {
            this.database.delete("events", selection.toString(), selectionArgs);
         } catch (Exception e) {
            AppController.log(e.getMessage(), false, false, false);
         }
      }

      Date timestamp = new Date();
      HashMap<ServiceList, Integer> sortOrders = new HashMap<>();

      // One row per event is written for each bouquet that can play this service, carrying its
      // index there as sortorder. If no bouquet holds the service, no events are inserted.
      for (ServiceList bouquet : AppController.getInstance(this.context).getBouquets()) {
         int index = bouquet.indexOfPlayableService(service);
         if (index >= 0) {
            sortOrders.put(bouquet, index);
         }
      }

      ArrayList<ContentValues> rows = new ArrayList<>();
      long lastEnd = 0L;

      for (int i = 0; i < events.size(); ++i) {
         EpgEvent event = (EpgEvent) events.get(i);
         ContentValues values = new ContentValues();
         boolean skip;
         // An event overlapping the previous one is skipped or starts at the previous end
         if (event.getStartTime() < lastEnd) {
            if (event.getEndTime() < lastEnd) {
               skip = true;
            } else {
               event.start = new Date(lastEnd);
               event.startTimestamp = EpgEvent.toTimestamp(event.start);
               Date end = event.end;
               if (end != null && event.start != null) {
                  event.duration = (int) ((end.getTime() - event.start.getTime()) / 1000L);
               }

               skip = false;
            }
         } else {
            skip = false;
         }

         // An event that starts and ends exactly at lastEnd has no length left and is skipped.
         if (event.getStartTime() == lastEnd && event.getEndTime() == lastEnd) {
            skip = true;
         }

         if (!skip) {
            values.put("timestamp", getDateTimeParser().format(timestamp));
            values.put("eventid", event.eventId);
            if (event.start != null) {
               values.put("start", getDateTimeParser().format(event.start));
            }

            if (event.end != null) {
               values.put("end", getDateTimeParser().format(event.end));
               lastEnd = event.getEndTime();
            }

            values.put("duration", event.duration / 60);
            values.put("currenttime", event.currentTime);
            values.put("title", event.getTitle());
            values.put("description", event.description);
            values.put("description_extended", event.descriptionExtended);
            values.put("serviceref", service.getReference());
            values.put("servicename", event.getServiceName());
            Integer genre = event.genre;
            if (genre != null) {
               values.put("genre", genre);
            }

            if (pid == 999) {
               values.put("pid", 999);
            } else if (pid != -1 && pid != 0) {
               values.put("pid", pid);
            }

            // Start times are compared as formatted text, so the formatter must give the same
            // string that was stored earlier.
            if (recordedStarts.contains(getDateTimeParser().format(event.start))) {
               values.put("sr", 1);
            }

            // The following event in the list is linked as the next event. A "none" id skips the
            // link, and a null id still stores the title.
            if (i < events.size() - 1) {
               EpgEvent nextEvent = (EpgEvent) events.get(i + 1);
               String nextEventId = nextEvent.eventId;
               try {
                  if (nextEventId == null || !nextEventId.equalsIgnoreCase("none")) {
                     if (nextEventId != null) {
                        values.put("nextevent", Integer.parseInt(nextEventId));
                     }

                     values.put("nextevent_title", nextEvent.getTitle());
                  }
               } catch (NumberFormatException ignored) {
               }
            }
         }

         for (ServiceList bouquet : sortOrders.keySet()) {
            ContentValues bouquetValues = new ContentValues(values);
            bouquetValues.put("sortorder", sortOrders.get(bouquet));
            bouquetValues.put("bouquet", bouquet.bouquetName);
            rows.add(bouquetValues);
         }
      }

      for (ContentValues values : rows) {
         this.database.insert("events", null, values);
      }

      androidx.constraintlayout.core.state.f_2.f(c_2.c("Saved ").append(rows.size()).append(" events to database for service "), service.serviceName, false, false, false);

      // The transaction is closed in its own try block, so a failure there is logged and not
      // thrown to the caller.
      try {
         this.database.setTransactionSuccessful();
         this.database.endTransaction();
      } catch (Exception e) {
         AppController.logError("Exception", e);
      }
   }

   /**
    * Removes the bouquet and service rows that belong to the groups of one list, in one
    * transaction. The iptv_groups rows themselves are kept.
    */
   public final void deleteByListId(Integer listId) {
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();
      StringBuilder selection = new StringBuilder();
      selection.append("bouquetid IN (SELECT groupid FROM iptv_groups WHERE listid = ");
      selection.append(listId);
      selection.append(")");
      int deleted = database.delete("bouquets", selection.toString(), null);
      StringBuilder message = new StringBuilder();
      message.append("Removed bouquet entries with list id ");
      message.append(listId);
      message.append(" Result: ");
      message.append(deleted);
      AppController.log(message.toString(), false, false, false);
      message = new StringBuilder();
      message.append("bqid IN (SELECT groupid FROM iptv_groups WHERE listid = ");
      message.append(listId);
      message.append(")");
      deleted = database.delete("services", message.toString(), null);
      selection = new StringBuilder();
      selection.append("Removed service entries with list id ");
      selection.append(listId);
      selection.append(" Result: ");
      selection.append(deleted);
      AppController.log(selection.toString(), false, false, false);
      database.setTransactionSuccessful();
      database.endTransaction();
   }

   /**
    * A null id returns all groups, ordered by pos. Enabled is true only when the stored value is
    * exactly 1.
    */
   public final ArrayList getGroups(Integer groupId) {
      String selection;
      if (groupId != null) {
         StringBuilder builder = new StringBuilder();
         builder.append("groupid = ");
         builder.append(groupId);
         selection = builder.toString();
      } else {
         selection = null;
      }

      ArrayList groups = new ArrayList<>();
      Cursor cursor = this.database.query("iptv_groups", null, selection, null, null, null, "pos");

      try {
         cursor.moveToFirst();

         while (!cursor.isAfterLast()) {
            UpdateRunnable group = new UpdateRunnable();
            group.groupId = cursor.getInt(cursor.getColumnIndex("groupid"));
            group.name = cursor.getString(cursor.getColumnIndex("name"));
            group.pos = cursor.getInt(cursor.getColumnIndex("pos"));
            group.listId = cursor.getInt(cursor.getColumnIndex("listid"));
            boolean enabled;
            if (cursor.getInt(cursor.getColumnIndex("enabled")) == 1) {
               enabled = true;
            } else {
               enabled = false;
            }

            group.enabled = enabled;
            groups.add(group);
            cursor.moveToNext();
         }
      } finally {
         if (!cursor.isClosed()) {
            cursor.close();
         }
      }

      groups.size();
      return groups;
   }

   /**
    * Replaces the now/next events of one bouquet. An empty list returns at once and deletes
    * nothing.
    */
   public final void saveNowNextEvents(List<EpgEvent> events, ServiceList bouquet, String fallbackTitle, boolean useAlternatePid) {
      if (events.size() > 0) {
         AppController.log(c_2.c("saveEventsNowToDatabase ").append(events.size()).append(" for bq ").append(bouquet.bouquetName).toString(), false, false, false);
         String selection = "bouquet=?";
         String[] selectionArgs = new String[]{stripBouquetSuffix(bouquet.bouquetName)};
         if ("Movie".equalsIgnoreCase(bouquet.bouquetName)) {
            selection = "bouquet = ?";
            selectionArgs = new String[]{String.valueOf(bouquet)};
         }

         // The delete and the inserted rows use the same pid rule, either 999 or the other profile
         // id when it is not 0. This way only this profile's rows are replaced.
         if (useAlternatePid) {
            selection = c_2.b(selection, " AND pid = 999");
         } else if (Preferences.init(this.context).getOtherProfileId() != 0) {
            selection = android.support.v4.media.d_2.a(selection, " AND pid = ").append(Preferences.init(this.context).getOtherProfileId()).toString();
         }

         this.database.beginTransactionNonExclusive();

         try {
            AppController.log("saveEventsNowToDatabase deleted " + this.database.delete("events", selection, selectionArgs), false, false, false);
         } catch (Exception e) {
            AppController.log(e.getMessage(), false, false, false);
         }

         Date now = new Date();
         ArrayList<ContentValues> rows = new ArrayList<>();

         for (int i = 0; i < events.size(); ++i) {
            EpgEvent event = events.get(i);
            ContentValues values = new ContentValues();
            if (useAlternatePid) {
               values.put("pid", 999);
            } else if (Preferences.init(this.context).getOtherProfileId() != 0) {
               values.put("pid", Preferences.init(this.context).getOtherProfileId());
            }

            values.put("timestamp", getDateTimeParser().format(now));
            values.put("eventid", event.eventId);
            if (event.start != null) {
               values.put("start", getDateTimeParser().format(event.start));
            }

            if (event.end != null) {
               values.put("end", getDateTimeParser().format(event.end));
            }

            values.put("duration", event.duration / 60);
            values.put("currenttime", event.currentTime);
            // A title of "none" is replaced by fallbackTitle, and the same applies to the next
            // event's title.
            if ("none".equalsIgnoreCase(event.getTitle())) {
               values.put("title", fallbackTitle);
            } else {
               values.put("title", event.getTitle());
            }

            values.put("description", event.description);
            values.put("description_extended", event.descriptionExtended);
            values.put("serviceref", event.getReference());
            values.put("servicename", event.getServiceName());
            values.put("bouquet", bouquet.bouquetName);
            values.put("servicename", event.getServiceName());
            Integer genre = event.genre;
            if (genre != null) {
               values.put("genre", genre);
            }

            EpgEvent nextEvent = event.nextEvent;
            if (nextEvent != null) {
               if ("none".equalsIgnoreCase(nextEvent.getTitle())) {
                  values.put("nextevent_title", fallbackTitle);
               } else {
                  values.put("nextevent_title", event.nextEvent.getTitle());
               }
            }

            // Events whose service name is "<n/a>" are not stored.
            if (!"<n/a>".equals(event.getServiceName())) {
               rows.add(values);
            }
         }

         for (ContentValues values : rows) {
            this.database.insert("events", null, values);
         }

         try {
            AppController.log("saveEventsNowToDatabase before transaction ", false, false, false);
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
            AppController.log("Written " + rows.size() + " entries to " + bouquet.bouquetName, false, false, false);
         } catch (Exception e) {
            androidx.constraintlayout.core.state.f_2.d(e, c_2.c("ERROR inserting now and next: "), false, false, false);
         }
      }
   }

   /**
    * The entries and their channel names are replaced in two separate transactions. Between them,
    * readers can see new entries with the old channel rows.
    */
   public final void saveHbbtvEntries(ArrayList entries) {
      entries.size();
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();

      try {
         database.delete("hbbtv", null, null);
         ArrayList<ContentValues> rows = new ArrayList<>();

         for (HbbtvEntry entry : (ArrayList<HbbtvEntry>) entries) {
            ContentValues values = new ContentValues();
            values.put("hbbtv_id", entry.hbbtvId);
            values.put("url", entry.url);
            values.put("title", entry.title);
            values.put("pos", entry.pos);
            values.put("picon", entry.picon);
            values.put("enabled", entry.enabled);
            values.put("html", entry.html);
            values.put("exp", entry.exp);
            values.put("enabled", entry.enabled);
            rows.add(values);
         }

         for (ContentValues values : rows) {
            database.insert("hbbtv", null, values);
         }
      } finally {
         database.setTransactionSuccessful();
         database.endTransaction();
      }

      database = this.database;
      database.beginTransactionNonExclusive();

      try {
         database.delete("hbbtv_channels", null, null);
         ArrayList<ContentValues> rows = new ArrayList<>();

         for (HbbtvEntry entry : (ArrayList<HbbtvEntry>) entries) {
            // Each channel name of an entry becomes its own row keyed by hbbtv_id.
            for (String channelName : entry.channelNames) {
               ContentValues values = new ContentValues();
               values.put("hbbtv_id", entry.hbbtvId);
               values.put("name", channelName);
               rows.add(values);
            }
         }

         for (ContentValues values : rows) {
            database.insert("hbbtv_channels", null, values);
         }
      } finally {
         database.setTransactionSuccessful();
         database.endTransaction();
      }
   }

   public final void clearCovers() {
      SQLiteDatabase database = this.database;
      Cursor cursor = database.query("movies", new String[]{"cover"}, "cover IS NOT NULL", null, null, null, null);

      try {
         // Movie covers are only reset when at least one movie has one. The cover table is emptied
         // in every case, outside any transaction.
         if (cursor.getCount() > 0) {
            database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.putNull("cover");
            database.update("movies", values, null, null);
            database.setTransactionSuccessful();
            database.endTransaction();
         }
      } finally {
         cursor.close();
      }

      database.delete("cover", null, null);
   }

   /**
    * A null id returns all lists, ordered by _id.
    */
   public final ArrayList getLists(Integer listId) {
      ArrayList lists = new ArrayList<>();
      String selection = null;
      if (listId != null) {
         StringBuilder builder = new StringBuilder();
         builder.append("listid = ");
         builder.append(listId);
         selection = builder.toString();
      }

      Cursor cursor = this.database.query("iptv_list", null, selection, null, null, null, "_id");

      try {
         cursor.moveToFirst();

         while (!cursor.isAfterLast()) {
            TaskRequest list = new TaskRequest();
            list.listId = cursor.getInt(cursor.getColumnIndex("listid"));
            list.name = cursor.getString(cursor.getColumnIndex("name"));
            list.url = cursor.getString(cursor.getColumnIndex("url"));
            boolean flag = true;
            // split_groups is true only for the value 1, while combine is true for any value that
            // is not 0.
            if (cursor.getInt(cursor.getColumnIndex("split_groups")) != 1) {
               flag = false;
            }

            list.splitGroups = flag;
            if (cursor.getInt(cursor.getColumnIndex("combine")) != 0) {
               flag = true;
            } else {
               flag = false;
            }

            list.combine = flag;
            list.updateInterval = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("update_interval")));
            list.user = cursor.getString(cursor.getColumnIndex("user"));

            try {
               // If the stored password cannot be decoded, pass is left unset and the list is
               // still returned.
               list.pass = PasswordCodec.decode(cursor.getString(cursor.getColumnIndex("pass")));
            } catch (Exception ignored) {
            }

            lists.add(list);
            cursor.moveToNext();
         }
      } finally {
         if (!cursor.isClosed()) {
            cursor.close();
         }
      }

      return lists;
   }

   /**
    * All channels are deleted before the new ones are written, so the table holds only the given
    * channels afterwards.
    */
   public final void saveIptvChannels(ArrayList channels) {
      channels.size();
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();
      database.delete("iptv_channels", null, null);
      database.setTransactionSuccessful();
      database.endTransaction();
      ArrayList<ContentValues> rows = new ArrayList<>();
      int nextId = this.queryMax("channel_id", "iptv_channels") + 1;
      int saved = 0;

      for (ChipRunnable channel : (ArrayList<ChipRunnable>) channels) {
         ContentValues values = new ContentValues();
         // Text values are escaped before storing. In the url, "%3A" is turned back into ":" after
         // escaping.
         values.put("name", escapeSqlString(channel.name));
         values.put("tvg_name", escapeSqlString(channel.tvgName));
         values.put("tvg_id", escapeSqlString(channel.tvgId));
         values.put("enabled", channel.enabled);
         values.put("url", escapeSqlString(channel.url).replace("%3A", ":"));
         values.put("piconurl", escapeSqlString(channel.piconUrl));
         values.put("group_id", channel.groupId);
         values.put("pos", channel.pos);
         values.put("fav_link", channel.favLink);
         // Channels without an id get the next free one
         Integer channelId;
         if (channel.channelId != null) {
            channelId = channel.channelId;
         } else {
            channelId = nextId++;
         }

         values.put("channel_id", channelId);
         // The assigned id is written back to the channel object, so callers can see ids given
         // here.
         channel.channelId = channelId;
         rows.add(values);
         // Rows are inserted in batches of 100. The cumulative count is reported before each
         // batch, for example 100, 200 and 300 for 350 channels. The last 50 are inserted after
         // the loop without a report.
         if (rows.size() >= 100) {
            saved += 100;
            AppController.getInstance(this.context).saveLocations(saved, "IPTV_CHANNEL_PROGRESS");
            this.insertRows("iptv_channels", rows);
            rows.clear();
         }
      }

      // Inserts whatever is left after the last full batch, which may be nothing.
      this.insertRows("iptv_channels", rows);
   }

   public final void clearDefaultServices() {
      SQLiteDatabase database = this.database;
      database.beginTransactionNonExclusive();

      try {
         database.delete("default_services", null, null);
      } finally {
         database.setTransactionSuccessful();
         database.endTransaction();
      }
   }

   public final ArrayList getDvrConfigs() {
      ArrayList configs = new ArrayList<>();

      try {
         // DVR configs are key/value rows of type DVRCONFIG, ordered by value. Any error ends the
         // read and returns the entries read so far.
         Cursor cursor = this.database.query("keyvalue", null, "type = 'DVRCONFIG'", null, null, null, "value");

         try {
            int keyIndex = cursor.getColumnIndex("key");
            int valueIndex = cursor.getColumnIndex("value");
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
               ProfileEntry entry = new ProfileEntry();
               entry.key = cursor.getString(keyIndex);
               entry.value = cursor.getString(valueIndex);
               configs.add(entry);
               cursor.moveToNext();
            }
         } finally {
            cursor.close();
         }
      } catch (Exception ignored) {
      }

      return configs;
   }
}
