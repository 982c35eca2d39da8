/*
 * Lists provider services from the database in a ListView, narrowed by a text filter. Loads run in
 * ProviderLoadTask on the app's thread pool, and the loading flag keeps to one at a time.
 * setFilter only records the new filter while a load is running. When that load finishes it starts
 * another with the latest filter, so the last filter always wins. An unfiltered load that returns
 * no rows queues a ProviderReloadTask. Any other load reports its filter to AppController under
 * PROVIDER_INFO_AVAILABLE.
 */
package app.bouquet;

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
import app.main.MainActivity;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ViewHolder;
import app.task.ProviderReloadTask;
import app.task.TaskManager;

import de.zenrotec.dreamepg.player.R;

public final class ProviderListAdapter extends EventCursorAdapter {

	/**
	 * Current filter; a finished task compares its own copy against this to see whether the filter
	 * changed while it ran.
	 */
	public String filter = "";
	/**
	 * True while a ProviderLoadTask is in flight; setFilter checks it to avoid starting a second
	 * load.
	 */
	public boolean loading;
	/**
	 * Constructor context, used for queries and AppController calls, including those made from the
	 * task.
	 */
	public final Context context5;
	public final boolean includeHidden;

    public ProviderListAdapter(MainActivity context, MainActivity activity, DreamFragment host, ListView listView, boolean includeHidden, PageState pageState) {
		super(context, R.layout.listitem_provider, new String[] { }, new int[] { }, activity, host, listView, pageState, 0);
		this.context5 = context;
		this.includeHidden = includeHidden;

		loading = true;
		new ProviderLoadTask(this, filter).executeOnExecutor(AppController.getInstance(this.context).getThreadPool());
	}

	@Override
	public Cursor queryCursor() {
		AppController ic = AppController.getInstance(this.context5);
		Preferences preferences = Preferences.init(this.context5);

		// Runs on the task's background thread; includeHidden and filter both narrow the result.
		Cursor cursor = ic.database.queryProviderServices(false, this.includeHidden, preferences.getOtherProfileId(), this.filter, null);
		return cursor;
	}

	@Override
	public void bindView(View view, Context ctx, Cursor cursor) {
		super.bindView(view, ctx, cursor);
		
		ListItemViewsB views = (ListItemViewsB) getViewHolder(cursor, view);
		ServiceItem item = (ServiceItem) readItem(cursor, views);
		updateItemBackground(view, item);
		
		// views.bouquetPosition holds the "title" column index (see createHolder).
		String title = cursor.getString(views.bouquetPosition);
		if (title == null)
			title = "";
		
		views.titleText.setText(title);
	}
	
	@Override
	public EpgEvent readItem(Cursor cursor, ViewHolder viewHolder) {
		ServiceItem item = new ServiceItem();
		// Without a holder, column indices are looked up by name on each call; with one, the
		// cached indices are used. Either way the integer "_id" becomes a string providerId.
		if (viewHolder == null) {
			item.setServiceName(cursor.getString(cursor.getColumnIndex("title")));
			item.setReference(cursor.getString(cursor.getColumnIndex("ref")));
			item.providerId = cursor.getInt(cursor.getColumnIndex("_id")) + "";
		} else {
			ListItemViewsB views = (ListItemViewsB) viewHolder;
			item.setServiceName(cursor.getString(views.bouquetPosition));
			item.setReference(cursor.getString(views.width));
			item.providerId = cursor.getInt(views.height) + "";
		}

		return item;
	}
	
	@Override
	public void clearSelection() {
		// Nothing to do
	}

	@Override
	public void setFilter(String filter) {
		this.filter = filter;
		// While a load runs, only the filter is stored. If "a" is loading and the user types "ab",
		// the "a" task sees the change when it ends and reloads with "ab".
		if (!loading) {
			new ProviderLoadTask(this, filter).executeOnExecutor(AppController.getInstance(context).getThreadPool());			
		}
	}

	@Override
	public ViewHolder createHolder(Cursor cursor, View view) {
		ListItemViewsB viewHolder = new ListItemViewsB();

		if (view != null) {
			viewHolder.titleText = (TextView) (view.findViewById(R.id.text1));
		}

		// Holder fields are reused for column indices: bouquetPosition is "title", width is "ref"
		// and height is "_id".
		viewHolder.bouquetPosition = cursor.getColumnIndexOrThrow("title");
		viewHolder.width = cursor.getColumnIndexOrThrow("ref");
		viewHolder.height = cursor.getColumnIndexOrThrow("_id");

		return viewHolder;
	}

	public static final class ProviderLoadTask extends AsyncTask<Void, Void, Void> {
		public Cursor cursor;
		public final ProviderListAdapter adapter;
		public final String filter;

		public ProviderLoadTask(ProviderListAdapter adapter, String filter) {
			this.adapter = adapter;
			this.filter = filter;
		}

		@Override
		protected void onPreExecute() {
			// Nothing to do
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			this.cursor = adapter.queryCursor();
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// A null cursor leaves the old one in place, and any exception from changeCursor is
			// ignored.
			if (cursor != null) {
				try {
					adapter.changeCursor(cursor);
				} catch (Exception ex) {}
			}

            // Refreshes the list even when no new cursor was applied.
            adapter.notifyDataSetChanged();

			// The filter changed while loading: load again with the current one
			if (!adapter.filter.equals(filter)) {
				new ProviderLoadTask(adapter, adapter.filter).executeOnExecutor(AppController.getInstance(adapter.context).getThreadPool());
			} else {
				adapter.loading = false;
			}
			
			// Only an unfiltered load that returns nothing marks PROVIDER_WAIT and queues a
			// ProviderReloadTask. A filtered empty result just reports its filter, like any
			// successful load.
			if (filter.length() == 0 && (cursor == null || cursor.getCount() == 0)) {
				AppController.log("Empty provider data. Need to get new", false,false, false);
				AppController.getInstance(adapter.context5).saveLocations(null, "PROVIDER_WAIT");
				TaskManager.getInstance(adapter.activity).addTask(new ProviderReloadTask("Prov", 4));
			} else {
				AppController.getInstance(adapter.context5).saveLocations(filter, "PROVIDER_INFO_AVAILABLE");
			}
		}
	}
}
