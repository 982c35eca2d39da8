/*
 * Draws a scrollable EPG grid with one row per channel of the selected bouquet and each event
 * placed along a time axis at 12 pixels per minute, beside a fixed picon or name column and under
 * a time header. The horizontal position is kept in scrollX relative to viewDate, and the vertical
 * position in the static scrollY; onTouchEvent moves them, while the gesture listener and
 * ScrollRunnable handle taps and flings. Each onDraw derives currentDate from scrollX. When the
 * view leaves the loaded time span or row window, it starts a LoadEventsTask that reads events
 * from the database on a thread pool and replaces the static channelList. A tap resolves a row and
 * a minute to an event, then opens a dialog, a detail location or a contextual action bar, as the
 * preference says.
 */
package de.zenrotec.dreamepg.epgtimeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import app.epg.list.EventCursorAdapter;
import epg.timeline.WeakContextHolder;
import app.epg.AppController;
import app.database.DatabaseHelper;
import de.zenrotec.dreamepg.player.R;
import app.data.EventDetailFragment;
import app.dialog.EventDialogFragment;
import app.util.DateFormatter;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.task.DataUpdateTask;
import app.task.PiconDownloadTask;
import app.task.TaskManager;
import app.task.ZapTask;
import app.timers.TimerEntry;
import app.util.DateParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DreamTimelineView extends View {
	/**
	 * Rows of the grid, shared by every instance because the field is static. Row i is drawn at
	 * headerHeight + scrollY + i * rowHeight. LoadEventsTask swaps the whole content from its
	 * background thread, and onDraw and handleClick index it by row.
	 */
	public static final CopyOnWriteArrayList<WeakContextHolder> channelList = new CopyOnWriteArrayList<>();
	/**
	 * Up to four lanes of timer bars for the header timer line, built by loadTimers and drawn by
	 * drawHeader at 7 pixel vertical steps.
	 */
	public static final CopyOnWriteArrayList<WeakContextHolder> timerChannels = new CopyOnWriteArrayList<>();
	public static View activeView;
	public static boolean touched = false;
	/**
	 * Row and header sizes are static. initialize overwrites them from preferences and the screen,
	 * so these initial values only matter before the first initialize.
	 */
	public static int rowHeight = 117;
	public static int headerHeight = 40;
	/**
	 * Vertical scroll offset in pixels, always zero or negative once onTouchEvent clamps it. It is
	 * static, so a newly created view starts at the row position of the previous one, and
	 * LoadEventsTask reads it to pick its row window.
	 */
	public static float scrollY = 0;
	public static int channelWidth = 145;
	public static int viewWidth;
	public static int viewHeight;
	/**
	 * Start time at the left edge of the event area. Being static, it lets the constructor restore
	 * the last viewed time when the view is created again.
	 */
	public static Calendar currentDate = null;
	public static ServiceList selectedBouquet;
	public static int dateTextY = headerHeight - 15;
	public Integer timelineHeight = 1;
	public Context context;
	public ActionMode actionMode;
	public int toolbarColor, textColor, backgroundColor, drawColor, dividerColor, pastColor, linesColor, recordColor, favColor, selectedColorValue, currentColor;
	/**
	 * Axis chosen by the current drag: -1 none yet, 0 horizontal, 1 vertical. On finger up it is
	 * copied into flingAxis so that a fling moves only that axis.
	 */
	public int scrollAxis = -1;
	public int lineOffset;
	public int iconSize;
	public int invertedTextColor;
	public int piconBackgroundColor;
	public Bitmap timerBitmap, movieBitmap, movieSelectedBitmap, timerJustPlayBitmap, timerOfflineBitmap;
	/**
	 * Pixel shift applied to header time labels so that their text starts left of the tick they
	 * belong to. updateMetrics sets it to 10dp.
	 */
	public int timeOffset = 0;
	public int flingAxis = -1;
	public Calendar viewDate, nowDate;
	public boolean darkTheme;
	public boolean useShortDate = false;
	public boolean usePicons = false;
	public boolean showMovies;

	public Typeface regularTypeface;
	public Typeface boldTypeface;
	public Rect channelRect;
	public Rect headerRect;

	public int fontLevel;

	public int smallTextSize = 19;
	public int mediumTextSize = 23;
	public int tinyTextSize = 18;

	public boolean showDescription;
	public boolean showTimerline;

	public String loadingText;
	public String noDataText = "";

	public boolean loading = false;
	public OverScroller scroller;
	public boolean forceSync;

	public int primeColor;
	public String lastDateText;

	public float scale = 1;

	public final CopyOnWriteArrayList<String> epgUpdatedIds = new CopyOnWriteArrayList<>();

	// Visible area
	public long loadedStart = 0;
	/**
	 * One-based row indices covered by the last completed load. onDraw compares the visible rows
	 * against them to decide whether to reload.
	 */
	public int loadedFrom = 1, loadedTo = 20;
	/**
	 * Milliseconds that currentDate may move away from loadedStart, in either direction, before
	 * onDraw reloads. updateMetrics derives the value from the visible width.
	 */
	public long rangeBefore, rangeAfter;
	public LoadEventsTask loadTask;
	public int timeZoneOffset;

	public DreamTimelineView(Context context, AttributeSet attrs) {
		super(context);

		if (!isInEditMode()) {
			this.context = context;

			viewDate = Calendar.getInstance();
			// Position to the left
			int screenWidth = AppController.getInstance(context).getScreenWidth();
			// Half the width of the event area, converted to minutes at 12 pixels per minute, so
			// the current time lands near the middle. Example: screen 1080 and channelWidth 145
			// give (935 / 2) / 12 = 38 minutes earlier.
			int offset = ((screenWidth - channelWidth) / 2) / 12;
			viewDate.add(Calendar.MINUTE, -offset);
			// A date left by an earlier instance wins over "now", so recreating the view keeps the
			// time the user was looking at.
			if (currentDate != null) {
				viewDate = (Calendar) (currentDate.clone());
			}

			if (selectedBouquet == null)
				if (AppController.getInstance(context)
						.getBouquets().size() > 0)
					selectedBouquet = AppController.getInstance(context).getBouquets().get(0);

			scrollX = 0;
			initialize(viewDate.getTime(), selectedBouquet);
		}
	}

	/**
	 * Turns a tap position into an action. Taps on the header are ignored, taps in the channel
	 * column act on the row's service, and taps in the event area select the event under the
	 * finger and run the configured event action.
	 */
	public static void handleClick(DreamTimelineView view, float x, float y, boolean longClick, boolean doubleClick) {
		if (y < headerHeight) {
			return;
		}

		if (x < channelWidth) {

			// Row under the finger after undoing the vertical scroll. Example: headerHeight 60,
			// scrollY -234, rowHeight 117 and y 300 give (300 - 60 + 234) / 117 = 4, the fifth
			// row.
			int idx = (int) ((y - headerHeight - scrollY) / rowHeight);
			if (channelList.size() > idx && idx >= 0) {
				WeakContextHolder channel = channelList.get(idx);
				String timelineClickHandling = "";
				if (longClick) {
					timelineClickHandling = Preferences.init(view.context).getString2("picon_long_click", "2");
				} else {
					timelineClickHandling = Preferences.init(view.context).getString2("picon_short_click", "1");
				}
				// Preference value "1" passes the service to saveLocations, "2" queues a ZapTask,
				// "3" streams the service, and any other value does nothing. The defaults are "1"
				// for short taps and "2" for long ones.
				if ("1".equals(timelineClickHandling)) {
					ServiceItem service = AppController.getInstance(view.context).findServiceByNameOrRef(null, channel.title);
					if (service != null) {
						AppController.getInstance(view.context).saveLocations(service, "SHOW_SINGLE_VIEW_SERVICE");
					}
				} else if ("2".equals(timelineClickHandling)) {
					ServiceItem service = AppController.getInstance(view.context).findServiceByNameOrRef(null, channel.title);
					if (service != null) {
						TaskManager.getInstance(AppController.getInstance(view.context).getActivity()).addTask(new ZapTask("Zap to " + service.serviceName, 2, service, true));
					}
				} else if ("3".equals(timelineClickHandling)) {
					ServiceItem service = AppController.getInstance(view.context).findServiceByNameOrRef(null, channel.title);
					if (service != null) {
						AppController.getInstance(view.context).streamService(service, AppController.getInstance(view.context).getActivity());
					}
				}
			}
		} else {
			EpgEvent oldSelection = view.selectedEvent;
			int idx = (int) ((y - headerHeight - scrollY) / rowHeight);
			if (channelList.size() > idx && idx >= 0) {
				WeakContextHolder channel = channelList.get(idx);
				Date selectionDate = new Date();
				// Time at the left edge of the event area. The pixel scroll is turned into whole
				// minutes with integer division by 12, the same way onDraw derives currentDate.
				selectionDate.setTime(view.viewDate.getTimeInMillis() + (Math.round(view.scrollX) * -1) / 12 * 60 * 1000);

				// Adds the tapped column as minutes. Example: x 635 with channelWidth 275 adds
				// round(360 / 12) = 30 minutes.
				Date date = DateParser.add(selectionDate, Calendar.MINUTE, Math.round((x - channelWidth) / (float) 12));

				int offset = view.timeZoneOffset;

				EpgEvent selected = null;
				// Takes the first event whose start and end, shifted by the time zone offset like
				// in onDraw, strictly enclose the tapped time. Events without a start are skipped.
				// A tap exactly on a boundary or in a gap selects nothing.
				for (final EpgEvent e : channel.items) {
					if (e.startTime == null) {
						continue;
					}
					if (e.startTime.getTime() + offset < date.getTime()) {
						if (e.endTime != null && ((e.endTime.getTime() + offset) > date.getTime())) {
							selected = e;
							break;
						}
					}
				}
				view.selectedEvent = selected;

				// eventpopup_click decides the tap action: 0 shows the popup dialog, 1 passes the
				// event under SHOW_DETAILVIEW, and 2 uses the contextual action bar. The default
				// is 1.
				int defaultEventAction = Preferences.getInstance().getInt2(1, "eventpopup_click");

				// Only a newly selected event reaches this branch. While MainActivity.busy is set,
				// an open EventDetailFragment is switched to the new event instead of opening
				// anything.
				if (view.selectedEvent != null && !view.selectedEvent.isSameEvent(oldSelection)) {
					// Show options dialog
					if (MainActivity.busy) {
						if (MainActivity.currentFragment instanceof EventDetailFragment) {
							((EventDetailFragment) MainActivity.currentFragment).setEvent(view.selectedEvent);
							AppController.getInstance(view.context).saveLocations(view.selectedEvent, "SHOW_DETAILVIEW");
						}
					} else if (doubleClick) {
						// Show detail view directly
						AppController.getInstance(view.context).saveLocations(view.selectedEvent, "SHOW_DETAILVIEW");
					} else if (view.actionMode == null) {
						if (defaultEventAction == 2) {
							EpgEvent event = view.selectedEvent;
							if (view.actionMode != null) {
								view.actionMode.finish();
							}
							AppController.log("Showing contextual actionbar for event: " + event.getTitle(), false, false, false);
							view.setActivated(true);
							activeView = view;
							if (view.actionMode == null && AppController.getInstance(view.context).getActivity() instanceof MainActivity) {
								view.actionMode = ((MainActivity) AppController.getInstance(view.context).getActivity()).startSupportActionMode(view.actionCallback);
							}
							EventCursorAdapter.updateMenu(view, event, view.getContextualMenuObject(), view.getContext(), null);
						}
					} else {
						if (defaultEventAction == 2) {
							EventCursorAdapter.updateMenu(view, view.selectedEvent, view.getContextualMenuObject(), view.getContext(), null);
						}
					}
				} else {
					// Tapping the already selected event again in action bar mode ends the action
					// mode and clears the selection, which makes the tap a toggle.
					if (view.selectedEvent != null && view.selectedEvent.isSameEvent(oldSelection)) {
						if (defaultEventAction == 2) {
							view.clearSelectionState();
						}
					}
				}

				// This runs for new and repeated selections alike, so modes 0 and 1 open the
				// dialog or detail location on every tap of an event, except for double taps and
				// while busy.
				if (view.selectedEvent != null && !MainActivity.busy && !doubleClick) {
					AppController.getInstance(view.getContext()).showHelpOnce(2, AppController.getInstance(view.context).getActivity(), R.string.help_timeline_click);

					if (defaultEventAction == 0) {
						// Show popup dialog
						EventDialogFragment fragment = new EventDialogFragment();
						fragment.event = view.selectedEvent;
						try {
							fragment.show(AppController.getInstance(view.context).getActivity().getFragmentManager(), "fragment_event_dialog");
						} catch (Exception e) {
						}
					} else if (defaultEventAction == 1) {
						AppController.getInstance(view.context).saveLocations(view.selectedEvent, "SHOW_DETAILVIEW");
					}
				}
			}
			view.invalidate();
		}
	}

	public static void handleFling(DreamTimelineView view, int velocityX, int velocityY) {
		view.scroller.forceFinished(true);

		final int maxH = Math.max(0, view.getLimitY());

		// OverScroller works in positive coordinates, so both scroll offsets are negated. X is
		// unbounded, Y runs from 0 to the row limit with 500 pixels of vertical overscroll, and
		// ScrollRunnable copies the result back.
		view.scroller.fling(Float.valueOf(view.scrollX).intValue() * -1, Float.valueOf(scrollY).intValue() * -1, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, maxH, 0, 500);
		ViewCompat.postInvalidateOnAnimation(view);
		view.removeCallbacks(view.scrollRunnable);
		view.post(view.scrollRunnable);
	}

	/**
	 * Returns null for null or empty text and otherwise parses with the database's configured date
	 * format. A malformed value throws ParseException, which LoadEventsTask catches to skip the
	 * row.
	 */
	public static Date parseDate(String normalizedEventStart) throws ParseException {
		Date dateStart = null;

		if (normalizedEventStart != null && normalizedEventStart.length() > 0) {
			dateStart = DateParser.parse(normalizedEventStart, DatabaseHelper.getDateTimeParser().parser.format);
		}

		return dateStart;
	}

	/**
	 * fontLevel is paired, so levels -2/-1, 0/1 and so on share a size, scaled by the display's
	 * scaled density. Example: level 3 at scale 2.0 gives 24 pixels. Levels outside -2 to 9 fall
	 * back to tinyTextSize, which is already scaled.
	 */
	private float getDescTextSize() {
		switch (fontLevel) {
			case -2:
			case -1:
				return 7 * scale;
			case 0:
			case 1:
				return 9 * scale;
			case 2:
			case 3:
				return 12 * scale;
			case 4:
			case 5:
				return 12 * scale;
			case 6:
			case 7:
				return 14 * scale;
			case 8:
			case 9:
				return 16 * scale;
			default:
				return tinyTextSize;
		}
	}

	/**
	 * Same pairing as the description size, one step larger. Example: level 3 at scale 2.0 gives
	 * 32 pixels. Unknown levels use mediumTextSize.
	 */
	private float getTitleTextSize() {
		switch (fontLevel) {
			case -2:
			case -1:
				return 11 * scale;
			case 0:
			case 1:
				return 14 * scale;
			case 2:
			case 3:
				return 16 * scale;
			case 4:
			case 5:
				return 18 * scale;
			case 6:
			case 7:
				return 20 * scale;
			case 8:
			case 9:
				return 22 * scale;
			default:
				return mediumTextSize;
		}
	}

	/**
	 * The odd member of each fontLevel pair, plus -1, selects the bold face. That is how one
	 * preference encodes both size and weight.
	 */
	private Typeface getTitleTypeFace() {
		Typeface typefaceTitle = regularTypeface;
		if (fontLevel == 1 || fontLevel == 3 || fontLevel == 5 || fontLevel == 7 || fontLevel == 9 || fontLevel == -1) {
			typefaceTitle = boldTypeface;
		}
		return typefaceTitle;
	}

	/**
	 * Paints the header band over the top of the grid: an optional timer line, a divider, the date
	 * for c_time at the left, and a time label with a tick every 30 minutes (360 pixels). Label
	 * positions are aligned to the first half or full hour after c_time.
	 */
	public final void drawHeader(Canvas canvas, int y, Calendar c_time) {
		int minutes = 0;

		// Round date up to 30m
		Calendar cal = Calendar.getInstance(AppController.getConfiguredTimeZone());
		cal.setTime(c_time.getTime());
		int m = cal.get(Calendar.MINUTE);

		// Example: at 14:10, m is 10, so cal becomes 14:30 and minutes is 20. At 14:45 it becomes
		// 15:00 with minutes 15. At an exact hour or half hour nothing moves and minutes stays 0.
		if (m > 30) {
			// Round up to full hour
			cal.set(Calendar.MINUTE, 0);
			cal.add(Calendar.HOUR_OF_DAY, 1);
			minutes = 60 - m;
		} else if (m > 0) {
			// Round up to half hour
			cal.set(Calendar.MINUTE, 30);
			minutes = 30 - m;
		}

		paint.setColor(toolbarColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(headerRect, paint);

		paint.setColor(textColor);

		if (showTimerline) {

			paint.setColor(linesColor);
			canvas.drawLine(0, y - lineOffset, viewWidth, y - lineOffset, paint);

			paint.setTextSize(smallTextSize);
			paint.setTypeface(regularTypeface);

			canvas.drawLine(channelWidth, y - lineOffset, channelWidth, y - 1, paint);

			paint.setColor(textColor);

			int offset = (viewWidth - channelWidth) / 12;

			Calendar c_timetemp = Calendar.getInstance(AppController.getConfiguredTimeZone());
			c_timetemp.setTime(c_time.getTime());
			c_timetemp.add(Calendar.MINUTE, offset);

			int yy = 4;

			paint.setColor(recordColor);
			paint.setStrokeWidth(4);
			paint.setAlpha(125);

			// Each lane is drawn 7 pixels below the previous one at half alpha. The inner loop
			// stops at the first bar that begins past the right edge, which relies on each lane's
			// entries being in start order.
			for (WeakContextHolder channel : timerChannels) {
				ArrayList<EpgEvent> events = channel.items;
				for (final EpgEvent e : events) {
					if (e.startTime == null) {
						continue;
					}
					long diffInMS = (e.startTime.getTime() - c_time.getTimeInMillis());
					// Bar start in pixels from the left edge of the event area. Unlike event rows,
					// no time zone offset is added here. Example: a timer starting 45 minutes
					// after c_time gives 45 * 12 = 540.
					int diff = Math.round(((float) diffInMS / 1000f / (float) 60)) * 12;

					int x1 = diff + channelWidth;
					if (x1 > viewWidth) {
						break;
					}
					int xStart = x1;
					if (x1 < channelWidth) {
						xStart = channelWidth;
					}

					int x2 = x1 + ((e.duration / 60) * 12);

					// Drops bars that lie wholly left of the column edge and bars that start at or
					// past the right edge. A bar that starts left of the edge and ends exactly at
					// or before the right edge is also skipped, while one reaching strictly past
					// both edges is drawn.
					if (((x1 <= channelWidth && (x2 <= channelWidth || x2 >= viewWidth)) || (x1 >= viewWidth))
							&& !(x1 < channelWidth && x2 > viewWidth)) {
						continue;
					} else {
						if ("1".equals(e.favorite))
							paint.setColor(favColor);
						else
							paint.setColor(recordColor);
						canvas.drawLine(xStart, y + yy - lineOffset, x2, y + yy - lineOffset, paint);
					}
				}
				yy += 7;
			}
			paint.setAlpha(255);
			paint.setStrokeWidth(1);

		}

		paint.setTypeface(boldTypeface);
		{
			paint.setColor(linesColor);
			paint.setAlpha(255);
			canvas.drawLine(0, y - 1, viewWidth, y - 1, paint);
		}

		String currentDate = "";

		paint.setColor(textColor);
		paint.setTextSize(13 * scale);

		// Formatters are created once, lazily, and kept in static fields of DatabaseHelper. The
		// short pattern is used where AppController asks for HD icons.
		if (useShortDate) {
			if (DatabaseHelper.dateFormat == null) {
				String pattern = DatabaseHelper.getTimePattern(2);
				DatabaseHelper.dateFormat = DateFormatter.create(AppController.getConfiguredTimeZone(), DatabaseHelper.getLocale(), pattern);
			}
			currentDate = DatabaseHelper.dateFormat.format(c_time.getTime());
		} else {
			if (DatabaseHelper.dateFormat2 == null) {
				String pattern = DatabaseHelper.getTimePattern(11);
				DatabaseHelper.dateFormat2 = DateFormatter.create(AppController.getConfiguredTimeZone(), DatabaseHelper.getLocale(), pattern);
			}
			currentDate = DatabaseHelper.dateFormat2.format(c_time.getTime());
		}
		canvas.drawText(currentDate, 15, dateTextY, paint);

		// Reports the shown date only when its text changes, not on every frame. The first draw
		// always reports because lastDateText starts null.
		if (!currentDate.equals(lastDateText)) {
			AppController.getInstance(context).saveLocations(currentDate, "TIMELINE_CURRENTDATE_CHANGED");
			lastDateText = currentDate;
		}

		// One label per 360 pixels of event area, plus one. start is the x of the first aligned
		// half hour, minus 12 pixels. Example: minutes 20 gives 228.
		int times = ((viewWidth - channelWidth) / 360) + 1;
		float start = (minutes * 12) - 12;

		for (int i = 0; i < times; i++) {
			// The first label is skipped when it would sit within 20 pixels of the channel column.
			// Example: at exactly 14:00, start is -12, so the first label drawn is 14:30.
			if (i > 0 || start > 20) {
				if (DatabaseHelper.dateFormatE == null) {
					String pattern = DatabaseHelper.getTimePattern(1);
					DatabaseHelper.dateFormatE = DateFormatter.create(AppController.getConfiguredTimeZone(), DatabaseHelper.getLocale(), pattern);
				}
				String dateTimeString = DatabaseHelper.dateFormatE.format(cal.getTime());
				canvas.drawText(dateTimeString, (float) (i * 360) + start + channelWidth - timeOffset, dateTextY, paint);
			}
			cal.add(Calendar.MINUTE, 30);
		}

		paint.setColor(linesColor);
		for (int i = 0; i < times; i++) {
			if (i > 0 || start > 20) {
				canvas.drawLine((float) (i * 360) + start + channelWidth, dateTextY + 5, (float) (i * 360) + start + channelWidth, y, paint);
			}
		}
	}

	/**
	 * Finishing the action mode calls onDestroyActionMode, which nulls actionMode before calling
	 * back here, so the nested call does not finish it twice. The selection survives while
	 * MainActivity.busy is set.
	 */
	public final void clearSelectionState() {
		// Deselect
		if (actionMode != null) {
			actionMode.finish();
		}
		if (!MainActivity.busy) {
			selectedEvent = null;
		}
	}

	/**
	 * Routes detected gestures to the static handlers. Drag scrolling itself happens in
	 * onTouchEvent, so onScroll only consumes the event.
	 */
	public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			AppController.log("DoubleClick", false, false, false);
			// A double tap passes longClick as true, so a double tap on the channel column uses
			// the long click preference, while in the event area it goes straight to the detail
			// location.
			handleClick(DreamTimelineView.this, e.getX(), e.getY(), true, true);

			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Touching down stops any running fling at its current position.
			scroller.forceFinished(true);
			ViewCompat.postInvalidateOnAnimation(DreamTimelineView.this);
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			AppController.log("LongClick", false, false, false);
			handleClick(DreamTimelineView.this, e.getX(), e.getY(), true, false);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float dx, float dy) {

			// The velocities are negated to match the negated scroller coordinates in handleFling.
			handleFling(DreamTimelineView.this, (int) -dx, (int) -dy);

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			AppController.log("SingleClick", false, false, false);
			handleClick(DreamTimelineView.this, e.getX(), e.getY(), false, false);

			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float disX, float disY) {
			return true;
		}
	}

	public final GestureHandler gestureHandler = new GestureHandler();

	/**
	 * Drives the contextual action bar opened from handleClick in mode 2. The menu comes from
	 * menu_actionbar_timeline, and its items are acted on by the activity's options handler.
	 */
	public final class ActionCallback implements ActionMode.Callback {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Every item except the web search one is forwarded to the activity and then ends the
			// selection. The web search item returns false and leaves the mode open.
			if (!(item != null && item.getItemId() == R.id.menu_searchweb)) {
				boolean result = AppController.getInstance(context).getActivity().onOptionsItemSelected(item);
				clearSelectionState();
				return result;
			}
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			AppController.log("DEBUG: onCreateActionMode", false, false, false);
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_actionbar_timeline, menu);
			return true;
		}

		/**
		 * Clears actionMode first so that clearSelectionState does not finish the mode again. It
		 * then deactivates the static activeView set when the mode was started.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			AppController.log("DEBUG: onDestroyActionMode", false, false, false);
			actionMode = null;
			activeView.setActivated(false);
			clearSelectionState();
			invalidate();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
	}

	public final ActionCallback actionCallback = new ActionCallback();

	public final ScrollRunnable scrollRunnable = new ScrollRunnable();

	public TextPaint titlePaint, selectedTitlePaint, descPaint, selectedDescPaint, channelPaint;
	public final Paint paint = new Paint();

	public EpgEvent selectedEvent;

	public final HashSet requestedPicons = new HashSet<>();

	public float scrollX = 0;
	public float touchStartX = -1, touchStartY = -1;
	public float scrollYDelta = -1;
	public float downScrollX = -1, downScrollY = -1;

	public int primeTimeSetting = 1215;
	public int visibleMinutes;

	public int getVisibleMinutes() {
		return visibleMinutes;
	}

	/**
	 * Jumps to a new left edge time by resetting the horizontal scroll. initialize reads all
	 * settings again and starts a fresh load.
	 */
	public void setCurrentDate(Calendar timeDate) {

		viewDate = timeDate;
		currentDate = timeDate;

		scrollX = 0f;

		initialize(timeDate.getTime(), selectedBouquet);
		invalidate();
	}

	public final void updateMetrics() {

		viewWidth = AppController.getInstance(context).getScreenWidth();
		viewHeight = AppController.getInstance(context).getContentHeight();

		// Allows a shift of 18 hours, which is the half span queried by LoadEventsTask, minus the
		// visible hours rounded up. Example: width 1920 and channelWidth 275 give 1645 / 720 = 2,
		// so 18 - 3 = 15 hours, or 54,000,000 ms.
		rangeAfter = 18 - (Float.valueOf((viewWidth - channelWidth) / 720f).intValue() + 1);
		rangeAfter = rangeAfter * 60 * 60 * 1000;
		rangeBefore = rangeAfter;

		timeOffset = AppController.dpToPx(10);
	}

	/**
	 * Largest allowed downward scroll, with three extra rows of room below the last channel.
	 * Example: 40 rows of 117, viewHeight 1000 and header 60 give 4680 - 940 + 351 = 4091. The
	 * value can be negative when few rows exist.
	 */
	private int getLimitY() {
		int maxH = channelList.size() * rowHeight - (viewHeight - headerHeight);
		maxH += rowHeight * 3;
		return maxH;
	}

	private Typeface getTypeFaceDefault() {
		return regularTypeface;
	}

	public Calendar getCurrentDate() {
		return currentDate;
	}

	public Calendar getNowDate() {
		return nowDate;
	}

	public int getScreenHeight() {
		return viewHeight;
	}

	public ServiceList getSelectedBouquet() {
		return selectedBouquet;
	}

	public EpgEvent getSelectedEvent() {
		return selectedEvent;
	}

	public float getShiftY() {
		return DreamTimelineView.scrollY;
	}

	/**
	 * Keeps applying the scroller's position to the fling axis every 10 ms until
	 * computeScrollOffset reports the fling finished. Only the axis recorded in flingAxis moves.
	 */
	public final class ScrollRunnable implements Runnable {

		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				if (flingAxis == 0)
					scrollX = scroller.getCurrX() * -1;
				else if (flingAxis == 1) {
					DreamTimelineView.scrollY = scroller.getCurrY() * -1;
				}

				ViewCompat.postInvalidateOnAnimation(DreamTimelineView.this);
				postDelayed(this, 10);
			}
		}
	}

	/**
	 * Reads every display preference and theme value, sizes the columns and rows, and builds the
	 * paints, gesture detector and scroller before calling refreshData. It has to run before
	 * onDraw, which depends on all of these fields.
	 */
	public final void initialize(Date date, ServiceList serviceList) {
		AppController.log("initializeView", false, false, false);

		int fontLevelDef = 2;
		int heightDef = 0;
		if (AppController.getInstance(getContext()).isLegacyDevice()) {
			fontLevelDef = 8;
		}
		if (!AppController.getInstance(getContext()).isLegacyDevice()) {
			heightDef = 1;
		}

		if (AppController.getInstance(context).shouldUseHdIcon()) {
			useShortDate = true;
		} else {
			useShortDate = false;
		}

		// Text sizes scale with the system's scaled density. A density of exactly 1 is treated as
		// 1.2.
		scale = (Resources.getSystem().getDisplayMetrics().scaledDensity);
		if (scale == 1) {
			scale = 1.2f;
		}

		smallTextSize = (int) (10 * scale);
		mediumTextSize = (int) (12 * scale);
		tinyTextSize = (int) (9 * scale);

		fontLevel = Preferences.getInstance().getInt2(fontLevelDef, "timeline_font");

		timelineHeight = Preferences.getInstance().getInt2(heightDef, "timeline_height");

		showDescription = Preferences.getInstance().getBoolean2("timeline_desc", AppController.getInstance(getContext()).isLegacyDevice());
		showTimerline = Preferences.getInstance().getBoolean2("check_show_timerline", false);

		showMovies = Preferences.getInstance().getBoolean2("check_show_movie", true);

		timeZoneOffset = AppController.getTimeZoneOffset();

		// Calculate channel width
		if (AppController.getInstance(context).shouldUseLargePicons()) {
			// Large picon layout: the column is the widest known picon plus 55 pixels of margin,
			// capped at 455. It stays at 275 until maxPiconWidthUpdated is set, and never exceeds
			// a fifth of the screen.
			channelWidth = 275;

			long maxPiconWidth = Preferences.init(context).getLong2("maxPiconWidth", 0);
			if (maxPiconWidth > 0)
				channelWidth = (int) maxPiconWidth + 55;
			if (channelWidth > 455)
				channelWidth = 455;
			if (!Preferences.init(context).getBoolean2("maxPiconWidthUpdated", false))
				if (channelWidth > 275)
					channelWidth = 275;

			int maxChannelWidth = (int) (AppController.getInstance(getContext()).getScreenWidth() / 5);
			if (channelWidth > maxChannelWidth)
				channelWidth = maxChannelWidth;

			rowHeight = getRowHeight(true);

			// Keeps the column from being wider than a picon that fits the row height at a 1.7
			// aspect ratio allows. Example: rowHeight 145 with a 455 column gives 400 / 1.7 = 235
			// > 145, so the column becomes (int) (246.5 + 55) = 301.
			if ((((double) (channelWidth - 55)) / 1.7) > rowHeight)
				channelWidth = (int) (rowHeight * 1.7 + 55);

			if (!Preferences.getInstance().getBoolean2("check_usepicons", true))
				channelWidth = maxChannelWidth;

		} else {
			// Compact layout: the picon width plus margin is clamped between 165 and 275 pixels,
			// limited to 165 until maxPiconWidthUpdated is set, and also capped at a fifth of the
			// screen.
			channelWidth = AppController.dpToPx(80);
			long maxPiconWidth = Preferences.init(context).getLong2("maxPiconWidth", 0);
			if (maxPiconWidth > 0)
				channelWidth = (int) maxPiconWidth + 55;
			if (channelWidth > 275)
				channelWidth = 275;
			if (channelWidth < 165)
				channelWidth = 165;

			if (!Preferences.init(context).getBoolean2("maxPiconWidthUpdated", false))
				if (channelWidth > 165)
					channelWidth = 165;

			int maxChannelWidth = (int) (AppController.getInstance(getContext()).getScreenWidth() / 5);
			if (channelWidth > maxChannelWidth)
				channelWidth = maxChannelWidth;

			rowHeight = getRowHeight(false);

			if (!Preferences.getInstance().getBoolean2("check_usepicons", true))
				channelWidth = maxChannelWidth;
		}

		// The timer line needs a taller header, at least 50 pixels, to fit up to four lanes of
		// bars under the time labels.
		if (showTimerline) {
			headerHeight = AppController.dpToPx(40);
			dateTextY = headerHeight - AppController.dpToPx(30);
			if (headerHeight < 50) {
				headerHeight = 50;
				dateTextY = 15;
			}
		} else {
			headerHeight = AppController.dpToPx(24);
			dateTextY = headerHeight - AppController.dpToPx(10);
		}
		// The rows are only seeded from the bouquet when empty, so the list from an earlier load
		// survives while a new LoadEventsTask runs.
		if (channelList.size() == 0) {
			ArrayList<WeakContextHolder> channels = new ArrayList<>();
			if (serviceList != null) {
				serviceList.getServices();
				for (ServiceItem s : serviceList.playableServices) {
					if (s != null)
						channels.add(new WeakContextHolder(context, s.getReference(), s.serviceName));
				}
				channelList.addAll(channels);
			}
		}

		lineOffset = 30;
		iconSize = AppController.dpToPx(18);

		noDataText = context.getResources().getString(R.string.no_epg_data);
		loadingText = context.getResources().getString(R.string.loading_data);

		darkTheme = !AppController.getInstance(getContext()).resolveTheme(getContext()).startsWith("light");

		backgroundColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_timeline_background);
		if (Preferences.getInstance().getInt2(0, "picon_background_timeline") == 0)
			piconBackgroundColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_timeline_background_picon_default);
		else if (Preferences.getInstance().getInt2(0, "picon_background_timeline") == 1)
			piconBackgroundColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_timeline_background_picon_light);
		else
			piconBackgroundColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_timeline_background_picon_dark);

		toolbarColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_secondtoolbar);
		textColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.colorActionbarText);
		drawColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_timeline_draw);
		dividerColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_timeline_divider);
		linesColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_timeline_lines);
		recordColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_timeline_record);
		favColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_timeline_fav);
		selectedColorValue = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_timeline_selected);
		currentColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_timeline_current);
		primeColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_timeline_prime);
		invertedTextColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_timeline_inverted_text);
		pastColor = AppController.getInstance(getContext()).getTunerStatus(R.attr.color_timeline_past);

		DatabaseHelper.cachedBouquets = null;

		usePicons = Preferences.getInstance().getBoolean2("check_usepicons", true);

		// Registers this view with AppController as the current timeline view.
		AppController.getInstance(context).timelineView = this;

		timerBitmap = BitmapFactory.decodeResource(getResources(), AppController.getInstance(context).getThemeAttributeId(R.attr.icon_timeline_timer));
		timerJustPlayBitmap = BitmapFactory.decodeResource(getResources(), AppController.getInstance(context).getThemeAttributeId(R.attr.icon_timeline_timer_justplay));
		timerOfflineBitmap = BitmapFactory.decodeResource(getResources(), AppController.getInstance(context).getThemeAttributeId(R.attr.icon_timeline_timer_offline));
		movieBitmap = BitmapFactory.decodeResource(getResources(), AppController.getInstance(context).getThemeAttributeId(R.attr.icon_timeline_movie));
		movieSelectedBitmap = BitmapFactory.decodeResource(getResources(), AppController.getInstance(context).getThemeAttributeId(R.attr.icon_timeline_movie_selected));

		regularTypeface = ResourcesCompat.getFont(context, R.font.roboto_medium);
		boldTypeface = ResourcesCompat.getFont(context, R.font.roboto_bold);

		updateMetrics();
		channelRect = new Rect(0, headerHeight, channelWidth, viewHeight);
		headerRect = new Rect(0, 0, viewWidth, headerHeight);

		nowDate = Calendar.getInstance(AppController.getConfiguredTimeZone());

		viewDate = Calendar.getInstance(AppController.getConfiguredTimeZone());
		viewDate.setTime(date);

		currentDate = Calendar.getInstance(AppController.getConfiguredTimeZone());
		currentDate.setTime(date);

		// One Paint is configured step by step and copied into each TextPaint, so each copy keeps
		// whatever colour, size and face the paint held at that moment.
		paint.setColor(drawColor);
		paint.setAntiAlias(true);

		paint.setTextSize(getTitleTextSize());
		paint.setTypeface(getTitleTypeFace());
		titlePaint = new TextPaint(paint);
		titlePaint.setAntiAlias(true);
		paint.setTextSize(smallTextSize);
		paint.setTypeface(boldTypeface);
		selectedTitlePaint = new TextPaint(paint);
		selectedTitlePaint.setAntiAlias(true);

		paint.setTextSize(15 * scale);
		paint.setTypeface(regularTypeface);
		channelPaint = new TextPaint(paint);
		channelPaint.setAntiAlias(true);

		paint.setTypeface(regularTypeface);
		paint.setTextSize(getDescTextSize());
		descPaint = new TextPaint(paint);
		descPaint.setAntiAlias(true);

		paint.setColor(invertedTextColor);
		selectedDescPaint = new TextPaint(paint);
		selectedDescPaint.setAntiAlias(true);

		paint.setTextSize(smallTextSize);
		paint.setTypeface(boldTypeface);

		paint.setTextSize(getTitleTextSize());
		paint.setTypeface(getTitleTypeFace());

		// At this point the paint carries invertedTextColor with the title size and face, so this
		// is the paint onDraw uses for titles on bright boxes in the dark theme.
		selectedTitlePaint = new TextPaint(paint);
		selectedTitlePaint.setAntiAlias(true);

		paint.setColor(drawColor);

		int textColorTmp = drawColor;

		// Channel names need contrast against the chosen picon background. Light backgrounds in a
		// dark theme and dark backgrounds in a light theme switch to the inverted text colour.
		if (Preferences.getInstance().getInt2(0, "picon_background_timeline") == 0) {
			textColorTmp = drawColor; // default
		} else if (Preferences.getInstance().getInt2(0, "picon_background_timeline") == 1) {
			if (darkTheme) {
				textColorTmp = invertedTextColor;  // light
			} else {
				textColorTmp = drawColor;  // light
			}
		} else {
			if (darkTheme) {
				textColorTmp = drawColor;  // dark
			} else {
				textColorTmp = invertedTextColor;    // dark
			}
		}
		channelPaint.setColor(textColorTmp);

		gestureDetector = new GestureDetectorCompat(context, gestureHandler);
		scroller = new OverScroller(context);

		// The stored prime time is an epoch value, reduced to minutes of the day in the configured
		// zone to compare with event times. Example: 21:00 gives 1260. The default of 1215 is the
		// same minutes-of-day form.
		long prime = Preferences.init(context).getLong2("prime_time", 0);
		if (prime > 0) {
			Calendar calendar = new GregorianCalendar(AppController.getConfiguredTimeZone());
			calendar.setTimeInMillis(prime);
			primeTimeSetting = (calendar.get(Calendar.HOUR_OF_DAY) * 60) + calendar.get(Calendar.MINUTE);
		}

		// Minutes that fit in the event area at 12 pixels per minute. Example: 1645 pixels give
		// 137.
		visibleMinutes = (viewWidth - channelWidth) / 12;

		refreshData();
	}

	public final void refreshNow() {
		nowDate = Calendar.getInstance(AppController.getConfiguredTimeZone());
		DatabaseHelper.cachedBouquets = null;
		invalidate();
	}

	public final void scrollToNow() {
		nowDate = Calendar.getInstance(AppController.getConfiguredTimeZone());

		int screenWidth = AppController.getInstance(context).getScreenWidth();
		int offset = ((screenWidth - channelWidth) / 2) / 12;

		nowDate.add(Calendar.MINUTE, -offset);

		setCurrentDate(nowDate);
	}

	/**
	 * Starts a load around currentDate unless one is running. An older task is cancelled, so its
	 * onPostExecute does not run, and the new one alone clears loading.
	 */
	public final void refreshData() {
		if (!loading) {
			loading = true;

			loadedStart = currentDate.getTimeInMillis();
			AppController.log("refreshData() " + currentDate.getTime(), false, false, false);
			// Reload events from selected bouquet

			if (loadTask != null) {
				loadTask.cancel(true);
			}

			loadTask = new LoadEventsTask(this, getContext(), selectedBouquet, currentDate);
			loadTask.executeOnExecutor(AppController.getInstance(getContext()).getThreadPool(), new Void[0]);
		}
		invalidate();
	}

	/**
	 * Spreads the timers over four lanes so that overlapping timers on different channels get
	 * separate bars. It runs inside LoadEventsTask, off the UI thread, and does nothing when the
	 * timer line is hidden.
	 */
	public final void loadTimers() {
		ArrayList<WeakContextHolder> timerChannelsTmp = new ArrayList<>();

		if (showTimerline) {
			CopyOnWriteArrayList<TimerEntry> timers = AppController.getInstance(getContext()).getTimers();
			WeakContextHolder channel1 = new WeakContextHolder(context, "Timer1", "Timer1");
			WeakContextHolder channel2 = new WeakContextHolder(context, "Timer2", "Timer2");
			WeakContextHolder channel3 = new WeakContextHolder(context, "Timer3", "Timer3");
			WeakContextHolder channel4 = new WeakContextHolder(context, "Timer4", "Timer4");

			timerChannelsTmp.add(channel1);
			timerChannelsTmp.add(channel2);
			timerChannelsTmp.add(channel3);
			timerChannelsTmp.add(channel4);

			for (TimerEntry timer : timers) {
				WeakContextHolder ch = channel1;

				// Look for overlaps
				int j = 0;
				// Tries lanes 1 to 4 in turn and moves on only while the lane already holds an
				// overlapping entry for another channel. If all four overlap, the timer stays in
				// lane 4, because the loop breaks with ch still on that lane.
				for (j = 1; j < 5; j++) {
					boolean overlap = false;
					for (EpgEvent event : ch.items) {
						// Check if this timer overlaps with an existing one

						if (timer.begin != null && timer.end != null && event.startTime != null && event.endTime != null
								&& !timer.getChannel().equals(event.getChannelRef())) {
							// Only partial overlaps are seen: the timer's end or begin has to fall
							// strictly inside an entry. A timer that covers an entry completely,
							// or matches its bounds, is not treated as overlapping.
							if ((timer.end.after(event.startTime) && timer.end.before(event.endTime))
									|| (timer.begin.after(event.startTime) && timer.begin.before(event.endTime))) {
								// Overlap
								overlap = true;
								break;
							}
						}
					}
					if (overlap) {
						if (j < 4) {
							ch = timerChannelsTmp.get(j);
						} else {
							break;
						}
					} else {
						break;
					}
				}

				// Timers whose timerId is 1 are never added to a lane. Other timers may move to a
				// later lane that already holds an overlapping entry from the same channel, so
				// those bars share a lane.
				boolean managed = timer.timerId == 1;
				// Look in following channels also
				if (!managed) {
					if (j < 4) {
						for (int k = j; k < 4; k++) {
							boolean found = false;
							for (EpgEvent event : timerChannelsTmp.get(k).items) {
								if (timer.begin != null && timer.end != null && event.startTime != null && event.endTime != null
										&& timer.getChannel().equals(event.getChannelRef())) {
									if ((timer.end.after(event.startTime) && event.endTime != null && timer.end.before(event.endTime))
											|| (timer.begin.after(event.startTime) && timer.begin.before(event.endTime))) {
										found = true;
										break;
									}
								}
							}
							if (found) {
								ch = timerChannelsTmp.get(k);
								break;
							}
						}
					}
					ch.items.add(timer.toTimer());
				}
			}

			// The shared list is replaced only after all four lanes are built.
			timerChannels.clear();
			timerChannels.addAll(timerChannelsTmp);
		}
	}

	/**
	 * Screen size may change with orientation, so the metrics and the header and column rectangles
	 * are computed again. channelWidth and rowHeight keep their values.
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateMetrics();
		channelRect = new Rect(0, headerHeight, channelWidth, viewHeight);
		headerRect = new Rect(0, 0, viewWidth, headerHeight);
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
	}


	public void setSelectedEvent(EpgEvent selectedEvent) {
		this.selectedEvent = selectedEvent;
	}

	public Menu getContextualMenuObject() {
		if (actionMode != null) {
			return actionMode.getMenu();
		}
		return null;
	}

	/**
	 * Paints one frame in layers: row lines and event boxes with text, the channel column over
	 * their left part, the now marker and past shading, and finally the header. Before drawing, it
	 * may start a reload when the view has moved outside the loaded data.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	public final void onDraw(Canvas canvas) {

		if (isInEditMode()) {
			return;
		}

		// Derives the left edge time from the drag in whole minutes. Example: viewDate 20:00 and
		// scrollX -730 give 730 / 12 = 60, so currentDate is 21:00. Dragging left makes scrollX
		// more negative and moves time forward.
		currentDate.setTimeInMillis(viewDate.getTimeInMillis() + (Math.round(scrollX) * -1) / 12 * 60 * 1000);

		long diff = nowDate.getTimeInMillis() - currentDate.getTimeInMillis();
		boolean outdated = false;

		if (!loading) {

			if (forceSync) {
				outdated = true;
				forceSync = false;
			} else {
				boolean h = true;

				// Horizontal check: the left edge time must stay within rangeBefore and rangeAfter
				// of the time the last load was centred on.
				if (loadedStart - rangeBefore <= currentDate.getTimeInMillis() && (loadedStart + rangeAfter) >= currentDate.getTimeInMillis()) {
				} else {
					h = false;
				}
				// Vertical check: the first and last visible rows must lie inside the loaded
				// window. Example: scrollY -1170, rowHeight 117 and viewHeight 1000 give rows 10
				// to 18, which pass against a window of 1 to 39.
				int sY = Float.valueOf(Math.abs(scrollY / rowHeight)).intValue();
				if (sY < 1)
					sY = 1;
				int eY = sY + Float.valueOf(Math.abs(viewHeight / rowHeight)).intValue();

				boolean v = true;
				if (sY >= loadedFrom && sY <= loadedTo && eY >= loadedFrom && eY <= loadedTo) {
				} else {
					v = false;
				}
				if (!h) {
					AppController.log("Need to sync data (horizontal)", false, false, false);
				}
				if (!v) {
					AppController.log("Need to sync data (vertical) " + sY + "/" + eY + " Last: " + loadedFrom + "/" + loadedTo,
							false, false, false);
				}
				if (!h || !v) {
					outdated = true;
				}
			}

			// Same restart as refreshData, with loading set first so that frames drawn before the
			// task finishes do not start another one.
			if (outdated) {
				// Start load task
				loading = true;
				loadedStart = currentDate.getTimeInMillis();
				AppController.log("onDraw() " + currentDate.getTime(), false, false, false);
				if (loadTask != null) {
					loadTask.cancel(true);
				}
				loadTask = new LoadEventsTask(this, getContext(), selectedBouquet, currentDate);
				loadTask.executeOnExecutor(AppController.getInstance(getContext()).getThreadPool(), new Void[0]);
			}
		}

		paint.setColor(linesColor);

		int i = 0;
		for (WeakContextHolder channel : channelList) {
			// Rows below the screen end the loop. Rows scrolled more than one row above the header
			// are counted but not drawn.
			if (headerHeight + scrollY + (rowHeight * i) > viewHeight) {
				break;
			}

			if ((headerHeight + scrollY + (rowHeight * i) > headerHeight)
					&& (headerHeight + scrollY + (rowHeight * i) < viewHeight)) {
				canvas.drawLine(0, headerHeight + scrollY + (rowHeight * i), viewWidth,
						headerHeight + scrollY + (rowHeight * i), paint);
			}
			if (headerHeight + scrollY + (rowHeight * i) < headerHeight - rowHeight
					|| headerHeight + scrollY + (rowHeight * i) >= viewHeight) {
				i++;
				continue;
			}
			final int top = (int) (headerHeight + scrollY + (rowHeight * i));
			int e = 0;
			boolean done = false;
			for (final EpgEvent event : channel.items) {
				// x1 is the event start in pixels, after the time zone offset. Example: an event
				// at 20:30 with currentDate 20:00 and channelWidth 275 gives 30 * 12 + 275 = 635.
				int diffM = Math.round(((float) (event.startTime.getTime() + (long) timeZoneOffset - currentDate.getTimeInMillis()) / 1000f / (float) 60)) * 12;

				int x1 = diffM + channelWidth;
				if (x1 > viewWidth) {
					break;
				}

				// Events starting left of the column edge are pushed 5 pixels further left.
				if (x1 < channelWidth) {
					x1 = x1 - 5;
				}
				int x2 = x1 + ((event.duration / 60) * 12);

				// Each box ends where the next event starts, so gaps in the data are absorbed into
				// the previous box. Only the last event uses its own duration. Example: a
				// 25-minute event followed by one starting 30 minutes later gets a 360 pixel box.
				if (e < channel.items.size() - 1) {
					diffM = Math.round(((float) (channel.items.get(e + 1).startTime.getTime() + (long) timeZoneOffset - currentDate.getTimeInMillis()) / 1000f / (float) 60)) * 12;
					x2 = diffM + channelWidth;
				}

				if (x1 > channelWidth && x1 < viewWidth) // Start
					canvas.drawLine(x1, top, x1, top + rowHeight, paint);

				if (e == channel.items.size() - 1 && x2 > channelWidth && x2 < viewWidth) // Stop
					canvas.drawLine(x2, top, x2, top + rowHeight, paint);

				boolean highlighted = false;

				// Item background
				boolean dimmed = false;
				boolean primeTime = false;
				boolean current = false;
				boolean timerViewActive = event.hasTimer;
				boolean justPlay = false;
				boolean abortView = false;
				boolean movieViewActive = false;

				if (showMovies && event.isMovie)
					movieViewActive = true;

				highlighted = darkTheme;

				// Selected
				if (selectedEvent != null && selectedEvent.isSameEvent(event)) {
					// The selected box is inset by 2 pixels and painted in the selection colour.
					// dimmed then suppresses the prime and current boxes, so the selection stays
					// visible.
					Rect boxRect = new Rect(x1 + 2, top + 2, x2 - 2, top + rowHeight - 2);
					paint.setColor(selectedColorValue);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(boxRect, paint);
					paint.setColor(drawColor);
					paint.setStrokeWidth(1);
					paint.setColor(drawColor);
					highlighted = true;
					dimmed = true;
				} else if (!timerViewActive) {
				} else {

					// Events with a timer get a box in the record colour, or the favourite colour
					// when the timer entry's duration field is 1. Unset timers change only the
					// icon.
					final TimerEntry entry = AppController.getInstance(getContext()).findOverlappingTimer(event);
					if (entry != null && entry.isUnset()) // Unset
						abortView = true;

					paint.setColor(recordColor);

					if (entry != null && entry.duration == 1) { // JustPlay
						justPlay = true;
						paint.setColor(favColor);
					}

					// Record
					Rect boxRect = new Rect(x1, top, x2, top + rowHeight);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(boxRect, paint);

					paint.setColor(drawColor);
					paint.setStrokeWidth(1);

					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(backgroundColor);
					canvas.drawRect(boxRect, paint);

					paint.setStyle(Paint.Style.FILL);
					highlighted = true;
				}

				// An event counts as prime time when it starts at or before primeTimeSetting and
				// either ends after it or ends at an earlier hour, which crosses midnight.
				// Example: 19:45 to 21:00 against 1215 gives 1185 ≤ 1215 < 1260.
				if (!dimmed && !timerViewActive) {
					// PrimeTime
					boolean primeBox = event.startTime != null && event.endTime != null
							&& ((event.startTime.getHours() * 60) + event.startTime.getMinutes() <= primeTimeSetting)
							&& (((event.endTime.getHours() * 60) + event.endTime.getMinutes() > primeTimeSetting)
							|| event.endTime.getHours() < event.startTime.getHours());

					if (primeBox) {
						paint.setColor(primeColor);
						Rect boxRect = new Rect(x1, top, x2, top + rowHeight);
						paint.setStyle(Paint.Style.FILL);
						canvas.drawRect(boxRect, paint);

						paint.setColor(drawColor);
						primeTime = true;
					}
				}

				// The running event gets the current colour unless it is selected or has a timer.
				// Both ends are shifted by the zone offset before comparing with nowDate.
				if (event.startTime != null && event.startTime.getTime() + (long) timeZoneOffset < nowDate.getTimeInMillis() && event.endTime != null
						&& event.endTime.getTime() + (long) timeZoneOffset > nowDate.getTimeInMillis()) {

					if (!dimmed && !timerViewActive) {
						// Current time
						// Opaque box
						Rect boxRect = new Rect(x1, top, x2, top + rowHeight);
						paint.setColor(currentColor);
						paint.setStyle(Paint.Style.FILL);
						canvas.drawRect(boxRect, paint);

						paint.setStrokeWidth(1);
						paint.setStyle(Paint.Style.STROKE);
						paint.setColor(backgroundColor);
						canvas.drawRect(boxRect, paint);

						paint.setColor(drawColor);
						paint.setStyle(Paint.Style.FILL);

						current = true;
					}
				}

				// Icons sit in the box's bottom right corner and are dropped when the box is not
				// wider than one icon. Clearing timerViewActive then keeps the title from
				// reserving room for them.
				if (timerViewActive) {
					// Draw timer icon
					if (Math.abs(x1 - x2) > iconSize) {
						if (justPlay) {
							canvas.drawBitmap(timerJustPlayBitmap, x2 - iconSize - 2, top + rowHeight - iconSize - 1, paint);
						} else if (abortView) {
							canvas.drawBitmap(timerOfflineBitmap, x2 - iconSize - 2, top + rowHeight - iconSize - 1, paint);
						} else {
							canvas.drawBitmap(timerBitmap, x2 - iconSize - 2, top + rowHeight - iconSize - 1, paint);
						}
					} else {
						timerViewActive = false;
					}
				}

				int offset = iconSize;
				// With a timer icon present, the movie icon moves one more icon width to the left,
				// so the box must be wider than two icons.
				if (movieViewActive) {
					if (timerViewActive) {
						offset = offset * 2;
					}

					// Draw movie icon
					if (Math.abs(x1 - x2) > offset) {
						if (highlighted) {
							canvas.drawBitmap(movieSelectedBitmap, x2 - offset - 2, top + rowHeight - iconSize - 1, paint);
						} else {
							canvas.drawBitmap(movieBitmap, x2 - offset - 2, top + rowHeight - iconSize - 1, paint);
						}
					} else {
						movieViewActive = false;
					}
				}

				if (x1 < viewWidth && x2 > channelWidth) {
					String text = event.getTitle();
					if (text == null || text.equals("*****"))
						text = noDataText;

					// Text width leaves 20 pixels of padding and one icon width per icon shown. If
					// a box is too narrow to spare that, notice is set instead, and the text clip
					// loses an icon's height.
					int width = Math.abs(x2 - x1) - 20;
					boolean notice = false;

					if (timerViewActive) {
						if (width - offset - 20 < 0) {
							notice = true;
						} else {
							width = width - iconSize;
						}
					}

					if (movieViewActive) {
						if (width - offset - 20 < 0) {
							notice = true;
						} else {
							width = width - iconSize;
						}
					}

					int offsetStart = x1;
					// For events cut off by the column, the visible width is estimated at 1.7 * 12
					// pixels per character. Example: x1 100, column 275, width 580 and a
					// 30-character title give 612 > 405, and since 612 > 580 the text keeps x1. A
					// 4-character title starts at 275 with width 405.
					if (x1 < channelWidth) {
						offsetStart = channelWidth;
						int cutWidth = channelWidth - x1;
						int visibleWidth = width - cutWidth;

						double textWidth = ((double) text.length() * 1.7) * 12;
						if (visibleWidth < textWidth) {
							offsetStart = (int) (channelWidth - (textWidth - visibleWidth));
							if ((int) textWidth > width) {
								offsetStart = x1;
							} else {
								width = (int) textWidth;
							}
						} else {
							width = visibleWidth;
						}
					}

					boolean brightText = darkTheme && (primeTime || current);
					// Titles are only drawn for events of 10 minutes or more that have positive
					// width. Otherwise the row may fall back to the loading or no data text.
					if (width > 0 && (event.duration / 60) >= 10) {

						Layout titleLayout = null;

						TextPaint textPaintTmp = titlePaint;
						if (brightText) {
							textPaintTmp = selectedTitlePaint;
						}

						titleLayout = new StaticLayout(text, textPaintTmp, width, Layout.Alignment.ALIGN_NORMAL, 1f, 1f, false);
						int lineheight = titleLayout.getHeight() / titleLayout.getLineCount();
						// Line spacing tightens to 0.8 when the row can hold more than two lines
						// at normal spacing.
						if (rowHeight > lineheight * 2)
							titleLayout = new StaticLayout(text, textPaintTmp, width, Layout.Alignment.ALIGN_NORMAL, 0.8f, 1.0f, false);

						// start drawing title
						canvas.save();
						offsetStart = offsetStart + 15;
						canvas.translate(offsetStart, top + 5);

						// A title taller than the row is clipped to a whole number of lines, so no
						// line is cut through the middle.
						int heightMaxUsable = rowHeight;
						if (titleLayout.getHeight() > heightMaxUsable) {
							lineheight = titleLayout.getHeight() / titleLayout.getLineCount();
							heightMaxUsable = (heightMaxUsable / lineheight) * lineheight;
						}

						if (notice) {
							heightMaxUsable = heightMaxUsable - iconSize;
						}
						Rect textBounds = new Rect(0, 0, width, heightMaxUsable);
						canvas.clipRect(textBounds);

						titleLayout.draw(canvas);
						canvas.restore();

						// start drawing desc
						int offsetY = titleLayout.getHeight() + 5; // + 5 extra margin

						// The description replaces the start and end times when descriptions are
						// enabled or the event is selected, so selecting an event reveals its
						// text.
						boolean drawDesc = showDescription || (selectedEvent != null && selectedEvent.isSameEvent(event));

						// Space left under the title after two 5 pixel margins. Below 11 pixels,
						// neither description nor times are drawn.
						int heightDesc = rowHeight - titleLayout.getHeight() - 5 - 5;
						if (heightDesc > 10) {
							TextPaint textPaintDescTmp = descPaint;
							if (brightText) {
								textPaintDescTmp = selectedDescPaint;
							}

							paint.setColor(linesColor);

							if (drawDesc) {
								// Description text
								String descriptionText = event.getDescription().length() > 500 ? event.getDescription().substring(0, 500) : event.getDescription();

								StaticLayout descriptionLayout = new StaticLayout(descriptionText, textPaintDescTmp, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

								canvas.save();
								canvas.translate(offsetStart, offsetY + top);

								heightMaxUsable = heightDesc;
								if (descriptionLayout.getLineCount() > 0) {
									lineheight = descriptionLayout.getHeight() / descriptionLayout.getLineCount();
									heightMaxUsable = (heightDesc / lineheight) * lineheight;
								}

								textBounds = new Rect(0, 0, width, heightMaxUsable);
								canvas.clipRect(textBounds);
								descriptionLayout.draw(canvas);
								canvas.restore();
							} else {
								// Start and end time
								String descriptionText = "";
								if (event.startTime != null && event.endTime != null)
									descriptionText = DatabaseHelper.getTimeFormat().format(event.startTime) + " - " + DatabaseHelper.getTimeFormat().format(event.endTime);

								StaticLayout descriptionLayout = new StaticLayout(descriptionText, textPaintDescTmp, width, Layout.Alignment.ALIGN_NORMAL, 0.8f, 1.0f, false);

								canvas.save();
								canvas.translate(offsetStart, offsetY + top);

								heightMaxUsable = heightDesc - 12;
								if (descriptionLayout.getLineCount() > 0) {
									lineheight = descriptionLayout.getHeight() / descriptionLayout.getLineCount();
									heightMaxUsable = (heightDesc / lineheight) * lineheight;
								}

								textBounds = new Rect(0, 0, width, heightMaxUsable);
								canvas.clipRect(textBounds);
								descriptionLayout.draw(canvas);
								canvas.restore();
							}

							paint.setColor(drawColor);
						}
						done = true;
					}
					paint.setColor(linesColor);

				}
				e++;
			}

			// Rows with no events, or where no event was wide and long enough to show a title,
			// show the loading text during a load and the no data text otherwise.
			if (channel.items.size() == 0 || !done) {
				if (loading) {
					paint.setColor(linesColor);

					paint.setTypeface(regularTypeface);
					paint.setTextSize(mediumTextSize);
					canvas.drawText(loadingText, channelWidth + 10, top + 45, paint);
					paint.setTypeface(boldTypeface);
					paint.setTextSize(smallTextSize);
				} else {
					paint.setColor(linesColor);

					paint.setTypeface(regularTypeface);
					paint.setTextSize(mediumTextSize);
					canvas.drawText(noDataText, channelWidth + 10, top + 45, paint);
					paint.setTypeface(boldTypeface);
					paint.setTextSize(smallTextSize);
				}
			}
			i++;
		}

		float top = 0;

		paint.setColor(piconBackgroundColor);
		paint.setStyle(Paint.Style.FILL);

		// The column background is painted after the events, so it covers event boxes and text
		// that reach left of channelWidth.
		canvas.drawRect(channelRect, paint);
		paint.setColor(linesColor);
		i = 0;
		for (WeakContextHolder channel : channelList) {
			top = headerHeight + scrollY + (rowHeight * i);
			if (top > viewHeight) {
				break;
			}

			if (top > headerHeight) {
				canvas.drawLine(0, top, viewWidth, top, paint); // Bottom line
			}

			if (top < -rowHeight || top >= viewHeight) {
				i++;
				continue;
			}
			final int yPos = (int) (headerHeight + scrollY + (rowHeight * i));
			float yPosF = yPos;
			yPosF = yPosF + 10;

			Bitmap picon = null;

			if (usePicons) {
				picon = AppController.getInstance(channel.contextRef.get())
						.getPicon(channel.title, false);
			}
			if (picon != null) {
				// Picons taller than the row are scaled to rowHeight - 10 pixels high, and any
				// still wider than the column are scaled to channelWidth - 55 pixels wide. Both
				// keep the aspect ratio, and the picon is then centred vertically.
				if (picon.getHeight() > rowHeight) {
					int height = rowHeight - 10;
					picon = Bitmap.createScaledBitmap(picon, (int) (picon.getWidth()
									/ (picon.getHeight() / (float) height)),
							height, true);
				}
				if (picon.getWidth() > channelWidth) {
					int width = channelWidth - 55;
					int height = (int) (picon.getHeight()
							/ (picon.getWidth() / (float) width));

					picon = Bitmap.createScaledBitmap(picon, width, height, true);
				}

				int heightIcon = rowHeight - picon.getHeight();
				if (heightIcon > 0) {
					yPosF = heightIcon / 2f + yPos;
				}

				canvas.drawBitmap(picon, 20, yPosF, paint);
			} else {

				// A missing picon is requested at most once per row title for the view's lifetime,
				// because requestedPicons is never cleared. The row shows its key as text
				// meanwhile.
				if (!requestedPicons.contains(channel.title)) {
					ServiceItem service = AppController.getInstance(getContext()).findServiceByNameOrRef(null, channel.title);
					if (service != null) {
						requestedPicons.add(channel.title);
						TaskManager.getInstanceWithContext(getContext()).addTask(new PiconDownloadTask("Picon Download service " + service.serviceName, service));
					}
				}

				String text = channel.key;

				StaticLayout channelLayout = new StaticLayout(text, channelPaint, channelWidth - 20, Layout.Alignment.ALIGN_NORMAL, 0.8f, 1.0f, false);

				// start drawing channel
				canvas.save();
				canvas.translate(15, yPosF);

				int heightMaxUsable = rowHeight - 5;
				if (channelLayout.getHeight() > heightMaxUsable) {
					int lineheight = channelLayout.getHeight() / channelLayout.getLineCount();
					heightMaxUsable = (heightMaxUsable / lineheight) * lineheight;
				}

				Rect textBounds = new Rect(0, 0, channelWidth, heightMaxUsable);
				canvas.clipRect(textBounds);

				channelLayout.draw(canvas);

				canvas.clipRect(textBounds);
				channelLayout.draw(canvas);
				canvas.restore();
			}

			i++;
		}

		// top holds the last row reached by the loop, so this line closes the bottom of the last
		// drawn row.
		if (top + rowHeight < viewHeight)
			canvas.drawLine(0, top + rowHeight, viewWidth, top + rowHeight, paint); // Bottom line
		paint.setColor(linesColor);
		canvas.drawLine(channelWidth, headerHeight, channelWidth, viewHeight, paint);

		// diff is positive only when now lies after the left edge. The past area is shaded up to
		// the marker, and across the whole event area once the marker is off screen to the right.
		if (diff > 0) {
			// Now marker and past area
			int diffTime = Math.round(((float) diff / 1000f / (float) 60)) * 12;

			int x1 = channelWidth + diffTime;
			if (x1 > channelWidth && x1 < viewWidth) {
				paint.setColor(dividerColor);
				paint.setAlpha(120);
				paint.setStrokeWidth(3);
				canvas.drawLine(x1, headerHeight, x1, viewHeight, paint);

				paint.setColor(drawColor);
				paint.setAlpha(200);
				paint.setStrokeWidth(1);
			}

			paint.setColor(pastColor);
			paint.setStyle(Paint.Style.FILL);
			Rect boxRect1 = new Rect(channelWidth, 0, x1 - 1, viewHeight);
			canvas.drawRect(boxRect1, paint);
		}

		// The header is drawn last so that rows scrolled upward disappear beneath it.
		drawHeader(canvas, headerHeight, currentDate);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouchEvent(MotionEvent e) {
		// Does drag scrolling itself and then hands every event to the gesture detector for taps
		// and flings. It always returns true, so the view keeps receiving the whole gesture.
		final int action = e.getAction();
		final float x = e.getX();
		final float y = e.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = x;
				touchStartY = y;
				downScrollX = scrollX;
				downScrollY = DreamTimelineView.scrollY;
				break;
			case MotionEvent.ACTION_MOVE:
				// The first movement beyond 10 pixels locks the drag to its dominant axis until
				// the finger lifts.
				if (scrollAxis == -1)
					if (Math.abs(x - touchStartX) > 10 || Math.abs(y - touchStartY) > 10) {
						if (Math.abs(x - touchStartX) > Math.abs(y - touchStartY))
							scrollAxis = 0;
						else
							scrollAxis = 1;
					}

				if (touchStartX == -1) {
					touchStartX = x;
					touchStartY = y;
				} else {
					if (Math.abs(x - touchStartX) > 10 || Math.abs(y - touchStartY) > 10) {
						if (scrollAxis == 0) {
							scrollX = scrollX + (x - touchStartX);
							touchStartX = x;
						} else {
							DreamTimelineView.scrollY = DreamTimelineView.scrollY + (y - touchStartY);
							touchStartY = y;
						}
						// scrollY is kept between minus the row limit and zero, and is pinned to
						// zero when all rows fit on screen.
						if (DreamTimelineView.scrollY > 0)
							DreamTimelineView.scrollY = 0;
						int maxH = getLimitY();
						maxH = maxH * -1;
						if (DreamTimelineView.scrollY < maxH) {
							DreamTimelineView.scrollY = maxH;
							if (channelList.size() * rowHeight < viewHeight - headerHeight)
								DreamTimelineView.scrollY = 0;
						}
						// Any drag beyond the threshold ends the selection and its action mode.
						selectedEvent = null;
						clearSelectionState();
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				float diffX = downScrollX - scrollX;
				scrollYDelta = downScrollY - DreamTimelineView.scrollY;

				// Net movement is measured from the position at touch down, so a drag that comes
				// back near its start keeps the selection.
				if (!(Math.abs(diffX) < 10 && Math.abs(scrollYDelta) < 10)) {
					clearSelectionState();
				}
				touchStartX = -1;
				touchStartY = -1;
				// This runs before the gesture detector sees the up event, so onFling already
				// finds the locked axis here.
				flingAxis = scrollAxis;
				scrollAxis = -1;
				break;
		}
		gestureDetector.onTouchEvent(e);
		touched = true;
		return true;
	}

	public GestureDetectorCompat gestureDetector;

	/**
	 * Loads one window of rows spanning 18 hours either side of date and fills a new row list. On
	 * the UI thread, onPostExecute records the window and triggers a redraw that checks it again.
	 */
	public static final class LoadEventsTask extends AsyncTask {

		public final ServiceList bouquet;
		public final DreamTimelineView timeline;
		public final Calendar date;
		public int fromIndex;
		public Cursor c;
		public int toIndex;
		public final Context context;

		public LoadEventsTask(DreamTimelineView timelineView, Context context, ServiceList selectedBouquet, Calendar currentDate) {
			this.context = context;
			this.timeline = timelineView;
			this.bouquet = selectedBouquet;
			// Cloned so that scrolling during the load does not move the span being queried.
			this.date = (Calendar) currentDate.clone();

			AppController.log("Timeline data update for " + DatabaseHelper.getDateTimeShortFormat().formatCalendar(currentDate), false, false, false);
		}

		@Override
		public final void onPreExecute() {

		}

		@Override
		public final Object doInBackground(Object[] params) {

			// Calc indexes
			int sY = Float.valueOf(Math.abs(scrollY / rowHeight)).intValue();
			// The row window reaches 15 rows above the visible top and 30 below the visible
			// bottom. Example: scrollY -1170 and rowHeight 117 give 10 - 15, raised to 1, and
			// viewHeight 1000 gives toIndex 8 + 1 + 30 = 39.
			sY = sY - 15;
			if (sY < 1)
				sY = 1;
			fromIndex = sY;
			int eY = Float.valueOf(Math.abs(viewHeight / rowHeight)).intValue() + sY;
			toIndex = eY + 30;

			ArrayList<String> serviceReferences = new ArrayList<>();
			if (bouquet != null) {
				bouquet.getServices();
				int i = 1;
				// Positions are one-based. The reference is added before the break test, so the
				// service at toIndex + 1 is included too.
				for (ServiceItem s : bouquet.playableServices) {
					if (i >= fromIndex)
						serviceReferences.add(s.getReference());
					if (i > toIndex)
						break;
					i++;
				}
			}

			// Read events

			AppController
					.log("Loading data from " + fromIndex + " to " + toIndex, false, false, false);

			// Only events of the references in the window are queried, but every bouquet service
			// still gets a row below, so rows outside the window stay empty.
			c = AppController.getInstance(context).database.queryEpgTimeline(
					DateParser.add(date.getTime(), Calendar.HOUR_OF_DAY, -18), DateParser.add(date.getTime(), Calendar.HOUR_OF_DAY, 18), bouquet,
					serviceReferences);

			// Maps a service reference to its row index, or to a list of indices when the same
			// service appears several times, so each of those rows gets a copy of its events.
			HashMap<String, Object> channelMap = new HashMap<String, Object>();

			ArrayList<WeakContextHolder> channelsTemp = new ArrayList<WeakContextHolder>();
			if (bouquet != null) {
				bouquet.getServices();
				for (ServiceItem s : bouquet.playableServices) {
					channelsTemp.add(new WeakContextHolder(context, s.getReference(), s.serviceName));
					if (channelMap.containsKey(s.getReference()))  // Duplicate references
					{
						List<Integer> refs = new ArrayList<>();
						Object refObj = channelMap.get(s.getReference());
						if (refObj instanceof Integer) {
							refs.add((Integer) channelMap.get(s.getReference()));
						} else if (refObj instanceof List) {
							refs.addAll((List<Integer>) channelMap.get(s.getReference()));
						}
						refs.add(channelsTemp.size() - 1);
						channelMap.remove(s.getReference());
						channelMap.put(s.getReference(), refs);
					} else {
						channelMap.put(s.getReference(), channelsTemp.size() - 1);
					}
				}
			}

			try {
				c.moveToFirst();

				int indexDuration = c.getColumnIndex("duration");
				int indexMovie = c.getColumnIndex("movie");
				int indexServiceRef = c.getColumnIndex("serviceref");
				int indexServiceName = c.getColumnIndex("servicename");
				int indexTitle = c.getColumnIndex("title");
				int indexDescription = c.getColumnIndex("description");
				int indexDescriptionExt = c.getColumnIndex("description_extended");
				int indexStart = c.getColumnIndex("start");
				int indexEnd = c.getColumnIndex("end");
				int indexGenre = c.getColumnIndex("genre");

				while (!c.isAfterLast()) {
					try {
						String serviceRef = c.getString(indexServiceRef);
						String serviceName = c.getString(indexServiceName);
						String title = c.getString(indexTitle);
						String description = c.getString(indexDescription);
						String descriptionExt = c.getString(indexDescriptionExt);
						Integer genre = c.getInt(indexGenre);

						Date dStart = DreamTimelineView.parseDate(c.getString(indexStart));
						Date dEnd = DreamTimelineView.parseDate(c.getString(indexEnd));

						// Check service reference
						List<Integer> refs = null;
						WeakContextHolder channel = null;

						// Rows whose reference starts with one of these two prefixes get no
						// channel and no refs, so their events are skipped.
						if (serviceRef != null && (serviceRef.startsWith("1:64:") || serviceRef.startsWith("1:832:"))) {
						} else if (channelMap.containsKey(serviceRef)) {
							Object refObj = channelMap.get(serviceRef);
							if (refObj instanceof Integer) {
								refs = new ArrayList<>();
								refs.add((Integer) channelMap.get(serviceRef));
								channel = channelsTemp.get(refs.get(0));
							} else if (refObj instanceof List) {
								refs = (List<Integer>) channelMap.get(serviceRef);
							}
						} else {
							// Events for a reference not in the bouquet get a new row appended
							// after the bouquet's rows.
							channel = new WeakContextHolder(context, serviceRef, serviceName);
							channelsTemp.add(channel);
							channelMap.put(serviceRef, channelsTemp.size() - 1);
						}

						if (channel != null) {
							addEvent(indexDuration, indexMovie, channel, serviceRef, serviceName, title, description, descriptionExt, dStart, dEnd, genre);
						} else {
							if (refs != null) {
								for (int i : refs) {
									channel = channelsTemp.get(i);
									addEvent(indexDuration, indexMovie, channel, serviceRef, serviceName, title, description, descriptionExt, dStart, dEnd, genre);
								}
							}
						}
					} catch (ParseException e) {
					}
					c.moveToNext();
				}

				// The finished list replaces the shared rows in one clear and addAll. An exception
				// while reading leaves the previous rows in place.
				channelList.clear();
				channelList.addAll(channelsTemp);
			} catch (Exception e) {
				AppController.log(e.getMessage(), false, false, false);
				c.close();
				return null;
			}

			// Load timers
			try {
				// Timers are rebuilt with every load. A failure there is ignored, so the events
				// still appear.
				timeline.loadTimers();
			} catch (Exception e) {
			}

			try {
				// Request EPG updates for visible channels with few events
				if (AppController.getInstance(context).epgAutoUpdate) {
					for (int i = 0; i < channelsTemp.size(); i++) {
						// channelsTemp is zero-based while fromIndex is one-based, hence the minus
						// one. epgUpdatedIds limits each service to one update request per view.
						if (channelsTemp.get(i).items.size() < 10 && (i >= fromIndex - 1 && i <= toIndex)) {
							WeakContextHolder e = channelsTemp.get(i);
							ServiceItem s = AppController.getInstance(e.contextRef.get())
									.findServiceByNameOrRef(null, e.title);
							if (s != null && !timeline.epgUpdatedIds.contains(s.getReference())) {
								timeline.epgUpdatedIds.add(s.getReference());
								DataUpdateTask task = new DataUpdateTask("EPG Update " + s.serviceName, 5, s, false, false, false, true, false);
								TaskManager.getInstanceWithContext(context).addTask(task);
								AppController.log("Timeline EPG Update for " + s.serviceName, false, false, false);
							}
						}
					}
				}

				c.close();
			} catch (Exception e) {
				AppController.log(e.getMessage(), false, false, false);
				c.close();
				return null;
			}

			return null;
		}

		/**
		 * Builds an event from the values read from the current cursor row and appends it to the
		 * row. Rows without a start time are dropped.
		 */
		public final void addEvent(int indexDuration, int indexMovie, WeakContextHolder channel, String serviceRef, String serviceName, String title, String description, String descriptionExt, Date dStart, Date dEnd, Integer genre) {
			if (dStart != null) {
				// The duration column holds minutes, and the event stores seconds. Example: 45
				// becomes 2700.
				int durationSec = c.getInt(indexDuration) * 60;
				EpgEvent event = new EpgEvent();
				event.setTitle(title);
				event.setStartTime(dStart);

				event.setServiceRef(serviceRef);
				event.setServiceName(serviceName);
				event.setDescription(description);
				event.setDescriptionExtended(descriptionExt);

				try {
					event.duration = durationSec;
				} catch (Exception s) {
				}
				event.updateDuration();
				event.setEndTime(dEnd);
				if (c.getInt(indexMovie) == 1) {
					event.isMovie = true;
				} else {
					event.isMovie = false;
				}
				// hasTimer is decided once per load, so a timer created later is only shown after
				// the next load.
				TimerEntry timer = AppController.getInstance(context).findOverlappingTimer(event);
				if (timer != null)
					event.hasTimer = true;
				else
					event.hasTimer = false;
				event.genre = genre;
				channel.items.add(event);
			}
		}

		@Override
		public final void onPostExecute(Object result) {
			// Marks the loaded row window and clears loading, so the next onDraw can check the
			// window against the current scroll.
			timeline.loadedFrom = fromIndex;
			timeline.loadedTo = toIndex;
			timeline.loadTask = null;
			timeline.loading = false;
			timeline.invalidate();
		}

	}

	/**
	 * Maps timeline_height from -1 to 3 to a row height: fixed pixels for the large picon layout
	 * and dp for the compact one. Example: 1 gives 178 pixels or 55dp. Any other value gives 0.
	 */
	public final int getRowHeight(boolean tablet) {

		int height = 0;

		if (tablet) {
			if (timelineHeight == 0) {
				height = 145;
			}
			if (timelineHeight == 2) {
				height = 238;
			}
			if (timelineHeight == 1) {
				height = 178;
			}
			if (timelineHeight == 3) {
				height = 288;
			}
			if (timelineHeight == -1) {
				height = 100;
			}
		} else {
			if (timelineHeight == 0) {
				height = AppController.dpToPx(45);
			}
			if (timelineHeight == 2) {
				height = AppController.dpToPx(75);
			}
			if (timelineHeight == 1) {
				height = AppController.dpToPx(55);
			}
			if (timelineHeight == 3) {
				height = AppController.dpToPx(100);
			}
			if (timelineHeight == -1) {
				height = AppController.dpToPx(30);
			}
		}

		return height;
	}


}
