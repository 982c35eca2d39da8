/*
 * Shows recorded movies from the local database in a ListView, one row per cursor row, with title,
 * date, duration or size, description, location and a cover, picon or placeholder image. The
 * constructor and setRowPosition each start a LoadMoviesTask, which runs queryCursor off the UI
 * thread and then swaps the cursor in, restores the host's saved position and shows or hides the
 * empty text. queryCursor picks its query from listType, the list view's id, and from searchText,
 * and stores the row count and total size under a key per list kind. bindView fills each row
 * through a MovieViewHolder built by createHolder, while readItem turns the same row into the
 * EpgEvent used by clicks and streaming. The sort order is a single static value shared by every
 * instance.
 */
package app.player.movies;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import app.epg.AppController;
import app.epg.list.BaseEpgAdapter;
import app.epg.list.EventCursorAdapter;
import app.epg.search.EventSearchAdapter;
import app.database.DatabaseHelper;
import app.main.MainActivity;
import app.main.Preferences;
import app.datepicker.DreamFragment;
import app.model.EpgEvent;
import app.model.LocationList;
import app.model.MovieCounts;
import app.model.ViewHolder;
import app.movie.MovieViewHolder;

import de.zenrotec.dreamepg.player.R;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;

public final class MovieListViewAdapter extends EventCursorAdapter
{
    /**
     * Shared by all instances; -1 means not yet read, so only the first adapter constructed loads
     * it from preferences and later ones keep whatever value is current, including one set through
     * setScrollPosition.
     */
    public static int sortOrder = -1;
    /**
     * Passed unchanged to every queryMovies call; it is null until a caller sets it, so the first
     * load runs unfiltered.
     */
    public String filter;
    /**
     * When non-null and listType is 2, queryCursor runs a search instead of listing the default
     * directory, and bindView switches to the compact search row layout.
     */
    public String searchText;
    public final TextView emptyView;
    /**
     * Together with searchForward, handed to searchMovies as the search start point and direction.
     */
    public EpgEvent searchEvent;
    public boolean searchForward;
    /**
     * Taken from the list view's id: 0 uses the trash directory, 1 lists all movies, 2 the default
     * movie directory or search, and any higher value selects locations.names at index listType -
     * 2.
     */
    public int listType;
    public final Context appContext;
    /**
     * Built once per adapter and reused for every row that has neither a cover nor a picon.
     */
    public final Bitmap placeholderCover;
    public final boolean showProgress;
    /**
     * Passed negated to bindPiconWithEvent for each row.
     */
    public boolean descending;
    public boolean showCoverList;
    public final Integer piconSize;
    
    public MovieListViewAdapter(final Activity activity, final int layout, final String[] from, final int[] to, final Activity parentActivity, final DreamFragment channelLongClickListener, final ListView listView, final TextView emptyView)
    {
        // currentBouquet is set to a fixed key because onPostExecute uses it with the list id to
        // look up the saved scroll position.
        super(activity, layout, from, to, parentActivity, channelLongClickListener, listView, null, 0);
        this.currentBouquet = "MovieList";
        this.searchText = null;
        this.emptyView = emptyView;
        this.searchEvent = null;
        this.searchForward = true;
        this.descending = false;
        this.listType = listView.getId();
        this.appContext = activity;
        
        int attr;
        // The large or normal filmstrip theme attribute is chosen here so the placeholder matches
        // the picon size used in bindView.
        if (AppController.getInstance(activity).shouldUseLargePicons())
        {
            attr = R.attr.filmstrip_large;
        }
        else
        {
            attr = R.attr.filmstrip;
        }
        this.piconSize = Preferences.init(activity).getInteger(0, "picon_size");
        // Resolves the theme attribute to a drawable id, decodes it and tints it with the
        // filmstrip colour attribute.
        this.placeholderCover = AppController.getInstance(this.activity).tintBitmap(BitmapFactory.decodeResource(this.context.getResources(), AppController.getInstance(this.context).getThemeAttributeId(attr)), AppController.getInstance(this.context).getColorResourceId(this.activity, R.attr.colorFilmstrip));
        
        this.showProgress = Preferences.init(activity).getBoolean2("check_show_progress", true);
        this.showCoverList = Preferences.getInstance().getBoolean2("check_show_cover_list", false);
        
        // A non-numeric stored value falls back to sort order 3, the same value used as the
        // preference default.
        if (MovieListViewAdapter.sortOrder == -1)
        {
            try
            {
                MovieListViewAdapter.sortOrder = Integer.valueOf(Preferences.init(activity).getString2("movie_sort", "3"));
            }
            catch (Exception ex)
            {
                MovieListViewAdapter.sortOrder = 3;
            }
        }
        // Started last, after listType, the preferences and the placeholder are set, because
        // queryCursor reads these fields on the background thread.
        this.loadTask = new LoadMoviesTask(this);
        ((LoadMoviesTask) this.loadTask).execute(new Void[0]);
    }
    
    /**
     * Builds a readable location: the movie directory prefix is cut from the stored path, an empty
     * remainder becomes the default-location string, ".Trash" or ".Trash/" becomes the trash
     * string, and one trailing slash is dropped. For a path equal to the directory plus "series/",
     * the result is the prefix label, a space and "series"; with withPrefix false the result
     * starts with that space. A null path returns only the label, which is empty without the
     * prefix.
     */
    public static String getLocationLabel(final Context context, final Cursor cursor, final MovieViewHolder viewHolderMovies, final boolean withPrefix)
    {
        String label = context.getString(R.string.movielocation);
        if (!withPrefix)
        {
            label = "";
        }
        String location = cursor.getString(viewHolderMovies.path);
        if (location != null)
        {
            location = location.replace(AppController.getInstance(context).getMovieDirectory(true), "");
            // An empty remainder means the movie sits directly in the movie directory itself.
            if (location.length() == 0)
            {
                location = context.getString(R.string.location_default);
            }
            else if (location.equals(".Trash") || location.equals(".Trash/"))
            {
                location = context.getString(R.string.trash);
            }
            String trimmed;
            // Trimming runs after the trash check, so both ".Trash" spellings are caught before
            // the slash is removed.
            if (location.endsWith("/"))
            {
                trimmed = location.substring(0, location.length() - 1);
            }
            else
            {
                trimmed = location;
            }
            return label + " " + trimmed;
        }
        return label;
    }
    
    @Override
    public final void setRowPosition(int ignored)
    {
        // Any call starts a fresh load of the current list; the argument is not read.
        loadTask = new LoadMoviesTask(this);
        ((LoadMoviesTask) this.loadTask).execute(new Void[0]);
    }
    
    @Override
    public final void onPiconClick(final String s, final boolean b, final EpgEvent selectedEvent)
    {
        // The flag and selectedEvent are set before streamCurrent so the host acts on this movie.
        MainActivity.autostartPlaying = true;
        this.selectedEvent = selectedEvent;
        
        this.host.streamCurrent();
    }
    
    @Override
    public final boolean isMultiSelectMode()
    {
        // Multi-selection is never offered for movies; toggleSelection below likewise always
        // returns false.
        return false;
    }
    
    @Override
    public final boolean toggleSelection(final View view, final EpgEvent epgEvent)
    {
        return false;
    }
    
    @Override
    public final Cursor queryCursor()
    {
        // Stays null if no branch matches, such as a location index beyond the known list, or if a
        // query throws; onPostExecute then shows the empty text.
        Cursor cursor = null;
        try
        {
            // Each branch stores the row count and the size total from DatabaseHelper.totalSizeGb
            // under its own key through saveLocations, so the counts match the cursor just loaded.
            if (this.listType == 0)
            {
                cursor = AppController.getInstance(this.appContext).database.queryMovies(MovieListViewAdapter.sortOrder, AppController.getInstance(this.appContext).getTrashDirectory(), this.filter);
                final MovieCounts movieCounts = new MovieCounts();
                movieCounts.count = cursor.getCount();
                movieCounts.sizeGb = DatabaseHelper.totalSizeGb(cursor);
                AppController.getInstance(this.appContext).saveLocations(movieCounts, "MOVIES_COUNT_TRASH");
            }
            else if (this.listType == 1)
            {
                cursor = AppController.getInstance(this.appContext).database.queryMovies(MovieListViewAdapter.sortOrder, null, this.filter);
                final MovieCounts movieCounts = new MovieCounts();
                movieCounts.count = cursor.getCount();
                movieCounts.sizeGb = DatabaseHelper.totalSizeGb(cursor);
                AppController.getInstance(this.appContext).saveLocations(movieCounts, "MOVIES_COUNT_ALL");
            }
            else if (this.listType == 2 && this.searchText == null)
            {
                // The default directory listing uses the same directory value that
                // getLocationLabel strips from paths.
                cursor = AppController.getInstance(this.appContext).database.queryMovies(MovieListViewAdapter.sortOrder, AppController.getInstance(this.appContext).getMovieDirectory(true), this.filter);
                final MovieCounts movieCounts = new MovieCounts();
                movieCounts.count = cursor.getCount();
                movieCounts.sizeGb = DatabaseHelper.totalSizeGb(cursor);
                AppController.getInstance(this.appContext).saveLocations(movieCounts, "MOVIES_COUNT_DEFAULT");
            }
            else if (this.listType == 2 && this.searchText != null)
            {
                // Search reuses the static search options of EventSearchAdapter, so movie search
                // follows the same description settings as event search.
                cursor = AppController.getInstance(this.appContext).database.searchMovies(this.searchText, this.searchEvent, this.searchForward, EventSearchAdapter.searchShortDescription, MovieListViewAdapter.sortOrder, EventSearchAdapter.searchDescriptions);
                final MovieCounts movieCounts = new MovieCounts();
                movieCounts.count = cursor.getCount();
                movieCounts.sizeGb = DatabaseHelper.totalSizeGb(cursor);
                AppController.getInstance(this.appContext).saveLocations(movieCounts, "MOVIE_SEARCH_COUNT");
            }
            else
            {
                // Ids above 2 map to extra locations: listType 3 reads names index 1 and listType
                // 4 index 2, which needs at least three names.
                final LocationList locations = AppController.getInstance(this.appContext).getLocations(null, true, false);
                if (locations != null && locations.names != null && locations.names.size() > -2 + this.listType)
                {
                    final String location = locations.names.get(-2 + this.listType);
                    cursor = AppController.getInstance(this.appContext).database.queryMovies(MovieListViewAdapter.sortOrder, location, this.filter);
                    final MovieCounts movieCounts = new MovieCounts();
                    movieCounts.count = cursor.getCount();
                    movieCounts.sizeGb = DatabaseHelper.totalSizeGb(cursor);
                    // Only this branch records which location index the counts belong to.
                    movieCounts.locationIndex = -2 + this.listType;
                    AppController.getInstance(this.appContext).saveLocations(movieCounts, "MOVIES_COUNT_OTHER");
                }
            }
        }
        catch (Exception ex)
        {
            // Failures are only logged; a cursor obtained before the failure is still returned.
            AppController.log("Error in MovieListViewAdapter", false, false, false);
        }
        return cursor;
    }
    
    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor)
    {
        super.bindView(view, context, cursor);
        // createHolder runs on first use of the view, so column indices and child views come from
        // the holder rather than repeated lookups.
        final MovieViewHolder viewHolderMovies = (MovieViewHolder) getViewHolder(cursor, view);
        EpgEvent item = readItem(cursor, viewHolderMovies);
        
        boolean moving = false;
        // The pid column marks a movie being moved when it equals 1; such rows get no click
        // listeners, greyed text and a waiting message.
        Integer movingFlag = cursor.getInt(viewHolderMovies.moving);
        if (movingFlag != null && movingFlag.intValue() == 1)
        {
            moving = true;
        }
        if (!moving)
        {
            bindClickListeners(view, item);
        }
        
        // The detail button is shown and wired for every row, moving or not, and plays the movie
        // the same way as onPiconClick.
        viewHolderMovies.detailButton.setVisibility(View.VISIBLE);
        // Captured as a final local so the listener keeps this row's event even after the view is
        // rebound to another row.
        final EpgEvent myEpgEvent = item;
        viewHolderMovies.detailButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(final View view)
            {
                MainActivity.autostartPlaying = true;
                selectedEvent = myEpgEvent;
                host.streamCurrent();
            }
        });
        updateItemBackground(view, item);
        final TextView titleView = viewHolderMovies.titleView;
        String title = cursor.getString(viewHolderMovies.title);
        if (title == null)
        {
            title = "";
        }
        titleView.setText(title);
        Date time = null;
        String durationText = "";
        try
        {
            // A date that fails to parse jumps to the catch, leaving time null and durationText
            // empty, and the time label shows the unknown string.
            time = this.parseDate(cursor.getString(viewHolderMovies.time));
            final String dateText = AppController.getInstance(context).formatDate(time, false) + " " + DatabaseHelper.getTimeFormat().format(time);
            // Size is divided by 2^30 bytes: 2147483648 bytes gives 2.0, shown as "2.0 GB" by the
            // #0.0 pattern.
            final double sizeGb = Double.valueOf(cursor.getLong(viewHolderMovies.size)) / 1.073741824E9;
            final DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            // Length is stored in seconds: 5400 gives 90 minutes, shown as the date followed by
            // "(90 " and the short minutes string; a length under 60 seconds shows the size
            // instead.
            final int minutes = cursor.getInt(viewHolderMovies.length) / 60;
            if (minutes > 0)
            {
                durationText = new StringBuilder().append(minutes).append(" ").append(context.getString(R.string.minutes_short)).toString();
                viewHolderMovies.timeView.setText(dateText + " (" + durationText + ")");
            }
            else
            {
                durationText = decimalFormat.format(sizeGb) + " GB";
                viewHolderMovies.timeView.setText(dateText + " (" + durationText + ")");
            }
            // Progress failures are swallowed so the rest of the row is still bound.
            try
            {
                final Integer value = cursor.getInt(viewHolderMovies.seen);
                if (viewHolderMovies.progressBar != null)
                {
                    // The bar's maximum is the length in minutes and its progress the seen column,
                    // so a zero seen value or the preference switched off hides the bar.
                    if (this.showProgress && value != null && value != 0)
                    {
                        viewHolderMovies.progressBar.setMax(minutes);
                        viewHolderMovies.progressBar.setProgress((int)value);
                        viewHolderMovies.progressBar.setVisibility(ProgressBar.VISIBLE);
                    }
                    else
                    {
                        viewHolderMovies.progressBar.setVisibility(ProgressBar.GONE);
                    }
                }
            }
            catch (Exception ex)
            {
            }
        }
        catch (ParseException ex)
        {
            viewHolderMovies.timeView.setText(R.string.unknown);
        }
        byte[] blob = null;
        // The blob is only read when cover display is on, avoiding the cover data otherwise.
        if (this.showCoverList)
        {
            blob = cursor.getBlob(viewHolderMovies.cover);
        }
        if (this.showCoverList && blob != null && blob.length > 0)
        {
            final Bitmap coverBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(blob));
            viewHolderMovies.logoImage.setImageBitmap(coverBitmap);
            viewHolderMovies.logoButton.setVisibility(View.GONE);
            viewHolderMovies.logoImage.setVisibility(ImageView.VISIBLE);
            // -1 is MATCH_PARENT, so the cover fills the row height unless the search layout below
            // fixes it.
            viewHolderMovies.logoImage.getLayoutParams().height = -1;
            if (AppController.getInstance(context).shouldUseLargePicons())
            {
                // Cover width is a fixed 220 or 100 plus iconWidth, depending on picon size; the
                // search layout also gets a fixed height of 135 or 60.
                viewHolderMovies.logoImage.getLayoutParams().width = 220 + iconWidth;
                if (this.listType == 2 && this.searchText != null)
                {
                    viewHolderMovies.logoImage.getLayoutParams().height = 135;
                }
            }
            else
            {
                viewHolderMovies.logoImage.getLayoutParams().width = 100 + iconWidth;
                if (this.listType == 2 && this.searchText != null)
                {
                    viewHolderMovies.logoImage.getLayoutParams().height = 60;
                }
            }
            viewHolderMovies.logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        else
        {
            // Without a stored service reference, one is looked up by the recording's service
            // name.
            String serviceRef = cursor.getString(viewHolderMovies.sref);
            if (serviceRef == null)
            {
                serviceRef = AppController.getInstance(context).findServiceRefByName(cursor.getString(viewHolderMovies.service));
            }
            // A picon is bound only when a reference was found and a picon exists for it;
            // otherwise the tinted placeholder fills the slot.
            if (serviceRef != null && serviceRef.length() != 0 && AppController.getInstance(context).hasPicon(serviceRef))
            {
                if (AppController.getInstance(context).shouldUseLargePicons())
                {
                    // Width follows the picon size preference through computeWidth, plus
                    // iconWidth, so picon rows line up with the other EPG lists.
                    viewHolderMovies.logoImage.getLayoutParams().width = BaseEpgAdapter.computeWidth(this.piconSize, true, isNewAndroid) + iconWidth;
                }
                else
                {
                    viewHolderMovies.logoImage.getLayoutParams().width = BaseEpgAdapter.computeWidth(this.piconSize, false, isNewAndroid) + iconWidth;
                }
                viewHolderMovies.logoImage.getLayoutParams().height = -1;
                this.bindPiconWithEvent(serviceRef, cursor.getString(viewHolderMovies.service), viewHolderMovies.logoImage, viewHolderMovies.logoButton, cursor.getPosition(), !this.descending, item, null, false, false, 0, false);
            }
            else
            {
                viewHolderMovies.logoImage.setImageBitmap(this.placeholderCover);
                if (AppController.getInstance(context).shouldUseLargePicons())
                {
                    viewHolderMovies.logoImage.getLayoutParams().width = BaseEpgAdapter.computeWidth(this.piconSize, true, isNewAndroid) + iconWidth;
                    viewHolderMovies.logoImage.getLayoutParams().height = -1;
                }
                else
                {
                    viewHolderMovies.logoImage.getLayoutParams().width = BaseEpgAdapter.computeWidth(this.piconSize, false, isNewAndroid) + iconWidth;
                    viewHolderMovies.logoImage.getLayoutParams().height = -1;
                }
                viewHolderMovies.logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                viewHolderMovies.logoButton.setVisibility(View.GONE);
                viewHolderMovies.logoImage.setVisibility(ImageView.VISIBLE);
            }
        }
        // Short and extended descriptions are combined and limited to 200 characters.
        viewHolderMovies.afterLabel.setText(AppController.combineTextLimited(cursor.getString(viewHolderMovies.description), cursor.getString(viewHolderMovies.descriptionExt), 200));

        this.applyBackground(viewHolderMovies.leftLayout);

        // The moving state overrides the time label set above with the waiting message.
        if (moving)
        {
            viewHolderMovies.titleView.setTextColor(AppController.getInstance(this.activity).getTunerStatus(R.attr.color_text_title_disabled));
            viewHolderMovies.timeView.setText(R.string.wait_movie_move);
            viewHolderMovies.afterLabel.setTextColor(AppController.getInstance(this.activity).getTunerStatus(R.attr.color_text_title_disabled));
        }
        else
        {
            viewHolderMovies.titleView.setTextColor(AppController.getInstance(this.activity).getTunerStatus(R.attr.colorTextMain));
            viewHolderMovies.afterLabel.setTextColor(AppController.getInstance(this.activity).getTunerStatus(R.attr.colorTextDescription));
        }
        // Rows whose layout has a location view show the prefixed label there; otherwise only
        // search results fold date, location and duration into the time label.
        if (viewHolderMovies.locationView != null)
        {
            final String label = getLocationLabel(context, cursor, viewHolderMovies, true);
            viewHolderMovies.locationView.setText(label);
        }
        else if (this.listType == 2 && this.searchText != null && !moving)
        {
            // formatDate here gets the time parsed above, which is null when parsing failed.
            final String formatDate = AppController.getInstance(context).formatDate(time, true);
            final String locationLabel = getLocationLabel(context, cursor, viewHolderMovies, false);
            viewHolderMovies.timeView.setText(formatDate + " /" + locationLabel + " / " + durationText);
        }
    }
    
    @Override
    public final ViewHolder createHolder(final Cursor cursor, final View view)
    {
        // Column indices are resolved by name once per holder; getColumnIndexOrThrow throws
        // IllegalArgumentException if the cursor lacks any of these columns.
        final MovieViewHolder viewHolderMovies = new MovieViewHolder();
        viewHolderMovies.title = cursor.getColumnIndexOrThrow("title");
        viewHolderMovies.file = cursor.getColumnIndexOrThrow("file");
        viewHolderMovies.size = cursor.getColumnIndexOrThrow("size");
        viewHolderMovies.sref = cursor.getColumnIndexOrThrow("serviceref");
        viewHolderMovies.srefmulti = cursor.getColumnIndexOrThrow("servicereffile");
        viewHolderMovies.length = cursor.getColumnIndexOrThrow("length");
        viewHolderMovies.service = cursor.getColumnIndexOrThrow("servicename");
        viewHolderMovies.description = cursor.getColumnIndexOrThrow("description");
        viewHolderMovies.descriptionExt = cursor.getColumnIndexOrThrow("descriptionext");
        viewHolderMovies.path = cursor.getColumnIndexOrThrow("location");
        viewHolderMovies.time = cursor.getColumnIndexOrThrow("time");
        viewHolderMovies.cover = cursor.getColumnIndexOrThrow("cover");
        viewHolderMovies.moving = cursor.getColumnIndexOrThrow("pid");
        viewHolderMovies.seen = cursor.getColumnIndexOrThrow("seen");
        viewHolderMovies.tags = cursor.getColumnIndexOrThrow("tags");
        // With no view, only the column indices are filled and the view fields stay unset.
        if (view != null)
        {
            viewHolderMovies.titleView = (TextView)view.findViewById(R.id.eventNameLabel);
            viewHolderMovies.timeView = (TextView)view.findViewById(R.id.eventTimeLabel);
            viewHolderMovies.locationView = (TextView)view.findViewById(R.id.movieLocation);
            viewHolderMovies.afterLabel = (TextView)view.findViewById(R.id.eventAfterlabel);
            viewHolderMovies.logoImage = (ImageButton)view.findViewById(R.id.imageButtonLogo);
            viewHolderMovies.logoButton = (Button)view.findViewById(R.id.buttonLogo);
            viewHolderMovies.detailButton = (ImageButton)view.findViewById(R.id.imageButtonDetail);
            viewHolderMovies.leftLayout = (LinearLayout)view.findViewById(R.id.layoutLeft);
            viewHolderMovies.progressBar = (ProgressBar)view.findViewById(R.id.progressBarMovie);
            final TableRow tableRow = (TableRow)view.findViewById(R.id.tableRowInfoText);
            view.findViewById(R.id.placeHolderView);
        }
        return viewHolderMovies;
    }
    
    @Override
    public final EpgEvent readItem(final Cursor cursor, final ViewHolder holder)
    {
        // Builds the event for this row from the same columns bindView uses; a date that fails to
        // parse leaves the time unset instead of failing.
        final EpgEvent epgEvent = new EpgEvent();
        final MovieViewHolder movieViewHolder = (MovieViewHolder) holder;
        try
        {
            epgEvent.setTime(this.parseDate(cursor.getString(movieViewHolder.time)));
        }
        catch (ParseException ex) {}
        epgEvent.setTitle(cursor.getString(movieViewHolder.title));
        epgEvent.setDescription(cursor.getString(movieViewHolder.description));
        epgEvent.setDescriptionExt(cursor.getString(movieViewHolder.descriptionExt));
        epgEvent.pictureUrl = null;
        epgEvent.setServiceName(cursor.getString(movieViewHolder.service));
        epgEvent.setServiceRef(cursor.getString(movieViewHolder.sref));
        try
        {
            epgEvent.setTime(this.parseDate(cursor.getString(movieViewHolder.time)));
        }
        catch (ParseException ex) {}
        // Duration is set before updateDerived, and status is computed last, after seen and the
        // other fields are filled.
        epgEvent.duration = cursor.getInt(movieViewHolder.length);
        epgEvent.updateDerived();
        epgEvent.setLocation(cursor.getString(movieViewHolder.path));
        epgEvent.filePath = cursor.getString(movieViewHolder.file);
        epgEvent.serviceRefFile = cursor.getString(movieViewHolder.srefmulti);
        epgEvent.size = cursor.getLong(movieViewHolder.size);
        epgEvent.tags = cursor.getString(movieViewHolder.tags);
        epgEvent.setSeen(cursor.getInt(movieViewHolder.seen));
        epgEvent.setStatus(epgEvent.computeStatus());
        return epgEvent;
    }
    
    @Override
    public final String getTitle()
    {
        // The title and subtitle come from fixed movie strings rather than from any row.
        return this.appContext.getString(R.string.prev_event_movie);
    }
    
    @Override
    public final String getSubtitle()
    {
        return this.appContext.getString(R.string.next_event_movie);
    }
    
    @Override
    public final void setScrollPosition(final int value)
    {
        // Writes the shared sort order, so every adapter's next queryCursor uses it.
        MovieListViewAdapter.sortOrder = value;
    }
    
    @Override
    public final int getActionMenuRes()
    {
        return R.menu.menu_actionbar_movie;
    }
    
    /**
     * Static, holding its adapter in owner, so it can run queryCursor off the UI thread and apply
     * the result on it.
     */
    public static final class LoadMoviesTask extends AsyncTask<Void, Void, Void>
    {
        public Cursor resultCursor;
        public final MovieListViewAdapter owner;
        
        public LoadMoviesTask(final MovieListViewAdapter owner)
        {
            this.owner = owner;
        }
        
        @Override
        public final void onPreExecute()
        {
        }
        
        @Override
        public final Void doInBackground(Void... ignored)
        {
            // Runs on a background thread; the result is kept in a field for onPostExecute, which
            // runs on the UI thread.
            resultCursor = owner.queryCursor();
            return null;
        }
        
        @Override
        public final void onPostExecute(Void ignored)
        {
            // Clearing loadTask first marks the load as finished before the new cursor is shown.
            owner.loadTask = null;
            owner.changeCursor(resultCursor);
            // The host's saved position for this list id and bouquet key is restored; a negative
            // value skips both the scroll and the swipe refresh update.
            int pos = owner.host.getPosition(((ListView)owner.listView).getId(), owner.currentBouquet);
            if (pos >= 0)
            {
                ((ListView)owner.listView).setSelectionFromTop(pos, 0);
                owner.host.updateSwipeRefreshForPage(((ListView)owner.listView));
            }
            // The empty text is set for both a failed query (null) and an empty result; rows hide it.
            if (owner.emptyView != null && (resultCursor == null || resultCursor.getCount() == 0))
            {
                owner.emptyView.setText(owner.activity.getString(R.string.no_movies_found));
                owner.emptyView.setVisibility(View.VISIBLE);
            }
            else if (owner.emptyView != null)
            {
                owner.emptyView.setVisibility(View.GONE);
            }
        }
    }
}
