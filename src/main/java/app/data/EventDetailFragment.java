/*
 * Shows the details of one programme-guide event or recording: title, description, times, service
 * picon and, for recordings, a cover read from the local database, with a bottom sheet holding a
 * pager of related pages. The event shown is currentEvent, falling back to the static
 * defaultEvent; setEvent writes both, and setListAdapter ties the event to the list page it came
 * from so arrows and flings can step through that list. refreshView rebuilds the views from that
 * event and runs on resume and, through runOnUiThread, after AppController property-change
 * notices. The fragment subscribes to those notices in onCreateView and unsubscribes in
 * onDestroyView. Preference-mapped actions 0 to 3 queue stream, zap and timer tasks on
 * TaskManager.
 */
package app.data;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import de.zenrotec.dreamepg.ui.CustomTitlePageIndicator;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.list.EpgPage;
import app.epg.now.EpgNowFragment;
import app.epg.search.PagerState;
import app.model.EpgEvent;
import app.model.EventChangeNotice;
import app.model.ServiceList;
import app.database.DatabaseHelper;
import app.main.MainActivity;
import app.main.Preferences;
import app.main.ViewClickHandler;
import app.bouquet.ClickHandler;
import app.bouquet.ServiceRowClickListener;
import app.bouquet.ServiceTextClickListener;
import app.task.DeleteTimerTask;
import app.task.StreamRequest;
import app.task.TaskManager;
import app.task.TimerRequest;
import app.task.ZapTask;
import app.timers.TimerEntry;
import app.task.WaitTask;
import app.common.ProfileChangeRunnable;
import app.pager.PagerStyler;
import app.widget.CenterItemClickListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import vpbs.ViewPagerBottomSheetBehavior;

/**
 * Registered with AppController as a PropertyChangeListener. defaultEvent and pagerAdapter are
 * static, so a new instance starts from the event and adapter left by the last one.
 */
public class EventDetailFragment extends DreamFragment implements PropertyChangeListener {
    /**
     * Shared fallback event. setEvent writes it together with currentEvent, and code reads it
     * wherever currentEvent is null.
     */
    public static EpgEvent defaultEvent = null;
    /**
     * Replaced by a new adapter on every standard-mode refreshView. getCurrentEvent and getEvents
     * read its current page before they fall back to the fields.
     */
    public static DetailPagerAdapter pagerAdapter;
    public View rootView;
    /**
     * The list page the details were opened from. It supplies the prev/next captions and the
     * neighbouring events; while it is null, showPreviousEvent and showNextEvent do nothing.
     */
    public EpgPage eventListFragment;
    public ImageView coverView;
    /**
     * Cleared by setEvent and by onPause.
     */
    public boolean refreshPending;
    public boolean isLoaded;
    /**
     * Pixel height that refreshView gives the cover view. It is 0 whenever no cover is shown and
     * never more than half the screen height.
     */
    public int coverHeight;
    public EpgEvent currentEvent = null;
    /**
     * Set by setCoverVisible. refreshView loads a cover only while this is true, and sets it back
     * to false when no cover image is found.
     */
    public boolean coverShown = false;
    /**
     * Uses FlingListener to turn horizontal flings into steps to the neighbouring list event.
     */
    public final GestureDetector gestureDetector = new GestureDetector(new FlingListener());

    @Override
    public View getContentView() {
        return this.rootView;
    }

    public int getLayoutId() {
        return de.zenrotec.dreamepg.player.R.layout.fragment_event_detail;
    }

    @Override
    public String getTitle() {
        return mainActivity.getString(de.zenrotec.dreamepg.player.R.string.details);
    }

    @Override
    public void onFinishAction() {
        if (pagerAdapter != null) {
            pagerAdapter.onFinishAction();
        }
    }

    public final void updateSheetHeight() {
        // Sizes the details scroll view to the space computed by computeSheetHeight. Once a page
        // indicator exists, the indicator and the pager are both made visible.
        View view = this.rootView;
        if (view != null) {
            ScrollView scrollviewDetail = (ScrollView) view.findViewById(de.zenrotec.dreamepg.player.R.id.scrollViewDetailsContent);
            // The result depends on measured child heights, which read 0 before layout, so before
            // the first layout pass the sheet is sized almost to the full screen.
            scrollviewDetail.getLayoutParams().height = computeSheetHeight();
            int sheetHeight = scrollviewDetail.getLayoutParams().height;
        }
        if (this.pageIndicator != null) {
            this.pageIndicator.setVisibility(View.VISIBLE);
            ((ViewPager) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.viewpager_details_sheet)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds an extra 36 dp when Build.DEVICE contains "_cheets" to the system status_bar_height
     * dimension. Example: with a 63 px system bar, a device without the marker gets 63, and a
     * device with it gets dpToPx(36) + 63.
     */
    public final int getStatusBarHeight() {
        int result = Build.DEVICE.contains("_cheets") ? AppController.dpToPx(36) : 0;
        try {
            // getIdentifier returns 0 when the resource does not exist. In that case, or if the
            // lookup throws, only the device-specific extra is returned.
            int resourceId = getAppResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return result + getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Subtracts the status bar, action bar, nav row, title bar, details header and 50 dp of
     * padding from the screen height. Example: 1920 - 63 - 147 - 120 - 200 - 150 - 150 = 1090 px.
     * Nothing clamps the result, so tall headers can make it negative.
     */
    public final int computeSheetHeight() {
        View imagebar = this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.layoutTitle);
        View pagetitle = this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.layoutDetails);
        View eventbuttons = this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.layoutNav);
        Point point = AppController.getInstance(mainActivity).getScreenSize(mainActivity);
        int toolbarheight = mainActivity.getSupportActionBar().getHeight();
        int statusbarheight = getStatusBarHeight();
        int padding = AppController.dpToPx(50);
        int imagebarheight = imagebar.getHeight();
        int pageheight = pagetitle.getHeight();
        int eventbuttonsheight = eventbuttons.getHeight();
        return point.y - statusbarheight - toolbarheight - eventbuttonsheight - imagebarheight - pageheight - padding;
    }

    // Runs the action configured under the given preference key (-2 means none)
    public final void performActionForPreference(String key) {
        // Any value outside 0 to 3 falls through every branch and runs nothing, just like -2.
        int action = Preferences.getInstance().getInt(-2, key);
        if (action != -2) {
            if (action == 0) {
                performFirstAction();
            } else if (action == 1) {
                performSecondAction();
            } else if (action == 2) {
                performThirdAction();
            } else if (action == 3) {
                performFourthAction();
            }
        }
    }

    /** Whether the shown event is on air now; the first action plays it live only then. */
    public boolean running;

    /**
     * Read by performFirstAction to choose between live streaming and adding a timer.
     */
    public final void setRunning(boolean running) {
        this.running = running;
    }

    /** The event the details show: currentEvent, else the shared defaultEvent. */
    public final EpgEvent getShownEvent() {
        return this.currentEvent != null ? this.currentEvent : defaultEvent;
    }

    /** Action 0: plays the shown event, a recording from its file and a running event as its live service; an event to come is recorded. */
    public final void performFirstAction() {
        EpgEvent event = getShownEvent();
        if (event == null) {
            return;
        }
        // A recording with a file path is streamed from that file whatever running says.
        // Transcoding follows the "transcoding_enabled" preference, which defaults to off.
        if (event.isMovie() && event.fileName != null) {
            boolean transcode = Preferences.getInstance().getBoolean2("transcoding_enabled", false);
            TaskManager.getInstance(mainActivity).addTask(new StreamRequest("Stream file", event.fileName, transcode, event.getName(), event));
        } else if (running && event.getService() != null) {
            AppController.getInstance(mainActivity).streamService(event.getService(), mainActivity);
        } else if (!running) {
            // An event still to come cannot be watched yet: it is recorded instead
            TaskManager.getInstance(mainActivity).addTask(new TimerRequest("Add timer", 2, event, false));
        }
    }

    /** Action 1: switches the receiver to the shown event's service. */
    public final void performSecondAction() {
        EpgEvent event = getShownEvent();
        if (event != null && event.getService() != null) {
            // Skipped when the event has no service, because the task needs the service to switch
            // to.
            TaskManager.getInstance(mainActivity).addTask(new ZapTask("Zap to " + event.getServiceName(), 2, event.getService(), true));
        }
    }

    /** Action 2: opens the timer editor for the shown event, on its timer when it has one. */
    public final void performThirdAction() {
        EpgEvent event = getShownEvent();
        if (event != null) {
            showTimerEditor(mainActivity, false, resolveTimerEvent(event));
        }
    }

    /** Action 3: records the shown event, or deletes its timer when it has one. */
    public final void performFourthAction() {
        EpgEvent event = getShownEvent();
        if (event == null) {
            return;
        }
        // The same overlap lookup that refreshView uses to pick the timer icon decides here
        // between delete and add.
        TimerEntry timer = AppController.getInstance(mainActivity).findOverlappingTimer(event);
        if (timer != null) {
            TaskManager.getInstance(mainActivity).addTask(new DeleteTimerTask("Delete timer", timer.toTimer(), false));
        } else {
            TaskManager.getInstance(mainActivity).addTask(new TimerRequest("Add timer", 2, event, false));
        }
    }

    @SuppressLint("SetTextI18n")
    public void refreshView() {
        AppController.log("Refresh view", false, false, false);
        EpgEvent event = this.currentEvent;
        if (event == null) {
            event = defaultEvent;
        }
        if (event != null) {
            TextView header = (TextView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.textViewEventTitle);
            TextView desc = (TextView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.textViewDescription);
            TextView time = (TextView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.textViewEventTime);
            TextView servicename = (TextView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.textViewEventService);
            ImageView icon = (ImageView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.imageViewPicon);
            Bitmap bmp = AppController.getInstance(mainActivity).getPicon(event.getServiceRef(), true);
            boolean bShowIcon = true;
            // The picon is hidden when none is found or when the "check_usepicons" preference is
            // off. The lookup happens before the preference is checked.
            if (bmp == null || !Preferences.getInstance().getBoolean2("check_usepicons", true)) {
                bShowIcon = false;
            }
            if (bShowIcon) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageBitmap(AppController.getInstance(mainActivity).filterBackgroundPixels(bmp));
            } else {
                icon.setVisibility(View.GONE);
            }
            String channelname = event.getServiceName();
            boolean bSkip = false;
            // A title of five asterisks is handled as a placeholder. The header shows the no-EPG
            // text and the description and service line are blanked; further down, the time line
            // is replaced by the service name.
            if ("*****".equals(event.getTitle())) {
                header.setText(de.zenrotec.dreamepg.player.R.string.no_epg_data_dummy);
                desc.setText("");
                servicename.setText("");
            } else {
                // With a blank title the header shows the service name, and bSkip makes the
                // description show only the service name as well.
                if (event.getTitle() == null || event.getTitle().trim().length() == 0) {
                    header.setText(event.getServiceName());
                    bSkip = true;
                } else {
                    header.setText(event.getTitle());
                    bSkip = false;
                }
                String sTags = "";
                // Each tag or genre line starts with its own newline, so they stack under the
                // description. A null genre name from getGenreName adds nothing.
                if (Preferences.getInstance().getBoolean2("check_showtags", true) && event.getTags().length() > 0) {
                    sTags = "\n" + getString(de.zenrotec.dreamepg.player.R.string.tags) + " " + event.getTags();
                }
                if (event.genre != null && Preferences.getInstance().getBoolean2("check_show_genre", true)) {
                    String sGenre = AppController.getInstanceWithoutContext().getGenreName(mainActivity, event.genre, false);
                    if (sGenre != null) {
                        sTags = sTags + "\n" + getString(de.zenrotec.dreamepg.player.R.string.content_type) + ": " + sGenre;
                    }
                }
                String sLocation = "";
                // Reads currentEvent rather than the fallback, so a location line appears only
                // when currentEvent itself is set.
                if (this.currentEvent != null && this.currentEvent.location != null && this.currentEvent.location.length() > 0) {
                    sLocation = getString(de.zenrotec.dreamepg.player.R.string.movielocation);
                    String moviedir = this.currentEvent.location;
                    // Removes the movie directory from the location. Example: with movie directory
                    // "/rec/", location "/rec/series/" becomes "series/", and after the trailing
                    // slash is dropped the line reads with the location label, a space and
                    // "series".
                    if (moviedir.startsWith(AppController.getInstance(mainActivity).getMovieDirectory(true))) {
                        moviedir = moviedir.replace(AppController.getInstance(mainActivity).getMovieDirectory(true), "");
                    }
                    // A location equal to the movie directory becomes the default-location label,
                    // and ".Trash" with or without a slash becomes the trash label.
                    if (moviedir.length() == 0) {
                        moviedir = getString(de.zenrotec.dreamepg.player.R.string.location_default);
                    } else if (moviedir.equals(".Trash") || moviedir.equals(".Trash/")) {
                        moviedir = getString(de.zenrotec.dreamepg.player.R.string.trash);
                    }
                    String sLocation2 = sLocation + " " + moviedir;
                    if (sLocation2.endsWith("/")) {
                        sLocation2 = sLocation2.substring(0, sLocation2.length() - 1);
                    }
                    sLocation = sLocation2;
                }
                // The location line is left out while hdIconEnabled is set.
                if (sLocation.length() > 0 && !AppController.getInstance(mainActivity).hdIconEnabled) {
                    sTags = sTags + "\n" + sLocation;
                }
                // The extra leading newline leaves a blank line between the description and the
                // tags block.
                if (sTags.length() > 0) {
                    sTags = "\n" + sTags;
                }
                if (bSkip) {
                    desc.setText(event.getServiceName());
                } else {
                    // Layout: title, blank line, description, tags block, then two trailing
                    // newlines.
                    desc.setText(event.getTitle() + "\n\n" + event.getDescription() + sTags + "\n\n");
                }
                // duration is divided by 60 with integer division. Example: 5400 gives 90 followed
                // by the short minutes label, while 45 gives 0.
                String metaInfo = (event.duration / 60) + " " + mainActivity.getString(de.zenrotec.dreamepg.player.R.string.minutes_short);
                if (channelname != null && channelname.trim().length() > 0) {
                    // A duration under 60 gives 0, so only the channel name is shown and not "0
                    // min".
                    if (event.duration / 60 == 0) {
                        servicename.setText(channelname);
                    } else {
                        servicename.setText(channelname + ", " + metaInfo);
                    }
                } else {
                    servicename.setText(metaInfo);
                }
            }
            if (event.endTime != null) {
                String timeText;
                // Events and recordings differ only in the fifth option passed to
                // formatDateWithOptions. The line then adds start and end times in
                // DatabaseHelper's time format and the o'clock label.
                if (!event.isMovie()) {
                    timeText = AppController.getInstance(mainActivity).formatDateWithOptions(event.startTime, false, false, false, true, false) + " ";
                } else {
                    timeText = AppController.getInstance(mainActivity).formatDateWithOptions(event.startTime, false, false, false, false, false) + " ";
                }
                time.setText(timeText + DatabaseHelper.getTimeFormat().format(event.startTime) + " - " + DatabaseHelper.getTimeFormat().format(event.endTime) + " " + mainActivity.getString(de.zenrotec.dreamepg.player.R.string.oclock));
            } else {
                time.setText("");
            }
            // Runs after the time line is set, so for a placeholder title it overwrites the time
            // with the service name, or clears it when bSkip is set or there is no name.
            if ("*****".equals(event.getTitle())) {
                if (event.getServiceName() == null || bSkip) {
                    time.setText("");
                } else {
                    time.setText(event.getServiceName());
                }
            }
            boolean prefUseHq = Preferences.getInstance().getBoolean2("check_use_cover_hq", false);
            boolean prefShowCover = Preferences.getInstance().getBoolean2("check_show_cover_detail", true);
            this.coverView = (ImageView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.imageViewCover);
            // A cover is loaded only when the view exists, coverShown is true and
            // "check_show_cover_detail" is on (default on).
            if (this.coverView != null && this.coverShown && prefShowCover) {
                DatabaseHelper database = AppController.getInstance(mainActivity).database;
                String serviceRefFile = event.serviceRefFile;
                Bitmap bImage = null;
                if (serviceRefFile != null) {
                    // Double quotes are removed from the reference because it is placed between
                    // double quotes in both where clauses.
                    String ref = serviceRefFile.replace("\"", "");
                    Cursor movieCursor = database.db.query("movies", new String[]{"cover"},
                            "servicereffile = \"" + DatabaseHelper.escape(ref) + "\"", null, null, null, null);
                    Cursor coverCursor = database.db.query("cover", new String[]{"coverhq"},
                            "serviceref = \"" + DatabaseHelper.escape(ref) + "\"", null, null, null, null);
                    try {
                        // Exactly one movie row is required: zero or several rows leave no image,
                        // and the HQ table is only consulted once that row exists.
                        if (movieCursor.getCount() == 1) {
                            movieCursor.moveToFirst();
                            // Prefer the HQ cover, fall back to the cover stored with the movie
                            byte[] blob = null;
                            if (coverCursor.getCount() == 1) {
                                coverCursor.moveToFirst();
                                blob = coverCursor.getBlob(coverCursor.getColumnIndex("coverhq"));
                            }
                            if (blob == null) {
                                blob = movieCursor.getBlob(movieCursor.getColumnIndex("cover"));
                            }
                            if (blob != null) {
                                bImage = BitmapFactory.decodeStream(new ByteArrayInputStream(blob));
                            }
                        }
                    } finally {
                        // Both cursors are closed in finally, so a failing decode still releases
                        // them.
                        if (movieCursor != null) {
                            movieCursor.close();
                        }
                        if (coverCursor != null) {
                            coverCursor.close();
                        }
                    }
                }
                if (this.coverView != null) {
                    if (bImage != null) {
                        this.coverView.setVisibility(View.VISIBLE);
                        // Caps the cover view at half the screen height.
                        int maxheight = AppController.getInstance(mainActivity).getScreenHeight() / 2;
                        // Scaling happens only when neither the HQ preference nor HD-icon mode
                        // applies. The target is three times the width and scale = min(3w/w,
                        // 3w/h). Example: a 200x300 cover gives min(3.0, 2.0) = 2.0, so it becomes
                        // 400x600.
                        if (!prefUseHq && !AppController.getInstance(mainActivity).shouldUseHdIcon()) {
                            int desiredWidth = bImage.getWidth() * 3;
                            // desiredWidth is positive only for a positive width. Any exception
                            // during scaling is swallowed and the unscaled bitmap is kept.
                            if (desiredWidth > 0) {
                                try {
                                    int width = bImage.getWidth();
                                    int height = bImage.getHeight();
                                    float scaleWidth = (float) desiredWidth / width;
                                    float scaleHeight = (float) desiredWidth / height;
                                    float scale = Math.min(scaleWidth, scaleHeight);
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(scale, scale);
                                    if (width > 0 && height > 0) {
                                        Bitmap resizedBitmap = Bitmap.createBitmap(bImage, 0, 0, width, height, matrix, true);
                                        BitmapDrawable logo = new BitmapDrawable(resizedBitmap);
                                        int logow = resizedBitmap.getWidth();
                                        int logoh = resizedBitmap.getHeight();
                                        bImage = logo.getBitmap();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        this.coverView.setImageBitmap(bImage);
                        // The view height is 1.2 times the bitmap height, capped. Example: a 600
                        // px bitmap on a 1920 px screen gives 720, while a 900 px bitmap gives
                        // 1080, which is capped to 960.
                        int h = (int) (bImage.getHeight() * 1.2d);
                        int height2 = h > maxheight ? maxheight : h;
                        this.coverHeight = height2;
                        this.coverView.getLayoutParams().height = this.coverHeight;
                    } else {
                        // The cover takes no space and coverHeight becomes 0.
                        this.coverView.setImageBitmap(null);
                        this.coverHeight = 0;
                        this.coverView.setVisibility(View.GONE);
                        this.coverShown = false;
                    }
                }
            } else {
                // coverView was just looked up, so this hides the layout's cover whenever
                // coverShown or the preference rules it out.
                ImageView imageView = this.coverView;
                if (imageView != null) {
                    this.coverHeight = 0;
                    imageView.setVisibility(View.GONE);
                    this.coverShown = false;
                }
            }
        }
        AppController.log("Updating viewpager", false, false, false);
        LinearLayout bottomsheetLayout = (LinearLayout) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.bottom_sheet);
        ViewPagerBottomSheetBehavior behavior = ViewPagerBottomSheetBehavior.from(bottomsheetLayout);
        final CustomTitlePageIndicator pageIndicator = (CustomTitlePageIndicator) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.titlepager_details_sheet);
        ViewPager pager = (ViewPager) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.viewpager_details_sheet);
        // The indicator is configured on every refresh, with extra height 30, detail mode and a
        // center-item click handler.
        setPageIndicator(pageIndicator);
        pageIndicator.setAdditionalHeight(30);
        pageIndicator.setDetailMode(true);
        pageIndicator.setOnCenterItemClickListener(new CenterItemClickListener(this, 4));
        this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.handle).setOnClickListener(new HandleClickListener(this, 0));
        if (AppController.getInstance(mainActivity).advancedMode) {
            bottomsheetLayout.setVisibility(View.GONE);
        } else {
            behavior.setState(4);
        }
        if (!AppController.getInstance(mainActivity).advancedMode) {
            pageIndicator.setCustomSelectedColor(AppController.getInstance(mainActivity).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_titlepageindicator_selected_details));
            PagerStyler.apply(pager);
            // The same choice as getShownEvent. This event drives navigation, the status icon and
            // the new adapter.
            final EpgEvent event2 = this.currentEvent == null ? defaultEvent : this.currentEvent;
            final ImageView iconNext = (ImageView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.imageViewEventIcon);
            // Hidden by default; it is shown below only for a recording or for an event with a
            // timer.
            iconNext.setVisibility(View.GONE);
            iconNext.setOnClickListener(new ViewClickHandler(this, 1));
            iconNext.setOnLongClickListener(new LongClickListener(this));
            ImageView iconPrevNext = (ImageView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.imageViewPrev);
            iconPrevNext.setOnClickListener(new EventNavClickListener(this, event2, 1));
            TextView textPrev = (TextView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.textViewPrevEvent);
            String zapTitlePrev = this.eventListFragment != null ? this.eventListFragment.getTitle() : "";
            textPrev.setText(zapTitlePrev);
            textPrev.setOnClickListener(new ClickHandler(this, event2, 1));
            ImageView iconNext2 = (ImageView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.imageViewNext);
            iconNext2.setOnClickListener(new NextClickListener(this, event2));
            TextView textNext2 = (TextView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.textViewNextEvent);
            String zapTitleNext = this.eventListFragment != null ? this.eventListFragment.getSubtitle() : "";
            textNext2.setText(zapTitleNext);
            textNext2.setOnClickListener(new EventNavClickListener(this, event2, 0));
            // Visibility 8 is View.GONE and 0 is View.VISIBLE. The prev controls appear only when
            // the event has a previousEvent, and the next controls only when it has a nextEvent.
            int i = 8;
            iconPrevNext.setVisibility((event2 == null || event2.previousEvent == null) ? 8 : 0);
            textPrev.setVisibility((event2 == null || event2.previousEvent == null) ? 8 : 0);
            iconNext2.setVisibility((event2 == null || event2.nextEvent == null) ? 8 : 0);
            if (event2 != null && event2.nextEvent != null) {
                i = 0;
            }
            textNext2.setVisibility(i);
            // A line of underscores stands in for the pager title when there is no event;
            // otherwise the title has its episode info stripped.
            String title = "___________";
            if (event2 != null) {
                title = AppController.stripEpisodeInfo(event2.getTitle());
                // A timer counts if the event's hasTimer flag is set or an overlapping timer
                // exists.
                boolean bHasTimer = event2.hasTimer || AppController.getInstance(mainActivity).findOverlappingTimer(event2) != null;
                // A recording without a timer gets the movie icon. An event with a timer gets the
                // timer icon, tinted as active only while now lies strictly between start and end;
                // for example start 20:00, end 21:00, now 20:30 is active.
                if (event2.isMovie() && !bHasTimer) {
                    iconNext.setVisibility(View.VISIBLE);
                    iconNext.setImageDrawable(AppController.getInstance(mainActivity).getThemeDrawable(de.zenrotec.dreamepg.player.R.attr.icon_details_movie));
                } else if (bHasTimer) {
                    iconNext.setVisibility(View.VISIBLE);
                    iconNext.setImageDrawable(AppController.getInstance(mainActivity).getThemeDrawable(de.zenrotec.dreamepg.player.R.attr.icon_details_timer));
                    Date dateNow = new Date();
                    boolean bTimerActive = event2.startTime != null && event2.startTime.getTime() < dateNow.getTime() && event2.endTime != null && event2.endTime.getTime() > dateNow.getTime();
                    if (bTimerActive) {
                        iconNext.setColorFilter(AppController.getInstance(mainActivity).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.colorListIconTimerActive));
                    } else {
                        iconNext.setColorFilter(AppController.getInstance(mainActivity).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.colorProgressBarInverse));
                    }
                }
            }
            // Reset before the new adapter is built and attached.
            PagerState.lastPosition = -1;
            pagerAdapter = new DetailPagerAdapter(mainActivity, this, title, event2);
            this.pageIndicator.setOnPageChangeListener(new PageChangeListener());
            pager.setAdapter(pagerAdapter);
            // Page 1 is selected on both the pager and the adapter, matching the currentPage that
            // setEvent stores.
            pager.setCurrentItem(1);
            pagerAdapter.setCurrentItem(1, false);
            // The indicator is bound after the adapter is set, so it reads the new adapter's
            // pages.
            this.pageIndicator.setViewPager(pager);
            return;
        }
        // Advanced-mode path: the sheet is already hidden, the same prev/next visibility rules
        // apply, and the controls use different click handlers.
        final EpgEvent event3 = this.currentEvent == null ? defaultEvent : this.currentEvent;
        ImageView iconNext3 = (ImageView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.imageViewEventIcon);
        iconNext3.setVisibility(View.GONE);
        ImageView iconPrev = (ImageView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.imageViewPrev);
        iconPrev.setOnClickListener(new com.google.android.material.snackbar.a_2(this, event3, 2));
        TextView textPrev2 = (TextView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.textViewPrevEvent);
        String zapTitlePrev2 = this.eventListFragment != null ? this.eventListFragment.getTitle() : "";
        textPrev2.setText(zapTitlePrev2);
        textPrev2.setOnClickListener(new PreviousEventClickListener(this, event3, 0));
        ImageView iconNext4 = (ImageView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.imageViewNext);
        iconNext4.setOnClickListener(new ServiceRowClickListener(this, event3, 1));
        TextView textNext3 = (TextView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.textViewNextEvent);
        String zapTitleNext2 = this.eventListFragment != null ? this.eventListFragment.getSubtitle() : "";
        textNext3.setText(zapTitleNext2);
        textNext3.setOnClickListener(new ServiceTextClickListener(this, event3, 1));
        int i2 = 8;
        iconPrev.setVisibility((event3 == null || event3.previousEvent == null) ? 8 : 0);
        textPrev2.setVisibility((event3 == null || event3.previousEvent == null) ? 8 : 0);
        iconNext4.setVisibility((event3 == null || event3.nextEvent == null) ? 8 : 0);
        if (event3 != null && event3.nextEvent != null) {
            i2 = 0;
        }
        textNext3.setVisibility(i2);
        // The WaitTask is queued only on this path.
        TaskManager.getInstance(mainActivity).addTask(new WaitTask());
    }

    /**
     * Points both currentEvent and the shared defaultEvent at the event and resets the pager page
     * to 1. It does not touch the views, so callers run refreshView afterwards.
     */
    public final void setEvent(EpgEvent event) {
        AppController.log("setEvent detailview " + (event != null ? event.getTitle() : "null"), false, false, false);
        defaultEvent = event;
        DetailPagerAdapter.currentPage = 1;
        this.currentEvent = event;
        this.refreshPending = false;
    }

    /**
     * Swaps currentEvent for the list's copy: the item at the event's stored position, or, when
     * there is no position and useFallback is set, the result of updateItem. Example: position 5
     * takes item 5. A null result keeps the old event, and the list is stored even when it is
     * null.
     */
    public final void setListAdapter(EpgPage list, boolean useFallback) {
        if (list != null && this.currentEvent != null) {
            AppController.log("setListAdapter " + list.getTitle() + " " + (list.getListView() != null ? Integer.valueOf(list.getListView().getId()) : ""), false, false, false);
            EpgEvent event = this.currentEvent;
            Integer position = event.position;
            EpgEvent found;
            if (position != null) {
                found = list.getItemAt(position);
            } else if (useFallback) {
                found = list.updateItem(event);
                AppController.log("setListAdapter fallback event " + (this.currentEvent != null ? this.currentEvent.getTitle() : "null"), false, false, false);
            } else {
                found = null;
            }
            if (found != null) {
                AppController.log("setListAdapter event " + found.getTitle(), false, false, false);
                this.currentEvent = found;
            }
        }
        this.eventListFragment = list;
    }

    /**
     * Hiding takes effect at once. Showing only sets the flag, and refreshView then loads the
     * cover.
     */
    public final void setCoverVisible(boolean visible) {
        this.coverShown = visible;
        View view = this.rootView;
        if (view != null) {
            ImageView imageView = (ImageView) view.findViewById(de.zenrotec.dreamepg.player.R.id.imageViewCover);
            this.coverView = imageView;
            if (imageView != null && !visible) {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes the item that getNextItem returns for the event's position, makes it the event, shows
     * the cover only for recordings, refreshes, and posts INVALIDATE_OPTIONS_MENU through
     * saveLocations.
     */
    public final void showPreviousEvent(EpgEvent event) {
        EpgPage list = this.eventListFragment;
        if (list != null) {
            EpgEvent target = list.getNextItem(event.position);
            if (target != null) {
                setEvent(target);
                setCoverVisible(target.isMovie());
                refreshView();
                AppController.getInstance(mainActivity).saveLocations(null, "INVALIDATE_OPTIONS_MENU");
            }
        }
    }

    /**
     * Same as showPreviousEvent, except that the target comes from getPreviousItem.
     */
    public final void showNextEvent(EpgEvent event) {
        EpgPage list = this.eventListFragment;
        if (list != null) {
            EpgEvent target = list.getPreviousItem(event.position);
            if (target != null) {
                setEvent(target);
                setCoverVisible(target.isMovie());
                refreshView();
                AppController.getInstance(mainActivity).saveLocations(null, "INVALIDATE_OPTIONS_MENU");
            }
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is added before inflation and removed in onDestroyView, so notices arrive
        // only while the view exists.
        AppController.getInstance(mainActivity).addListener(this);
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        ScrollView svdetail = (ScrollView) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.scrollViewDetailsContent);
        // A custom touch listener handles touches on the scroll view.
        svdetail.setOnTouchListener(new TouchListener(this));
        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        AppController.getInstance(mainActivity).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up navigation replaces this fragment with EpgNowFragment under the tag "DETAIL", records
        // it in MainActivity's static currentFragment and backStack, and turns off the up arrow.
        // requireNonNull throws if the activity has no action bar.
        if (itemId == android.R.id.home) {
            FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();
            EpgNowFragment newFragment = new EpgNowFragment();
            ft.replace(de.zenrotec.dreamepg.player.R.id.fragmentContainer, newFragment, "DETAIL");
            ft.commit();
            MainActivity.currentFragment = newFragment;
            MainActivity.backStack.add(newFragment);
            ActionBar supportActionBar = mainActivity.getSupportActionBar();
            Objects.requireNonNull(supportActionBar);
            supportActionBar.setDisplayHomeAsUpEnabled(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cleared so a pause drops any pending refresh mark; onResume then redraws everything
        // anyway.
        this.refreshPending = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The whole view is rebuilt on every resume, so edits made while paused appear on return.
        refreshView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The scroll listener is attached only if coverShown is already true at view creation, and
        // only on API 23 and above, where View.setOnScrollChangeListener exists.
        if (this.coverShown) {
            ScrollView scrollView = (ScrollView) view.findViewById(de.zenrotec.dreamepg.player.R.id.scrollViewDetailsContent);
            if (Build.VERSION.SDK_INT >= 23 && scrollView != null) {
                scrollView.setOnScrollChangeListener(new ScrollChangeListener(this));
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        try {
            if ("DETAIL_CLICKED".equals(event.getPropertyName())) {
                ViewPagerBottomSheetBehavior behavior = ViewPagerBottomSheetBehavior.from((LinearLayout) this.rootView.findViewById(de.zenrotec.dreamepg.player.R.id.bottom_sheet));
                mainActivity.runOnUiThread(new androidx.lifecycle.b_2(this, behavior, 5));
            } else if ("SEARCH_COMPLETED".equals(event.getPropertyName())) {
                mainActivity.runOnUiThread(new ProfileChangeRunnable(this, event, 6));
            } else if ("TIMER_DATA_AVAILABLE".equals(event.getPropertyName()) || "TIMER_REMOVED".equals(event.getPropertyName()) || "MOVIE_FILE_MOVED".equals(event.getPropertyName()) || "TIMER_STATE_CHANGED".equals(event.getPropertyName()) || "TIMER_CONTENT_CHANGED".equals(event.getPropertyName())) {
                if (event.getNewValue() != null) {
                    if (event.getNewValue() != null && (event.getNewValue() instanceof EventChangeNotice)) {
                        EventChangeNotice change = (EventChangeNotice) event.getNewValue();
                        // getCurrentEvent may return the first item of the pager page rather than
                        // currentEvent, so that item is what the notice is matched against.
                        if ((change.oldEvent != null && change.oldEvent.isSameEvent(getCurrentEvent())) || (change.oldEvent == null && change.newEvent.isSameEvent(getCurrentEvent()))) {
                            EventChangeNotice change2 = (EventChangeNotice) event.getNewValue();
                            setEvent(change2.newEvent);
                            if (pagerAdapter != null && pagerAdapter.getCurrentPageFragment() != null) {
                                pagerAdapter.getCurrentPageFragment().removeItem(change2.newEvent);
                            }
                        }
                    } else if (event.getNewValue() != null && (event.getNewValue() instanceof EpgEvent) && !(event.getNewValue() instanceof ServiceList)) {
                        setEvent((EpgEvent) event.getNewValue());
                    }
                }
                mainActivity.runOnUiThread(new androidx.core.widget.b_2(this, 3));
            } else if ("MOVIE_RENAMED".equals(event.getPropertyName())) {
                if (event.getNewValue() != null && (event.getNewValue() instanceof String)) {
                    // Renames the event object in place; the posted runnable then updates the
                    // display.
                    this.currentEvent.rename((String) event.getNewValue());
                }
                mainActivity.runOnUiThread(new androidx.activity.d_2(this, 5));
            } else if ("MOVIE_TAGS_CHANGED".equals(event.getPropertyName())) {
                if (event.getNewValue() != null && (event.getNewValue() instanceof String)) {
                    // Replaces the tag string in place, so refreshView's tags line shows it.
                    this.currentEvent.tags = (String) event.getNewValue();
                }
                mainActivity.runOnUiThread(new androidx.core.widget.c_2(this, 6));
            }
        } catch (Exception e) {
            AppController.logException("Error in propertyChange", e);
        }
    }

    @Override
    public EpgEvent getCurrentEvent() {
        if (pagerAdapter != null && pagerAdapter.getCurrentPageFragment() != null && pagerAdapter.getCurrentPageFragment().getAllItems().size() > 0) {
            AppController.log("Selected event for pageIdx: " + DetailPagerAdapter.currentPage + " -> " + (pagerAdapter.getCurrentPageFragment().getListView() != null ? Integer.valueOf(pagerAdapter.getCurrentPageFragment().getListView().getId()) : "") + pagerAdapter.getCurrentPageFragment().getAllItems().get(0), false, false, false);
            return pagerAdapter.getCurrentPageFragment().getAllItems().get(0);
        }
        return this.currentEvent == null ? defaultEvent : this.currentEvent;
    }

    @Override
    public List<EpgEvent> getEvents() {
        if (pagerAdapter != null && pagerAdapter.getCurrentPageFragment() != null && pagerAdapter.getCurrentPageFragment().getAllItems().size() > 0) {
            return pagerAdapter.getCurrentPageFragment().getAllItems();
        }
        ArrayList<EpgEvent> result = new ArrayList<>();
        if (getCurrentEvent() != null) {
            result.add(getCurrentEvent());
        }
        return result;
    }

    @Override
    public final void refresh() {
    }

    /**
     * A fling counts only when the horizontal distance beats the vertical one, exceeds 100 px and
     * has horizontal speed over 100 px/s. Example: dx -250, dy 40, vx -900 is a leftward fling,
     * which calls showPreviousEvent if the event has a nextEvent.
     */
    public final class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = event2.getY() - event1.getY();
                float diffX = event2.getX() - event1.getX();
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > 100.0f && Math.abs(velocityX) > 100.0f) {
                    // A rightward fling steps only when previousEvent exists, and a leftward one
                    // only when nextEvent exists.
                    if (diffX > 0.0f) {
                        EventDetailFragment eventDetailFragment = EventDetailFragment.this;
                        EpgEvent event = eventDetailFragment.currentEvent;
                        if (event != null && event.previousEvent != null) {
                            eventDetailFragment.showNextEvent(event);
                        }
                    } else {
                        EventDetailFragment eventDetailFragment2 = EventDetailFragment.this;
                        EpgEvent event = eventDetailFragment2.currentEvent;
                        if (event != null && event.nextEvent != null) {
                            eventDetailFragment2.showPreviousEvent(event);
                        }
                    }
                    // Any qualifying horizontal fling consumes the gesture, even when no
                    // neighbouring event exists and nothing moves.
                    result = true;
                }
            } catch (Exception exception) {
                // The trace is printed and false is returned, so the gesture is not consumed.
                exception.printStackTrace();
            }
            return result;
        }
    }
}
