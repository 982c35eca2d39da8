package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.support.v4.media.c_2;

import app.epg.AppController;
import app.model.EpgEvent;
import app.model.ChannelEntry;
import app.model.ChannelFlags;
import app.model.ServiceList;

import util.DateParser;

import format.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;

import main.Preferences;

import app.epg.search.EpgSearchQuery;

import autotimer.AutoTimerFilter;

public final class DatabaseHelper extends SQLiteOpenHelper {
   public static DateFormatter dateTimeFormatter = null;
   public static DateFormatter utcDateTimeFormatter = null;
   public SQLiteDatabase database;
   public ArrayList<ServiceList> bouquets = null;
   public final HashSet hashSet = new HashSet<>();
   public final Context context;

   /*
    *
    *  Database operations
    *
    */

   public final synchronized void updateChannels(ArrayList groupIds) {
      AppController.getInstance(this.context).saveLocations(groupIds.size(), "IPTV_GROUP_STARTED");
      AppController.log("IPTV updateIPTVChannels for Ids " + joinIds(groupIds, false), false, false, false);
      ArrayList bouquetNames = new ArrayList();
      HashMap listGroups = new HashMap();
      Iterator groupIdIterator = groupIds.iterator();
      int progress = 0;

      while(groupIdIterator.hasNext()) {
         Integer groupId = (Integer)groupIdIterator.next();
         AppController controller = AppController.getInstance(this.context);
         progress = progress + 1;
         // Progress reports the zero-based index of the group now being processed.
         controller.saveLocations(progress - 1, "IPTV_GROUP_PROGRESS");
         ArrayList entries = this.getGroups(groupId);
         // Each group id is expected to yield exactly one entry. Other counts are only logged, and
         // every returned entry is still processed.
         if (entries.size() != 1) {
            AppController.logWarning("IPTV groupId " + groupId + " resulted in different size " + entries.size());
         }

         Iterator entryIterator = entries.iterator();

         while(entryIterator.hasNext()) {
            ChannelEntry entry = (ChannelEntry)entryIterator.next();
            // Lists that do not split their groups collect all groups into one bouquet
            if (this.getLists(entry.listId).size() > 0 && !((ChannelFlags)this.getLists(entry.listId).get(0)).splitGroups) {
               if (!listGroups.containsKey(entry.listId)) {
                  listGroups.put(entry.listId, new ArrayList());
               }

               ((List)listGroups.get(entry.listId)).add(entry);
            } else if (entry.enabled) {
               ServiceList serviceList = new ServiceList(10000);
               serviceList.setBouquetName(entry.name);
               serviceList.id = String.valueOf(entry.groupId);
               serviceList.position = entry.position;
               ArrayList lists = this.getLists(entry.listId);
               boolean channelOption;
               // The channel option is honoured only when exactly one list row matches. Otherwise
               // it defaults to false.
               if (lists.size() == 1) {
                  channelOption = ((ChannelFlags)lists.get(0)).channelOption;
               } else {
                  channelOption = false;
               }

               serviceList.replaceServices(this.getChannels(groupId, entry, channelOption));
               // Each enabled split group is saved as its own bouquet right away, keyed by its
               // group id.
               this.saveBouquetsAndServices(0, Collections.singletonList(serviceList), true, true);
               bouquetNames.add(serviceList.bouquetName);
            }
         }
      }

      listGroups.size();
      Iterator groupIterator = listGroups.entrySet().iterator();

      Integer firstGroupId;
      // HashMap iteration gives no fixed order, so combined bouquets are saved in arbitrary order.
      while(groupIterator.hasNext()) {
         Entry mapEntry = (Entry)groupIterator.next();
         ArrayList services = new ArrayList();
         // get(0) cannot fail here, because an entry reaches listGroups only after getLists
         // returned a non-empty result.
         ChannelFlags listFlags = (ChannelFlags)this.getLists((Integer)mapEntry.getKey()).get(0);
         firstGroupId = null;
         Integer position = firstGroupId;
         Iterator channelIterator = ((List)mapEntry.getValue()).iterator();

         while(channelIterator.hasNext()) {
            ChannelEntry channel = (ChannelEntry)channelIterator.next();
            // The combined bouquet takes its id and position from the first channel entry of the
            // list. Every list in the map holds at least one entry.
            if (firstGroupId == null) {
               firstGroupId = channel.groupId;
               position = channel.position;
            }

            Integer channelGroupId = channel.groupId;
            ArrayList channelLists = this.getLists(channel.listId);
            boolean channelOption;
            if (channelLists.size() == 1) {
               channelOption = ((ChannelFlags)channelLists.get(0)).channelOption;
            } else {
               channelOption = false;
            }

            services.addAll(this.getChannels(channelGroupId, channel, channelOption));
         }

         ServiceList bouquet = new ServiceList(10000);
         bouquet.setBouquetName(listFlags.name);
         bouquet.id = String.valueOf(firstGroupId);
         bouquet.position = position;
         bouquet.replaceServices(services);
         this.saveBouquetsAndServices(0, Collections.singletonList(bouquet), true, true);
         bouquetNames.add(bouquet.bouquetName);
      }

      AppController.log("IPTV updateIPTV save finished", false, false, false);
      // The EPG is reset only after all bouquets are saved, so it reloads against the new bouquet
      // set.
      AppController.getInstance(this.context).resetEpg();
      ArrayList matchingBouquets = new ArrayList();
      Iterator bouquetIterator = AppController.getInstance(this.context).loadBouquets(0, false, true).iterator();

      while(bouquetIterator.hasNext()) {
         ServiceList savedBouquet = (ServiceList)bouquetIterator.next();
         if (bouquetNames.contains(savedBouquet.bouquetName)) {
            matchingBouquets.add(savedBouquet);
         }
      }

      // This counts the bouquets saved in this run, not those found again on reload.
      AppController.log("IPTV updateIPTV save finished with bqs " + bouquetNames.size(), false, false, false);
   }

   public final String buildWhereClause(EpgSearchQuery query, boolean excludeScheduled) {
      StringBuilder builder = new StringBuilder();
      String searchText = escapeSqlString(query.searchText);
      int index = 0;
      String value;
      // Mode 3 splits the text on commas and ORs one group per term. For example "a,b" without
      // descriptions gives ((title LIKE "%a%") OR (title LIKE "%b%") ) AND.
      if (query.matchMode == 3) {
         builder.append("(");

         for(String term : searchText.split(",")) {
            if (index > 0) {
               builder.append(" OR ");
            }

            builder.append("(");
            if (query.searchDescription) {
               builder.append("(");
               builder.append("description");
               builder.append(" LIKE \"%");
               builder.append(escapeSqlString(term));
               builder.append("%\" OR ");
               builder.append("description_extended");
               builder.append(" LIKE \"%");
               builder.append(escapeSqlString(term));
               builder.append("%\") OR ");
            }

            builder.append("title");
            builder.append(" LIKE \"%");
            builder.append(escapeSqlString(term));
            builder.append("%\"");
            builder.append(") ");
            ++index;
         }

         builder.append(") AND ");
      } else {
         builder.append("(");
         if (query.searchDescription) {
            builder.append("(");
            builder.append("description");
            builder.append(" LIKE \"%");
            builder.append(escapeSqlString(searchText));
            builder.append("%\" OR ");
            builder.append("description_extended");
            builder.append(" LIKE \"%");
            builder.append(escapeSqlString(searchText));
            builder.append("%\") OR ");
         }

         // Mode 0 matches the title anywhere, 1 matches it as a prefix, and 2 requires the whole
         // title to be equal.
         index = query.matchMode;
         if (index == 0) {
            builder.append("title");
            builder.append(" LIKE \"%");
            builder.append(escapeSqlString(searchText));
            builder.append("%\"");
         } else if (index == 1) {
            builder.append("title");
            builder.append(" LIKE \"");
            builder.append(escapeSqlString(searchText));
            builder.append("%\"");
         } else if (index == 2) {
            builder.append("title");
            builder.append(" = \"");
            builder.append(escapeSqlString(searchText));
            builder.append("\"");
         }

         builder.append(") AND ");
      }

      // Events that have already ended are excluded, using the local date-time format.
      builder.append("end");
      builder.append(" >= \"");
      builder.append(getDateTimeParser().format(new Date()));
      builder.append("\"");
      if (query.isTimeSpanEnabled()) {
         try {
            // Both bounds are parsed and re-formatted with the same time pattern, so a plain
            // string comparison orders them correctly and matches SQLite TIME() output.
            String timeFrom = getTimeFormat().format(DateParser.parseDate(query.timeFrom, new String[]{getTimeFormat().printer.pattern}));
            String timeTo = getTimeFormat().format(DateParser.parseDate(query.timeTo, new String[]{getTimeFormat().printer.pattern}));
            // When the span wraps past midnight, starts outside the gap are kept. For example
            // 22:00 to 02:00 drops only starts strictly between 02:00 and 22:00. Equal bounds also
            // land here and add no time restriction, because nothing is both above and below the
            // same time.
            if (timeFrom.compareTo(timeTo) < 0) {
               builder.append(" AND TIME(");
               builder.append("start");
               builder.append(") >= \"");
               builder.append(timeFrom);
               builder.append("\" AND TIME(");
               builder.append("start");
               builder.append(") <= \"");
               builder.append(timeTo);
               builder.append("\"");
            } else {
               // Time span wraps around midnight
               builder.append(" AND NOT (TIME(");
               builder.append("start");
               builder.append(") > \"");
               builder.append(timeTo);
               builder.append("\" AND TIME(");
               builder.append("start");
               builder.append(") < \"");
               builder.append(timeFrom);
               builder.append("\")");
            }
         } catch (Exception exception) {
            StringBuilder message = c_2.c("Time formatting problem TIME: ");
            message.append(exception.getMessage());
            message.append("Values: ");
            message.append(query.timeFrom);
            message.append(" / ");
            androidx.constraintlayout.core.state.f_2.f(message, query.timeTo, false, false, false);
         }
      }

      boolean hasDate;
      // A date range applies only when dateFrom is non-empty. The upper bound is added only when
      // an end date exists.
      if (query.dateFrom != null && query.dateFrom.length() > 0) {
         hasDate = true;
      } else {
         hasDate = false;
      }

      if (hasDate) {
         try {
            value = getDateTimeParser().format(query.getStartDate());
            builder.append(" AND ");
            builder.append("start");
            builder.append(" >= \"");
            builder.append(value);
            builder.append("\"");
            if (query.getEndDate() != null) {
               value = getDateTimeParser().format(query.getEndDate());
               builder.append(" AND ");
               builder.append("start");
               builder.append(" <= \"");
               builder.append(value);
               builder.append("\"");
            }
         } catch (Exception exception) {
            AppController.log(c_2.c("Time formatting problem DATE: ").append(exception.getMessage()).append("Values: ").append(query.getEndDate()).append(" / ").append(query.getStartDate()).toString(), false, false, false);
         }
      }

      if (query.serviceRefs.size() > 0) {
         android.support.v4.media.b_2.g(builder, " AND ", "serviceref", " IN (");
         builder.append(joinQuotedStrings(query.serviceRefs));
         builder.append(")");
      }

      if (query.bouquetIds.size() > 0) {
         ArrayList bouquetNames = new ArrayList();

         // Ids that resolve to no bouquet are dropped. If none resolve, no bouquet restriction is
         // added at all.
         for(String bouquetId : query.bouquetIds) {
            ServiceList bouquet = AppController.getInstance(this.context).findBouquetById(bouquetId);
            if (bouquet != null) {
               bouquetNames.add(bouquet.bouquetName);
            }
         }

         if (bouquetNames.size() > 0) {
            builder.append(" AND ");
            builder.append("bouquet");
            builder.append(" IN (");
            builder.append(joinQuotedStrings(bouquetNames));
            builder.append(")");
         }
      }

      // Text include filters are ANDed together. Day filters (type 3) are collected and ORed among
      // themselves, then ANDed with the text filters. For example title "a" plus two day filters
      // gives (title LIKE "%a%" AND (d1 OR d2)).
      if (query.includeFilters.size() > 0) {
         builder.append(" AND (");
         ArrayList<AutoTimerFilter> dayFilters = new ArrayList<>();
         index = 0;

         for(AutoTimerFilter filter : query.includeFilters) {
            // Type 3 filters add no connector and do not advance index, so the ANDs count only
            // text filters.
            if (index > 0 && filter.getType() != 3) {
               builder.append(" AND ");
            }

            if (filter.getType() == 0) {
               builder.append("title");
               builder.append(" LIKE \"%");
               builder.append(escapeSqlString(filter.getValue()));
               builder.append("%\"");
               ++index;
            } else if (filter.getType() == 1) {
               builder.append("description_extended");
               builder.append(" LIKE \"%");
               builder.append(escapeSqlString(filter.getValue()));
               builder.append("%\"");
               ++index;
            } else if (filter.getType() == 2) {
               builder.append("description");
               builder.append(" LIKE \"%");
               builder.append(escapeSqlString(filter.getValue()));
               builder.append("%\"");
               ++index;
            } else if (filter.getType() == 3) {
               dayFilters.add(filter);
            }
         }

         if (dayFilters.size() > 0) {
            // The extra parentheses are needed only when text filters precede the day filters.
            // Otherwise the surrounding " AND (" already groups the OR chain.
            if (index > 0) {
               builder.append(" AND (");
            }

            int dayIndex = 0;

            for(AutoTimerFilter dayFilter : dayFilters) {
               if (dayIndex > 0) {
                  builder.append(" OR ");
               }

               value = buildDayFilter(dayFilter.getValue());
               // An empty day clause becomes an always-true term so the OR or NOT chain stays
               // valid SQL.
               if (value != null && value.trim().length() > 0) {
                  builder.append(value);
               } else {
                  builder.append("1==1 ");
               }

               ++dayIndex;
            }

            if (index > 0) {
               builder.append(")");
            }
         }

         builder.append(" )");
      }

      if (query.excludeFilters.size() > 0) {
         builder.append(" AND (");
         index = 0;

         // Every exclude filter advances index, so all exclusions, including negated day clauses,
         // are ANDed.
         for(AutoTimerFilter filter : query.excludeFilters) {
            if (index > 0) {
               builder.append(" AND ");
            }

            if (filter.getType() == 0) {
               builder.append("title");
               builder.append(" NOT LIKE \"%");
               builder.append(escapeSqlString(filter.getValue()));
               builder.append("%\"");
            } else if (filter.getType() == 1) {
               builder.append("description_extended");
               builder.append(" NOT LIKE \"%");
               builder.append(escapeSqlString(filter.getValue()));
               builder.append("%\"");
            } else if (filter.getType() == 2) {
               builder.append("description");
               builder.append(" NOT LIKE \"%");
               builder.append(escapeSqlString(filter.getValue()));
               builder.append("%\"");
            } else if (filter.getType() == 3) {
               String dayClause = buildDayFilter(filter.getValue());
               if (dayClause != null && dayClause.trim().length() > 0) {
                  builder.append(" NOT ");
                  builder.append(dayClause);
               } else {
                  builder.append("1==1 ");
               }
            }

            ++index;
         }

         builder.append(" )");
      }

      // Starts are compared here against the current time in the UTC format, separately from the
      // local end check above.
      value = getDateTimeParserUtc().format(new Date());
      builder.append(" AND start > \"");
      builder.append(value);
      builder.append("\" ");
      if (excludeScheduled) {
         builder.append(" AND sr IS NULL ");
      }

      // The profile-dependent clause is always appended last, after all other conditions.
      builder.append(this.getOrderSuffix(false));
      return builder.toString();
   }

   public static Locale getLocale() {
      // "de" is used when no language is stored.
      return new Locale(Preferences.getInstance().getString("language_id", "de"));
   }

   public final Cursor queryByService(int mode, String serviceRef, String title, String orderBy, boolean flag) {
      return this.queryMovies(serviceRef, mode, title, Preferences.init(this.context).getOtherProfileId(), flag, orderBy);
   }

   public final Cursor queryEvents(Date date, ServiceList bouquet) {
      return this.queryEpgOverview(date, bouquet, false);
   }

   public final Cursor queryEventsSorted(EpgSearchQuery query, int sortMode, boolean excludeScheduled) {
      // A null query yields a null cursor rather than an empty one.
      if (query == null) {
         return null;
      } else {
         String orderBy = "start,title";
         if (sortMode == 1) {
            orderBy = "start DESC,title";
         } else if (sortMode == 2) {
            orderBy = "title";
         } else if (sortMode == 3) {
            orderBy = "title DESC";
         } else if (sortMode == 4) {
            orderBy = "servicename,title";
         } else if (sortMode == 5) {
            orderBy = "servicename DESC,title";
         }

         // Grouping by eventid returns each event once even when several rows share it. Sort modes
         // outside 1 to 5 fall back to start,title.
         return this.database.query("events", null, this.buildWhereClause(query, excludeScheduled), null, "eventid", null, orderBy);
      }
   }

   public final Cursor queryChannels() {
      // Channels are returned in their stored pos order.
      return this.database.query("iptv_channels", null, null, null, null, null, "pos");
   }

   public final Cursor queryEpg() {
      return this.database.query("iptv_epg", null, null, null, null, null, null);
   }

   public final Cursor queryGroups() {
      return this.database.query("iptv_groups", null, null, null, null, null, null);
   }

   public final Cursor queryLists() {
      return this.database.query("iptv_list", null, null, null, null, null, null);
   }

   public final Cursor queryServices() {
      return this.database.query("services", null, null, null, null, null, null);
   }

   public final String getOrderSuffix(boolean includeExtra) {
      return buildPidWhereClause(Preferences.init(this.context).getOtherProfileId(), true, includeExtra);
   }
   public final ArrayList getAllLists() {
      return this.getLists(null);
   }

   public final EpgEvent getBouquet(String key) {
      return this.findMovie(key, null);
   }

   public final int updateBitmap(String name, Bitmap bitmap) {
      return this.savePicon(name, bitmap, true);
   }

   public final void updateMovieGroups() {
      this.database.beginTransactionNonExclusive();

      try {
         // Each movie row is updated by matching file, title and timestamp together. Its group
         // title is the title with episode info stripped.
         Cursor cursor = this.queryMovieTitles(0, null, null);
         int fileColumn = cursor.getColumnIndex("servicereffile");
         int titleColumn = cursor.getColumnIndex("title");
         int timestampColumn = cursor.getColumnIndex("timestamp");
         cursor.moveToFirst();

         while(!cursor.isAfterLast()) {
            String serviceRefFile = cursor.getString(fileColumn);
            String title = cursor.getString(titleColumn);
            String timestamp = cursor.getString(timestampColumn);
            StringBuilder builder = new StringBuilder();
            builder.append("UPDATE ");
            builder.append("movies");
            builder.append(" SET ");
            builder.append("grouptitle");
            builder.append(" = '");
            builder.append(escapeSqlString(AppController.stripEpisodeInfo(title)));
            builder.append("' ");
            builder.append("WHERE servicereffile = '");
            builder.append(escapeSqlString(serviceRefFile));
            builder.append("' ");
            builder.append("AND title = '");
            builder.append(escapeSqlString(title));
            builder.append("' ");
            builder.append("AND timestamp = '");
            builder.append(escapeSqlString(timestamp));
            builder.append("' ");

            // A failing update is logged and skipped, so one bad row does not stop the remaining
            // movies from being regrouped.
            try {
               this.database.execSQL(builder.toString());
            } catch (Exception exception) {
               AppController.logWarning(exception.getMessage());
            }

            cursor.moveToNext();
         }

         if (!cursor.isClosed()) {
            cursor.close();
         }
      } finally {
         // This runs in finally, so the transaction is always committed. Rows updated before an
         // exception thrown outside the per-row catch are kept.
         this.database.setTransactionSuccessful();
         this.database.endTransaction();
      }

      AppController.log("updateMovieGroups finished", false, false, false);
   }
}
