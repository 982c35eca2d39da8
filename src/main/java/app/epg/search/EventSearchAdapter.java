/*
 * Runs a text search over the local "events" table and shows the matching EPG events as
 * RecyclerView rows, on top of BaseEpgAdapter. queryCursor turns the search text, the static
 * search flags and the optional reference event into a WHERE clause, a grouping and a sort order.
 * getColumnMap and then createEvent turn each cursor row into an EpgEvent, and onBindViewHolder
 * fills a row from it. The static fields are shared by every instance, so a change made through
 * one adapter affects the next query of any other. An adapter built with repeatSearch set is
 * neither cached nor saved to search history.
 */
package app.epg.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import app.main.Preferences;
import app.model.EpgEvent;
import app.task.SearchHistoryMessage;
import app.task.TaskManager;

import de.zenrotec.dreamepg.player.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class EventSearchAdapter extends BaseEpgAdapter<EventSearchAdapter.EventViewHolder> {

    /**
     * Read by queryCursor: 1 sorts by start descending, 2 and 3 by title ascending or descending,
     * 4 and 5 by service name ascending or descending, and any other value by start ascending.
     * Ties within the title and service name orders fall back to start.
     */
    public static int sortOrder                = 0;
    /**
     * These flags and includePastEvents are ignored whenever filterByPid is set.
     * searchDescriptions changes only the GROUP BY, while searchShortDescription adds the
     * description LIKE tests.
     */
    public static boolean searchDescriptions   = false;
    public static boolean includePastEvents    = false;
    public static boolean searchExtendedDescription;
    public static boolean searchShortDescription;

    public final Context context;
    public final String noDescriptionText;

    public final boolean clickable;
    public final boolean showTimerButton;
    public final boolean repeatSearch;
    public final boolean titleOnly;
    public final boolean showTitles;

    public final int itemLayoutId;

    public final boolean filterByPid;

    public final Integer piconSize;
    public final boolean showChannelName;

    /**
     * When set, queryCursor leaves out events on its service that start near its start.
     */
    public final EpgEvent referenceEvent;

    /**
     * Not final: setFilter replaces it, and the next query uses the new text.
     */
    public String searchText;

    /**
     * Holds a row's views, looked up once when the row is inflated so that binding does not search
     * the view tree again.
     */
    public static final class EventViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView timeView;
        public final TextView afterView;
        public final TextView channelNameView;
        public final TextView dateView;
        public final View placeHolderView;
        public final Button logoButton;
        public final ImageButton logoImageButton;
        public final ImageButton timerButton;
        public final ImageButton movieButton;
        public final LinearLayout leftLayout;

        public EventViewHolder(@NonNull View view) {
            super(view);

            this.titleView = view.findViewById(R.id.eventNameLabel);
            this.timeView = view.findViewById(R.id.eventTimeLabel);
            this.afterView = view.findViewById(R.id.eventAfterlabel);
            this.dateView = view.findViewById(R.id.eventDateLabel);
            this.movieButton = view.findViewById(R.id.imageButtonMovieMini);
            this.logoImageButton = view.findViewById(R.id.imageButtonLogo);
            this.logoButton = view.findViewById(R.id.buttonLogo);
            this.timerButton = view.findViewById(R.id.imageButtonTimer);
            this.leftLayout = view.findViewById(R.id.layoutLeft);
            this.placeHolderView = view.findViewById(R.id.placeHolderView);
            this.channelNameView = view.findViewById(R.id.channelName);
        }

    }

    public EventSearchAdapter(Activity activity, Activity ownerActivity, DreamFragment fragment, RecyclerView recyclerView,
                              String searchText, EpgEvent referenceEvent,
                              boolean titleOnly, boolean showTimerButton, boolean filterByPid, boolean repeatSearch,
                              String bouquetKey, DiffUtil.ItemCallback<EpgEvent> callbacks, BaseEPGPagerAdapter pagerAdapter, int checksum) {

        super(ownerActivity, fragment, recyclerView, callbacks, pagerAdapter, checksum);

        this.bouquetKey = bouquetKey;

        this.showTitles = true;
        this.itemLayoutId = R.layout.listitem_event_search;
        this.context = activity;
        this.clickable = true;

        this.searchText = searchText;

        this.referenceEvent = referenceEvent;

        this.showTimerButton = showTimerButton;
        this.repeatSearch = repeatSearch;
        this.titleOnly = titleOnly;

        this.filterByPid = filterByPid;

        // Both preferences are read once here, so changing them later does not affect an adapter
        // that already exists.
        this.piconSize = Preferences.init(activity).getInteger(0, "picon_size");
        this.showChannelName = Preferences.init(activity).getBoolean("show_channel_name", false);

        this.noDescriptionText = activity.getString(R.string.no_desc);

        // Runs last, after searchText, the flags and the other fields have been assigned, so the
        // first load sees a fully set-up adapter.
        reloadPage(null, null, false);
    }

    @Override
    public boolean shouldCachePage() {
        return !repeatSearch;
    }

    /**
     * Refreshes the row, saves the list position under bouquetKey only when host is set, and then
     * reloads the page.
     */
    @Override
    public void setRowPosition(int position) {

        refreshRow(position);

        if (host != null) {
            DreamFragment.saveViewPosition(recyclerView, bouquetKey);
        }

        reloadPage(null, null, false);
    }

    /**
     * Passes the selection on only while clickable; returning false leaves the event unhandled.
     */
    @Override
    public boolean onEventSelected(View view, EpgEvent event) {
        if (clickable) {
            super.onEventSelected(view, event);
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pagerPosition) {

        EventViewHolder eventViewHolder = (EventViewHolder) holder;
        EpgEvent event = getItem(pagerPosition, true);

        // Placeholder rows get blank text and hidden extras, and they skip listeners and
        // backgrounds entirely.
        if (event.placeholder) {
            eventViewHolder.titleView.setText("");
            eventViewHolder.timeView.setText("");
            eventViewHolder.logoImageButton.setVisibility(View.GONE);
            eventViewHolder.logoButton.setVisibility(View.GONE);
            eventViewHolder.channelNameView.setVisibility(View.GONE);
            eventViewHolder.afterView.setVisibility(View.GONE);
            // findViewById returns null when the layout has no view with that id, so dateView is
            // checked while the other views are used directly.
            if (eventViewHolder.dateView != null) {
                eventViewHolder.dateView.setVisibility(View.GONE);
            }
            return;
        }

        // -1 means no override. Otherwise the title takes getWidthRes as its sp size, and the
        // description and time take getLayoutType.
        if (getWidthRes() != -1) {
            eventViewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getWidthRes());
            eventViewHolder.afterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getLayoutType());
            eventViewHolder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getLayoutType());
        }

        setClickListeners(holder.itemView, event, false);

        updateBackground(holder.itemView, event);

        applyBackground(eventViewHolder.leftLayout);

        eventViewHolder.titleView.setText(event.getTitle());
        // The text reads date, start time, " - ", end time, followed by a trailing space; any
        // exception while formatting shows the unknown string instead.
        try {
            Date start = event.start;
            eventViewHolder.timeView.setText(AppController.getInstance(context).formatDate(start, false) + " " + DatabaseHelper.getTimeFormat().format(start)
                            + " - " + DatabaseHelper.getTimeFormat().format(event.end) + " "
            );
        } catch (Exception ex) {
            eventViewHolder.timeView.setText(R.string.unknown);
        }

        bindEventViews(event.getServiceRef(), event.getServiceName(), eventViewHolder.logoImageButton, eventViewHolder.logoButton, pagerPosition,
                !showTimerButton, event, eventViewHolder.channelNameView, false,
                showChannelName, piconSize, largePages
        );

        int movieFlag = event.movieFlag;
        boolean showMovies = this.showMovies;
        // The movie button shows only when the movie flag is exactly 1.
        boolean moviesVisible = movieFlag == 1;
        boolean timerVisible = bindTimerButton(eventViewHolder.timerButton, event, false);
        bindMovieButton(eventViewHolder.movieButton, moviesVisible, event);

        String description   = event.description;
        String extDescription = event.extendedDescription;
        // Short and extended description are combined by AppController with a limit of 200; an
        // empty result is replaced by noDescriptionText.
        String msg           = AppController.combineTextLimited(description, extDescription, 200);

        if (msg.length() == 0) {
            msg = noDescriptionText;
        }

        eventViewHolder.afterView.setText(msg);
        eventViewHolder.afterView.setVisibility(View.VISIBLE);
        // The spacer view shows only when bindTimerButton reports that no timer button is visible.
        eventViewHolder.placeHolderView.setVisibility(timerVisible ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EventViewHolder(LayoutInflater.from(activity).inflate(
                itemLayoutId, parent, false)
        );
    }

    /**
     * Saves the checksum under "EPG_SEARCH_COUNT" on every page change. A normal search also
     * queues a SearchHistoryMessage carrying searchText, while a repeat search leaves no history.
     */
    @Override
    public void onPageChanged(int checksum, List<EpgEvent> events) {
        // Store number
        AppController.getInstance(context).saveLocations(checksum, "EPG_SEARCH_COUNT");

        // store search history
        if (!repeatSearch) {
            TaskManager tm = TaskManager.getInstanceWithContext(context);
            tm.addTask(new SearchHistoryMessage("Save search query: " + searchText, searchText));
        }
    }

    @Override
    public int getEmptyTextRes() {
        // Repeat searches and normal searches each show their own empty-list text.
        return repeatSearch ? R.string.no_repeats : R.string.no_search_data_found;
    }

    @Override
    public boolean isSelectionMode() {
        return true;
    }

    /**
     * Besides the base test, two events also count as the same when their service refs, channel
     * ids and titles are all equal. A null service ref or title on event1 never matches this way.
     */
    @Override
    public boolean isSameEvent(EpgEvent event1, EpgEvent event2) {
        return super.isSameEvent(event1, event2) || (
                event1.getServiceRef() != null && event1.getServiceRef().equals(event2.getServiceRef())
                        && event1.getChannelId() == event2.getChannelId()
                        && event1.getTitle() != null && event1.getTitle().equals(event2.getTitle())
        );
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.prev_event_epg);
    }

    @Override
    public String getSubtitle() {
        return context.getString(R.string.next_event_epg);
    }

    @Override
    public Cursor queryCursor() {

        DatabaseHelper databaseHelper = AppController.getInstance(activity).databaseHelper;
        String searchText           = this.searchText;
        EpgEvent referenceEvent     = this.referenceEvent;
        boolean titleOnly           = this.titleOnly;
        boolean filterByPid         = this.filterByPid;
        // filterByPid switches off every description option and the past-events option, so such a
        // search looks only at titles and at events that have not yet ended.
        boolean searchDescriptions  = EventSearchAdapter.searchDescriptions && !filterByPid;
        boolean searchExtended      = EventSearchAdapter.searchExtendedDescription && !filterByPid;
        boolean searchShort         = EventSearchAdapter.searchShortDescription && !filterByPid;
        int order               = sortOrder;
        boolean includePast         = EventSearchAdapter.includePastEvents && !filterByPid;
        boolean showTitles          = this.showTitles;

        Objects.toString(referenceEvent);
        StringBuilder builder = new StringBuilder();
        String escapedText = DatabaseHelper.escapeSqlString(searchText);
        // With searchShort, the title test joins an OR group. For the text news this opens
        // "((description LIKE "%news%" OR description_extended LIKE "%news%") OR ", and the title
        // branch below closes the outer parenthesis.
        if (searchShort) {
            builder.append("((").append("description").append(" LIKE \"%").append(escapedText);
            builder.append("%\" OR ").append("description_extended").append(" LIKE \"%").append(escapedText);
            builder.append("%\") OR ");
        }
        // titleOnly matches the text anywhere in the title ("%news%"), showTitles only at its
        // start ("news%"), and otherwise the title must equal the text. Each branch closes the
        // group when searchShort opened one, so news with searchShort and showTitles ends as '...
        // OR title LIKE "news%") '.
        if (titleOnly) {
            builder.append("title").append(" LIKE \"%").append(escapedText);
            if (!searchShort) {
                builder.append("%\" ");
            } else {
                builder.append("%\") ");
            }
        } else if (showTitles) {
            builder.append("title").append(" LIKE \"").append(escapedText);
            if (!searchShort) {
                builder.append("%\" ");
            } else {
                builder.append("%\") ");
            }
        } else {
            builder.append("title").append(" LIKE \"").append(escapedText);
            if (!searchShort) {
                builder.append("\" ");
            } else {
                builder.append("\") ");
            }
        }
        // Unless past events are wanted, rows that end before now are dropped; the bound is the
        // current time formatted by DatabaseHelper.getDateFormat and compared as quoted text. This
        // AND stays outside the OR group because searchShort put that group in parentheses.
        if (!includePast) {
            builder.append("AND ");
            builder.append("end");
            builder.append(" >= \"");
            builder.append(DatabaseHelper.getDateFormat().format(new Date()));
            builder.append("\"");
        }
        String orderBy = "start";
        // Leave out the reference event itself: same service within ten minutes of its start
        if (referenceEvent != null && referenceEvent.start != null) {
            // For a reference start of 20:00, this keeps rows that start before 19:50, start after
            // 20:10, or belong to another service ref. The second add is +20 because the calendar
            // already stands at -10.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(referenceEvent.start);
            calendar.add(Calendar.MINUTE, -10);
            builder.append(" AND (");
            builder.append("start");
            builder.append(" < \"");
            builder.append(DatabaseHelper.getDateFormat().format(calendar.getTime()));
            builder.append("\"");
            calendar.add(Calendar.MINUTE, 20);
            builder.append(" OR ");
            builder.append("start");
            builder.append(" > \"");
            builder.append(DatabaseHelper.getDateFormat().format(calendar.getTime()));
            builder.append("\" OR ");
            builder.append("serviceref != \"");
            builder.append(DatabaseHelper.stripBouquetSuffix(referenceEvent.getServiceRef()));
            builder.append("\") ");
        }
        // Profile 0 matches rows with no pid; any other id matches that pid exactly.
        if (Preferences.init(databaseHelper.context).getProfileId() == 0) {
            builder.append(" AND pid IS NULL ");
        } else {
            builder.append(" AND pid = ");
            builder.append(Preferences.init(databaseHelper.context).getProfileId());
            builder.append(" ");
        }
        if (order == 1) {
            orderBy = "start DESC";
        } else if (order == 2) {
            orderBy = "title,start";
        } else if (order == 3) {
            orderBy = "title DESC,start";
        } else if (order == 4) {
            orderBy = "servicename,start";
        } else if (order == 5) {
            orderBy = "servicename DESC,start";
        }
        // Grouping merges rows that share the keys. By default there is one row per event id and
        // service ref. With searchDescriptions there is one per title and service ref, and with
        // searchExtended as well, one per title, service ref and both description texts.
        String groupBy = searchDescriptions
                ? searchExtended ? "title,serviceref,description,description_extended,serviceref" : "title,serviceref"
                : "eventid,serviceref";
        SQLiteDatabase database = databaseHelper.database;
        // A helper without a database handle gives a null cursor instead of throwing.
        return database != null ? database.query("events", null, builder.toString(), null, groupBy, null, orderBy) : null;
    }

    @Override
    public void setFilter(String filter) {
        this.searchText = filter;
    }

    /**
     * Stores into the static sortOrder, so the new order applies to every instance on its next
     * query, not just this one.
     */
    @Override
    public void setScrollPosition(int position) {
        sortOrder = position;
    }

    /**
     * Column positions found once per cursor by getColumnMap and reused by createEvent for every
     * row.
     */
    public static final class ColumnIndexes implements CursorItem {

        public int titleIndex;
        public int startIndex;
        public int endIndex;
        public int durationIndex;
        public int eventIdIndex;
        public int descriptionIndex;
        public int extendedDescriptionIndex;
        public int currentTimeIndex;
        public int serviceRefIndex;
        public int serviceNameIndex;
        public int movieIndex;
        public int timerIndex;
        public int genreIndex;

    }

    /**
     * Every listed column, including _id, must exist, because getColumnIndexOrThrow throws
     * IllegalArgumentException otherwise; a query with a narrower projection fails here.
     */
    @Override
    public CursorItem getColumnMap(Cursor cursor) {

        ColumnIndexes columnIndexes = new ColumnIndexes();

        int colIndex = cursor.getColumnIndexOrThrow("_id");

        columnIndexes.titleIndex = cursor.getColumnIndexOrThrow("title");
        columnIndexes.startIndex = cursor.getColumnIndexOrThrow("start");
        columnIndexes.endIndex = cursor.getColumnIndexOrThrow("end");
        columnIndexes.serviceRefIndex = cursor.getColumnIndexOrThrow("serviceref");
        columnIndexes.durationIndex = cursor.getColumnIndexOrThrow("duration");
        columnIndexes.serviceNameIndex = cursor.getColumnIndexOrThrow("servicename");
        columnIndexes.descriptionIndex = cursor.getColumnIndexOrThrow("description");
        columnIndexes.extendedDescriptionIndex = cursor.getColumnIndexOrThrow("description_extended");
        columnIndexes.movieIndex = cursor.getColumnIndexOrThrow("movie");
        columnIndexes.timerIndex = cursor.getColumnIndexOrThrow("timer");
        columnIndexes.genreIndex = cursor.getColumnIndexOrThrow("genre");
        columnIndexes.currentTimeIndex = cursor.getColumnIndexOrThrow("currenttime");
        columnIndexes.eventIdIndex = cursor.getColumnIndexOrThrow("eventid");

        return columnIndexes;
    }

    /**
     * Expects the ColumnIndexes built by getColumnMap for the same cursor; any other CursorItem
     * fails the cast.
     */
    @Override
    public EpgEvent createEvent(Cursor cursor, CursorItem pos) {
        EpgEvent event = new EpgEvent();

        ColumnIndexes colPos = (ColumnIndexes) pos;

        event.currentTime = cursor.getString(colPos.currentTimeIndex);
        event.setTitle(cursor.getString(colPos.titleIndex));
        event.setDescription(cursor.getString(colPos.descriptionIndex));
        event.setExtendedDescription(cursor.getString(colPos.extendedDescriptionIndex));
        event.eventId = cursor.getString(colPos.eventIdIndex);
        event.timerRef = null;
        event.setServiceName(cursor.getString(colPos.serviceNameIndex));
        event.setServiceRef(cursor.getString(colPos.serviceRefIndex));
        // A start or end that parseStart rejects is skipped, leaving that field as new EpgEvent
        // set it; end is parsed with parseStart as well.
        try {
            String str = cursor.getString(colPos.startIndex);
            event.setStart(parseStart(str));
        } catch (ParseException ex) {
            // ignore
        }

        event.setDuration(cursor.getString(colPos.durationIndex));
        try {
            String str = cursor.getString(colPos.endIndex);
            event.setEnd(parseStart(str));
        } catch (ParseException ex) {
            // ignore
        }
        event.movieFlag = cursor.getInt(colPos.movieIndex);
        event.timerFlag = cursor.getInt(colPos.timerIndex);
        event.genre = cursor.getInt(colPos.genreIndex);
        // Computed only after start, end and the duration text have been set, and stored with
        // setDurationSeconds.
        long dur = event.computeDuration();
        event.setDurationSeconds(dur);

        return event;
    }

}
