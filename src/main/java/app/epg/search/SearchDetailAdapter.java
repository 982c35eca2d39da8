/*
 * Shows the events that match one saved search in a ListView. reload starts a LoadTask on the
 * AppController thread pool. The task queries the events in sortMode order, marks them as seen,
 * and then swaps the cursor in on the UI thread. After the swap it restores the saved scroll
 * position and toggles the empty text. bindView fills each row through a DeviceListHolder whose
 * column indexes createHolder resolves once. A new sort order needs setScrollPosition followed by
 * setRowPosition, because only the reload applies it.
 */
package app.epg.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;

import app.database.DatabaseHelper;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.list.EventCursorAdapter;
import app.epg.list.PageState;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.ViewHolder;
import app.selection.MultiSelectAdapter;
import de.zenrotec.dreamepg.player.R;

/**
 * The upcoming events that match one saved search, in its sort order (mode). Loading them marks
 * them as seen, so the saved-search notification does not report them again.
 */
public final class SearchDetailAdapter extends EventCursorAdapter implements MultiSelectAdapter {
    public final EpgSearchQuery query;
    public final View rootView;
    public final boolean showChannelNumber;
    public final boolean showChannelName;
    /** Sort order of queryEventsSorted: 0 by start, 1 start descending, 2/3 title, 4/5 service. */
    public int sortMode;

    public SearchDetailAdapter(Activity activity, String[] from, int[] to, Activity hostActivity, DreamFragment host,
                               ListView listView, EpgSearchQuery query, String key, PageState pageState, int columnIndex,
                               int mode, View rootView) {
        super(activity, R.layout.listitem_event_search, from, to, hostActivity, host, listView, pageState, columnIndex);
        // The key is used to save and look up the list's scroll position, in setRowPosition and in
        // LoadTask.onPostExecute.
        this.currentBouquet = key;
        this.query = query;
        this.sortMode = mode;
        this.rootView = rootView;
        // Both settings are read once here, so a change takes effect only in a new adapter.
        this.showChannelName = Preferences.init(activity).getBoolean2("show_channel_name", false);
        this.showChannelNumber = Preferences.init(activity).getBoolean2("show_channel_number", false);
        reload();
    }

    /** Queries the matches off the UI thread and shows them. */
    public final void reload() {
        // Each call replaces loadTask; an older task that finishes later sees it is stale and
        // closes its cursor, so only the newest query is shown.
        loadTask = new LoadTask(this);
        ((LoadTask) loadTask).executeOnExecutor(AppController.getInstance(context).getThreadPool());
    }

    @Override
    public final Cursor queryCursor() {
        return AppController.getInstance(context).database.queryEventsSorted(query, sortMode, false);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // The holder's column indexes come from createHolder, so no column lookup happens per row.
        DeviceListHolder holder = (DeviceListHolder) getViewHolder(cursor, view);
        EpgEvent event = readItem(cursor, holder);
        updateItemBackground(view, event);
        bindClickListeners(view, event);
        holder.nameLabel.setText(cursor.getString(holder.titleIndex));
        try {
            // If either start or end fails to parse, the whole time text becomes the unknown
            // string. Otherwise it reads as the date, the start time, " - ", the end time and the
            // oclock string.
            Date start = parseDate(cursor.getString(holder.startIndex));
            Date end = parseDate(cursor.getString(holder.endIndex));
            holder.timeLabel.setText(AppController.getInstance(context).formatDate(start, false) + " " + DatabaseHelper.getTimeFormat().format(start)
                    + " - " + DatabaseHelper.getTimeFormat().format(end) + " " + context.getString(R.string.oclock));
        } catch (ParseException e) {
            holder.timeLabel.setText(R.string.unknown);
        }
        bindPiconByName(cursor.getString(holder.serviceRefIndex), cursor.getString(holder.serviceNameIndex), holder.logoImageButton,
                holder.logoButton, cursor.getPosition(), true, holder.channelLabel, showChannelNumber, showChannelName, -1, useWideLayout);
        // The placeholder is shown only when setupTimerButton returns false.
        boolean timer = setupTimerButton(holder.timerButton, event, cursor.getInt(holder.timerIndex), false);
        holder.placeHolderView.setVisibility(timer ? View.GONE : View.VISIBLE);
        // The movie button is enabled only when movies are shown and the row's movie column is 1.
        setupMovieButton(holder.movieButton, showMovies && cursor.getInt(holder.movieIndex) == 1, event);
        // The description and the extended description are combined into one text, limited to 200.
        holder.descriptionLabel.setText(AppController.combineTextLimited(cursor.getString(holder.descriptionIndex),
                cursor.getString(holder.descriptionExtendedIndex), 200));
    }

    @Override
    public final ViewHolder createHolder(Cursor cursor, View view) {
        DeviceListHolder holder = new DeviceListHolder();
        // Without a view only the column indexes are filled, and the view fields stay null.
        if (view != null) {
            holder.nameLabel = (TextView) view.findViewById(R.id.eventNameLabel);
            holder.timeLabel = (TextView) view.findViewById(R.id.eventTimeLabel);
            holder.descriptionLabel = (TextView) view.findViewById(R.id.eventAfterlabel);
            holder.channelLabel = (TextView) view.findViewById(R.id.channelName);
            holder.logoImageButton = (ImageButton) view.findViewById(R.id.imageButtonLogo);
            holder.logoButton = (Button) view.findViewById(R.id.buttonLogo);
            holder.timerButton = (ImageButton) view.findViewById(R.id.imageButtonTimer);
            holder.movieButton = (ImageButton) view.findViewById(R.id.imageButtonMovieMini);
            holder.placeHolderView = view.findViewById(R.id.placeHolderView);
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks one of these
        // columns, so every column listed here must be in the query.
        holder.titleIndex = cursor.getColumnIndexOrThrow("title");
        holder.startIndex = cursor.getColumnIndexOrThrow("start");
        holder.endIndex = cursor.getColumnIndexOrThrow("end");
        holder.durationIndex = cursor.getColumnIndexOrThrow("duration");
        holder.serviceRefIndex = cursor.getColumnIndexOrThrow("serviceref");
        holder.serviceNameIndex = cursor.getColumnIndexOrThrow("servicename");
        holder.descriptionIndex = cursor.getColumnIndexOrThrow("description");
        holder.descriptionExtendedIndex = cursor.getColumnIndexOrThrow("description_extended");
        holder.currentTimeIndex = cursor.getColumnIndexOrThrow("currenttime");
        holder.eventIdIndex = cursor.getColumnIndexOrThrow("eventid");
        holder.movieIndex = cursor.getColumnIndexOrThrow("movie");
        holder.timerIndex = cursor.getColumnIndexOrThrow("timer");
        return holder;
    }

    @Override
    public final EpgEvent readItem(Cursor cursor, ViewHolder holder) {
        DeviceListHolder h = (DeviceListHolder) holder;
        // Each call builds a new event from the current cursor row.
        EpgEvent event = new EpgEvent();
        event.currentTime = cursor.getString(h.currentTimeIndex);
        event.setTitle(cursor.getString(h.titleIndex));
        event.setDescription(cursor.getString(h.descriptionIndex));
        event.setDescriptionExtended(cursor.getString(h.descriptionExtendedIndex));
        event.eventId = cursor.getString(h.eventIdIndex);
        event.setServiceName(cursor.getString(h.serviceNameIndex));
        event.setServiceRef(cursor.getString(h.serviceRefIndex));
        event.movieFlag = cursor.getInt(h.movieIndex);
        event.timerFlag = cursor.getInt(h.timerIndex);
        event.position = cursor.getPosition();
        // A start that cannot be parsed is left unset rather than failing the row; the end is
        // handled the same way.
        try {
            event.setStart(parseDate(cursor.getString(h.startIndex)));
        } catch (ParseException ignored) {
        }
        event.setDuration(cursor.getString(h.durationIndex));
        try {
            event.setEnd(parseDate(cursor.getString(h.endIndex)));
        } catch (ParseException ignored) {
        }
        return event;
    }

    /** The sort order: the next load lists the matches in it. */
    @Override
    public final void setScrollPosition(int mode) {
        // Only stored here: the rows keep their order until reload runs, for example through
        // setRowPosition.
        sortMode = mode;
    }

    @Override
    public final void setRowPosition(int row) {
        // The scroll position is saved under currentBouquet before reloading, and onPostExecute
        // restores it.
        host.saveViewPosition(listView, currentBouquet);
        reload();
    }

    @Override
    public final String getTitle() {
        return context.getString(R.string.prev_event_epg);
    }

    @Override
    public final String getSubtitle() {
        return context.getString(R.string.next_event_epg);
    }

    /** Runs the query on the pool; on the UI thread it shows the rows and marks them as seen. */
    public static final class LoadTask extends AsyncTask<Void, Void, Cursor> {
        public final SearchDetailAdapter adapter;

        public LoadTask(SearchDetailAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected final Cursor doInBackground(Void... params) {
            // The query and the marking both run on the pool thread, off the UI thread.
            Cursor cursor = adapter.queryCursor();
            if (cursor != null && adapter.query != null) {
                // getCount makes the cursor run its query here, before markEventSeen changes the
                // rows.
                cursor.getCount();
                AppController.getInstance(adapter.context).database.markEventSeen(adapter.query);
            }
            return cursor;
        }

        @Override
        protected final void onPostExecute(Cursor cursor) {
            // A task that has been replaced closes its cursor instead of showing it.
            if (adapter.loadTask != this) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            adapter.loadTask = null;
            // changeCursor also closes the cursor it replaces.
            adapter.changeCursor(cursor);
            int position = DreamFragment.getPosition(adapter.getListView().getId(), adapter.currentBouquet);
            // A negative position means none was saved, so the list keeps its scroll.
            if (position >= 0) {
                ((ListView) adapter.getListView()).setSelectionFromTop(position, 0);
            }
            TextView emptyView = adapter.rootView != null ? (TextView) adapter.rootView.findViewById(R.id.textViewSearchRequestEmpty) : null;
            if (emptyView != null) {
                // A null cursor counts as empty, as does a cursor with no rows, and either shows
                // the no-matches text.
                boolean empty = cursor == null || cursor.getCount() == 0;
                emptyView.setText(R.string.no_search_data_found_searchrequest);
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        }
    }
}
