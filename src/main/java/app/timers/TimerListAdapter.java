/*
 * Shows recording timers from the local database as rows in a RecyclerView, in several list modes.
 * queryCursor picks one query from the conflict filter, pinned timer, search text or tab type and
 * records the row count. getColumnMap then looks up the column indexes once per cursor,
 * createEvent turns each row into an EpgEvent, and onBindViewHolder fills a TimerViewHolder with
 * title, time range, day header, timer button, progress bar and description. searchText and
 * sortOrder change what the next query returns, the static searchMode is shared by every instance,
 * and lastRefresh sets the progress shown on bars.
 */
package app.timers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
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
import androidx.recyclerview.widget.RecyclerView;

import app.data.EventNavClickListener;
import app.database.DatabaseHelper;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.list.BaseEPGPagerAdapter;
import app.epg.list.BaseEpgAdapter;
import app.epg.list.CursorItem;
import app.epg.search.EventSearchAdapter;
import app.main.Preferences;
import app.model.EpgEvent;

import de.zenrotec.dreamepg.player.R;

import java.text.ParseException;
import java.util.Date;

/**
 * Supplies the timer-specific query, cursor mapping and row binding, while the paging and loading
 * logic comes from BaseEpgAdapter.
 */
public final class TimerListAdapter extends BaseEpgAdapter<TimerListAdapter.TimerViewHolder> {
    public final Context context;
    public final int itemLayoutId;
    /**
     * When set, the list shows the timers that conflict with this event, and rows get a navigation
     * button instead of the normal click handling.
     */
    public final EpgEvent pinnedTimer;
    /**
     * When set, it takes priority over every other query choice, and the list shows the timers
     * that conflict with this event.
     */
    public final EpgEvent filterEvent;
    /**
     * Always true here, and passed to the timer search query.
     */
    public final boolean includeAll;
    public final boolean readOnly;
    /**
     * Always false here, so bindEventViews gets the logo flag from pinnedTimer alone.
     */
    public final boolean showCoverArt;
    public final boolean showChannelName;
    public final Integer piconSize;
    /**
     * The RecyclerView id, or 0 without a view; queryCursor compares it against
     * TimerPagerAdapter.tabIndexToType to choose the tab query.
     */
    public final int listType;
    public String searchText;
    public int sortOrder;
    /**
     * The reference time for progress bars, reset by setRowPosition, so the progress shown changes
     * only when rows are refreshed.
     */
    public Date lastRefresh;
    /**
     * Static, so a value set through setScrollPosition on one instance changes the search mode for
     * every timer list.
     */
    public static int searchMode;

    public TimerListAdapter(Context context, int itemLayoutId, Activity activity,
                            DreamFragment fragment, RecyclerView recyclerView, String searchText,
                            EpgEvent pinnedTimer, String bouquetKey, int sortOrder,
                            TimerDiffCallback headerProvider, boolean loadImmediately, boolean readOnly,
                            BaseEPGPagerAdapter pagerAdapter, int pageSize, EpgEvent filterEvent) {
        // Every field is assigned after this call and before reloadPage, so the load started at
        // the end sees the filter, pinned timer, search text and list type.
        super(activity, fragment, recyclerView, headerProvider, pagerAdapter, pageSize);
        this.sortOrder = sortOrder;
        this.itemLayoutId = itemLayoutId;
        this.bouquetKey = bouquetKey;
        this.searchText = searchText;
        // Without a RecyclerView the type is 0, which also hides the day separators in
        // onBindViewHolder, where listType must be positive.
        this.listType = recyclerView != null ? recyclerView.getId() : 0;
        this.pinnedTimer = pinnedTimer;
        this.includeAll = true;
        this.showCoverArt = false;
        this.context = context;
        this.readOnly = readOnly;
        this.lastRefresh = new Date();
        this.filterEvent = filterEvent;
        // Read once at construction, so later changes to the picon size or channel-name preference
        // apply only to new adapters.
        this.piconSize = Preferences.init(context).getInteger(0, "picon_size");
        this.showChannelName = Preferences.init(context).getBoolean2("show_channel_name", false);
        reloadPage(null, null, loadImmediately);
    }

    @Override
    public final boolean isSelectionMode() {
        return true;
    }

    @Override
    public final String getTitle() {
        return context.getString(R.string.prev_event_timer);
    }

    @Override
    public final String getSubtitle() {
        return context.getString(R.string.next_event_timer);
    }

    @Override
    public final int getMenuRes() {
        return R.menu.menu_actionbar_timer;
    }

    @Override
    public final int getEmptyTextRes() {
        // Any non-null search text, including an empty one, selects the search-specific empty
        // message.
        if (searchText != null) {
            return R.string.no_timer_search;
        }
        return R.string.no_timer_empty;
    }

    @Override
    public final Cursor queryCursor() {
        // Stays null if no branch matches the list type or if any step throws, and a null result
        // goes back to the caller.
        Cursor result = null;
        try {
            // Branches are checked in priority order: conflict filter, pinned timer, search text,
            // then the three tab types. The first match wins, so a search is ignored while a
            // filter event is set.
            if (filterEvent != null) {
                result = AppController.getInstance(activity).database.queryConflictingTimers(filterEvent);
                AppController.getInstance(activity).saveLocations(result.getCount(), "TIMER_COUNT_SEARCH");
            } else if (pinnedTimer != null) {
                // The timer data is updated before the conflict query reads it. This branch does
                // not store a count.
                AppController.getInstance(activity).updateTimers(false, false);
                result = AppController.getInstance(activity).database.queryConflictingTimers(pinnedTimer);
            } else if (searchText != null) {
                // Uses the static searchMode together with the description-search flags held
                // statically by EventSearchAdapter.
                result = AppController.getInstance(activity).database.queryTimerSearch(
                        searchMode, searchText, includeAll, EventSearchAdapter.searchShortDescription, EventSearchAdapter.searchDescriptions);
                AppController.getInstance(activity).saveLocations(result.getCount(), "TIMER_COUNT_SEARCH");
            } else if (listType == TimerPagerAdapter.tabIndexToType(4)) {
                // Finished timers: enabled and already ended, limited to the current profile
                DatabaseHelper helper = AppController.getInstance(activity).database;
                // The current time is formatted with the same parser used for stored dates, so the
                // string comparison with end works as a date comparison.
                String selection = "disabled = 0  AND end < \"" + DatabaseHelper.getDateTimeParser().format(new Date()) + "\"";
                AppController.getInstance(helper.context);
                // When this flag is set, the date-based selection is replaced entirely and rows
                // are chosen by the state column instead.
                if (AppController.hdIconEnabled) {
                    selection = "state = 1";
                }
                // Profile 0 matches rows whose pid is NULL. Any other profile matches its own id,
                // e.g. profile 3 gives "... AND pid = 3".
                String profileSelection = Preferences.init(helper.context).getProfileId() == 0
                        ? selection + " AND pid IS NULL"
                        : selection + " AND pid = " + Preferences.init(helper.context).getProfileId();
                // Grouping by title and start puts rows that share both values into one group, so
                // each group appears once, newest first.
                result = helper.db.query("timer", null, profileSelection, null, "title,start", null, "start DESC");
                AppController.getInstance(activity).saveLocations(result.getCount(), "TIMER_COUNT_FINISHED");
            } else if (listType == TimerPagerAdapter.tabIndexToType(2)) {
                result = AppController.getInstance(activity).database.queryTimers(sortOrder);
                AppController.getInstance(activity).saveLocations(result.getCount(), "TIMER_COUNT_TIMER");
            } else if (listType == TimerPagerAdapter.tabIndexToType(1)) {
                // Disabled timers that have not ended yet, limited to the current profile
                DatabaseHelper helper = AppController.getInstance(activity).database;
                // Maps sortOrder to an ORDER BY clause: 1 start descending, 2 title, 3 title
                // descending, 4 channel then title, 5 channel descending then title. Any other
                // value, including 0, sorts by start ascending.
                String orderBy = sortOrder == 1 ? "start DESC"
                        : sortOrder == 2 ? "title"
                        : sortOrder == 3 ? "title DESC"
                        : sortOrder == 4 ? "servicename,title" : sortOrder == 5 ? "servicename DESC,title" : "start";
                String selection = "disabled = 1  AND end > \"" + DatabaseHelper.getDateTimeParser().format(new Date()) + "\"";
                AppController.getInstance(helper.context);
                if (AppController.hdIconEnabled) {
                    // Under the same flag as the finished tab, two state values replace the
                    // disabled-and-future date test.
                    selection = "(state = -1 OR state = -2)";
                }
                String profileSelection = Preferences.init(helper.context).getProfileId() == 0
                        ? selection + " AND pid IS NULL"
                        : selection + " AND pid = " + Preferences.init(helper.context).getProfileId();
                result = helper.db.query("timer", null, profileSelection, null, null, null, orderBy);
                AppController.getInstance(activity).saveLocations(result.getCount(), "TIMER_COUNT_DISABLED");
            }
        } catch (Exception e) {
            // Any failure is logged and not rethrown; the method then returns whatever result
            // holds, possibly null.
            AppController.logException("Error in timer", e);
        }
        return result;
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout is chosen by the caller, so views missing from it come back null in
        // TimerViewHolder and must be null-checked when binding.
        View view = inflater.inflate(itemLayoutId, parent, false);
        return new TimerViewHolder(view);
    }

    @Override
    public final EpgEvent createEvent(Cursor cursor, CursorItem cursorItem) {
        EpgEvent epgEvent;
        epgEvent = new EpgEvent();
        // The CursorItem must be the ColumnIndexes built by getColumnMap for this cursor, or the
        // cast fails.
        ColumnIndexes columnIndexes = (ColumnIndexes) cursorItem;
        epgEvent.setTitle(cursor.getString(columnIndexes.titleIndex));
        epgEvent.setDescription(cursor.getString(columnIndexes.descriptionIndex));
        epgEvent.setExtendedDescription(cursor.getString(columnIndexes.extendedDescriptionIndex));
        epgEvent.logoUrl = null;
        epgEvent.setServiceName(cursor.getString(columnIndexes.serviceNameIndex));
        epgEvent.setServiceRef(cursor.getString(columnIndexes.serviceRefIndex));
        try {
            // If start fails to parse, end is not parsed either. The exception is dropped, begin
            // and end keep their defaults, and the row is still built.
            epgEvent.setBegin(parseStart(cursor.getString(columnIndexes.startIndex)));
            epgEvent.setEnd(parseStart(cursor.getString(columnIndexes.endIndex)));
        } catch (ParseException parseException) {
        }
        epgEvent.setDurationText(cursor.getString(columnIndexes.durationIndex));
        epgEvent.setLocation(cursor.getString(columnIndexes.locationIndex));
        epgEvent.tags = cursor.getString(columnIndexes.tagsIndex);
        // The eit column fills both eit and eitText.
        epgEvent.eit = cursor.getString(columnIndexes.eitIndex);
        epgEvent.eitText = cursor.getString(columnIndexes.eitIndex);
        epgEvent.justPlay = cursor.getString(columnIndexes.justPlayIndex);
        epgEvent.alwaysZap = cursor.getString(columnIndexes.alwaysZapIndex);
        epgEvent.afterEvent = cursor.getString(columnIndexes.afterEventIndex);
        epgEvent.repeated = cursor.getString(columnIndexes.repeatedIndex);
        epgEvent.disabled = cursor.getString(columnIndexes.disabledIndex);
        // Only the exact string "1" counts as VPS. Null, "0" or anything else is false.
        epgEvent.vps = "1".equals(cursor.getString(columnIndexes.vpsIndex));
        epgEvent.movieFlag = cursor.getInt(columnIndexes.movieIndex);
        epgEvent.offsetStart = cursor.getInt(columnIndexes.offsetStartIndex);
        epgEvent.offsetEnd = cursor.getInt(columnIndexes.offsetEndIndex);
        // Runs after begin and end are set, so the stored display duration uses the parsed times.
        epgEvent.setDisplayDuration(epgEvent.getDisplayDuration());
        return epgEvent;
    }

    @Override
    public final CursorItem getColumnMap(Cursor cursor) {
        ColumnIndexes columnIndexes = new ColumnIndexes();
        // The index is not kept, but getColumnIndexOrThrow throws IllegalArgumentException when
        // _id is missing, so a cursor without it is rejected here.
        cursor.getColumnIndexOrThrow("_id");
        // Each lookup throws if its column is absent, so every query feeding this adapter must
        // return all of these timer columns.
        columnIndexes.titleIndex = cursor.getColumnIndexOrThrow("title");
        columnIndexes.startIndex = cursor.getColumnIndexOrThrow("start");
        columnIndexes.endIndex = cursor.getColumnIndexOrThrow("end");
        columnIndexes.serviceRefIndex = cursor.getColumnIndexOrThrow("serviceref");
        columnIndexes.durationIndex = cursor.getColumnIndexOrThrow("duration");
        columnIndexes.serviceNameIndex = cursor.getColumnIndexOrThrow("servicename");
        columnIndexes.descriptionIndex = cursor.getColumnIndexOrThrow("description");
        columnIndexes.extendedDescriptionIndex = cursor.getColumnIndexOrThrow("description_extended");
        columnIndexes.locationIndex = cursor.getColumnIndexOrThrow("location");
        columnIndexes.tagsIndex = cursor.getColumnIndexOrThrow("tags");
        columnIndexes.eitIndex = cursor.getColumnIndexOrThrow("eit");
        columnIndexes.justPlayIndex = cursor.getColumnIndexOrThrow("justplay");
        columnIndexes.alwaysZapIndex = cursor.getColumnIndexOrThrow("alwayszap");
        columnIndexes.afterEventIndex = cursor.getColumnIndexOrThrow("afterevent");
        columnIndexes.repeatedIndex = cursor.getColumnIndexOrThrow("repeated");
        columnIndexes.disabledIndex = cursor.getColumnIndexOrThrow("disabled");
        columnIndexes.movieIndex = cursor.getColumnIndexOrThrow("movie");
        columnIndexes.vpsIndex = cursor.getColumnIndexOrThrow("vps");
        columnIndexes.offsetStartIndex = cursor.getColumnIndexOrThrow("offset_start");
        columnIndexes.offsetEndIndex = cursor.getColumnIndexOrThrow("offset_end");
        return columnIndexes;
    }

    @Override
    public final boolean isSameEvent(EpgEvent event1, EpgEvent event2) {
        // Besides the base match, two events are the same when their non-null display titles are
        // equal, their channel ids compare equal and their event ids are equal or both null.
        return super.isSameEvent(event1, event2) || (event1.getDisplayTitle() != null && event1.getDisplayTitle().equals(event2.getDisplayTitle()) && event1.getChannelId() == event2.getChannelId() && java.util.Objects.equals(event1.getEventId(), event2.getEventId()));
    }

    /**
     * Refreshes the row, saves the scroll position when a host exists, resets lastRefresh and
     * reloads the page without immediate loading.
     */
    @Override
    public final void setRowPosition(int i) {
        refreshRow(i);
        if (host != null) {
            DreamFragment.saveViewPosition(recyclerView, bouquetKey);
        }
        lastRefresh = new Date();
        reloadPage(null, null, false);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int rowPosition) {
        TimerViewHolder viewHolder = (TimerViewHolder) holder;
        EpgEvent event;
        event = getItem(rowPosition, true);
        // Recycled views may hold an earlier row's content, so placeholder rows clear every text
        // and hide the logo and channel views before returning.
        if (event.placeholder) {
            viewHolder.eventNameLabel.setText("");
            viewHolder.eventTimeLabel.setText("");
            viewHolder.eventAfterLabel.setText("");
            if (viewHolder.progressBar != null) {
                viewHolder.progressBar.setProgress(0);
            }
            viewHolder.logoImageButton.setVisibility(View.GONE);
            viewHolder.logoButton.setVisibility(View.GONE);
            viewHolder.channelNameLabel.setVisibility(View.GONE);
            return;
        }
        // Pinned lists get no row click listeners; their timer button is wired further down
        // instead.
        if (pinnedTimer == null) {
            event.clickBound = true;
            setClickListeners(holder.itemView, event, false);
        }
        // When a width resource is set, the title takes that size, and the time and description
        // labels take getLayoutType as their size.
        if (getWidthRes() != -1) {
            viewHolder.eventNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getWidthRes());
            viewHolder.eventAfterLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getLayoutType());
            viewHolder.eventTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getLayoutType());
        }
        updateBackground(holder.itemView, event);
        applyBackground(viewHolder.leftLayout);
        String title = event.getDisplayTitle();
        viewHolder.eventNameLabel.setText(title == null ? "" : title);
        boolean running = false;
        try {
            Date begin = event.begin;
            Date end = event.end;
            Date previousBegin = null;
            // The previous row's begin is read only when such a row exists and lies within
            // eventCount; otherwise previousBegin stays null and the header is shown.
            if (rowPosition > 0 && eventCount > rowPosition - 1) {
                previousBegin = getItem(rowPosition - 1, true).begin;
            }
            if (viewHolder.daySeparatorLabel != null) {
                // A day header is shown only where the date differs from the row above
                if (listType <= 0 || (previousBegin != null && previousBegin.getDate() == begin.getDate())) {
                    viewHolder.daySeparatorLabel.setVisibility(View.GONE);
                } else {
                    int themeMode = this.piconBackground;
                    // Theme mode 1 gives a light background with text colour 0, so the colour is
                    // left alone. Mode 2 pairs the dark background with the action bar text
                    // colour, which is applied when both are non-zero.
                    int backgroundColor = themeMode == 1 ? piconBackgroundLight : themeMode == 2 ? piconBackgroundDark : 0;
                    int textColor = themeMode == 2 ? actionbarTextColor : 0;
                    if (backgroundColor != 0 && textColor != 0) {
                        viewHolder.daySeparatorLabel.setTextColor(textColor);
                    }
                    viewHolder.daySeparatorLabel.setText(AppController.getInstance(context).formatDateWithOptions(begin, true, true, false, false, false));
                    viewHolder.daySeparatorLabel.setVisibility(View.VISIBLE);
                }
            }
            String vpsSuffix = event.isVps() ? " VPS" : "";
            // Builds the date, the start and end times, the o'clock word and " VPS" when the flag
            // is set, e.g. "<date> 20:15 - 21:45 <o'clock word> VPS".
            viewHolder.eventTimeLabel.setText(AppController.getInstance(context).formatDate(begin, false) + " " + DatabaseHelper.getTimeFormat().format(begin) + " - " + DatabaseHelper.getTimeFormat().format(end) + " " + context.getString(R.string.oclock) + vpsSuffix);
            Date currentDate = AppController.getCurrentDate();
            // Strict comparisons, so a timer is not running at exactly its begin or end instant.
            running = begin.getTime() < currentDate.getTime() && end.getTime() > currentDate.getTime();
        } catch (Exception exception) {
            viewHolder.eventTimeLabel.setText(R.string.unknown);
            running = false;
        }
        int movieFlag = event.movieFlag;
        boolean timerBound = false;
        boolean timerUnset = false;
        if (viewHolder.timerImageButton != null) {
            TimerEntry overlappingTimer = AppController.getInstance(activity).findOverlappingTimer(event);
            if (overlappingTimer != null && overlappingTimer.isUnset()) {
                timerUnset = true;
            }
            // The timer button is bound when the event is running, or when the overlapping timer
            // has duration 1 or is unset. Otherwise it is hidden outside a search and bound during
            // one.
            if (running || ((overlappingTimer != null && overlappingTimer.duration == 1) || (overlappingTimer != null && overlappingTimer.isUnset()))) {
                timerBound = bindTimerButton(viewHolder.timerImageButton, event, false);
            } else if (searchText == null || searchText.length() <= 0) {
                viewHolder.timerImageButton.setVisibility(View.GONE);
            } else {
                timerBound = bindTimerButton(viewHolder.timerImageButton, event, false);
            }
        }
        bindEventViews(event.getServiceRef(), event.getServiceName(), viewHolder.logoImageButton,
                viewHolder.logoButton, rowPosition,
                pinnedTimer == null && !showCoverArt, event, viewHolder.channelNameLabel, false,
                showChannelName, pinnedTimer == null ? piconSize.intValue() : -1, largePages);
        bindMovieButton(viewHolder.movieImageButton, showMovies && movieFlag == 1, event);
        View view = viewHolder.placeHolderView;
        if (view != null) {
            // The placeholder fills the space only when no timer button was bound.
            view.setVisibility(!timerBound ? View.VISIBLE : View.GONE);
        }
        if (viewHolder.progressBar != null) {
            // A progress bar needs a bound timer that is not zap-only (justPlay "1") and not
            // unset.
            if (timerBound && !"1".equals(event.justPlay) && !timerUnset) {
                try {
                    ProgressBar progressBar = viewHolder.progressBar;
                    // Integer division truncates, e.g. a duration of 5430 gives a maximum of 90.
                    String durationMinutes = "" + event.duration / 60;
                    progressBar.setMax(Integer.parseInt(durationMinutes));
                    // Progress is the minutes from begin to lastRefresh, so it moves only when
                    // setRowPosition resets lastRefresh.
                    int minutesBetweenDates = minutesBetween(event.begin, lastRefresh);
                    viewHolder.progressBar.setProgress(minutesBetweenDates);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            } else {
                viewHolder.progressBar.setVisibility(View.GONE);
            }
        }
        if (pinnedTimer != null && viewHolder.timerImageButton != null) {
            // Runs after the general binding, so for pinned lists it overrides the visibility set
            // above and always shows the navigation button and hides the placeholder.
            viewHolder.timerImageButton.setOnClickListener(new EventNavClickListener(this, event, 2));
            viewHolder.timerImageButton.setVisibility(View.VISIBLE);
            View view2 = viewHolder.placeHolderView;
            if (view2 != null) {
                view2.setVisibility(View.GONE);
            }
        }
        // Description and extended description are joined up to a 200 limit. An empty result shows
        // the no-description text.
        String combineTextLimited = AppController.combineTextLimited(event.description, event.extendedDescription, 200);
        if (combineTextLimited.length() == 0) {
            combineTextLimited = DreamFragment.mainActivity.getResources().getString(R.string.timer_no_desc);
        }
        viewHolder.eventAfterLabel.setText(combineTextLimited);
    }

    @Override
    public final boolean shouldCachePage() {
        // Read-only lists never cache their pages.
        return !readOnly;
    }

    @Override
    public final void setFilter(String filter) {
        // Only stores the text; the next queryCursor and getEmptyTextRes use it.
        this.searchText = filter;
    }

    @Override
    public final void setScrollPosition(int scrollPosition) {
        // The value is stored as the static search mode for every instance, not used as a scroll
        // position.
        TimerListAdapter.searchMode = scrollPosition;
    }

    /**
     * Column positions looked up once per cursor by getColumnMap and reused by createEvent for
     * every row of that cursor.
     */
    public static final class ColumnIndexes implements CursorItem {
        public int titleIndex;
        public int startIndex;
        public int endIndex;
        public int serviceRefIndex;
        public int durationIndex;
        public int serviceNameIndex;
        public int descriptionIndex;
        public int extendedDescriptionIndex;
        public int locationIndex;
        public int tagsIndex;
        public int eitIndex;
        public int justPlayIndex;
        public int alwaysZapIndex;
        public int afterEventIndex;
        public int repeatedIndex;
        public int disabledIndex;
        public int movieIndex;
        public int vpsIndex;
        public int offsetStartIndex;
        public int offsetEndIndex;
    }

    public static final class TimerViewHolder extends RecyclerView.ViewHolder {
        public final TextView eventNameLabel;
        public final TextView eventTimeLabel;
        public final TextView eventAfterLabel;
        public final ImageButton logoImageButton;
        public final ImageButton timerImageButton;
        public final Button logoButton;
        public final ImageButton movieImageButton;
        public final LinearLayout leftLayout;
        public final ProgressBar progressBar;
        public final View placeHolderView;
        public final TextView daySeparatorLabel;
        public final TextView channelNameLabel;

        /**
         * findViewById returns null for ids absent from the chosen layout. Binding checks the
         * progress bar, timer button, placeholder and day separator for null, and uses the other
         * views without a check.
         */
        public TimerViewHolder(@NonNull View itemView) {
            super(itemView);
            eventNameLabel = itemView.findViewById(R.id.eventNameLabel);
            eventTimeLabel = itemView.findViewById(R.id.eventTimeLabel);
            eventAfterLabel = itemView.findViewById(R.id.eventAfterlabel);
            logoImageButton = itemView.findViewById(R.id.imageButtonLogo);
            timerImageButton = itemView.findViewById(R.id.imageButtonTimer);
            logoButton = itemView.findViewById(R.id.buttonLogo);
            movieImageButton = itemView.findViewById(R.id.imageButtonMovieMini);
            leftLayout = itemView.findViewById(R.id.layoutLeft);
            progressBar = itemView.findViewById(R.id.progressBarEvent);
            placeHolderView = itemView.findViewById(R.id.placeHolderView);
            daySeparatorLabel = itemView.findViewById(R.id.dayseparator);
            channelNameLabel = itemView.findViewById(R.id.channelName);
        }
    }
}
