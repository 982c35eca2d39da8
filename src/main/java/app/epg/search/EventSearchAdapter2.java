/*
 * Shows the EPG events that match a search request in a ListView backed by a database cursor. The
 * constructor and every setRowPosition call start a SearchPreviewTask on the app thread pool. The
 * task runs queryCursor with the shared filter off the UI thread and records the row count. It
 * then swaps the cursor into the adapter, restores the saved scroll position and switches between
 * the list and the empty view. bindView and readItem read each row through the column indices that
 * createHolder stores in a DeviceListHolder.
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

import app.epg.AppController;
import app.model.EpgEvent;
import app.model.ViewHolder;
import app.database.DatabaseHelper;
import app.epg.list.EventCursorAdapter;

import de.zenrotec.dreamepg.player.R;

import java.text.ParseException;
import java.util.Date;

import app.main.Preferences;

public final class EventSearchAdapter2 extends EventCursorAdapter {
	/**
	 * Shown in place of the list when a query returns no rows; when it is null, onPostExecute
	 * never touches list or empty-view visibility.
	 */
	public final TextView emptyView;
	/**
	 * Read once from preferences at construction, both defaulting to false, and passed to
	 * bindPiconByName for every row.
	 */
	public final boolean showChannelNumber;
	public final boolean showChannelName;
	/**
	 * Search criteria, including the sort mode, reused by every query a SearchPreviewTask runs.
	 */
	public final EpgSearchQuery filter;

	public EventSearchAdapter2(Activity p, String[] from, int[] to, Activity host, SearchFragment c,
							   ListView listView, EpgSearchQuery filter, TextView emptyView) {
		super(p, R.layout.listitem_event_search, from, to, host, c, listView, null, 0);
		// Fixed key under which setRowPosition saves the scroll position and onPostExecute looks
		// it up again.
		this.currentBouquet = "SearchRequestPreview";
		this.filter = filter;
		this.emptyView = emptyView;
		this.showChannelName = Preferences.init(p).getBoolean2("show_channel_name", false);
		this.showChannelNumber = Preferences.init(p).getBoolean2("show_channel_number", false);
		// The first query runs off the UI thread, so rows appear only once onPostExecute hands the
		// cursor to the adapter.
		new SearchPreviewTask(this, context).executeOnExecutor(AppController.getInstance(context).getThreadPool());
	}

	@Override
	public final Cursor queryCursor() {
		// Called on the task's worker thread, ordering rows by the filter's own sortMode.
		return AppController.getInstance(context).database.queryEventsSorted(filter, filter.sortMode, false);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		// The holder must be a DeviceListHolder, as built by createHolder; any other holder type
		// fails this cast.
		DeviceListHolder holder = (DeviceListHolder) getViewHolder(cursor, view);

		// The event is built first so the background, the timer button and this row all work from
		// the same parsed values.
		EpgEvent epgEvent = readItem(cursor, holder);

		updateItemBackground(view, epgEvent);

		holder.nameLabel.setText(cursor.getString(holder.titleIndex));

		// Remaining data
		try {
			// If either timestamp fails to parse, the whole label falls back to the unknown string
			// rather than showing half a range.
			Date eventStart = parseDate(cursor.getString(holder.startIndex));
			Date eventEnd = parseDate(cursor.getString(holder.endIndex));

			// The label is the date text from formatDate, the start time, a dash, the end time,
			// and then the o'clock string.
			holder.timeLabel.setText(AppController.getInstance(context).formatDate(eventStart, false) + " " + DatabaseHelper.getTimeFormat().format(eventStart) + " - " +
					DatabaseHelper.getTimeFormat().format(eventEnd) + " " + context.getString(R.string.oclock));
		} catch (ParseException e) {
			holder.timeLabel.setText(R.string.unknown);
		}

		// Set channel number
		bindPiconByName(cursor.getString(holder.serviceRefIndex), cursor.getString(holder.serviceNameIndex), holder.logoImageButton, holder.logoButton, cursor.getPosition(), false,
				holder.channelLabel, showChannelNumber, showChannelName, -1, useWideLayout);

		// The placeholder view is hidden exactly when setupTimerButton returns true and is shown
		// otherwise.
		boolean isTimer = setupTimerButton(holder.timerButton, epgEvent, cursor.getInt(holder.timerIndex), false);
		holder.placeHolderView.setVisibility((isTimer ? View.GONE : View.VISIBLE));

		// Joins the short and extended descriptions through combineTextLimited, with 200 as the
		// limit.
		holder.descriptionLabel.setText(AppController.combineTextLimited(cursor.getString(holder.descriptionIndex), cursor.getString(holder.descriptionExtendedIndex), 200));
	}

	@Override
	public final boolean isMultiSelectMode() {
		// Search results never enter multi-select mode, and toggleSelection below always declines.
		return false;
	}

	@Override
	public final boolean toggleSelection(View view, EpgEvent epgEvent) {
		return false;
	}

	@Override
	public final void setRowPosition(int i) {
		// The argument is ignored: the current scroll position is saved under currentBouquet, then
		// the query reruns and the saved position is reapplied to the fresh cursor.
		host.saveViewPosition((ListView) listView, currentBouquet);
		new SearchPreviewTask(this, context).executeOnExecutor(AppController.getInstance(context).getThreadPool());
	}

	@Override
	public final EpgEvent readItem(Cursor cursor, ViewHolder holderPar) {
		EpgEvent epgEvent = new EpgEvent();
		DeviceListHolder h = (DeviceListHolder)holderPar;

		epgEvent.currentTime = cursor.getString(h.currentTimeIndex);
		epgEvent.setTitle(cursor.getString(h.titleIndex));
		epgEvent.setDescription(cursor.getString(h.descriptionIndex));
		epgEvent.setDescriptionExtended(cursor.getString(h.descriptionExtendedIndex));
		epgEvent.eventId = cursor.getString(h.eventIdIndex);

		// Search rows carry no additional info, so the field is cleared explicitly.
		epgEvent.additionalInfo = null;

		epgEvent.setServiceName(cursor.getString(h.serviceNameIndex));
		epgEvent.setServiceRef(cursor.getString(h.serviceRefIndex));

		try {
			// A start or end that fails to parse is left unset on the event, while the other
			// fields are still returned.
			epgEvent.setStart(parseDate(cursor.getString(h.startIndex)));
		} catch (ParseException e) {
		}

		epgEvent.setDuration(cursor.getString(h.durationIndex));

		try {
			epgEvent.setEnd(parseDate(cursor.getString(h.endIndex)));
		} catch (ParseException e1) {
		}
		return epgEvent;
	}

	@Override
	public final ViewHolder createHolder(Cursor cursor, View view) {
		DeviceListHolder mDeviceListHolder = new DeviceListHolder();

		// With a null view only the column indices are filled, and the view fields stay null.
		if (view != null) {
			mDeviceListHolder.nameLabel = (TextView) view.findViewById(R.id.eventNameLabel);
			mDeviceListHolder.timeLabel = (TextView) view.findViewById(R.id.eventTimeLabel);
			mDeviceListHolder.descriptionLabel = (TextView) view.findViewById(R.id.eventAfterlabel);
			TextView tmpView = (TextView) view.findViewById(R.id.eventDateLabel);
			mDeviceListHolder.logoImageButton = (ImageButton) view.findViewById(R.id.imageButtonLogo);
			mDeviceListHolder.logoButton = (Button) view.findViewById(R.id.buttonLogo);
			mDeviceListHolder.timerButton = (ImageButton) view.findViewById(R.id.imageButtonTimer);
			mDeviceListHolder.movieButton=(ImageButton) view.findViewById(R.id.imageButtonMovieMini);
			mDeviceListHolder.placeHolderView = view.findViewById(R.id.placeHolderView);
		}

		// getColumnIndexOrThrow throws IllegalArgumentException if any column is missing, so
		// queryCursor must return all twelve of these.
		mDeviceListHolder.titleIndex =  cursor.getColumnIndexOrThrow("title");
		mDeviceListHolder.startIndex =  cursor.getColumnIndexOrThrow("start");
		mDeviceListHolder.endIndex =  cursor.getColumnIndexOrThrow("end");
		mDeviceListHolder.durationIndex =  cursor.getColumnIndexOrThrow("duration");
		mDeviceListHolder.serviceRefIndex =  cursor.getColumnIndexOrThrow("serviceref");
		mDeviceListHolder.serviceNameIndex =  cursor.getColumnIndexOrThrow("servicename");
		mDeviceListHolder.descriptionIndex =  cursor.getColumnIndexOrThrow("description");
		mDeviceListHolder.descriptionExtendedIndex =  cursor.getColumnIndexOrThrow("description_extended");
		mDeviceListHolder.currentTimeIndex =  cursor.getColumnIndexOrThrow("currenttime");
		mDeviceListHolder.eventIdIndex =  cursor.getColumnIndexOrThrow("eventid");
		mDeviceListHolder.movieIndex =  cursor.getColumnIndexOrThrow("movie");
		mDeviceListHolder.timerIndex =  cursor.getColumnIndexOrThrow("timer");

		return mDeviceListHolder;
	}

	/**
	 * Each instance runs one query: doInBackground fills result on a worker thread, and
	 * onPostExecute on the UI thread hands it to the adapter.
	 */
	public static final class SearchPreviewTask extends AsyncTask<Void, Void, Void> {
		public final Context context;
		public final EventSearchAdapter2 adapter;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs them in that order.
		 */
		public Cursor result;

		public SearchPreviewTask(EventSearchAdapter2 adapter, Context context) {
			this.context = context;
			this.adapter = adapter;
		}

		@Override
		public final Void doInBackground(Void... args) {
			result = adapter.queryCursor();
			if (result != null) {
				// Only a non-null cursor's count is passed to saveLocations, under the key
				// SEARCHREQUEST_PREVIEW_COUNT.
				AppController.getInstance(context).saveLocations(result.getCount(), "SEARCHREQUEST_PREVIEW_COUNT");
			}
			return null;
		}

		@Override
		public final void onPostExecute(Void voidArg) {
			EventSearchAdapter2 adapter = this.adapter;
			Cursor cursor = result;
			// changeCursor is called even when the result is null.
			adapter.changeCursor(cursor);

			// A negative position means nothing was saved for this list id and key, so both the
			// scroll and the swipe-refresh update are skipped.
			int pos = adapter.host.getPosition(((ListView)adapter.listView).getId(), adapter.currentBouquet);
			if (pos >= 0) {
				((ListView)adapter.listView).setSelectionFromTop(pos,  0);
				adapter.host.updateSwipeRefreshForPage((ListView)adapter.listView);
			}

			if (adapter.emptyView != null) {
				// Empty means a null cursor or zero rows: the list is hidden, and the empty view
				// shows the no-results text and is brought to the front.
				if (cursor == null || cursor.getCount() == 0) {
					adapter.emptyView.setText(adapter.activity.getString(R.string.no_search_data_found_searchrequest));
					((ListView)adapter.listView).setVisibility(View.GONE);
					adapter.emptyView.setVisibility(View.VISIBLE);
					adapter.emptyView.bringToFront();
				} else {
					((ListView)adapter.listView).setVisibility(View.VISIBLE);
					adapter.emptyView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public final void onPreExecute() {
		}
	}
}
