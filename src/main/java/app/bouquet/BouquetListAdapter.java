/*
 * Shows the profile's bouquets in a ListView, with buttons that move a bouquet one place up or
 * down and a position label that opens a dialog. The constructor and setRowPosition each start a
 * BouquetLoadTask on the app's thread pool. In the background the task reads findSelectedPosition
 * and the bouquet cursor from queryCursor. Back on the UI thread it stores that value in
 * bouquetCount, swaps the cursor in and restores the saved scroll position. bindView turns each
 * row into a ServiceList through readItem. Its version (the "pos" column) and bouquetCount decide
 * which buttons show, with radio bouquets numbered after the first bouquetCount slots.
 */
package app.bouquet;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.datepicker.DreamFragment;
import app.dialog.PositionDialog;
import app.epg.AppController;
import app.epg.list.EventCursorAdapter;
import app.epg.list.PageState;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.ServiceList;
import app.model.ViewHolder;
import app.task.MoveBouquetEvent;
import app.task.TaskManager;

import de.zenrotec.dreamepg.player.R;

public final class BouquetListAdapter extends EventCursorAdapter {

	public final TextView emptyText;
	/**
	 * Holds the value from findSelectedPosition after each load, and is 0 until the first load
	 * ends. Rows use it as the first slot for radio bouquets, and a value of -1 changes the
	 * move-down check.
	 */
	public int bouquetCount;

    public BouquetListAdapter(MainActivity context, String[] from, int[] to, Activity activity, DreamFragment host, ListView listView, PageState pageState) {
		super(context, R.layout.listitem_bouquet, from, to, activity, host, listView, pageState, 0);
		// Key under which the list's scroll position is saved and restored.
		this.currentBouquet = "BouquetList";
		this.emptyText = null;
        listView.getId();

        // The adapter has no cursor until this task's onPostExecute calls changeCursor.
        loadTask = new BouquetLoadTask(this, this.context);
        ((BouquetLoadTask) loadTask).executeOnExecutor(AppController.getInstance(this.context).getThreadPool());
    }

	@Override
	public Cursor queryCursor() {
		AppController ic = AppController.getInstance(context);
		Preferences preferences = Preferences.init(context);
		
		// Called from BouquetLoadTask.doInBackground, so the query runs off the UI thread.
		Cursor cursor = ic.database.getBouquetsCursor(preferences.getOtherProfileId());
		return cursor;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

        ListItemViewsA views = (ListItemViewsA) getViewHolder(cursor, view);
		ServiceList item = (ServiceList) readItem(cursor, views);
        bindClickListeners(view, item);
		updateItemBackground(view, item);

		// views.flags holds the "title" column index (see createHolder); a null title is shown as
		// empty.
		String title = cursor.getString(views.flags);
		if (title == null)
			title = "";

		if (item.radio) {
			// Strips the "Radio: " prefix from radio bouquet names.
			views.titleText.setText(title.replace("Radio: ", ""));
			views.infoButton.setImageDrawable(AppController.getInstance(activity).getThemeDrawable(R.attr.icon_bq_radio));
		} else {
			views.titleText.setText(title);
			views.infoButton.setImageDrawable(AppController.getInstance(activity).getThemeDrawable(R.attr.icon_bq_tv));
		}

        // Up is offered to a TV bouquet at any slot above 0, and to a radio bouquet only above the
        // first radio slot. With bouquetCount 5, radio version 5 hides the button and version 6
        // shows it; a click then queues a move to 5.
        if ((item.version > 0 && !item.radio) || (item.version > bouquetCount && item.radio)) {
            views.deleteButton.setVisibility(View.VISIBLE);
            views.deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    TaskManager.getInstance(activity).addTask(new MoveBouquetEvent("Move bq " + item.getBouquetName() + " to " + (item.version - 1), item, item.getBouquetName(), item.version - 1, !item.radio));
                }
            });
        } else {
            views.deleteButton.setVisibility(View.INVISIBLE);
        }

        // Down is hidden for a TV bouquet at or past slot bouquetCount-1 (the last TV slot), or
        // only on the list's last row when bouquetCount is -1. A radio bouquet hides it only on
        // the last row.
        if (((item.version >= bouquetCount - 1 && (bouquetCount != -1 || item.version >= getCount() - 1)) && !item.radio) || (item.version >= getCount() - 1 && item.radio)) {
            views.moveButton.setVisibility(View.INVISIBLE);
        } else {
            views.moveButton.setVisibility(View.VISIBLE);
            views.moveButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    TaskManager.getInstance(activity).addTask(new MoveBouquetEvent("Move bq " + item.getBouquetName() + " to " + (item.version + 1), item, item.getBouquetName(), item.version + 1, !item.radio));
                }
            });
        }

        views.subtitleText.setVisibility(View.VISIBLE);
        
        if (item.radio) {
        	// Radio labels count from the first radio slot: version 7 with bouquetCount 5 shows
        	// "3". TV labels turn the 0-based version into a 1-based number.
        	views.subtitleText.setText("" + (item.version + 1 - bouquetCount));
        } else {
            views.subtitleText.setText("" + (item.version + 1));
        }
	    views.subtitleText.setOnClickListener(new android.view.View.OnClickListener() {
	        public void onClick(View v) {
	  		        // The dialog gets the absolute 1-based position, not the radio-relative label,
	  		        // together with bouquetCount.
	  		        BouquetListAdapter.this.showPosDialog(item.version + 1, item, bouquetCount);
	        }
	    });
    }

	@Override
	public void setScrollPosition(int position) {
		// Nothing to do		
	}
	
	@Override
	public void setRowPosition(int position) {
        // Saves the scroll position before reloading, so onPostExecute can restore it.
        if (host != null) {
            DreamFragment.saveViewPosition((ListView) listView, currentBouquet);
        }

		loadTask = new BouquetLoadTask(this, context);
		((BouquetLoadTask) loadTask).executeOnExecutor(AppController.getInstance(context).getThreadPool());
	}

	@Override
	public EpgEvent readItem(Cursor cursor, ViewHolder viewHolder) {
		ServiceList item = new ServiceList(AppController.getInstance(context).getMaxServices());
		ListItemViewsA views = (ListItemViewsA) viewHolder;
		
		item.setBouquetName(cursor.getString(views.flags));
		item.bouquetId = cursor.getString(views.height);
		// position comes from the "_id" column, while version (below) comes from "pos" and drives
		// the move buttons and labels.
		item.position = cursor.getInt(views.bouquetPosition);
		item.setBouquetId(cursor.getString(views.height));
		item.version = cursor.getInt(views.width);
		
		return item;
	}

	@Override
	public void bindClickListeners(View view, final EpgEvent item) {
		view.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// While nothing is selected a tap opens the bouquet's detail view; once anything
				// is selected, taps add or remove rows from the selection.
				if (getAllItems().size() == 0) {
                    host.showDetailEpgView(activity, item, (ListView) listView, currentBouquet, false, true);
				} else {
					toggleSelection(v, item);
				}
			}
		});
		
		view.setOnLongClickListener(new android.view.View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
                // A long press always toggles selection, which is how a selection starts.
                toggleSelection(arg0, item);
				return true;
			}
		});		
	}
	
	protected void showPosDialog(int position, ServiceList item, int bcount) {
        FragmentManager fm = activity.getFragmentManager();
        PositionDialog positionDialog = new PositionDialog();
        // Any exception while filling or showing the dialog is dropped, so the dialog simply does
        // not appear.
        try {
            positionDialog.position = position;
            positionDialog.bouquet = item;
            positionDialog.bouquetMode = true;
            positionDialog.bouquetCount = bcount;
            positionDialog.show(fm, "fragment_pos_dialog");
        } catch (Exception e) {
        }
    }

	@Override
	public boolean isMultiSelectMode() {
		return true;
	}

	@Override
	public ViewHolder createHolder(Cursor cursor, View view) {
		ListItemViewsA views = new ListItemViewsA();

		// With a null view only the column indices are filled in.
		if (view != null) {
            views.titleText = (TextView) (view.findViewById(R.id.eventNameLabel));
            views.subtitleText = (TextView) (view.findViewById(R.id.textViewPosition));
            views.infoButton = (ImageButton) (view.findViewById(R.id.imageButtonLogo));
            views.deleteButton = (ImageButton) (view.findViewById(R.id.imageButtonUp));
            views.moveButton = (ImageButton) (view.findViewById(R.id.imageButtonDown));
		}

		// Holder fields are reused for column indices: width is "pos", flags is "title", height is
		// "bouquetid" and bouquetPosition is "_id". getColumnIndexOrThrow fails if the cursor
		// lacks any of them.
		views.width = cursor.getColumnIndexOrThrow("pos");
		views.flags = cursor.getColumnIndexOrThrow("title");
		views.height = cursor.getColumnIndexOrThrow("bouquetid");
		views.bouquetPosition = cursor.getColumnIndexOrThrow("_id");
		
		return views;
	}

	@Override
	public int getActionMenuRes() {
		return R.menu.menu_actionbar_bouquet;
	}

	public static final class BouquetLoadTask extends AsyncTask<Void, Void, Void> {
		public final Context context;
		public int position;
		public Cursor cursor;
		public final BouquetListAdapter adapter;
		
		public BouquetLoadTask(BouquetListAdapter adapter, Context context) {
			this.context = context;
			this.adapter = adapter;
		}

		@Override
		protected void onPreExecute() {
			// Nothing to do
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// If findSelectedPosition throws, position stays 0 and cursor stays null. If only
			// queryCursor throws, the position is kept and the cursor is null.
			try {
				position = AppController.getInstance(context).database.findSelectedPosition(Preferences.init(context).getOtherProfileId());
				this.cursor = adapter.queryCursor();
			} catch (Exception e) {
				// Nothing to do
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// Clearing loadTask marks that no load is pending.
			adapter.loadTask = null;
			// Set before changeCursor, so rows bound from the new cursor see the new boundary.
			adapter.bouquetCount = this.position;
			adapter.changeCursor(cursor);

            if (adapter.host != null) {
                // The saved position is looked up by list id and currentBouquet; a negative value
                // means none was saved, and the list is left where it is.
                int pos = DreamFragment.getPosition(((ListView) adapter.listView).getId(), adapter.currentBouquet);

                if (pos >= 0) {
                    ((ListView) adapter.listView).setSelectionFromTop(pos, 0);
                    adapter.host.updateSwipeRefreshForPage(((ListView) adapter.listView));
                }
            }

            if (adapter.emptyText != null && (cursor == null || cursor.getCount() == 0)) {
				adapter.emptyText.setText(adapter.activity
						.getString(R.string.no_bqs_found));
			}
		}
	}
}
