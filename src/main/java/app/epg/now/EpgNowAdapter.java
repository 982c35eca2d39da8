/*
 * Fills a RecyclerView with one EPG event per service, for one of several time views chosen by the
 * RecyclerView's id: the earliest event starting in the next four hours, prime time, the current
 * moment, or an entry of the overview list. queryCursor runs the SQL for that view, records the
 * reference time in listCalendar and, when channel numbers are shown, the positions of marker
 * rows; getColumnMap and createEvent turn cursor rows into EpgEvent objects. onPageChanged copies
 * listCalendar into calendar, which isLoading compares with the clock, and queues one delayed data
 * update per service that arrived without a title. onBindViewHolder renders marker, placeholder,
 * missing-EPG and normal rows, resetting the heights, texts and visibilities a recycled holder may
 * carry over. refreshAt saves the scroll position, takes a fresh current time and reloads the
 * page.
 */
package app.epg.now;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.database.DatabaseHelper;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.list.BaseEpgAdapter;
import app.epg.list.BaseEPGPagerAdapter;
import app.epg.list.CursorItem;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.DatedMessage;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.task.DataUpdateTask;
import app.task.TaskManager;

import app.util.DateParser;

import de.zenrotec.dreamepg.player.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public final class EpgNowAdapter extends BaseEpgAdapter<EpgNowAdapter.EventViewHolder> {
    /**
     * Positions of marker rows in the last cursor, added in ascending order. queryCursor rebuilds
     * it only when channel numbers are shown, and it is null until then; onBindViewHolder
     * subtracts the markers above a row from that row's channel number.
     */
    public ArrayList skipPositions;
    /**
     * Service refs for which onPageChanged has already queued a data update. Each ref is checked
     * before it is added, so within this adapter a service is requested at most once.
     */
    public final ArrayList notifiedIds;
    /**
     * Bouquet whose services the queries cover; in the four-hour view it is matched by eventId
     * against the bouquet list to find the bqid to filter on.
     */
    public final ServiceList service;
    public final Activity activity2;
    /**
     * Localized labels are read from resources once, in the constructor, and reused for every row.
     */
    public final String noEpgText;
    public final String noEpgDummyText;
    public final String afterText;
    /**
     * Moment used to decide whether an event is running, for the stream button and the progress
     * bar; it is taken in the constructor and renewed in refreshAt.
     */
    public Date currentTime;
    /**
     * Reference time of the last query, written by queryCursor and copied into calendar by
     * onPageChanged; it can be null when the query found no usable time.
     */
    public Calendar listCalendar;
    public final String oclockText;
    public final String minutesShortText;
    public final String noDescText;
    /**
     * These display switches are read from preferences in the constructor.
     */
    public boolean showAfter;
    public boolean showProgress;
    public boolean showChannelNumber;
    public boolean showChannelName;
    public boolean showStreamButton;
    public int piconSize;
    /**
     * The RecyclerView's id, which selects the query in queryCursor: 0 for events starting in the
     * next four hours, 1 for prime time, 2 for now, and above 2 for an overview list entry; a
     * negative id runs no query.
     */
    public final int viewId;
    /**
     * Read once here, while onPageChanged reads the same preference again on every page change;
     * this copy decides how missing-EPG rows are bound.
     */
    public final boolean smartUpdate;
    public final int itemLayoutRes = R.layout.listitem_event;
    /**
     * Width given to marker labels, taken from the screen width AppController reports.
     */
    public final int markerWidth;
    /**
     * The list this adapter fills; its id becomes viewId and its position is what refreshAt saves.
     */
    public final RecyclerView recyclerView2;

    /**
     * Column positions resolved once per cursor by getColumnMap, so createEvent can read each row
     * by index instead of by name.
     */
    public static final class ColumnIndices implements CursorItem {
        public int titleIndex;
        public int startIndex;
        public int endIndex;
        public int serviceRefIndex;
        public int durationIndex;
        public int serviceNameIndex;
        public int descriptionIndex;
        public int extendedDescriptionIndex;
        public int currentTimeIndex;
        public int eventIdIndex;
        public int nextTitleIndex;
        public int movieIndex;
        public int timerIndex;
        public int genreIndex;
    }

    /**
     * Holds the views of one listitem_event row, each looked up once when the holder is created.
     */
    public static final class EventViewHolder extends RecyclerView.ViewHolder {
        public final TextView eventNameLabel;
        public final TextView markerLabel;
        public final TextView timeLabel;
        public final TextView afterLabel;
        public final TextView afterLabel2;
        public final ImageButton logoImage;
        public final Button logoButton;
        public final ImageButton timerButton;
        public final View placeHolder;
        public final ProgressBar progressBar;
        public final LinearLayout leftLayout;
        public final View middleLayout;
        public final TextView channelName;
        public final ImageButton movieButton;
        public final ImageButton streamButton;

        public EventViewHolder(@NonNull View itemView) {
            super(itemView);
            eventNameLabel = itemView.findViewById(R.id.eventNameLabel);
            markerLabel = itemView.findViewById(R.id.textViewMarker);
            timeLabel = itemView.findViewById(R.id.eventTimeLabel);
            afterLabel = itemView.findViewById(R.id.eventAfterlabel);
            afterLabel2 = itemView.findViewById(R.id.eventAfterlabel2);
            logoImage = itemView.findViewById(R.id.imageButtonLogo);
            logoButton = itemView.findViewById(R.id.buttonLogo);
            timerButton = itemView.findViewById(R.id.imageButtonTimer);
            placeHolder = itemView.findViewById(R.id.placeHolderView);
            progressBar = itemView.findViewById(R.id.progressBarEvent);
            leftLayout = itemView.findViewById(R.id.layoutLeft);
            middleLayout = itemView.findViewById(R.id.layoutMiddle);
            channelName = itemView.findViewById(R.id.channelName);
            movieButton = itemView.findViewById(R.id.imageButtonMovieMini);
            streamButton = itemView.findViewById(R.id.imageButtonStream);
        }
    }

    /**
     * Reads labels and display preferences, then loads the first page; every field is assigned
     * before reloadPage runs at the end. The showChannelNumber argument goes only to that first
     * reloadPage, while the field of the same name comes from the show_channel_number preference.
     */
    public EpgNowAdapter(Activity activity2, EpgNowFragment fileFragment, RecyclerView parentRecyclerView, ServiceList serviceList, DiffUtil.ItemCallback<EpgEvent> bouquetChangeListener, boolean showChannelNumber, BaseEPGPagerAdapter chipRunnable, int layoutType) {
        super(activity2, fileFragment, parentRecyclerView, bouquetChangeListener, chipRunnable, layoutType);
        this.notifiedIds = new ArrayList();
        this.skipPositions = null;
        // Overwritten from the show_stream_button preference a few lines below.
        this.showStreamButton = true;
        // Key under which refreshAt saves the scroll position.
        this.bouquetKey = "EPGNow";
        this.service = serviceList;
        this.activity2 = activity2;
        this.markerWidth = AppController.getInstanceWithoutContext().getScreenWidth();
        this.noEpgText = activity2.getString(R.string.no_epg_data);
        this.noEpgDummyText = activity2.getString(R.string.no_epg_data_dummy);
        this.afterText = activity2.getString(R.string.after2);
        this.oclockText = activity2.getString(R.string.oclock);
        this.minutesShortText = activity2.getString(R.string.minutes_short);
        this.noDescText = activity2.getString(R.string.no_desc);
        this.showAfter = Preferences.init(activity2).getBoolean2("check_show_after", true);
        this.showProgress = Preferences.init(activity2).getBoolean2("check_show_progress", true);
        this.showChannelNumber = Preferences.init(activity2).getBoolean2("show_channel_number", false);
        this.showChannelName = Preferences.init(activity2).getBoolean2("show_channel_name", false);
        this.piconSize = Preferences.init(activity2).getInteger(0, "picon_size");
        this.showStreamButton = Preferences.init(DreamFragment.mainActivity).getBoolean2("show_stream_button", true);
        Date currentDate = AppController.getCurrentDate();
        this.currentTime = currentDate;
        this.smartUpdate = Preferences.init(activity2).getBoolean2("smart_update", true);
        this.viewId = parentRecyclerView.getId();
        this.recyclerView2 = parentRecyclerView;
        reloadPage(serviceList, null, showChannelNumber);
    }

    @Override
    public final int getEmptyTextRes() {
        return 0;
    }

    @Override
    public final View getListView() {
        return this.recyclerView2;
    }

    @Override
    public final String getSubtitle() {
        return this.activity2.getString(R.string.next_event_epg_now);
    }

    @Override
    public final String getTitle() {
        return this.activity2.getString(R.string.prev_event_epg_now);
    }

    /**
     * Reports whether calendar is out of date, depending on the RecyclerView id: for id 1 when
     * today's day of year (Calendar field 6) differs from calendar's, for ids 0 and 2 once the
     * clock has passed calendar, and false for other ids or when the view or calendar is null.
     * Example: with id 2 and calendar at the earliest end 21:00, it turns true just after 21:00.
     */
    @Override
    public final boolean isLoading() {
        View view = this.recyclerView2;
        return (view == null || this.calendar == null || view.getId() != 1) ? (view == null || this.calendar == null || view.getId() != 2) ? (view != null && this.calendar != null && view.getId() == 0 && new GregorianCalendar().after(this.calendar)) : new GregorianCalendar().after(this.calendar) : new GregorianCalendar().get(6) != this.calendar.get(6);
    }

    @Override
    public final boolean isSelectionMode() {
        return true;
    }

    /**
     * Resolves every column createEvent reads. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is missing, so the _id and bqid lookups, whose
     * indices are not kept, still require those columns in the cursor.
     */
    @Override
    public final CursorItem getColumnMap(Cursor cursor) {
        ColumnIndices columnIndices = new ColumnIndices();
        cursor.getColumnIndexOrThrow("_id");
        columnIndices.titleIndex = cursor.getColumnIndexOrThrow("title");
        columnIndices.startIndex = cursor.getColumnIndexOrThrow("start");
        columnIndices.endIndex = cursor.getColumnIndexOrThrow("end");
        columnIndices.serviceRefIndex = cursor.getColumnIndexOrThrow("serviceref");
        columnIndices.durationIndex = cursor.getColumnIndexOrThrow("duration");
        columnIndices.serviceNameIndex = cursor.getColumnIndexOrThrow("servicename");
        columnIndices.descriptionIndex = cursor.getColumnIndexOrThrow("description");
        columnIndices.extendedDescriptionIndex = cursor.getColumnIndexOrThrow("description_extended");
        columnIndices.currentTimeIndex = cursor.getColumnIndexOrThrow("currenttime");
        columnIndices.eventIdIndex = cursor.getColumnIndexOrThrow("eventid");
        columnIndices.nextTitleIndex = cursor.getColumnIndexOrThrow("nextevent_title");
        columnIndices.movieIndex = cursor.getColumnIndexOrThrow("movie");
        columnIndices.timerIndex = cursor.getColumnIndexOrThrow("timer");
        columnIndices.genreIndex = cursor.getColumnIndexOrThrow("genre");
        cursor.getColumnIndexOrThrow("bqid");
        return columnIndices;
    }

    /**
     * Markers get the theme's markerBackground drawable; every other row gets null.
     */
    @Override
    public final Drawable getItemBackground(EpgEvent event) {
        if (event.isMarker()) {
            return AppController.getInstance(DreamFragment.mainActivity).getThemeDrawable(R.attr.markerBackground);
        }
        return null;
    }

    /**
     * Builds one EpgEvent from the current cursor row. A start or end that parseStart cannot parse
     * is left unset rather than failing the row, and the sort date follows whatever start date
     * results.
     */
    @Override
    public final EpgEvent createEvent(Cursor cursor, CursorItem cursorItem) {
        EpgEvent epgEvent = new EpgEvent();
        ColumnIndices columnIndices = (ColumnIndices) cursorItem;
        epgEvent.currentTime = cursor.getString(columnIndices.currentTimeIndex);
        epgEvent.setTitle(cursor.getString(columnIndices.titleIndex));
        epgEvent.setDescription(cursor.getString(columnIndices.descriptionIndex));
        epgEvent.setExtendedDescription(cursor.getString(columnIndices.extendedDescriptionIndex));
        epgEvent.eventId = cursor.getString(columnIndices.eventIdIndex);
        epgEvent.picon = null;
        epgEvent.setServiceName(cursor.getString(columnIndices.serviceNameIndex));
        epgEvent.setServiceRef(cursor.getString(columnIndices.serviceRefIndex));
        epgEvent.nextTitle = cursor.getString(columnIndices.nextTitleIndex);
        epgEvent.movieFlag = cursor.getInt(columnIndices.movieIndex);
        epgEvent.timerFlag = cursor.getInt(columnIndices.timerIndex);
        epgEvent.genre = cursor.getInt(columnIndices.genreIndex);
        try {
            epgEvent.setStart(parseStart(cursor.getString(columnIndices.startIndex)));
        } catch (ParseException unused) {
        }
        // The duration column is passed on as a string; onBindViewHolder later reads item.duration
        // as seconds.
        epgEvent.setDuration(cursor.getString(columnIndices.durationIndex));
        try {
            epgEvent.setEnd(parseStart(cursor.getString(columnIndices.endIndex)));
        } catch (ParseException unused2) {
        }
        epgEvent.setSortDate(epgEvent.getStartDate());
        return epgEvent;
    }

    /**
     * Runs the query that viewId selects, stores the reference time in listCalendar and returns
     * the cursor; a negative viewId runs no query and returns null. The scans in the id 0 and id 2
     * branches leave the cursor after its last row, and only the marker scan at the end moves it
     * back to the first row.
     */
    @Override
    public final Cursor queryCursor() {
        Activity activity = this.activity;
        int listType = this.viewId;
        Calendar selectCalendar = null;
        Cursor cursor = null;
        if (listType == 0) {
            // Window from now with seconds zeroed (Calendar field 13) to four hours later (field
            // 11, hour of day); at 20:15:37 it spans 20:15:00 to 00:15:00 the next day.
            GregorianCalendar updateCalendar = new GregorianCalendar();
            updateCalendar.set(13, 0);
            Date time = updateCalendar.getTime();
            updateCalendar.add(11, 4);
            Date time2 = updateCalendar.getTime();
            AppController companion = AppController.getInstance(activity);
            ServiceList currentBouquet = this.service;
            Iterator<ServiceList> iterator = AppController.getInstance(companion.database.context).getBouquets().iterator();
            // Index of the current bouquet, or the number of bouquets if it is not in the list
            int bouquetIndex = 0;
            while (iterator.hasNext()) {
                ServiceList next = iterator.next();
                if (currentBouquet.eventId.equals(next.eventId)) {
                    break;
                }
                bouquetIndex++;
            }
            // When check_soon_all_bqs is on, the bqid filter is left out and events from all
            // bouquets qualify.
            boolean booleanForKey = Preferences.getInstance().getBoolean2("check_soon_all_bqs", false);
            // The same filter is used twice, in the subquery and in the outer query: events
            // starting at or after the window start and ending before the window end.
            StringBuilder where = new StringBuilder("(");
            where.append("start");
            where.append(" >= \"");
            where.append(DatabaseHelper.getDateTimeParser().format(time));
            where.append("\" AND ");
            where.append("end");
            where.append(" < ");
            where.append("\"");
            where.append(DatabaseHelper.getDateTimeParser().format(time2));
            where.append("\")");
            if (!booleanForKey) {
                where.append(" AND ");
                where.append("bqid");
                where.append("=");
                where.append(bouquetIndex);
                where.append(" ");
            }
            // The subquery groups by service ref and takes MIN(start) with an eventid; in SQLite a
            // bare column next to MIN comes from the row holding the minimum. Joining on eventid
            // then returns each service's earliest event in the window, sorted by start and then
            // _id.
            StringBuilder query = new StringBuilder("SELECT * FROM ");
            query.append("view_events_overview");
            query.append(" v INNER JOIN (");
            query.append(" SELECT MIN(");
            query.append("start");
            query.append(") AS mindate, ");
            query.append("eventid");
            query.append(" FROM ");
            query.append("view_events_overview");
            query.append("  WHERE ");
            query.append(where);
            query.append(" GROUP BY ");
            query.append("serviceref");
            query.append(") j ON v.");
            query.append("eventid");
            query.append(" = j.");
            query.append("eventid");
            query.append(" WHERE ");
            query.append(where);
            query.append(" GROUP BY v.");
            query.append("eventid");
            query.append(" ORDER BY v.");
            query.append("start");
            query.append(" ASC,");
            query.append("_id");
            cursor = companion.database.db.rawQuery(query.toString(), null);
            // Scans every row for the smallest start string, compared lexicographically; a null
            // start is replaced by the next value found. That start becomes listCalendar, so
            // isLoading for id 0 turns true once the first listed event is due.
            int columnIndex = cursor.getColumnIndex("start");
            cursor.moveToFirst();
            String minStart = null;
            while (!cursor.isAfterLast()) {
                String string = cursor.getString(columnIndex);
                if (minStart == null || (string != null && string.compareTo(minStart) < 0)) {
                    minStart = string;
                }
                cursor.moveToNext();
            }
            // If parsing fails, listCalendar keeps the moment of the query, since
            // Calendar.getInstance starts at the current time.
            if (minStart != null) {
                selectCalendar = Calendar.getInstance();
                try {
                    selectCalendar.setTime(DateParser.parse(minStart, DatabaseHelper.getDateTimeParser().parser.pattern));
                } catch (Exception unused) {
                }
            }
            this.listCalendar = selectCalendar;
            Preferences.getInstance().getBoolean2("check_soon_all_bqs", false);
        } else if (listType == 1) {
            // Prime time: the overview at the prime-time moment, which is also the time isLoading
            // compares by day of year.
            Calendar primeTimeCalendar = AppController.getInstance(activity).getPrimeTimeCalendar();
            Date date = primeTimeCalendar.getTime();
            cursor = AppController.getInstance(activity).database.queryEpgOverview(date, this.service, false);
            this.listCalendar = primeTimeCalendar;
        } else if (listType == 2) {
            // Now, with seconds and milliseconds zeroed (fields 13 and 14).
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            gregorianCalendar.set(13, 0);
            gregorianCalendar.set(14, 0);
            cursor = AppController.getInstance(activity).database.queryEpgOverview(gregorianCalendar.getTime(), this.service, false);
            try {
                // The earliest end among the running events becomes listCalendar, so isLoading
                // turns true as soon as the first of them finishes; ends at 21:00 and 21:30 give
                // 21:00. On an exception, selectCalendar stays null if no minimum was found, or
                // holds the current time if only the parse failed.
                int columnIndex2 = cursor.getColumnIndex("end");
                cursor.moveToFirst();
                String minEnd = null;
                while (!cursor.isAfterLast()) {
                    String string2 = cursor.getString(columnIndex2);
                    if (minEnd == null || (string2 != null && string2.compareTo(minEnd) < 0)) {
                        minEnd = string2;
                    }
                    cursor.moveToNext();
                }
                if (minEnd != null) {
                    selectCalendar = Calendar.getInstance();
                    selectCalendar.setTime(DateParser.parse(minEnd, DatabaseHelper.getDateTimeParser().parser.pattern));
                }
            } catch (Exception unused2) {
            }
            this.listCalendar = selectCalendar;
        } else if (listType > 2) {
            // Ids above 2 index the overview list; an id past its end falls back to the last
            // entry, so id 7 with five entries uses entry 4.
            List<DatedMessage> buildOverviewList = AppController.getInstance(activity).buildOverviewList(0, true, false, false);
            DatedMessage overviewEntry;
            if (buildOverviewList.size() > this.viewId) {
                overviewEntry = buildOverviewList.get(this.viewId);
            } else {
                overviewEntry = buildOverviewList.get(buildOverviewList.size() - 1);
            }
            cursor = AppController.getInstance(activity).database.queryEpgOverview(overviewEntry.timestamp, this.service, false);
            Calendar selectCalendar2 = Calendar.getInstance();
            this.listCalendar = selectCalendar2;
            selectCalendar2.setTime(overviewEntry.timestamp);
        }
        // Records the marker rows so channel numbers can skip them; positions count rows from the
        // first, in cursor order.
        if (this.showChannelNumber && cursor != null) {
            this.skipPositions = new ArrayList();
            cursor.moveToFirst();
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("serviceref");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("servicename");
            int position = 0;
            while (true) {
                if (cursor.isAfterLast()) {
                    break;
                }
                if (EpgEvent.isMarkerRef(cursor.getString(columnIndexOrThrow), cursor.getString(columnIndexOrThrow2))) {
                    this.skipPositions.add(Integer.valueOf(position));
                }
                position++;
                cursor.moveToNext();
            }
            cursor.moveToFirst();
        }
        return cursor;
    }

    @Override
    public final void setRowPosition(int i) {
        refreshAt(i, null);
    }

    @Override
    public final boolean isSameEvent(EpgEvent epgEvent, EpgEvent epgEvent2) {
        return super.isSameEvent(epgEvent, epgEvent2) || (epgEvent != null && epgEvent2 != null && epgEvent.getServiceRef() != null && epgEvent.getServiceRef().equals(epgEvent2.getServiceRef()) && epgEvent.getTitle() != null && epgEvent.getTitle().equals(epgEvent2.getTitle()) && epgEvent.getId() == epgEvent2.getId() && epgEvent.getStatus() == epgEvent2.getStatus());
    }

    /**
     * Refreshes row i, saves the scroll position under bouquetKey before the reload, renews
     * currentTime so running-event checks use the new moment, and reloads the page for the given
     * service item with showChannelNumber false.
     */
    public final void refreshAt(int i, ServiceItem serviceItem) {
        refreshRow(i);
        DreamFragment dreamFragment = this.host;
        RecyclerView recyclerView = this.recyclerView2;
        dreamFragment.getClass();
        DreamFragment.saveViewPosition(recyclerView, this.bouquetKey);
        this.currentTime = AppController.getCurrentDate();
        reloadPage(this.service, serviceItem, false);
    }

    @Override
    public final @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new EventViewHolder(LayoutInflater.from(this.activity).inflate(this.itemLayoutRes, viewGroup, false));
    }

    @Override
    public final void onPageChanged(int i, List<EpgEvent> list) {
        Calendar calendar = this.listCalendar;
        this.calendar = calendar;
        if (Preferences.init(this.activity2).getBoolean2("smart_update", true)) {
            for (EpgEvent epgEvent : list) {
                String title = epgEvent.title;
                // A service without any event (a marker too) comes with no title.
                if (title == null || "*****".equals(title)) {
                    title = "";
                }
                // A data update is queued with a 3000 ms delay, once per service ref, and never
                // for markers; the task is named EPG Update followed by the service name.
                if (title.length() == 0 && !this.notifiedIds.contains(epgEvent.getServiceRef()) && !epgEvent.isMarker()) {
                    epgEvent.getServiceName();
                    this.notifiedIds.add(epgEvent.getServiceRef());
                    String who = new StringBuilder("EPG Update ").append(epgEvent.getServiceName()).toString();
                    ServiceItem station = epgEvent.getSource();
                    DataUpdateTask dataUpdateTask = new DataUpdateTask(who, 5, station, false, false, false, true, false);
                    TaskManager.getInstanceWithContext(this.activity2).addTaskDelayed(dataUpdateTask, 3000);
                }
            }
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        boolean hasEpg;
        EventViewHolder holder = (EventViewHolder) viewHolder;
        EpgEvent item = getItem(i, true);
        // Marker rows collapse to zero height and carry the tag "MARKER". They
        // return before the background and stream button code.
        if (item.isMarker()) {
            String markerText = item.markerText;
            if (markerText == null) {
                markerText = "";
            }
            holder.markerLabel.setText(markerText);
            holder.eventNameLabel.setText("");
            holder.timeLabel.setText("");
            holder.afterLabel.setText("");
            holder.afterLabel2.setText("");
            holder.progressBar.setVisibility(View.GONE);
            holder.logoImage.setVisibility(View.GONE);
            holder.logoButton.setVisibility(View.GONE);
            holder.channelName.setVisibility(View.GONE);
            holder.timerButton.setVisibility(View.GONE);
            holder.movieButton.setVisibility(View.GONE);
            holder.streamButton.setVisibility(View.GONE);
            holder.markerLabel.setVisibility(View.GONE);
            holder.itemView.getLayoutParams().height = 0;
            holder.itemView.setTag("MARKER");
            return;
        }
        // Restores wrap-content height (-2) and clears the tag, since the holder may last have
        // shown a collapsed marker row.
        holder.itemView.getLayoutParams().height = -2;
        holder.itemView.setTag(null);
        // Placeholder rows blank every text, hide every control and return before the background
        // and stream button code.
        if (item.placeholder) {
            holder.eventNameLabel.setText("");
            holder.timeLabel.setText("");
            holder.afterLabel.setText("");
            holder.afterLabel2.setText("");
            holder.progressBar.setVisibility(View.GONE);
            holder.logoImage.setVisibility(View.GONE);
            holder.logoButton.setVisibility(View.GONE);
            holder.channelName.setVisibility(View.GONE);
            holder.timerButton.setVisibility(View.GONE);
            holder.movieButton.setVisibility(View.GONE);
            holder.streamButton.setVisibility(View.GONE);
            holder.markerLabel.setVisibility(View.GONE);
            return;
        } else {
            // When getWidthRes returns a value other than -1, that value sets the title size and
            // getLayoutType sets the other labels' sizes, both in sp.
            if (super.getWidthRes() != -1) {
                holder.eventNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, super.getWidthRes());
                holder.afterLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, super.getLayoutType());
                holder.afterLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, super.getLayoutType());
                holder.timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, super.getLayoutType());
            }
            String title = item.getTitle();
            // hasEpg is false for the dummy title *****, a null or empty title, or a title equal
            // to the no-EPG text; equals remembers the dummy case so the matching no-EPG text is
            // chosen later.
            boolean equals = "*****".equals(title);
            if (equals || title == null || title.length() <= 0 || title.equals(this.noEpgText)) {
                hasEpg = false;
            } else {
                hasEpg = true;
            }
            holder.eventNameLabel.setText(item.getTitle());
            // Hidden first because the holder may come from a row that showed it; the branches
            // below show it again when needed.
            holder.streamButton.setVisibility(View.GONE);
            if (hasEpg && !item.isMarker()) {
                boolean showMovie = this.showMovies && item.movieFlag == 1;
                boolean bindTimerButton = bindTimerButton(holder.timerButton, item, false);
                bindMovieButton(holder.movieButton, showMovie, item);
                // The stream button appears on every EPG row in the now view (id 2), and in other
                // views only while currentTime lies within the event.
                if (this.showStreamButton && (this.viewId == 2 || isInRange(this.currentTime, item.startDate, item.endDate))) {
                    holder.streamButton.setVisibility(View.VISIBLE);
                    bindTimerButton = true;
                }
                // The spacer is shown (0, VISIBLE) only when neither a timer button nor the stream
                // button took its place; otherwise it is hidden (8, GONE).
                holder.placeHolder.setVisibility(!bindTimerButton ? 0 : 8);
                applyBackground(holder.leftLayout);
                setClickListeners(holder.itemView, item, false);
            } else {
                holder.placeHolder.setVisibility(View.VISIBLE);
                View view = holder.timerButton;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                View view2 = holder.movieButton;
                if (view2 != null) {
                    view2.setVisibility(View.GONE);
                }
                if (item.isMarker()) {
                    String serviceName = item.getServiceName();
                    if (serviceName == null) {
                        serviceName = "";
                    }
                    holder.markerLabel.setText(serviceName);
                    holder.timeLabel.setVisibility(View.GONE);
                    holder.eventNameLabel.setVisibility(View.GONE);
                    holder.afterLabel.setVisibility(View.GONE);
                    holder.afterLabel2.setVisibility(View.GONE);
                    holder.logoButton.setVisibility(View.GONE);
                    holder.placeHolder.setVisibility(View.GONE);
                    holder.middleLayout.setVisibility(View.GONE);
                    holder.markerLabel.setWidth(this.markerWidth);
                    holder.markerLabel.setVisibility(View.VISIBLE);
                    holder.leftLayout.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(null);
                    holder.itemView.setOnLongClickListener(null);
                    View view3 = holder.logoImage;
                    if (view3 != null) {
                        view3.setVisibility(View.GONE);
                    }
                    View view4 = holder.progressBar;
                    if (view4 != null) {
                        view4.setVisibility(View.GONE);
                    }
                } else {
                    // Flags the event before the click listeners are bound in their no-EPG mode.
                    item.markerFlag = true;
                    setClickListeners(holder.itemView, item, true);
                }
            }
            // Shows again the views the marker branch hides, since a recycled holder may come from
            // a marker row.
            if (!item.isMarker()) {
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.middleLayout.setVisibility(View.VISIBLE);
                holder.markerLabel.setVisibility(View.GONE);
                holder.eventNameLabel.setVisibility(View.VISIBLE);
                holder.timeLabel.setVisibility(View.VISIBLE);
                holder.afterLabel.setVisibility(View.VISIBLE);
                holder.afterLabel2.setVisibility(View.VISIBLE);
                if (!hasEpg) {
                    if (equals) {
                        holder.eventNameLabel.setText(this.noEpgDummyText);
                    } else {
                        holder.eventNameLabel.setText(this.noEpgText);
                    }
                } else {
                    TextView textView = holder.eventNameLabel;
                    String text = item.getTitle();
                    if (text == null) {
                        text = "";
                    }
                    textView.setText(text);
                }
                // Missing EPG: with smartUpdate the spacer stays, as onPageChanged requests the
                // data; otherwise the timer button becomes a refresh button for the service found
                // by ref. In the now view a zero progress bar and, if enabled, the stream button
                // are shown.
                if (!hasEpg) {
                    if (equals) {
                        holder.timeLabel.setText(R.string.waiting_on_update);
                        String serviceRef = item.getServiceRef();
                        if (this.smartUpdate) {
                            holder.placeHolder.setVisibility(View.VISIBLE);
                        } else {
                            ServiceItem serviceItem = AppController.getInstance(this.activity).findServiceByNameOrRef(null, serviceRef);
                            bindRefreshButton(holder.timerButton, DreamFragment.mainActivity, serviceItem);
                            holder.placeHolder.setVisibility(View.GONE);
                        }
                        if (this.viewId == 2) {
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            if (this.showStreamButton) {
                                holder.streamButton.setVisibility(View.VISIBLE);
                                holder.placeHolder.setVisibility(View.GONE);
                            }
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        holder.timeLabel.setText(R.string.waiting_on_update);
                        String serviceRef2 = item.getServiceRef();
                        if (this.smartUpdate) {
                            holder.placeHolder.setVisibility(View.VISIBLE);
                        } else {
                            bindRefreshButton(holder.timerButton, DreamFragment.mainActivity, AppController.getInstance(this.activity).findServiceByNameOrRef(null, serviceRef2));
                            holder.placeHolder.setVisibility(View.GONE);
                        }
                        if (this.viewId == 2) {
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            if (this.showStreamButton) {
                                holder.streamButton.setVisibility(View.VISIBLE);
                                holder.placeHolder.setVisibility(View.GONE);
                            }
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Duration is held in seconds; 5400 gives 90 minutes, used both in the time
                    // label and as the progress maximum.
                    int durationInMinutes = item.duration / 60;
                    Date startDate = item.startDate;
                    Date endDate = item.endDate;
                    if (startDate != null && endDate != null) {
                        holder.timeLabel.setText(DatabaseHelper.getTimeFormat().format(startDate) + " - " + DatabaseHelper.getTimeFormat().format(endDate) + " " + this.oclockText + " (" + durationInMinutes + " " + this.minutesShortText + ")");
                    }
                    // The bar's maximum is the duration in minutes and its value is
                    // minutesBetween(startDate, currentTime); an exception while setting them is
                    // ignored and the bar is shown anyway.
                    if (this.showProgress && isInRange(this.currentTime, startDate, endDate)) {
                        if (startDate != null && endDate != null) {
                            try {
                                holder.progressBar.setMax(durationInMinutes);
                                Date date = this.currentTime;
                                holder.progressBar.setProgress(minutesBetween(startDate, date));
                            } catch (Exception unused) {
                            }
                        }
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
                // A marker text on an event row is shown; otherwise the label stays hidden from
                // the reset above.
                if (item.markerText != null) {
                    holder.markerLabel.setVisibility(View.VISIBLE);
                    TextView textView2 = holder.markerLabel;
                    String markerText2 = item.markerText;
                    if (markerText2 == null) {
                        markerText2 = "";
                    }
                    textView2.setText(markerText2);
                }
                String serviceRef3 = item.getServiceRef();
                String serviceName2 = item.getServiceName();
                ImageButton imageButton = holder.logoImage;
                Button button = holder.logoButton;
                // Example: markers at positions 0 and 3 and binding position 5 give skipped 2, so
                // index 3 goes to bindEventViews. The loop stops at the first marker at or after
                // i, which relies on the ascending order of skipPositions.
                if (this.showChannelNumber) {
                    ArrayList<Integer> arrayList = this.skipPositions;
                    if (arrayList != null) {
                        // Channel numbers do not count the marker rows above this position
                        Iterator<Integer> it = arrayList.iterator();
                        int skipped = 0;
                        while (it.hasNext() && it.next().intValue() < i) {
                            skipped++;
                        }
                        i -= skipped;
                    }
                }
                // The channel-number flag passed here is false in the four-hour view (id 0),
                // whatever the preference says.
                bindEventViews(serviceRef3, serviceName2, imageButton, button, i, true, item, holder.channelName, this.showChannelNumber && this.viewId != 0, this.showChannelName, this.piconSize, this.largePages);
                if (!hasEpg) {
                    holder.afterLabel.setText("");
                    holder.afterLabel2.setText("");
                } else {
                    // Description and extended description are combined with 200 as the limit; an
                    // empty result falls back to the no-description text.
                    String combineTextLimited = AppController.combineTextLimited(item.description, item.extendedDescription, 200);
                    if (combineTextLimited.length() == 0) {
                        combineTextLimited = this.noDescText;
                    }
                    holder.afterLabel.setText(combineTextLimited);
                    String nextTitle = item.nextTitle;
                    if (nextTitle == null) {
                        nextTitle = "";
                    }
                    // The following-event line shows only when enabled and a next title exists, as
                    // the after text, a space and that title.
                    if (this.showAfter && nextTitle.length() > 0) {
                        holder.afterLabel2.setText(this.afterText + " " + nextTitle);
                        holder.afterLabel2.setVisibility(View.VISIBLE);
                    } else {
                        holder.afterLabel2.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Reached only by rows that are neither markers nor placeholders, since both of those
        // return early.
        updateBackground(holder.itemView, item);
        // Listeners are attached only while the button is visible, and they capture this row's
        // event.
        if (this.showStreamButton && holder.streamButton.getVisibility() == View.VISIBLE) {
            EpgEvent current = item;
            holder.streamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Saves the list position first, then starts the stream check only if the
                    // event's service ref matches a known service.
                    EpgNowAdapter.this.host.saveCurrentPosition();
                    ServiceItem serviceItem = AppController.getInstance(EpgNowAdapter.this.activity).findServiceByNameOrRef(null, current.getServiceRef());
                    if (serviceItem != null) {
                        AppController.getInstance(DreamFragment.mainActivity).startStreamCheck(serviceItem, DreamFragment.mainActivity, false, null, current);
                    }
                }
            });
            holder.streamButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View view) {
                    // A long press sets autostartPip before the same stream check; both paths
                    // return true, so the long press is consumed.
                    MainActivity.autostartPip = true;
                    EpgNowAdapter.this.host.saveCurrentPosition();
                    ServiceItem serviceItem = AppController.getInstance(EpgNowAdapter.this.activity).findServiceByNameOrRef(null, current.getServiceRef());
                    if (serviceItem != null) {
                        AppController.getInstance(DreamFragment.mainActivity).startStreamCheck(serviceItem, DreamFragment.mainActivity, false, null, current);
                        return true;
                    }
                    return true;
                }
            });
        }
    }
}
