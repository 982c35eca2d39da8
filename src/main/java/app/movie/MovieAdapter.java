/*
 * Lists recorded movies from a local database cursor in a RecyclerView and binds each row into a
 * movie list item. queryCursor chooses a query by listMode: 0 is the trash, 1 is all locations,
 * and 2 is the default movie directory, or a search when searchQuery is set. Higher values pick an
 * entry from the location list; each of these branches also stores the row count and total size
 * through saveLocations. getColumnMap resolves column positions once, createEvent turns each row
 * into an EpgEvent, and onBindViewHolder renders it. When virtual folders are on, rows with
 * groupCount above 1 are shown as folders: opening one sets folder and reloads, and
 * closeVirtualFolder clears it. The sort order is a static shared by every instance; it is read
 * from preferences only while it still holds -1.
 */
package app.movie;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.bouquet.ServiceTextClickListener;
import app.epg.list.CursorItem;
import app.database.DatabaseHelper;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.list.BaseEPGPagerAdapter;
import app.epg.list.BaseEpgAdapter;
import app.epg.search.EventSearchAdapter;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.LocationList;
import app.model.MovieCounts;
import app.timers.TimerEntry;

import de.zenrotec.dreamepg.player.R;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

public final class MovieAdapter extends BaseEpgAdapter<MovieAdapter.MovieViewHolder> {

    /**
     * Sort order shared by all instances; -1 means not loaded yet. The constructor fills it from
     * the "movie_sort" preference, and setScrollPosition overwrites it without reloading.
     */
    public static int sortOrder = -1;
    public final int layoutResId;
    public final EpgEvent anchorItem;
    public final Integer piconSize;
    public final int placeholderWidth;
    public final boolean recursive;
    public final Bitmap placeholderBitmap;
    public final Context context;
    public final String noDescriptionText;
    public final boolean loadCovers;
    public final String updatingText;
    public final String virtualFolderLabel;
    public final boolean showCovers;
    public final boolean noCache;
    public final boolean showProgress;
    public final boolean showChannelName;
    /**
     * When non-null and listMode is 2, queryCursor runs a movie search instead of listing the
     * default directory. It is also used to decide whether the timer button is bound.
     */
    public String searchQuery;
    /**
     * Passed unchanged to every queryByService call, together with folder.
     */
    public String location;
    /**
     * Title of the open virtual folder, with episode info stripped by openEvent; null means no
     * folder is open. Queries get it as a filter, so it must be cleared before reloading to leave
     * the folder.
     */
    public String folder;
    /**
     * Taken from the RecyclerView's view id and used as the query selector in queryCursor. It also
     * enables the search-specific layout in onBindViewHolder.
     */
    public int listMode;
    public boolean virtualFolderEnabled;
    public boolean showStreamButton;

    /**
     * The location argument is stored in searchQuery, not in the location field. The RecyclerView
     * is passed to the base class, and its id becomes listMode. justLocation turns off page
     * caching through shouldCachePage.
     */
    public MovieAdapter(Context context, int listItemMain, Activity activity, DreamFragment host, View cinemaTag, String location, EpgEvent anchorItem, String anchorServiceRef, MovieDiffCallback helper, boolean reloadPage, boolean justLocation, BaseEPGPagerAdapter pagerAdapter, int numDays) {
        super(activity, host, (RecyclerView) cinemaTag, helper, pagerAdapter, numDays);

        this.bouquetKey = anchorServiceRef;
        this.searchQuery = location;
        this.layoutResId = listItemMain;
        this.anchorItem = anchorItem;
        this.recursive = true;
        this.loadCovers = false;
        this.context = context;
        this.listMode = cinemaTag.getId();
        this.noCache = justLocation;

        // Width given to placeHolderView when a progress bar is shown. It is set back to 0 when
        // the bar is hidden.
        this.placeholderWidth = AppController.dpToPx(30);

        noDescriptionText = context.getString(R.string.no_desc);

        updatingText = context.getString(R.string.upd_movies);
        virtualFolderLabel = context.getString(R.string.virtual_folder);

        showProgress = Preferences.init(context).getBoolean2("check_show_progress", true);
        virtualFolderEnabled = Preferences.init(context).getBoolean2("virtual_folder", true);
        piconSize = Preferences.init(context).getInteger(0, "picon_size");
        showChannelName = Preferences.init(context).getBoolean2("show_channel_name", false);

        // Builds the filmstrip image shown when a row has no cover and no picon. The large variant
        // is used when large picons are on, and it is tinted with the theme's filmstrip color.
        int resId = R.attr.filmstrip;
        if (AppController.getInstance(context).shouldUseLargePicons()) {
            resId = R.attr.filmstrip_large;
        }

        Bitmap bit = BitmapFactory.decodeResource(this.activity.getResources(), AppController.getInstance(this.activity).getThemeAttributeId(resId));
        int color = AppController.getInstance(this.activity).getColorResourceId(DreamFragment.mainActivity, R.attr.colorFilmstrip);
        placeholderBitmap = AppController.getInstance(DreamFragment.mainActivity).tintBitmap(bit, color);

        showCovers = Preferences.getInstance().getBoolean2("check_show_cover_list", false);

        showStreamButton = Preferences.init(DreamFragment.mainActivity).getBoolean2("show_stream_button", true);

        // Only the first adapter created reads the preference. A missing or unparsable value falls
        // back to 3, which is also the preference default.
        if (MovieAdapter.sortOrder == -1) {
            try
            {
                MovieAdapter.sortOrder = Integer.parseInt(Preferences.init(context).getString2("movie_sort", "3"));
            } catch (Exception ex)
            {
                MovieAdapter.sortOrder = 3;
            }
        }

        this.listMode = cinemaTag.getId();
        // Loads the first page as soon as construction is done, so every field above must already
        // be set.
        this.reloadPage(null, null, reloadPage);
    }

    /**
     * Builds a display label for a recording location. The movie directory prefix is stripped, an
     * empty remainder becomes the default-location name, and a bare ".Trash" folder becomes the
     * trash name. A trailing slash is dropped. For example, with add false and a location of the
     * movie directory plus "series/", the result is " series", with a leading space. With a null
     * location, only the prefix is returned, or "" when add is false.
     */
    public static String buildLocationLabel(Context context, String location, boolean add) {
        String loc = context.getString(R.string.movielocation);
        if (!add) loc = "";
        if (location != null) {

            if (location.startsWith(AppController.getInstance(context).getMovieDirectory(true))) {
                location = location.replace(AppController.getInstance(context).getMovieDirectory(true), "");
            }

            if (location.length() == 0) {
                location = context.getString(R.string.location_default);
            } else if (location.equals(".Trash") || location.equals(".Trash/")) {
                location = context.getString(R.string.trash);
            }
            loc = loc + " "+location;

            if (loc.endsWith("/")) {
                loc = loc.substring(0, loc.length()-1);
            }
        }

        return loc;
    }

    /**
     * Looks up every column by name once per cursor. The required columns throw
     * IllegalArgumentException when they are missing. groupCount uses getColumnIndex instead,
     * which yields -1 when the column is absent, so queries without grouping still work.
     */
    @Override
    public final CursorItem getColumnMap(Cursor cursor) {
        ColumnIndices c = new ColumnIndices();
        // Only checks that _id exists; its index is not kept.
        cursor.getColumnIndexOrThrow("_id");
        c.titleColumn = cursor.getColumnIndexOrThrow("title");
        c.fileColumn = cursor.getColumnIndexOrThrow("file");
        c.sizeColumn = cursor.getColumnIndexOrThrow("size");
        c.serviceRefColumn = cursor.getColumnIndexOrThrow("serviceref");
        c.serviceRefFileColumn = cursor.getColumnIndexOrThrow("servicereffile");
        c.lengthColumn = cursor.getColumnIndexOrThrow("length");
        c.serviceNameColumn = cursor.getColumnIndexOrThrow("servicename");
        c.descriptionColumn = cursor.getColumnIndexOrThrow("description");
        c.extendedDescriptionColumn = cursor.getColumnIndexOrThrow("descriptionext");
        c.locationColumn = cursor.getColumnIndexOrThrow("location");
        c.timeColumn = cursor.getColumnIndexOrThrow("time");
        c.coverColumn = cursor.getColumnIndexOrThrow("cover");
        c.pidColumn = cursor.getColumnIndexOrThrow("pid");
        c.seenColumn = cursor.getColumnIndexOrThrow("seen");
        c.groupCountColumn = cursor.getColumnIndex("groupCount");
        c.tagsColumn = cursor.getColumnIndexOrThrow("tags");
        return c;
    }

    /**
     * Copies one cursor row into a new EpgEvent using the positions from getColumnMap. The cursor
     * must already be on the wanted row.
     */
    @Override
    public final EpgEvent createEvent(Cursor cursor, CursorItem c) {
        EpgEvent event = new EpgEvent();

        ColumnIndices index = (ColumnIndices) c;
        try
        {
            // An unparsable time is ignored, which leaves start unset. The same parse is repeated
            // further down.
            event.setStart(parseStart(cursor.getString(index.timeColumn)));
        } catch (ParseException ignored) {
        }
        event.setTitle(cursor.getString(index.titleColumn));

        event.setDescription(cursor.getString(index.descriptionColumn));
        event.setDescriptionExtended(cursor.getString(index.extendedDescriptionColumn));
        // Cleared so a full description is not carried over.
        event.fullDescription = null;
        event.setServiceName(cursor.getString(index.serviceNameColumn));
        event.setServiceRef(cursor.getString(index.serviceRefColumn));
        try
        {
            event.setStart(parseStart(cursor.getString(index.timeColumn)));
        } catch (ParseException ignored) {
        }
        // The length column is treated as seconds: onBindViewHolder divides it by 60 for minutes.
        // updateEnd runs after both start and duration are set.
        event.duration = cursor.getInt(index.lengthColumn);
        event.updateEnd();
        event.setLocation(cursor.getString(index.locationColumn));
        event.filePath = cursor.getString(index.fileColumn);
        event.serviceRefFile = cursor.getString(index.serviceRefFileColumn);
        event.size = cursor.getLong(index.sizeColumn);
        event.tags = cursor.getString(index.tagsColumn);
        event.setSeen(cursor.getInt(index.seenColumn));
        event.pid = cursor.getInt(index.pidColumn);

        // The group count column is optional
        if (index.groupCountColumn >= 0) {
            // Without this column, groupCount keeps the EpgEvent default.
            event.groupCount = cursor.getInt(index.groupCountColumn);
        }
        // Cover blobs are decoded only when covers are enabled. A blob that BitmapFactory cannot
        // decode yields a null cover, and binding then falls back to picons.
        if (this.showCovers) {
            byte[] cover = cursor.getBlob(index.coverColumn);
            if (cover != null && cover.length > 0) {
                event.cover = BitmapFactory.decodeStream(new ByteArrayInputStream(cover));
            }
        }

        // Built last so that every field read by buildSummary is already filled.
        event.setSummary(event.buildSummary());

        return event;
    }

    @Override
    public final Cursor queryCursor() {
        Cursor results = null;
        try {
            if (this.listMode == 0) {
                // Recordings in the trash
                results = AppController.getInstance(this.activity).database.queryByService(sortOrder, AppController.getInstance(this.activity).getTrashDirectory(), this.location, this.folder, this.virtualFolderEnabled);
                MovieCounts counts = new MovieCounts();
                counts.count = results.getCount();
                counts.totalSize = AppController.getInstance(this.activity).database.getTotalSize(results);
                AppController.getInstance(this.activity).saveLocations(counts, "MOVIES_COUNT_TRASH");
            } else if (this.listMode == 1) {
                // Recordings, all locations
                results = AppController.getInstance(this.activity).database.queryByService(sortOrder, null, this.location, this.folder, this.virtualFolderEnabled);
                MovieCounts counts = new MovieCounts();
                counts.count = results.getCount();
                counts.totalSize = AppController.getInstance(this.activity).database.getTotalSize(results);
                AppController.getInstance(this.activity).saveLocations(counts, "MOVIES_COUNT_ALL");
            } else if (this.listMode == 2 && this.searchQuery == null) {
                results = AppController.getInstance(this.activity).database.queryByService(sortOrder, AppController.getInstance(this.activity).getMovieDirectory(true), this.location, this.folder, this.virtualFolderEnabled);
                MovieCounts counts = new MovieCounts();
                counts.count = results.getCount();
                counts.totalSize = AppController.getInstance(this.activity).database.getTotalSize(results);
                AppController.getInstance(this.activity).saveLocations(counts, "MOVIES_COUNT_DEFAULT");
            } else if (this.listMode == 2 && this.searchQuery != null) {
                // Search reuses the global description-search switches from EventSearchAdapter and
                // the recursive flag, which is always true here.
                results = AppController.getInstance(this.activity).database.searchMovies(this.searchQuery, this.anchorItem, this.recursive, EventSearchAdapter.searchShortDescription, sortOrder, EventSearchAdapter.searchDescriptions);
                MovieCounts counts = new MovieCounts();
                counts.count = results.getCount();
                counts.totalSize = AppController.getInstance(this.activity).database.getTotalSize(results);
                AppController.getInstance(this.activity).saveLocations(counts, "MOVIE_SEARCH_COUNT");
            } else {
                // listMode values above 2 map to location index listMode - 2. For example, with
                // three locations, listMode 4 reads index 2, while listMode 5 fails the size check
                // and returns null. Index 0 is never reached here, because listMode 2 is handled
                // above.
                LocationList locs2 = AppController.getInstance(this.activity).getLocations(null, true, false);
                if (locs2.locations.size() > this.listMode - 2) {
                    String location = locs2.locations.get(this.listMode - 2);
                    // Recordings of one location
                    results = AppController.getInstance(this.activity).database.queryByService(sortOrder, location, this.location, this.folder, this.virtualFolderEnabled);

                    MovieCounts counts = new MovieCounts();
                    counts.count = results.getCount();
                    counts.totalSize = AppController.getInstance(this.activity).database.getTotalSize(results);
                    // Unlike the other branches, this one also records which location the counts
                    // belong to.
                    counts.locationIndex = this.listMode - 2;
                    AppController.getInstance(this.activity).saveLocations(counts, "MOVIES_COUNT_OTHER");

                }
            }
        } catch (Exception ex) {
            AppController.logException("Error in MovieRecyclerViewAdapter", ex);
        }
        return results;
    }

    @Override
    public final boolean shouldCachePage() {
        return !this.noCache;
    }

    @Override
    public final int getPageSize() {
        if (this.showCovers) {
            if (this.largePages)
                return 20;
            else
                return 10;
        }
        return super.getPageSize();
    }

    @Override
    public final void openEvent(EpgEvent event) {
        if (event.groupCount > 1 && this.virtualFolderEnabled) {
            folder = AppController.stripEpisodeInfo(event.title);
            this.setRowPosition(this.listMode);
            AppController.getInstance(DreamFragment.mainActivity).saveLocations(DreamFragment.mainActivity.getString(R.string.close_virtual_folder), "SHOW_BOTTOM_CHIP");
        } else
            super.openEvent(event);
    }

    @Override
    public final boolean isSameEvent(EpgEvent a, EpgEvent b) {
        if (!super.isSameEvent(a, b)) {
            return a.filePath != null && a.filePath.equals(b.filePath) && a.getDisplayTitle() != null && (a.getDisplayTitle().equals(b.getDisplayTitle())) && (a.duration / 60 == b.duration / 60) && a.size.equals(b.size);
        }
        return true;
    }

    /**
     * Clears folder first so the following reload runs unfiltered, then hides the chip that
     * openEvent showed.
     */
    public final void closeVirtualFolder() {
        this.folder = null;
        AppController.getInstance(DreamFragment.mainActivity).saveLocations(null, "CLOSE_BOTTOM_CHIP");
        this.refreshAll();
        this.reloadPage(null, null, false);
    }

    @NonNull
    @Override
    public final MovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MovieViewHolder(LayoutInflater.from(this.activity).inflate(this.layoutResId, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        final MovieViewHolder holder = (MovieViewHolder) viewHolder;
        final EpgEvent event = getItem(position, true);

        // Placeholder rows are blanked and their extras hidden, and the method returns before
        // click listeners are attached. Views that a layout may lack are null-checked, because
        // findViewById returns null for ids it does not contain.
        if (event.placeholder) {
            holder.titleView.setText("");
            holder.timeView.setText("");
            holder.afterView.setText("");
            if(holder.progressBar != null)
                holder.progressBar.setVisibility(View.GONE);
            holder.logoImage.setVisibility(View.GONE);
            if(holder.streamButton != null)
                holder.streamButton.setVisibility(View.GONE);
            holder.logoButton.setVisibility(View.GONE);
            holder.channelNameView.setVisibility(View.GONE);
            if (holder.locationView != null) {
                holder.locationView.setVisibility(View.GONE);
            }
            return;
        }

        // -1 means no font size override. The title uses getWidthRes, and the time and description
        // use getLayoutType, all in sp.
        if (getWidthRes() != -1) {
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getWidthRes());
            holder.afterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getLayoutType());
            holder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getLayoutType());
        }

        // pid 1 marks a recording that is being moved. Such rows get no click listeners, greyed
        // text and a waiting message in the time label.
        boolean moving = event.pid == 1;

        if(!moving) {
            setClickListeners(holder.itemView, event, false);
        }

        updateBackground(holder.itemView, event);

        // Folder rows show the stripped title and "count + updatingText" plus a newline. The total
        // size is appended further down, so a group of 4 totalling 5368709120 bytes reads as the
        // count line followed by "5.0 GB".
        if (event.groupCount > 1 && this.virtualFolderEnabled) {
            String folderName = AppController.stripEpisodeInfo(event.title);
            holder.titleView.setText(folderName == null ? "" : folderName);
            holder.afterView.setText(event.groupCount + " " + this.updatingText + "\n");
        } else {
            holder.titleView.setText(event.getDisplayTitle() == null ? "" : event.getDisplayTitle());
        }

        Date date = null;
        String sizeDate = "";
        String duration = "";
        // Any exception in formatting replaces the time label with the unknown text. The date text
        // is the formatted day plus the time format.
        try {
            date = event.start;
            sizeDate = AppController.getInstance(this.context).formatDateWithOptions(date, false,  false, false, true, false) + " ";
            sizeDate += DatabaseHelper.getTimeFormat().format(date);

            // Bytes to GiB with one decimal. For example, 1610612736 bytes gives 1.5.
            double sizeGb = Long.valueOf(event.size) / 1073741824.0;
            DecimalFormat val = new DecimalFormat("#0.0");

            // Seconds to whole minutes with truncation. For example, 5399 seconds gives 89.
            int dur = event.duration / 60;
            if(event.groupCount > 1 && this.virtualFolderEnabled) {
                duration = val.format(sizeGb) + " GB";
                holder.afterView.setText(holder.afterView.getText().toString() + duration);
                holder.timeView.setText(this.virtualFolderLabel);
            } else {
                // Minutes appear only when at least one whole minute exists. For example, 5400
                // seconds and 2.5 GB give "90 " plus the short minutes label plus " / 2.5 GB", and
                // a length under 60 seconds shows just the size.
                if (dur > 0 && (!this.virtualFolderEnabled || event.groupCount < 2))
                    duration = dur + " " + this.context.getString(R.string.minutes_short) + " / " + val.format(sizeGb) + " GB";
                else
                    duration = val.format(sizeGb) + " GB";

                holder.timeView.setText(sizeDate + " (" + duration + ")");
            }

            // Progress bar
            try {
                int progress = event.seenMinutes;
                if (holder.progressBar != null) {
                    // The bar is hidden when progress display is off or nothing was watched. With
                    // virtual folders on, it is also hidden for any row whose groupCount is not
                    // exactly 1, including 0. Otherwise its maximum is the length in minutes and
                    // its value is seenMinutes.
                    if (!this.showProgress || progress == 0 || (this.virtualFolderEnabled && event.groupCount != 1)) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.placeHolderView.getLayoutParams().width = 0;
                    } else {
                        holder.progressBar.setMax(dur);
                        holder.progressBar.setProgress(progress);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.placeHolderView.getLayoutParams().width = placeholderWidth;
                    }
                }
            } catch (Exception ignored) {
            }

        } catch (Exception e) {
            holder.timeView.setText(R.string.unknown);
        }

        // Tracks whether a button is shown on the right. placeHolderView is shown only when none
        // is.
        boolean hasTimer = false;
        if(holder.timerButton != null)
        {
            // Folder rows replace the timer icon with a group icon: counts 2 to 9 each have their
            // own, and any larger count shares the 9+ icon. The stream button is hidden for these
            // rows.
            if(event.groupCount > 1 && this.virtualFolderEnabled)
            {
                int idx;

                switch (event.groupCount) {
                    case 2:
                        idx = R.attr.icon_multiple_2;
                        break;
                    case 3:
                        idx = R.attr.icon_multiple_3;
                        break;
                    case 4:
                        idx = R.attr.icon_multiple_4;
                        break;
                    case 5:
                        idx = R.attr.icon_multiple_5;
                        break;
                    case 6:
                        idx = R.attr.icon_multiple_6;
                        break;
                    case 7:
                        idx = R.attr.icon_multiple_7;
                        break;
                    case 8:
                        idx = R.attr.icon_multiple_8;
                        break;
                    case 9:
                        idx = R.attr.icon_multiple_9;
                        break;
                    default:
                        idx = R.attr.icon_multiple_9_plus;
                        break;
                }

                holder.timerButton.setImageDrawable(AppController.getInstance(this.activity).getThemeDrawable(idx));
                holder.timerButton.setVisibility(View.VISIBLE);
                if(holder.streamButton != null)
                    holder.streamButton.setVisibility(View.GONE);
                holder.timerButton.setOnClickListener(new ServiceTextClickListener(this, event, 2));
                hasTimer = true;
            }  else {
                TimerEntry timer = AppController.getInstance(this.activity).findOverlappingTimer(event);

                boolean active = false;
                Date now = AppController.getCurrentDate();
                // A timer counts as running only when the current time lies strictly between its
                // begin and end.
                if (timer != null && timer.begin.getTime() < now.getTime() && timer.end.getTime() > now.getTime())
                    active = true;

                // The timer button is bound for a running timer, status 1 or an active timer. It
                // is also bound whenever a non-empty search query is set, and hidden otherwise.
                if (active || (timer != null && timer.status == 1) || (timer != null && timer.active))
                    hasTimer = this.bindTimerButton(holder.timerButton, event, active);
                else if(this.searchQuery != null && this.searchQuery.length() > 0)
                    hasTimer = this.bindTimerButton(holder.timerButton, event, active);
                else
                    holder.timerButton.setVisibility(View.GONE);

                if(holder.streamButton != null)
                    holder.streamButton.setVisibility((showStreamButton) ? View.VISIBLE : View.GONE);
                // A visible stream button also counts as a right-side button, which keeps
                // placeHolderView hidden.
                hasTimer = hasTimer || showStreamButton;
            }
        }

        if(holder.placeHolderView != null)
            holder.placeHolderView.setVisibility(!hasTimer ? View.VISIBLE : View.GONE);

        // The cover replaces the picon and channel name and uses the same width formula as picons.
        // In search mode (listMode 2 with a query), the height is fixed at 135 px for large picons
        // or 60 px otherwise, instead of filling the row.
        if (this.showCovers && event.cover != null) {
            // Cover
            holder.channelNameView.setVisibility(View.GONE);
            holder.logoImage.setImageBitmap(event.cover);
            holder.logoButton.setVisibility(View.GONE);
            holder.logoImage.setVisibility(View.VISIBLE);
            holder.logoImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (AppController.getInstance(this.context).shouldUseLargePicons()) {
                holder.logoImage.getLayoutParams().width = computeWidth(piconSize, true, this.largePages) + piconBaseWidth;
                if (this.listMode == 2 && this.searchQuery != null) {
                    holder.logoImage.getLayoutParams().height = 135;
                }
            } else {
                holder.logoImage.getLayoutParams().width = computeWidth(piconSize, false, this.largePages) + piconBaseWidth;
                if (this.listMode == 2 && this.searchQuery != null) {
                    holder.logoImage.getLayoutParams().height = 60;
                }
            }

            holder.logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            // A row without a service reference falls back to a lookup by service name. The picon
            // path is taken only when a non-empty reference with a picon is found.
            String iconId = event.getServiceRef();

            // Fall back to looking up the service reference by the service name
            if (iconId == null) {
                iconId = AppController.getInstance(this.context).findServiceRefByName(event.getServiceName());
            }

            // Picon
            if (iconId != null && iconId.length() != 0 && AppController.getInstance(this.context).hasPicon(iconId)) {
                if (AppController.getInstance(this.context).shouldUseLargePicons())
                    holder.logoImage.getLayoutParams().width = computeWidth(piconSize, true, this.largePages) + piconBaseWidth;
                else
                    holder.logoImage.getLayoutParams().width = computeWidth(piconSize, false, this.largePages) + piconBaseWidth;

                holder.logoImage.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;

                bindEventViews(event.getServiceRef(), event.getServiceName(), holder.logoImage, holder.logoButton, position, !this.loadCovers, event, holder.channelNameView, false, showChannelName, this.piconSize, this.largePages);
            } else {
                // Use default logo
                holder.logoImage.setImageBitmap(placeholderBitmap);
                if (AppController.getInstance(this.context).shouldUseLargePicons()) {
                    holder.logoImage.getLayoutParams().width = computeWidth(piconSize, true, this.largePages) + piconBaseWidth;
                    holder.logoImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    holder.logoImage.getLayoutParams().width = computeWidth(piconSize, false, this.largePages) + piconBaseWidth;
                    holder.logoImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                holder.logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                holder.logoButton.setVisibility(View.GONE);
                holder.logoImage.setVisibility(View.VISIBLE);
                holder.channelNameView.setVisibility(View.GONE);
            }
        }

        // Short and extended descriptions are combined with a limit of 200. The no-description
        // text is used when the result is empty. Folder rows keep their count and size text
        // instead.
        String text = AppController.combineTextLimited(event.description, event.descriptionExtended, 200);

        if (text.length() == 0)
            text = this.noDescriptionText;

        if (!(event.groupCount > 1 && this.virtualFolderEnabled))
            holder.afterView.setText(text);

        holder.infoRow.setVisibility(View.VISIBLE);

        applyBackground(holder.leftLayout);

        if(moving) {
            holder.titleView.setTextColor(AppController.getInstance(DreamFragment.mainActivity).getTunerStatus(R.attr.color_text_title_disabled));
            holder.timeView.setText(R.string.wait_movie_move);
            holder.afterView.setTextColor(AppController.getInstance(DreamFragment.mainActivity).getTunerStatus(R.attr.color_text_title_disabled));
        } else {
            holder.titleView.setTextColor(AppController.getInstance(DreamFragment.mainActivity).getTunerStatus(R.attr.colorTextMain));
            holder.afterView.setTextColor(AppController.getInstance(DreamFragment.mainActivity).getTunerStatus(R.attr.colorTextDescription));
        }

        // Layouts with a location view get the full label. Search rows without one have the time
        // label rewritten as date, location and the duration text built above.
        if (holder.locationView != null) {
            String loc = buildLocationLabel(this.context, event.location, true);
            holder.locationView.setText(loc);
            holder.locationView.setVisibility(View.VISIBLE);
        } else if (this.listMode == 2 && this.searchQuery != null) {
            holder.timeView.setText(AppController.getInstance(this.context).formatDate(date, true) + " /" + buildLocationLabel(this.context, event.location, false) + " / " + duration);
        }

        // The listener is attached only while the stream button is visible. A click stores the
        // list position, sets autostart and selectedEvent, and only then asks the host to stream.
        if (showStreamButton && holder.streamButton != null && holder.streamButton.getVisibility() == View.VISIBLE) {
            holder.streamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    host.saveCurrentPosition();
                    MainActivity.autostartPlaying = true;
                    selectedEvent = event;
                    host.streamCurrent();
                }
            });
        }
    }

    @Override
    public final int getEmptyTextRes() {
        return R.string.no_movies_found;
    }

    @Override
    public final boolean isSelectionMode() {
        return true;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.prev_event_movie);
    }

    @Override
    public final String getSubtitle() {
        return this.context.getString(R.string.next_event_movie);
    }

    @Override
    public final int getMenuRes() {
        return R.menu.menu_actionbar_movie;
    }

    @Override
    public final void setFilter(String secondAction) {
        this.searchQuery = secondAction;
    }

    @Override
    public final void setRowPosition(int con) {
        this.refreshRow(con);
        this.reloadPage(null, null, false);
    }

    @Override
    public final void setScrollPosition(int groupCriteria) {
        MovieAdapter.sortOrder = groupCriteria;
    }

    public final String getLocation() {
        return this.location;
    }

    /**
     * Column positions for one cursor, filled by getColumnMap and read by createEvent.
     * groupCountColumn is -1 when the cursor lacks that column.
     */
    public static final class ColumnIndices implements CursorItem {
        public int titleColumn;
        public int serviceRefColumn;
        public int serviceRefFileColumn;
        public int serviceNameColumn;
        public int descriptionColumn;
        public int extendedDescriptionColumn;
        public int locationColumn;
        public int tagsColumn;
        public int fileColumn;
        public int sizeColumn;
        public int lengthColumn;
        public int timeColumn;
        public int coverColumn;
        public int pidColumn;
        public int seenColumn;
        public int groupCountColumn;
    }

    /**
     * Views are looked up once per inflated row. locationView, progressBar, streamButton,
     * timerButton and placeHolderView are null when the layout lacks those ids, which is why
     * binding checks them.
     */
    public static final class MovieViewHolder extends RecyclerView.ViewHolder {
        public final TextView afterView;
        public final ImageButton logoImage;
        public final Button logoButton;
        public final TextView titleView;
        public final TextView timeView;
        public final TextView locationView;
        public final LinearLayout leftLayout;
        public final ProgressBar progressBar;
        public final TableRow infoRow;
        public final View placeHolderView;
        public final TextView channelNameView;
        public final ImageButton timerButton;
        public final ImageButton streamButton;

        public MovieViewHolder(@NonNull View event) {
            super(event);
            titleView = event.findViewById(R.id.eventNameLabel);
            timeView = event.findViewById(R.id.eventTimeLabel);
            locationView = event.findViewById(R.id.movieLocation);
            afterView = event.findViewById(R.id.eventAfterlabel);
            logoImage = event.findViewById(R.id.imageButtonLogo);
            logoButton = event.findViewById(R.id.buttonLogo);
            leftLayout = event.findViewById(R.id.layoutLeft);
            progressBar = event.findViewById(R.id.progressBarMovie);
            infoRow = event.findViewById(R.id.tableRowInfoText);
            placeHolderView = event.findViewById(R.id.placeHolderView);
            channelNameView = event.findViewById(R.id.channelName);
            timerButton = event.findViewById(R.id.imageButtonTimer);
            streamButton = event.findViewById(R.id.imageButtonStream);
        }
    }
}
