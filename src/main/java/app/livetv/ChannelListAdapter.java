/*
 * Lists the channels of one bouquet with each channel's current event, reading rows from the local
 * database through an EventCursorAdapter. The constructor starts ChannelUpdateTask, which runs
 * queryCursor off the main thread. When the database has no rows for the bouquet, the task fetches
 * now/next events through DreamEpgConnection, saves them and queries again. onPostExecute then
 * swaps the cursor in, shows the list and restores its saved scroll position. For each row,
 * createHolder caches column indexes, readItem builds an EpgEvent, and bindView draws the row as
 * an event, a row without EPG data or a marker, with taps going to
 * PlayerActivity.setActiveService.
 */
package app.livetv;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.player.PlayerActivityBase;
import app.database.DatabaseHelper;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.epg.list.EventCursorAdapter;
import app.main.PlayerActivity;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.ViewHolder;

import de.zenrotec.dreamepg.player.R;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ChannelListAdapter extends EventCursorAdapter {
    public final PlayerActivity callback;
    public final ServiceList bouquet;
    /**
     * Final and set to null in the constructor, so the label step in onPostExecute is skipped.
     */
    public final TextView emptyLabel;

    public ChannelListAdapter(PlayerActivityBase activity, String[] fromColumns, int[] toViews, PlayerActivityBase main, PlayerActivity playerActivity, ListView listView, ServiceList bouquet) {
        super(activity, R.layout.listitem_channellist, fromColumns, toViews, main, null, listView, null, 0);
        this.callback = playerActivity;
        // Key under which DreamFragment stores this list's scroll position; onPostExecute reads it
        // back together with the list's id.
        this.currentBouquet = "ChannelList";
        this.bouquet = bouquet;
        this.emptyLabel = null;

        AppController.log("Start ChannelListView Refresh " + ((ListView) this.listView).getId(), false, false, false);
        listView.getId();
        // The task stays in loadTask until onPostExecute clears it.
        ChannelUpdateTask task = new ChannelUpdateTask(this, this.context, bouquet);
        this.loadTask = task;
        AppController.log("Start ChannelListView Execute " + ((ListView) this.listView).getId(), false, false, false);
        // A private executor runs the load instead of AsyncTask's default one: one core thread, at
        // most two threads and a two-slot queue. Calling shutdown right after submitting lets the
        // task finish but rejects further work, so the threads end once the load is done.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(2, true));
        task.executeOnExecutor(executor);
        executor.shutdown();
    }

    @Override
    public final boolean isMultiSelectMode() {
        return false;
    }

    @Override
    public final boolean toggleSelection(View v, EpgEvent item) {
        return false;
    }

    /**
     * The first enabled flag decides the query, checked in this order: verbose mode, overview
     * mode, HD icons, alarms disabled. Example: with verbose and overview both on, the bouquet
     * event query with both flags true is used. With none set, the overview for the current time
     * is queried. This runs on the task's background thread.
     */
    @Override
    public final Cursor queryCursor() {
        if (AppController.getInstance(activity).isVerboseActive()) {
            return AppController.getInstance(activity).database.queryBouquetEvents(bouquet.bouquetName, true, true);
        }

        if (AppController.getInstance(activity).overviewMode) {
            return AppController.getInstance(activity).database.queryEpgOverview(new Date(), bouquet, false);
        }

        if (AppController.getInstance(activity).hdIconEnabled) {
            return AppController.getInstance(activity).database.queryBouquetEvents(bouquet.bouquetName, true, true);
        }

        if (AppController.getInstance(activity).alarmsDisabled) {
            return AppController.getInstance(activity).database.queryBouquetEvents(bouquet.bouquetName, false, false);
        }

        return AppController.getInstance(activity).database.queryEpgOverview(new Date(), bouquet, false);
    }

    /**
     * Each row falls into one of three cases. A row with a real title that is neither dummy data
     * nor a marker gets its event and a tap that activates it. A marker row shows only the service
     * name and the marker icon and has no tap. Any other row still reads its item, and its tap
     * fills in the adapter's bouquet name when the item has none.
     */
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ChannelViewHolder holder = (ChannelViewHolder) getViewHolder(cursor, view);
        String eventTitle = cursor.getString(holder.titleIndex);
        if (eventTitle == null) {
            eventTitle = "";
        }
        // A title of exactly five asterisks counts as dummy EPG data, and the row shows the dummy
        // no-data text instead of the title.
        boolean isDummyData = "*****".equals(eventTitle);

        String serviceRef = cursor.getString(holder.serviceRefIndex);
        // Rows whose service reference starts with this prefix are handled as marker rows.
        boolean isMarker = serviceRef != null && serviceRef.startsWith("1:64:");
        boolean hasValidEpg = !isDummyData && !eventTitle.isEmpty() && !isMarker;

        // currentItem stays null only for marker rows, which also skips the background update at
        // the end.
        EpgEvent currentItem = hasValidEpg ? this.readItem(cursor, holder) : null;

        if (hasValidEpg) {
            final EpgEvent clickEvent = currentItem;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.setActiveService(clickEvent);
                }
            });
        } else {
            view.setOnClickListener(null);
            if (isMarker) {
                TextView eventNameLabel = holder.eventName;
                String serviceName = cursor.getString(holder.serviceNameIndex);
                if (serviceName == null) {
                    serviceName = "";
                }
                eventNameLabel.setText(serviceName);
                holder.eventTime.setVisibility(View.GONE);
                holder.eventAfter.setVisibility(View.GONE);
                holder.logoButton.setVisibility(View.GONE);
                // findViewById can return null for the logo image, so it is checked before use.
                if (holder.logoImage != null) {
                    holder.logoImage.setVisibility(View.VISIBLE);
                    Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), AppController.getInstance(this.context).getThemeAttributeId(R.attr.icon_marker));
                    holder.logoImage.setImageBitmap(bitmap);
                }
            } else {
                currentItem = this.readItem(cursor, holder);
                final EpgEvent clickEvent = currentItem;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickEvent.bouquet == null && bouquet != null) {
                            clickEvent.bouquet = bouquet.bouquetName;
                        }
                        callback.setActiveService(clickEvent);
                    }
                });
            }
        }

        // Marker rows skip everything below. The visibility reset is needed because a recycled
        // view may still have these labels hidden from an earlier marker row.
        if (!isMarker) {
            holder.eventTime.setVisibility(View.VISIBLE);
            holder.eventAfter.setVisibility(View.VISIBLE);
            boolean dummyEpgDataAvailable = false;
            boolean titleShown = false;
            if (hasValidEpg) {
                String title = cursor.getString(holder.titleIndex);
                if (title == null) {
                    title = "";
                }

                // A title of "none", in any letter case, is not shown and falls through to the
                // no-data text.
                if (!"none".equalsIgnoreCase(title)) {
                    TextView eventNameLabel = holder.eventName;
                    String name = cursor.getString(holder.titleIndex);
                    if (name == null) {
                        name = "";
                    }
                    eventNameLabel.setText(name);
                    titleShown = true;
                }
            }

            if (!titleShown) {
                if (isDummyData) {
                    holder.eventName.setText(R.string.no_epg_data_dummy);
                } else {
                    holder.eventName.setText(R.string.no_epg_data);
                }

                // In verbose mode the item's own title replaces the no-data text.
                // dummyEpgDataAvailable then stops the description below from being written and
                // switches the time fallback to the no-data text.
                if (AppController.getInstance(activity).isVerboseActive()) {
                    holder.eventName.setText(currentItem.getTitle());
                    dummyEpgDataAvailable = true;
                }
            }

            String duration = cursor.getString(holder.durationIndex);
            try {
                // Builds "<start> - <end> <oclock> (<duration> <minutes_short>)", for example with
                // 90 as the duration for a 90-minute row. A start or end that does not parse shows
                // the unknown text instead, or the no-data text when dummyEpgDataAvailable is set.
                Date startDate = parseDate(cursor.getString(holder.startIndex));
                Date endDate = parseDate(cursor.getString(holder.endIndex));
                holder.eventTime.setText(DatabaseHelper.getTimeFormat().format(startDate) + " - "
                        + DatabaseHelper.getTimeFormat().format(endDate) + " "
                        + context.getString(R.string.oclock) + " "
                        + "(" + duration + " " + context.getString(R.string.minutes_short) + ")");
            } catch (ParseException ex) {
                if (dummyEpgDataAvailable) {
                    holder.eventTime.setText(R.string.no_epg_data);
                } else {
                    holder.eventTime.setText(R.string.unknown);
                }
            }

            // Verbose mode draws the channel logo through bindPiconInternal with one extra flag;
            // otherwise bindPicon is used.
            if (AppController.getInstance(activity).isVerboseActive()) {
                bindPiconInternal(cursor.getString(holder.serviceRefIndex), cursor.getString(holder.serviceNameIndex),
                        holder.logoImage, holder.logoButton, cursor.getPosition(), true,
                        currentItem, null, false, false, 0, false, true);
            } else {
                bindPicon(cursor.getString(holder.serviceRefIndex), cursor.getString(holder.serviceNameIndex),
                        holder.logoImage, holder.logoButton, cursor.getPosition(), true,
                        currentItem, null, false, false, 0, false);
            }

            if (!hasValidEpg) {
                holder.eventAfter.setText("");
            } else {
                // Joins description and extended description through combineTextLimited with a
                // limit of 200. An empty result shows the no-description text.
                String eventDescription = AppController.combineTextLimited(cursor.getString(holder.descriptionIndex),
                        cursor.getString(holder.descriptionExtIndex), 200);
                if (eventDescription.length() == 0) {
                    eventDescription = context.getString(R.string.no_desc);
                }

                if (!dummyEpgDataAvailable) {
                    holder.eventAfter.setText(eventDescription);
                }
            }
        }

        // Background styling is applied only to rows with an item, so marker rows keep whatever
        // background the view already had.
        if (currentItem != null) {
            updateItemBackground(view, currentItem);
        }
    }

    @Override
    public final void setRowPosition(int position) {
    }

    /**
     * Builds an EpgEvent from the current row; the next event carries only its title. A start that
     * fails to parse leaves the start unset instead of failing the row.
     */
    @Override
    public final EpgEvent readItem(Cursor cursor, ViewHolder viewHolder) {
        EpgEvent event = new EpgEvent();
        ChannelViewHolder holder = (ChannelViewHolder) viewHolder;
        event.currentTime = cursor.getString(holder.currentTimeIndex);
        event.setTitle(cursor.getString(holder.titleIndex));
        event.setDescription(cursor.getString(holder.descriptionIndex));
        event.setDescriptionExtended(cursor.getString(holder.descriptionExtIndex));
        event.eventId = cursor.getString(holder.eventIdIndex);
        event.bouquet = cursor.getString(holder.bouquetIndex);

        EpgEvent nextEvent = new EpgEvent();
        nextEvent.setTitle(cursor.getString(holder.nextTitleIndex));
        event.nextEvent = nextEvent;
        event.setServiceName(cursor.getString(holder.serviceNameIndex));
        event.setReference(cursor.getString(holder.serviceRefIndex));
        try {
            event.setStart(parseDate(cursor.getString(holder.startIndex)));
        } catch (ParseException ignored) {
        }
        event.setDuration(cursor.getString(holder.durationIndex));
        return event;
    }

    /**
     * Looks up every column index once per view so bindView and readItem can read by index.
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so every cursor
     * from queryCursor must contain all of these columns. That includes movie and timer, which are
     * checked but not stored.
     */
    @Override
    public final ViewHolder createHolder(Cursor cursor, View view) {
        ChannelViewHolder holder = new ChannelViewHolder();
        holder.eventName = (TextView) view.findViewById(R.id.eventNameLabel);
        holder.eventTime = (TextView) view.findViewById(R.id.eventTimeLabel);
        holder.eventAfter = (TextView) view.findViewById(R.id.eventAfterlabel);
        holder.logoImage = (ImageButton) view.findViewById(R.id.imageButtonLogo);
        holder.logoButton = (Button) view.findViewById(R.id.buttonLogo);
        LinearLayout linearLayoutLeft = (LinearLayout) view.findViewById(R.id.layoutLeft);
        holder.titleIndex = cursor.getColumnIndexOrThrow("title");
        holder.startIndex = cursor.getColumnIndexOrThrow("start");
        holder.endIndex = cursor.getColumnIndexOrThrow("end");
        holder.serviceRefIndex = cursor.getColumnIndexOrThrow("serviceref");
        holder.durationIndex = cursor.getColumnIndexOrThrow("duration");
        holder.serviceNameIndex = cursor.getColumnIndexOrThrow("servicename");
        holder.descriptionIndex = cursor.getColumnIndexOrThrow("description");
        holder.descriptionExtIndex = cursor.getColumnIndexOrThrow("description_extended");
        holder.currentTimeIndex = cursor.getColumnIndexOrThrow("currenttime");
        holder.eventIdIndex = cursor.getColumnIndexOrThrow("eventid");
        holder.nextTitleIndex = cursor.getColumnIndexOrThrow("nextevent_title");
        holder.bouquetIndex = cursor.getColumnIndexOrThrow("bouquet");
        cursor.getColumnIndexOrThrow("movie");
        cursor.getColumnIndexOrThrow("timer");
        return holder;
    }

    /**
     * Loads the cursor for one bouquet off the main thread and hands it to the adapter when done.
     * result is written in doInBackground and read in onPostExecute.
     */
    public static final class ChannelUpdateTask extends AsyncTask<Void, Void, Void> {
        public final Context context;
        public final ChannelListAdapter owner;
        public final ServiceList bouquet;
        public Cursor result;

        public ChannelUpdateTask(ChannelListAdapter owner, Context ctx, ServiceList bouquet) {
            AppController.log("UpdateAsyncTask Create", false, false, false);
            this.context = ctx;
            this.owner = owner;
            this.bouquet = bouquet;
        }

        @Override
        public final void onPreExecute() {
        }

        @Override
        public final Void doInBackground(Void... params) {
            // With a null bouquet nothing is queried and result stays null, so onPostExecute keeps
            // the current cursor.
            if (this.bouquet != null) {
                AppController.log("Start Cursor BQ " + this.bouquet.bouquetName, false, false, false);
                this.result = this.owner.queryCursor();
                AppController.log("End Cursor", false, false, false);

                // An empty result means no events are stored for this bouquet yet. The task then
                // fetches now/next events, stores them and runs the query again. If the fetch
                // returns null, the empty cursor is kept.
                if (this.result.getCount() == 0) {
                    List<EpgEvent> events = DreamEpgConnection.getInstance().getNowNextEvents(this.bouquet);
                    if (events != null) {
                        AppController.log("EPGNowNext size " + events.size() + " for "
                                + this.bouquet.bouquetName, false, false, false);

                        for (EpgEvent event : events) {
                            String serviceRef = event.getReference();
                            // References containing "alternatives" are replaced by the reference
                            // of the matching known service; unmatched ones are stored as fetched.
                            if (serviceRef != null && serviceRef.contains("alternatives")) {
                                ServiceItem item = AppController.getInstance(context)
                                        .findServiceByNameOrRef(null, serviceRef);
                                if (item != null) {
                                    event.setReference(item.getReference());
                                }
                            }
                        }

                        String noDetails = context.getString(R.string.no_details);
                        AppController.log("EPGNowNext save for " + this.bouquet.bouquetName, false, false, false);
                        AppController.getInstance(context).database.saveNowNextEvents(
                                events, this.bouquet, noDetails,
                                AppController.getInstance(context).advancedMode
                                        || AppController.getInstance(context).hdIconEnabled);
                        // The first cursor is closed before it is replaced so it is not left open.
                        this.result.close();
                        this.result = this.owner.queryCursor();
                    }
                }
            }

            return null;
        }

        /**
         * Runs on the main thread: shows the list, clears loadTask and swaps the cursor in, and
         * CursorAdapter.changeCursor closes the previous one. Any exception in this step is
         * dropped.
         */
        @Override
        public final void onPostExecute(Void aVoid) {
            ChannelListAdapter owner = this.owner;
            Cursor result = this.result;
            try {
                AppController.log("Finished ChannelListView Refresh " + ((ListView) owner.listView).getId(), false, false, false);
                ((ListView) owner.listView).setVisibility(View.VISIBLE);
                owner.loadTask = null;
                if (result != null) {
                    owner.changeCursor(result);
                }
                if (owner.host != null) {
                    // Restore the previously saved scroll position of this list
                    int position = DreamFragment.getPosition(((ListView) owner.listView).getId(), owner.currentBouquet);
                    // A negative position means none was saved, so the list is not moved.
                    if (position >= 0) {
                        ((ListView) owner.listView).setSelectionFromTop(position, 0);
                        owner.host.updateSwipeRefreshForPage((ListView) owner.listView);
                    }
                }
                TextView label = owner.emptyLabel;
                if (label != null) {
                    label.setText("");
                }
            } catch (Exception ignored) {
            }
        }
    }
}
