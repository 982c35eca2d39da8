/*
 * Draws a scrollable programme magazine: one column per channel of the selected bouquet runs
 * across the screen, and time runs down it in one-hour bands that list each channel's events for
 * that hour. Touch drags and flings change the static shiftX and shiftY. On every frame onDraw
 * turns shiftY into currentDate, relative to startDate, and checks whether the last load still
 * covers the visible channels and time. If it does not, an EpgLoadTask queries the database on the
 * app thread pool, rebuilds the channels with their events, swaps them into the shared static
 * channelList and triggers a redraw. Taps go through the gesture detector to handleTap, which maps
 * the position to a column and an hour band and then runs a picon action or selects and opens an
 * event. initView must run before drawing, because it sets the paints, colours, scroller, gesture
 * detector and currentDate.
 */
package de.zenrotec.dreamepg.epgmagazine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import app.epg.list.EventCursorAdapter;
import app.epg.AppController;
import app.database.DatabaseHelper;
import app.util.DateParser;
import app.data.EventDetailFragment;
import app.dialog.EventDialogFragment;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.task.DataUpdateTask;
import app.task.PiconDownloadTask;
import app.task.TaskManager;
import app.task.ZapTask;
import timeline.TimelineChannel;
import app.timers.TimerEntry;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DreamMagazineView extends View {

	/**
	 * View that showContextualBar marks as activated and onDestroyActionMode deactivates again. It
	 * is held in a static field, which is why the lint warning is suppressed.
	 */
	@SuppressLint("StaticFieldLeak")
	public static View activeView;
	/**
	 * Channels in column order, shared by every instance. EpgLoadTask clears and refills it from a
	 * background thread while onDraw and handleTap read it; copy-on-write iteration works on a
	 * snapshot, so these reads never throw a concurrent modification error.
	 */
	public static final 
	CopyOnWriteArrayList<TimelineChannel> channelList = new CopyOnWriteArrayList<>();


	/**
	 * Time shown at the top edge of the grid. initView sets it, and onDraw recomputes it on each
	 * frame from startDate and shiftY. It is null until initView runs, and getBlockIndex,
	 * handleTap and loadData dereference it.
	 */
	public static Calendar currentDate = null;
	/**
	 * Bouquet whose channels are shown. The constructor falls back to the first bouquet when none
	 * is set yet.
	 */
	public static ServiceList selectedBouquet = null;

	/**
	 * Horizontal scroll offset in pixels. Drags and flings keep it at 0 or below, and column k
	 * starts at shiftX + k * columnWidth + channelLabelWidth.
	 */
	public static float shiftX = 0;
	/**
	 * Vertical scroll offset in pixels. Every minuteWidth pixels of negative shift move
	 * currentDate one minute later than startDate.
	 */
	public static float shiftY = 0;
	/**
	 * True while an EpgLoadTask runs. It stops loadData and onDraw from starting a second load,
	 * and onDraw uses it to choose between the loading text and the no-data text.
	 */
	public boolean loading = false;
	/**
	 * Reference time for the current-hour highlight. It is refreshed only by initView and
	 * refreshNow.
	 */
	public Calendar nowDate;
	public Context context;
	/**
	 * Time that corresponds to shiftY == 0.
	 */
	public Calendar startDate;
	/**
	 * Stays -1 until the finger has moved more than 10 px. It then becomes 0 for a horizontal drag
	 * or 1 for a vertical one, which locks the drag to one axis.
	 */
	public int dragDirection = -1;
	/**
	 * Axis of the last finished drag, saved on finger-up so that scrollRunnable moves only that
	 * axis during a fling.
	 */
	public int lastDragDirection = -1;
	public boolean usePicons = false;
	public OverScroller scroller;
	/**
	 * Number of minutes that fit below the channel bar, as computed in initView.
	 */
	public int visibleMinutes;
	public String noDataText = "";
	public String loadingText;
	/**
	 * Value of the magazine_height preference. getMinuteInPixels maps 0 to 2 px per minute, 2 to 6
	 * and any other value to 4.
	 */
	public Integer heightMode = 1;
	/**
	 * Value of the magazine_width preference, which getColWidth turns into the column width.
	 */
	public Integer widthMode = 1;

	public TextPaint descPaint;
	public TextPaint titlePaint;
	public TextPaint channelPaint;

	/**
	 * References for which a picon download has already been queued, so onDraw queues each of them
	 * only once per view.
	 */
	public final HashSet requestedPicons = new HashSet();

	/**
	 * Value of the magazine_font preference. Pairs of values share one size (-2/-1, 0/1, 2/3 and
	 * so on up to 8/9), and the odd values and -1 select the bold title face.
	 */
	public int fontSizeIndex;

	/**
	 * Anchor of the current drag. onTouchEvent moves it along with the finger, and -1 means no
	 * touch is in progress.
	 */
	public float downX = -1;
	public float downY = -1;
	/**
	 * Vertical shift covered between finger-down and finger-up.
	 */
	public float flingOffsetY = -1;
	/**
	 * shiftX and shiftY at finger-down. On finger-up they are compared with the current shift to
	 * tell a tap from a drag.
	 */
	public float downShiftX = -1;
	public float downShiftY = -1;
	public EpgEvent selectedEvent;
	/**
	 * Service references for which EpgLoadTask has queued a DataUpdateTask. The task checks this
	 * list so it does not queue the same service twice.
	 */
	public final CopyOnWriteArrayList<String> updatingServices = new CopyOnWriteArrayList<>();

	public boolean darkTheme;
	/**
	 * currentDate in milliseconds when the last load started. onDraw treats it as the centre of
	 * the time window that needs no reload.
	 */
	public long lastSyncTime = 0;

	public GestureDetectorCompat gestureDetector;

	/**
	 * Load in progress. onPostExecute clears it, and the code cancels the old task before
	 * replacing it.
	 */
	public EpgLoadTask loadTask;


	/**
	 * One-based range of bouquet positions covered by the last load. onDraw compares the visible
	 * columns against it, and the starting values 1 to 20 apply until the first load finishes.
	 */
	public int lastLoadedFrom = 1;
	public int lastLoadedTo = 20;
	/**
	 * Default sizes in pixels. initView replaces them with values scaled by density.
	 */
	public int timeTextSize = 19;
	public int titleTextSizeBase = 23;
	public int descTextSizeBase = 18;

	/**
	 * onTouchEvent does the drag scrolling itself, so onScroll only consumes the event. The
	 * listener handles flings and the three kinds of tap.
	 */
	public final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		// Flings begin at the current scroll position. The scroller counts in the opposite sign to
		// shift, so both the start position and the velocity are negated, and the bounds are left
		// open. The repeated scrollRunnable then writes the scroller position back into shiftX or
		// shiftY.
		public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			scroller.forceFinished(true);
			scroller.fling(
					Float.valueOf(shiftX).intValue() * -1,
					Float.valueOf(shiftY).intValue() * -1,
					(int) -velocityX,
					(int) -velocityY,
					Integer.MIN_VALUE,
					Integer.MAX_VALUE,
					Integer.MIN_VALUE,
					Integer.MAX_VALUE,
					0,
					0);
			ViewCompat.postInvalidateOnAnimation(DreamMagazineView.this);
			// Removing the runnable first stops two copies of scrollRunnable from stepping the
			// same fling at once.
			removeCallbacks(scrollRunnable);
			post(scrollRunnable);
			return true;
		}

		// A new touch stops any running fling, so the grid halts under the finger.
		public final boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			ViewCompat.postInvalidateOnAnimation(DreamMagazineView.this);
			return true;
		}

		// A long press runs the picon long-click action, or selects an event without the direct
		// detail-view path.
		public final void onLongPress(MotionEvent e) {
			AppController.log("LongClick", false, false, false);
			handleTap(DreamMagazineView.this, e.getX(), e.getY(), true, false);
		}

		public final boolean onSingleTapConfirmed(MotionEvent e) {
			AppController.log("SingleClick", false, false, false);
			handleTap(DreamMagazineView.this, e.getX(), e.getY(), false, false);
			return true;
		}

		// A double tap passes alternative = true, which sends a newly selected event straight to
		// the detail view.
		public final boolean onDoubleTap(MotionEvent e) {
			AppController.log("DoubleClick", false, false, false);
			handleTap(DreamMagazineView.this, e.getX(), e.getY(), true, true);
			return true;
		}
	};

	/**
	 * initView sets this to 0, so the channel bar starts at the top edge.
	 */
	public static int headerHeight = 40;
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Height of the channel/picon bar in pixels. initView sets it to 152 when large picons are
	 * used and to 80 otherwise.
	 */
	public static int channelBarHeight = 80;
	public static int piconWidth = 145;

	/**
	 * Width of one channel column in pixels, taken from getColWidth.
	 */
	public static int columnWidth;
	public static int channelLabelWidth = 50;
	/**
	 * Vertical pixels per minute. One hour band is 60 * minuteWidth tall, for example 240 px at 4
	 * px per minute.
	 */
	public static int minuteWidth = 6;

	/**
	 * Milliseconds on either side of lastSyncTime within which scrolling in time starts no reload.
	 * updateDimensions derives both values.
	 */
	public long syncWindowBefore;
	public long syncWindowAfter;

	public float density = 1.0f;
	public int primeColor;
	public int backgroundColor;
	public int textColor;
	public int lineColor;
	public int recordColor;
	public int favColor;
	public int selectedColor;
	public int selectedInvertedColor;
	public int currentColor;
	public int invertedTextColor;
	/**
	 * Hour of the day that gets the prime-time background. initView replaces the default of 20
	 * with the hour of the prime_time preference when that preference is set.
	 */
	public int primeHour = 20;
	public int channelTextColor;
	public Typeface regularTypeface;
	public Typeface boldTypeface;
	/**
	 * Advances a fling. While computeScrollOffset reports that the animation is still running, it
	 * copies the scroller position into the axis of the last drag and posts itself again 10 ms
	 * later. When lastDragDirection is -1, neither axis moves.
	 */
	public final Runnable scrollRunnable = new Runnable() {
		@Override
		public final void run() {
			if (scroller.computeScrollOffset()) {
				if (lastDragDirection == 0) {
					shiftX = scroller.getCurrX() * -1;
					// A fling cannot scroll to the left of the first column.
					if (shiftX > 0) shiftX = 0;
				}
				else if (lastDragDirection == 1)
					shiftY = scroller.getCurrY() * -1;
				ViewCompat.postInvalidateOnAnimation(DreamMagazineView.this);
				postDelayed(this, 10);
			}
		}
	};

	/**
	 * Contextual action bar for the selected event. It is non-null while the bar is shown, and
	 * onDestroyActionMode sets it back to null.
	 */
	public ActionMode actionMode;
	/**
	 * Single paint shared by all drawing. Every drawing step sets the colour, size and typeface it
	 * needs before using it.
	 */
	public final Paint paint = new Paint();
	public int descColor;
	public Rect headerRect;
	public Rect channelRect;
	public Rect channelLabelRect;
	/**
	 * Date text that was last reported, so MAGAZINE_CURRENTDATE_CHANGED is sent only when the
	 * visible date changes.
	 */
	public String lastDateText;
	/**
	 * When set, the next onDraw that is not already loading starts a load without checking the
	 * window, and clears the flag.
	 */
	public boolean forceSync;

	/**
	 * Reads the size preferences and moves startDate earlier by the minutes the channel bar covers
	 * plus one hour. For example, with channelBarHeight 80 and minuteWidth 4 it moves back 20 + 60
	 * = 80 minutes. If an earlier instance left a currentDate, that time is reused instead, and
	 * the constructor then calls initView.
	 */
	public DreamMagazineView(Context context, AttributeSet attrs) {
		super(context);
		if (!isInEditMode()) {
			this.context = context;
			startDate = Calendar.getInstance();

			heightMode = Preferences.getInstance().getInt2(1, "magazine_height");
			widthMode = Preferences.getInstance().getInt2(1, "magazine_width");

			columnWidth = getColWidth();
			minuteWidth = getMinuteInPixels();
			startDate.add(Calendar.MINUTE, -((channelBarHeight / minuteWidth) + 60));

			// The clone keeps startDate from sharing the static calendar, which onDraw rewrites on
			// every frame.
			if (DreamMagazineView.currentDate != null) startDate = (Calendar) DreamMagazineView.currentDate.clone();

			if (selectedBouquet == null && AppController.getInstance(context).getBouquets().size() > 0) {
				selectedBouquet = (ServiceList) AppController.getInstance(context).getBouquets().get(0);
			}
			// A restored currentDate already contains the old vertical shift, so shiftY starts at
			// zero to avoid applying that shift twice.
			shiftY = 0;

			initView(startDate.getTime(), selectedBouquet);
		}
	}

	/**
	 * Static, so the view is passed in. Taps in the time-label column are ignored. Taps in the
	 * channel bar run the picon action set in the preferences: "1" shows the single-service view,
	 * "2" zaps and "3" streams, with separate preferences and defaults for long and short clicks.
	 * Taps below the bar select an event. Any exception is swallowed.
	 */
	public static void handleTap(DreamMagazineView view, float x, float y, boolean longclick, boolean alternative) {
		try {
			if (x < channelLabelWidth) return;

			if (y < (channelBarHeight + headerHeight)) {
				// Column under the finger. Example: x 325, label width 50, shiftX -400,
				// columnWidth 300 give (325 - 50 + 400) / 300 = 2.25, which is column 2.
				int channelNo = (int) ((x - channelLabelWidth - shiftX) / columnWidth);
				if (channelList.size() > channelNo) {
					TimelineChannel channel = channelList.get(channelNo);
					String clickAction;
					if (longclick) clickAction = Preferences.init(view.context).getString2("picon_long_click", "2");
					else
						clickAction = Preferences.init(view.context).getString2("picon_short_click", "1");

					if ("1".equals(clickAction)) {
						ServiceItem si = AppController.getInstance(view.context).findServiceByNameOrRef(null, channel.reference);
						if (si != null) {
							AppController.getInstance(view.context).saveLocations(si, "SHOW_SINGLE_VIEW_SERVICE");
						}
					} else if ("2".equals(clickAction)) {
						ServiceItem si = AppController.getInstance(view.context).findServiceByNameOrRef(null, channel.reference);
						if (si != null) {
							TaskManager.getInstance(AppController.getInstance(view.context).getActivity()).addTask(new ZapTask("Zap to " + si.serviceName, 2, si, true));
						}
					} else if ("3".equals(clickAction)) {
						ServiceItem si = AppController.getInstance(view.context).findServiceByNameOrRef(null, channel.reference);
						if (si != null) {
							AppController.getInstance(view.context).streamService(si, AppController.getInstance(view.context).getActivity());
						}
					}
				}
			} else {
				// The previous selection is kept to tell a new selection from a tap on the same
				// event again.
				EpgEvent oldEvent = view.selectedEvent;

				int channelNo = (int) ((x - channelLabelWidth - shiftX) / columnWidth);
				if (channelList.size() > channelNo && channelNo >= 0) {
					TimelineChannel ct = channelList.get(channelNo);

					// c becomes the full hour at or before currentDate, which is the same base
					// that onDraw counts its bands from.
					Calendar c = Calendar.getInstance();
					c.setTime(DreamMagazineView.currentDate.getTime());
					int startMinute = c.get(Calendar.MINUTE);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);

					final int textSize = (int) view.getTitleTextSize();
					int metricsOffset = (int) (view.density * 0.2f * view.getTitleTextSize());

					// Y position of the first full-hour line, which is the minutes left in the
					// partly shown hour times minuteWidth. Example: currentDate 14:45 and
					// minuteWidth 4 give 15 * 4 = 60.
					int startYBase = (60 - startMinute) * minuteWidth;

					// getBlockIndex returns 0 for taps above the first hour line and below the
					// last counted band, and those taps do nothing. Example: startYBase 60, title
					// size 16 and 240 px per hour put y = 100 in block 1, which is the 15:00 band
					// when currentDate is 14:45.
					int blockNo = (int) view.getBlockIndex((int) y);
					if (blockNo == 0) return;

					AppController.log("Block number: " + blockNo, false, false, false);

					// Block n shows the hour c + n, the same hour onDraw puts in band n - 1.
					c.add(Calendar.HOUR_OF_DAY, blockNo);

					ArrayList eventList = ct.getEventsAt(c);

					for (EpgEvent event : ((ArrayList<EpgEvent>) eventList)) {
						AppController.log("Event: " + event.getTitle(), false, false, false);
					}


					// Only a band with events changes the selection; an empty band leaves the old
					// event selected for the checks below. The offset computed next is measured
					// from the top of the band as onDraw draws it, which is startYBase plus
					// (blockNo - 1) hours minus the title height.
					if (eventList.size() > 0) {

						// Get Y position
						int yEvent = (int) (y - startYBase - (minuteWidth * (blockNo - 1) * 60)) + textSize;
						AppController.log("Event number: " + yEvent, false, false, false);
						// Turns the offset from the top of the band into a list position using the
						// title height plus the gap onDraw leaves between titles. Example: textSize 16, metricsOffset 3 and yEvent
						// 40 give 40 / 19 = event 2. A position past the end picks the last event.
						int eventNo = yEvent / (textSize + metricsOffset);
						AppController.log("Event number final: " + eventNo, false, false, false);

						if (eventNo >= 0 && eventList.size() > eventNo) {
							view.selectedEvent = (EpgEvent) eventList.get(eventNo);
						} else view.selectedEvent = (EpgEvent) eventList.get(eventList.size() - 1);
					}

					// Tap behaviour from the preferences: 0 opens the event dialog, 1 opens the
					// detail view and 2 shows the contextual action bar. It is read again on every
					// tap.
					int clickSetting = Preferences.getInstance().getInt2(1, "eventpopup_click");

					// For a newly selected event while MainActivity is busy, an open detail
					// fragment is switched to the new event. Otherwise a double tap goes to the
					// detail view, and with setting 2 a single or long tap either refreshes the
					// open action bar menu or starts one.
					if (view.selectedEvent != null && !view.selectedEvent.isSameEventAs(oldEvent)) {
						if (MainActivity.busy) {
							if (MainActivity.currentFragment instanceof EventDetailFragment) {
								((EventDetailFragment) MainActivity.currentFragment).setEvent(view.selectedEvent);
								AppController.getInstance(view.context).saveLocations(view.selectedEvent, "SHOW_DETAILVIEW");
							}
						} else {
							if (alternative) AppController.getInstance(view.context).saveLocations(view.selectedEvent, "SHOW_DETAILVIEW");
							else {
								if (view.actionMode != null) {
									if (clickSetting == 2) EventCursorAdapter.updateMenu(view, view.selectedEvent, view.getContextualMenuObject(), view.getContext(), null);
								}
								else {
									if (clickSetting == 2) view.showContextualBar(view, view.selectedEvent);
								}
							}

						}
					} else if (view.selectedEvent != null && view.selectedEvent.isSameEventAs(oldEvent)) {
						if (clickSetting == 2) view.clearSelection();
					}


					// This second step runs on every non-double tap with a selection, including a
					// repeat tap on the same event. With setting 0 it opens a dialog and with
					// setting 1 it opens the detail view.
					if (view.selectedEvent != null && !MainActivity.busy) {
						if (alternative == false) {

							if (clickSetting == 0) {
								AppController.getInstance(view.getContext()).showHelpOnce(2, AppController.getInstance(view.context).getActivity(), de.zenrotec.dreamepg.player.R.string.help_timeline_click);
								final EventDialogFragment fragment = new EventDialogFragment();
								fragment.event = view.selectedEvent;
								// A failure to show the dialog is ignored.
								try {
									fragment.show(AppController.getInstance(view.context).getActivity().getFragmentManager(), "fragment_event_dialog");
								} catch (Exception eE) {
								}
							} else if (clickSetting == 1) {
								AppController.getInstance(view.context).saveLocations(view.selectedEvent, "SHOW_DETAILVIEW");
							}
						}

					}
				}

				// Redraw so the selection colour follows the tap.
				view.invalidate();

			}
		} catch (Exception e) {
		}
	}


	/**
	 * Returns null for null or empty text. addEvent drops rows whose start is null.
	 */
	public static Date parseDate(String date) throws ParseException {
		if (date != null && date.length() > 0) {
			return DateParser.parse(date, DatabaseHelper.getDateTimeParser().format.pattern);
		} else {
			return null;
		}
	}

	/**
	 * Mode 0 gives 150 dp, mode 2 gives 300 dp and mode 3 gives the whole width to the right of
	 * the label column. In mode 3 it falls back to 200 dp while screenWidth is not yet large
	 * enough, and any other mode gives 200 dp.
	 */
	private int getColWidth() {
		if (widthMode == 0) return AppController.dpToPx(150);
		else if (widthMode == 2) return AppController.dpToPx(300);
		else if (widthMode == 3) {
			if (screenWidth - channelLabelWidth > 0) return (screenWidth - channelLabelWidth);
			else return AppController.dpToPx(200);
		}

		return AppController.dpToPx(200);
	}

	/**
	 * Description size for each pair of font indexes, scaled by density; for example, index 2 at
	 * density 2 gives 24 px. Indexes outside -2 to 9 fall back to descTextSizeBase, which is
	 * already scaled.
	 */
	private float getDescTextSize() {
		if (fontSizeIndex == -1 || fontSizeIndex == -2) {
			return 7 * density;
		} else if (fontSizeIndex == 0 || fontSizeIndex == 1) {
			return 9 * density;
		} else if (fontSizeIndex == 2 || fontSizeIndex == 3) {
			return 12 * density;
		} else if (fontSizeIndex == 4 || fontSizeIndex == 5) {
			return 12 * density;
		} else if (fontSizeIndex == 6 || fontSizeIndex == 7) {
			return 14 * density;
		} else if (fontSizeIndex == 8 || fontSizeIndex == 9) {
			return 16 * density;
		}
		return descTextSizeBase;
	}

	/**
	 * Returns raw pixels, not dp, so the height of a band does not follow screen density.
	 */
	private int getMinuteInPixels() {
		if (heightMode == 0) return 2;
		else if (heightMode == 2) return 6;

		return 4;
	}

	/**
	 * Title size for each pair of font indexes, scaled by density. Indexes outside -2 to 9 fall
	 * back to titleTextSizeBase.
	 */
	private float getTitleTextSize() {
		if (fontSizeIndex == -1 || fontSizeIndex == -2) {
			return 8 * density;
		} else if (fontSizeIndex == 0 || fontSizeIndex == 1) {
			return 10 * density;
		} else if (fontSizeIndex == 2 || fontSizeIndex == 3) {
			return 14 * density;
		} else if (fontSizeIndex == 4 || fontSizeIndex == 5) {
			return 16 * density;
		} else if (fontSizeIndex == 6 || fontSizeIndex == 7) {
			return 18 * density;
		} else if (fontSizeIndex == 8 || fontSizeIndex == 9) {
			return 20 * density;
		}
		return titleTextSizeBase;
	}

	private Typeface getTitleTypeFace() {
		if (fontSizeIndex == 1 || fontSizeIndex == 3 || fontSizeIndex == 5 || fontSizeIndex == 7 || fontSizeIndex == 9 || fontSizeIndex == -1) {
			return boldTypeface;
		}
		return regularTypeface;
	}

	private Typeface getTypeFaceDefault() {
		return regularTypeface;
	}


	/**
	 * Finishing the action mode also runs onDestroyActionMode. While MainActivity is busy the
	 * event stays selected, so an open detail fragment keeps its event.
	 */
	public final void clearSelection() {
		if (this.actionMode != null) this.actionMode.finish();

		if (!MainActivity.busy) {
			this.selectedEvent = null;
		}
	}

	/**
	 * Hour lines sit at startYBase - title size + i hours. The method returns the first i whose
	 * line is at or below pY, and 0 when pY is past the last counted line. That means a tap in the
	 * band drawn at index i - 1 gives i.
	 */
	public final int getBlockIndex(int pY) {
		Calendar c = Calendar.getInstance();
		c.setTime(DreamMagazineView.currentDate.getTime());
		int startMinute = c.get(Calendar.MINUTE);
		c.set(Calendar.MINUTE, 0);

		this.paint.setTypeface(boldTypeface);
		this.paint.setColor(textColor);
		this.paint.setTextSize(getTitleTextSize());

		int startYBase = (60 - startMinute) * minuteWidth;

		int lines = (screenHeight - channelBarHeight) / (60 * minuteWidth);
		for (int i = 0; i <= lines; i++) {
			if (pY <= (int) (startYBase - getTitleTextSize() + (i * minuteWidth * 60))) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * Screen size comes from AppController rather than from the view's measured size.
	 */
	public final void updateDimensions() {
		screenWidth = AppController.getInstance(this.context).getScreenWidth();
		screenHeight = AppController.getInstance(this.context).getContentHeight();

		// Time range around the last sync within which no reload is needed
		float syncHours = (18 - (Float.valueOf(((screenWidth - piconWidth) / (minuteWidth * 60.0f))).intValue() + 1));
		// Loads cover 18 hours on each side of the start time. The window shrinks by the hours
		// that fit across the screen plus one. Example: width 1080, picon width 145, 4 px per
		// minute give 935 / 240 = 3, plus 1 = 4, so 18 - 4 = 14 hours or 50,400,000 ms on each
		// side.
		this.syncWindowBefore = (long)(syncHours * 60 * 60 * 1000);
		this.syncWindowAfter = (long)(syncHours * 60 * 60 * 1000);
	}


	/**
	 * Order matters. The size preferences come first because the column and minute sizes feed
	 * everything else. Then come the channels, colours and fonts; then updateDimensions, which the
	 * rectangles depend on; then the dates, paints, gesture detector, scroller and prime hour.
	 * loadData comes last because it needs currentDate and the bouquet.
	 */
	public final void initView(Date pDate, ServiceList pServiceReference) {
			AppController.log("Init view with startdate: " + pDate, false, false, false);

			int defaultFontSizeIndex = AppController.getInstance(getContext()).isLegacyDevice() ? 8 : 2;

			this.density = Resources.getSystem().getDisplayMetrics().scaledDensity;
			// A scaled density of exactly 1.0 is raised to 1.2, which enlarges every text size on
			// such screens.
			if (this.density == 1.0D) this.density = 1.2f;

			// Legacy devices default to height mode 0, which is 2 px per minute.
			heightMode = Preferences.getInstance().getInt2(AppController.getInstance(this.getContext()).isLegacyDevice() ? 0 : 1, "magazine_height");
			widthMode = Preferences.getInstance().getInt2(1, "magazine_width");

			columnWidth = getColWidth();
			minuteWidth = getMinuteInPixels();

			// The time-label column is 25 dp wide, which replaces the default of 50 px.
			channelLabelWidth = AppController.dpToPx(25);

			this.timeTextSize = (int) (10 * this.density);
			this.titleTextSizeBase = (int) (12 * this.density);
			this.descTextSizeBase = (int) (9 * this.density);

			this.fontSizeIndex = Preferences.getInstance().getInt2(defaultFontSizeIndex, "magazine_font");

			Preferences.getInstance().getBoolean2("magazine_desc", false);
			if (AppController.getInstance(this.context).shouldUseLargePicons()) {
				piconWidth = 255;
				channelBarHeight = 152;
			} else {
				piconWidth = 145;
				channelBarHeight = 80;
			}

			headerHeight = 0;

			// An empty list is filled with channels that have no events yet, so the columns and
			// picons appear before the first load finishes. A list left by an earlier instance is
			// kept as it is.
			if (DreamMagazineView.channelList.size() == 0) {
				ArrayList channels = new ArrayList();

				if (pServiceReference != null) {
					pServiceReference.getServices();
					Iterator iterator = pServiceReference.playableServices.iterator();
					while (iterator.hasNext()) {
						ServiceItem si = (ServiceItem) iterator.next();
						channels.add(new TimelineChannel(this.context, si.getReference(), si.serviceName));
					}
					DreamMagazineView.channelList.addAll(channels);
				}
			}

			this.noDataText = this.context.getResources().getString(de.zenrotec.dreamepg.player.R.string.no_epg_data2);
			this.loadingText = this.context.getResources().getString(de.zenrotec.dreamepg.player.R.string.loading_data);

			String themeResolved = AppController.getInstance(this.getContext()).resolveTheme(this.getContext());
			// Any resolved theme name that does not start with "light" counts as dark.
			this.darkTheme = !themeResolved.startsWith("light");


			// Picon background setting: 0 uses the default background, 1 the light one and any
			// other value the dark one. The same setting picks channelTextColor further down so
			// the channel names contrast with that background.
			if (Preferences.getInstance().getInt2(0, "picon_background_magazine") == 0) {
				backgroundColor = AppController.getInstance(this.getContext()).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_timeline_background_picon_default);
			} else if (Preferences.getInstance().getInt2(0, "picon_background_magazine") == 1) {
				backgroundColor = AppController.getInstance(this.getContext()).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_timeline_background_picon_light);
			} else {
				backgroundColor = AppController.getInstance(this.getContext()).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_timeline_background_picon_dark);
			}

			AppController.getInstance(this.getContext()).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.colorActionbarText);


			// Each theme attribute resolves to the colour int that the paints use.
			this.textColor = AppController.getInstance(this.getContext()).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_timeline_draw);
			this.lineColor = AppController.getInstance(this.getContext()).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_timeline_lines);
			this.recordColor = AppController.getInstance(this.getContext()).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_magazine_record);
			this.favColor = AppController.getInstance(this.getContext()).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_timeline_fav);
			this.selectedColor = AppController.getInstance(this.getContext()).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_magazine_selected);
			this.selectedInvertedColor = AppController.getInstance(this.getContext()).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_magazine_selected_inverted);
			this.currentColor = AppController.getInstance(this.getContext()).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_magazine_current);
			this.primeColor = AppController.getInstance(this.getContext()).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_magazine_prime);
			this.invertedTextColor = AppController.getInstance(this.getContext()).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_timeline_inverted_text);
			this.descColor = AppController.getInstance(this.getContext()).getTunerStatus(de.zenrotec.dreamepg.player.R.attr.color_timeline_desc);

			DatabaseHelper.cachedBouquets = null;
			this.usePicons = Preferences.getInstance().getBoolean2("check_usepicons", true);

			AppController.getInstance(this.context).magazineView = this;

			this.regularTypeface = ResourcesCompat.getFont(context, de.zenrotec.dreamepg.player.R.font.opensans_semibold);
			this.boldTypeface = ResourcesCompat.getFont(context, de.zenrotec.dreamepg.player.R.font.opensans_bold);


			// Must run before the rectangles below, which are built from screenWidth and
			// screenHeight.
			updateDimensions();

			headerRect = new Rect(0, headerHeight, screenWidth, channelBarHeight);
			channelLabelRect = new Rect(0, 0, channelLabelWidth, screenHeight);

			nowDate = Calendar.getInstance();
			startDate = Calendar.getInstance();
			startDate.setTime(pDate);
			// currentDate starts at pDate moved by the negative time-zone offset in milliseconds.
			DreamMagazineView.currentDate = Calendar.getInstance();
			DreamMagazineView.currentDate.setTime(pDate);
			DreamMagazineView.currentDate.add(Calendar.MILLISECOND, AppController.getTimeZoneOffset() * -1);

			this.paint.setColor(this.textColor);
			this.paint.setAntiAlias(true);
			this.paint.setTextSize(getTitleTextSize());
			this.paint.setTypeface(getTitleTypeFace());

			// Each TextPaint copies the state of paint at the moment it is created. Later changes
			// to paint do not affect titlePaint, descPaint or channelPaint.
			TextPaint paintTitle = new TextPaint(this.paint);
			paintTitle.setAntiAlias(true);
			this.titlePaint = paintTitle;

			// Time text
			this.paint.setTextSize(this.timeTextSize);
			this.paint.setTypeface(boldTypeface);
			TextPaint paintTime = new TextPaint(this.paint);
			paintTime.setAntiAlias(true);

			this.paint.setColor(descColor);
			this.paint.setTypeface(getTypeFaceDefault());
			this.paint.setTextSize(getDescTextSize());
			TextPaint paintDesc = new TextPaint(this.paint);
			paintDesc.setAntiAlias(true);
			this.descPaint = paintDesc;

			this.paint.setTextSize(this.timeTextSize);
			this.paint.setTypeface(boldTypeface);
			this.paint.setColor(invertedTextColor);
			TextPaint paintTimeInverted = new TextPaint(this.paint);
			paintTimeInverted.setAntiAlias(true);

			this.paint.setTextSize(this.timeTextSize);
			this.paint.setTypeface(boldTypeface);


			this.paint.setTextSize(getTitleTextSize());
			this.paint.setTypeface(getTitleTypeFace());
			TextPaint paintDescInv = new TextPaint(this.paint);
			paintDescInv.setAntiAlias(true);

			this.paint.setColor(textColor);

			this.paint.setTextSize(15 * density);
			this.paint.setTypeface(boldTypeface);
			TextPaint paintChannel = new TextPaint(this.paint);
			paintChannel.setAntiAlias(true);
			this.channelPaint = paintChannel;


			// Clip for the channel name, 15 px shorter than the channel bar.
			channelRect = new Rect(0, 0, columnWidth, channelBarHeight - 15);

			if (Preferences.getInstance().getInt2(0, "picon_background_magazine") == 0) {
				channelTextColor = textColor;
			} else if (Preferences.getInstance().getInt2(0, "picon_background_magazine") == 1) {
				if (darkTheme) channelTextColor = invertedTextColor;
				else channelTextColor = textColor;
			} else {
				if (darkTheme) channelTextColor = textColor;
				else channelTextColor = invertedTextColor;
			}
			this.channelPaint.setColor(channelTextColor);
			this.paint.setTextSize(getTitleTextSize());

			// onTouchEvent passes every event to this detector, so the detector must exist before
			// the first touch.
			this.gestureDetector = new GestureDetectorCompat(this.context, this.gestureListener);
			this.scroller = new OverScroller(this.context);


			// Prime time
			long primeTime = Preferences.init(this.context).getLong2("prime_time", 0);
			// prime_time is stored as milliseconds, and only its hour is used. A value of 0 leaves
			// primeHour unchanged.
			if (primeTime > 0) {
				Calendar calStartDate = new GregorianCalendar();
				calStartDate.setTimeInMillis(primeTime);
				calStartDate.get(Calendar.HOUR_OF_DAY);
				calStartDate.get(Calendar.MINUTE);
				primeHour = calStartDate.get(Calendar.HOUR_OF_DAY);
			}

			// Example: screenHeight 1800, channel bar 80 and 4 px per minute give 1720 / 4 = 430
			// minutes.
			visibleMinutes = (screenHeight - channelBarHeight) / minuteWidth;

			loadData();

	}

	/**
	 * Moves the current-hour highlight to the present time and redraws.
	 */
	public final void refreshNow() {
		nowDate = Calendar.getInstance();
		DatabaseHelper.cachedBouquets = null;
		invalidate();
	}

	/**
	 * Null when no action bar is shown; EventCursorAdapter.updateMenu receives this value.
	 */
	public Menu getContextualMenuObject() {
		if (this.actionMode != null)
			return (this.actionMode.getMenu());
		else return null;
	}


	/**
	 * doInBackground builds a fresh list of channels with their events and, only when it reaches
	 * the end of the cursor, swaps that list into channelList. onPostExecute runs on the UI
	 * thread, records the loaded column range, clears loading and redraws. An early return on an
	 * error leaves the old channelList in place.
	 */
	public static final class EpgLoadTask extends AsyncTask {

		public final DreamMagazineView magazineView;

		public final ServiceList bouquet;
		public final Context context;
		public final Calendar startTime;
		public int firstIndex;
		public int lastIndex;
		public Cursor cursor;


		public EpgLoadTask(DreamMagazineView magazineView, Context pContext, ServiceList pServiceList, Calendar pTime) {
			this.context = pContext;
			this.magazineView = magazineView;
			this.bouquet = pServiceList;
			// The clone fixes the query window, because onDraw keeps rewriting the static
			// currentDate.
			this.startTime = (Calendar) pTime.clone();

			AppController.log("Timeline data update for " + DatabaseHelper.getDateTimeShortFormat().format(pTime), false, false, false);

		}

		@Override
		public final void onPreExecute() {

		}


		@Override
		public final void onPostExecute(Object object) {
			magazineView.lastLoadedFrom = this.firstIndex;
			magazineView.lastLoadedTo = this.lastIndex;

			magazineView.loadTask = null;
			magazineView.loading = false;
			magazineView.invalidate();

		}

		@Override
		public final Object doInBackground(Object[] parameter) {
			// Range of bouquet positions to load: the column at the left edge minus 15 (at least
			// 1), through that start plus 30 plus the number of columns per screen. Example:
			// shiftX -3000, columnWidth 300 and width 1080 give 10 - 15, raised to 1, and 1 + 30 +
			// 3 = 34.
			firstIndex = Float.valueOf(Math.abs(magazineView.getShiftX() / DreamMagazineView.columnWidth)).intValue() - 15;
			if (firstIndex < 1) firstIndex = 1;
			lastIndex = firstIndex + 30 + (Float.valueOf(Math.abs(magazineView.getScreenWidth() / DreamMagazineView.columnWidth)).intValue());

			ArrayList referencesList = new ArrayList();

			// Counts from 1 over getServices. The check that ends the loop runs after the add, so
			// positions firstIndex through lastIndex + 1 are collected; for 1 to 34 that is 35
			// references.
			if (this.bouquet != null) {
				int count = 1;
				Iterator iterator = this.bouquet.getServices().iterator();
				while (iterator.hasNext()) {
					ServiceItem si = (ServiceItem) iterator.next();
					if (count >= firstIndex) referencesList.add(si.getReference());
					if (count > lastIndex) break;
					count++;
				}
			}

			AppController.log("Loading data from " + firstIndex + " to " + lastIndex, false, false, false);
			// Only events from 18 hours before to 18 hours after the start time, for the collected
			// references, are read.
			this.cursor = AppController.getInstance(context).database.queryEpgTimeline(DateParser.shiftTime(this.startTime.getTime(), Calendar.HOUR_OF_DAY, -18), DateParser.shiftTime(this.startTime.getTime(), Calendar.HOUR_OF_DAY, 18), this.bouquet, referencesList);

			// Maps each reference to its column index, or to a list of indexes when the bouquet
			// lists the same service more than once. Example: a reference at positions 3 and 7
			// maps to [3, 7], so each of its rows lands in both columns.
			HashMap channelMapping = new HashMap();
			final ArrayList channels = new ArrayList();

			if (this.bouquet != null) {
				this.bouquet.getServices();
				Iterator iterator = this.bouquet.playableServices.iterator();
				while (iterator.hasNext()) {
					ServiceItem si = (ServiceItem) iterator.next();
					channels.add(new TimelineChannel(this.context, si.getReference(), si.serviceName));
					if (channelMapping.containsKey(si.getReference())) {
						ArrayList list = new ArrayList();
						Object lastReference = channelMapping.get(si.getReference());
						if (lastReference instanceof Integer) {
							list.add((Integer) channelMapping.get(si.getReference()));
						} else if (lastReference instanceof List) {
							list.addAll((List) channelMapping.get(si.getReference()));
						}
						list.add(channels.size() - 1);
						channelMapping.remove(si.getReference());
						channelMapping.put(si.getReference(), list);
					} else {
						channelMapping.put(si.getReference(), channels.size() - 1);
					}
				}
			}

			// Get column indices only once
			int durationColumn;
			int movieColumn;
			int serviceRefColumn;
			int serviceNameColumn;
			int titleColumn;
			int descriptionColumn;
			int descriptionExtendedColumn;
			int startColumn;
			int endColumn;
			int genreColumn;

			// If the cursor cannot be positioned or its columns cannot be read, the task returns
			// without touching channelList.
			try {
				cursor.moveToFirst();
				durationColumn = cursor.getColumnIndex("duration");
				movieColumn = cursor.getColumnIndex("movie");
				serviceRefColumn = cursor.getColumnIndex("serviceref");
				serviceNameColumn = cursor.getColumnIndex("servicename");
				titleColumn = cursor.getColumnIndex("title");
				descriptionColumn = cursor.getColumnIndex("description");
				descriptionExtendedColumn = cursor.getColumnIndex("description_extended");
				startColumn = cursor.getColumnIndex("start");
				endColumn = cursor.getColumnIndex("end");
				genreColumn = cursor.getColumnIndex("genre");

			} catch (Exception ex) {
				AppController.log(ex.getMessage(), false, false, false);
				if (cursor != null)
					cursor.close();
				return null;
			}
			// Reads the cursor one row at a time until the end. Any exception on a row logs it,
			// closes the cursor and returns with the old channels still shown.
			while (true) {
				try {
					if (cursor.isAfterLast()) {
						DreamMagazineView.channelList.clear();
						DreamMagazineView.channelList.addAll(channels);
						ArrayList updateServices = new ArrayList();

						// When enabled, each loaded column (zero-based i from firstIndex - 1 to
						// lastIndex) that has fewer than 10 events in the window queues one
						// DataUpdateTask, unless updatingServices already holds its reference.
						if (AppController.getInstance(this.context).hdIconEnabled) {
							for (int i = 0; i < channels.size(); i++) {
								if (((TimelineChannel) channels.get(i)).events.size() < 10) {
									if (i >= firstIndex - 1) {
										if (i <= lastIndex) {
											ServiceItem si = AppController.getInstance(this.context).findServiceByNameOrRef(null, ((TimelineChannel) channels.get(i)).reference);
											if (si != null) {
												if (!magazineView.updatingServices.contains(si.getReference())) {
													magazineView.updatingServices.add(si.getReference());
													TaskManager.getInstanceWithContext(context).addTask(new DataUpdateTask("EPG Update " + si.serviceName, 5, si, false, false, false, false, false));
													AppController.log("Magazine EPG Update for " + si.serviceName, false, false, false);
												}
											}
										}
									}
								}
							}
						}

						cursor.close();
						return null;
					}

					Date start2;
					Date end2;
					String serviceReference;
					String serviceName;
					String title;
					String descriptionShort;
					String descriptionExtended;
					serviceReference = cursor.getString(serviceRefColumn);
					serviceName = cursor.getString(serviceNameColumn);
					title = cursor.getString(titleColumn);
					descriptionShort = cursor.getString(descriptionColumn);
					descriptionExtended = cursor.getString(descriptionExtendedColumn);
					Integer genre = cursor.getInt(genreColumn);

					start2 = DreamMagazineView.parseDate(cursor.getString(startColumn));
					end2 = DreamMagazineView.parseDate(cursor.getString(endColumn));

					// Rows whose reference starts with either of these two prefixes are skipped.
					if (serviceReference != null && (serviceReference.startsWith("1:64:"))) {
						cursor.moveToNext();
						continue;
					}
					if (serviceReference != null && (serviceReference.startsWith("1:832:"))) {
						cursor.moveToNext();
						continue;
					}

						// A reference outside the bouquet's playable services gets a new column
						// appended after the bouquet's channels.
						if (channelMapping.containsKey(serviceReference)) {
							Object lastReference = channelMapping.get(serviceReference);
							if (lastReference instanceof Integer) {
								addEvent(durationColumn, movieColumn, (TimelineChannel) channels.get((Integer) channelMapping.get(serviceReference)), serviceReference, serviceName, title, descriptionShort, descriptionExtended, start2, end2, genre);
							} else if (lastReference instanceof List) {
								Iterator iterator = ((List) channelMapping.get(serviceReference)).iterator();
								while (iterator.hasNext()) {
									int channelNo = (Integer) iterator.next();
									addEvent(durationColumn, movieColumn, (TimelineChannel) channels.get(channelNo), serviceReference, serviceName, title, descriptionShort, descriptionExtended, start2, end2, genre);
								}
							}
						} else {
							TimelineChannel newChannel = new TimelineChannel(this.context, serviceReference, serviceName);
							channels.add(newChannel);
							channelMapping.put(serviceReference, channels.size() - 1);
							addEvent(durationColumn, movieColumn, newChannel, serviceReference, serviceName, title, descriptionShort, descriptionExtended, start2, end2, genre);
						}

				} catch (Exception ex) {
					AppController.log(ex.getMessage(), false, false, false);
					cursor.close();
					return null;
				}
				try {
					cursor.moveToNext();
				} catch (Exception ex) {
					AppController.log(ex.getMessage(), false, false, false);
					cursor.close();
					return null;
				}
			}
		}

		/**
		 * Reads the duration (stored in minutes, multiplied by 60 here) and the movie flag from
		 * the cursor's current row, so it must be called before the cursor moves on. The timer
		 * flag comes from an overlapping-timer lookup. An event already present in the channel,
		 * compared with isSameEventAs, is not added a second time, and each check is a linear scan
		 * of that channel's events.
		 */
		public final void addEvent(int durationColumn, int movieColumn, TimelineChannel timelineReference, String serviceReference, String serviceName, String title, String descriptionShort, String descriptionExtended, Date start2, Date end3, Integer genre) {
			int duration;
			if (start2 == null) return;
			duration = cursor.getInt(durationColumn) * 60;
			EpgEvent event = new EpgEvent();
			event.setTitle(title);
			event.setStart(start2);
			event.setServiceRef(serviceReference);
			event.setServiceName(serviceName);
			event.setDescription(descriptionShort);
			event.setExtendedDescription(descriptionExtended);
			try {
				event.duration = duration;
			} catch (Exception ex) {
			}
			event.computeDerived();


			event.setEnd(end3);
			boolean isMovie = cursor.getInt(movieColumn) == 1;
			event.movie = isMovie ? 1 : 0;

			TimerEntry st = AppController.getInstance(context).findOverlappingTimer(event);
			if (st != null) event.hasTimer = true;
			else {
				event.hasTimer = false;
			}

			event.genre = genre;

			boolean yetExists = false;

			Iterator iterator = timelineReference.events.iterator();
			while (iterator.hasNext()) {
				EpgEvent e = (EpgEvent) iterator.next();
				if (event.isSameEventAs(e)) {
					yetExists = true;
					break;
				}
			}

			if (!yetExists) timelineReference.events.add(event);
		}


	}

	/**
	 * Starts a load only when none is running, and records currentDate as the new sync centre. It
	 * always redraws, so the loading text shows at once.
	 */
	public final void loadData() {
		if (!this.loading) {
			this.loading = true;

			DreamMagazineView.this.lastSyncTime = DreamMagazineView.currentDate.getTimeInMillis();

			AppController.log("refreshData() " + DreamMagazineView.currentDate.getTime(), false, false, false);
			if (this.loadTask != null) this.loadTask.cancel(true);
			this.loadTask = new EpgLoadTask(this, getContext(), DreamMagazineView.selectedBouquet, DreamMagazineView.currentDate);
			this.loadTask.executeOnExecutor(AppController.getInstance(getContext()).getThreadPool());
		}
		this.invalidate();
	}

	public void setSelectedEvent(EpgEvent pEvent) {
		this.selectedEvent = pEvent;
	}

	/**
	 * Any open action mode is finished first, and its destroy callback sets actionMode to null so
	 * a new one can start. A new mode starts only when the activity is a MainActivity; otherwise
	 * the menu passed to updateMenu is null.
	 */
	public final void showContextualBar(View view, EpgEvent event) {
		if (this.actionMode != null) this.actionMode.finish();

		AppController.log("Showing contextual actionbar for event: " + event.getTitle(), false, false, false);

		view.setActivated(true);
		DreamMagazineView.activeView = view;
		if ((this.actionMode == null) && (AppController.getInstance(this.context).getActivity() instanceof MainActivity)) {
			this.actionMode = ((MainActivity) AppController.getInstance(this.context).getActivity()).startSupportActionMode(this.actionModeCallback);
		}
		EventCursorAdapter.updateMenu(this, event, getContextualMenuObject(), getContext(), null);
	}

	/**
	 * Handles the contextual action bar for the selected event.
	 */
	public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		@Override
		public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// The web-search item returns false, leaving it unhandled and the bar open. Every
			// other item goes to the activity's onOptionsItemSelected, and the selection is then
			// cleared, which also closes the bar.
			if (item != null) {
				if (item.getItemId() == de.zenrotec.dreamepg.player.R.id.menu_searchweb) {
					return false;
				}
			}

			boolean res = AppController.getInstance(DreamMagazineView.this.context).getActivity().onOptionsItemSelected(item);
			clearSelection();

			return res;

		}

		@Override
		public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
			AppController.log("DEBUG: onCreateActionMode", false, false, false);
			mode.getMenuInflater().inflate(de.zenrotec.dreamepg.player.R.menu.menu_actionbar_timeline, menu);
			return true;
		}

		@Override
		public final void onDestroyActionMode(ActionMode mode) {
			AppController.log("DEBUG: onDestroyActionMode", false, false, false);
			DreamMagazineView.this.actionMode = null;
			DreamMagazineView.activeView.setActivated(false);
			clearSelection();
			invalidate();
		}

		@Override
		public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the action mode that the menu was not changed.
			return false;
		}
	};

	/**
	 * Recomputes the sizes that depend on the screen and rebuilds the rectangles, because each
	 * rectangle keeps the sizes it was built with. minuteWidth and the text sizes stay as they
	 * are.
	 */
	@Override
	public final void onConfigurationChanged(Configuration pConfiguration) {
		super.onConfigurationChanged(pConfiguration);
		DreamMagazineView.this.updateDimensions();
		columnWidth = getColWidth();
		headerRect = new Rect(0, headerHeight, screenWidth, channelBarHeight);
		channelLabelRect = new Rect(0, 0, channelLabelWidth, screenHeight);
		channelRect = new Rect(0, 0, columnWidth, channelBarHeight - 15);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public final void onDraw(Canvas canvas) {
		if (this.isInEditMode()) return;

		Calendar c;
		int startMinute;
		int startYMax = 0;
		int startYBase = 0;
		int startYPrime = Integer.MIN_VALUE;
		int startYNow = Integer.MIN_VALUE;

		int hours;

		// Whole minutes of vertical shift are added to startDate. Example: shiftY -480 at 4 px per
		// minute gives 120, so currentDate is startDate plus 2 hours.
		DreamMagazineView.currentDate.setTimeInMillis(startDate.getTimeInMillis() + (Math.round(DreamMagazineView.shiftY) * -1 / minuteWidth * 60 * 1000));

		long nowTime = nowDate.getTimeInMillis();
		long currentTime = DreamMagazineView.currentDate.getTimeInMillis();

		if (!loading) {
			boolean forceCheck = false;
			boolean loaded = false;
			// The decision below ends with loaded == true meaning a load is needed. That happens
			// when forceSync is set, when currentDate has left the sync window, or when the
			// visible columns are not inside the last loaded range.
			if (forceSync) {
				forceSync = false;
				loaded = true;
			} else {
				loaded = this.lastSyncTime - this.syncWindowBefore > DreamMagazineView.currentDate.getTimeInMillis() || DreamMagazineView.this.lastSyncTime + this.syncWindowAfter < DreamMagazineView.currentDate.getTimeInMillis() ? false : true;


				// Visible one-based column range, from the column at the left edge through that
				// column plus the columns per screen.
				int newScreenFrom = Float.valueOf(Math.abs(DreamMagazineView.shiftX / DreamMagazineView.columnWidth)).intValue();
				if (newScreenFrom < 1) newScreenFrom = 1;
				int newScreenTo = newScreenFrom + (Float.valueOf(Math.abs(screenWidth / DreamMagazineView.columnWidth)).intValue());

				int ownScreenFrom = this.lastLoadedFrom;
				int ownScreenTo = this.lastLoadedTo;

				// forceCheck is true when both ends of the visible range lie inside lastLoadedFrom
				// to lastLoadedTo.
				if (newScreenFrom >= ownScreenFrom && newScreenFrom <= ownScreenTo && newScreenTo <= ownScreenTo && newScreenTo >= ownScreenFrom)
					forceCheck = true;

				if (!loaded) AppController.log("Need to sync data (vertical)", false, false, false);
				if (!forceCheck)
					AppController.log("Need to sync data (horizontal) " + newScreenFrom + "/" + newScreenTo + " Last: " + this.lastLoadedFrom + "/" + this.lastLoadedTo, false, false, false);

				// Loading is skipped only when both the time check and the column check pass; the
				// negation turns the result into "needs load".
				loaded = loaded && forceCheck;
				loaded = !loaded;

			}
			if (loaded) {
				this.loading = true;
				DreamMagazineView.this.lastSyncTime = DreamMagazineView.currentDate.getTimeInMillis();

				AppController.log("onDraw() " + DreamMagazineView.currentDate.getTime(), false, false, false);
				if (this.loadTask != null)
					this.loadTask.cancel(true);
				this.loadTask = new EpgLoadTask(this, getContext(), DreamMagazineView.selectedBouquet, DreamMagazineView.currentDate);
				this.loadTask.executeOnExecutor(AppController.getInstance(getContext()).getThreadPool());
			}
		}

		/* Draw prime time and current hour overlays */

		c = Calendar.getInstance();
		// c becomes the full hour of currentDate, which the background loop steps forward one hour
		// at a time.
		c.setTime(DreamMagazineView.currentDate.getTime());
		startMinute = c.get(Calendar.MINUTE);
		c.set(Calendar.MINUTE, 0);

		// Height of a full hour band, used for the current-hour background unless that hour is the
		// partly shown first one.
		int nowHeight = minuteWidth * 60;
		int primeHeight;

		// Band tops sit one title height above the hour lines, so that each title is drawn inside
		// its own band.
		int metricsOffset = (int) (getTitleTextSize());


		this.paint.setTypeface(boldTypeface);
		this.paint.setColor(textColor);
		this.paint.setTextSize(getTitleTextSize());

		startYBase = (60 - startMinute) * minuteWidth;

		// An overlay starting in the first, partially visible hour only covers the remaining part
		if (c.get(Calendar.HOUR_OF_DAY) == this.primeHour) {
			primeHeight = startYBase - metricsOffset;
			startYPrime = 0;
		} else {
			primeHeight = nowHeight;
		}
		if (c.get(Calendar.HOUR_OF_DAY) == nowDate.get(Calendar.HOUR_OF_DAY)) {
			nowHeight = startYBase - metricsOffset;
			startYNow = 0;
		}

		// The first full band begins at startYBase minus the title height. startYPrime and
		// startYNow stay at Integer.MIN_VALUE when their hour is not on screen, and the checks
		// below then skip drawing.
		c.add(Calendar.HOUR_OF_DAY, 1);
		if (c.get(Calendar.HOUR_OF_DAY) == this.primeHour)
			startYPrime = startYBase - metricsOffset;
		if (c.get(Calendar.HOUR_OF_DAY) == nowDate.get(Calendar.HOUR_OF_DAY))
			startYNow = startYBase - metricsOffset;

		// Because headerHeight is 0, this loop counts one band per full hour of screen height.
		hours = (screenHeight - headerHeight) / (minuteWidth * 60);

		for (int i = 1; i <= hours; i++) {
			c.add(Calendar.HOUR_OF_DAY, 1);
			if (c.get(Calendar.HOUR_OF_DAY) == this.primeHour)
				startYPrime = (startYBase - metricsOffset) + (minuteWidth * i * 60);
			if (c.get(Calendar.HOUR_OF_DAY) == nowDate.get(Calendar.HOUR_OF_DAY))
				startYNow = startYBase - metricsOffset + (minuteWidth * i * 60);
		}

		if (startYPrime >= -(minuteWidth * 60)) {
			paint.setColor(primeColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(new Rect(channelLabelWidth, startYPrime, screenWidth, startYPrime + primeHeight), paint);
		}

		if (startYNow >= -(minuteWidth * 60)) {
			// The current-hour background is drawn only when nowDate and currentDate fall on the
			// same day of the year, so the same hour on another day is not highlighted.
			if (nowDate.get(Calendar.DAY_OF_YEAR) == DreamMagazineView.currentDate.get(Calendar.DAY_OF_YEAR)) {
				paint.setColor(currentColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(new Rect(channelLabelWidth, startYNow, screenWidth, startYNow + nowHeight), paint);
			}

		}


		paint.setColor(lineColor);

		/* Draw entries */

		c = Calendar.getInstance();
		c.setTime(DreamMagazineView.currentDate.getTime());
		startMinute = c.get(Calendar.MINUTE);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);


		// Gap in pixels between the top of a band and its first title.
		int eventSpace = 5;


		this.paint.setTypeface(boldTypeface);
		this.paint.setColor(textColor);
		this.paint.setTextSize(getTitleTextSize());
		StaticLayout layoutTitle;
		StaticLayout layoutDesc;


		// Same startYBase as in handleTap, which keeps tap positions and drawn titles in step.
		startYMax = (60 - startMinute) * minuteWidth;
		startYBase = startYMax;

		hours = (screenHeight - channelBarHeight) / (60 * minuteWidth);

		Calendar hourStart = c;

		int channelNo = 0;

		// channelNo counts every channel, including columns that are skipped, so x positions match
		// the column index used by handleTap.
		for (TimelineChannel timelineReference : DreamMagazineView.channelList) {
			c = Calendar.getInstance();
			c.setTime(hourStart.getTime());

			// Check if in frame
			float xPos = shiftX + (channelNo * columnWidth) + channelLabelWidth + 5;
			// Columns entirely to the left of the label column or past the right edge are not
			// drawn.
			if (xPos + columnWidth <= channelLabelWidth || xPos >= screenWidth) {
				channelNo++;
				continue;
			}

			boolean dataDrawn = false;
			// c is moved forward before the lookup, so band i lists the events of the hour
			// hourStart + i + 1.
			for (int i = 0; i <= hours; i++) {
				c.add(Calendar.HOUR_OF_DAY, 1);

				// Prime-time bands get inverted text colours only in the dark theme.
				boolean isPrimeTime = (this.darkTheme && (this.primeHour == c.get(Calendar.HOUR_OF_DAY)));

				ArrayList eventList = timelineReference.getEventsAt(c);
				int eventNo = 0;
				// Gap between stacked titles. Example: density 2 and title size 32 give 12 px, so
				// titles start at offsets 0, 44 and 88. handleTap divides by the same spacing.
				int space = (int) (this.density * 0.2f * getTitleTextSize());
				for (EpgEvent eventReference : (ArrayList<EpgEvent>) eventList) {
					int yPos = (int) (startYBase + (minuteWidth * i * 60) - getTitleTextSize() + eventSpace);
					if (eventNo > 0) yPos += (eventNo * getTitleTextSize()) + (eventNo * space);

					boolean isSelected = false;
					boolean isRecord = false;
					boolean isEnabled = false;

					// Selection takes precedence over the timer colour. For a timer, status 1 uses
					// favColor and any other status uses recordColor.
					if (this.selectedEvent != null && this.selectedEvent.isSameEventAs(eventReference))
						isSelected = true;
					else if (eventReference.hasTimer) {
						// Draw in record color for record timers
						isRecord = true;
					}

					if (isRecord && !isSelected) {
						TimerEntry st = AppController.getInstance(this.getContext()).findOverlappingTimer(eventReference);
						paint.setColor(recordColor);

						if (st != null && st.status == 1) {
							paint.setColor(favColor);
							isEnabled = true;
						}
					}


					// A title is drawn only if its bottom fits inside the band; later events of
					// that hour are dropped. Example: 240 px band, title 32, space 12: event index
					// 4 needs 160 + 5 + 48 = 213 and is drawn, index 5 needs 257 and is not.
					if (getTitleTextSize() * (eventNo + 1) + eventSpace + (eventNo * space) < (minuteWidth * 60)) {

						String title = eventReference.getTitle();
						boolean noData = false;
						// A null title or "*****" shows noDataText, without a start time.
						if (title == null || title.equals("*****"))
							noData = true;

						if (!noData) {
							String prefix = DatabaseHelper.getTimeFormat().format(eventReference.startTime);
							title = prefix + " " + title;
						} else title = this.noDataText;

						// This is the same object as titlePaint; its colour is changed for this
						// title and set back to textColor after drawing.
						TextPaint titlePaintInverted = this.titlePaint;

						if (isSelected) {
							if (isPrimeTime) titlePaintInverted.setColor(selectedInvertedColor);
							else titlePaintInverted.setColor(selectedColor);

						} else if (isRecord) {
							if (isEnabled) titlePaintInverted.setColor(favColor);
							else titlePaintInverted.setColor(recordColor);
						} else {
							if (isPrimeTime) {
								titlePaintInverted.setColor(invertedTextColor);
							} else {
								titlePaintInverted.setColor(textColor);
							}
						}

						// Titles wrap at the column width minus 10. A title of more than one line
						// is clipped to roughly its first line, one line height plus 5 px.
						layoutTitle = new StaticLayout(title, titlePaintInverted, columnWidth - 10, Layout.Alignment.ALIGN_NORMAL, 0.8f, 1, false);
						canvas.save();
						canvas.translate(xPos, (float) yPos);
						int maxHeight = minuteWidth * 60;

						int titleHeight = layoutTitle.getHeight();
						if (layoutTitle.getLineCount() > 1) {
							maxHeight = layoutTitle.getHeight() / layoutTitle.getLineCount();
							titleHeight = maxHeight;
						}

						int clipTop = titleHeight;

						Rect clipRect = new Rect(0, 0, DreamMagazineView.columnWidth, maxHeight + 5);
						canvas.clipRect(clipRect);
						layoutTitle.draw(canvas);
						canvas.restore();
						dataDrawn = true;

						// Reset
						titlePaintInverted.setColor(textColor);

						// Only the last event of a band gets a description, placed in the height
						// left after all its titles and gaps. Example: 240 px band, two titles of
						// 40 px, space 12 give 240 - 80 - 24 = 136 px.
						if (eventNo == eventList.size() - 1) {
							// Draw desc
							int availableHeight = (minuteWidth * 60) - (eventList.size() * clipTop) - (eventList.size() * space);

							// Descriptions are skipped when 10 px or less remain.
							if (availableHeight > 10) {

								TextPaint descPaintInverted = this.descPaint;

								if (isPrimeTime) {
									descPaintInverted.setColor(invertedTextColor);
								} else {
									descPaintInverted.setColor(descColor);
								}

								String desc = eventReference.getDescription();
								// Descriptions are cut to 1000 characters before layout.
								if (desc.length() > 1000)
									desc = desc.substring(0, 1000);
								layoutDesc = new StaticLayout(desc, descPaintInverted,
										columnWidth - 15, Layout.Alignment.ALIGN_NORMAL, 1,
										1F, false);
								canvas.save();
								canvas.translate((float) xPos + 5, (float) yPos + clipTop);
								// The clip height is rounded down to whole lines, so no line is
								// cut in half.
								if (layoutDesc.getLineCount() > 0) {
									int lineHeight = layoutDesc.getHeight() / layoutDesc.getLineCount();
									// A line height of 0 would make the division below fail, so
									// 100 is used instead.
									if (lineHeight == 0) lineHeight = 100;
									// Only show complete lines
									int loops = availableHeight / lineHeight;
									availableHeight = loops * lineHeight;
								}
								clipRect = new Rect(0, 0, DreamMagazineView.columnWidth, availableHeight + 5);
								canvas.clipRect(clipRect);
								layoutDesc.draw(canvas);
								canvas.restore();
								this.paint.setColor(textColor);
							}
						}
					}

					eventNo++;
				}

				// dataDrawn spans every band of the column, so placeholder text appears only in
				// bands before the first drawn title, or in every band when the channel has no
				// events. While a load runs, the placeholder is the loading text.
				if (timelineReference.events.size() == 0 || !dataDrawn) {
					int yPos2 = (int) (startYBase + (minuteWidth * i * 60) + eventSpace);

					if (isPrimeTime)
						paint.setColor(invertedTextColor);
					else paint.setColor(textColor);


					if (this.loading) {
						this.paint.setTypeface(getTypeFaceDefault());
						this.paint.setTextSize(this.titleTextSizeBase);
						canvas.drawText(loadingText, xPos + 5, yPos2, paint);
						this.paint.setTypeface(boldTypeface);
						this.paint.setTextSize(this.timeTextSize);
					} else {
						this.paint.setTypeface(getTypeFaceDefault());
						this.paint.setTextSize(this.titleTextSizeBase);
						canvas.drawText(this.noDataText, xPos + 5, yPos2, paint);
						this.paint.setTypeface(boldTypeface);
						this.paint.setTextSize(this.timeTextSize);
					}
				}



			}
			channelNo++;
		}


		// Covers any event text that has scrolled under the time-label column.
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(channelLabelRect, paint);

		/* Draw time labels */

		c = Calendar.getInstance();
		c.setTime(DreamMagazineView.currentDate.getTime());
		startMinute = c.get(Calendar.MINUTE);
		c.set(Calendar.MINUTE, 0);


		this.paint.setTypeface(boldTypeface);
		this.paint.setColor(channelTextColor);
		this.paint.setTextSize(13 * this.density);


		startYMax = (60 - startMinute) * minuteWidth;
		int lineOffset = startYMax;

		int timeLabelPadding = 5;

		c.add(Calendar.HOUR_OF_DAY, 1);
		// The first hour label is drawn only when its line lies below the channel bar.
		if (lineOffset > channelBarHeight) {
			int hour = c.get(Calendar.HOUR_OF_DAY);
			canvas.drawText("" + hour, 5, lineOffset + timeLabelPadding, paint);
		}

		hours = (screenHeight - channelBarHeight) / (60 * minuteWidth);

		for (int i = 1; i <= hours; i++) {
			c.add(Calendar.HOUR_OF_DAY, 1);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			canvas.drawText("" + hour, 5, lineOffset + (minuteWidth * i * 60) + timeLabelPadding, paint);
		}


		// Reports the visible date each time it changes, for example after scrolling past
		// midnight.
		String dateText = DatabaseHelper.getDateFormat().format(DreamMagazineView.currentDate.getTime());
		if (!dateText.equals(lastDateText)) {
			AppController.getInstance(this.context).saveLocations(dateText, "MAGAZINE_CURRENTDATE_CHANGED");
			lastDateText = dateText;
		}

		/* Draw time lines */

		paint.setColor(lineColor);
		paint.setAlpha(255);

		int lineHeight = (int) getTitleTextSize();

		// Hour lines sit at the band tops, one title height above each hour position.
		for (int i = 0; i <= hours; i++) {
			canvas.drawLine(0, lineOffset + (minuteWidth * i * 60) - lineHeight, screenWidth, lineOffset + (minuteWidth * i * 60) - lineHeight, paint);
		}


		/* Draw vertical line between channel labels and timetable */

		paint.setColor(lineColor);
		paint.setAlpha(255);
		canvas.drawLine(channelLabelWidth, channelBarHeight, channelLabelWidth, screenHeight, paint);

		/* Draw channel bar */

		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(headerRect, paint);

		Layout layoutChannel;

		paint.setColor(lineColor);

		// Draw picon
		channelNo = 0;
		int picYpos = channelBarHeight;
		// Offset that centres a picon of the standard width in its column.
		int picOffset = (DreamMagazineView.columnWidth - piconWidth) / 2;
		for (TimelineChannel timelineReference : DreamMagazineView.channelList) {

			int yPosTop = headerHeight;
			float xPosTop = shiftX + (channelNo * columnWidth) + channelLabelWidth + 5;

			// Columns that are partly off screen still get their picon or name.
			if (xPosTop >= -piconWidth - channelLabelWidth && xPosTop < screenWidth) {

				Bitmap bmImg = null;
				if (usePicons)
					bmImg = AppController.getInstance(timelineReference.context).getPicon(timelineReference.reference, false);

				if (bmImg != null) {
					int w = bmImg.getWidth();
					int h = bmImg.getHeight();

					// A picon wider than the column or taller than the bar is scaled to the column
					// width minus 10, and then, if it is still too tall, to the bar height minus
					// 10, keeping its aspect ratio. Example: 400x240 in a 300 px column and 80 px
					// bar gives 290x174, then 116x70. This scaling happens on every frame.
					if (bmImg.getWidth() > DreamMagazineView.columnWidth || bmImg.getHeight() > picYpos) {
						w = DreamMagazineView.columnWidth - 10;
						float ratio = bmImg.getHeight() / ((bmImg.getWidth() / (float) w));
						if (ratio > picYpos) {
							ratio = picYpos - 10;
							float ratio2 = bmImg.getWidth() / ((bmImg.getHeight() / (float) ratio));
							w = (int) ratio2;
						}
						float ratio2 = ratio;
						h = (int) ratio2;
						bmImg = Bitmap.createScaledBitmap(bmImg, w, h, true);
					}

					canvas.drawBitmap(bmImg, xPosTop + picOffset, yPosTop, paint);
				} else {
					// A missing picon queues one download per reference, and the channel name is
					// drawn in its place meanwhile.
					if (!requestedPicons.contains(timelineReference.reference)) {
						ServiceItem si = AppController.getInstance(this.getContext()).findServiceByNameOrRef(null, timelineReference.reference);
						if (si != null) {
							requestedPicons.add(timelineReference.reference);
							TaskManager.getInstanceWithContext(this.getContext()).addTask(new PiconDownloadTask("Picon Download service " + si.serviceName, si));
						}
					}

					layoutChannel = new StaticLayout(timelineReference.name, channelPaint, columnWidth, Layout.Alignment.ALIGN_CENTER, 0.8f, 1, false);
					canvas.save();
					canvas.translate(xPosTop, yPosTop + 10);
					canvas.clipRect(channelRect);
					layoutChannel.draw(canvas);
					canvas.restore();
				}
			}

			channelNo++;
		}


		// Draw grid for vertical and horizontal channel lines
		channelNo = 0;
		int startY = Integer.MIN_VALUE;

		paint.setColor(lineColor);
		// Line under the channel bar, then a vertical line at the left edge of each column that
		// lies right of the label column.
		canvas.drawLine(0, channelBarHeight, screenWidth, channelBarHeight, paint);

		paint.setColor(lineColor);
		for (TimelineChannel timelineReference : DreamMagazineView.channelList) {

			startY = headerHeight;
			float xPos = shiftX + (channelNo * columnWidth) + channelLabelWidth;

			if (xPos >= channelLabelWidth && xPos < screenWidth)
				canvas.drawLine(xPos, startY, xPos, screenHeight, paint);
			channelNo++;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouchEvent(MotionEvent pEvent) {
		int action = pEvent.getAction();
		final float touchX = pEvent.getX();
		final float touchY = pEvent.getY();

		switch (action) {
			case 0:
				DreamMagazineView.this.downX = touchX;
				DreamMagazineView.this.downY = touchY;
				DreamMagazineView.this.downShiftX = DreamMagazineView.shiftX;
				DreamMagazineView.this.downShiftY = DreamMagazineView.shiftY;
				break;
			case 2:
				// The axis is fixed once the finger has moved more than 10 px, taking whichever of
				// the x and y distances is larger.
				if (DreamMagazineView.this.dragDirection == -1) {
					if ((Math.abs(touchX - DreamMagazineView.this.downX) > 10) || (Math.abs(touchY - DreamMagazineView.this.downY) > 10)) {
						if (Math.abs(touchX - DreamMagazineView.this.downX) > Math.abs(touchY - DreamMagazineView.this.downY))
							DreamMagazineView.this.dragDirection = 0;
						else
							DreamMagazineView.this.dragDirection = 1;
					}
				}

				// A move that arrives without a preceding down only sets the anchor.
				if (DreamMagazineView.this.downX == -1) {
					DreamMagazineView.this.downX = touchX;
					DreamMagazineView.this.downY = touchY;
				} else if ((Math.abs(touchX - DreamMagazineView.this.downX) > 10) || (Math.abs(touchY - DreamMagazineView.this.downY) > 10)) {
					if (DreamMagazineView.this.dragDirection == 0) {
						DreamMagazineView.shiftX += touchX - DreamMagazineView.this.downX;
						DreamMagazineView.this.downX = touchX;
					} else {
						DreamMagazineView.shiftY += touchY - DreamMagazineView.this.downY;
						DreamMagazineView.this.downY = touchY;
					}
					// shiftX is kept between -getLimitX() and 0, and is held at 0 when all columns
					// fit on screen.
					if (DreamMagazineView.shiftX > 0) DreamMagazineView.shiftX = 0;

					int limitX = DreamMagazineView.this.getLimitX() * -1;
					if (DreamMagazineView.shiftX < limitX) {
						DreamMagazineView.shiftX = limitX;

						if (DreamMagazineView.channelList.size() * DreamMagazineView.columnWidth < (screenWidth - channelLabelWidth))
							DreamMagazineView.shiftX = 0;
					}
					// Any drag clears the selection and closes the action bar.
					DreamMagazineView.this.selectedEvent = null;
					clearSelection();
					DreamMagazineView.this.invalidate();
				}
				break;
			case 1:
				// Less than 10 px of total shift on both axes counts as a tap, which leaves the
				// selection for handleTap; anything more clears it.
				float totalX = DreamMagazineView.this.downShiftX - DreamMagazineView.shiftX;
				DreamMagazineView.this.flingOffsetY = (DreamMagazineView.this.downShiftY - DreamMagazineView.shiftY);
				if (Math.abs(totalX) < 10.0F && Math.abs(DreamMagazineView.this.flingOffsetY) < 10.0F) {
					// Click
				} else
					clearSelection();


				DreamMagazineView.this.downX = -1;
				DreamMagazineView.this.downY = -1;
				// The axis is kept for scrollRunnable, and the drag state is reset for the next
				// touch.
				DreamMagazineView.this.lastDragDirection = DreamMagazineView.this.dragDirection;
				DreamMagazineView.this.dragDirection = -1;
		}

		this.gestureDetector.onTouchEvent(pEvent);

		return true;
	}

	/**
	 * Changes the caller's calendar in place and keeps it as startDate. It moves back by the
	 * channel bar minutes plus one hour, as the constructor does, then resets the vertical shift
	 * and reruns initView, which reloads the data.
	 */
	public void setCurrentDate(Calendar cal) {
		cal.add(Calendar.MINUTE, -((channelBarHeight / minuteWidth) + 60));
		startDate = cal;
		DreamMagazineView.currentDate = (Calendar) cal.clone();
		DreamMagazineView.currentDate.add(Calendar.MILLISECOND, AppController.getTimeZoneOffset() * -1);
		shiftY = 0;
		initView(startDate.getTime(), DreamMagazineView.selectedBouquet);
		invalidate();
	}


	/**
	 * Largest horizontal scroll: total column width minus the visible area, plus one column.
	 * Example: 40 channels of 300 px, width 1080, labels 50 give 12000 - 1030 + 300 = 11270.
	 */
	private int getLimitX() {
		return (channelList.size() * columnWidth) - (screenWidth - channelLabelWidth) + columnWidth;
	}

	public Calendar getCurrentDate() {
		return currentDate;
	}

	public Calendar getNowDate() {
		return nowDate;
	}


	public ServiceList getSelectedBouquet() {
		return selectedBouquet;
	}

	public EpgEvent getSelectedEvent() {
		return selectedEvent;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}


	@Override
	public final void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
	}

	/**
	 * Read by EpgLoadTask to find which columns are visible.
	 */
	public float getShiftX() {
		return shiftX;
	}

	public float getShiftY() {
		return shiftY;
	}

	public int getVisibleMinutes() {
		return visibleMinutes;
	}

	static {
		new CopyOnWriteArrayList<>();
		currentDate = null;
	}

}
