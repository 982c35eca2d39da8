/*
 * Binds EPG event rows from a database cursor to a list and manages their selection and contextual
 * action bar. Subclasses supply the cursor (queryCursor), the row holder (createHolder) and the
 * row reader (readItem). The lookup methods getItemAt, updateItem, getNextItem and getPreviousItem
 * each query a cursor of their own, scan it for a match, attach neighbouring rows through
 * linkNeighbours and close it. Taps and long taps go through bindClickListeners to
 * toggleSelection, which fills selectedEvents, starts the action mode and passes its menu to the
 * static updateMenu to hide entries that do not fit the event. When the mode ends, its callback
 * clears selectedEvent, selectedEvents and, in multi-select mode, selectedViews. Picon binding
 * picks between a stored picon, a logo loaded through Glide and a text button showing the service
 * name.
 */
package app.epg.list;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import app.data.EventDetailFragment;
import app.database.DatabaseHelper;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.now.EpgNowAdapter;
import app.epg.search.EventSearchAdapter;
import app.epg.search.SearchDetailAdapter;
import app.epg.search.SearchList;
import app.epg.search.SearchRequestDetailFragment;
import app.epg2.EpgSingleAdapter2;
import app.image.ImageTransform;
import app.livetv.ChannelListAdapter;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.EmptyEpgItem;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.ViewHolder;
import app.selection.MultiSelectAdapter;
import app.task.TaskManager;
import app.task.ZapTask;
import app.autotimer.AutoTimer;
import app.timers.TimerEntry;
import app.util.DateParser;

import de.zenrotec.dreamepg.player.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract: concrete adapters provide queryCursor, createHolder and readItem, and may override
 * getActionMenuRes, getItemBackground, setRowPosition and the other non-final hooks. The cursor
 * handed to SimpleCursorAdapter is null at construction, so rows appear only after changeCursor.
 */
public abstract class EventCursorAdapter extends SimpleCursorAdapter implements EpgPage
{
	/**
	 * Non-null only while the contextual action bar is shown. onDestroyActionMode sets it back to
	 * null, and toggleSelection and selectAll start a new mode when it is null or after finishing
	 * the old one.
	 */
	public ActionMode	actionMode;

	/**
	 * The event the action bar acts on. getCurrentItem returns it, and getAllItems copies it into
	 * selectedEvents when that list is empty.
	 */
	public EpgEvent		selectedEvent	= null;
	/**
	 * Events chosen in multi-select mode. Its size sets the action bar title and, through
	 * bindClickListeners, decides whether a tap opens details (size 0) or toggles selection.
	 */
	public final ArrayList<EpgEvent>	selectedEvents	= new ArrayList<EpgEvent>();
	/**
	 * Static, so the last selected row view is shared by every adapter instance;
	 * onDestroyActionMode deactivates it.
	 */
	public static View		selectedView;
	/**
	 * Static flag set by selectAll and reset to false when the action mode ends or clearSelection
	 * runs.
	 */
	public static boolean		restoreSelection;

	/**
	 * Read once from preferences in the constructor; showPicons gates every picon path in
	 * bindPiconInternal.
	 */
	public final boolean		showPicons, showMovies;


	/**
	 * This page's column in the pager, passed to getLoadingView by getTitleView.
	 */
	public final int			columnIndex;
	/**
	 * Preference value: 1 paints the row with piconBgLight, 2 with piconBgDark and also switches
	 * name text to piconTextDark; other values leave the background alone.
	 */
	public final int			piconBackground;
	public final int			piconBgLight, piconBgDark;
	/**
	 * Captured at construction from shouldUseLargePicons; the text-only branch of
	 * bindPiconInternal reads this field rather than its own useWideLayout parameter.
	 */
	public final boolean		useWideLayout;

	// The list data structure
	public final ArrayList<View>	selectedViews	= new ArrayList<View>();
	/**
	 * Passed to the detail and single-EPG views opened from this list and returned by
	 * getSelectedName; starts empty.
	 */
	public String		currentBouquet	= "";

	public final int			piconTextDark;

	public final DreamFragment			host;
	public final Context		context;
	public final Activity		activity;
	public final PageState	headerProvider;
	/**
	 * Held as a plain View but cast to ListView wherever it is used, so it must be a ListView or
	 * null.
	 */
	public final View	listView;

	public final int			iconWidth;
	public final int			paddingBottom;

	/**
	 * Background loader set by the subclass; releaseItems cancels it while it is not already
	 * cancelled.
	 */
	public AsyncTask<?, ?, ?>	loadTask;

	/**
	 * True when the screen measures at least 7.0 inches, computed once in the constructor.
	 */
	public final boolean			isNewAndroid;

	// ActionMode.Callback für das Kontextmenü
	public final ActionMode.Callback	actionModeCallback	= new ActionMode.Callback()
														{
															// Forwards the chosen item to the activity's
															// onOptionsItemSelected and returns its answer;
															// returns false when there is no activity or the
															// handler throws.
															@Override
															public final boolean onActionItemClicked(
																	ActionMode mode,
																	MenuItem item)
															{
																// Hier wird
																// die ausgewählte
																// Aktion
																// ausgeführt

																try
																{
																	if (activity != null)
																	{
																		boolean result = activity.onOptionsItemSelected(item);

																		return result;
																	}
																}
																catch (Exception e)
																{
																}

																return false;
															}

															// Inflates the resource from getActionMenuRes, so a
															// subclass changes the contextual menu by overriding
															// that method; returning true lets the mode start.
															@Override
															public final boolean onCreateActionMode(
																	ActionMode mode,
																	Menu menu)
															{
																MenuInflater inflater = mode
																		.getMenuInflater();
																inflater.inflate(
																		getActionMenuRes(), menu);
																return true;

															}

															@Override
															public final void onDestroyActionMode(
																	ActionMode mode)
															{
																// Clearing this first lets toggleSelection and
																// selectAll start a fresh mode on the next
																// selection.
																actionMode = null;

																if (selectedView != null)
																{
																	selectedView.setActivated(false);
																}

																// Each marked row is deactivated and repainted with
																// getItemBackground of selectedEvent, which is still
																// set at this point because it is nulled only
																// afterwards.
																if (isMultiSelectMode())
																{
																	for (View view : selectedViews)
																	{
																		view.setActivated(false);
																		view.setBackgroundDrawable(getItemBackground(selectedEvent));
																	}

																	selectedViews.clear();
																}

																// Handle
																// finish mode
																selectedEvents
																		.clear();

																selectedEvent = null;

																// Swipe refresh is switched back on; with a list the
																// host recomputes it for that page, without one it
																// is switched off again.
																if (host != null)
																{
																	host.setSwipeRefreshing(true);
																	ListView list = (ListView) listView;
																	if (list != null)
																	{
																		host.updateSwipeRefreshForPage(list);
																	}
																	else
																	{
																		host.setSwipeRefreshing(false);
																	}
																}

																if (restoreSelection)
																{
																	restoreSelection = false;
																}

															}

															// Only rewrites the title to the count, e.g. three
															// selected events give "3 " plus the selected
															// string. Returning false reports the menu as
															// unchanged; item visibility is set by updateMenu
															// instead.
															@Override
															public final boolean onPrepareActionMode(
																	ActionMode mode, Menu menu)
															{
																if (activity != null
																		&& isMultiSelectMode())
																{
																	String selected = activity
																			.getResources()
																			.getString(
																					R.string.selected);

																	mode.setTitle(""
																			+ selectedEvents
																					.size()
																			+ " "
																			+ selected);
																}

																return false;
															}

														};

	/**
	 * Updates the visibility of the items of the given action menu.
	 */
	public static void updateMenu(Object apt, EpgEvent event, Menu menu, Context ctx, ArrayList filteredEvents)
	{
		// apt is only tested with instanceof to tell which adapter or screen the menu belongs to,
		// and is never called.
		boolean multiSelect = false;

		// More than one entry switches to multi-select rules; null, empty or a single entry keep
		// the single-event rules.
		if (filteredEvents != null && filteredEvents.size() > 1)
		{
			multiSelect = true;

		}

		// After the loop, recordingTimers is true when at least one selected event overlaps a
		// timer, and notRecordingTimers stays true only when every one does. Example: three
		// events, two with timers, give recordingTimers true and notRecordingTimers false, which
		// hides timer delete and disable and, in the multi-select adapters, record. Outside
		// multi-select they keep their start values false and true.
		boolean recordingTimers = false;
		boolean notRecordingTimers = true;

		if (multiSelect)
		{
			notRecordingTimers = true;
			recordingTimers = false;
			for (Object ev : filteredEvents)
			{
				Object searchevent = ev;
				Object overlappingTimer = AppController.getInstance(ctx).findOverlappingTimer((EpgEvent) searchevent);
				boolean timerFound = false;

				if (overlappingTimer != null)
				{
					timerFound = true;
				}

				if (!timerFound)
				{
					notRecordingTimers = false;
				}
				else
				{
					recordingTimers = true;
				}
			}
		}

		// Nothing changes without both a menu and an event; selectAll on an empty cursor passes a
		// null event and ends here.
		if (menu != null && event != null)
		{

			boolean isLiveStream = event.live;

			// Play, stream online and stream for Android TV, delete, timer
			// delete, timer enable, timer disable
			MenuItem itemPlay = menu.findItem(R.id.menu_zap);
			MenuItem itemStream = menu.findItem(R.id.menu_stream);

			MenuItem menuPlay = menu.findItem(R.id.menu_movie_play);
			MenuItem menuStream = menu.findItem(R.id.menu_movie_stream);
			MenuItem menuDelete = menu.findItem(R.id.menu_movie_delete);
			MenuItem menuDownload = menu.findItem(R.id.menu_movie_download);
			MenuItem menuRecord = menu.findItem(R.id.menu_record);

			MenuItem menuTimerdelete = menu.findItem(R.id.menu_timer_delete);
			MenuItem menuTimerenable = menu.findItem(R.id.menu_timer_enable);
			MenuItem menuTimerdisable = menu.findItem(R.id.menu_timer_disable);

			// Similar events, details, edit, give a try, stop trying, record,
			// edit, share, share IMDB,
			// Searchsimilar, moviemate, updatedata, search web, setup
			MenuItem menuList = menu.findItem(R.id.menu_list);
			MenuItem menuDetails = menu.findItem(R.id.menu_details);
			MenuItem menuTimeredit = menu.findItem(R.id.menu_timer_edit);

			// Movie
			MenuItem menuMove = menu.findItem(R.id.menu_movie_move);
			MenuItem menuCopy = menu.findItem(R.id.menu_movie_copy);
			MenuItem menuTrash = menu.findItem(R.id.menu_movie_trash);
			MenuItem menuShare = menu.findItem(R.id.menu_share);
			MenuItem menuShareIMDB = menu.findItem(R.id.menu_imdb);
			MenuItem menuTrailer = menu.findItem(R.id.menu_trailer);
			MenuItem menuCalendar = menu.findItem(R.id.menu_calendar);

			MenuItem menuSearchevents = menu.findItem(R.id.menu_searchevent);

			MenuItem menuMoviemate = menu.findItem(R.id.menu_moviemate);
			MenuItem menuSeriesmate = menu.findItem(R.id.menu_seriesmate);

			MenuItem menuUpdatedata = menu.findItem(R.id.menu_updatedata);

			MenuItem menuBuy = menu.findItem(R.id.menu_buy);

			MenuItem menuAutotimer = menu.findItem(R.id.menu_new_autotimer);
			MenuItem menuSearchRequest = menu.findItem(R.id.menu_new_searchrequest);

			MenuItem menuMovieRename = menu.findItem(R.id.menu_movie_rename);
			MenuItem menuTags = menu.findItem(R.id.menu_movie_tags);
			MenuItem menuTagsMulti = menu.findItem(R.id.menu_movie_tags_multi);
			MenuItem menuSettings = menu.findItem(R.id.options_settings);

			MenuItem menuAbout = menu.findItem(R.id.menu_about);

			MenuItem menuSort = menu.findItem(R.id.menu_sort_sr);

			MenuItem menuMove2Top = menu.findItem(R.id.menu_bouquet_rename);

			MenuItem menuSearchWeb = menu.findItem(R.id.menu_searchweb);

			MenuItem autoTimerEdit = menu.findItem(R.id.menu_autotimer_edit);
			MenuItem autoTimerDisable = menu.findItem(R.id.menu_autotimer_disable);
			MenuItem autoTimerEnable = menu.findItem(R.id.menu_autotimer_enable);
			MenuItem autoTimerDelete = menu.findItem(R.id.menu_autotimer_delete);

			MenuItem menuSearchRequestEdit = menu.findItem(R.id.menu_searchrequest_edit);

			MenuItem menuSearchRequestDelete = menu.findItem(R.id.menu_searchrequest_delete);

			MenuItem menuAndroidTv = menu.findItem(R.id.menu_stream_androidtv);

			MenuItem menuPlaySvc = menu.findItem(R.id.menu_zap_svc);
			MenuItem menuStreamSvc = menu.findItem(R.id.menu_stream_svc);
			MenuItem menuListSvc = menu.findItem(R.id.menu_list_svc);

			// Both flags are read once here. isRefreshMode comes from the preferences object's
			// changed field and hides many entries below, as streamingDisabled does for the stream
			// entries.
			boolean isRefreshMode = Preferences.init(ctx).changed;
			boolean streamingDisabled = Preferences.init(ctx).getBoolean2("streaming_disabled",
					false);

			if (menuList != null)
			{
				menuList.setVisible((apt instanceof EpgNowAdapter) && !multiSelect);
			}

			// Enable is shown only for a running event and disable only for a future one. The
			// disable setting made here is overwritten by the timer block further down, which
			// decides its final visibility.
			if (menuTimerdisable != null && menuTimerenable != null)
			{

				if (event.isPast())
				{
					menuTimerdisable.setVisible(false);
					menuTimerenable.setVisible(false);

				}
				else if (event.isRunning())
				{
					menuTimerdisable.setVisible(false);
					menuTimerenable.setVisible(!isRefreshMode);
				}
				else
				{
					menuTimerdisable.setVisible(!isRefreshMode);
					menuTimerenable.setVisible(false);
				}

			}

			if (menuMoviemate != null)
			{
				menuMoviemate.setVisible(!multiSelect && !isLiveStream);
			}

			if (menuSeriesmate != null)
			{
				menuSeriesmate.setVisible(!multiSelect && !isLiveStream);
			}

			if (menuPlaySvc != null)
			{
				menuPlaySvc.setVisible(!multiSelect && !AppController.getInstance(ctx).isStreamingOnly());
			}

			if (menuStreamSvc != null)
			{
				menuStreamSvc.setVisible(!streamingDisabled && !isRefreshMode && !multiSelect);
			}

			if (menuListSvc != null)
			{
				menuListSvc.setVisible(!multiSelect);
			}

			if (menuSearchWeb != null)
			{

				menuSearchWeb.setVisible(!multiSelect && !isLiveStream);
			}

			if (menuMove2Top != null)
			{
				menuMove2Top.setVisible(!multiSelect);
			}

			if (menuPlay != null)
			{
				menuPlay.setVisible(!isRefreshMode && !multiSelect);
			}

			if (menuMovieRename != null)
			{
				menuMovieRename.setVisible(!isRefreshMode && !multiSelect);
			}

			if (menuTags != null)
			{
				menuTags.setVisible(!isRefreshMode && !multiSelect);
			}

			if (menuTagsMulti != null)
			{
				menuTagsMulti.setVisible(!isRefreshMode && multiSelect);
			}

			if (menuDownload != null)
			{
				menuDownload.setVisible(!isRefreshMode && !multiSelect);
			}

			if (menuStream != null)
			{
				menuStream.setVisible(!isRefreshMode && !streamingDisabled && !multiSelect);
			}

			if (menuDelete != null)
			{
				menuDelete.setVisible(!isRefreshMode);
			}

			if (menuSettings != null)
			{
				menuSettings.setVisible(!multiSelect);
			}

			if (menuSort != null)
			{
				menuSort.setVisible(apt instanceof SearchRequestDetailFragment);
			}

			if (menuAbout != null)
			{
				menuAbout.setVisible(!multiSelect);
			}

			if (autoTimerEdit != null)
			{
				autoTimerEdit.setVisible(!multiSelect && !isLiveStream);
			}

			if (autoTimerEnable != null)
			{
				autoTimerEnable.setVisible(false);
			}

			if (autoTimerDisable != null)
			{
				autoTimerDisable.setVisible(false);
			}

			// Deleting an auto timer needs an AutoTimer event with a non-empty search term.
			if (autoTimerDelete != null)
			{
				autoTimerDelete.setVisible((event instanceof AutoTimer)
						&& ((AutoTimer) event).searchTerm != null
						&& ((AutoTimer) event).searchTerm.length() > 0);
			}

			EpgEvent currentEvent = event;

			// The remaining timer items depend on whether a timer overlaps this event: with one,
			// record is hidden and delete, edit and disable may show; without one, only a running
			// event gets the delete item and record may show.
			if (AppController.getInstance(ctx).findOverlappingTimer(currentEvent) != null)
			{
				if (menuTimerdelete != null)
				{
					// An unset timer keeps delete available in refresh mode; for any other timer
					// refresh mode hides it.
					TimerEntry te = AppController.getInstance(ctx).findOverlappingTimer(currentEvent);
					if (te != null && te.isUnset())
					{
						menuTimerdelete.setVisible(!currentEvent.isPast() && notRecordingTimers);

					}
					else
					{
						menuTimerdelete.setVisible(!isRefreshMode && !currentEvent.isPast()
								&& notRecordingTimers);
					}
				}

				if (menuTimeredit != null)
				{
					menuTimeredit.setVisible(!isRefreshMode && !currentEvent.isPast()
							&& !multiSelect
							&& !isLiveStream);
				}

				if (menuTimerdisable != null)
				{
					menuTimerdisable.setVisible(!isRefreshMode && !currentEvent.isPast()
							&& notRecordingTimers);
				}

				if (menuRecord != null)
				{
					menuRecord.setVisible(false);
				}

			}
			else
			{
				if (menuTimerdelete != null)
				{
					if (currentEvent.isRunning())
					{
						menuTimerdelete.setVisible(true);
					}
					else
					{
						menuTimerdelete.setVisible(false);
					}
				}

				if (menuTimerdisable != null)
				{
					menuTimerdisable.setVisible(false);
				}

				if (menuTimeredit != null)
				{
					menuTimeredit.setVisible(false);
				}

				// Past is judged by end lying before now; an event without an end counts as not
				// past here.
				if (menuRecord != null)
				{
					boolean isEventInPast = false;
					if (currentEvent.end != null)
					{
						isEventInPast = currentEvent.end.before(AppController.getCurrentDate());
					}

					// In multi-select, record shows only in the five listed adapter types and only
					// when none of the selected events already overlaps a timer.
					menuRecord.setVisible(!currentEvent.isRunning()
							&& !isEventInPast
							&& !isLiveStream
							&&
							(!multiSelect || (apt instanceof EventSearchAdapter && !recordingTimers)
									|| (apt instanceof SearchList && !recordingTimers)
									|| (apt instanceof SearchDetailAdapter && !recordingTimers)
									|| (apt instanceof EpgSingleAdapter2 && !recordingTimers)
									|| (apt instanceof EpgNowAdapter && !recordingTimers)));
				}

			}

			// A new auto timer also requires the check_autotimer preference, true by default.
			if (menuAutotimer != null)
			{
				menuAutotimer.setVisible(!multiSelect && !isRefreshMode && !isLiveStream
						&& Preferences.getInstance().getBoolean2("check_autotimer", true));
			}

			if (menuSearchRequest != null)
			{
				menuSearchRequest.setVisible(!multiSelect && !isLiveStream);
			}

			if (menuShare != null)
			{
				menuShare.setVisible(!multiSelect && !isLiveStream);
			}

			if (menuShareIMDB != null)
			{
				menuShareIMDB.setVisible(!multiSelect && !isLiveStream);
			}

			if (menuTrailer != null)
			{
				menuTrailer.setVisible(!multiSelect && !isLiveStream);
			}

			if (menuCalendar != null)
			{
				menuCalendar.setVisible(!multiSelect && !isLiveStream);
			}

			if (menuSearchevents != null)
			{
				menuSearchevents.setVisible(!multiSelect && !isLiveStream);
			}

			if (menuDetails != null)
			{
				menuDetails.setVisible(!multiSelect && !(apt instanceof EventDetailFragment)
						&& !isLiveStream);
			}

			if (menuSearchRequestEdit != null)
			{
				menuSearchRequestEdit.setVisible(!multiSelect);
			}

			// Play and stream show only while now lies strictly between begin and end, or for a
			// live stream, and never on a legacy device or while streaming is marked interrupted.
			if ((itemPlay != null) && (itemStream != null))
			{
				Date now = AppController.getCurrentDate();

				// Legacy device?
				boolean showStreaming = ((event.begin != null && event.end != null && now
						.after(event.begin)
						&& now.before(event.end)) || isLiveStream)
						&& !AppController.getInstance(ctx).isLegacyDevice();

				if (showStreaming)
				{
					if (AppController.getInstance(ctx).streamingInterrupted)
					{
						showStreaming = false;
					}
				}

				if (showStreaming)
				{
					itemPlay.setVisible(!isRefreshMode && !multiSelect);
					itemStream.setVisible(!streamingDisabled && !isRefreshMode && !multiSelect);
				}
				else
				{
					itemPlay.setVisible(false);
					itemStream.setVisible(false);
				}
			}

			// Move, copy and trash depend only on the ftp_disabled preference and refresh mode,
			// not on multi-select.
			boolean ftpDisabled = Preferences.init(ctx).getBoolean2("ftp_disabled", false);

			if (menuMove != null)
			{
				menuMove.setVisible(!ftpDisabled && !isRefreshMode);
			}

			if (menuCopy != null)
			{
				menuCopy.setVisible(!ftpDisabled && !isRefreshMode);
			}

			if (menuTrash != null)
			{
				menuTrash.setVisible(!ftpDisabled && !isRefreshMode);
			}

			if (menuUpdatedata != null)
			{
				menuUpdatedata.setVisible(!isRefreshMode);
			}

			if (menuBuy != null)
			{
				if (AppController.getInstance(ctx).isOldVersion())
				{
					menuBuy.setVisible(true);
				}
				else
				{
					menuBuy.setVisible(false);
				}
			}

			// Device entries use item ids from 4000 upward, so the i-th installed device name gets
			// id 4000 + i.
			if (menuAndroidTv != null)
			{
				// Show no device message only if nothing is installed

				if (isRefreshMode || multiSelect)
				{
					menuAndroidTv.setVisible(false);

					// Hide the device items added from id 4000 on
					for (int i = 0; true; i++)
					{
						// Hides consecutive device items starting at 4000 and stops at the first
						// id that is not in the menu.
						if (menu.findItem(4000 + i) != null)
						{

							menu.findItem(4000 + i).setVisible(false);
						}
						else
						{
							break;
						}
					}
				}
				else
				{
					// Show devices
					String installedDevices = Preferences.getInstance().getString2(
							"DEVICES_INSTALLED_NAMES", "");
					// Names are separated by ';'. The default empty string splits into one empty
					// element, which the next check treats as no devices; "A;B" yields two names
					// and two items.
					String splits[] = installedDevices.split(";");

					boolean devicesExistend = splits != null && splits.length != 0
							&& !(splits.length == 1 && splits[0].trim().length() == 0);

					if (!devicesExistend)
					{
						menuAndroidTv.setVisible(true);
					}
					else
					{
						// Hide no device message
						menuAndroidTv.setVisible(false);

						// Show all found devices
						for (int i = 0; i < splits.length; i++)
						{
							// Each title is the stream_to_android string with "Android TV"
							// replaced by the device name.
							String subMenuTitle = ctx.getString(R.string.stream_to_android)
									.replace("Android TV", splits[i]);
							// Removing the id first keeps repeated calls from adding a second item
							// with the same id.
							menu.removeItem(4000 + i);
							menu.add(0, 4000 + i, 0, subMenuTitle).setShowAsAction(0);
						}

					}

				}

			}

		}
	}

	/**
	 * Cancels the loader and closes the adapter's cursor; any exception is swallowed so release
	 * never throws to its caller.
	 */
	@Override
	public final void releaseItems()
	{
		try
		{
			if (loadTask != null && !loadTask.isCancelled())
			{
				this.getClass().toString();
				loadTask.cancel(true);
			}
			// Only an open cursor is closed, so a second call finds nothing left to do.
			if (getCursor() != null && !getCursor().isClosed())
			{
				getCursor().close();
			}
		}
		catch (Exception e)
		{
			// Try to close the cursor, but do not care if anything goes wrong
		}
	}

	/**
	 * Stores references and reads display settings once; every field set here is final, so later
	 * preference changes need a new adapter.
	 */
	public EventCursorAdapter(Context context, int listBackgroundId, String[] from, int[] to,
			Activity activity, DreamFragment host, View listView, PageState headerProvider, int columnIndex)
	{
		// Starts with no cursor and flags 0, so SimpleCursorAdapter neither registers a content
		// observer nor requeries; rows arrive through changeCursor.
		super(context, listBackgroundId, null, from, to, 0);
		this.activity = activity;
		this.context = context;
		this.host = host;
		this.listView = listView;
		this.columnIndex = columnIndex;

		this.headerProvider = headerProvider;

		showPicons = Preferences.getInstance().getBoolean2("check_usepicons", true);

		showMovies = Preferences.init(context).getBoolean2("check_show_movie", true);

		// Defaults to 0, which applyBackground treats as no colour.
		piconBackground = Preferences.init(context).getInteger(0, "picon_background");
		piconBgLight = AppController.getInstance(activity).getTunerStatus(
				R.attr.colorPiconBackgroundLight);
		piconBgDark = AppController.getInstance(activity).getTunerStatus(
				R.attr.colorPiconBackgroundDark);
		useWideLayout = AppController.getInstance(activity).shouldUseLargePicons();

		AppController.getInstance(activity).getTunerStatus(R.attr.colorActionbarText);

		piconTextDark = AppController.getInstance(activity).getTunerStatus(
				R.attr.color_picon_text_dark);

		// Extra 20 dp added to every picon width set in bindPiconInternal; paddingBottom is the 10
		// dp gap left under a picon when a title line is shown.
		iconWidth = AppController.dpToPx(20);

		AppController.getInstance(activity).isLegacyDevice();

		isNewAndroid = AppController.getScreenSizeInch(activity) >= 7.0;

		paddingBottom = AppController.dpToPx(10);
	}

	/**
	 * Clear selection.
	 */
	@Override
	public void clearSelection()
	{
		// Do we need to finish the actionbar?
		if (actionMode != null)
		{
			// Finishing the mode runs onDestroyActionMode, which clears the selection too; the
			// steps below also cover the case where no mode was open.
			actionMode.finish();
		}

		selectedEvent = null;
		selectedEvents.clear();

		// Unlike onDestroyActionMode, marked rows get a null background here rather than
		// getItemBackground.
		if (isMultiSelectMode())
		{
			for (View view : selectedViews)
			{
				view.setBackgroundDrawable(null);
			}
		}

		// Handle finish mode
		selectedViews.clear();

		if (host != null)
		{
			ListView list = (ListView) listView;
			if (list != null)
			{
				host.updateSwipeRefreshForPage(list);
			}
			else
			{
				host.setSwipeRefreshing(false);
			}
		}

		if (restoreSelection)
		{
			restoreSelection = false;
		}
	}

	/**
	 * Get view holder.
	 * 
	 * @param cursor
	 *            the actual cursor
	 * @param rowView
	 *            the row view
	 * @return the view holder of the row
	 */
	public final ViewHolder getViewHolder(Cursor cursor, View rowView)
	{
		// Reuses the holder stored in the row's tag, so createHolder runs only the first time a
		// row view is seen and recycled rows skip it.
		ViewHolder holder;

		if (rowView.getTag() == null)
		{
			holder = createHolder(cursor, rowView);
			rowView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) rowView.getTag();
		}

		return holder;
	}

	public abstract ViewHolder createHolder(Cursor cursor, View rowView);

	/**
	 * Read in onCreateActionMode; subclasses override it to show a different contextual menu.
	 */
	public int getActionMenuRes()
	{
		return R.menu.menu_actionbar_baseepg;
	}

	/**
	 * Errors while binding are logged and the recycled convertView is returned unchanged instead
	 * of propagating.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		try
		{

			rowView = super.getView(position, convertView, parent);
		}
		catch (Exception e)
		{
			AppController.logException("Cursoradapter getView " + this.getClass().toString(), e);
		}

		return rowView;
	}

	/**
	 * Returns 0 after logging when the underlying lookup throws.
	 */
	@Override
	public final long getItemId(int position)
	{
		try
		{
			return super.getItemId(position);
		}
		catch (Exception e)
		{
			AppController.logException("Cursoradapter getItemId() " + this.getClass().toString(), e);
		}

		return 0;
	}

	/**
	 * Multi-select rules apply only to subclasses that implement MultiSelectAdapter.
	 */
	public boolean isMultiSelectMode()
	{
		return this instanceof MultiSelectAdapter;
	}

	/**
	 * Runs the action configured for a picon tap: preference picon_short_click (default "1") or
	 * picon_long_click (default "2"). "1" opens the single-EPG view, "2" queues a zap task, "3"
	 * streams the service; any other value, or a reference that finds no service, does nothing.
	 */
	public void onPiconClick(String serviceReference, boolean isLongClick, EpgEvent event2)
	{

		String defaultAction = "";

		if (isLongClick)
		{
			defaultAction = Preferences.init(activity).getString2("picon_long_click", "2");
		}
		else
		{
			defaultAction = Preferences.init(activity).getString2("picon_short_click", "1");
		}

		if ("1".equals(defaultAction))
		{
			// Single EPG
			ServiceItem service = AppController.getInstance(context).findServiceByNameOrRef(null,
					serviceReference);

			if (service != null)
			{
				// Load EPG Detail view

				ServiceList parentSL = null;

				if (host != null)
				{
					parentSL = host.getBouquet();
				}

				// The host's bouquet is used only when it contains the service; otherwise the
				// bouquet is looked up from the service.
				if (parentSL == null || !parentSL.containsService(service))
				{
					// Find active bouquet for selected service

					parentSL = AppController.getInstance(context).findBouquetForService(service);
				}

				if (host != null)
				{
					host.showSingleEpgView(activity, parentSL, service, (ListView) listView, currentBouquet);
				}
			}

		}
		else if ("2".equals(defaultAction))
		{
			// Zap
			ServiceItem service = AppController.getInstance(context).findServiceByNameOrRef(null,
					serviceReference);

			if (service != null)
			{
				TaskManager.getInstance(activity).addTask(
						new ZapTask("Zap to " + service.serviceName,
								2, service, true));
			}

		}
		else if ("3".equals(defaultAction))
		{
			// Stream
			ServiceItem service = AppController.getInstance(context).findServiceByNameOrRef(null,
					serviceReference);

			if (service != null)
			{
				AppController.getInstance(activity).streamService(service, activity);
			}
		}

	}

	/**
	 * Returns the row whose eventId equals the given id, with its neighbours linked; null when the
	 * id is null, nothing matches or the holder is not an EmptyEpgItem.
	 */
	@Override
	public final EpgEvent getItemAt(final Integer eventId)
	{
		// This cursor is closed in finally once the scan runs, so queryCursor must hand out a
		// cursor other than the one the list displays.
		Cursor cursor = queryCursor();
		ViewHolder ev = createHolder(cursor, null);

		// createHolder with a null row view gives the holder that readItem fills for each row; the
		// scan runs only when that holder is an EmptyEpgItem.
		if ((ev instanceof EmptyEpgItem) && (eventId != null))
		{
			try
			{
				cursor.moveToFirst();

				while (!cursor.isAfterLast())
				{
					EpgEvent event = readItem(cursor, ev);

					if (eventId.equals(event.eventId))
					{
						// linkNeighbours moves the cursor and reads from it, so it has to run
						// before finally closes the cursor.
						linkNeighbours(cursor, event, ev);
						
						return event;

					}
					else
					{
						cursor.moveToNext();
					}
				}

			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}

		return null;
	}

	/**
	 * Finds the current row for oldItem by parsing each row's "start" column with parseDate and
	 * comparing it with oldItem's start time in milliseconds; null when no row matches.
	 */
	@Override
	public final EpgEvent updateItem(final EpgEvent oldItem)
	{
		Cursor cursor = queryCursor();
		ViewHolder ev = createHolder(cursor, null);

		if ((ev instanceof EmptyEpgItem))
		{

			// A ParseException, for instance from a row with an empty start, ends the whole scan
			// and the method returns null; the cursor is still closed.
			try
			{
				cursor.moveToFirst();
				Date d;

				// getColumnIndexOrThrow fails at once if the cursor has no "start" column.
				int i = cursor.getColumnIndexOrThrow("start");

				while (!cursor.isAfterLast())
				{
					d = parseDate(cursor.getString(i));
					if ((d != null) && (d.getTime() == oldItem.getStartTime()))
					{

						EpgEvent event = readItem(cursor, ev);
						linkNeighbours(cursor, event, ev);

						return event;
					}
					else
					{
						cursor.moveToNext();
					}
				}
			}
			catch (ParseException pe)
			{

			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}

		return null;
	}

	/**
	 * Only records the event as selectedEvent; no row is removed from the cursor or the list.
	 */
	@Override
	public final void removeItem(EpgEvent event2)
	{
		selectedEvent = event2;
	}

	/**
	 * Delegates to SimpleCursorAdapter, which closes the previous cursor.
	 */
	@Override
	public final void changeCursor(Cursor newCursor)
	{
		super.changeCursor(newCursor);
	}

	@Override
	public final void refreshAll()
	{

	}

	@Override
	public String getTitle()
	{
		return "";
	}

	@Override
	public String getSubtitle()
	{
		return "";
	}

	/**
	 * Returns the loading view of this page's column, or null without a header provider; a
	 * non-null headerProvider must be a BaseEPGPagerAdapter for the cast to succeed.
	 */
	public final TextView getTitleView()
	{
		TextView tv = null;
		if (headerProvider != null)
		{
			tv = ((BaseEPGPagerAdapter) headerProvider).getLoadingView(columnIndex);
		}

		return tv;
	}

	@Override
	public void setScrollPosition(int scrollPosition)
	{

	}

	/**
	 * Shows the timer icon and returns true when a timer overlaps the event; otherwise hides the
	 * button and returns false. A null button also returns false.
	 */
	public final boolean setupTimerButton(ImageButton timerButton, final EpgEvent event,
			Integer imageWidth, boolean isNowAdapter)
	{
		if (timerButton != null)
		{
			TimerEntry timer = AppController.getInstance(context).findOverlappingTimer(event);
			if (timer != null)
			{
				timerButton.setVisibility(View.VISIBLE);

				// Tapping the icon clears the selection first, which finishes any action mode,
				// then opens the timer editor for this event.
				timerButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public final void onClick(View v)
					{
						clearSelection();
						if (host != null && activity != null)
						{
							host.showTimerEditor(activity, false, event);
						}

					}
				});

				// Icon choice in order: unset timer, duration 1, event running now (only tinted,
				// drawable kept), status 1, then the plain timer icon with its tint.
				if (timer.isUnset())
				{
					timerButton.setImageDrawable(AppController.getInstance(context)
							.getThemeDrawable(R.attr.icon_timer_offline));
				}
				else if (timer.duration == 1)
				{
					timerButton.setImageDrawable(AppController.getInstance(context)
							.getThemeDrawable(R.attr.icon_list_fav));
				}
				else
				{

					Date now = AppController.getCurrentDate();

					// Running means begin strictly before now and end strictly after it; a missing
					// begin or end never counts as running.
					boolean marked = (event.begin != null && event.begin.getTime() < now.getTime() && event.end != null && event.end
							.getTime() > now.getTime());

					if (marked)
					{
						timerButton.setColorFilter(AppController.getInstance(context)
								.getTunerStatus(R.attr.colorListIconTimerActive));
					}
					else
					{
						if (timer.status == 1)
						{
							timerButton.setImageDrawable(AppController.getInstance(context)
									.getThemeDrawable(R.attr.icon_list_timer_zap));
						}
						else
						{
							timerButton.setImageDrawable(AppController.getInstance(context)
									.getThemeDrawable(R.attr.icon_list_timer));
							timerButton.setColorFilter(AppController.getInstance(context)
									.getTunerStatus(R.attr.colorListIconTimer));
						}
					}

				}

				return true;
			}
			else
			{
				timerButton.setVisibility(View.GONE);
			}
		}

		return false;
	}

	/**
	 * Marks the row view as selected or sets its normal background.
	 */
	public final void updateItemBackground(View rowView, EpgEvent event)
	{
		// In multi-select mode a row is marked when any entry of getAllItems is the same event by
		// isSameAs. getAllItems may add selectedEvent to selectedEvents as it runs, so painting
		// rows can change the selection list.
		if (isMultiSelectMode())
		{
			boolean selected = false;

			for (EpgEvent epgEvent : getAllItems())
			{
				if (epgEvent.isSameAs(event))
				{
					selected = true;
				}
			}

			if (selected)
			{
				rowView.setBackgroundDrawable(activity.getResources().getDrawable(
						R.drawable.list_activated_holo));
			}
			else
			{
				rowView.setBackgroundDrawable(getItemBackground(event));
			}
		}
		else if (event.equals(selectedEvent))
		{
			// In single mode a row is marked only when its event equals selectedEvent.
			rowView.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.list_activated_holo));
		}
		else
		{
			rowView.setBackgroundDrawable(getItemBackground(event));
		}
	}

	/**
	 * @param movieButton
	 * @param showMovieButton
	 * @param event
	 */
	public final void setupMovieButton(ImageButton movieButton, boolean showMovieButton,
			final EpgEvent event)
	{
		// With showMovieButton set, shows the movie icon wired to ActivityActionClickListener for
		// this event; otherwise hides it. A null button is left alone.
		if (movieButton != null)
		{
			if (showMovieButton)
			{

				movieButton.setVisibility(View.VISIBLE);

				movieButton.setImageDrawable(AppController.getInstance(context).getThemeDrawable(
						R.attr.icon_list_movie));

				movieButton.setOnClickListener(new ActivityActionClickListener(this, event));

			}
			else
			{
				movieButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Variant without an event: the click listeners and the logo callback receive a null event.
	 */
	public final boolean bindPiconByName(String serviceReference, String serviceName,
			ImageButton serviceIcon, Button serviceText, int index, boolean clickable,
			TextView titleView, boolean showNumber, boolean showTitle, int piconType,
			boolean useWideLayout)
	{
		return bindPicon(serviceReference, serviceName, serviceIcon, serviceText, index, clickable,
				null, titleView, showNumber, showTitle, piconType, useWideLayout);
	}

	public final boolean bindPiconWithEvent(String serviceReference, String serviceName,
			ImageButton serviceIcon, Button serviceText, int index, boolean clickable,
			final EpgEvent event, TextView titleView, boolean showNumber, boolean showTitle,
			int piconType, boolean useWideLayout)
	{
		return bindPicon(serviceReference, serviceName, serviceIcon, serviceText, index, clickable,
				event, titleView, showNumber, showTitle, piconType, useWideLayout);
	}

	/**
	 * Shared by the name and event variants; each call is a first bind, with isReload false.
	 */
	public final boolean bindPicon(String serviceReference, String serviceName, ImageButton serviceIcon,
			Button serviceText, int index, boolean clickable, final EpgEvent event,
			TextView titleView, boolean showNumber, boolean showTitle, int piconType,
			boolean useWideLayout)
	{
		return bindPiconInternal(serviceReference, serviceName, serviceIcon, serviceText, index,
				clickable, event, titleView, showNumber, showTitle, piconType, useWideLayout, false);
	}

	/**
	 * Binds a service's picon or name and returns false only in the text-only case without a
	 * serviceText button. Widths come from BaseEpgAdapter.computeWidth for both orientations; the
	 * useWideLayout parameter feeds only that computation.
	 */
	public final boolean bindPiconInternal(String serviceReference, final String serviceName,
			final ImageButton serviceIcon, final Button serviceText, final int index,
			boolean clickable, final EpgEvent event, final TextView titleView, boolean showNumber,
			boolean showTitle, int piconType, boolean useWideLayout, boolean isReload)
	{
		int portraitWidth = BaseEpgAdapter.computeWidth(piconType, false, useWideLayout);
		int landscapeWidth = BaseEpgAdapter.computeWidth(piconType, true, useWideLayout);

		// References containing "FROM BOUQUET" are replaced by the reference found for the service
		// name before any picon lookup.
		if (serviceReference != null && serviceReference.contains("FROM BOUQUET"))
		{
			serviceReference = AppController.getInstance(context).findServiceRefByName(serviceName);
		}

		// Show title
		if (titleView != null)
		{
			// Example: index 2 with showNumber and showTitle and title "News" gives "3 - News";
			// number only gives "3"; title only gives "News", or empty without an event title.
			if (showTitle || showNumber)
			{
				String title = "";
				if (showNumber && showTitle)
				{
					if (event != null && event.getTitle() != null)
					{
						title = event.getTitle();
					}

					title = (index + 1) + " - " + title;
				}
				else if (showTitle)
				{
					if (event != null && event.getTitle() != null)
					{
						title = event.getTitle();
					}
				}
				else
				{
					title += (index + 1);
				}

				titleView.setText(title);

				titleView.setVisibility(View.VISIBLE);

				// Adds paddingBottom under the picon and name button while a title line is shown;
				// the else branch removes it.
				serviceIcon.setPadding(0, 0, 0, paddingBottom);

				if (serviceText != null)
				{
					serviceText.setPadding(0, 0, 0, paddingBottom);
				}

			}
			else
			{
				titleView.setVisibility(View.GONE);

				serviceIcon.setPadding(0, 0, 0, 0);

				if (serviceText != null)
				{
					serviceText.setPadding(0, 0, 0, 0);
				}
			}
		}

		// Logo branch: picons are on, none is stored for the reference, and the service found for
		// it has a parentRef, which is what Glide loads.
		if (showPicons
				&& (AppController.getInstance(context).hasPicon(serviceReference) == false)
				&& AppController.getInstance(context).findServiceByNameOrRef(null, serviceReference) != null
				&& AppController.getInstance(context).findServiceByNameOrRef(null, serviceReference).parentRef != null)
		{
			// A first bind only shows a placeholder and returns; the Glide request below is issued
			// only when isReload is true.
			if (isReload == false)
			{
				// Placeholder until the logo is loaded
				serviceIcon
						.setImageDrawable(activity.getResources().getDrawable(
								R.drawable.ic_movie_creation_grey600_48dp));
				serviceIcon.setVisibility(View.VISIBLE);

				if (serviceText != null)
				{
					serviceText.setVisibility(View.GONE);
				}
			}
			else
			{
				if (serviceText != null)
				{
					serviceText.setVisibility(View.GONE);
				}

				serviceIcon.setVisibility(View.VISIBLE);

				// Glide.with needs a context, so this guard throws before the request is built.
				if (context == null)
				{
					throw new NullPointerException(
							"You cannot start a load on a not yet attached View or a Fragment where getActivity() "
									+ "returns null (which usually occurs when getActivity() is called before the Fragment "
									+ "is attached or after the Fragment is destroyed).");
				}

				// Try to load logo
				com.bumptech.glide.RequestBuilder tapTarget = (com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context)
						.load(AppController.getInstance(context).findServiceByNameOrRef(null, serviceReference).parentRef).dontAnimate();

				// ImageTransform is applied to the loaded image, and LogoLoadCallback, given both
				// widths and the click data, is registered as the request listener before the
				// image goes into serviceIcon.
				com.bumptech.glide.RequestBuilder transformRequestBuilder = (com.bumptech.glide.RequestBuilder) tapTarget.transform(new ImageTransform());

				LogoLoadCallback drawableImageViewTarget = new LogoLoadCallback(this, serviceReference,
						serviceText, serviceIcon, landscapeWidth, portraitWidth, clickable,
						event, serviceName, titleView);

				transformRequestBuilder.listener(drawableImageViewTarget)
				.into(serviceIcon);
			}

			return true;
		}

		// Stored-picon branch: the bitmap comes from getPicon, whose flag is true only for
		// channel-list adapters.
		if (showPicons && AppController.getInstance(context).hasPicon(serviceReference))
		{
			serviceIcon.setImageBitmap(AppController.getInstance(context).getPicon(
					serviceReference, this instanceof ChannelListAdapter));

			if (serviceText != null)
			{
				serviceText.setVisibility(View.GONE);
			}

			serviceIcon.setVisibility(View.VISIBLE);

			if (clickable)
			{
				// Picon is clickable
				serviceIcon
						.setOnClickListener(new ProgramClickListener(this, serviceReference, event));
				serviceIcon.setOnLongClickListener(new ProgramLongClickListener(this,
						serviceReference, event));
			}

			// Dark background mode switches the title text to the dark picon text colour.
			if (titleView != null && piconBackground == 2)
			{
				titleView.setTextColor(piconTextDark);
			}

			// Width is the computed width plus iconWidth, using the landscape width when large
			// picons are enabled at bind time.
			if (AppController.getInstance(context).shouldUseLargePicons())
			{
				serviceIcon.getLayoutParams().width = iconWidth + landscapeWidth;

				if (titleView != null)
				{
					titleView.getLayoutParams().width = landscapeWidth + iconWidth;
				}
			}
			else
			{
				serviceIcon.getLayoutParams().width = iconWidth + portraitWidth;

				if (titleView != null)
				{
					titleView.getLayoutParams().width = portraitWidth + iconWidth;
				}
			}

			return true;
		}
		else
		{
			// No picon and no text button: the icon is shown without a new image, sized from
			// this.useWideLayout, and the method returns false.
			if (serviceText == null)
			{
				serviceIcon.setVisibility(View.VISIBLE);

				if (this.useWideLayout)
				{
					serviceIcon.getLayoutParams().width = landscapeWidth + iconWidth;
				}
				else
				{
					serviceIcon.getLayoutParams().width = portraitWidth + iconWidth;
				}

				return false;
			}
			else
			{
				// With a text button the icon is hidden and the service name is shown instead; its
				// width is fixed only when picons are enabled.
				serviceIcon.setVisibility(View.GONE);

				if (showPicons)
				{

					if (this.useWideLayout)
					{
						serviceText.getLayoutParams().width = landscapeWidth + iconWidth;
					}
					else
					{
						serviceText.getLayoutParams().width = portraitWidth + iconWidth;
					}
				}

				if (piconBackground == 2)
				{
					serviceText.setTextColor(piconTextDark);
				}

				serviceText.setVisibility(View.VISIBLE);

				if (titleView != null && piconBackground == 2)
				{
					titleView.setTextColor(piconTextDark);
				}

				if (titleView != null)
				{
					// The title slot shows only the number here, e.g. "3" for index 2, or nothing.
					if (showNumber)
					{
						titleView.setText("" + (index + 1));
					}
					else
					{
						titleView.setText("");
					}
				}

				serviceText.setText(serviceName);

				// Text buttons get ProgramTapListener and ItemLongClickListener rather than the
				// listeners used for picons.
				if (clickable)
				{
					// Picon is clickable
					serviceText.setOnClickListener(new ProgramTapListener(this,
							serviceReference, event));
					serviceText.setOnLongClickListener(new ItemLongClickListener(this,
							serviceReference, event));
				}
			}
		}

		return true;

	}

	/**
	 * Default row background is none; subclasses override this to colour rows, and the deselection
	 * paths repaint rows with it.
	 */
	public Drawable getItemBackground(EpgEvent event)
	{
		return null;
	}

	/**
	 * piconBackground 1 paints the light colour and 2 the dark one; any other value, including the
	 * default 0, leaves the background untouched.
	 */
	public final void applyBackground(LinearLayout content)
	{
		if (content != null)
		{
			if (piconBackground == 1)
			{
				int channelColor = 0;

				if (piconBackground == 1)
				{
					channelColor = piconBgLight;
				}
				else if (piconBackground == 2)
				{
					channelColor = piconBgDark;
				}

				content.setBackgroundColor(channelColor);

			}
			else if (piconBackground == 2)
			{
				int channelColor = 0;

				if (piconBackground == 1)
				{
					channelColor = piconBgLight;
				}
				else if (piconBackground == 2)
				{
					channelColor = piconBgDark;
				}
				content.setBackgroundColor(channelColor);

			}
		}
	}

	@Override
	public final View getListView()
	{
		return (ListView) listView;
	}

	public abstract Cursor queryCursor();

	/**
	 * Null or empty text throws ParseException at offset 0 instead of reaching DateParser;
	 * otherwise the format comes from DatabaseHelper's date-time parser config.
	 */
	public final Date parseDate(String strStartTime) throws ParseException
	{
		if (strStartTime == null || strStartTime.length() <= 0)
		{
			throw new ParseException("Null value", 0);
		}

		Date d = DateParser.parse(strStartTime,
				DatabaseHelper.getDateTimeParser().config.dateFormat);

		return d;
	}

	/**
	 * Checks whether the date lies between start and end, both inclusive.
	 */
	public final boolean isInRange(Date date, Date start, Date end)
	{
		// Inclusive on both ends: with start 10:00 and end 11:00, both 10:00 and 11:00 are in
		// range and 11:01 is not. start, end and date must be non-null.
		return (start.before(date) || start.getTime() == date.getTime())
				&& (end.after(date) || end.getTime() == date.getTime());
	}

	@Override
	public abstract EpgEvent readItem(Cursor cursor, ViewHolder holder);

	/**
	 * Creates a holder with no row view, the same way the lookup methods do before reading rows.
	 */
	@Override
	public final ViewHolder readCursorItem(Cursor cursor)
	{
		ViewHolder holder = createHolder(cursor, null);

		return holder;
	}

	/**
	 * Taps open the detail view while nothing is selected and toggle selection otherwise; long
	 * taps always toggle. The tap path calls host without a null check, so a host is required.
	 */
	public void bindClickListeners(View rowView, final EpgEvent event)
	{
		// Click listener
		rowView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public final void onClick(View v)
			{
				if (selectedEvents.size() == 0)
				{
					// Show detail view
					host.showDetailEpgView(activity, event, (ListView) listView,
							currentBouquet, false, false);
				}
				else
				{
					// Select / deselect event item
					toggleSelection(v, event);
				}
			}
		});

		rowView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public final boolean onLongClick(View v)
			{
				// Select / deselect event item
				return toggleSelection(v, event);
			}
		});
	}

	/**
	 * Multi-select mode adds or removes the event and keeps one action mode for the whole set;
	 * single mode finishes any open mode and starts a new one for this event. Every path returns
	 * true, which also marks a long click as consumed.
	 */
	public boolean toggleSelection(View v, final EpgEvent event)
	{
		if (host != null)
		{
			host.setSwipeRefreshing(false);
		}

		if (isMultiSelectMode())
		{
			// Are we in multiselect mode?

			// Save location
			AppController.getInstance(activity).saveLocations(event, "EVENT_SELECTED");

			// getAllItems may first copy selectedEvent into selectedEvents, so an event chosen
			// earlier counts as selected.
			List<EpgEvent> evs = getAllItems();

			EpgEvent current = null;

			Iterator<EpgEvent> iterator = evs.iterator();
			while (iterator.hasNext())
			{
				EpgEvent epgEvent = iterator.next();
				if (epgEvent.isSameAs(event))
				{
					current = epgEvent;
					break;
				}
			}

			if (current != null)
			{

				// Event is already selected -> remove
				int index = selectedEvents.indexOf(current);
				// indexOf uses equals, which matches current because it was taken from this same
				// list.
				if (index >= 0)
				{
					selectedEvents.remove(index);
				}

				// Unmark view, reset the color
				v.setBackgroundDrawable(getItemBackground(event));

				// Removing the last event ends the mode, so actionMode must be non-null here.
				// Otherwise the first remaining event becomes selectedEvent, in case the removed
				// one was selectedEvent.
				if (selectedEvents.size() == 0)
				{
					// Clean up last selected event
					actionMode.finish();
					actionMode = null;

					// Abort
					return true;
				}
				else
				{
					// User might have deselected selectedEvent -> set this to
					// first remaining in list
					selectedEvent = selectedEvents.get(0);
				}
			}
			else
			{
				// Event is not selected yet -> add and set background

				selectedEvent = event;
				// Adding marks the row, keeps the view for later reset, and starts the action mode
				// only if none is open and the activity is a MainActivity.
				selectedEvents.add(event);

				AppController.log("Showing contextual actionbar for event: " + event.getName()
						+ " and view " + v.getId() + " and list " + this.toString(), false, false,
						false);

				v.setBackgroundDrawable(activity.getResources().getDrawable(
						R.drawable.list_activated_holo));

				selectedView = v;
				selectedViews.add(v);

				if (actionMode == null)
				{
					// Start the CAB using the ActionMode.Callback
					// defined above
					if (activity instanceof MainActivity)
					{
						actionMode = ((MainActivity) activity)
								.startSupportActionMode(actionModeCallback);
					}
				}
			}

			String selected = activity.getResources().getString(R.string.selected);

			if (actionMode != null)
			{
				actionMode.setTitle("" + selectedEvents.size() + " " + selected);
			}

			// updateMenu gets the whole selection, so its multi-select rules apply once two or
			// more events are chosen; without a mode the menu is null and nothing changes.
			updateMenu(this, event, actionMode != null ? actionMode.getMenu() : null, context,
					selectedEvents);

			return true;

		}
		else
		{
			// Single selection mode, start single CAB

			// handle actionbar
			if (actionMode != null)
			{
				// Ending the old mode goes through onDestroyActionMode, which nulls selectedEvent
				// and clears selectedEvents, so selectedEvent must be assigned after this.
				actionMode.finish();
			}

			selectedEvent = event;

			// Save location
			AppController.getInstance(activity).saveLocations(event, "EVENT_SELECTED");

			AppController.log("Showing contextual actionbar for event: " + event.getName()
					+ " and view " + v.getId() + " and list " + this.toString(), false, false,
					false);

			v.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.list_activated_holo));

			// Activated as well so that onDestroyActionMode's setActivated(false) on selectedView
			// undoes it.
			v.setActivated(true);

			selectedView = v;
			selectedViews.add(v);

			// Start the CAB using the ActionMode.Callback
			// defined above
			if (activity instanceof MainActivity)
			{
				actionMode = ((MainActivity) activity).startSupportActionMode(actionModeCallback);
			}

			// In single mode selectedEvents holds at most what getAllItems added, so updateMenu
			// normally applies the single-event rules here.
			updateMenu(this, event, actionMode != null ? actionMode.getMenu() : null, context,
					selectedEvents);
		}
		return true;
	}
	
	/**
	 * Sets nextEvent from the row after the cursor position and previousEvent from the row before
	 * it, both read with the shared holder; the first row has no previous and the last no next.
	 * Example: from row 5, row 6 becomes nextEvent, then two steps back land on row 4 for
	 * previousEvent, leaving the cursor one row before where it started.
	 */
	public final void linkNeighbours(Cursor cursor, EpgEvent event, ViewHolder ev)
	{


		// Read the following row, then step back to the preceding row
		cursor.moveToNext();
		
		if (!cursor.isAfterLast())
		{
			event.nextEvent = readItem(cursor, ev);
		}

		// Two steps back are needed because the cursor now sits one row past the start, even when
		// moveToNext went past the end.
		cursor.moveToPrevious();
		cursor.moveToPrevious();
		if (!cursor.isBeforeFirst())
		{
			event.previousEvent = readItem(cursor, ev);
		}

	}



	@Override
	public final EpgEvent getCurrentItem()
	{
		return selectedEvent;
	}

	@Override
	public final String getSelectedName()
	{
		return currentBouquet;
	}

	/**
	 * Delegates to setRowPosition, which does nothing unless a subclass overrides it.
	 */
	@Override
	public final void refreshRow(int row)
	{
		setRowPosition(row);
	}

	@Override
	public void setRowPosition(int row)
	{
		// Ignore
	}

	@Override
	public final void setExpanded(boolean expanded)
	{
		// Ignore
	}

	@Override
	public boolean isLoading()
	{
		// Ignore
		return false;
	}

	@Override
	public void setFilter(String filter)
	{
		// Ignore
	}

	/**
	 * Finds the row with the given id, then walks toward earlier rows while each row read is in
	 * the same group as the matched event, so the result is the first earlier row outside the
	 * group, the earliest row reached, or the matched event when isSameGroup is false for it.
	 */
	@Override
	public final EpgEvent getNextItem(Integer eventId)
	{
		Cursor cursor = queryCursor();
		ViewHolder ev = createHolder(cursor, null);
		EpgEvent event = null;

		if ((ev instanceof EmptyEpgItem) && (eventId != null))
		{
			try
			{
				cursor.moveToFirst();

				while (!cursor.isAfterLast())
				{
					EpgEvent currentEvent = readItem(cursor, ev);

					// Ids are compared as strings: eventId.toString() against getEventId().
					if (eventId.toString().equals(currentEvent.getEventId()))
					{
						// Skip the events of the same group

						event = currentEvent;
						cursor.moveToPrevious();

						while (!cursor.isBeforeFirst() && event.isSameGroup(currentEvent))
						{
							event = readItem(cursor, ev);
							cursor.moveToPrevious();
						}

						// linkNeighbours works from where the walk stopped, which is one row
						// before the returned event's row.
						linkNeighbours(cursor, event, ev);

						return event;

					}
					else
					{
						cursor.moveToNext();
					}
				}

			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}

		return null;
	}

	/**
	 * Mirror of getNextItem walking toward later rows: after the match, rows are read while each
	 * is in the same group as the matched event, and the cursor ends one row past the returned
	 * event before linkNeighbours runs.
	 */
	@Override
	public final EpgEvent getPreviousItem(Integer eventId)
	{
		Cursor cursor = queryCursor();
		EpgEvent event = null;

		ViewHolder ev = createHolder(cursor, null);

		if ((ev instanceof EmptyEpgItem) && (eventId != null))
		{
			try
			{
				cursor.moveToFirst();

				while (!cursor.isAfterLast())
				{
					EpgEvent currentEvent = readItem(cursor, ev);

					if (eventId.toString().equals(currentEvent.getEventId()))
					{
						// Skip the events of the same group

						event = currentEvent;
						cursor.moveToNext();

						while (!cursor.isAfterLast() && event.isSameGroup(currentEvent))
						{
							event = readItem(cursor, ev);
							cursor.moveToNext();
						}

						linkNeighbours(cursor, event, ev);

						return event;
					}
					else
					{
						cursor.moveToNext();
					}
				}

			}
			finally
			{
				if (cursor != null)
				{
					cursor.close();
				}
			}
		}

		return null;
	}

	/**
	 * Returns the live selectedEvents list, not a copy; when it is empty but selectedEvent is set,
	 * that event is added first, so this call can change the selection state that
	 * bindClickListeners checks.
	 */
	@Override
	public final List<EpgEvent> getAllItems()
	{
		if (selectedEvents.size() == 0 && selectedEvent != null)
		{
			selectedEvents.add(selectedEvent);
		}

		return selectedEvents;
	}

	/**
	 * Works only in multi-select mode: reads every row of the displayed cursor into
	 * selectedEvents, starts the action mode if needed and updates its title and menu.
	 */
	@Override
	public final void selectAll()
	{
		if (isMultiSelectMode())
		{
			restoreSelection = true;
			if (host != null)
			{
				host.setSwipeRefreshing(false);
			}

			// Uses getCursor, the adapter's own cursor, which must be non-null and is left open
			// with its position past the last row.
			Cursor cursor = getCursor();

			cursor.moveToFirst();

			EpgEvent ev = null;

			// One holder is reused for every row, and no row view is repainted here.
			ViewHolder vh = createHolder(cursor, null);

			// Select all items
			selectedEvents.clear();

			while (!cursor.isAfterLast())
			{
				ev = readItem(cursor, vh);

				selectedEvents.add(ev);
				cursor.moveToNext();
			}

			// Start the CAB using the ActionMode.Callback
			// defined above

			if (actionMode == null)
			{
				if (activity instanceof MainActivity)
				{
					actionMode = ((MainActivity) activity)
							.startSupportActionMode(actionModeCallback);
				}
			}

			String selected = activity.getResources().getString(R.string.selected);

			if (actionMode != null)
			{
				actionMode.setTitle("" + selectedEvents.size() + " " + selected);
			}

			// ev is the last row read, or null for an empty cursor, in which case updateMenu
			// leaves the menu as it is.
			updateMenu(this, ev, actionMode != null ? actionMode.getMenu() : null, context,
					selectedEvents);
		}

	}

}
