/*
 * Lists the saved searches and reloads them off the UI thread. The constructor starts reload,
 * which hands a LoadTask to the app's thread pool. The task's doInBackground calls queryCursor,
 * and its onPostExecute swaps the cursor in, restores the saved scroll position and shows or hides
 * the empty label. For each row, bindView gets a RowHolder through createHolder, fills the labels
 * from the cursor, and attaches through readItem the full stored request for the click handlers.
 * setRowPosition saves the scroll position before it reloads, so the reload can restore it.
 */
package app.epg.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.list.EventCursorAdapter;
import app.epg.list.PageState;
import app.model.EmptyEpgItem;
import app.model.EpgEvent;
import app.model.ViewHolder;
import de.zenrotec.dreamepg.player.R;

/**
 * The saved searches (table searchrequests) of the current profile, one row each with its title
 * and search text. A tap opens the request's matches (SearchRequestDetailFragment), a long press
 * selects it for the edit and delete actions.
 */
public final class SearchList extends EventCursorAdapter {
    /**
     * May be null; LoadTask checks it before use.
     */
    public final TextView emptyView;

    /** Row holder: the row's views and the searchrequests cursor's column indexes. */
    public static final class RowHolder extends EmptyEpgItem {
        public TextView titleLabel;
        public TextView matchLabel;
        /**
         * Filled once per holder by createHolder, so bindView reads columns without looking names
         * up again.
         */
        public int titleIndex;
        public int matchIndex;
    }

    public SearchList(Activity activity, DreamFragment host, ListView listView, PageState pageState, int columnIndex, TextView emptyView) {
        super(activity, R.layout.listitem_searchrequest, new String[0], new int[0], activity, host, listView, pageState, columnIndex);
        // This key is used to save and restore the list's scroll position and is passed on to the
        // detail view.
        this.currentBouquet = "SearchRequests";
        this.emptyView = emptyView;
        reload();
    }

    /** Queries the saved searches off the UI thread and shows them. */
    public final void reload() {
        // Storing the task before it runs marks it as the newest load; an older task that finishes
        // later sees a different loadTask and closes its cursor unused.
        loadTask = new LoadTask(this);
        ((LoadTask) loadTask).executeOnExecutor(AppController.getInstance(context).getThreadPool());
    }

    @Override
    public final Cursor queryCursor() {
        return AppController.getInstance(context).database.querySearchRequests();
    }

    @Override
    public final ViewHolder createHolder(Cursor cursor, View rowView) {
        RowHolder holder = new RowHolder();
        // Without a row view, only the column indexes are filled and the labels stay null.
        if (rowView != null) {
            holder.titleLabel = rowView.findViewById(R.id.eventNameLabel);
            holder.matchLabel = rowView.findViewById(R.id.eventTimeLabel);
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if the query lacks the column.
        holder.titleIndex = cursor.getColumnIndexOrThrow("title");
        holder.matchIndex = cursor.getColumnIndexOrThrow("match");
        return holder;
    }

    /** The stored request of the row, read back as the database reads all of them. */
    @Override
    public final EpgEvent readItem(Cursor cursor, ViewHolder holder) {
        String title = cursor.getString(((RowHolder) holder).titleIndex);
        EpgSearchQuery query = AppController.getInstance(context).database.getSearchRequestByTitle(title);
        // When no stored request matches the title, a bare query that carries only the title
        // stands in, so the row can still be tapped and selected.
        if (query == null) {
            query = new EpgSearchQuery();
            query.title = title;
        }
        // Cursor row of this item, e.g. 2 for the third saved search.
        query.position = cursor.getPosition();
        return query;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        RowHolder holder = (RowHolder) getViewHolder(cursor, view);
        EpgEvent query = readItem(cursor, holder);
        // The labels come straight from the cursor, not from the looked-up request.
        holder.titleLabel.setText(cursor.getString(holder.titleIndex));
        holder.matchLabel.setText(cursor.getString(holder.matchIndex));
        updateItemBackground(view, query);
        bindClickListeners(view, query);
    }

    /** A tap on a saved search lists its matches. */
    @Override
    public final void bindClickListeners(View rowView, final EpgEvent event) {
        super.bindClickListeners(rowView, event);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no row selected, a tap opens the request; once a long press has started a
                // selection, taps add or remove rows instead.
                if (selectedEvents.size() == 0) {
                    host.showDetailEpgView(activity, event, listView, currentBouquet, true, false);
                } else {
                    toggleSelection(v, event);
                }
            }
        });
    }

    @Override
    public final int getActionMenuRes() {
        return R.menu.menu_actionbar_searchrequest;
    }

    @Override
    public final void setRowPosition(int row) {
        // The row argument is ignored; the position is saved first, so onPostExecute of the reload
        // can scroll back to it.
        host.saveViewPosition(listView, currentBouquet);
        reload();
    }

    /** Runs queryCursor on the pool, then swaps the cursor in on the UI thread. */
    public static final class LoadTask extends AsyncTask<Void, Void, Cursor> {
        public final SearchList adapter;

        public LoadTask(SearchList adapter) {
            this.adapter = adapter;
        }

        @Override
        protected final Cursor doInBackground(Void... params) {
            return adapter.queryCursor();
        }

        @Override
        protected final void onPostExecute(Cursor cursor) {
            // Result of a superseded load: its cursor is closed here because it never reaches the
            // adapter.
            if (adapter.loadTask != this) {
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
            adapter.loadTask = null;
            adapter.changeCursor(cursor);
            // A negative position means none was saved, and the list stays at its top.
            int position = DreamFragment.getPosition(adapter.getListView().getId(), adapter.currentBouquet);
            if (position >= 0) {
                ((ListView) adapter.getListView()).setSelectionFromTop(position, 0);
            }
            if (adapter.emptyView != null) {
                // A null cursor counts as empty.
                boolean empty = cursor == null || cursor.getCount() == 0;
                // The same TextView serves as the pager's loading view, so its text is set again
                // here.
                adapter.emptyView.setText(R.string.sr_none);
                adapter.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        }
    }
}
