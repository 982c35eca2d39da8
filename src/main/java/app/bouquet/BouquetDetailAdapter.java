/*
 * Lists the services of one bouquet and loads them off the UI thread. The constructor calls
 * reload, which runs a LoadTask on AppController's thread pool. Its doInBackground calls
 * queryCursor, which builds a MatrixCursor from the freshest copy of the bouquet. Its
 * onPostExecute swaps that cursor in, restores the saved scroll position and shows or hides the
 * empty label. bindView turns each row into a ServiceItem through a RowHolder and wires the row
 * tap.
 */
package app.bouquet;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.list.EventCursorAdapter;
import app.epg.list.PageState;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.ViewHolder;
import de.zenrotec.dreamepg.player.R;

/**
 * The services of one bouquet in their order (markers in bold), for the bouquet details. A tap
 * opens the service's single EPG, a long press selects it for the service actions.
 */
public final class BouquetDetailAdapter extends EventCursorAdapter {
    public final ServiceList bouquet;
    public final TextView emptyView;

    public BouquetDetailAdapter(Activity context, String[] from, int[] to, Activity activity, DreamFragment host, ListView listView,
                                ServiceList bouquet, TextView emptyView, PageState pageState) {
        super(context, R.layout.listitem_bouquet_service, from, to, activity, host, listView, pageState, 0);
        this.bouquet = bouquet;
        this.emptyView = emptyView;
        // onPostExecute uses this fixed key, together with the list's id, to look up the saved
        // scroll position, and a tap hands it to showSingleEpgView.
        this.currentBouquet = "BouquetDetail";
        // Loading starts inside the constructor, so bouquet and emptyView must already be set
        // here; rows appear only once LoadTask posts its cursor.
        reload();
    }

    public final void reload() {
        // Each call makes a new task and stores it in loadTask, which onPostExecute clears; two
        // quick calls run both tasks, and each one posts its own cursor.
        loadTask = new LoadTask(this);
        ((LoadTask) loadTask).executeOnExecutor(AppController.getInstance(context).getThreadPool());
    }

    /** The services of the bouquet as last read from the receiver (columns _id, serviceref, servicename). */
    @Override
    public final Cursor queryCursor() {
        // Prefers the copy AppController currently holds for this id. A bouquet without an id, or
        // one the lookup does not find, falls back to the copy given to the constructor.
        ServiceList current = bouquet.id != null ? AppController.getInstance(context).findBouquetById(bouquet.id) : null;
        if (current == null) {
            current = bouquet;
        }
        ArrayList<ServiceItem> services = current.getServices();
        // CursorAdapter needs an _id column; here it is the list index, so the third service gets
        // _id 2.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "serviceref", "servicename"});
        for (int i = 0; i < services.size(); i++) {
            cursor.addRow(new Object[]{i, services.get(i).getReference(), services.get(i).getServiceName()});
        }
        return cursor;
    }

    /** Row holder: the name label and the column indexes. */
    public static final class RowHolder extends ViewHolder {
        public TextView nameLabel;
        public int refIndex;
        public int nameIndex;
    }

    @Override
    public final ViewHolder createHolder(Cursor cursor, View rowView) {
        RowHolder holder = new RowHolder();
        // rowView is null when readItem builds a holder only for the column indexes, and then
        // nameLabel stays unset.
        if (rowView != null) {
            holder.nameLabel = rowView.findViewById(R.id.text1);
        }
        holder.refIndex = cursor.getColumnIndexOrThrow("serviceref");
        holder.nameIndex = cursor.getColumnIndexOrThrow("servicename");
        return holder;
    }

    @Override
    public final EpgEvent readItem(Cursor cursor, ViewHolder holder) {
        // A missing holder, or one of another type, is replaced by a fresh one that only carries
        // the indexes.
        RowHolder h = holder instanceof RowHolder ? (RowHolder) holder : (RowHolder) createHolder(cursor, null);
        ServiceItem service = new ServiceItem();
        service.setReference(cursor.getString(h.refIndex));
        service.setServiceName(cursor.getString(h.nameIndex));
        // The cursor position matches _id here, because rows were added in list order.
        service.position = cursor.getPosition();
        return service;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        RowHolder holder = (RowHolder) getViewHolder(cursor, view);
        final EpgEvent service = readItem(cursor, holder);
        holder.nameLabel.setText(service.getServiceName());
        // The style is set on every bind because ListView recycles rows, and a recycled marker row
        // would otherwise stay bold.
        holder.nameLabel.setTypeface(null, service.isMarker() ? Typeface.BOLD : Typeface.NORMAL);
        updateItemBackground(view, service);
        bindClickListeners(view, service);
        // If bindClickListeners set a click listener on the row itself, this one replaces it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While any row is selected, a tap adds or removes this row from the selection;
                // markers never open the single EPG.
                if (selectedEvents.size() > 0) {
                    toggleSelection(v, service);
                } else if (!service.isMarker()) {
                    host.showSingleEpgView(activity, bouquet, (ServiceItem) service, listView, currentBouquet);
                }
            }
        });
    }

    @Override
    public final int getActionMenuRes() {
        return R.menu.menu_actionbar_services;
    }

    @Override
    public final void setRowPosition(int row) {
        // The row argument is ignored; any position change reloads the whole list.
        reload();
    }

    /** Builds the rows off the UI thread and shows them. */
    public static final class LoadTask extends AsyncTask<Void, Void, Cursor> {
        public final BouquetDetailAdapter adapter;

        public LoadTask(BouquetDetailAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected final Cursor doInBackground(Void... params) {
            return adapter.queryCursor();
        }

        @Override
        protected final void onPostExecute(Cursor cursor) {
            adapter.loadTask = null;
            adapter.changeCursor(cursor);
            // A negative position means nothing was saved, and the list keeps its scroll.
            int position = DreamFragment.getPosition(adapter.getListView().getId(), adapter.currentBouquet);
            if (position >= 0) {
                ((ListView) adapter.getListView()).setSelectionFromTop(position, 0);
            }
            if (adapter.emptyView != null) {
                // The label shows only for a bouquet with zero services.
                adapter.emptyView.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
