/*
 * Fills each list row with a service's current event, its time span and progress, description and
 * next title, using a cursor over one bouquet's events from the app database. Loading runs off the
 * main thread in RefreshTask: doInBackground calls queryCursor, and onPostExecute swaps in the
 * cursor, restores the saved list position and clears the status text. The constructor starts the
 * first load when asked, and setRowPosition starts later ones after saving the scroll position.
 * Both set nowTime with seconds cleared, and bindView uses it to dim events not running and size
 * the progress bar. createHolder resolves column indexes, and readItem turns a row into an
 * EpgEvent for clicks and playback.
 */
package app.livetv;

import android.app.Activity;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import app.epg.AppController;
import app.epg.list.EventCursorAdapter;
import app.main.MainActivity;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.ViewHolder;
import app.task.BouquetUpdateTask2;
import app.task.TaskManager;
import app.database.DatabaseHelper;

import de.zenrotec.dreamepg.player.R;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class EpgNowNextAdapter extends EventCursorAdapter {

    /**
     * The activity passed in, used for the title and subtitle strings.
     */
    public final Context context3;

    public final ServiceList bouquet;

    public final TextView statusView;

    /**
     * Theme colours read once at construction: main for events running at nowTime, description for
     * the rest.
     */
    public final int textColorMain;

    public final int textColorDescription;

    /**
     * Reference minute for running checks and progress; replaced on every refresh.
     */
    public Date nowTime;

    public EpgNowNextAdapter(final Activity c, final String[] from,
            final int[] v, final Activity currentActivity,
            final BouquetPagerFragment tvBouquetsFragment, final ListView listView, final ServiceList bouquet,
            final TextView textView, final boolean load) {
        super(c, R.layout.listitem_event_player, from, v, currentActivity, tvBouquetsFragment, listView, null, 0);
        this.context3 = c;
        // A fixed key, the same for every instance, under which the list scroll position is saved
        // and looked up.
        this.currentBouquet = "Bouquets";
        this.bouquet = bouquet;
        this.statusView = textView;
        final Date now = AppController.getCurrentDate();
        // Clearing the seconds makes nowTime a whole minute, matching the minute-based progress.
        now.setSeconds(0);
        this.nowTime = now;
        this.textColorMain = AppController.getInstance(this.activity).getTunerStatus(R.attr.colorTextMain);
        this.textColorDescription = AppController.getInstance(this.activity).getTunerStatus(R.attr.colorTextDescription);

        if (load) {
            listView.getId();
            this.loadTask = new RefreshTask(this);
            // A private executor with one core thread, at most two, and a fair queue of two;
            // shutdown right after submitting still lets the queued task run but takes no more
            // work.
            final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(2, true));
            ((RefreshTask) this.loadTask).executeOnExecutor(executor, new Void[0]);
            executor.shutdown();
        }
    }

    @Override
    public final Cursor queryCursor() {
        // Called from RefreshTask.doInBackground, so it runs off the main thread.
        return AppController.getInstance(this.activity).database.queryBouquetEvents(bouquet.bouquetName, false, false);
    }

    @Override
    public final void onPiconClick(final String ref, final boolean preview, final EpgEvent item) {
        // Sets the player to start on its own before the service is looked up by ref alone, the
        // name being null.
        host.prepareForPlayback();
        MainActivity.autostartPlaying = true;
        // Find that service!
        ServiceItem service = AppController.getInstance(this.context).findServiceByNameOrRef(null, ref);
        if (service != null) {
            AppController.getInstance(this.activity).startStreamCheck(service, this.activity, false, null, item);
        } else {
            // With no known service for the ref, a bouquet update is queued instead of playback.
            TaskManager.getInstance(this.activity).addTask(
                    new BouquetUpdateTask2("Bouquet Update", 5, false));
        }
        return;
    }

    @Override
    public final void bindView(final View v, final Context context, final Cursor cursor) {
        super.bindView(v, context, cursor);

        final NowNextViewHolder holder = (NowNextViewHolder) getViewHolder(cursor, v);

        boolean noEpgDatabase = false;

        String name = cursor.getString(holder.titleColumn);
        if (name == null) {
            name = "";
        }
        // A title of five asterisks sets noEpgDatabase, which later picks the no_epg_data_dummy
        // text.
        if ("*****".equals(name)) {
            noEpgDatabase = true;
        }

        final String sref = cursor.getString(holder.serviceRefColumn);
        boolean isMarker = false;
        // Service refs starting "1:64:" are drawn as marker rows with only a name and marker icon.
        if (sref != null && sref.startsWith("1:64:")) {
            isMarker = true;
        }

        // Only rows with a non-empty real title that are not markers get an EpgEvent and click
        // handling; e.g. an empty title gives false.
        final boolean hasEpg = (!noEpgDatabase && name.length() > 0 && !isMarker);
        EpgEvent item = null;
        if (hasEpg) {
            item = readItem(cursor, holder);
            applyBackground(holder.leftLayout);
            bindClickListeners(v, item);

            holder.movieButton.setVisibility(View.VISIBLE);
            final EpgEvent finalItem = item;
            holder.movieButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onPiconClick(finalItem.getServiceRef(), false, finalItem);
                }
            });

        } else {
            // Rows are recycled, so buttons and the row click listener from an earlier bind must
            // be cleared.
            if (holder.timerButton != null) {
                holder.timerButton.setVisibility(View.GONE);
            }
            holder.movieButton.setVisibility(View.GONE);
            v.setOnClickListener(null);

            if (isMarker) {
                // Marker
                holder.nameLabel.setText(cursor.getString(holder.serviceNameColumn) == null ? "" : cursor
                        .getString(holder.serviceNameColumn));

                holder.timeLabel.setVisibility(View.GONE);
                holder.afterLabel.setVisibility(View.GONE);
                holder.afterLabel2.setVisibility(View.GONE);
                holder.logoButton.setVisibility(View.GONE);
                if (holder.logoImage != null) {
                    holder.logoImage.setVisibility(View.VISIBLE);
                    // The icon comes from the theme attribute icon_marker.
                    final Bitmap bitmap = BitmapFactory.decodeResource(this.context.getResources(), AppController.getInstance(this.context).getThemeAttributeId(R.attr.icon_marker));
                    holder.logoImage.setImageBitmap(bitmap);
                }
                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.GONE);
                }

            }
        }

        // Recycled rows may have been markers, so these labels are shown again.
        if (!isMarker) {
            holder.timeLabel.setVisibility(View.VISIBLE);
            holder.afterLabel.setVisibility(View.VISIBLE);
            holder.afterLabel2.setVisibility(View.VISIBLE);

            // Event name
            String aTitle = cursor.getString(holder.titleColumn);
            if (aTitle == null) {
                aTitle = "";
            }
            // A title of "none", in any case, also shows the no-EPG text even though hasEpg is
            // true.
            if (!hasEpg || "none".equalsIgnoreCase(aTitle)) {
                if (noEpgDatabase) {
                    holder.nameLabel.setText(R.string.no_epg_data_dummy);
                } else {
                    holder.nameLabel.setText(R.string.no_epg_data);
                }
            } else {
                final String name2 = cursor.getString(holder.titleColumn);
                holder.nameLabel.setText(name2 == null ? "" : name2);
            }

            // Colours are reset each bind because a recycled row may still carry the dimmed
            // colour.
            holder.nameLabel.setTextColor(this.textColorMain);
            holder.timeLabel.setTextColor(this.textColorMain);
            holder.afterLabel2.setTextColor(this.textColorMain);

            // Event times
            final String start1 = cursor.getString(holder.startColumn);
            final String duration = cursor.getString(holder.durationColumn);

            Date startDate = null;
            Date endDate = null;

            // If start or end fails to parse, the time shows as unknown and the progress bar is
            // left as it was.
            try {
                startDate = parseDate(start1);
                endDate = parseDate(cursor.getString(holder.endColumn));
                holder.timeLabel.setText(DatabaseHelper.getTimeFormat().format(startDate) + " - "
                        + DatabaseHelper.getTimeFormat().format(endDate) + " " + context.getString(R.string.oclock) + " ("
                        + duration + " " + context.getString(R.string.minutes_short) + ")");

                if (!isInRange(this.nowTime, startDate, endDate)) {
                    holder.nameLabel.setTextColor(this.textColorDescription);
                    holder.timeLabel.setTextColor(this.textColorDescription);
                    holder.afterLabel2.setTextColor(this.textColorDescription);
                }

                // Set progress
                if (!isInRange(this.nowTime, startDate, endDate)) {
                    // A max of 0 draws an empty bar for events not running at nowTime.
                    holder.progressBar.setMax(0);
                    holder.progressBar.setProgress(0);
                } else if (duration != null && endDate != null) {
                	try {
                        holder.progressBar.setMax(Integer.parseInt(duration));
                        // The millisecond gap is cast to int, then turned into minutes, e.g. start
                        // 20:00 and nowTime 20:15 with duration "45" give 15 of 45; a non-numeric
                        // duration throws and the bar keeps its old values.
                        holder.progressBar.setProgress((int) (this.nowTime.getTime() - startDate.getTime()) / 1000 / 60);
                	} catch (Exception ex) {
                		// NOP
                	}
                }
                holder.progressBar.setVisibility(View.VISIBLE);
            } catch (final ParseException e) {
                holder.timeLabel.setText(R.string.unknown);
            }
            final String serviceRef = cursor.getString(holder.serviceRefColumn);
            final String serviceName = cursor.getString(holder.serviceNameColumn);

            // Runs for every non-marker row; item is null when there is no EPG.
            bindPicon(serviceRef, serviceName, holder.logoImage, holder.logoButton, cursor.getPosition(), true, item,
                    null, false, false, 0, false);

            // Description + after

            if (!hasEpg) {
                holder.afterLabel.setText("");
                holder.afterLabel2.setText("");
            } else {

                // Description and extended description are combined with a limit of 200 passed in.
                String descString = AppController.combineTextLimited(cursor.getString(holder.descriptionColumn), cursor.getString(holder.descriptionExtendedColumn), 200);

                if (descString.length() == 0) {
                    descString = context.getString(R.string.no_desc);
                }

                holder.afterLabel.setText(descString);

                String afterString = cursor.getString(holder.nextTitleColumn);
                if (afterString == null) {
                    afterString = "";
                }
                // The next title is prefixed with the after2 string, and the label is hidden when
                // there is none.
                if (afterString.length() > 0) {
                    holder.afterLabel2.setText(context.getString(R.string.after2) + " " + afterString);
                    holder.afterLabel2.setVisibility(View.VISIBLE);
                } else {
                    holder.afterLabel2.setVisibility(View.GONE);
                }
            }
        }

        // Only rows with an EpgEvent get the item background.
        if (item != null) {
            updateItemBackground(v, item);
        }

    }

    @Override
    public final void setRowPosition(final int position) {
        // The position is only logged; the reload always covers the whole bouquet.
        AppController.log("Refresh cursor " + position, false, false, false);

        // Remember current position
        host.saveViewPosition((ListView) this.listView, this.currentBouquet);

        // Create new load task
        final Date now = AppController.getCurrentDate();
        now.setSeconds(0);
        this.nowTime = now;
        // Uses AsyncTask's default executor, unlike the constructor's private one.
        this.loadTask = new RefreshTask(this);
        ((RefreshTask) this.loadTask).execute(new Void[0]);

    }

    /**
     * Static, holding the adapter in owner explicitly.
     */
    public static final class RefreshTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute on the main thread.
         */
        public Cursor cursor;

        public final EpgNowNextAdapter owner;

        public RefreshTask(final EpgNowNextAdapter owner) {
            this.owner = owner;
        }

        @Override
        public final void onPreExecute() {
        }

        /**
         * Queries the cursor for the bouquet in the background
         */
        @Override
        public final Void doInBackground(final Void... args) {
            this.cursor = this.owner.queryCursor();

            return null;
        }

        /**
         * Swaps in the new cursor, restores the list position and clears the status text
         **/
        @Override
        public final void onPostExecute(final Void args) {
            // Any exception inside is swallowed, so a failure in one step skips the rest, such as
            // clearing the status.
            try {

                AppController.log("Finished LiveTVListView Refresh " + this.owner.listView.getId(), false, false, false);
                this.owner.loadTask = null;
                // A null query result keeps the current cursor.
                if (this.cursor != null) {
                    this.owner.changeCursor(this.cursor);
                }

                if (this.owner.host != null) {
                    final int pos = this.owner.host.getPosition(this.owner.listView.getId(), this.owner.currentBouquet);
                    // A negative saved position skips restoring the scroll and the swipe refresh
                    // update.
                    if (pos >= 0) {
                        ((ListView) this.owner.listView).setSelectionFromTop(pos, 0);

                        this.owner.host.updateSwipeRefreshForPage((ListView) this.owner.listView);

                    }
                }

                // Clear status
                if (this.owner.statusView != null) {
                    this.owner.statusView.setText("");
                }
            } catch (final Exception ex) {
                // Ignore
            }
        }

    }


    @Override
    public final EpgEvent readItem(Cursor cursor, ViewHolder h) {
        // Only the next event's title is read from the row.
        EpgEvent item = new EpgEvent();
        final NowNextViewHolder holder = (NowNextViewHolder) h;
        item.currentTime = cursor.getString(holder.currentTimeColumn);
        item.setTitle(cursor.getString(holder.titleColumn));
        item.setDescription(cursor.getString(holder.descriptionColumn));
        item.setDescriptionExtended(cursor.getString(holder.descriptionExtendedColumn));
        item.eventId = cursor.getString(holder.eventIdColumn);
        item.bouquetName = cursor.getString(holder.bouquetColumn);
        EpgEvent next = new EpgEvent();
        next.setTitle(cursor.getString(holder.nextTitleColumn));
        item.nextEvent = next;
        item.setServiceName(cursor.getString(holder.serviceNameColumn));
        item.setServiceRef(cursor.getString(holder.serviceRefColumn));
        try {
            // A start time that fails to parse is left unset.
            item.setStartTime(parseDate(cursor.getString(holder.startColumn)));
        } catch (ParseException ex) {
            // ignored
        }
        item.setDuration(cursor.getString(holder.durationColumn));
        item.setBouquetName(item.getDisplayName());
        return item;
    }

    @Override
    public final ViewHolder createHolder(final Cursor cursor, final View v) {
        final NowNextViewHolder holder = new NowNextViewHolder();
        if (v != null) {
            holder.nameLabel = (TextView) v.findViewById(R.id.eventNameLabel);
            holder.timeLabel = (TextView) v.findViewById(R.id.eventTimeLabel);
            holder.afterLabel = (TextView) v.findViewById(R.id.eventAfterlabel);
            holder.afterLabel2 = (TextView) v.findViewById(R.id.eventAfterlabel2);

            holder.logoImage = (ImageButton) v.findViewById(R.id.imageButtonLogo);
            holder.logoButton = (Button) v.findViewById(R.id.buttonLogo);
            holder.timerButton = (ImageButton) v.findViewById(R.id.imageButtonTimer);
            holder.movieButton = (ImageButton) v.findViewById(R.id.imageButtonMovie);
            holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBarEvent);
            holder.leftLayout = (LinearLayout)v.findViewById(R.id.layoutLeft);

        }
        // getColumnIndexOrThrow throws IllegalArgumentException when the query lacks a column, so
        // queryCursor must return all of these.
        holder.titleColumn = cursor.getColumnIndexOrThrow("title");
        holder.startColumn = cursor.getColumnIndexOrThrow("start");
        holder.endColumn = cursor.getColumnIndexOrThrow("end");

        holder.serviceRefColumn = cursor.getColumnIndexOrThrow("serviceref");
        holder.durationColumn = cursor.getColumnIndexOrThrow("duration");
        holder.serviceNameColumn = cursor.getColumnIndexOrThrow("servicename");

        holder.descriptionColumn = cursor.getColumnIndexOrThrow("description");
        holder.descriptionExtendedColumn = cursor.getColumnIndexOrThrow("description_extended");
        holder.currentTimeColumn = cursor.getColumnIndexOrThrow("currenttime");
        holder.nextTitleColumn = cursor.getColumnIndexOrThrow("nextevent_title");

        holder.bouquetColumn = cursor.getColumnIndexOrThrow("bouquet");

        // Only verifies that these columns exist
        cursor.getColumnIndexOrThrow("movie");
        cursor.getColumnIndexOrThrow("timer");
        holder.eventIdColumn = cursor.getColumnIndexOrThrow("eventid");

        return holder;
    }

    @Override
    public final boolean toggleSelection(View v, EpgEvent item) {
        return false;
    }

    @Override
    public final boolean isLoading() {
        return false;
    }

    @Override
    public final String getTitle() {
        return this.context3.getString(R.string.prev_event_epg_now);
    }

    @Override
    public final String getSubtitle() {
        return this.context3.getString(R.string.next_event_epg_now);
    }

    @Override
    public final boolean isMultiSelectMode() {
        return false;
    }

}
