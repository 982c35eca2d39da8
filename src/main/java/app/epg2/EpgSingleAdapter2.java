/*
 * Turns one service's programme guide events from a database cursor into RecyclerView rows. The
 * constructor reads display preferences and the prime-time setting, then loads the first page.
 * queryCursor picks its filters from the shared static EpgFragment.viewMode, getColumnMap resolves
 * column indexes into an EventColumns, and createEvent casts that back to build each EpgEvent.
 * onBindViewHolder draws a narrow or wide row depending on whether the inflated layout contains
 * tableLayoutLeft, and it reads the previous item to decide day or genre headers. currentTime
 * drives the progress bars and is refreshed only in the constructor and in setRowPosition.
 */
package app.epg2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.database.DatabaseHelper;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.list.BaseEPGPagerAdapter;
import app.epg.list.BaseEpgAdapter;
import app.epg.list.CursorItem;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.task.DataUpdateTask;
import app.task.TaskManager;

import de.zenrotec.dreamepg.player.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Binds EventViewHolder rows; most data loading, paging and click handling comes from
 * BaseEpgAdapter, and this class supplies the query, the cursor mapping and the row drawing.
 */
public final class EpgSingleAdapter2 extends BaseEpgAdapter<EpgSingleAdapter2.EventViewHolder> {

    /**
     * When null, createEvent sets no service name or reference, and onBindViewHolder shows each
     * event's service name instead of its description.
     */
    public final ServiceItem service;
    /**
     * Passed to the database query and returned by getBouquet.
     */
    public final ServiceList provider;
    public final Context context;
    public final int itemLayoutRes;

    public final String noDescriptionText;
    /**
     * Read once from preferences with a default of true, so a changed setting only takes effect in
     * a new adapter.
     */
    public final boolean showProgress;
    public final boolean showStreamButton;
    /**
     * Set while binding a row; the next bind recomputes it from the previous item before reading
     * it.
     */
    public boolean showDayLabel = false;


    /**
     * Reference time for the progress bars and the isInRange check.
     */
    public Date currentTime;

    /**
     * Minutes since midnight: 20 * 60 + 15 = 1215, which is 20:15. Replaced by the stored
     * prime_time setting when that is positive.
     */
    public int primeTimeMinutes = 20 * 60 + 15;
    /**
     * Despite its name, in view mode 5 this holds the genre of the previous row, with -1 meaning
     * none.
     */
    public int lastPrimeTimeValue = -1;

    /**
     * Progress bar width for the wide layout: full screen width minus 150 dp in pixels. With a
     * 1080 px screen and dpToPx(150) giving 450, this is 630.
     */
    public final int wideProgressWidth;
    public final int narrowProgressWidth;

    /**
     * activity supplies the context, strings and preferences, while act goes to the base class.
     * reloadPage is called last, so service, provider and every preference-derived field are set
     * for any callback it triggers.
     */
    public EpgSingleAdapter2(Activity activity, int layoutRes, Activity act, ServiceItem service,
                             ServiceList provider, EpgFragment parent, RecyclerView listView,
                             EventDiffCallback diffCallback, boolean resetList,
                             BaseEPGPagerAdapter pagerAdapter, int tabIndex) {
        super(act, parent, listView, diffCallback, pagerAdapter, tabIndex);
        listView.getId();


        // Key under which setRowPosition saves the scroll position.
        bouquetKey = "EPGSingle";

        this.service = service;
        this.provider = provider;
        this.context = activity;
        this.itemLayoutRes = layoutRes;


        this.noDescriptionText = activity.getString(R.string.no_desc);
        this.showProgress = Preferences.init(activity)
                .getBoolean2("check_show_progress", true);
        this.showStreamButton = Preferences.init(activity)
                .getBoolean2("show_stream_button", true);

        // Current time for progress calculation
        currentTime = AppController.getCurrentDate();

        // Next day with hour, minute and second reset; the result is not used further
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentTime);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);


        // The setting is stored as epoch milliseconds, and only its local hour and minute are
        // used. A stored time of 21:45 gives 21 * 60 + 45 = 1305. A value of 0 or a missing key
        // keeps 20:15.
        long timeCache = Preferences.init(activity).getLong2("prime_time", 0L);
        if (timeCache > 0) {
            cal = new GregorianCalendar();
            cal.setTimeInMillis(timeCache);
            primeTimeMinutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        }


        wideProgressWidth = AppController.getInstanceWithoutContext().getScreenWidth() - AppController.dpToPx(150);
        narrowProgressWidth = AppController.getInstanceWithoutContext().getScreenWidth();

        // Initial data load
        reloadPage(null, null, resetList);
    }

    @Override
    public CursorItem getColumnMap(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
        // cursor without any of these columns fails here rather than later in createEvent.
        EventColumns columns = new EventColumns();

        cursor.getColumnIndexOrThrow("_id");
        columns.titleColumn = cursor.getColumnIndexOrThrow("title");
        columns.startColumn = cursor.getColumnIndexOrThrow("start");
        columns.endColumn = cursor.getColumnIndexOrThrow("end");
        cursor.getColumnIndexOrThrow("serviceref");
        columns.durationColumn = cursor.getColumnIndexOrThrow("duration");
        cursor.getColumnIndexOrThrow("servicename");
        columns.descriptionColumn = cursor.getColumnIndexOrThrow("description");
        columns.extendedDescriptionColumn = cursor.getColumnIndexOrThrow("description_extended");
        columns.currentTimeColumn = cursor.getColumnIndexOrThrow("currenttime");
        columns.eventIdColumn = cursor.getColumnIndexOrThrow("eventid");
        columns.movieColumn = cursor.getColumnIndexOrThrow("movie");
        columns.timerColumn = cursor.getColumnIndexOrThrow("timer");
        columns.genreColumn = cursor.getColumnIndexOrThrow("genre");

        return columns;
    }

    @Override
    public Drawable getItemBackground(EpgEvent row) {

        boolean isPrime = false;

        if (row != null) {

            Date startTime = row.start;
            Date endTime = row.end;
            // Examples with prime time at 1215: 20:00 to 21:00 gives 1200 <= 1215 and 1260 > 1215,
            // so it is prime. 19:00 to 01:00 fails the end test, since 60 is not above 1215, but
            // the end hour 1 is below 19, so it is still prime. 23:30 to 00:30 starts at 1410,
            // after prime time, so it is not.
            if ((startTime != null) && (endTime != null)) {
                // Starts at or before prime time and runs past it (or past midnight)
                if (((startTime.getHours() * 60 + startTime.getMinutes()) <= primeTimeMinutes)
                        && (((endTime.getHours() * 60 + endTime.getMinutes()) > primeTimeMinutes) || (endTime.getHours() < startTime.getHours())))
                    isPrime = true;
            }
        }
        // The highlight is only applied in view mode 0. In every other case null is returned,
        // meaning no special background.
        if (isPrime && (EpgFragment.viewMode == 0)) {
            final AppController instance = AppController.getInstance(DreamFragment.mainActivity);
            return instance.getThemeDrawable(R.attr.list_prime);
        }

        return null;
    }

    @Override
    public EpgEvent createEvent(Cursor cursor, CursorItem columns) {
        // Copies the scalar columns straight from the cursor, then fills service data from the
        // adapter's service, not from the cursor.
        EpgEvent row = new EpgEvent();
        EventColumns eventColumns = (EventColumns) columns;

        String dt = cursor.getString(eventColumns.currentTimeColumn);

        row.currentTime = dt;

        row.setTitle(cursor.getString(eventColumns.titleColumn));
        row.setDescription(cursor.getString((eventColumns.descriptionColumn)));
        row.setDescriptionExtended(cursor.getString(eventColumns.extendedDescriptionColumn));
        row.eventId = cursor.getString(eventColumns.eventIdColumn);
        row.extraInfo = null;
        row.movie = cursor.getInt(eventColumns.movieColumn);
        row.timer = cursor.getInt(eventColumns.timerColumn);
        row.genre = cursor.getInt(eventColumns.genreColumn);

        if (this.service != null) {
            row.setServiceName(this.service.serviceName);
            row.setServiceRef(this.service.getReference());
        }
        // If parsing throws ParseException, start (and end below) keep whatever EpgEvent
        // initialised them to, and the row is still returned.
        try {
            row.setStart(parseStart(cursor.getString(eventColumns.startColumn)));
        } catch (ParseException e) {
        }

        row.setDuration(cursor.getString(eventColumns.durationColumn));


        try {
            row.setEnd(parseStart(cursor.getString(eventColumns.endColumn)));
        } catch (ParseException e) {
        }

        // The sort key is computed last, so it sees the start, duration and end set above.
        row.setSortKey(row.computeSortKey());
        return row;
    }

    @Override
    public Cursor queryCursor() {
        // How view modes map to the flags (current, later, next, then the two mode arguments): 0
        // sets none. 1 sets current. 2 sets current, later and next. 3 sets current and later. 4
        // sets only the first mode argument. 5 sets current, later and the second mode argument.
        // Negative modes set none.
        boolean filterCurrentEvent = false;
        boolean filterLaterEvents = false;
        boolean filterNextEvent = false;

        if (EpgFragment.viewMode > 0 && EpgFragment.viewMode != 4) {
            filterCurrentEvent = true;
        }
        if (EpgFragment.viewMode > 1 && EpgFragment.viewMode != 4) {
            filterLaterEvents = true;
        }

        if (EpgFragment.viewMode == 2) {
            filterNextEvent = true;
        }


        return AppController.getInstance(this.activity).database.queryEventsByService(this.service, this.provider, filterCurrentEvent, filterLaterEvents, filterNextEvent, (EpgFragment.viewMode == 4), (EpgFragment.viewMode == 5));
    }


    @Override
    public boolean isSameEvent(EpgEvent newEvent, EpgEvent oldEvent) {
        // Besides the base rule, two events also count as the same when their start, title, end
        // and timer all match. A null title on the new event never matches under this extra rule.
        return super.isSameEvent(newEvent, oldEvent)
                || (((newEvent.getStartTime() == oldEvent.getStartTime()) && newEvent.getTitle() != null && newEvent.getTitle().equals(oldEvent.getTitle())) && (newEvent.getEndTime() == (oldEvent.getEndTime()))
                && (newEvent.timer == oldEvent.timer));
    }

    @Override
    public void setRowPosition(int position) {

        // The scroll position is saved only while a host is attached. currentTime is refreshed
        // before the reload, so progress bars on the reloaded page use the new time. The reload
        // passes false, so the list is not reset.
        refreshRow(position);
        if (host != null) {
            DreamFragment.saveViewPosition(recyclerView, bouquetKey);
        }

        currentTime = AppController.getCurrentDate();

        reloadPage(null, null, false);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        EventViewHolder epgHolder = (EventViewHolder) holder;

        // Placeholder rows are cleared and returned early: they get no click listeners, no
        // background update and no stream listener.
        EpgEvent event = getItem(position, true);
        if (event.placeholder) {
            if (epgHolder.eventNameLabel != null) {
                epgHolder.eventNameLabel.setText("");
            }
            if (epgHolder.eventTimeLabel != null) {
                epgHolder.eventTimeLabel.setText("");
            }
            if (epgHolder.eventDateLabel != null) {
                epgHolder.eventDateLabel.setText("");
            }
            if (epgHolder.dayLabel != null) {
                epgHolder.dayLabel.setText("");
            }
            if (epgHolder.eventDetailsLabel != null) {
                epgHolder.eventDetailsLabel.setText("");
            }
            if (epgHolder.progressBar != null) {
                epgHolder.progressBar.setVisibility(View.GONE);
            }
            if (epgHolder.movieMiniButton != null) {
                epgHolder.movieMiniButton.setVisibility(View.GONE);
            }
            return;
        }
        // The two getters are used as text sizes in sp. A value of -1 keeps the sizes defined in
        // the layout.
        if (getWidthRes() != -1) {
            epgHolder.eventNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getWidthRes());
            epgHolder.eventDetailsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getLayoutType());
        }

        String title = event.getTitle();
        if (title == null)
            title = "";

        boolean dummy = false;

        // A title of exactly "*****" marks a dummy row. It shows a waiting message and a refresh
        // button bound to the service looked up by the event's reference.
        if ("*****".equals(title)) {
            dummy = true;
        }

        // Only the wide layout has tableLayoutLeft. This flag chooses which views are touched
        // below, since those missing from the other layout are null.
        boolean narrow = (epgHolder.leftTable == null);

        if (dummy) {

            epgHolder.eventDateLabel.setText("");
            if (epgHolder.eventTimeLabel != null)
                epgHolder.eventTimeLabel.setText("");
            epgHolder.eventDetailsLabel.setText(R.string.waiting_on_update);

            epgHolder.movieMiniButton.setVisibility(View.GONE);
            if (epgHolder.streamButton != null)
                epgHolder.streamButton.setVisibility(View.GONE);
            if (!narrow) {
                if (epgHolder.progressRow != null)
                    epgHolder.progressRow.setVisibility(View.GONE);
                if (epgHolder.dayLabel != null)
                    epgHolder.dayLabel.setVisibility(View.GONE);
                if (epgHolder.daySeparator != null)
                    epgHolder.daySeparator.setVisibility(View.GONE);
            } else if (epgHolder.progressBar != null) {
                epgHolder.progressBar.setVisibility(View.GONE);
            }

            epgHolder.eventNameLabel.setText(R.string.no_epg_data_dummy);

            String servRef = event.getServiceRef();
            bindRefreshButton(epgHolder.timerButton, DreamFragment.mainActivity, AppController.getInstance(this.activity).findServiceByNameOrRef(null, servRef));

        } else {
            // Mode 3 hides the time column in the wide layout and the date in the narrow one. Mode
            // 4 also hides the time column in the wide layout but keeps the narrow date.
            if (EpgFragment.viewMode == 3) {
                if (!narrow)
                    epgHolder.leftTable.setVisibility(View.GONE);
                else
                    epgHolder.eventDateLabel.setVisibility(View.GONE);
            } else {
                if (!narrow)
                    epgHolder.leftTable.setVisibility(EpgFragment.viewMode == 4 ? View.GONE : View.VISIBLE);
                else
                    epgHolder.eventDateLabel.setVisibility(View.VISIBLE);
            }

            epgHolder.eventNameLabel.setText("" + title);

            // The combined description is capped at 1500 characters in the narrow layout and 300
            // in the wide one. An empty result falls back to the no-description text.
            String description = AppController.combineTextLimited(event.description, event.descriptionExtended, narrow ? 1500 : 300);
            if (description.length() == 0)
                description = noDescriptionText;

            if (this.service == null) {
                epgHolder.eventDetailsLabel.setText(event.getServiceName());
            } else {
                epgHolder.eventDetailsLabel.setText(description);
            }

            // Any exception inside this block is caught below, which clears the date text and
            // skips the remaining progress and header updates.
            try {

                Date start = event.start;
                Date end = event.end;

                String dateString = DatabaseHelper.getTimeFormat().format(start);


                if (narrow) {

                    epgHolder.eventDateLabel.setText(dateString + " " + AppController.getInstance(this.context).formatDateWithOptions(start, false, false, false, true, false));
                } else {

                    if (epgHolder.eventTimeLabel != null)
                        epgHolder.eventTimeLabel.setText("" + dateString);
                    epgHolder.eventDateLabel.setText(AppController.getInstance(this.context).formatDate(start, true, false, true, false, false, true));
                }

                if (epgHolder.streamButton != null)
                    epgHolder.streamButton.setVisibility(View.GONE);


                // The progress bar shows only when the preference is on, currentTime falls inside
                // the event, and the view mode is 1 or lower.
                if (showProgress && isInRange(currentTime, start, end) && EpgFragment.viewMode <= 1) {


                    // event.duration is in seconds, so it is converted to minutes to match
                    // minutesBetween. A 5400 s event starting at 20:15 gets a maximum of 90. At
                    // 21:00, with minutesBetween giving 45, the bar is half full.
                    int duration = event.duration / 60;
                    try {
                        if ((start != null) && (end != null)) {

                            // Exceptions here are swallowed, so the visibility below is still set
                            // even if sizing the bar fails.
                            epgHolder.progressBar.setMax(duration);
                            epgHolder.progressBar.setProgress(minutesBetween(start, currentTime));

                            if (narrow) {
                                epgHolder.progressBar.getLayoutParams().width = narrowProgressWidth;
                            } else {
                                epgHolder.progressBar.getLayoutParams().width = wideProgressWidth;

                            }
                        }
                    } catch (Exception exc) {
                    }

                    // In the wide layout the whole progress row is shown, plus the stream button
                    // when the preference allows it. The narrow layout has only the bar itself.
                    if (!narrow) {
                        epgHolder.progressRow.setVisibility(View.VISIBLE);
                        if (showStreamButton && epgHolder.streamButton != null)
                            epgHolder.streamButton.setVisibility(View.VISIBLE);
                    } else {
                        epgHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!narrow) {
                        epgHolder.progressRow.setVisibility(View.GONE);
                    } else {
                        epgHolder.progressBar.setVisibility(View.GONE);
                    }
                }

                // Day and genre headers are only drawn in the wide layout.
                if (epgHolder.dayLabel != null && !narrow) {

                    if (EpgFragment.viewMode == 0 || EpgFragment.viewMode == 4 || EpgFragment.viewMode == 5) {
                        EpgEvent previous = position > 0 ? getItem(position - 1, false) : null;
                        // Example for mode 5: if the previous row has genre 3 and this one has 3,
                        // the header is hidden. If this one has 5, a genre-5 header is shown. The
                        // first row, or any row after a null genre, always shows a header.
                        if (EpgFragment.viewMode == 5) {
                            // Mode 5 groups by genre, with null mapped to -1. A header shows only
                            // when the genre differs from the previous row in the list.
                            lastPrimeTimeValue = (previous != null && !previous.placeholder && previous.genre != null) ? previous.genre : -1;
                            int prime = event.genre != null ? event.genre : -1;
                            if (lastPrimeTimeValue == -1 || lastPrimeTimeValue != prime) {
                                epgHolder.dayLabel.setText(AppController.getInstance(this.context).getGenreName(context, prime, true));
                                epgHolder.dayLabel.setVisibility(View.VISIBLE);
                            } else {
                                epgHolder.dayLabel.setVisibility(View.GONE);
                            }
                            lastPrimeTimeValue = prime;
                        } else {
                            // showDayLabel is set when the previous row in the list crossed into
                            // a new day, so the date header lands on the row after the separator.
                            showDayLabel = previous != null && !previous.placeholder && crossesDay(previous);
                            // Mode 4 puts a date header on every row. Otherwise a header appears
                            // only after a row that crossed into a new day.
                            if (showDayLabel || EpgFragment.viewMode == 4) {
                                epgHolder.dayLabel.setText(AppController.getInstance(this.context).formatDateWithOptions(start, false, false, false, false, true));
                                epgHolder.dayLabel.setVisibility(View.VISIBLE);
                                showDayLabel = false;
                            } else {
                                epgHolder.dayLabel.setVisibility(View.GONE);
                            }
                            // The separator marks an event that ends on a different weekday, such
                            // as 23:30 to 00:30, or ends exactly at 00:00. getDay is the weekday
                            // in the default time zone. No separator is drawn in mode 4.
                            if (start != null && end != null && (start.getDay() != end.getDay() || (end.getHours() == 0 && end.getMinutes() == 0)) && EpgFragment.viewMode != 4) {
                                epgHolder.daySeparator.setVisibility(View.VISIBLE);
                                showDayLabel = true;
                            } else {
                                epgHolder.daySeparator.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        epgHolder.dayLabel.setVisibility(View.GONE);
                        epgHolder.daySeparator.setVisibility(View.GONE);
                    }
                }
            } catch (Exception exc) {
                if (!narrow) {
                    if (epgHolder.eventTimeLabel != null)
                        epgHolder.eventTimeLabel.setText("");
                }
                epgHolder.eventDateLabel.setText("");
            }

            // A movie button is offered only when the event's movie flag is 1 and the base class
            // allows movies.
            boolean bouquetMovies = (event.movie == 1 && this.showMovies);
            bindTimerButtonFor(epgHolder.timerButton, event, event.timer, bouquetMovies);
            // The narrow layout uses the full-size movie button; the wide layout uses the mini
            // button.
            if (narrow) {
                bindMovieButton(epgHolder.movieButton, bouquetMovies, event);
            } else {
                bindMovieButton(epgHolder.movieMiniButton, bouquetMovies, event);
            }
            // Click handling is attached only to real events, not to dummy rows.
            setClickListeners(holder.itemView, event, false);
        }


        // Reached by both dummy and real rows, so both get the prime-time highlight check.
        updateBackground(holder.itemView, event);


        // The listener is attached only when the button ended up visible for this row, so hidden
        // buttons get no new listener.
        if (showStreamButton && epgHolder.streamButton != null && epgHolder.streamButton.getVisibility() == View.VISIBLE) {
            epgHolder.streamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Playback is prepared first, then the service is looked up by the event's
                    // reference. If no service is found, nothing else happens.
                    host.prepareForPlayback();
                    ServiceItem foundService = AppController.getInstance(EpgSingleAdapter2.this.activity).findServiceByNameOrRef(null, event.getServiceRef());
                    if (foundService != null) {
                        AppController.getInstance(DreamFragment.mainActivity).startStreamCheck(foundService, DreamFragment.mainActivity, false, null, event);
                    }
                }
            });
        }
    }

    /**
     * Same day-crossing test as the separator in onBindViewHolder, applied to the previous row to
     * decide whether this row gets a date header.
     */
    private static boolean crossesDay(EpgEvent e) {
        Date start = e.start;
        Date end = e.end;
        return start != null && end != null && (start.getDay() != end.getDay() || (end.getHours() == 0 && end.getMinutes() == 0));
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the view the parent's layout
        // parameters; RecyclerView then adds it itself.
        View view = LayoutInflater.from(this.activity).inflate(this.itemLayoutRes, parent, false);
        return new EventViewHolder(view);
    }


    @Override
    public String getTitle() {
        return this.context.getString(R.string.prev_event_epg);
    }

    @Override
    public String getSubtitle() {
        return this.context.getString(R.string.next_event_epg);
    }

    @Override
    public ServiceList getBouquet() {
        return this.provider;
    }

    @Override
    public ServiceItem getDefaultService() {
        return this.service;
    }

    @Override
    public boolean isSelectionMode() {
        // Always true for this adapter.
        return true;
    }

    @Override
    public int getMenuRes() {
        return R.menu.menu_actionbar_baseepg;

    }

    @Override
    public int getEmptyTextRes() {
        return R.string.no_data_epgsingle;
    }

    @Override
    public int getPageSize() {
        // largePages comes from the base class. Pages hold 80 events when it is set and 50 when it
        // is not.
        return largePages ? 80 : 50;
    }

    @Override
    public void onPageChanged(int position, List<EpgEvent> pageEvents) {
        // Only showing the first page, with smart_update on (default true), queues a background
        // EPG update for this service. The task name is the service name, or empty when there is
        // no service.
        if (position == 0) {
            if (Preferences.init(this.context).getBoolean2("smart_update", true)) {
                TaskManager.getInstanceWithContext(this.context).addTask(new DataUpdateTask("EPG Update " + (this.service != null ? service.serviceName : ""), 5, this.service, false, false, false, true, false));
            }
        }
    }

    /**
     * Column indexes resolved once per cursor by getColumnMap, so createEvent does not look
     * columns up by name for every row.
     */
    public static final class EventColumns implements CursorItem {

        public int titleColumn;

        public int startColumn;
        public int endColumn;
        public int durationColumn;
        public int eventIdColumn;
        public int descriptionColumn;
        public int extendedDescriptionColumn;
        public int currentTimeColumn;
        public int movieColumn;
        public int timerColumn;
        public int genreColumn;
    }

    /**
     * findViewById returns null for ids the inflated layout lacks, which is why the binder
     * null-checks several of these fields and treats a null leftTable as the narrow layout.
     */
    public static final class EventViewHolder extends RecyclerView.ViewHolder {

        public final TextView eventNameLabel;
        public final TextView eventTimeLabel;
        public final TextView eventDateLabel;
        public final TextView eventDetailsLabel;
        public final ImageButton movieMiniButton;
        public final ImageButton streamButton;
        public final ImageButton movieButton;
        public final ImageButton timerButton;
        public final ProgressBar progressBar;
        public final TableLayout leftTable;
        public final TableRow progressRow;
        public final TextView dayLabel;
        public final View daySeparator;

        public EventViewHolder(@NonNull View itemView) {
            super(itemView);
            eventNameLabel = itemView.findViewById(R.id.eventNameLabel);
            eventTimeLabel = itemView.findViewById(R.id.eventTimeLabel);
            eventDateLabel = itemView.findViewById(R.id.eventDateLabel);
            eventDetailsLabel = itemView.findViewById(R.id.eventDetailsLabel);

            movieMiniButton = itemView.findViewById(R.id.imageButtonMovieMini);

            streamButton = itemView.findViewById(R.id.imageButtonStream);

            movieButton = itemView.findViewById(R.id.imageButtonMovie);

            timerButton = itemView.findViewById(R.id.imageButtonTimer);

            leftTable = itemView.findViewById(R.id.tableLayoutLeft);

            progressBar = itemView.findViewById(R.id.progressBarEvent);
            progressRow = itemView.findViewById(R.id.tableRowProgressList);

            daySeparator = itemView.findViewById(R.id.dayseparator);
            dayLabel = itemView.findViewById(R.id.textviewDay);
        }
    }

}
