/*
 * Hosts the timeline view shared through AppController and keeps its surroundings in step: twenty
 * day buttons, a floating action menu, an optional one-minute auto-refresh, and reactions to
 * property-change events from AppController. onCreateView registers the fragment as an
 * AppController listener, takes the timeline view from AppController and wires the buttons.
 * onDestroyView unregisters, cancels the view's load task and stops the timer. Much of the
 * timeline's state lives in static fields of DreamTimelineView (currentDate, selectedBouquet,
 * scrollY, touched), which this class reads and writes directly. Day-button highlighting is
 * recomputed in updateSelectedDay by comparing the view's current date with the today field.
 */
package epg.timeline;

import app.datepicker.DreamFragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableRow;

import app.common.PropertyRunnable;

import app.epg.AppController;

import app.model.ServiceItem;
import app.model.DatedMessage;
import app.model.EpgEvent;
import app.model.ServiceList;

import com.github.clans.fab.FloatingActionMenu;

import de.zenrotec.dreamepg.epgtimeline.DreamTimelineView;
import de.zenrotec.dreamepg.player.R;

import app.data.HandleClickListener;

import app.dialog.FragmentClickListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.database.DatabaseHelper;
import app.dialog.BouquetDialog;
import app.dialog.TimeDialog;
import app.epg.list.EpgPage;
import app.epg2.EpgFragment;
import app.epg2.EpgSingleAdapter;
import app.main.Preferences;
import app.main.ScreenStateReceiver;

import app.timers.NavigationRequest;

import app.autotimer.AutoTimerEditFragment;

public final class TimelineFragment extends DreamFragment implements PropertyChangeListener {
    /**
     * Set elsewhere to ask for a detail view once this fragment's view exists; onViewCreated
     * clears the flag and opens pendingEvent if it is non-null.
     */
    public static boolean pendingEventSet;
    public static EpgEvent pendingEvent;
    public BouquetDialog bouquetDialog;
    public View fragmentView;
    public TimeDialog timeDialog;
    /**
     * Created in onCreateView only when timeline_autorefresh is on; an earlier timer is cancelled
     * there first, and the current one is cancelled in onDestroyView.
     */
    public Timer refreshTimer;
    /**
     * Bouquet applied at the last onResume; only its title is compared, so a different bouquet
     * with an equal title does not re-initialise the view.
     */
    public ServiceList lastSelected;
    /**
     * Reference day for the day buttons, reset to the current time in refresh and by the
     * auto-refresh task. updateSelectedDay truncates this same object to midnight in place, which
     * the day-button handlers tolerate because they overwrite hour and minute.
     */
    public Calendar today =  Calendar.getInstance(AppController.getConfiguredTimeZone());
    /**
     * The twenty day buttons in order, so a button's index is its day offset from today; refilled
     * by each setupDayButtons call.
     */
    public final ArrayList<Button> dayButtons = new ArrayList<>();

    /**
     * Stays false until the first onResume, which therefore always takes the reload branch there.
     */
    public boolean resumed = false;

    /**
     * The timeline view owned by AppController, fetched in onCreateView; the null checks
     * throughout cover calls made before that.
     */
    public DreamTimelineView timelineView;

    /**
     * Starts a new today, redraws the view with its existing data, then reports REFRESH_FINISHED
     * to AppController under the EpgFragment class name.
     */
    @Override
    public void refresh() {
        today =  Calendar.getInstance(AppController.getConfiguredTimeZone());
        if (timelineView != null) {
            timelineView.refreshNow();
        }

        AppController.getInstance(mainActivity).saveLocations(EpgFragment.class.toString(), "REFRESH_FINISHED");
    }

    @Override
    public void showDetailEpgView(Activity act, EpgEvent curr, View view,
                                     String scanProviderPackageName, boolean check, boolean broadcastMode) {
        super.showDetailEpgView(act, curr, view, scanProviderPackageName, check, broadcastMode);

        // Selection and scrolling happen only when the activity layout contains the fragmentDetail
        // pane; otherwise only the superclass behaviour runs.
        if (act.findViewById(R.id.fragmentDetail) != null) {
            if (curr != null) {
                timelineView.selectedEvent = curr;
                Date start = curr.startDate;
                // Both dates are needed for the offset. An event starting 90 minutes after
                // currentDate gives round(90) * -1 * 12 = -1080 and invalidate redraws at that
                // offset; an event before currentDate gives a positive scrollX.
                if (start != null && DreamTimelineView.currentDate != null) {
                    // Scroll so that the event starts at the left edge (12 px per minute)
                    timelineView.scrollX = Math.round((start.getTime() - DreamTimelineView.currentDate.getTimeInMillis()) / 1000.0F / 60.0F) * -1 * 12;
                    timelineView.invalidate();
                }
            }
        }
    }

    /**
     * Makes input the shared selected bouquet, scrolls back to the first row and rebuilds the view
     * at its current date; DreamTimelineView.currentDate must already be set, as it is
     * dereferenced here.
     */
    public void applyBouquet(ServiceList input) {
        if (timelineView != null) {
            DreamTimelineView.selectedBouquet = input;
            DreamTimelineView.scrollY = 0.0F;
            timelineView.initialize(DreamTimelineView.currentDate.getTime(), input);
        }
    }

    @Override
    public void onFinishAction() {
        if (timelineView != null)
            timelineView.clearSelectionState();
    }

    /**
     * The dialog gets this fragment as listener and the event name EPG_TIMELINE_BOUQUET_SELECTED,
     * the name propertyChange handles by posting work to the UI thread.
     */
    public void showBouquetDialog() {
        bouquetDialog = new BouquetDialog();
        bouquetDialog.listener = this;
        bouquetDialog.eventName = "EPG_TIMELINE_BOUQUET_SELECTED";
        bouquetDialog.show(mainActivity.getSupportFragmentManager(), bouquetDialog.getTag());
    }

    /**
     * The type EPG_TIMELINE_TIME_SELECTED matches the propertyChange branch that posts a
     * PropertyRunnable; showToday is enabled and the fragment name is left empty.
     */
    public void showTimeDialog() {
        timeDialog = new TimeDialog();
        timeDialog.type = "EPG_TIMELINE_TIME_SELECTED";
        timeDialog.fragment = "";
        timeDialog.showToday = true;
        timeDialog.show(mainActivity.getSupportFragmentManager(), timeDialog.getTag());
    }

    /**
     * Wires the calendar and bouquet image buttons, labels the twenty day buttons and gives each a
     * click handler that moves the timeline to that day's prime time, then highlights the selected
     * day. Without a timeline view only the highlighting call runs, and it returns at once.
     */
    public void setupDayButtons() {
        if (timelineView != null) {
            ImageButton calendarButton = fragmentView.findViewById(R.id.imageButtonCalendar);

            calendarButton.setOnClickListener(new FragmentClickListener(this, 2));

            ImageButton bqs = fragmentView.findViewById(R.id.imageButtonBqs);

            bqs.setOnClickListener(new HandleClickListener(this, 3));

            // Labels start from today's weekday; the loop reads indexes 0 to 19, so the list must
            // hold at least twenty entries.
            List<String> dayLabels = DatabaseHelper.getDayLabels(today.get(Calendar.DAY_OF_WEEK));

            Button bd1 = fragmentView.findViewById(R.id.buttonDay1);
            Button bd2 = fragmentView.findViewById(R.id.buttonDay2);
            Button bd3 = fragmentView.findViewById(R.id.buttonDay3);
            Button bd4 = fragmentView.findViewById(R.id.buttonDay4);
            Button bd5 = fragmentView.findViewById(R.id.buttonDay5);
            Button bd6 = fragmentView.findViewById(R.id.buttonDay6);
            Button bd7 = fragmentView.findViewById(R.id.buttonDay7);
            Button bd8 = fragmentView.findViewById(R.id.buttonDay8);
            Button bd9 = fragmentView.findViewById(R.id.buttonDay9);
            Button bd10 = fragmentView.findViewById(R.id.buttonDay10);
            Button bd11 = fragmentView.findViewById(R.id.buttonDay11);
            Button bd12 = fragmentView.findViewById(R.id.buttonDay12);
            Button bd13 = fragmentView.findViewById(R.id.buttonDay13);
            Button bd14 = fragmentView.findViewById(R.id.buttonDay14);
            Button bd15 = fragmentView.findViewById(R.id.buttonDay15);
            Button bd16 = fragmentView.findViewById(R.id.buttonDay16);
            Button bd17 = fragmentView.findViewById(R.id.buttonDay17);
            Button bd18 = fragmentView.findViewById(R.id.buttonDay18);
            Button bd19 = fragmentView.findViewById(R.id.buttonDay19);
            Button bd20 = fragmentView.findViewById(R.id.buttonDay20);

            // Cleared first because onResume calls this method again; without it the list would
            // grow by twenty on each call and the loop index would run past the labels.
            dayButtons.clear();
            dayButtons.add(bd1);
            dayButtons.add(bd2);
            dayButtons.add(bd3);
            dayButtons.add(bd4);
            dayButtons.add(bd5);
            dayButtons.add(bd6);
            dayButtons.add(bd7);
            dayButtons.add(bd8);
            dayButtons.add(bd9);
            dayButtons.add(bd10);
            dayButtons.add(bd11);
            dayButtons.add(bd12);
            dayButtons.add(bd13);
            dayButtons.add(bd14);
            dayButtons.add(bd15);
            dayButtons.add(bd16);
            dayButtons.add(bd17);
            dayButtons.add(bd18);
            dayButtons.add(bd19);
            dayButtons.add(bd20);

            int i = 0;
            for (final Button b : dayButtons) {
                b.setText(dayLabels.get(i));

                // Captured per button as the day offset added to today in the click handler.
                final int position = i;

                b.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Works on a copy so the click does not shift the shared today value.
                        Calendar now = Calendar.getInstance(AppController.getConfiguredTimeZone());
                        now.setTimeInMillis(today.getTimeInMillis());

                        Preferences prefs = Preferences.init(mainActivity);

                        // prime_time holds epoch milliseconds; 0 or less keeps the 20:15 fallback,
                        // otherwise its hour and minute in the configured time zone are used. For
                        // the fourth button (position 3) with no stored prime time the result is
                        // today at 20:15 plus three days, with seconds and milliseconds carried
                        // over from today.
                        long primetime = prefs.getLong2("prime_time", 0);

                        int hour = 20;
                        int minute = 15;

                        if (primetime > 0) {
                            Calendar pt = new GregorianCalendar(AppController.getConfiguredTimeZone());
                            pt.setTimeInMillis(primetime);
                            hour = pt.get(Calendar.HOUR_OF_DAY);
                            minute = pt.get(Calendar.MINUTE);
                        }

                        now.set(Calendar.HOUR_OF_DAY, hour);
                        now.set(Calendar.MINUTE, minute);
                        now.add(Calendar.DAY_OF_YEAR, position);

                        timelineView.setCurrentDate(now);
                    }
                });
                i++;
            }

            // Buttons are widened only when 22 slots of 48 dp fit on the screen. On a 1080 px wide
            // screen where 48 dp is 48 px, 1056 < 1080, so each button gets 1080 / 22 = 49 px; on
            // narrower screens the inflated widths stay.
            int screenWidth = AppController.getInstance(TimelineFragment.this.mainActivity).getScreenWidth();

            if (AppController.dpToPx(48)*22 < screenWidth) {
                // Adjust widths
                int newWidth = screenWidth/22;

                for (final Button b : dayButtons)
                    b.getLayoutParams().width=newWidth;
            }
        }

        updateSelectedDay();
    }

    @Override
    public String getTitle() {
        return mainActivity.getString(R.string.timeline);
    }

    /**
     * Also re-run from propertyChange on VIEWSETTINGS_CHANGED, so toggling check_show_fab (default
     * true) takes effect without recreating the view.
     */
    public void updateFabVisibility() {
        if (Preferences.getInstance().getBoolean2("check_show_fab", true)) {
            fragmentView.findViewById(R.id.fab_menu).setVisibility(View.VISIBLE);
        } else {
            fragmentView.findViewById(R.id.fab_menu).setVisibility(View.GONE);
        }
    }

    /**
     * Works out which day button matches the view's current date, gives it the active text colour
     * and gives every other button the normal one.
     */
    public void updateSelectedDay() {
        if (timelineView != null) {
            // Cloned so the truncation to midnight below leaves the view's date untouched; today,
            // by contrast, is truncated in place.
            Calendar currentDate = (Calendar) timelineView.getCurrentDate().clone();

            AppController.log("Update selected button: " + currentDate.getTime(), false, false, false);

            final Calendar todayDate = today;

            todayDate.set(Calendar.HOUR_OF_DAY, 0);
            todayDate.set(Calendar.MINUTE, 0);
            todayDate.set(Calendar.SECOND, 0);
            todayDate.set(Calendar.MILLISECOND, 0);

            currentDate.set(Calendar.HOUR_OF_DAY, 0);
            currentDate.set(Calendar.MINUTE, 0);
            currentDate.set(Calendar.SECOND, 0);
            currentDate.set(Calendar.MILLISECOND, 0);

            AppController.log("todayDate " + todayDate.getTime()+ " currentDate " + currentDate.getTime(), false, false, false);

            // One hour is added before the whole-day division so a 23-hour daylight-saving day
            // still counts: two days ahead across such a day gives (47 h + 1 h) / 24 h = 2 instead
            // of 1. An offset of 20 or more matches no button, so none is highlighted.
            int selected = (int) ((currentDate.getTimeInMillis() + 60 * 60 * 1000 - todayDate.getTimeInMillis()) / (24 * 60 * 60 * 1000));
            // A positive gap below 23 hours divides to 0, for example (22 h + 1 h) / 24 h; such a
            // date is moved to the next day's button.
            if (selected == 0 && (currentDate.getTimeInMillis() - todayDate.getTimeInMillis() > 0))
                selected = 1;

            // Highlight the button of the selected day
            int i = 0;
            // Colours come from the theme attributes colorTimelineMenuActive and
            // colorTimelineMenu, resolved through getTunerStatus.
            for (final Button b1 : dayButtons) {
                if (i == selected) {
                    b1.setTextColor(AppController.getInstance(mainActivity).getTunerStatus(R.attr.colorTimelineMenuActive));
                } else {
                    b1.setTextColor(AppController.getInstance(mainActivity).getTunerStatus(R.attr.colorTimelineMenu));
                }
                i++;
            }
        }
    }

    /**
     * While a timeline view exists, context-menu selections are reported as unhandled here; the
     * superclass handles them only when there is no view.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (timelineView != null)
            return false;

        return super.onContextItemSelected(item);
    }

    /**
     * Registers for AppController events before anything else and publishes the fragment's bouquet
     * to the shared static field before the layout is inflated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        AppController.getInstance(mainActivity).addListener(this);

        DreamTimelineView.selectedBouquet = getBouquet();

        fragmentView = inflater.inflate(
                R.layout.fragment_epg_timeline, container,
                false);

        // The timeline view is AppController's shared instance and is not looked up in the
        // inflated layout; setupDayButtons below depends on it and on fragmentView.
        timelineView = AppController.getInstance(mainActivity).timelineView;

        setupDayButtons();

        TableRow daySelectionRow = fragmentView.findViewById(R.id.tableRowTitle);

        if (daySelectionRow != null) {
            mainActivity.runOnUiThread(new DayRowUpdater(daySelectionRow));
        }


        // Auto-refresh stays off unless timeline_autorefresh is set.
        if (Preferences.getInstance().getBoolean2("timeline_autorefresh", false)) {
            try {
                // Cancelling the previous timer keeps a recreated view from running two refresh
                // tasks.
                if (refreshTimer != null)
                    refreshTimer.cancel();

                refreshTimer = new Timer();

                // Schedule the timer, first time after 60 seconds, then every 60 seconds
                TimerTask myTask = new TimerTask() {
                    // Runs on the timer's own thread, so all view work is posted to the UI thread.
                    public void run() {
                        mainActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // A tick is skipped when the user has touched the timeline since
                                // the last tick or another fragment is showing. In both cases
                                // touched is reset, so a single touch postpones the refresh by one
                                // tick.
                                if (!DreamTimelineView.touched && isCurrentFragment()) {
                                    AppController.log("Timeline Autorefresh triggered", false, false, false);

                                    // Refresh data
                                    today = Calendar.getInstance(AppController.getConfiguredTimeZone());
                                    if (timelineView != null) {
                                        timelineView.refreshData();
                                    }

                                } else {
                                    DreamTimelineView.touched = false;
                                }
                            }
                        });
                    }
                };

                // First run after 60000 ms, then every 60000 ms. Timer.schedule throws on an
                // already cancelled timer, and the catch only logs that.
                refreshTimer.schedule(myTask, 1000 * 60,
                        1000 * 60);
            } catch (Exception e) {
                AppController.log(new StringBuilder("Timer exception: ").append(e.getMessage()).toString(), false, false, false);
            }
        }

        // Centres the timeline on now: with 180 visible minutes at 14:00 the start becomes 12:30.
        // The menu then closes with animation.
        fragmentView.findViewById(R.id.fab_cal_now).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar now = Calendar.getInstance(AppController.getConfiguredTimeZone());

                now.add(Calendar.MINUTE, -(timelineView.getVisibleMinutes() / 2));

                timelineView.setCurrentDate(now);

                FloatingActionMenu fabMenu = fragmentView.findViewById(R.id.fab_menu);
                fabMenu.close(true);
            }
        });

        // Jumps to the timestamp of entry 1 of the list from buildOverviewList(2, false, true,
        // true), so that list needs at least two entries. The handler below reads entry 2 the same
        // way and needs three.
        fragmentView.findViewById(R.id.fab_cal_prime).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar currentDate = Calendar.getInstance(AppController.getConfiguredTimeZone());

                List<DatedMessage> primetime = AppController.getInstance(mainActivity).buildOverviewList(2, false, true,true);

                DatedMessage dm = primetime.get(1);

                currentDate.setTime(dm.timestamp);

                timelineView.setCurrentDate(currentDate);

                FloatingActionMenu fabMenu = fragmentView.findViewById(R.id.fab_menu);
                fabMenu.close(true);
            }
        });

        fragmentView.findViewById(R.id.fab_cal_prime_tomorrow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar currentDate = Calendar.getInstance(AppController.getConfiguredTimeZone());

                List<DatedMessage> primetime = AppController.getInstance(mainActivity).buildOverviewList(2, false, true,true);

                DatedMessage dm = primetime.get(2);

                currentDate.setTime(dm.timestamp);

                timelineView.setCurrentDate(currentDate);

                FloatingActionMenu fabMenu = fragmentView.findViewById(R.id.fab_menu);
                fabMenu.close(true);
            }
        });

        // Applied once here; later preference changes reach it through VIEWSETTINGS_CHANGED.
        updateFabVisibility();

        return fragmentView;
    }

    /**
     * Unregisters first so no further events reach a fragment whose view is going away. It then
     * cancels the view's load task, with interruption allowed, if it is still running, and cancels
     * the auto-refresh timer. Exceptions from either step are swallowed.
     */
    @Override
    public void onDestroyView() {
        AppController.getInstance(mainActivity).removeListener(this);

        if (timelineView != null) {
            try {
                AsyncTask task = timelineView.loadTask;
                if (task != null && !task.isCancelled()) {
                    timelineView.getClass().toString();
                    timelineView.loadTask.cancel(true);
                }
            } catch (Exception e) {
                // Not relevant
            }
        }

        try {
            if (refreshTimer != null)
                refreshTimer.cancel();
        } catch (Exception e) {
            // Not relevant
        }

        super.onDestroyView();
    }

    /**
     * Re-initialises the view only when the bouquet title differs from the one last applied, then
     * either just redraws or reloads.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (timelineView != null) {
            ServiceList bouquet = getBouquet();

            if (lastSelected == null || !lastSelected.title.equals(bouquet.title)) {
                applyBouquet(getBouquet());
            }

            // Remembered so the next resume can skip re-initialisation for the same bouquet.
            lastSelected = getBouquet();

            // Only redraw if the screen is on, the data is at most a minute old and the fragment was resumed before
            if (ScreenStateReceiver.screenOn
                    && !(timelineView.getNowDate() != null && (System.currentTimeMillis() - timelineView.getNowDate().getTimeInMillis() > 1000 * 60))
                    && resumed) {
                // A null now-date counts as fresh here. Returning after five minutes gives 300000
                // ms > 60000 ms, so the else branch reloads instead.
                timelineView.refreshNow();
            } else {
                // Refresh needed
                resumed = true;

                // Reached on the first resume, with the screen off or with stale data: the day
                // buttons are rebuilt before the data is reloaded.
                setupDayButtons();
                timelineView.refreshData();
            }
        }
    }

    /**
     * Handles at most one pending request, checked in this order: a pending detail event, then
     * NavigationRequest, then AutoTimerEditFragment. Each flag is cleared before its view or
     * editor opens, so it fires once.
     */
    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (pendingEventSet) {
            pendingEventSet = false;
            if (pendingEvent != null) {
                showDetailEpgView(mainActivity, pendingEvent, null, null, false, false);
            }
        } else if (NavigationRequest.pending) {
            NavigationRequest.pending = false;

            showTimerEditor(mainActivity, NavigationRequest.createMode, NavigationRequest.event);
        } else if (AutoTimerEditFragment.pending) {
            AutoTimerEditFragment.pending = false;

            showAutoTimerEditor(mainActivity, AutoTimerEditFragment.autoTimer, AutoTimerEditFragment.newEntry, false);
        }
    }

    /**
     * Dispatches AppController events by property name and does nothing while mainActivity is
     * null. Some branches act on the calling thread, such as SHOW_DETAILVIEW, EVENT_SELECTED and
     * the dialog requests, while data reloads and view re-initialisation are posted to the UI
     * thread.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        if (mainActivity != null) {
            if ("SHOW_DETAILVIEW".equals(event.getPropertyName()) && timelineView != null) {
                showDetailEpgView(mainActivity, getCurrentEvent(), null, null, false, false);
            } else if ("PROFILE_CHANGED_RECEIVERSWITCH".equals(event.getPropertyName())) {
                getActivity().runOnUiThread(
                        () -> refresh()
                );
            } else if ("PICON_DOWNLOADED".equals(event.getPropertyName())) {
                getActivity().runOnUiThread(
                        () -> refresh()
                );
            } else if ("SHOW_SINGLE_VIEW_SERVICE".equals(event.getPropertyName()) && timelineView != null) {
                // The event's new value must be a ServiceItem.
                showSingleEpgView(mainActivity, getBouquet(), (ServiceItem) event.getNewValue(), null, null);
            } else if ("EVENT_SELECTED".equals(event.getPropertyName()) && timelineView != null) {
                // Clear the selected event
                timelineView.setSelectedEvent(null);
                timelineView.refreshNow();
            } else if ("TIMELINE_CURRENTDATE_CHANGED".equals(event.getPropertyName()) && timelineView != null) {
                // The day highlight follows date changes only while this fragment is the current
                // one.
                if (isCurrentFragment())
                    updateSelectedDay();
            } else if ("EPG_TIMELINE_TIME_SELECTED".equals(event.getPropertyName()) && timelineView != null) {
                mainActivity.runOnUiThread(new PropertyRunnable(this, event, 3));
            } else if ("EPG_TIMELINE_BOUQUET_SELECTED".equals(event.getPropertyName()) && timelineView != null) {
                mainActivity.runOnUiThread(new androidx.core.content.res.a_2(this, event, 5));
            } else if ("EPG_SINGLE_BOUQUET_SELECTED".equals(event.getPropertyName())) {
                // Bouquet choices made on other screens only clear this fragment's cached
                // selection.
                clearCachedSelection();
            } else if ("EPG_NOW_BOUQUET_SELECTED".equals(event.getPropertyName())) {
                clearCachedSelection();
            } else if ("EPG_MAGAZINE_BOUQUET_SELECTED".equals(event.getPropertyName())) {
                clearCachedSelection();
            } else if ("EPG_STREAMZAP_BOUQUET_SELECTED".equals(event.getPropertyName())) {
                clearCachedSelection();
            } else if ("CONTROL_BOUQUET_SELECTED".equals(event.getPropertyName())) {
                clearCachedSelection();
            } else if (timelineView != null && "EPG_SINGLE_DATA_AVAILABLE".equals(event.getPropertyName())) {
                mainActivity.runOnUiThread(
                        () -> {
                            timelineView.refreshData();
                            timelineView.invalidate();
                        }
                );
            } else if (timelineView != null && ("TIMER_DATA_AVAILABLE".equals(event.getPropertyName())
                    || "TIMER_REMOVED".equals(event.getPropertyName())
                    || "TIMER_STATE_CHANGED".equals(event.getPropertyName())
                    || "TIMER_CONTENT_CHANGED".equals(event.getPropertyName()))) {
                // Timer changes reload timeline data only while this fragment is current.
                if (isCurrentFragment()) {
                    mainActivity.runOnUiThread(
                            () -> {
                                timelineView.refreshData();
                                timelineView.invalidate();
                            }
                    );
                }
            } else if (timelineView != null && "TIMELINE_FONT_CHANGED".equals(event.getPropertyName())) {
                // Read before posting and must be an Integer. The view is then rebuilt at its
                // current date and bouquet so the new value is used in layout.
                Integer value = (Integer) event.getNewValue();

                mainActivity.runOnUiThread(
                        () -> {
                            timelineView.fontLevel = value;
                            timelineView.initialize(DreamTimelineView.currentDate.getTime(), DreamTimelineView.selectedBouquet);
                        }
                );
            } else if (timelineView != null && "TIMELINE_HEIGHT_CHANGED".equals(event.getPropertyName())) {
                Integer value = (Integer) event.getNewValue();

                mainActivity.runOnUiThread(
                        () -> {
                            timelineView.rowHeight = value;
                            timelineView.initialize(DreamTimelineView.currentDate.getTime(), DreamTimelineView.selectedBouquet);
                        }
                );
            } else if (timelineView != null && "TIMELINE_SETTINGS_CHANGED".equals(event.getPropertyName())) {
                // The same pattern with a Boolean that sets showDescription.
                Boolean value = (Boolean) event.getNewValue();

                mainActivity.runOnUiThread(
                        () -> {
                            timelineView.showDescription = value;
                            timelineView.initialize(DreamTimelineView.currentDate.getTime(), DreamTimelineView.selectedBouquet);
                        }
                );
            } else if ("TIMELINE_CAL_CLICKED".equals(event.getPropertyName())) {
                showTimeDialog();
            } else if ("TIMELINE_BQS_CLICKED".equals(event.getPropertyName())) {
                showBouquetDialog();
            } else if ("VIEWSETTINGS_CHANGED".equals(event.getPropertyName())) {
                // Re-applies each preference-driven part in turn: the day row, the fab menu, the
                // options menu, then a rebuilt and redrawn timeline.
                if (timelineView != null) {
                    TableRow daySelectionRow = fragmentView.findViewById(R.id.tableRowTitle);

                    if (daySelectionRow != null) {
                        mainActivity.runOnUiThread(new DayRowUpdater(daySelectionRow));
                    }

                    updateFabVisibility();
                    mainActivity.invalidateOptionsMenu();
                    timelineView.initialize(DreamTimelineView.currentDate.getTime(), DreamTimelineView.selectedBouquet);
                    timelineView.invalidate();
                }
            } else if ("BOUQUET_DATA_CHANGED".equals(event.getPropertyName())) {
                // Re-applies the current bouquet on the UI thread, but only while this fragment is
                // current.
                if (isCurrentFragment()) {
                    if (timelineView != null) {
                        mainActivity.runOnUiThread(() -> applyBouquet(getBouquet()));
                    }
                }
            }
        }
    }

    /**
     * Reads the selection from AppController's view rather than from the timelineView field.
     */
    @Override
    public EpgEvent getCurrentEvent() {
        return AppController.getInstance(mainActivity).timelineView.getSelectedEvent();
    }

    @Override
    public List<EpgEvent> getEvents() {
        // Holds zero or one element: the selected event, if there is one.
        List<EpgEvent> result = new ArrayList<>();
        if (getCurrentEvent() != null)
            result.add(getCurrentEvent());

        return result;
    }

    @Override
    public void saveCurrentPosition() {
    }

    @Override
    public View getContentView() {
        return fragmentView;
    }

    /**
     * curr must be non-null because its service is read; the adapter gets empty String and int
     * arrays and this fragment's bouquet.
     */
    @Override
    public EpgPage getListAdapter(EpgEvent curr) {
        return new EpgSingleAdapter(getActivity(), new String[]{}, new int[]{},
                getActivity(), curr.getService(), getBouquet(), this);
    }
}
