/*
 * Binds a cursor of EPG events for one service, or for a service list when no service is set, to
 * list rows, and loads that cursor off the UI thread. setRowPosition saves the list position and
 * starts LoadCursorTask. Its doInBackground calls queryCursor, and its onPostExecute swaps the
 * cursor in and restores the position. bindView takes an EpgSingleViewHolder, whose cursor column
 * indices createHolder fills, builds an EpgEvent with readItem, and then fills labels, the
 * progress bar and the day separator. The static EpgFragment.viewMode steers the query flags, the
 * prime time highlight, progress display and day labels.
 */
package app.epg2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.database.DatabaseHelper;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.list.DataUpdateClickListener;
import app.epg.list.EventCursorAdapter;
import app.epg.list.NoOpClickListener;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.ViewHolder;
import app.task.DataUpdateTask;
import app.task.TaskManager;

import de.zenrotec.dreamepg.player.R;

import app.util.DateParser;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class EpgSingleAdapter extends EventCursorAdapter {

    public final TextView emptyView;
    public final ServiceItem service;
    public final ServiceList serviceList;
    public final Context context2;
    /**
     * Moment used as "now" for the progress bars. It is reset on every query and every
     * setRowPosition, so all rows bound from one cursor measure progress against the same instant.
     */
    public Date refreshTime;
    /**
     * Prime time as minutes after midnight. The default 1215 is 20*60+15, so 20:15. The
     * constructor overrides it from preferences.
     */
    public int primeTimeMinute = 1215;
    public final boolean showProgress;
    public String oclockSuffix;
    /**
     * Carried from one bindView call to the next. A row that shows a separator sets it, and the
     * following bound row then shows a day label and clears it.
     */
    public boolean daySeparatorShown = false;

    public EpgSingleAdapter(Activity activity, String[] eventColumns, int[] viewIds, Activity context,
                            ServiceItem service, ServiceList serviceList, DreamFragment dreamFragment) {
        super(activity, R.layout.listitem_event_single, eventColumns, viewIds, context, dreamFragment,
                null, null, 0);
        currentBouquet = "EPGSingleForTimeline";

        this.service = service;
        this.serviceList = serviceList;
        emptyView = null;
        context2 = activity;
        // When the resource text is not empty, a trailing space is appended so that it stays apart
        // from the date text that follows it in timeline rows.
        oclockSuffix = activity.getString(R.string.oclock);
        if (!oclockSuffix.isEmpty()) {
            oclockSuffix = oclockSuffix + " ";
        }

        showProgress = Preferences.init(activity).getBoolean2("check_show_progress", true);
        refreshTime = new Date();

        // The stored preference is a full timestamp, but only its hour and minute are used. For
        // example, a value at 21:30 gives 21*60+30 = 1290. A value of zero or less keeps the 20:15
        // default.
        long primeTimeInMillis = Preferences.init(activity).getLong2("prime_time", 0);

        if (primeTimeInMillis > 0) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(primeTimeInMillis);
            primeTimeMinute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        }
    }

    /**
     * Highlights an event that is running at the prime time minute, and only in view mode 0. For
     * any other mode, or for a null event, it returns null.
     */
    @Override
    public final Drawable getItemBackground(EpgEvent epgEvent) {
        boolean primeTime = false;
        if (epgEvent != null) {
            Date startTime = epgEvent.getStart();
            Date endTime = epgEvent.getEnd();

            // Event runs across the prime time minute of the day
            if (startTime != null && endTime != null
                    && startTime.getHours() * 60 + startTime.getMinutes() <= primeTimeMinute
                    && (endTime.getHours() * 60 + endTime.getMinutes() > primeTimeMinute || endTime.getHours() < startTime.getHours())) {
                primeTime = true;
            }

            if (primeTime && EpgFragment.viewMode == 0) {
                return AppController.getInstance(activity).getThemeDrawable(R.attr.list_prime);
            }
        }
        return null;
    }

    /**
     * Runs on the LoadCursorTask background thread. Each flag follows from viewMode: mode 0 sets
     * none of them; mode 1 sets only extendedEpg; mode 2 sets all three; mode 3 and above set
     * extendedEpg and epg4plus.
     */
    @Override
    public final Cursor queryCursor()
    {
        refreshTime = new Date();
        boolean extendedEpg = EpgFragment.viewMode > 0;
        boolean epg4plus = EpgFragment.viewMode > 1;
        boolean progressOnly = EpgFragment.viewMode == 2;

        return AppController.getInstance(context).database.queryEventsByService(service, serviceList, extendedEpg, epg4plus, progressOnly, false, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {

        super.bindView(view, context, cursor);
        EpgSingleViewHolder epgSingleViewHolder = (EpgSingleViewHolder) getViewHolder(cursor, view);
        EpgEvent epgEvent = readItem(cursor, epgSingleViewHolder);

        String eventName = cursor.getString(epgSingleViewHolder.titleColumn);

        if (eventName == null)
            eventName = "";

        // A row whose title is exactly five asterisks is a placeholder for a service with no EPG
        // data yet. It gets a waiting text instead of event details.
        boolean noData = "*****".equals(eventName);

        // A layout without the left table column is treated as the timeline variant. That choice
        // decides which views are shown or hidden below, and whether eventTime is used.
        boolean timeline = epgSingleViewHolder.tableLeft == null;

        if (noData) {
            epgSingleViewHolder.eventDate.setText("");
            if (epgSingleViewHolder.eventTime != null) {
                epgSingleViewHolder.eventTime.setText("");
            }
            epgSingleViewHolder.eventDetails.setText(R.string.waiting_on_update);
            epgSingleViewHolder.movieButton.setVisibility(View.GONE);
            epgSingleViewHolder.eventName.setText(R.string.no_epg_data_dummy);

            String serviceRef = cursor.getString(epgSingleViewHolder.serviceRefColumn);

            // In a placeholder row the timer button becomes a refresh button. It starts a data
            // update for the service resolved from the row's service reference. The row itself
            // gets a click listener that does nothing, so the placeholder cannot be opened like an
            // event.
            ImageButton refreshButton = epgSingleViewHolder.timerButton;
            Activity currentActivity = activity;
            ServiceItem realService = AppController.getInstance(this.context).findServiceByNameOrRef(null, serviceRef);
            if (refreshButton != null) {
                refreshButton.setVisibility(View.VISIBLE);
                refreshButton.setImageDrawable(AppController.getInstance(this.context).getThemeDrawable(R.attr.icon_actionbar_refresh));
                refreshButton.setColorFilter(AppController.getInstance(this.context).getTunerStatus(R.attr.colorListIconTimer));
                refreshButton.setOnClickListener(new DataUpdateClickListener(currentActivity, realService));
                refreshButton.setVisibility(View.VISIBLE);
            }

            view.setOnClickListener(new NoOpClickListener());
        } else {
            // Mode 3 hides the left time column (or the date label in timeline rows). Every other
            // mode shows it again, because rows are recycled and may still carry the hidden state.
            if (EpgFragment.viewMode == 3) {
                if (!timeline) {
                    epgSingleViewHolder.tableLeft.setVisibility(View.GONE);
                } else {
                    epgSingleViewHolder.eventDate.setVisibility(View.GONE);
                }
            } else {
                if (!timeline) {
                    epgSingleViewHolder.tableLeft.setVisibility(View.VISIBLE);
                } else {
                    epgSingleViewHolder.eventDate.setVisibility(View.VISIBLE);
                }
            }

            epgSingleViewHolder.eventName.setText(eventName);

            // Timeline rows have room for up to 1500 characters of combined description, list rows
            // for 300. An empty result falls back to the "no description" text.
            int charLimit = timeline ? 1500 : 300;
            String detailText = AppController.combineTextLimited(cursor.getString(epgSingleViewHolder.descriptionColumn), cursor.getString(epgSingleViewHolder.descriptionExtendedColumn), charLimit);
            if (detailText.isEmpty() ) {
                detailText = context.getString(R.string.no_desc);
            }

            // Without a fixed service the list spans several services, so the details line shows
            // the service name instead of the description.
            if (service == null) {
                epgSingleViewHolder.eventDetails.setText(cursor.getString(epgSingleViewHolder.serviceNameColumn));
            } else {
                epgSingleViewHolder.eventDetails.setText(detailText);
            }

            try {
                // Both times are parsed with the database's date-time pattern. If either parse
                // fails, the catch below blanks the time and date labels and skips the progress
                // and day separator handling for this row.
                Date startTime = DateParser.parse(cursor.getString(epgSingleViewHolder.startColumn), DatabaseHelper.getDateTimeParser().formatter.pattern);
                Date endTime = DateParser.parse(cursor.getString(epgSingleViewHolder.endColumn), DatabaseHelper.getDateTimeParser().formatter.pattern);

                String timePart = DatabaseHelper.getTimeFormat().format(startTime) + " " + oclockSuffix;

                if (timeline) {
                    epgSingleViewHolder.eventDate.setText(timePart + AppController.getInstance(context).formatDateWithOptions(startTime, false, false, false, true, false));
                } else {

                    epgSingleViewHolder.eventTime.setText(timePart);
                    epgSingleViewHolder.eventDate.setText(AppController.getInstance(context).formatDateWithOptions(startTime, true, false, true, false, false));
                }

                // Progress appears only when the preference is on, refreshTime falls within the
                // event, and viewMode is 0 or 1. Otherwise the progress views are hidden, so that
                // a recycled row does not keep an old bar.
                if (showProgress && isInRange(refreshTime, startTime, endTime) && EpgFragment.viewMode <= 1) {
                    String durationStr = cursor.getString(epgSingleViewHolder.durationColumn);
                    if (durationStr != null && endTime != null) {
                        try {
                            // The maximum comes from the duration column, and progress is the
                            // number of whole minutes elapsed since start. For example, start
                            // 20:00 and refresh 20:30 give 30. A non-numeric duration lands in the
                            // catch and leaves the bar as it was.
                            epgSingleViewHolder.progressBar.setMax(Integer.parseInt(durationStr));
                            epgSingleViewHolder.progressBar.setProgress((int) (refreshTime.getTime() - startTime.getTime()) / 1000 / 60);
                        } catch (Exception e) {
                            // do nothing
                        }
                    }

                    if (!timeline) {
                        epgSingleViewHolder.progressRow.setVisibility(View.VISIBLE);
                    } else {
                        epgSingleViewHolder.progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!timeline) {
                        epgSingleViewHolder.progressRow.setVisibility(View.GONE);
                    } else {
                        epgSingleViewHolder.progressBar.setVisibility(View.GONE);
                    }
                }

                if (!timeline) {
                    // Day labels and separators are used only in modes 0 and 4 of the list layout.
                    // Other modes hide both.
                    if (EpgFragment.viewMode != 0 && EpgFragment.viewMode != 4) {
                        epgSingleViewHolder.dayLabel.setVisibility(View.GONE);
                        epgSingleViewHolder.daySeparator.setVisibility(View.GONE);
                    } else {
                        // The previous bound row ended on or past midnight, so this row opens a
                        // new day and gets a label with its start date. The flag is cleared so
                        // that only one row gets the label.
                        if (daySeparatorShown && startTime != null) {
                            epgSingleViewHolder.dayLabel.setText(AppController.getInstance(context).formatDateWithOptions(startTime, false, false, false, false, true));
                            epgSingleViewHolder.dayLabel.setVisibility(View.VISIBLE);
                            daySeparatorShown = false;
                        } else {
                            epgSingleViewHolder.dayLabel.setVisibility(View.GONE);
                        }

                        // The separator goes under an event that ends on a different weekday than
                        // it starts, or that ends exactly at 00:00. For example, 23:00–00:30 and
                        // 22:00–00:00 both qualify.
                        if (startTime != null && endTime != null
                                && (startTime.getDay() != endTime.getDay() || (endTime.getHours() == 0 && endTime.getMinutes() == 0))) {
                            epgSingleViewHolder.daySeparator.setVisibility(View.VISIBLE);
                            daySeparatorShown = true;
                        } else {
                            epgSingleViewHolder.daySeparator.setVisibility(View.GONE);
                        }
                    }
                }

            } catch (ParseException e) {
                if (!timeline) {
                    epgSingleViewHolder.eventTime.setText("");
                }
                epgSingleViewHolder.eventDate.setText("");
            }

            // The movie flag counts only when showMovies is on and the cursor's movie column
            // equals 1. The result feeds both the timer and movie button setup.
            boolean movieVisible = showMovies && cursor.getInt(epgSingleViewHolder.movieColumn) == 1;

            setupTimerButton(epgSingleViewHolder.timerButton, epgEvent, cursor.getInt(epgSingleViewHolder.timerColumn), movieVisible);
            setupMovieButton(epgSingleViewHolder.movieButton, movieVisible, epgEvent);

            bindClickListeners(view, epgEvent);
        }

        // Runs for placeholder and normal rows alike, so the background is refreshed on every
        // bind, including when a recycled view changes row.
        updateItemBackground(view, epgEvent);
    }

    /**
     * Triggers a reload for the current list. The scroll position is saved under currentBouquet
     * first, so that onPostExecute can restore it. The task is kept in loadTask until it finishes.
     */
    @Override
    public final void setRowPosition(int position)
    {
        AppController.log("RefreshCursor EPGSingleListView called for index " + position, false, false, false);

        refreshTime = new Date();
        host.saveViewPosition((ListView) listView, currentBouquet);
        loadTask = new LoadCursorTask(this);
        ((LoadCursorTask) loadTask).executeOnExecutor(AppController.getInstance(context).getThreadPool());
    }

    /**
     * Runs queryCursor on the AppController thread pool, then applies the result on the UI thread.
     */
    public static final class LoadCursorTask extends AsyncTask<Void, Void, Void> {

        public final EpgSingleAdapter epgAdapter;
        public Cursor cursor;

        public LoadCursorTask(EpgSingleAdapter adapter) {
            this.epgAdapter = adapter;
        }

        @Override
        public final Void doInBackground(Void... params) {
            cursor = epgAdapter.queryCursor();
            return null;
        }

        @Override
        public final void onPreExecute() {
            // No-op
        }

        @Override
        public final void onPostExecute(Void result) {
            Cursor result_cursor = this.cursor;
            // loadTask is cleared before anything else, whether or not a cursor came back. A null
            // cursor leaves the adapter's current cursor in place.
            epgAdapter.loadTask = null;
            if (result_cursor != null) {
                epgAdapter.changeCursor(result_cursor);

                // The position saved by setRowPosition is looked up by the list view id and the
                // currentBouquet key. A negative value means nothing was saved, and the scroll is
                // then left alone.
                int currentPosition = epgAdapter.host.getPosition(((ListView) epgAdapter.listView).getId(), epgAdapter.currentBouquet);

                if (currentPosition >= 0) {
                    ((ListView) epgAdapter.listView).setSelectionFromTop(currentPosition, 0);
                    epgAdapter.host.updateSwipeRefreshForPage((ListView) epgAdapter.listView);
                }
                if (epgAdapter.emptyView != null) {
                    epgAdapter.emptyView.setText(epgAdapter.activity.getString(R.string.no_data_epgsingle));
                }

                // An empty result with hdIconEnabled set queues an EPG update task for this
                // adapter's service. When no service is set, the task name has only its prefix.
                if (AppController.getInstance(epgAdapter.context2).hdIconEnabled && result_cursor.getCount() == 0) {
                    TaskManager.getInstanceWithContext(epgAdapter.context2).addTask(new DataUpdateTask("EPG Update " + (epgAdapter.service != null ? epgAdapter.service.getServiceName() : ""), 5, epgAdapter.service, false, false, false, true, false));
                }
            }
        }
    }

    /**
     * Builds an EpgEvent from the current cursor row using the holder's cached column indices.
     * Service name and reference come from the adapter's service, not from the row, and are left
     * unset when there is no service. A start or end that fails to parse leaves that time unset
     * without failing the row.
     */
    @Override
    public final EpgEvent readItem(Cursor cursor, ViewHolder viewHolder) {
        EpgEvent item = new EpgEvent();
        EpgSingleViewHolder epgSingleViewHolder = (EpgSingleViewHolder) viewHolder;
        item.setCurrentTime(cursor.getString(epgSingleViewHolder.currentTimeColumn));
        item.setTitle(cursor.getString(epgSingleViewHolder.titleColumn));
        item.setDescription(cursor.getString(epgSingleViewHolder.descriptionColumn));
        item.setDescriptionExtended(cursor.getString(epgSingleViewHolder.descriptionExtendedColumn));
        item.setEventId(cursor.getString(epgSingleViewHolder.eventIdColumn));
        item.setGenre(cursor.getInt(epgSingleViewHolder.genreColumn));
        item.setTimerRef(null);

        if (service != null) {
            item.setServiceName(service.getServiceName());
            item.setReference(service.getReference());
        }

        try {
            item.setStart(parseDate(cursor.getString(epgSingleViewHolder.startColumn)));
        } catch (ParseException e) {
            // do nothing
        }

        item.setDurationText(cursor.getString(epgSingleViewHolder.durationColumn));

        try {
            item.setEnd(parseDate(cursor.getString(epgSingleViewHolder.endColumn)));
        } catch (ParseException e) {
            // do nothing
        }

        item.setDuration(item.getDuration());

        return item;
    }

    /**
     * View lookups happen only when a view is given, while column indices are always resolved.
     * getColumnIndexOrThrow throws IllegalArgumentException if the query lacks a column. The _ID
     * lookup discards its result, but it still fails at once when the cursor has no _id column.
     */
    @Override
    public final ViewHolder createHolder(Cursor cursor, View v) {
        EpgSingleViewHolder holder = new EpgSingleViewHolder();

        if (v != null) {
            holder.eventName = (TextView) v.findViewById(R.id.eventNameLabel);
            holder.eventTime = (TextView) v.findViewById(R.id.eventTimeLabel);
            holder.eventDate = (TextView) v.findViewById(R.id.eventDateLabel);
            holder.eventDetails = (TextView) v.findViewById(R.id.eventDetailsLabel);
            holder.movieButton = v.findViewById(R.id.imageButtonMovie);
            holder.timerButton = v.findViewById(R.id.imageButtonTimer);
            holder.tableLeft = v.findViewById(R.id.tableLayoutLeft);
            holder.progressBar = v.findViewById(R.id.progressBarEvent);
            holder.progressRow = v.findViewById(R.id.tableRowProgressList);
            holder.daySeparator = v.findViewById(R.id.dayseparator);
            holder.dayLabel = v.findViewById(R.id.textviewDay);
        }

        // Get cursor column IDs
        cursor.getColumnIndexOrThrow(BaseColumns._ID);
        holder.titleColumn = cursor.getColumnIndexOrThrow("title");
        holder.startColumn = cursor.getColumnIndexOrThrow("start");
        holder.endColumn = cursor.getColumnIndexOrThrow("end");
        holder.durationColumn = cursor.getColumnIndexOrThrow("duration");
        holder.serviceRefColumn = cursor.getColumnIndexOrThrow("serviceref");
        holder.descriptionColumn = cursor.getColumnIndexOrThrow("description");
        holder.serviceNameColumn = cursor.getColumnIndexOrThrow("servicename");
        holder.descriptionExtendedColumn = cursor.getColumnIndexOrThrow("description_extended");
        holder.currentTimeColumn = cursor.getColumnIndexOrThrow("currenttime");
        holder.eventIdColumn = cursor.getColumnIndexOrThrow("eventid");
        holder.movieColumn = cursor.getColumnIndexOrThrow("movie");
        holder.timerColumn = cursor.getColumnIndexOrThrow("timer");
        holder.genreColumn = cursor.getColumnIndexOrThrow("genre");

        return holder;
    }

    @Override
    public final boolean isMultiSelectMode() {
        return true;
    }

    @Override
    public final int getActionMenuRes() {
        return R.menu.menu_actionbar_baseepg;
    }

    @Override
    public final String getTitle() {
        return context2.getString(R.string.prev_event_epg);
    }

    @Override
    public final String getSubtitle() {
        return context2.getString(R.string.next_event_epg);
    }
}
