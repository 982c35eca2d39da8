/*
 * Runs a full-screen player for live TV, recordings and playlists. It works out which EPG event or
 * playlist item is current, builds its stream URL, hands that URL to the base class player, and
 * reacts to player, cast and app-wide property events. The static currentEvent is the shared
 * state: zapping, channel steps, intent handling, timers, per-channel settings and the info panel
 * all read or replace it, and serviceRef, serviceName and bouquetRef mirror it. The usual path is
 * handleIntent or a channel step choosing an event, then startMedia plus startStream or
 * startPlayback starting it, then onPlayerEvent(PLAYING) calling playBackStarted to restore
 * volume, tracks, subtitles and position. A one-minute timer started in onCreate refreshes ended
 * EPG events and enforces the sleep timer.
 */
package app.main;

import app.dialog.CancelClickListener;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.RemoteAction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.cast.framework.CastContext;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.WizardActivityMaterial;
import de.zenrotec.dreamepg.player.R;
import de.zenrotec.dreamplayer.exo.ui.SubtitleView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.util.AndroidUtil;

import wei.mark.standout.StandOutWindow;

import app.cast.CastChooserDialog;
import app.cast.CastControllerDialog;
import app.database.DatabaseHelper;
import app.datepicker.DatePickerFragment;
import app.datepicker.DatePickerListener;
import app.datepicker.TimePickerFragment;
import app.datepicker.TimeSetListener;
import app.epg.AppController;
import app.epg.StreamHelper;
import app.epg.TeletextHelper;
import app.epg.TeletextRunnable;
import exo.mediaplayer.ExoMediaPlayer;
import app.livetv.ChannelListAdapter;
import app.model.ChannelSettings;
import app.model.DeviceInfo;
import app.model.EpgEvent;
import app.model.MovieInfo;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.player.AbstractPlayer;
import app.player.AudioTrackInfo;
import app.player.CastCallback;
import app.tvcast.CastDevice;
import app.tvcast.CastManager;
import app.player.PlayerActivityBase;
import app.player.PlayerEvent;
import app.player.PlayerOptions;
import app.player.PlaylistItem;
import app.player.ReleaseRunnable;
import app.player.StreamInfo;
import app.player.SubtitleRunnable;
import app.player.VideoActivityBase;
import app.player.VideoPlayer;
import app.task.AndroidTvActionTask;
import app.task.AndroidTvStreamTask;
import app.task.DataUpdateTask;
import app.task.DeleteTimerTask;
import app.task.EpgUpdateTask;
import app.task.MovieInfoTask;
import app.task.MoviePositionTask;
import app.task.PiconDownloadTask;
import app.task.TaskManager;
import app.task.TimerRequest;
import app.task.TvCastCheckTask;
import app.timers.TimerEntry;
import app.util.DateFormatter;

public class PlayerActivity extends PlayerActivityBase implements View.OnTouchListener, PropertyChangeListener,
		ViewTreeObserver.OnGlobalLayoutListener, DatePickerListener, TimeSetListener, CastCallback {

	/**
	 * Static, so every instance shares it and it outlives the activity. Many methods replace it
	 * without any lock. Whoever changes it should also update serviceRef, serviceName and
	 * aspectRatio, as setActiveService and the channel steps do.
	 */
	public static EpgEvent currentEvent;
	/**
	 * Name of the bouquet that channel steps, the channel list and EPG refreshes work in. It is
	 * passed to findBouquetByName, so it holds a bouquet name.
	 */
	public static String bouquetRef;
	/**
	 * Static, so a newer zap can cancel one that is still waiting.
	 */
	public static ZapTask zapTask;
	/**
	 * Both hint flags are read from preferences in onCreate and written back under the same keys
	 * once a hint is scheduled, so each tip is scheduled at most once while those preferences keep
	 * their values.
	 */
	public static boolean pipHintShown;
	public static boolean castHintShown;

	/**
	 * Lets the buffering hint be considered only once per instance; a stored preference also
	 * guards the dialog itself.
	 */
	public boolean bufferHintShown;
	/**
	 * Latest picon download. loadPicon cancels the previous one, and onPause and onDestroy cancel
	 * and clear it.
	 */
	public VideoActivityBase.PiconTask piconTask;
	/**
	 * Activity classes set by setActivityClasses from onCreate; openSettings launches
	 * settingsClass.
	 */
	public Class<?> settingsClass;
	public Class<?> wizardClass;
	/**
	 * Filled by the MOVIE_INFO_AVAILABLE property event. Its cuts map gives the resume mark in
	 * playBackStarted and the other marks that saveMovieProgress writes back.
	 */
	public MovieInfo movieInfo;
	/**
	 * Kept in step with currentEvent. refreshCurrentEvent, the findNextEvent fallbacks and the
	 * quick timer use it when the event is missing or stale.
	 */
	public String serviceRef;
	public String serviceName;
	public AudioManager audioManager;
	public ImageButton settingsButton;
	/**
	 * Last statistics object received through STATS_UPDATE.
	 */
	public StatsInfo stats;
	/**
	 * Set only while the quick timer dialog is built. The picker callbacks write into these views,
	 * so they expect that dialog to have been built first.
	 */
	public TextView endTimeView;
	public TextView endDateView;
	/**
	 * End of the quick timer. showQuickTimerDialog sets the default, either picker callback
	 * overwrites it, and the record button reads it.
	 */
	public Date endTime;
	/**
	 * Pending delayed reload from startPlayback. It is cancelled on each new start and in onPause
	 * and onDestroy.
	 */
	public MediaReplaceTask replaceTask;
	/**
	 * Last URL that got an automatic reconnect after an error. A second error on the same URL
	 * shows the error dialog instead of retrying again.
	 */
	public String retryUrl;
	/**
	 * Number of buffering events since the last start. It is reset in onCreate and startPlayback
	 * and compared with 10 for the buffer hint.
	 */
	public int bufferingCount;

	/**
	 * HH:mm formatter for the start and end times in the info panel, e.g. 20:15.
	 */
	public final DateFormatter timeFormat = (DateFormatter) DateFormatter.factory
			.create(null, null, "HH:mm");

	/**
	 * Last bouquet cursor. Each query replaces it and closes it in finally, and onDestroy closes
	 * it once more.
	 */
	public Cursor cursor = null;
	/**
	 * Base URL from the intent's url extra, cut by setUrl to the part before its last slash. When
	 * transcoding is off, getStreamUrl appends the encoded service reference to it.
	 */
	public String url = null;
	/**
	 * Makes the swipe-volume question appear at most once per instance.
	 */
	public boolean swipeVolumeShown = false;
	/**
	 * Set from the intent's transcode extra when it equals "true" in any case. It changes the
	 * stream URL, the auth prefix and the error dialog text.
	 */
	public boolean transcodeEnabled = false;
	/**
	 * Makes playBackStarted apply the default brightness only on the first start in this instance.
	 */
	public boolean brightnessSet = false;
	/**
	 * -1 until the first STATS_UPDATE, which sets it to 0 and may show the settings button.
	 */
	public int wifiLevel = -1;
	/**
	 * -1 means not loaded yet. getAudioDelay fills it from preferences and setAudioDelay
	 * overwrites it.
	 */
	public long audioDelay = -1L;
	/**
	 * Set from the intent's iptv extra ("1"). It hides the channel-up arrow and blocks the channel
	 * list.
	 */
	public boolean iptvMode = false;
	/**
	 * Last decor view size seen by onGlobalLayout. A change in either dimension triggers
	 * updateVideoLayout.
	 */
	public int decorHeight = 0;
	public int decorWidth = 0;
	/**
	 * Repeating one-minute timer from startSleepTimer; each start cancels the previous one.
	 */
	public Timer sleepTimer = null;
	public Timer manualTimer = null;
	/**
	 * Updated on key-up and touch only while the sleep timer is active. The automatic sleep rule
	 * counts whole minutes from this time.
	 */
	public Date lastUserActivity = new Date();
	/**
	 * Gates checkSleepTimer. It is set in onCreate from the stored values, set by the sleep menu,
	 * and cleared when the menu turns the timer off.
	 */
	public boolean sleepTimerActive = false;
	/**
	 * Volume steps above the stream maximum when audio boost is on. getCurrentVolume adds them
	 * back so the volume control shows the boosted value.
	 */
	public int extraVolume = 0;
	/**
	 * Makes applyDefaultVolume run its body only once per instance; onCreate resets it.
	 */
	public boolean defaultVolumeSet = false;
	/**
	 * Buttons that showChannelList added to the bouquet bar. They are kept so the next call can
	 * remove them before adding fresh ones.
	 */
	public final ArrayList<TextView> bouquetButtons = new ArrayList<>();

	/**
	 * Offset of the current event in minutes, or 0 without one. playBackStarted seeks to it (5
	 * gives 300 s), and switchToPip passes it to the floating window.
	 */
	public static int getEventOffsetMinutes() {
		if (currentEvent != null && currentEvent.hasOffset)
			return currentEvent.offsetMinutes;
		else
			return 0;
	}

	/**
	 * Builds a pool with one core thread that grows towards maxThreads only once the fair bounded
	 * queue is full, following ThreadPoolExecutor rules. A task arriving when every thread is busy
	 * and the queue is full is rejected. Every caller in this class creates a new pool for a
	 * single AsyncTask.
	 */
	private static ThreadPoolExecutor createTaskExecutor(int maxThreads, int queueSize) {
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, maxThreads,
				1L, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(queueSize, true));
		// Lets even the core thread end after one idle minute, so these one-task pools leave no
		// thread behind.
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}

	/**
	 * Builds the picture-in-picture buttons: replay, play/pause and forward for an active movie,
	 * or previous and next event for live TV. Each button fires the media_control broadcast from
	 * makeControlIntent with its control code: 4, 1 and 5 for a movie, or 2 and 3 for live TV.
	 */
	@Override
	@RequiresApi(api = 26)
	public final ArrayList<RemoteAction> createRemoteActions() {
		ArrayList<RemoteAction> actions = new ArrayList<>();

		if (movieActive) {
			actions.add(new RemoteAction(Icon.createWithResource(this, R.drawable.ic_replay_10_white_48dp), getString(R.string.rc_prev), getString(R.string.rc_prev), makeControlIntent(4)));
			actions.add(new RemoteAction(Icon.createWithResource(this, R.drawable.ic_play_arrow), getString(R.string.rc_play) + "/" + getString(R.string.rc_pause), getString(R.string.rc_play) + "/" + getString(R.string.rc_pause), makeControlIntent(1)));
			actions.add(new RemoteAction(Icon.createWithResource(this, R.drawable.ic_forward_10_white_48dp), getString(R.string.rc_forward), getString(R.string.rc_forward), makeControlIntent(5)));
		} else {
			// Prev/Next Event
			actions.add(new RemoteAction(Icon.createWithResource(this, R.drawable.ic_keyboard_arrow_left), getString(R.string.prev_event), getString(R.string.prev_event), makeControlIntent(2)));
			actions.add(new RemoteAction(Icon.createWithResource(this, R.drawable.ic_keyboard_arrow_right), getString(R.string.next_event), getString(R.string.next_event), makeControlIntent(3)));
		}

		return actions;
	}

	/**
	 * Starts the activity set through setActivityClasses. Any failure is swallowed and the player
	 * stays open.
	 */
	@Override
	public final void openSettings() {
		try {
			Intent settingsIntent = new Intent(this, settingsClass);
			startActivity(settingsIntent);
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Logs each message, then shows it long in movie mode and short otherwise. A failure while
	 * showing it is ignored and does not reach the caller.
	 */
	public final void showToast(String msg) {
		AppController.log(msg, false, false, false);

		Toast toast = Toast.makeText(this, msg, isMovieMode() ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		try {
			toast.show();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Reads the default display size, stores the height in the screen_height preference and
	 * returns it. Any failure returns 1080 without storing anything.
	 */
	@Override
	public final int getScreenHeight() {
		WindowManager wm = getWindowManager();
		try {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);

			Preferences.init(this).setInt(size.y, "screen_height");
			return size.y;
		} catch (Exception e) {
			return 1080;
		}
	}

	/**
	 * Opens a popup on the more button with the sleeptimer_menu entries. The choice either clears
	 * the sleep timer or stores an absolute end time.
	 */
	@Override
	public final void showSleepTimerMenu() {
		ImageButton moreButton = (ImageButton) findViewById(R.id.imageButtonMore);
		PopupMenu popupMenu = new PopupMenu(this, moreButton);
		final String[] options = getResources().getStringArray(R.array.sleeptimer_menu);
		for (String option : options)
			popupMenu.getMenu().add(option);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public final boolean onMenuItemClick(MenuItem menuItem) {
				AppController.log("Sleeptimer menu clicked", false, false, false);

				// Items carry no ids, so the position is found by comparing titles. The string
				// array order must match the branches below: 0 turns the timer off, and 1 to 8 map
				// to 30, 45, 60, 90, 120, 180, 240 and 300 minutes. A title matching no entry
				// leaves value empty and shows the disabled toast.
				int menuPos = 0;
				for (String option : options) {
					if (option.equals(menuItem.getTitle()))
						break;
					menuPos++;
				}

				String value = "";
				// Turning the timer off clears the stored end time and cancels the minute timer.
				// The periodic EPG check therefore stops as well until startSleepTimer runs again.
				if (menuPos == 0) {
					try {
						Preferences.init(PlayerActivity.this).setString("sleeptimer_manual", "");
						if (sleepTimer != null) {
							sleepTimer.cancel();
						}
						if (manualTimer != null) {
							manualTimer.cancel();
						}
					} catch (Exception e) {
						// ignore
					}

					sleepTimerActive = false;
					Preferences.init(PlayerActivity.this).setString("sleeptimer_manual", "");
				} else if (menuPos == 1) {
					value = "30";
				} else if (menuPos == 2) {
					value = "45";
				} else if (menuPos == 3) {
					value = "60";
				} else if (menuPos == 4) {
					value = "90";
				} else if (menuPos == 5) {
					value = "120";
				} else if (menuPos == 6) {
					value = "180";
				} else if (menuPos == 7) {
					value = "240";
				} else if (menuPos == 8) {
					value = "300";
				}

				AppController.log("Sleeptimer menu clicked value " + value, false, false, false);

				// Stores the absolute end time, e.g. 21:10 plus 45 minutes gives 21:55, in the
				// date-time format that checkSleepTimer parses back. It then restarts the minute
				// timer so the new end is checked at once.
				if (value.length() > 0) {
					try {
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.MINUTE, Integer.parseInt(value));
						Preferences.init(PlayerActivity.this).setString("sleeptimer_manual", DatabaseHelper.getDateTimeParser().formatCalendar(cal));
						showToast(getString(R.string.sleeptimer_title) + ": " + value);
						sleepTimerActive = true;
						startSleepTimer();
					} catch (Exception e) {
						AppController.logException("Sleeptimer menu exception", e);
					}
				} else {
					showToast(getString(R.string.sleeptimer_title) + ": " + getString(R.string.timer_disabled));
				}

				// Returning false reports the click as not consumed.
				return false;
			}
		});

		popupMenu.show();
	}

	/**
	 * Restarts the minute timer, which both enforces the sleep timer and refreshes a live event
	 * whose end has passed. checkSleepTimer runs once right away, so an end time that has already
	 * passed acts without waiting a minute. Failures are ignored and leave no timer running.
	 */
	public final void startSleepTimer() {
		try {
			if (sleepTimer != null)
				sleepTimer.cancel();

			AppController.log("Start timer", false, false, false);

			checkSleepTimer();

			sleepTimer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public final void run() {
					// Timer threads must not touch views, so the work moves to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public final void run() {

							// Only live events are refreshed; a movie event is skipped here.
							if (currentEvent != null && !currentEvent.isMovie()) {

								// Check for end time
								boolean updateNeeded = false;
								if (currentEvent != null) {
									if (currentEvent.endTime != null && currentEvent.endTime.before(new Date()))
										updateNeeded = true;
								}

								if (updateNeeded) {
									AppController.log("Update needed because event is too old.", false, false, false);
									ServiceList bq = AppController.getInstance(PlayerActivity.this).findBouquetByName(bouquetRef);
									if (bq != null) {
										// The old EPG refreshes the whole bouquet. Otherwise the
										// database is asked first, and a single-service update is
										// queued only when it has no usable current event.
										if (AppController.oldEpg) {
											TaskManager.getInstance(PlayerActivity.this).addTask(new EpgUpdateTask("Event update bq " + bq.bouquetName, bq));
										} else {
											// Keeps the ended event, because refreshCurrentEvent
											// replaces currentEvent even when it finds nothing,
											// and the fallback update still needs the old service.
											EpgEvent endedEvent = currentEvent;
											if (!refreshCurrentEvent()) {
												TaskManager.getInstance(PlayerActivity.this).addTask(new DataUpdateTask("EPG Update " + endedEvent.getServiceName(), 4, endedEvent.getService(), false, false, false, true, false));
											}
										}
									}
								}
							}

							checkSleepTimer();
						}
					});

				}
			};

			// Aligns the first run to just after the next full minute. At 12:00:45 getSeconds is
			// 45, so the delay is 60 - 45 + 1 = 16 s; later runs follow every 60 s.
			int offset = 60 - (new Date()).getSeconds() + 1;
			offset = offset * 1000;

			// Only a seconds value of 61 makes the offset 0, and the guard then waits a full
			// minute.
			if (offset <= 0)
				offset = 60000;

			sleepTimer.schedule(task, offset, 60000L);
		} catch (Exception e) {
			// Ignore
		}
	}

	/**
	 * After the base hints, schedules the picture-in-picture and cast tips 500 ms later on a new
	 * Handler. The choice depends on which buttons are visible and on the one-time flags.
	 */
	@Override
	public final void showHints() {
		super.showHints();

		// Cast hint
		View pipButtonView = findViewById(R.id.imageButtonPiP);
		View castButtonView = findViewById(R.id.imageButtonCast);

		// With both buttons visible and neither tip shown yet, the finally block marks both as
		// shown whatever was scheduled. Neither single tip appears afterwards.
		if (pipButtonView != null && (pipButtonView.getVisibility() == View.VISIBLE) && castButtonView != null && castButtonView.getVisibility() == View.VISIBLE) {
			if (!pipHintShown && !castHintShown) {

				try {
					if (pipButtonView.getVisibility() != View.VISIBLE) {
						if (!pipHintShown) {
							pipHintShown = true;
							Preferences.init(this).setBoolean("hint_pip_shown2", true);
							new Handler().postDelayed(new TipDisplayRunnable(this, pipButtonView), 500L);
						}
					} else {
						if (castButtonView.getVisibility() != View.VISIBLE) {
							if (!castHintShown) {
								castHintShown = true;
								Preferences.init(this).setBoolean("hint_cast_shown2", true);
								new Handler().postDelayed(new CastHintTask(this, castButtonView), 500L);
							}
						} else {
							new Handler().postDelayed(new PipAndCastHintTask(this, pipButtonView, castButtonView), 500L);
						}
					}
				} finally {
					castHintShown = true;
					Preferences.init(this).setBoolean("hint_cast_shown2", true);
					pipHintShown = true;
					Preferences.init(this).setBoolean("hint_pip_shown2", true);
				}
			}
		} else if (pipButtonView != null && (pipButtonView.getVisibility() == View.VISIBLE)) {
			// Only the picture-in-picture button is visible, so only its tip is scheduled, once.
			View v = findViewById(R.id.imageButtonPiP);

			if (!pipHintShown) {
				pipHintShown = true;
				Preferences.init(this).setBoolean("hint_pip_shown2", true);
				new Handler().postDelayed(new TipDisplayRunnable(this, v), 500L);
			}
		} else if (castButtonView != null && (castButtonView.getVisibility() == View.VISIBLE)) {
			// Only the cast button is visible, so only the cast tip is scheduled, once.
			View v = findViewById(R.id.imageButtonCast);

			if (!castHintShown) {
				castHintShown = true;
				Preferences.init(this).setBoolean("hint_cast_shown2", true);
				new Handler().postDelayed(new CastHintTask(this, v), 500L);
			}
		}

	}

	/**
	 * Makes event current and starts it. When check_always_zap is set and the reference is not a
	 * stream, playback goes through a zap first; otherwise the stream starts directly. The channel
	 * list closes in both cases. A null event sets currentEvent to null and does nothing more.
	 */
	public final void setActiveService(EpgEvent event) {
		PlayerActivity.currentEvent = event;
		if (event != null) {
			// Runs after currentEvent is set, because getAspectRatio looks up the per-channel
			// aspect from currentEvent.
			aspectRatio = getAspectRatio();

			bouquetRef = currentEvent.bouquet;
			// Empty titles, and null titles in movie mode, become the no-details text before the
			// panel shows them.
			if ((isMovieMode() && event.getTitle() == null) || (event.getTitle() != null && event.getTitle().length() == 0))
				event.setTitle(getNoDetailsText());

			updateLastSource();

			serviceRef = currentEvent.getServiceRef();
			serviceName = currentEvent.getServiceName();

			if (Preferences.init(this).getBoolean2("check_always_zap", false) && !StreamHelper.isStreamRef(currentEvent.getServiceRef())) {
				zapToEvent(currentEvent);
			} else {
				updateInfoPanel(currentEvent);
				refreshUi();
				startMedia(getStreamUrl(), currentEvent.playlistEntry);
				startPlayback();
			}
			hideChannelList();
		}
	}

	/**
	 * Width counterpart of getScreenHeight, stored as screen_width, with 1920 on failure.
	 */
	@Override
	public final int getScreenWidth() {
		WindowManager wm = getWindowManager();
		try {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);

			Preferences.init(this).setInt(size.x, "screen_width");
			return size.x;
		} catch (Exception e) {
			return 1920;
		}
	}

	/**
	 * With the new EPG, the current event goes straight into a timer request. With the old EPG, a
	 * dialog asks for a title and end time. The dialog is skipped when hasExtendedTimerUi returns
	 * true; it returns false in this class.
	 */
	@Override
	public final void showQuickTimerDialog() {

		if (!AppController.oldEpg) {
			TaskManager.getInstance(this).addTask(new TimerRequest("Add timer", 2, currentEvent, false));
		} else {
			if (!hasExtendedTimerUi()) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);

				View view = getLayoutInflater().inflate(R.layout.fragment_dialog_quicktimer, null);
				dialog.setView(view);

				final EditText titleText = (EditText) view.findViewById(R.id.editTextTimerTitle);
				if (currentEvent != null && currentEvent.getTitle() != null && currentEvent.getTitle().length() > 0)
					titleText.setText(currentEvent.getTitle());

				endTimeView = (TextView) view.findViewById(R.id.textViewEndTime);
				endTimeView.setOnClickListener(new View.OnClickListener() {

					@Override
					public final void onClick(View v) {
						String time = endTimeView.getText().toString();
						TimePickerFragment timePicker = new TimePickerFragment();
						timePicker.listener = PlayerActivity.this;
						timePicker.setTimeFromString(time);
						timePicker.show(getFragmentManager(), Integer.valueOf(R.id.textViewEndTime).toString());
					}
				});

				endDateView = (TextView) view.findViewById(R.id.textViewEndDate);
				endDateView.setOnClickListener(new View.OnClickListener() {

					@Override
					public final void onClick(View v) {
						String date = endDateView.getText().toString();
						DatePickerFragment datePicker = new DatePickerFragment();
						datePicker.listener = PlayerActivity.this;
						datePicker.setDateFromString(date);
						datePicker.show(getFragmentManager(), Integer.valueOf(R.id.textViewEndDate).toString());
					}
				});

				// The end time defaults to five minutes after the current event ends (21:15 gives
				// 21:20), or to one hour from now when there is no end time.
				if (currentEvent != null && currentEvent.endTime != null) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(currentEvent.endTime);
					cal.add(Calendar.MINUTE, 5);
					endTime = cal.getTime();
				} else {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.HOUR, 1);
					endTime = cal.getTime();
				}

				endTimeView.setText(DatabaseHelper.getTimeFormat().format(endTime) + " " + getString(R.string.oclock));
				endDateView.setText(DatabaseHelper.getWeekdayDateFormat().format(endTime));

				dialog.setTitle(R.string.quick_timer_title);
				dialog.setMessage(R.string.quick_timer_msg);
				dialog.setPositiveButton(R.string.rc_record, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface arg0, int arg1) {

						// The timer starts now and runs to endTime, which the pickers may have
						// changed after the dialog opened.
						EpgEvent event = new EpgEvent();
						event.setTitle(titleText.getText().toString());
						event.setStartTime(new Date());
						event.setEndTime(endTime);

						// Without a current event, the service fields mirrored from the last event
						// or intent are used.
						if (currentEvent != null) {
							event.setServiceName(currentEvent.getServiceName());
							event.setServiceRef(currentEvent.getServiceRef());
						} else {
							event.setServiceName(serviceName);
							event.setServiceRef(serviceRef);
						}

						// A random UUID gives each request a distinct task name.
						TaskManager.getInstance(PlayerActivity.this).addTask(new TimerRequest("Add timer " + UUID.randomUUID().toString(), event));
					}
				});
				dialog.setNegativeButton(R.string.cancel, new CancelClickListener());

				Dialog diag = dialog.create();

				try {
					diag.show();
				} catch (Exception e) {
					// ignore
				}

			}
		}
	}

	/**
	 * Cancels a running zap, finds the service by reference and runs a new ZapTask on the shared
	 * AppController pool. A reference with no matching service still runs the task, which then
	 * skips the zap and only starts the stream.
	 */
	public final void zapToEvent(EpgEvent event) {
		if (zapTask != null)
			zapTask.cancel(true);

		ServiceItem svc2 = AppController.getInstance(this).findServiceByNameOrRef(null, event.getServiceRef());
		zapTask = new ZapTask(this, svc2, event);
		zapTask.executeOnExecutor(AppController.getInstance(this).getThreadPool());
	}

	/**
	 * Asks before deleting the active timer on the current channel.
	 */
	@Override
	public final void showStopTimerDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this,
				AppController.getInstance(this).getDialogTheme2());

		dialog.setTitle(R.string.timer_stop_title);

		dialog.setMessage(R.string.timer_stop_msg);

		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface arg0, int arg1) {

				// Builds a bare event from the fields so findTimerFor has a service reference to
				// match. It also becomes the shared currentEvent.
				if (currentEvent == null) {
					currentEvent = createEvent(serviceRef, serviceName, null, null, null, null, null);
				}

				TimerEntry timer2 = findTimerFor(currentEvent);
				if (timer2 != null) {
					// The delete request uses the timer's own channel, begin and end, plus the
					// event's title.
					EpgEvent event2 = new EpgEvent();
					event2.setServiceRef(timer2.getChannel());
					event2.setStartTime(timer2.begin);
					event2.setEndTime(timer2.end);
					event2.setTitle(currentEvent.getTitle());
					TaskManager.getInstance(PlayerActivity.this).addTask(new DeleteTimerTask("Delete timer " + UUID.randomUUID().toString(), event2, false));
				}
			}

		});
		dialog.setNegativeButton(R.string.no, null);

		Dialog diag = dialog.create();
		try {
			diag.show();
		} catch (Exception e) {
			// ignore
		}

	}

	/**
	 * Handles three cases. If casting and CastManager reports a connection, the cast is stopped.
	 * If casting without that connection, the controller opens with volume control off. If not
	 * casting, the route chooser opens with the Cast framework's merged selector.
	 */
	@Override
	public final void showCastRouteDialog() {

		if (isCastActive()) {
			if (CastManager.getInstance(this, this).isConnected()) {
				CastManager.getInstance(this, this).stopCast(null);
			} else {
				CastControllerDialog castControllerDialog = new CastControllerDialog(this, R.style.Theme_ZenroTec_Material_Alert_Dialog_Light);
				castControllerDialog.setVolumeControlEnabled(false);
				try {
					castControllerDialog.show();
				} catch (Exception e) {
					// ignore
				}
			}
		} else {
			CastChooserDialog castChooserDialog = new CastChooserDialog(this);
			castChooserDialog.setRouteSelector(CastManager.getInstance(this, this).castContext.getMergedSelector());
			try {
				castChooserDialog.show();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Always shows the channel button bar. The channel-up arrow is hidden in IPTV mode, during an
	 * active movie, without a bouquet, without a player, or with an active playlist.
	 */
	@Override
	public final void updateChannelUpButton() {
		findViewById(R.id.channelListButtonLayout).setVisibility(View.VISIBLE);

		View imageViewChannelUp = findViewById(R.id.imageChannelUp);

		if (iptvMode || movieActive || bouquetRef == null || bouquetRef.length() == 0 || mediaPlayer == null || mediaPlayer.playlist.active) {
			imageViewChannelUp.setVisibility(View.GONE);
		} else {
			imageViewChannelUp.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the SDK level, OS version and model joined by underscores; e.g. 33, "13" and "M1"
	 * give "33_13_M1".
	 */
	@Override
	public final void saveHardwareInfo(String osVersion, String model) {
		String hardwareDevice = Build.VERSION.SDK_INT + "_" + osVersion + "_" + model;
		Preferences.init(this.getApplicationContext()).setString("hardware_device", hardwareDevice);
	}

	/**
	 * True only when the current event's reference is a stream reference; false without an event.
	 */
	@Override
	public final boolean isStreamService() {
		if (currentEvent != null)
			return (StreamHelper.isStreamRef(currentEvent.getServiceRef()));
		else
			return false;
	}

	/**
	 * Teletext needs the use_teletext preference (on by default), a player that reports teletext,
	 * and no active cast.
	 */
	@Override
	public boolean isTeletextAvailable() {
		return Preferences.init(this).getBoolean2("use_teletext", true) && mediaPlayer != null && mediaPlayer.hasTeletext() && !isCastActive();
	}

	/**
	 * Cast counts as available when a TV cast connection exists, or, with use_chromecast on, when
	 * the Cast context reports a state other than 1. If neither holds and TV cast is enabled with
	 * saved DEVICES, a background check is queued. Its outcome does not change this call's result.
	 */
	@Override
	public final boolean checkCastAvailable() {
		boolean chromecastAvailable = false;
		if (Preferences.init(this).getBoolean2("use_chromecast", true)) {
			CastManager castManager = CastManager.getInstance(this, this);
			if (castManager.tvCastConnected) {
				chromecastAvailable = true;
			} else {
				CastContext castContext = castManager.castContext;
				chromecastAvailable = castContext != null && castContext.getCastState() != 1;
			}
		}
		boolean castAvailable = chromecastAvailable || CastManager.getInstance(this, this).tvCastConnected;
		if ((!castAvailable) && Preferences.init(this).getBoolean2("use_tvcast", true) && Preferences.init(this).getString2("DEVICES", "").length() > 0) {
			TaskManager.getInstance(this).addTask(new TvCastCheckTask());
		}
		return castAvailable;
	}

	/**
	 * Sends the current event to the TV device: live events by service reference, movies by file
	 * path, plus the cast device's host when one is known. The stream argument is used only in the
	 * task name. Nothing happens without a current event.
	 */
	public final void startCastStream(String stream) {

		if (currentEvent != null) {
			CastDevice castDevice = CastManager.getInstance(this, null).castDevice;
			TaskManager.getInstance(this).addTask(new AndroidTvStreamTask("Stream Android TV " + stream,
					currentEvent.isMovie() ? null : currentEvent.getServiceRef(), false,
					castDevice != null ? castDevice.host : null,
					currentEvent.isMovie() ? currentEvent.filePath : null, currentEvent));
		}
	}

	/**
	 * Requires finished setup and the use_chromecast preference before asking CastManager, so
	 * casting is reported as off before setup completes.
	 */
	@Override
	public final boolean isCastActive() {
		if (isSetupComplete() && Preferences.init(this).getBoolean2("use_chromecast", true)) {
			return CastManager.getInstance(this, this).isCasting();
		}
		return false;
	}

	/**
	 * Posts the sleep action to the UI thread when either rule holds: the stored manual end time
	 * has passed, or the automatic limit in minutes has elapsed since the last key or touch. Both
	 * rules are checked, so one run can post the action twice.
	 */
	public final void checkSleepTimer() {
		if (sleepTimerActive) {
			String sleep = Preferences.init(this).getString2("sleeptimer", "0");
			String sleepTimerManual = Preferences.init(this).getString2("sleeptimer_manual", "");

			if (sleepTimerManual.length() > 0) {
				AppController.log("Sleeptimer manual active: " + sleepTimerManual, false, false, false);

				try {
					// The end time was written by the sleep menu with the same parser. An
					// unparsable value is ignored and the timer keeps running.
					if (DatabaseHelper.getDateTimeParser().parse(sleepTimerManual).before(new Date())) {
						runOnUiThread(new SleepTimerRunnable(this));
					}
				} catch (ParseException e) {
					// Ignore
				}
			}

			// An automatic value of "0" or empty turns this rule off. With "30", the action fires
			// once 30 whole minutes have passed, because integer division counts 29 min 59 s as
			// 29.
			if (sleep.length() > 0 && lastUserActivity != null && (!sleep.equals("0"))) {
				AppController.log("Sleeptimer auto active: " + (Integer.parseInt(sleep) - (new Date().getTime() - lastUserActivity.getTime()) / 1000L / 60L) + "/" + sleep, false, false, false);

				if ((new Date().getTime() - lastUserActivity.getTime()) / 1000L / 60L >= Integer.parseInt(sleep)) {
					runOnUiThread(new SleepTimerRunnable(this));
				}
			}
		}
	}

	/**
	 * A saved channel setting counts only when its aspect is 0 or more. The save methods use -1
	 * for fields that are not set.
	 */
	@Override
	public final boolean hasAspectOverride() {
		if (currentEvent != null) {
			ChannelSettings settings = AppController.getInstance(this).getDefaultService(currentEvent.getServiceRef());
			if (settings != null && settings.aspect >= 0) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	/**
	 * With picons enabled, sets a transparent placeholder first, so the panel has a bitmap before
	 * any download. A download starts only for URLs beginning with http, which includes https, and
	 * each new download cancels the previous one.
	 */
	public final void loadPicon(EpgEvent event, PlaylistItem item) {
		if (Preferences.init(this).getBoolean2("check_usepicons", true)) {
			event.picon = BitmapFactory.decodeResource(getResources(), R.drawable.transparent_pixel);
			if (item.piconUrl != null && item.piconUrl.startsWith("http")) {
				if (piconTask != null)
					piconTask.cancel(true);

				piconTask = new VideoActivityBase.PiconTask(this, item.piconUrl, event.getServiceName());
				piconTask.executeOnExecutor(createTaskExecutor(2, 2));
			}
		}
	}

	/**
	 * Same rule as hasAspectOverride, applied to the audio field.
	 */
	@Override
	public final boolean hasAudioOverride() {
		if (currentEvent != null) {
			ChannelSettings settings = AppController.getInstance(this).getDefaultService(currentEvent.getServiceRef());
			if (settings != null && settings.audio >= 0) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	/**
	 * Returns the first active timer on the event's channel. Only the service reference is
	 * compared, so any active timer on that channel counts. A null event or reference gives null.
	 */
	public final TimerEntry findTimerFor(EpgEvent event) {
		TimerEntry foundTimer = null;
		for (TimerEntry timer : (ArrayList<TimerEntry>) AppController.filterActiveTimers(AppController.getInstance(this).getTimers())) {
			if (event != null && event.getServiceRef() != null && event.getServiceRef().equals(timer.getChannel())) {
				foundTimer = timer;
				break;
			}
		}
		return foundTimer;
	}

	/**
	 * Same rule as hasAspectOverride, applied to the subtitle field.
	 */
	@Override
	public final boolean hasSubtitleOverride() {
		if (currentEvent != null) {
			ChannelSettings settings = AppController.getInstance(this).getDefaultService(currentEvent.getServiceRef());
			if (settings != null && settings.subtitle >= 0) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	/**
	 * Reloads the now-playing event for serviceRef and serviceName from the database and always
	 * stores the result in currentEvent, even when it is null or the placeholder. It returns true
	 * only for an event with a real title. A UI refresh is posted to the UI thread only when that
	 * event differs from the previous one by sameAs.
	 */
	public final boolean refreshCurrentEvent() {
		EpgEvent old = PlayerActivity.currentEvent;
		PlayerActivity.currentEvent = AppController.getInstance(this).database.getNowPlayingEvent(serviceRef, serviceName, getNoDetailsText());

		if (PlayerActivity.currentEvent != null && !getNoDetailsText().equals(PlayerActivity.currentEvent.getTitle())) {
			if (old == null || !PlayerActivity.currentEvent.sameAs(old)) {
				AppController.log("Refreshing event", false, false, false);
				runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						updateInfoPanel(currentEvent);
						refreshUi();
					}
				});
			}
			return true;
		} else {
			AppController.log("Did not find a service event for " + serviceRef + "/" + serviceName + " / " + PlayerActivity.currentEvent, false, false, false);
			return false;
		}
	}

	/**
	 * Loads the delay once and caches it. The global preference is multiplied by 1000, and the AC3
	 * preference replaces it when the selected audio track's name contains AC3; e.g. an AC3
	 * setting of 2 gives 2000. Any exception, such as a missing player, returns 0, although the
	 * cache may already hold the global value.
	 */
	public final long getAudioDelay() {
		try {
			if (audioDelay != -1L)
				return audioDelay;

			audioDelay = Preferences.init(getApplicationContext()).getInt2(0, "audio_delay_global") * 1000L;

			boolean audioAc3 = false;
			for (Object track : mediaPlayer.getAudioTracks()) {
				AudioTrackInfo trackInfo = (AudioTrackInfo) track;
				if (trackInfo.id == mediaPlayer.getCurrentAudioTrackIndex() && trackInfo.name != null && trackInfo.name.contains("AC3")) {
					audioAc3 = true;
					break;
				}
			}

			if (audioAc3)
				audioDelay = Preferences.init(this).getInt2(0, "audio_delay_ac3") * 1000L;

			return audioDelay;
		} catch (Exception e) {
			AppController.logException("Exception in getAudioDelay()", e);
			return 0L;
		}
	}

	/**
	 * Steps forward through the playlist, the EPG overview or the bouquet using findNextEvent. If
	 * nothing is found, currentEvent becomes null and the current playback is left alone.
	 */
	@Override
	public final void nextChannel() {

		currentEvent = findNextEvent(false);

		if (currentEvent != null) {
			updateLastSource();

			updateRecordButtons();

			// The fields follow the new event before the start, so getStreamUrl and the
			// per-channel settings see the new channel.
			aspectRatio = getAspectRatio();
			serviceRef = currentEvent.getServiceRef();
			serviceName = currentEvent.getServiceName();

			if (Preferences.init(this).getBoolean2("check_always_zap", false) && !StreamHelper.isStreamRef(currentEvent.getServiceRef())) {
				zapToEvent(currentEvent);
			} else {
				updateInfoPanel(currentEvent);
				refreshUi();
				startMedia(getStreamUrl(), currentEvent.playlistEntry);
				startPlayback();
			}
		}
	}

	/**
	 * Fetches the system audio service on first use and caches it.
	 */
	public final AudioManager getAudioManager() {
		if (audioManager == null)
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		return audioManager;
	}

	/**
	 * Mirror of nextChannel that steps backwards.
	 */
	@Override
	public final void previousChannel() {
		currentEvent = findNextEvent(true);

		if (currentEvent != null) {
			updateLastSource();

			updateRecordButtons();

			aspectRatio = getAspectRatio();
			serviceRef = currentEvent.getServiceRef();
			serviceName = currentEvent.getServiceName();

			if (Preferences.init(this).getBoolean2("check_always_zap", false) && !StreamHelper.isStreamRef(currentEvent.getServiceRef())) {
				zapToEvent(currentEvent);
			} else {
				updateInfoPanel(currentEvent);
				refreshUi();
				startMedia(getStreamUrl(), currentEvent.playlistEntry);
				startPlayback();
			}
		}
	}

	/**
	 * The left key calls nextChannel for a live event, but not in picture-in-picture or during a
	 * transition. The key is consumed either way.
	 */
	@Override
	public final boolean onLeftPressed() {
		if (currentEvent != null && !currentEvent.isMovie() && !pipMode && !transitioning) {
			AppController.log("LEFT - Next channel", false, false, false);
			nextChannel();
		}
		return true;
	}

	/**
	 * Builds an event from loose intent values. Numeric strings that are null, empty or "0" are
	 * skipped; other non-numeric strings throw NumberFormatException to the caller.
	 */
	public final EpgEvent createEvent(String svcRef, String svcName, String title, String duration, String start, String end, String filePath) {
		EpgEvent event = new EpgEvent();

		if (title == null || title.trim().length() == 0 || title.equals(svcName)) {
			if (filePath != null && filePath.contains("file://"))
				title = filePath.substring(filePath.lastIndexOf("/") + 1);
			else
				title = getNoDetailsText();
		}

		event.setTitle(title);
		event.setServiceRef(svcRef);
		event.setServiceName(svcName);

		// start and end are epoch milliseconds. The start also sets the start label, and the
		// duration is recalculated from it.
		if (start != null && start.length() > 0 && !start.equals("0")) {
			long startDate = Long.parseLong(start);
			Date d = new Date(startDate);
			event.startTime = d;
			event.startLabel = EpgEvent.formatStart(d);
			event.recalcDuration();
		}

		if (end != null && end.length() > 0 && !end.equals("0")) {
			long endDate = Long.parseLong(end);
			event.setEndTime(new Date(endDate));
		}

		// duration is in minutes: "45" becomes 2700 seconds, after which the duration is
		// recalculated.
		if (duration != null && duration.length() > 0 && !duration.equals("0")) {
			int dur = Integer.parseInt(duration) * 60;
			try {
				event.durationSeconds = dur;
			} catch (Exception e) {
				// Ignore
			}
			event.recalcDuration();
		}

		// A path containing file= keeps only what follows the last file=. For example,
		// "...?file=/media/a.ts" gives filePath /media/a.ts and serviceRefFile
		// 1:0:0:0:0:0:0:0:0:0:/media/a.ts. Other paths are used unchanged for both fields.
		if (filePath != null) {
			if (filePath.contains("file=")) {
				String filePath2 = filePath.substring(filePath.lastIndexOf("file=") + 5);
				event.serviceRefFile = "1:0:0:0:0:0:0:0:0:0:" + filePath2;
				event.filePath = filePath2;
			} else {
				event.serviceRefFile = filePath;
				event.filePath = filePath;
			}
		}

		return event;
	}

	/**
	 * The right key calls previousChannel under the same conditions as onLeftPressed.
	 */
	@Override
	public final boolean onRightPressed() {
		if (currentEvent != null && !currentEvent.isMovie() && !pipMode && !transitioning) {
			AppController.log("RIGHT - Prev channel", false, false, false);
			previousChannel();
		}
		return true;
	}

	/**
	 * Returns the first event of bouquetRef, using movie rows in movie mode, or null for an empty
	 * result. The cursor is closed in every case.
	 */
	public final EpgEvent loadEventFromBouquet() {
		if (isMovieMode()) {
			cursor = AppController.getInstance(this).database.queryBouquetEvents(bouquetRef, true, true);
		} else {
			cursor = AppController.getInstance(this).database.queryBouquetEvents(bouquetRef, false, false);
		}

		try {
			cursor.moveToFirst();

			if (cursor.isAfterLast())
				return null;

			EpgEvent event = DatabaseHelper.readEvent(cursor);

			return event;
		} finally {
			cursor.close();
		}

	}

	/**
	 * Wraps the base context with the app's language before the activity uses it for resources.
	 * Exceptions are only logged.
	 */
	@Override
	public final void attachBaseContext(Context base) {
		try {
			Context newContext = AppController.updateLanguage(base);
			super.attachBaseContext(newContext);
		} catch (Exception e) {
			AppController.logException("Exception in attachBaseContext", e);
		}
	}

	/**
	 * Shows the teletext-missing message using the context that AppController returns.
	 */
	@Override
	public final void showTeletextUnavailable() {
		AppController controller = AppController.getInstance(this);
		String text = getString(R.string.teletext_page_na);
		try {
			Toast.makeText(controller.getContext(false), text, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Accepts a bitmap only for the current event's service name, so a late download for another
	 * channel is dropped.
	 */
	@Override
	public final void updatePicon(String serviceName, Bitmap bmp) {
		if (bmp != null && currentEvent != null && currentEvent.getServiceName().equals(serviceName)) {
			currentEvent.picon = bmp;
			updateInfoPanel(currentEvent);
		}
	}

	/**
	 * The command also serves as the request code. Each button therefore gets its own
	 * PendingIntent; with a shared code, FLAG_UPDATE_CURRENT would overwrite the extra of a single
	 * intent.
	 */
	public final PendingIntent makeControlIntent(int cmd) {
		Intent controlIntent = new Intent("media_control").putExtra("control_type", cmd);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// API 31 and later require each PendingIntent to state its mutability.
		if (Build.VERSION.SDK_INT >= 31) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return PendingIntent.getBroadcast(this, cmd, controlIntent, flags);
	}

	/**
	 * Reports whether AppController marks this as a debug build.
	 */
	@Override
	public final boolean getAppFlag() {
		return AppController.getInstance(this).isDebugBuild;
	}

	/**
	 * Picks the event one step forward or backward. It tries the active playlist first, then the
	 * EPG overview or bouquet cursor, then the bouquet's service list. It may change the player's
	 * playlist state, url and currentEvent along the way.
	 */
	public final EpgEvent findNextEvent(boolean backwards) {

		boolean m3uOption = false;

		// M3u?
		if (mediaPlayer.playlist.active) {
			// Playlist steps skip null entries and turn the playlist off at either end. With 5
			// items at index 4, a forward step finds nothing; a backward step from index 0 does
			// the same.
			m3uOption = true;
			PlaylistItem item = null;

			if (backwards) {
				if (mediaPlayer.playlist.index > 0) {
					mediaPlayer.playlist.index--;
					item = mediaPlayer.playlist.getCurrent();

					while (item == null && mediaPlayer.playlist.index > 0) {
						mediaPlayer.playlist.index--;
						item = mediaPlayer.playlist.getCurrent();
					}
				} else {
					// Deactivate playlist
					mediaPlayer.playlist.active = false;
				}
				mediaPlayer.currentItem = item;
			} else {
				if (mediaPlayer.playlist.items.size() > mediaPlayer.playlist.index + 1) {
					mediaPlayer.playlist.index++;
					item = mediaPlayer.playlist.getCurrent();

					while (item == null && mediaPlayer.playlist.items.size() > mediaPlayer.playlist.index + 1) {
						mediaPlayer.playlist.index++;
						item = mediaPlayer.playlist.getCurrent();
					}
				} else {
					// Deactivate playlist
					mediaPlayer.playlist.active = false;
				}
				mediaPlayer.currentItem = item;
			}

			if (item != null) {
				AppController.log("getServiceEvent M3U: " + item.url, false, false, false);

				// The title shows the position, e.g. "Name / M3U [3/10]" for index 2 of 10.
				EpgEvent eventObj = createEvent(item.url, item.getTitle(), item.getTitle() + " / M3U [" + (mediaPlayer.playlist.index + 1) + "/"
						+ mediaPlayer.playlist.items.size() + "]", "", "", "", null);
				eventObj.setStreamUrl(item.url);
				EpgEvent nextEvent = new EpgEvent();
				// The next-event line shows group and subtitle. A null subtitle is replaced by ""
				// in the item itself.
				nextEvent.setTitle((item.group == null ? "" : item.group) + " " + (item.subtitle == null ? (item.subtitle = "") : item.subtitle));
				eventObj.nextEvent = nextEvent;
				eventObj.playlistEntry = true;

				loadPicon(eventObj, item);

				return eventObj;
			} else {
				// With no item left, the event returns to the playlist's stream prefix, url is
				// cleared and the playlist is emptied. The database search below then starts from
				// that prefix.
				if (mediaPlayer.streamPrefix != null) {
					if (currentEvent != null)
						currentEvent.setServiceRef(mediaPlayer.streamPrefix);
					url = null;
				}
				mediaPlayer.playlist.items.clear();
				mediaPlayer.playlist.active = false;
			}
		}

		// A fallback event built from the fields gives the search a reference to match.
		if (currentEvent == null) {
			AppController.log("CurrentEvent is null, using fallback", false, false, false);
			currentEvent = createEvent(serviceRef, serviceName, getNoDetailsText(), "", "", "", null);
		}

		// Movie mode steps through the bouquet's movie rows. Live TV uses the EPG overview for now
		// with the new EPG, or bouquet events with the old one.
		if (isMovieMode()) {
			cursor = AppController.getInstance(this).database.queryBouquetEvents(bouquetRef, true, true);
		} else {
			if (!AppController.oldEpg) {
				cursor = AppController.getInstance(this).database.queryEpgOverview(new Date(), AppController.getInstance(this).findBouquetByName(bouquetRef), true);
			} else {
				cursor = AppController.getInstance(this).database.queryBouquetEvents(bouquetRef, false, false);
			}
		}

		if (cursor != null) {
			try {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					String elementServiceRef = cursor.getString(cursor.getColumnIndexOrThrow("serviceref"));

					// While leaving a playlist, any stream row whose IPTV URL starts with the
					// player's stream prefix also counts as the current row.
					boolean m3uFlag = false;
					if (m3uOption && StreamHelper.isStreamRef(elementServiceRef) && mediaPlayer.streamPrefix != null && StreamHelper.getIptvUrl(elementServiceRef, null).startsWith(mediaPlayer.streamPrefix)) {
						m3uFlag = true;
					}
					if (currentEvent != null && (currentEvent.getServiceRef().equals(elementServiceRef) || m3uFlag)) {
						// Steps wrap around: with rows A, B and C, a backward step from A reads C,
						// and a forward step from C reads A.
						if (backwards) {
							if (!cursor.isFirst()) {
								cursor.moveToPrevious();
							} else {
								cursor.moveToLast();
							}
							return DatabaseHelper.readEvent(cursor);
						} else {
							if (!cursor.isAfterLast()) {
								cursor.moveToNext();
								if (cursor.isAfterLast())
									cursor.moveToFirst();
							} else {
								cursor.moveToFirst();
							}
							return DatabaseHelper.readEvent(cursor);
						}
					} else {
						cursor.moveToNext();
					}
				}
			} finally {
				cursor.close();
			}
		}

		// Runs only when no row matched. It takes the service listed after serviceRef in the
		// bouquet, for either direction and without wrapping. The last service, an unknown
		// reference or a missing bouquet gives null.
		ServiceList bouquet = AppController.getInstance(this).findBouquetByName(bouquetRef);

		AppController.log("Need fallback", false, false, false);
		if (bouquet != null) {
			boolean found = false;

			for (ServiceItem elem : (ArrayList<ServiceItem>) bouquet.getServices()) {
				if (found) {
					// Take first element after current
					AppController.log("Found fallback", false, false, false);

					return createEvent(elem.getReference(), elem.serviceName, getNoDetailsText(), "", "", "", null);
				}

				if (elem.getReference().equals(serviceRef))
					found = true;
			}
		}

		return null;
	}

	/**
	 * Time picker callback for the quick timer. It replaces endTime with the picker's date and
	 * shows only the time part.
	 */
	@Override
	public final void onTimeSet(int viewId, Date date) {
		if (date != null) {
			endTimeView.setText(DatabaseHelper.getTimeFormat().format(date));
			endTime = date;
		}
	}

	/**
	 * Asks once per instance, and never over another dialog, whether swipe gestures should change
	 * the volume. The answer takes effect now and is stored in swipe_vol, which onCreate reads
	 * back.
	 */
	@Override
	public final void showSwipeVolumeDialog() {
		// Only once per instance
		if (swipeVolumeShown || isDialogVisible())
			return;
		swipeVolumeShown = true;

		AlertDialog.Builder dialog = new AlertDialog.Builder(this,
				AppController.getInstance(this).getDialogTheme2());

		dialog.setTitle(R.string.swipe_volume_title);

		dialog.setMessage(R.string.swipe_volume_msg);

		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface arg0, int arg1) {

				setSwipeVolume("1");
				Preferences.init(PlayerActivity.this).setString("swipe_vol", "1");
			}

		});
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface arg0, int arg1) {
				setSwipeVolume("0");
				Preferences.init(PlayerActivity.this).setString("swipe_vol", "0");
			}
		});

		Dialog diag = dialog.create();

		try {
			diag.show();
		} catch (Exception e) {
			// ignore
		}

	}

	/**
	 * Builds the playback URL for currentEvent; without a current event it returns null.
	 */
	public final String getStreamUrl() {
		String streamUrl = null;

		if (currentEvent != null) {
			streamUrl = currentEvent.getServiceRef();
			// A stream reference carries its own IPTV URL, which is extracted together with the
			// service name.
			if (StreamHelper.isStreamRef(streamUrl)) {
				String ref = streamUrl;
				boolean iptv = ref.startsWith("4097");
				streamUrl = StreamHelper.getIptvUrl(ref, currentEvent.getServiceName());
			} else {
				String authPrefix = StreamHelper.buildAuthPrefix(this, transcodeEnabled, currentEvent.isMovie());

				// Movies stream their file path. Live services use url plus the encoded reference
				// when the intent gave a base url and transcoding is off; otherwise StreamHelper
				// builds the URL.
				if (currentEvent.isMovie()) {
					streamUrl = StreamHelper.getStreamUrl(authPrefix, null, currentEvent.filePath, transcodeEnabled, false);
				} else if (url != null) {
					if (transcodeEnabled)
						streamUrl = StreamHelper.getStreamUrl(authPrefix, currentEvent.getServiceRef(), null, transcodeEnabled, false);
					else
						streamUrl = url + "/" + StreamHelper.urlEncode(currentEvent.getServiceRef());
				} else {
					streamUrl = StreamHelper.getStreamUrl(authPrefix, currentEvent.getServiceRef(), null, transcodeEnabled, false);
				}

			}
		}
		return streamUrl;
	}

	/**
	 * For live TV, the record button shows when the channel has no active timer, and the stop
	 * button shows when it has one. A movie hides both. Any exception while checking also hides
	 * both.
	 */
	@Override
	public final void updateRecordButtons() {
		View recordButton = (ImageButton) findViewById(R.id.imageButtonRecord);
		View stopButton = (ImageButton) findViewById(R.id.imageButtonRecordStop);

		try {
			boolean timerActive = false;

			if (!movieActive && findTimerFor(currentEvent) != null)
				timerActive = true;

			recordButton.setVisibility(timerActive ? View.GONE : (movieActive ? View.GONE : View.VISIBLE));
			stopButton.setVisibility(timerActive ? (movieActive ? View.GONE : View.VISIBLE) : View.GONE);
		} catch (Exception e) {
			recordButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The channel list is offered only for live TV outside IPTV mode.
	 */
	@Override
	public final boolean isChannelListAllowed() {
		return !movieActive && !iptvMode;
	}

	/**
	 * Dispatches on the intent action. Two app-specific actions start the first event of the first
	 * bouquet, normally or in picture-in-picture. WINDOW_CLOSE closes the floating window and
	 * finishes. VIEW plays the data URI, using extras that describe the service, event and movie.
	 * Errors and exceptions are logged instead of thrown.
	 */
	public final void handleIntent(Intent intent) {
		try {
			if (intent != null && ("de.zenrotec.dreamepg.STREAM".equals(intent.getAction()))) {
				AppController.logInfo("de.zenrotec.dreamepg.STREAM");

				try {
					bouquetRef = getBouquets().get(0).getBouquetName();
					currentEvent = loadEventFromBouquet();

					if (currentEvent != null) {
						updateRecordButtons();

						aspectRatio = getAspectRatio();
						serviceRef = currentEvent.getServiceRef();
						serviceName = currentEvent.getServiceName();

						// Same zap-or-stream choice as setActiveService. startStream receives
						// startMedia's success flag, so a stream that playUrl already started is
						// not started twice.
						if (Preferences.init(this).getBoolean2("check_always_zap", false) && !isStreamRef(currentEvent.getServiceRef())) {
							zapToEvent(currentEvent);
						} else {
							updateInfoPanel(currentEvent);
							startStream(startMedia(getStreamUrl(), currentEvent.shouldResume()));
						}
					}
				} catch (Exception e) {
					AppController.logInfo("Exception handleIntent STREAM");
				}
			} else if (intent != null && ("de.zenrotec.dreamepg.PIP".equals(intent.getAction()))) {
				AppController.logInfo("de.zenrotec.dreamepg.PIP");

				try {
					bouquetRef = getBouquets().get(0).getBouquetName();
					currentEvent = loadEventFromBouquet();

					if (currentEvent != null) {
						updateRecordButtons();

						aspectRatio = getAspectRatio();
						serviceRef = currentEvent.getServiceRef();
						serviceName = currentEvent.getServiceName();

						// Here the media starts even after a zap, and the view then switches to
						// picture-in-picture with alerts allowed.
						if (Preferences.init(this).getBoolean2("check_always_zap", false) && !isStreamRef(currentEvent.getServiceRef())) {
							zapToEvent(currentEvent);
						}

						updateInfoPanel(currentEvent);
						startMedia(getStreamUrl(), currentEvent.shouldResume());
						switchToPip(false);
					}
				} catch (Exception e) {
					AppController.logInfo("Exception handleIntent STREAM");
				}

			} else if (intent != null && ("WINDOW_CLOSE".equals(intent.getAction()))) {
				// Sends CLOSE for window id 0 to the floating window service, releases wake locks
				// and finishes.
				Intent i = new Intent(this, getStandOutWindowClass()).putExtra("id", 0).setAction("CLOSE");
				startService(i);
				AppController.getInstance(this).releaseWakeLocks();

				finish();
			} else if (intent != null && ("android.intent.action.VIEW".equals(intent.getAction())) && intent.getDataString() != null) {
				AppController.logInfo("Received intent for url: " + intent.getDataString());

				if (intent.getBooleanExtra("WINDOW_CLOSE", false)) {
					Intent i = new Intent(this, getStandOutWindowClass()).putExtra("id", 0).setAction("CLOSE");
					startService(i);
					AppController.getInstance(this).releaseWakeLocks();
				}

				boolean isMovie = intent.getDataString() != null &&
						(intent.getDataString().contains("?file=") || intent.getDataString().contains("&file=")
								|| !(intent.getDataString().contains("http://") || intent.getDataString().contains("https://") || intent.getDataString().contains("rtsp://") || intent.getDataString().contains("rtmp://")));

				// While the tuner is busy, a file extra or type "movie" also marks a movie. The
				// data string test repeats the one above.
				if (AppController.isTunerBusy() && !isMovie) {
					// Does it have a filepath? Then we have to play a movie
					String file = intent.getStringExtra("file");
					String type = intent.getStringExtra("type");
					if ((file != null && (file.length() > 0)) || "movie".equals(type)) {
						isMovie = true;
					} else if ((intent.getDataString() != null && (intent.getDataString().contains("&file=") || intent.getDataString().contains("?file=")
							|| !(intent.getDataString().contains("http://") || intent.getDataString().contains("https://") || intent.getDataString().contains("rtsp://") || intent.getDataString().contains("rtmp://"))))) {
						isMovie = true;
					}
				}

				boolean success = false;
				boolean movie = false;
				if (intent.getData() != null && "content".equals(intent.getData().getScheme())) {
					try {
						success = startMedia(AndroidUtil.LocationToUri("fd://"
								+ getContentResolver().openFileDescriptor(intent.getData(), "r").getFd()).toString(), false);
					} catch (Exception e) {
						AppController.logException("intent", e);
						success = false;
					}
					movie = false;
				} else {
					boolean[] res = super.playUrl(AppController.getInstance(this).isDemo()
							? "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4"
							: intent.getDataString(), intent.getStringExtra("svcName"), false, 0, isMovie);
					movie = res[0];
					success = res[1];
				}

				// For file URIs without storage permission, the permission is requested and
				// handling ends here, after the media has already been started.
				if ("file".equals(intent.getData().getScheme())) {
					// Check for storage permission
					if (!AppController.hasStoragePermission(this)) {
						AppController.checkStoragePermission(this);
						return;
					}
				}

				AppController.logInfo("Is movie: " + isMovie);
				// iptv mode is on only for the exact extra "1".
				iptvMode = "1".equals(intent.getStringExtra("iptv"));

				setUrl(intent.getStringExtra("url"));
				serviceRef = intent.getStringExtra("svcRef");
				serviceName = intent.getStringExtra("svcName");
				String filePath = intent.getStringExtra("file");

				if (!isMovie) {
					// A live intent without svcRef falls back to the initialurl extra, or else to
					// the URL-decoded last path segment; ".../1%3A0%3A19" gives "1:0:19". The
					// service name then comes from the matching service when the intent carried
					// none.
					if (serviceRef == null || (serviceRef.length() == 0)) {
						String svcRef2 = intent.getStringExtra("initialurl");

						if (svcRef2 != null && svcRef2.length() > 0) {
							serviceRef = svcRef2;

							if (isMovieMode()) {
								serviceName = intent.getStringExtra("svcName");
							}

							ServiceItem channel = AppController.getInstance(this).findServiceByNameOrRef(serviceRef);

							if (channel != null && serviceName == null)
								serviceName = channel.getServiceName();

							AppController.logInfo("Fallback svcRef2: " + serviceRef);
							AppController.logInfo("Fallback svcName2: " + serviceName);
						} else if (intent.getDataString().lastIndexOf("/") > 0) {
							try {
								serviceRef = intent.getDataString().substring(intent.getDataString().lastIndexOf("/") + 1).trim();
								serviceRef = URLDecoder.decode(serviceRef, "UTF-8");

								ServiceItem channel = AppController.getInstance(this).findServiceByNameOrRef(serviceRef);

								if (channel != null && serviceName == null)
									serviceName = channel.getServiceName();
							} catch (Exception e) {
								// Ignore
							}
							AppController.logInfo("Fallback svcRef: " + serviceRef);
							AppController.logInfo("Fallback svcName: " + serviceName);
						}
					}
				} else if (filePath == null || filePath.length() == 0) {
					// A movie without a file extra uses the whole URL-decoded data string as its
					// path.
					try {
						filePath = URLDecoder.decode(intent.getDataString(), "UTF-8");
						AppController.logInfo("Fallback file: " + filePath);
					} catch (Exception e) {
						// Ignore
					}
				}

				String title = intent.getStringExtra("title");
				String duration = null;
				// start, duration and end may arrive as text or as numbers. If the text read gives
				// null for an extra that is present, the extra is read as a number and turned into
				// text, so createEvent gets a string. Absent extras stay null, which createEvent
				// ignores.
				try {
					duration = intent.getStringExtra("duration");
				} catch (ClassCastException e) {
					duration = "" + intent.getIntExtra("duration", 0);
				}
				if (duration == null && intent.hasExtra("duration"))
					duration = "" + intent.getIntExtra("duration", 0);
				String start = null;
				try {
					start = intent.getStringExtra("start");
				} catch (ClassCastException e) {
					start = "" + intent.getLongExtra("start", 0L);
				}
				if (start == null && intent.hasExtra("start"))
					start = "" + intent.getLongExtra("start", 0L);
				String end = null;
				try {
					end = intent.getStringExtra("end");
				} catch (ClassCastException e) {
					end = "" + intent.getLongExtra("end", 0L);
				}
				if (end == null && intent.hasExtra("end"))
					end = "" + intent.getLongExtra("end", 0L);
				String titleNext = intent.getStringExtra("title_next");
				String bouquet = intent.getStringExtra("bq");

				String transcode = intent.getStringExtra("transcode");
				transcodeEnabled = (transcode != null && "true".equalsIgnoreCase(transcode));

				if (isMovie) {
					// Uses the database movie found by title and start when it is a movie.
					// Otherwise an event is built from the extras.
					currentEvent = AppController.getInstance(this).getDatabase().findMovie(title, start);

					if (!currentEvent.isMovie()) {
						currentEvent = createEvent(serviceRef, serviceName, title, duration, start, end, filePath);
						AppController.logInfo("Get fallback movie");
					}

					if (getPlayer() != null)
						getPlayer().setMovieId(currentEvent.getMovieId());

					// Without a stored position, the progress extra, or a progress= value in the
					// data, sets the resume point. The cast binds before the multiply, so "45.7"
					// gives 45 × 60 = 2700 s, which goes with the duration into
					// percentForPosition.
					float pos = getPlayer().getMoviePosition();
					if (pos == 0.0F || pos < 0.0F || Float.isNaN(pos)) {
						String progress = intent.getStringExtra("progress");

						if (intent.getDataString() != null && intent.getDataString().contains("progress=")) {
							progress = intent.getDataString().substring(intent.getDataString().indexOf("progress=") + 9).trim();
							if (progress.contains("&")) {
								progress = progress.substring(0, progress.indexOf("&"));
							}
						}

						if (progress != null && progress.length() > 0 && duration != null && duration.length() > 0) {
							float percent = percentForPosition(0.0F, Integer.parseInt(duration), (int) Float.parseFloat(progress) * 60) / 100.0F;

							currentEvent.setProgress(100.0F * percent);
							getPlayer().setPosition(currentEvent.getMovieId(), percent);
						}
					}

					updateInfoPanel(currentEvent);
					startStream(success);
				} else {
					AppController.logInfo("Received bq from app: " + bouquet);

					// Bouquet choice: the bq extra; else the bouquet holding the service; else the
					// first bouquet. Lookup failures keep the previous bouquetRef.
					try {
						if ((bouquet != null && bouquet.length() > 0)) {
							bouquetRef = bouquet;
						} else {
							if (getBouquets() != null && getBouquets().size() > 0) {
								ServiceItem svc = new ServiceItem();
								svc.setReference(serviceRef);
								ServiceList bq = AppController.getInstance(this).findBouquetForService(svc);

								if (bq != null) {
									bouquetRef = bq.getBouquetName();
									AppController.logInfo("Using fallback bq1: " + bouquetRef);
								} else {
									bouquetRef = getBouquets().get(0).getBouquetName();
									AppController.logInfo("Using fallback bq2: " + bouquetRef);
								}
							}
						}
					} catch (Exception e) {
						// Ignore
					}

					// The now-playing lookup runs only when both reference and name are known, and
					// only for live playback or in movie mode.
					if (serviceRef != null && serviceName != null && (!movie || isMovieMode())) {
						// Get current event from database
						currentEvent = AppController.getInstance(this).getDatabase().getNowPlayingEvent(serviceRef, serviceName, getNoDetailsText());

						if (currentEvent != null)
							AppController.logInfo("Found current event");
					}

					// A missing or placeholder event is rebuilt from the extras, and createEvent
					// again falls back to the no-details text.
					if (currentEvent == null || (currentEvent.getTitle() != null && currentEvent.getTitle().equals(getNoDetailsText()))) {
						AppController.logInfo("Using fallback event for title: " + title);
						currentEvent = createEvent(serviceRef, serviceName, title, duration, start, end, null);
					}

					if (currentEvent.getNextEvent() == null && titleNext != null) {
						EpgEvent nextEv = new EpgEvent();
						nextEv.setTitle(titleNext);
						currentEvent.setNextEvent(nextEv);
					}

					if (currentEvent != null)
						AppController.logInfo("Currrent event: " + currentEvent.getTitle());

					// A title of "none" from the sender is shown as the no-details text.
					if (currentEvent != null && "none".equalsIgnoreCase(currentEvent.getTitle()))
						currentEvent.setTitle(getNoDetailsText());

					updateInfoPanel(currentEvent);

					// Calls startPlaybackFallback when there is still no real title. The method is
					// empty in this class but not final.
					if (currentEvent == null || getNoDetailsText().equals(currentEvent.getTitle())) {
						startPlaybackFallback();
					}

					startStream(success);
				}
			}

		} catch (Error e) {
			// Errors are caught as well as exceptions and are only logged.
			error("Error in handleIntent ");
		} catch (Exception e) {
			logException("Exception in handleIntent ", e);
		}
	}

	/**
	 * Shows the aspect name in the progress time view, restarts autohide, and applies mode to the
	 * player. The label comes from the aspectRatio field: 1 horizontal, 2 vertical, 3 fill, 4
	 * 16:9, 5 4:3, 6 original, 7 fit, 8 fill horizontal, 9 fit horizontal, and any other value
	 * auto.
	 */
	@Override
	public final void onAspectRatioSelected(int mode) {
		cancelAutohide();

		TextView tv = (TextView) findViewById(R.id.progressTime);
		tv.setVisibility(View.VISIBLE);
		tv.bringToFront();

		String title = getString(R.string.aspect_auto);
		if (aspectRatio == 1) {
			title = getString(R.string.aspect_horizontal);
		} else if (aspectRatio == 2) {
			title = getString(R.string.aspect_vertical);
		} else if (aspectRatio == 3) {
			title = getString(R.string.aspect_fill);
		} else if (aspectRatio == 4) {
			title = getString(R.string.aspect_16_9);
		} else if (aspectRatio == 5) {
			title = getString(R.string.aspect_4_3);
		} else if (aspectRatio == 6) {
			title = getString(R.string.aspect_original);
		} else if (aspectRatio == 7) {
			title = getString(R.string.aspect_fit);
		} else if (aspectRatio == 9) {
			title = getString(R.string.aspect_fit) + " (" + getString(R.string.horizontal) + ")";
		} else if (aspectRatio == 8) {
			title = getString(R.string.aspect_fill) + " (" + getString(R.string.horizontal) + ")";
		}

		tv.setText(title);
		scheduleAutohide();
		mediaPlayer.aspectMode = mode;
		mediaPlayer.applyOptions();
	}

	/**
	 * EXO selects that player. Otherwise the internal player is chosen and value is stored as its
	 * hardware mode.
	 */
	@Override
	public final void saveGlobalPlayer(int value, boolean useExo) {
		if (useExo) {
			Preferences.init(this).setString("global_player", "EXO");
		} else {
			Preferences.init(this).setString("global_player", "Internal");

			Preferences.init(this).setString("settings_hardware", String.valueOf(value));
		}
	}

	/**
	 * Sets the activities that openSettings and the setup wizard use; onCreate passes the app's
	 * own classes.
	 */
	public void setActivityClasses(Class settingsClass, Class wizardClass) {
		this.settingsClass = settingsClass;
		this.wizardClass = wizardClass;
	}

	/**
	 * Writes the aspect into the current channel's settings. A new row gets -1 for audio, subtitle
	 * and the other unset fields. AppController.lastError is cleared, and nothing happens without
	 * a current event.
	 */
	@Override
	public final void saveAspectRatio(int value) {
		if (currentEvent != null) {
			ChannelSettings settings = AppController.getInstance(this).getDefaultService(currentEvent.getServiceRef());
			if (settings == null) {
				settings = new ChannelSettings(currentEvent.getServiceRef(), value, -1, -1, null, -1, -1);
			} else {
				settings.aspect = value;
			}

			AppController.getInstance(this).database.saveDefaultService(settings);
			AppController.lastError = null;
		}
	}

	/**
	 * Same as saveAspectRatio, but for the audio track index.
	 */
	@Override
	public final void saveAudioTrack(int value) {
		if (currentEvent != null) {
			ChannelSettings settings = AppController.getInstance(this).getDefaultService(currentEvent.getServiceRef());
			if (settings == null) {
				settings = new ChannelSettings(currentEvent.getServiceRef(), -1, value, -1, null, -1, -1);
			} else {
				settings.audio = value;
			}

			AppController.getInstance(this).database.saveDefaultService(settings);
			AppController.lastError = null;
		}
	}

	/**
	 * Date picker counterpart of onTimeSet. The view shows the long weekday format, while the
	 * dialog first filled it with the short one.
	 */
	@Override
	public final void onDateSelected(int viewId, Date date) {
		if (date != null) {
			endDateView.setText(DatabaseHelper.getWeekdayLongDateFormat().format(date));
			endTime = date;
		}
	}

	/**
	 * Queues a key or action for the TV device, including the cast device host when one is known.
	 */
	@Override
	public final void onTvAction(String action, Integer keyCode) {
		CastDevice castDevice = CastManager.getInstance(this, null).castDevice;
		TaskManager.getInstance(this).addTask(new AndroidTvActionTask("Action on Android TV " + action + "/" + keyCode, action, keyCode,
				castDevice != null ? castDevice.host : null));
	}

	/**
	 * Same as saveAspectRatio, but for the subtitle track index.
	 */
	@Override
	public final void saveSubtitleTrack(int value) {
		if (currentEvent != null) {
			ChannelSettings settings = AppController.getInstance(this).getDefaultService(currentEvent.getServiceRef());
			if (settings == null) {
				settings = new ChannelSettings(currentEvent.getServiceRef(), -1, -1, value, null, -1, -1);
			} else {
				settings.subtitle = value;
			}

			AppController.getInstance(this).database.saveDefaultService(settings);
			AppController.lastError = null;
		}
	}

	/**
	 * pos is the fraction of the movie played, 0.0 to 1.0. Progress is written to the movies
	 * table, and with save_movie_pos on (the default), a position string is queued with
	 * MoviePositionTask. Nothing happens unless a movie is active.
	 */
	@Override
	public final void saveMovieProgress(float pos) {
		if (movieActive && currentEvent != null) {
			float percent = pos * 100.0F;
			currentEvent.setProgress(percent);

			DatabaseHelper database = AppController.getInstance(this).database;
			String file = currentEvent.serviceRefFile;
			Integer duration = currentEvent.durationSeconds;
			Float position = pos;
			// The update runs inside a transaction. seen is in whole minutes: pos 0.5 of 3600 s
			// gives 50 × 0.01 × 3600 / 60 = 30, and seenpercent is 50.
			database.db.beginTransaction();
			ContentValues values = new ContentValues();
			double durationValue = duration.intValue();
			double percentValue = position * 100.0F;
			values.put("seen", Integer.valueOf((int) (percentValue * 0.01 * durationValue / 60.0)));
			values.put("seenpercent", Float.valueOf(position.floatValue() * 100.0F));
			// Rows are matched by servicereffile, escaped and wrapped in double quotes. When no
			// row matches, the miss is only logged.
			String where = "servicereffile = \"" + DatabaseHelper.escape(file) + "\"";
			if (database.db.update("movies", values, where, null) == 0) {
				AppController.logFlagged("saveMovieProgress: No file found: " + file);
			}
			database.db.setTransactionSuccessful();
			database.db.endTransaction();
			AppController.getInstance(this).saveLocations(null, "MOVIE_LOCATION_CURSOR_REFRESH");

			// The position mark has type 3 and counts 90 kHz ticks. For 3600 s at pos 0.5, 180000
			// × 0.01 = 1800 s gives 162000000 ticks, so the string starts "3:162000000". Marks of
			// the other types from movieInfo follow as type:value pairs, so only the type 3 mark
			// is replaced.
			if (Preferences.init(this).getBoolean2("save_movie_pos", true)) {
				double seconds = currentEvent.durationSeconds * percent;
				// Position mark in 90 kHz ticks
				long ticks = (int) (seconds * 0.01) * 90000;

				String posString = "3:" + (ticks < 0L ? 0L : ticks);
				if (movieInfo != null) {
					StringBuilder cutString = new StringBuilder();
					for (Map.Entry rec : (Set<Map.Entry>) (Set) movieInfo.cuts.entrySet()) {
						if (((Integer) rec.getKey()).intValue() != 3) {
							for (Long pMark : (List<Long>) rec.getValue()) {
								if (cutString.length() > 0)
									cutString.append(",");
								cutString.append(rec.getKey());
								cutString.append(":");
								cutString.append(pMark);
							}
						}
					}

					String cuts = cutString.toString();
					if (cuts != null && cuts.trim().length() > 0) {
						posString = posString + "," + cuts;
					}
				}

				TaskManager.getInstance(this).addTask(new MoviePositionTask("Movie position save task " + currentEvent.serviceRefFile, currentEvent.serviceRefFile, posString));
			}
		}
	}

	/**
	 * Appends SDK level, device fields, the current URL and the report text to the message, then
	 * hands it to support together with the app name and version. " Premium" is added when
	 * isAdEnabled is true.
	 */
	@Override
	public final void sendErrorReport(String text) {
		String systemInfo = "Android Version: " + Build.VERSION.SDK_INT + "\n";
		systemInfo += "Device: " + Build.DEVICE + " " + Build.MODEL + " " + Build.PRODUCT + " " + Build.MANUFACTURER + " " + Build.BRAND + "\n";
		systemInfo += "URL: " + mediaPlayer.getCurrentUrl();

		text += "\n" + systemInfo + "\n" + getString(R.string.report_problem_msg) + "\n";

		String version = null;
		try {
			version = getString(R.string.app_name) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			if (isAdEnabled())
				version += " Premium";
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}

		AppController.contactSupport(this, version, text);
	}

	/**
	 * Setup counts as complete from the backup preferences. When they lack the flag, auto backup
	 * is off and the main preferences have it, the flag is copied into the backup preferences with
	 * commit before returning true.
	 */
	public final boolean isSetupComplete() {
		boolean setupPrefs = (Preferences.backupPrefs != null && Preferences.backupPrefs.getBoolean("setup_complete", false));
		if ((!setupPrefs) && (!Preferences.init(this).getBoolean2("autoBackup", false)) && Preferences.init(this).getBoolean2("setup_complete", false)) {
			SharedPreferences.Editor editor = Preferences.backupPrefs.edit();
			editor.putBoolean("setup_complete", true);
			editor.commit();
			setupPrefs = true;
		}
		return setupPrefs;
	}

	/**
	 * Central handler for player events. It relayouts on surface changes, restarts after a pending
	 * release, retries or reports errors, drives teletext subtitles, finishes a start on PLAYING,
	 * sets up preparation, follows playlist item changes, and counts buffering.
	 */
	@Override
	public final void onPlayerEvent(PlayerEvent event) {

		AppController.log("--------------------------" + event + "--------------------------", false, false, false);

		if (PlayerEvent.SURFACE_SIZE_CHANGED.equals(event)) {
			updateVideoLayout();
		} else if (PlayerEvent.RELEASE_COMPLETE.equals(event)) {
			// A release with a restart pending replays the last playUrl arguments after reapplying
			// the saved options. The flag is cleared first, so only this release triggers the
			// restart.
			if (restartPending) {
				runOnUiThread(new ReleaseRunnable(this));

				restartPending = false;

				setOptions(lastOptions);
				String url = lastUrl;
				boolean isResume = lastSeek;
				String title = lastTitle;
				boolean isMovie = lastMovie;
				int duration = lastStart;

				super.playUrl(AppController.getInstance(this).isDemo()
						? "http://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4" : url, title, isResume, duration, isMovie);

				if (mediaPlayer != null && mediaPlayer.getCurrentUrl() != null) {
					// With the Exo player and a URL starting with "rt", the player restarts with
					// fresh options while keeping auth, the transcode flag and cache size.
					if (mediaPlayer.getCurrentUrl().startsWith("rt") && mediaPlayer instanceof ExoMediaPlayer) {
						String url2 = mediaPlayer.getCurrentUrl();

						boolean transcode = mediaPlayer.transcode;
						String auth = mediaPlayer.auth;
						int cacheSize = mediaPlayer.cacheSize;
						setOptions(createPlayerOptions());

						VideoPlayer player = mediaPlayer;
						createPlayerOptions();
						createPlayerOptions();

						player.restartPlayer(url2, false, auth, transcode, cacheSize, isStreamService());
					}
				}

				mediaPlayer.startStream();
			}
		} else if (PlayerEvent.ERROR.equals(event) || PlayerEvent.TIMEOUT.equals(event)) {
			AppController.logFlagged("Error playing " + mediaPlayer.getCurrentUrl() + " / Details: " + getErrorDetails());

			// Errors: a URL not yet retried gets one reconnect, and retryUrl remembers it so a
			// second failure falls through to the dialog. Playlists skip the retry and only show a
			// toast, except for .m3u URLs.
			resetPlayback();

			errorShown = true;
			if ((!mediaPlayer.getCurrentUrl().equals(retryUrl)) && !mediaPlayer.playlist.active) {
				AppController.log("Retrying " + mediaPlayer.getCurrentUrl(), false, false, false);
				retryUrl = mediaPlayer.getCurrentUrl();
				restartPending = true;
				mediaPlayer.reconnect(false, false);
			} else if (mediaPlayer.playlist.active) {
				// m3u
				if (!mediaPlayer.getCurrentUrl().contains(".m3u"))
					showToast(getString(R.string.video_error_title) + ": " + mediaPlayer.getCurrentUrl());
			} else if (!isDialogVisible()) {
				// errorDetails is cleared before a new ErrorCheckTask starts. The dialog offers
				// OK, switch tuner and details, and overlays are hidden before it shows.
				if (errorTask != null)
					errorTask.cancel(true);
				errorDetails = "";
				errorTask = new VideoActivityBase.ErrorCheckTask(this);
				errorTask.executeOnExecutor(createTaskExecutor(2, 3));

				int theme = AppController.getInstance(this).getDialogTheme2();
				AlertDialog.Builder dialog = new AlertDialog.Builder(this, theme);

				if (transcodeEnabled) {
					dialog.setTitle(R.string.video_error_transcode_title);
					dialog.setMessage(R.string.video_error_transcode_msg);
				} else {
					dialog.setTitle(R.string.video_error_title);
					dialog.setMessage(R.string.video_error_message);
				}

				dialog.setPositiveButton(R.string.ok, null);
				dialog.setNegativeButton(R.string.switch_tuner, new ClearOptionListener(this));
				dialog.setNeutralButton(R.string.details, new DetailsDialogListener(this));

				Dialog diag = dialog.create();

				try {
					hideSettings();
					hideDetails();
					showControls(false);
					hideOverlays();

					diag.show();
				} catch (Exception e) {
					// ignore
				}
			}
		} else if (PlayerEvent.TELETEXT_SUBTITLES_ENABLED.equals(event)) {

			// With teletext2 on, refreshes teletext subtitles, publishes SUBTITLE_AVAILABLE when
			// the refresh reports true, and starts a TeletextRunnable thread.
			if (Preferences.init(this).getBoolean2("teletext2", true)) {
				if (TeletextHelper.refresh())
					AppController.getInstance(this).saveLocations("", "SUBTITLE_AVAILABLE");
				Runnable teletextRunnable = new TeletextRunnable(this);
				Thread update = new Thread(teletextRunnable);
				update.start();

			}
		} else if (PlayerEvent.TELETEXT_SUBTITLES_DISABLED.equals(event)) {
			// Hides the subtitle layout and resets the teletext helper.
			findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);
			TeletextHelper.refresh();
		} else if (PlayerEvent.STOPPED.equals(event) || PlayerEvent.PAUSED.equals(event) || PlayerEvent.PLAYING_AFTER_PAUSE.equals(event)) {
			// Nothing to do
		} else if (PlayerEvent.PLAYING.equals(event)) {
			// In movie mode, the first PLAYING with loaded media marks the movie active and
			// playing and fills an empty title from the service name. One fixed service name is
			// excluded from this.
			if (isMovieMode()) {
				boolean kika = "KIKA".equalsIgnoreCase(currentEvent.getServiceName());

				if (!movieActive && mediaPlayer.isMediaLoaded() && !kika) {
					movieActive = true;

					currentEvent.playing = true;
					if (currentEvent.getTitle() == null || currentEvent.getTitle().length() == 0)
						currentEvent.setTitle(currentEvent.getServiceName());
					updateInfoPanel(currentEvent);
				}

				if (currentEvent != null && currentEvent.isMovie() && mediaPlayer != null && mediaPlayer.isPlaying()) {
					ImageButton playPause = (ImageButton) findViewById(R.id.imageButtonPlayPause);
					playPause.setImageDrawable(getThemeDrawable(R.drawable.ic_pause));
				}

				playBackStarted(mediaPlayer.isMediaLoaded());
			} else {
				playBackStarted(mediaPlayer.isMediaLoaded());

				if (currentEvent != null && currentEvent.isMovie() && mediaPlayer != null && mediaPlayer.isPlaying()) {
					ImageButton playPause = (ImageButton) findViewById(R.id.imageButtonPlayPause);
					playPause.setImageDrawable(getThemeDrawable(R.drawable.ic_pause));
				}
			}


		} else if (PlayerEvent.PREPARING.equals(event)) {

			// Applies the default volume, once per instance, then replaces any earlier prepare
			// task with a new one on a small pool and clears errorShown.
			applyDefaultVolume();
			if (prepareTask != null)
				prepareTask.cancel(true);
			AbstractPlayer player = mediaPlayer;
			cancelPrepare();
			prepareTask = new VideoActivityBase.PrepareTask(this, player);

			errorShown = false;
			prepareTask.executeOnExecutor(createTaskExecutor(5, 3));
		} else if (PlayerEvent.M3U_EVENT_CHANGED.equals(event) && !isMovieMode()) {

			// Playlist item change: rebuilds currentEvent from the new item, e.g. "Name / M3U
			// [2/5]" when the list has more than one entry, and reloads its picon.
			if (mediaPlayer != null && mediaPlayer.currentItem != null) {
				PlaylistItem item = mediaPlayer.currentItem;

				String title = mediaPlayer.playlist.items.size() > 1 ? serviceName + " / M3U [" + (mediaPlayer.playlist.index + 1) + "/" + mediaPlayer.playlist.items.size() + "]" : serviceName;
				currentEvent = createEvent(item.url, item.getTitle(), title, "", "", "", null);

				EpgEvent nextEvent = new EpgEvent();
				nextEvent.setTitle((item.group == null ? "" : item.group) + " " + (item.subtitle == null ? (item.subtitle = "") : item.subtitle));
				currentEvent.nextEvent = nextEvent;
				currentEvent.playlistEntry = true;

				loadPicon(currentEvent, item);

				updateInfoPanel(currentEvent);
				refreshUi();
			}

			// Continues on the TV device when CastManager is connected, firing PLAYING directly;
			// otherwise the local player starts the stream.
			if (CastManager.getInstance(this, null).isConnected()) {
				startCastStream(mediaPlayer.getCurrentUrl());
				onPlayerEvent(PlayerEvent.PLAYING);
			} else {
				mediaPlayer.startStream();
			}
		} else if (PlayerEvent.M3U_EVENT_CHANGED.equals(event) && isMovieMode()) {
			// In movie mode the event is kept and only the stream continues, on the TV device or
			// locally.
			if (CastManager.getInstance(this, null).isConnected()) {
				startCastStream(mediaPlayer.getCurrentUrl());
				onPlayerEvent(PlayerEvent.PLAYING);
			} else {
				mediaPlayer.startStream();
			}
		} else if (PlayerEvent.SIZE_CHANGED.equals(event)) {
			if (currentEvent != null && currentEvent.isMovie() && mediaPlayer != null && mediaPlayer.isPlaying()) {
				ImageButton playPause = (ImageButton) findViewById(R.id.imageButtonPlayPause);
				playPause.setImageDrawable(getThemeDrawable(R.drawable.ic_pause));
			}
		} else if (PlayerEvent.BUFFERING_AFTER_START.equals(event)) {
			// After more than 10 buffering events since the last start, the hint is considered
			// once per instance and shown only if increase_buffer_shown is still unset.
			bufferingCount++;

			if (!bufferHintShown && bufferingCount > 10 && !isDialogVisible()) {
				bufferHintShown = true;

				if (!Preferences.init(this.getApplicationContext()).getBoolean2("increase_buffer_shown", false)) {
					Preferences.init(this.getApplicationContext()).setBoolean("increase_buffer_shown", true);

					int theme = AppController.getInstance(this).getDialogTheme2();
					AlertDialog.Builder dialog = new AlertDialog.Builder(this, theme);

					dialog.setTitle(R.string.increase_buffer_title);
					dialog.setMessage(R.string.increase_buffer_msg);

					dialog.setPositiveButton(R.string.close, null);
					Dialog diag = dialog.create();

					try {
						hideSettings();
						hideDetails();
						showControls(false);
						hideOverlays();

						diag.show();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
	}

	/**
	 * Stores the raw value as the cached delay, without the ×1000 scaling that getAudioDelay
	 * applies to preferences.
	 */
	@Override
	public final void setAudioDelay(int progress) {
		audioDelay = progress;
		AppController.log("Setting audio delay: " + progress, false, false, false);
	}

	/**
	 * Down, left and channel-down keys count as backward.
	 */
	public static boolean isBackwardKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN;
	}

	/**
	 * Up, right and channel-up keys count as forward.
	 */
	public static boolean isForwardKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_CHANNEL_UP;
	}

	/**
	 * Static shortcut to StreamHelper.isStreamRef, used by handleIntent.
	 */
	public static boolean isStreamRef(String serviceRef) {
		return StreamHelper.isStreamRef(serviceRef);
	}

	/**
	 * System picture-in-picture needs API 24, the platform feature and legacy_pip turned off.
	 * Otherwise switchToPip falls back to the floating window.
	 */
	public final boolean isPipSupported() {
		return (Build.VERSION.SDK_INT >= 24 ? getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) : false)
				&& !Preferences.init(this).getBoolean2("legacy_pip", false);

	}

	/**
	 * Back closes one layer per press: picture-in-picture, then channel list, details and
	 * settings. Only then does it mark exiting and finish.
	 */
	@Override
	public final void onBackPressed() {
		if (pipMode) {
			exitPip();
		} else if (findViewById(R.id.chanelListLayout).getVisibility() == View.VISIBLE) {
			hideChannelList();
		} else if (getDetailsLayout().getVisibility() == View.VISIBLE) {
			hideDetails();
		} else if (getSettingsLayout().getVisibility() == View.VISIBLE) {
			hideSettings();
		} else {
			VideoActivityBase.exiting = true;
			finish();
		}
	}

	/**
	 * State 4 acquires a wake lock, reconnects the player for casting, rebuilds the options,
	 * restarts the current event's media and may show a one-time hint. Any other state reverses an
	 * active cast session the same way and then refreshes the UI. Both paths read
	 * currentEvent.playlistEntry.
	 */
	@Override
	public final void onCastStateChanged(int castState) {

		if (castState == 4) {
			AppController.getInstance(this).acquireWakeLock(this, false, true);

			AppController.log("Chromecast: Connected", false, false, false);

			mediaPlayer.reconnect(true, false);
			setOptions(createPlayerOptions());

			startMedia(getStreamUrl(), currentEvent.playlistEntry);
			restartStream();

			// The hint shows at most once, stored as chromecast_hint_displayed3, and only when
			// CastManager reports no connection.
			if (!Preferences.init(this).getBoolean2("chromecast_hint_displayed3", false) && !CastManager.getInstance(this, this).isConnected()) {
				Preferences.init(this).setBoolean("chromecast_hint_displayed3", true);

				AlertDialog.Builder dialog = new AlertDialog.Builder(this,
						AppController.getInstance(this).getDialogTheme2());

				dialog.setTitle(R.string.cast_hint_title);
				dialog.setMessage(R.string.cast_hint_msg);
				dialog.setPositiveButton(R.string.ok, null);

				Dialog diag = dialog.create();
				try {
					diag.show();
				} catch (Exception e) {
					// ignore
				}
			}
		} else {
			if (mediaPlayer != null && mediaPlayer.isCastSession()) {
				AppController.log("Chromecast: Stopping active state " + castState, false, false, false);

				AppController.getInstance(this).releaseWakeLocks();
				mediaPlayer.reconnect(true, false);
				setOptions(createPlayerOptions());
				startMedia(getStreamUrl(), currentEvent.playlistEntry);
				restartStream();
			}

			refreshUi();
		}
	}

	/**
	 * Rebuilds the player options for the new configuration and applies them, resizes a visible
	 * channel list to the screen height less 50 dp, then relayouts video and subtitles.
	 */
	@Override
	public final void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppController.log("onConfigurationChanged", false, false, false);

		VideoPlayer player = mediaPlayer;
		if (player != null) {
			PlayerOptions options = createPlayerOptions();
			player.log("------- mediaPlayer update OPTIONS ------------------");
			player.options = options;
			player.applyOptions();
		}

		View lv = (ListView) findViewById(R.id.ListViewChannels);
		if (lv != null && lv.getVisibility() == View.VISIBLE) {
			lv.getLayoutParams().height = getScreenHeight() - AppController.dpToPx(50);
		}

		updateVideoLayout();
		updateSubtitles();
		showControls(false);
		refreshUi();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		// Order matters: the base class, AppController and theme come first, then the listener and
		// the intent, and only then the sleep timer. The timer's first check therefore sees the
		// event the intent chose.
		super.onCreate(savedInstanceState);
		AppController.initInstance(this);
		applyTheme2();

		AppController.log("onCreate", false, false, false);

		defaultVolumeSet = false;
		// The layout listener is added only on a fresh start; a recreated instance does not add
		// it.
		if (savedInstanceState == null)
			getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);

		pipHintShown = Preferences.init(this).getBoolean2("hint_pip_shown2", false);
		castHintShown = Preferences.init(this).getBoolean2("hint_cast_shown2", false);

		aspectRatio = Preferences.init(this.getApplicationContext()).getInt2(0, "aspect_ratio");

		// Observe global events
		AppController.getInstance(this).addListener(this);

		handleIntent(getIntent());

		// Start sleep timer
		String sleepTimerAuto = Preferences.init(this).getString2("sleeptimer", "0");
		String sleepTimerManual = Preferences.init(this).getString2("sleeptimer_manual", "");

		// The timer is active when an automatic value other than "0" or a manual end time is
		// stored.
		sleepTimerActive = (sleepTimerAuto.length() > 0 && (!sleepTimerAuto.equals("0"))) || sleepTimerManual.length() > 0;
		startSleepTimer();

		updateVideoLayout();
		setSwipeVolume(Preferences.init(this).getString2("swipe_vol", "-1"));

		bufferingCount = 0;

		setActivityClasses(SettingsActivity.class, WizardActivityMaterial.class);

		// When MainActivity has set restoreFlag, the player goes straight back into system
		// picture-in-picture, stopping any transition first.
		if (MainActivity.restoreFlag) {
			MainActivity.restoreFlag = false;

			if (transitioning)
				stopCurrent();
			super.enterSystemPip();
		}
	}

	/**
	 * Releases what this instance owns: cursor, listener, tasks, timers and the cast binding. The
	 * manual sleep end time is cleared, so it does not carry over to the next player.
	 */
	@Override
	public final void onDestroy() {
		AppController.log("Destroying VideoActivity", false, false, false);

		if (cursor != null)
			cursor.close();

		AppController.getInstance(this).removeListener(this);

		setOrientation("AUTO");

		if (replaceTask != null) {
			replaceTask.cancel(true);
			replaceTask = null;
		}

		if (piconTask != null) {
			piconTask.cancel(true);
			piconTask = null;
		}

		try {
			Preferences.init(this).setString("sleeptimer_manual", "");
			if (sleepTimer != null) {
				sleepTimer.cancel();
			}
			if (manualTimer != null) {
				manualTimer.cancel();
			}
		} catch (Exception e) {
			// ignore
		}
		CastManager.getInstance(this, this).release(this);

		TeletextHelper.refresh();
		super.onDestroy();
	}

	/**
	 * Relayouts the video only when the decor view's height or width differs from the last seen
	 * value.
	 */
	@Override
	public final void onGlobalLayout() {
		boolean changed = false;
		if (decorHeight != getWindow().getDecorView().getHeight()) {
			decorHeight = getWindow().getDecorView().getHeight();

			Log.d("Height changed", "" + getWindow().getDecorView().getHeight());
			changed = true;
		}

		if (decorWidth != getWindow().getDecorView().getWidth()) {
			decorWidth = getWindow().getDecorView().getWidth();

			Log.d("Width changed", "" + getWindow().getDecorView().getWidth());
			changed = true;
		}

		if (changed) {
			updateVideoLayout();
		}
	}

	/**
	 * Forward keys, fast-forward and raw code 102 seek forward by getJumpSeconds in a movie, or go
	 * to the next channel. Backward keys, rewind and 104 do the opposite. The first such key ever
	 * also shows a one-time hint. Other keys, and any failure, go to the base class.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		try {
			if (isForwardKey(keyCode) || isBackwardKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
					|| keyCode == 102 || keyCode == 104) {
				if (!Preferences.init(this).getBoolean2("remote_hint_shown", false)) {
					Preferences.init(this).setBoolean("remote_hint_shown", true);

					AlertDialog.Builder dialog = new AlertDialog.Builder(this,
							AppController.getInstance(this).getDialogTheme2());

					dialog.setTitle(R.string.touchdevice_title);
					dialog.setMessage(R.string.touchdevice_msg);
					dialog.setPositiveButton(R.string.ok, null);

					Dialog diag = dialog.create();
					try {
						diag.show();
					} catch (Exception e) {
						// ignore
					}
				}


				if (currentEvent != null && currentEvent.isMovie()) {
					if (isForwardKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == 102) {
						seekBy(getJumpSeconds());
						refreshUi();
						return true;
					} else if (isBackwardKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == 104) {
						seekBy(getJumpSeconds() * -1);
						refreshUi();
						return true;
					}
				} else {
					if (isForwardKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == 102) {
						nextChannel();
						return true;
					} else if (isBackwardKey(keyCode) || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND || keyCode == 104) {
						previousChannel();
						return true;
					}
				}
			}

			AppController.log("Key pressed: " + keyCode, false, false, false);
		} catch (Exception e) {
			AppController.logException("Exception: onKeyDown ", e);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Key-ups count as user activity for the automatic sleep rule.
	 */
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (sleepTimerActive) {
			lastUserActivity = new Date();
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Called when a new Intent is delivered to this activity.
	 */
	@Override
	public final void onNewIntent(Intent intent) {
		// AppController is initialised with this instance again before the new intent is handled.
		AppController.initInstance(this);
		super.onNewIntent(intent);

		handleIntent(intent);
	}

	/**
	 * Cancels the pending media reload and picon download and returns the orientation to
	 * automatic.
	 */
	@Override
	public final void onPause() {
		super.onPause();

		if (replaceTask != null) {
			replaceTask.cancel(true);
			replaceTask = null;
		}

		if (piconTask != null) {
			piconTask.cancel(true);
			piconTask = null;
		}

		setOrientation("AUTO");
	}

	/**
	 * Exceptions from the base onResume are logged instead of thrown.
	 */
	@Override
	public final void onResume() {
		try {
			super.onResume();

			AppController.log("onResume VideoActivity", false, false, false);
		} catch (Exception e) {
			AppController.logException("Exception in onResume", e);
		}
	}

	/**
	 * Records touch activity for the sleep timer and returns false, so the touch still reaches the
	 * other handlers.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (sleepTimerActive) {
			lastUserActivity = new Date();
		}

		return false;
	}

	/**
	 * Leaving the app enters system picture-in-picture when auto_pip is on (the default), the
	 * system supports it and nothing is being cast. The hint toast appears only the first time.
	 */
	@Override
	public final void onUserLeaveHint() {

		super.onUserLeaveHint();

		// Pip auto start
		if (Preferences.init(this).getBoolean2("auto_pip", true)) {
			if (isPipSupported() && !isCastActive()) {

				if (transitioning)
					stopCurrent();

				if (super.enterSystemPip()) {

					if (!Preferences.init(this).getBoolean2("system_pip_hint_shown", false)) {
						Preferences.init(this).setBoolean("system_pip_hint_shown", true);
						showToast(getString(R.string.auto_pip_hint));
					}
				}
			}
		}
	}

	/**
	 * Finishes a start: refreshes the aspect, record buttons and UI, and requests movie info for
	 * movies. Only when started is false does it start the stream, on the TV device or the local
	 * player. Callers pass startMedia's success flag, so a start that playUrl already did is not
	 * repeated.
	 */
	public final void startStream(boolean started) {
		AppController.log("Start stream: " + mediaPlayer.getCurrentUrl(), false, false, false);
		aspectRatio = getAspectRatio();
		updateRecordButtons();

		if (currentEvent != null && currentEvent.isMovie()) {
			// Movie info is requested unless it is disabled, restricted mode is on or web mode is
			// on.
			if (!AppController.movieInfoDisabled && !AppController.restrictedMode && !AppController.webMode) {
				TaskManager.getInstance(this).addTask(new MovieInfoTask("Movie info task " + currentEvent.serviceRefFile, currentEvent.serviceRefFile));
			}
		}

		refreshUi();
		updateLastSource();

		if (!started) {
			if (CastManager.getInstance(this, null).isConnected()) {
				startCastStream(mediaPlayer.getCurrentUrl());
				onPlayerEvent(PlayerEvent.PLAYING);
			} else {
				mediaPlayer.startStream();
			}
		}
	}

	/**
	 * Handles app-wide property events from AppController by name; view work is posted with
	 * runOnUiThread.
	 */
	@Override
	public final void propertyChange(final PropertyChangeEvent evt) {

		if ("SUBTITLE_AVAILABLE".equals(evt.getPropertyName())) {
			// Subtitle text is drawn with the current size (default 16), background, bold and
			// one-line preferences.
			final String text = (String) evt.getNewValue();
			final int size = Preferences.init(this).getInt2(16, "subtitle_size");
			final boolean bg = Preferences.init(this).getBoolean2("subtitle_background", false);
			final boolean bold = Preferences.init(this).getBoolean2("subtitle_bold", false);
			final boolean oneLiner = Preferences.init(this).getBoolean2("subtitle_oneline", false);

			runOnUiThread(new SubtitleRunnable(this, text, oneLiner, size, bg, bold));
		} else if ("TV_CAST_DEVICE_STATE".equals(evt.getPropertyName())) {
			Objects.toString(evt.getNewValue());

			// The TV cast state is copied into CastManager, and a true value also calls
			// onCastDeviceAvailable.
			CastManager.getInstance(this, null).tvCastConnected = (Boolean) evt.getNewValue();

			if (((Boolean) evt.getNewValue()).booleanValue()) {
				onCastDeviceAvailable();
			}

		} else if ("EVENTLIST_NOW_NEXT".equals(evt.getPropertyName())) {
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					AppController.log("Property change received: EVENTLIST_NOW_NEXT", false, false, false);

					// Now/next updates refresh the current event only outside a playlist and when
					// the service fields are known.
					if (!mediaPlayer.playlist.active && serviceRef != null && serviceName != null) {
						AppController.log("Property change received: EVENTLIST_NOW_NEXT Getting current event", false, false, false);
						refreshCurrentEvent();
					}
				}
			});
		} else if ("MOVIE_INFO_AVAILABLE".equals(evt.getPropertyName())) {
			movieInfo = (MovieInfo) evt.getNewValue();

		} else if ("EPG_SINGLE_DATA_AVAILABLE".equals(evt.getPropertyName())) {
			// Single-service EPG data refreshes the event only when it belongs to the current
			// service.
			if (evt.getNewValue() != null && evt.getNewValue() instanceof ServiceItem) {
				ServiceItem svc = (ServiceItem) evt.getNewValue();
				if (currentEvent != null && currentEvent.getServiceRef() != null && currentEvent.getServiceRef().equals(svc.getReference())) {
					refreshCurrentEvent();
				}
			}
		} else if ("BUY_COMPLETE".equals(evt.getPropertyName())) {
			runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					if (isAdEnabled())
						findViewById(R.id.adViewLayout).setVisibility(View.GONE);
				}
			});

		} else if ("TIMER_REMOVED".equals(evt.getPropertyName())) {
			updateRecordButtons();
		} else if ("RENDERER_DISCOVERED".equals(evt.getPropertyName())) {
			// Nothing to do
		} else if ("TIMER_UPDATED".equals(evt.getPropertyName())) {
			updateRecordButtons();
		} else if ("TIMER_STATE_CHANGED".equals(evt.getPropertyName())) {
			updateRecordButtons();
		} else if ("PICON_DOWNLOADED".equals(evt.getPropertyName())) {
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					if (evt.getNewValue() instanceof ServiceItem) {
						ServiceItem item = (ServiceItem) evt.getNewValue();

						if (currentEvent != null && item.getReference().equals(currentEvent.getServiceRef())) {
							Bitmap bmp = AppController.getInstance(PlayerActivity.this).getPicon(currentEvent.getServiceRef(), false);
							updatePicon(currentEvent.getServiceName(), bmp);
						}
					}
				}
			});
		} else if ("STATS_UPDATE".equals(evt.getPropertyName())) {
			// Stores the statistics. The first update sets wifiLevel to 0 and shows the settings
			// button if the progress bar is visible.
			stats = (StatsInfo) evt.getNewValue();

			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					// Updating wifi level
					AppController.log("Calculated WIFI Level: " + 0 + " Link: " + 0, false, false, false);

					if (PlayerActivity.this.wifiLevel != 0) {
						PlayerActivity.this.wifiLevel = 0;

						if (settingsButton == null)
							settingsButton = (ImageButton) findViewById(R.id.imageButtonSettings);

						if (findViewById(R.id.progressBarLayout).getVisibility() == View.VISIBLE)
							settingsButton.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Converts the window brightness to a 0 to 10 scale. 0.5 rounds to 5, its text "5.0" loses
	 * ".0" and parses as 5. The default window value -1 gives -10, so any negative result returns
	 * 5.
	 */
	@Override
	public final int getBrightness() {
		Integer brightness = Integer.valueOf(Float.valueOf(Math.round(getWindow().getAttributes().screenBrightness * 10.0F)).toString().replace(".0", ""));

		if (brightness == null || brightness < 0)
			return 5;
		else
			return brightness;
	}

	/**
	 * Forces startStream to start the player by passing false.
	 */
	public final boolean restartStream() {
		AppController.log("Start stream: " + mediaPlayer.getCurrentUrl(), false, false, false);
		aspectRatio = getAspectRatio();
		updateRecordButtons();

		startStream(false);
		return true;
	}

	/**
	 * Returns the channel's saved aspect when one is set, otherwise the global aspect_ratio
	 * preference, 0 by default.
	 */
	@Override
	public final int getAspectRatio() {
		if (currentEvent != null) {
			ChannelSettings settings = AppController.getInstance(this).getDefaultService(currentEvent.getServiceRef());
			if (settings != null && settings.aspect >= 0) {
				return settings.aspect;
			}
		}
		return Preferences.init(this.getApplicationContext()).getInt2(0, "aspect_ratio");
	}

	/**
	 * Completes a start once the player plays. It refreshes the EPG if needed, then applies
	 * aspect, audio delay, audio and subtitle tracks, resume position, brightness, volume and
	 * orientation. Each track and position step depends on the settings and data that exist.
	 */
	public final void playBackStarted(boolean mediaLoaded) {
		resetPlayback();
		findViewById(R.id.imageTeletext).setVisibility(isTeletextAvailable() ? View.VISIBLE : View.GONE);
		AppController.log("playBackStarted", false, false, false);
		applyDefaultVolume();

		if (!mediaLoaded) {
			// An EPG refresh is queued when the event has no end or has ended, or it only has the
			// no-details title. With no event at all, only the old-EPG path queues one. The
			// old-EPG path waits 2000 ms.
			if (currentEvent == null || currentEvent.endTime == null || currentEvent.endTime.before(new Date()) || getNoDetailsText().equals(currentEvent.getTitle())) {
				AppController.log("Need update for bq: " + bouquetRef, false, false, false);
				ServiceList bq = AppController.getInstance(this).findBouquetByName(bouquetRef);
				// If no bouquet matches bouquetRef, no refresh is queued.
				if (bq != null) {
					AppController.log("Update for bq: " + bouquetRef, false, false, false);
					if (AppController.oldEpg) {
						TaskManager.getInstance(this).addTaskDelayed(new EpgUpdateTask("Event update bq " + bq.bouquetName, bq), 2000);
					} else if (currentEvent != null) {
						TaskManager.getInstance(this).addTask(new DataUpdateTask("EPG Update " + currentEvent.getServiceName(), 4, currentEvent.getService(), false, false, false, true, false));
					}
				}
			}
		}

		// Applies aspectRatio, which each channel change recomputes, to the player.
		mediaPlayer.aspectMode = aspectRatio;
		mediaPlayer.applyOptions();

		// getAudioDelay is cached after its first call, so the three calls read the same value.
		if (getAudioDelay() != 0L) {
			AppController.log("Setting audio delay: " + getAudioDelay(), false, false, false);
			mediaPlayer.setAudioDelay(getAudioDelay());
		}

		// Audio track: saved channel track first, then default language
		if (hasAudioOverride() || getDefaultAudioTrack() > 0) {
			int trackId = -1;
			// A saved audio track is an index into the player's list, turned into a track id. An
			// index past the end falls back to the default-language search.
			if (hasAudioOverride()) {
				int index = getSavedAudioTrack();
				if (mediaPlayer.getAudioTracks().size() > index) {
					trackId = ((AudioTrackInfo) mediaPlayer.getAudioTracks().get(index)).id;
				}
			}

			if (trackId != -1) {
				mediaPlayer.selectAudioTrack(trackId);
			} else {
				int audioTrack = mediaPlayer.findAudioTrackIndex(getDefaultAudioTrack(), Preferences.init(this).getBoolean2("avoid_narrated", true), Preferences.init(this).getBoolean2("prefer_ac3", false), false,
						Preferences.init(this).getBoolean2("prefer_clearvoice", false));
				if (audioTrack != -1 && mediaPlayer.getCurrentAudioTrackIndex() != audioTrack) {
					mediaPlayer.selectAudioTrack(audioTrack);
				}
			}
		}

		// Subtitles are chosen when forced on, saved for the channel, or given a default language.
		// The saved index comes first; otherwise the default-language track; otherwise the first
		// track with a valid id, whose name must contain DVB when DVB is preferred.
		if (Preferences.init(this).getBoolean2("always_subtitles", false) || hasSubtitleOverride() || getDefaultSubtitleTrack() != 0) {
			boolean preferDvb = Preferences.init(this).getBoolean2("prefer_dvb_subtitles", false);
			List tracks = mediaPlayer.getSubtitleTracks();
			int subtitleId = -1;
			if (tracks != null) {
				if (!hasSubtitleOverride()) {
					if (getDefaultSubtitleTrack() != 0 && mediaPlayer.findAudioTrackIndex(getDefaultSubtitleTrack(), false, preferDvb, true, true) != -1) {
						subtitleId = mediaPlayer.findAudioTrackIndex(getDefaultSubtitleTrack(), false, preferDvb, true, true);
					} else {
						for (Object track : tracks) {
							AudioTrackInfo trackInfo = (AudioTrackInfo) track;
							AppController.log(trackInfo.name, false, false, false);
							if (trackInfo.id != -1 && (!preferDvb || trackInfo.name.toUpperCase().contains("DVB"))) {
								subtitleId = trackInfo.id;
								break;
							}
						}
					}
				} else if (tracks.size() > getSavedSubtitleTrack()) {
					subtitleId = ((AudioTrackInfo) tracks.get(getSavedSubtitleTrack())).id;
				}
			}
			if (subtitleId != -1 && mediaPlayer.getCurrentSubtitleIndex() != subtitleId) {
				mediaPlayer.selectSubtitle(subtitleId);
			}
		}

		VideoPlayer player = mediaPlayer;
		// Resume position: the first type 3 cut mark wins, e.g. 162000000 ticks give 1800 s.
		// Without movie info, a stored progress of 50 seeks to 0.499 of the duration, just before
		// the saved point. Otherwise an event offset of 5 minutes seeks to 300 s.
		if (movieInfo != null) {
			HashMap cuts = movieInfo.cuts;
			Integer lastPositionKey = 3;
			Long seconds = null;
			Long mark = cuts.containsKey(lastPositionKey) ? (Long) ((List) movieInfo.cuts.get(lastPositionKey)).get(0) : null;
			if (mark != null) {
				// Marks are in 90 kHz ticks
				seconds = mark / 90000L;
			}
			AppController.log("Setting movieposition based on cuts " + seconds, false, false, false);
			if (seconds != null) {
				prepareSeek();
				player.seekToSeconds(seconds.intValue());
			}
		} else {
			Float progress;
			if (currentEvent != null && (progress = currentEvent.progress) != null && progress > 0.0F) {
				AppController.log("Setting movieposition based on progress", false, false, false);
				prepareSeek();
				float position = currentEvent.progress / 100.0F - 0.001F;
				player.setPosition(currentEvent.durationSeconds, position);
			} else if (getEventOffsetMinutes() != 0) {
				AppController.log("Setting movieposition based on progress from event", false, false, false);
				prepareSeek();
				player.seekToSeconds(getEventOffsetMinutes() * 60);
			} else {
				AppController.log("Setting movieposition not available", false, false, false);
			}
		}

		updateSubtitles();

		// The brightness preference is on a 0 to 10 scale, so "7" gives 0.7. Brightness and the
		// default volume are applied only once per instance.
		if (!brightnessSet) {
			brightnessSet = true;
			String defaultBright = Preferences.init(getApplicationContext()).getString2("default_bright", "-1");
			if (!"-1".equals(defaultBright)) {
				setBrightness(Float.parseFloat(defaultBright) / 10.0F);
			}
			applyDefaultVolume();
		}

		applyOrientation();

		// startPlayback hid the video for black_zap; it is shown again now that playback runs.
		if (Preferences.init(this).getBoolean2("black_zap", false)) {
			mediaPlayer.setVideoVisible(true);
		}

		if (mediaLoaded) {
			updateSubtitles();
		}

		if (isMovieMode()) {
			updateRecordButtons();
		}
	}

	/**
	 * Index of the channel's saved audio track, or 0 when none is saved.
	 */
	@Override
	public final int getSavedAudioTrack() {
		if (currentEvent != null) {
			ChannelSettings settings = AppController.getInstance(this).getDefaultService(currentEvent.getServiceRef());
			if (settings != null && settings.audio >= 0) {
				return settings.audio;
			}
		}
		return 0;
	}

	/**
	 * With audio boost on, progress can exceed the stream maximum. With a maximum of 15, 18 stores
	 * extraVolume 3 and sets the player to 3 / 15 × 100 + 100 = 120 %. Without boost, 9 gives 60 %
	 * and only the system stream volume changes. The system volume is then set to progress, with
	 * negative values raised to 0.
	 */
	@Override
	public final void setVolume(int progress) {
		boolean audioBoost;
		int maxVol;
		int extra;
		try {
			audioBoost = Preferences.init(this).getBoolean2("audio_boost", false);
			maxVol = getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			if (progress > maxVol && audioBoost) {
				extraVolume = progress - maxVol;
			} else {
				extraVolume = 0;
			}

			if (progress <= 0)
				progress = 0;

			extra = extraVolume;
		} catch (Exception e) {
			AppController.logException("Error setVolume", e);
			return;
		}

		double newPercent;
		if (extra != 0) {
			newPercent = extra / (double) maxVol * 100.0 + 100.0;
		} else {
			newPercent = progress / (double) maxVol * 100.0;
		}

		int newProgress = (int) newPercent;

		try {
			// Change media player volume
			if (mediaPlayer != null && audioBoost && newProgress >= 100) {
				AppController.log("Mediaplayer volume: " + mediaPlayer.getVolumeLevel(), false, false, false);
				float volume = newProgress;
				AppController.log("Setting mediaplayer volume to: " + Math.round(volume) + "%", false, false, false);
				mediaPlayer.setVolume(Math.round(volume));
			}

			// Volume up/down
			AppController.log("Setting android volume to: " + progress + "/" + maxVol, false, false, false);
			getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		} catch (Exception e) {
			AppController.logException("Error setVolume", e);
		}
	}

	/**
	 * Formats the event for showInfo: "20:00 - Title" for live events, and the next event as
	 * "21:15 - Next" when the end time and next title are known. The duration is cut to whole
	 * minutes, in seconds, so 2730 becomes 2700. A null event is ignored.
	 */
	public final void updateInfoPanel(EpgEvent event) {
		if (event != null) {
			if (isMovieMode()) {
				// Use service name as title if not set
				if (getNoDetailsText().equals(event.getTitle()) || event.getTitle() == null || event.getTitle().trim().length() == 0)
					event.setTitle(event.getServiceName());
			}

			String epgInfo2;

			if (event.nextEvent != null && event.endTime != null && event.nextEvent.getTitle().length() > 0) {
				epgInfo2 = timeFormat.format(event.endTime) + " - " + event.nextEvent.getTitle();
			} else {
				epgInfo2 = event.nextEvent != null ? event.nextEvent.getTitle() : "";
			}

			Bitmap picon = event.picon;
			boolean downLoad = true;
			// Without a picon on the event, a picon for the reference is requested from
			// AppController.
			if (picon == null) {
				picon = AppController.getInstance(this).getPicon(event.getServiceRef(), true);
			}

			Bitmap bmp = picon != null ? AppController.getInstance(this).filterBackgroundPixels(picon) : picon;

			ServiceItem channel;
			// In movie mode with no picon and a known channel, a download is queued and downLoad
			// stays true, so the movie icon placeholder is not used.
			if (isMovieMode() && bmp == null && (channel = AppController.getInstance(this).findServiceByNameOrRef(null, event.getServiceRef())) != null) {
				TaskManager.getInstance(this).addTask(new PiconDownloadTask("Picon Download service " + channel.serviceName, channel));
			} else {
				downLoad = false;
			}

			if (event.isMovie()) {
				Bitmap movieBmp = bmp == null && !downLoad
						? BitmapFactory.decodeResource(getResources(), R.drawable.ic_local_movies_white_48dp) : bmp;

				showInfo(event.getTitle(), event.getDescription(), "", event.startTime, event.endTime, movieBmp,
						event.isMovie(), event.durationSeconds / 60 * 60, AppController.getInstance(this).shouldUseHdIcon(), event.getServiceName(), isMovieMode());
			} else {
				String epgInfo1 = (event.startTime != null ? timeFormat.format(event.startTime) + " - " : "") + event.getTitle();

				showInfo(epgInfo1, event.getDescription(), epgInfo2, event.startTime, event.endTime, bmp,
						event.isMovie(), event.durationSeconds / 60 * 60, AppController.getInstance(this).shouldUseHdIcon(), event.getServiceName(), isMovieMode());
			}
		}
	}

	/**
	 * Collects diagnostics about the device, sync state, timers, player settings and the current
	 * stream. Without device info, only the URL, passwords, local IP and streaming host are
	 * filled, and missing is set.
	 */
	@Override
	public final StreamInfo createStreamInfo() {
		StreamInfo info = new StreamInfo();

		info.url = mediaPlayer != null ? mediaPlayer.getCurrentUrl() : "";
		DeviceInfo device = StreamHelper.getInstance().getDeviceInfo();

		info.passwordStream = Preferences.init(this).getString2("edittext_password_stream", "");
		info.passwordInternal = Preferences.init(this).getString2("edittext_password_internal", "");
		info.passwordTranscode = Preferences.init(this).getString2("edittext_password_transcode", "");
		info.localIp = AppController.getLocalIpAddress();
		info.streamingHost = Preferences.getInstance().getString2("edittext_host_streaming", "").replace("http://", "").replace("https://", "");

		if (device != null) {
			info.missing = false;
			info.deviceAddress = device.address;
			info.boxInfo = device.model + " " + device.version;

			app.model.StatusInfo syncStatus = AppController.getInstance(getApplicationContext()).buildStatusInfo(this);
			info.syncState = syncStatus.state;
			info.noSync = !syncStatus.synced;

			info.timerCount = AppController.filterActiveTimers(AppController.getInstance(this).getTimers()).size();

			if (mediaPlayer != null) {
				String host = info.streamingHost;
				String port;
				// The default ports are 80 for movies and 8001 for services. They are used when
				// the URL gives none.
				if (movieActive) {
					port = Preferences.getInstance().getString2("edittext_port_streaming_movie", "80");
				} else {
					port = Preferences.getInstance().getString2("edittext_port_streaming_service", "8001");
				}

				// Passwords are masked before the host is parsed. For example,
				// "root:pw@box:8001/1:0:19" with stream password "pw" becomes
				// "root***@box:8001/1:0:19".
				String currentUrl = mediaPlayer.getCurrentUrl();
				if (currentUrl.startsWith("http://") || currentUrl.startsWith("https://") || currentUrl.startsWith("rtsp://")) {
					String stripped = currentUrl.replace("http://", "").replace("https://", "").replace("rtsp://", "");

					// Hide passwords
					if (info.passwordStream.length() > 0) {
						stripped = stripped.replace(":" + info.passwordStream, "***");
					}
					if (info.passwordInternal.length() > 0) {
						stripped = stripped.replace(":" + info.passwordInternal, "***");
					}
					if (info.passwordTranscode.length() > 0) {
						stripped = stripped.replace(":" + info.passwordTranscode, "***");
					}

					// The host is the part before the first colon, cut after any @, and the port
					// runs up to the next slash. The example gives host "box" and port "8001".
					if (stripped.indexOf(":") > 0) {
						host = stripped.substring(0, stripped.indexOf(":"));
						if (host.contains("@")) {
							host = host.substring(host.indexOf("@") + 1);
						}
						String rest = stripped.substring(stripped.indexOf(":") + 1);
						port = rest.contains("/") ? rest.substring(0, rest.indexOf("/")) : rest;
						info.hostUrl = StreamHelper.buildHostUrl(host, port, mediaPlayer.getCurrentUrl().startsWith("https://"));
					}
				}

				info.host = host;
				info.port = port;
			}

			info.player = Preferences.init(this).getString2("global_player", "Internal");
			info.channelName = currentEvent != null ? (movieActive ? currentEvent.getTitle() : currentEvent.getServiceName()) : "";
			info.deviceName = Build.DEVICE + " - " + Build.MODEL + " - " + Build.PRODUCT + " - " + Build.MANUFACTURER + " - "
					+ Build.BRAND;
			info.bufferSize = Preferences.init(this).getInt2(1000, "settings_buffer");
			info.openGlMode = Preferences.init(this).getInt2(-1, "opengl_tv");
			info.hardwareMode = Preferences.init(this).getInt2(0, "settings_hardware");
		} else {
			info.missing = true;
		}

		return info;
	}

	@Override
	public final int getSavedSubtitleTrack() {
		if (currentEvent != null) {
			ChannelSettings settings = AppController.getInstance(this).getDefaultService(currentEvent.getServiceRef());
			if (settings != null && settings.subtitle >= 0) {
				return settings.subtitle;
			}
		}
		return 0;
	}

	/**
	 * The value is a 0 to 1 fraction, as playBackStarted divides the 0 to 10 preference by 10. A
	 * value of 0 is stored as 0.01.
	 */
	@Override
	public final void setBrightness(float value) {
		float brightness = value == 0.0F ? 0.01F : value;
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.screenBrightness = brightness;
		getWindow().setAttributes(attributes);
	}

	/**
	 * Returns the delay at pos in the shared list, or 0 for a position past its end.
	 */
	@Override
	public final int getDelayValue(int pos) {
		if (pos < AppController.getDelayValues().size())
			return (Integer) AppController.getDelayValues().get(pos);
		else
			return 0;
	}

	/**
	 * The ad layout is visible only when isAdEnabled returns false.
	 */
	@Override
	public final void updateAdVisibility() {
		if (!isAdEnabled()) {
			findViewById(R.id.adViewLayout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.adViewLayout).setVisibility(View.GONE);
		}
	}

	/**
	 * Resets teletext and subtitles. When CastManager is connected, the stream moves to the TV
	 * device. Otherwise video is hidden for black_zap, the buffering count is reset, and the media
	 * reloads after MediaReplaceTask's 100 ms wait. Each call cancels the previous wait, so quick
	 * repeated zaps reload once.
	 */
	public final void startPlayback() {
		TeletextHelper.refresh();
		findViewById(R.id.layoutSubtitles).setVisibility(View.GONE);

		// Replace CAST stream
		if (CastManager.getInstance(this, null).isConnected()) {
			startCastStream(mediaPlayer.getCurrentUrl());
			onPlayerEvent(PlayerEvent.PLAYING);
		} else {
			if (Preferences.init(this).getBoolean2("black_zap", false))
				mediaPlayer.setVideoVisible(false);

			bufferingCount = 0;
			if (replaceTask != null)
				replaceTask.cancel(true);

			replaceTask = new MediaReplaceTask(this);
			replaceTask.executeOnExecutor(createTaskExecutor(2, 2));
		}
	}

	/**
	 * A title of five asterisks is shown as the no-details text, after the overlay refresh and
	 * before the base refresh.
	 */
	@Override
	public final void refreshUi() {

		refreshOverlay();

		if (currentEvent != null && "*****".equals(currentEvent.getTitle()))
			currentEvent.setTitle(getNoDetailsText());

		super.refreshUi();
	}

	/**
	 * Keeps the part before the last slash, so a value ending in "/1:0:1" loses that segment. A
	 * value without a slash, or null, is stored unchanged.
	 */
	public final void setUrl(String urlStr) {
		if (urlStr != null && urlStr.contains("/"))
			this.url = urlStr.substring(0, urlStr.lastIndexOf("/"));
		else
			this.url = urlStr;
	}

	/**
	 * Applies default_vol once per instance. A value above 15, such as "18", first switches
	 * audio_boost on so that setVolume can go past the stream maximum.
	 */
	public final void applyDefaultVolume() {

		if (!defaultVolumeSet) {
			defaultVolumeSet = true;
			// Default volume
			String defaultVolumeStr = Preferences.init(this.getApplicationContext()).getString2("default_vol", "-1");
			if (!"-1".equals(defaultVolumeStr)) {

				if (Integer.parseInt(defaultVolumeStr) > 15 && !Preferences.init(this).getBoolean2("audio_boost", false))
					Preferences.init(this).setBoolean("audio_boost", true);

				setVolume(Integer.parseInt(defaultVolumeStr));
			}
		}
	}

	/**
	 * Opens the channel list for bouquetRef scrolled to the current service, and rebuilds the
	 * bouquet bar with one button per bouquet.
	 */
	@Override
	public final void showChannelList() {
		showControls(true);

		ImageButton btn = (ImageButton) findViewById(R.id.buttonChannelListClose);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				findViewById(R.id.chanelListLayout).setVisibility(View.GONE);
			}

		});

		final ListView list = (ListView) findViewById(R.id.ListViewChannels);

		findViewById(R.id.chanelListLayout).setVisibility(View.VISIBLE);
		list.setVisibility(View.GONE);

		list.setAdapter(new ChannelListAdapter(this, new String[0], new int[0], this, this, list, AppController.getInstance(this).findBouquetByName(bouquetRef)));
		list.getLayoutParams().height = getScreenHeight() - AppController.dpToPx(50);

		try {
			int i = 0;

			boolean found = false;

			// Scrolls to the row of the current service, counting rows in the bouquet's service
			// order.
			for (Object element : AppController.getInstance(this).getBouquetServicesByRef(bouquetRef)) {
				ServiceItem svc = (ServiceItem) element;
				if (svc != null && svc.getReference() != null && svc.getReference().equals(currentEvent.getServiceRef())) {
					list.setSelectionFromTop(i, 0);
					found = true;
					break;
				}

				i++;
			}

			// If the service is not found, i equals the list size and the selection goes past the
			// end.
			if (!found)
				list.setSelectionFromTop(i, 0);

			ViewGroup svLayout = (LinearLayout) findViewById(R.id.linearLayoutBouquetScroll);

			// Removes the buttons from the previous call, so repeated opening does not duplicate
			// them.
			try {
				for (TextView v : bouquetButtons)
					svLayout.removeView(v);

				bouquetButtons.clear();
			} catch (Exception e) {
				// ignore
			}

			for (ServiceList bq : getBouquets()) {
				final TextView button = new TextView(this);
				button.setText(bq.bouquetName);
				button.setTextColor(getResources().getColor(android.R.color.white));
				button.setMaxLines(1);
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);

				if (bq.bouquetName.equals(bouquetRef))
					button.setTypeface(null, Typeface.BOLD);

				// A bouquet button swaps the list adapter to its bouquet and makes only the
				// matching button bold; bouquetRef is left unchanged.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
						String str = button.getText().toString();
						list.setAdapter(new ChannelListAdapter(PlayerActivity.this, new String[0], new int[0],
								PlayerActivity.this, PlayerActivity.this, list, AppController.getInstance(PlayerActivity.this).findBouquetByName(str)));

						for (TextView v2 : bouquetButtons) {
							if (str.equals(v2.getText().toString()))
								v2.setTypeface(Typeface.create(v2.getTypeface(), Typeface.BOLD));
							else
								v2.setTypeface(Typeface.create(v2.getTypeface(), Typeface.NORMAL));
						}

					}


				});

				button.setPadding(0, 0, AppController.dpToPx(10), 0);
				svLayout.addView(button);
				bouquetButtons.add(button);
			}

			svLayout.getChildCount();
		} catch (Exception e) {
			// ignore
		}

	}

	/**
	 * Plays url for currentEvent through the base playUrl and returns its success flag. A missing
	 * event is first replaced by an empty one, so the title and duration reads have an object.
	 */
	public final boolean startMedia(String url, boolean isResume) {
		if (currentEvent == null) {
			currentEvent = new EpgEvent();
			AppController.log("Current event is null, using fallback", false, false, false);
		}

		String title = currentEvent.getServiceName();
		boolean movie = currentEvent.isMovie();
		return super.playUrl(url, title, isResume, currentEvent.durationSeconds, movie)[1];
	}

	/**
	 * Returns the position of delay in the shared delay list. An unknown value is logged and gives
	 * the middle, e.g. 3 for seven entries.
	 */
	@Override
	public final int getDelayIndex(long delay) {
		ArrayList delayValues = AppController.getDelayValues();
		int i = 0;
		for (Integer elem : (ArrayList<Integer>) delayValues) {
			if (elem.equals((int) delay))
				return i;
			i++;

		}
		AppController.log("Delay not found: " + delay, false, false, false);

		// Default is middle
		return delayValues.size() / 2;
	}

	/**
	 * Builds a new PlayerOptions from the current preferences and views on each call. Surfaces and
	 * views are held through weak references.
	 */
	@Override
	public final PlayerOptions createPlayerOptions() {
		PlayerOptions options = new PlayerOptions();

		options.bufferMs = Preferences.init(getApplicationContext()).getInt2(1000, "settings_buffer");
		options.deblocking = Preferences.init(getApplicationContext()).getInt2(0, "settings_deblocking");
		Preferences.init(getApplicationContext()).getInt2(2, "settings_chroma");
		options.frameSkip = Preferences.init(getApplicationContext()).getBoolean2("frame_skip", true);
		options.audioStretch = Preferences.init(getApplicationContext()).getBoolean2("audio_stretch", false);
		options.resampler = Preferences.init(getApplicationContext()).getInt2(-1, "resampler");
		options.deinterlacing = Preferences.init(getApplicationContext()).getBoolean2("deinterlacing_tv", false);
		options.glMode = Preferences.init(getApplicationContext()).getInt2(-1, "opengl_tv");
		options.lowDelay = false;
		options.subtitleColor = Preferences.init(getApplicationContext()).getString2("subtitle_color", "16777215");
		options.subtitleSize = Preferences.init(getApplicationContext()).getString2("subtitle_size", "16");
		options.subtitleBold = Preferences.init(getApplicationContext()).getBoolean2("subtitle_bold", false);
		options.subtitleBackground = Preferences.init(getApplicationContext()).getBoolean2("subtitle_background", true);
		options.loggingActive = AppController.isLoggingActive();
		options.deinterlaceMode = Preferences.init(getApplicationContext()).getString2("deinterlacing_mode", "x");
		options.m2hw = Preferences.init(getApplicationContext()).getInteger(0, "m2hwnew").intValue() == 1;
		options.castActive = isCastActive();
		options.reconnect = false;
		options.speed = 2;
		options.title = currentEvent != null ? currentEvent.getTitle() : "";
		options.advanced = AppController.advancedStretching;
		options.hardwareMode = Preferences.init(getApplicationContext()).getInt2(0, "settings_hardware");
		options.ffmpegAudio = Preferences.init(this).getBoolean2("ffmpeg_audio", true);
		options.tunneled = Preferences.init(this).getBoolean2("tunneled_playback", false);

		// Both the Exo and the libVLC surfaces and views are passed, and the player uses the one
		// it needs.
		Surface playerSurface = ((SurfaceView) findViewById(R.id.player_surface)).getHolder().getSurface();
		options.surfaceExo = new WeakReference<>(playerSurface);

		Surface playerSurface2 = ((SurfaceView) findViewById(R.id.player_surface_vlc)).getHolder().getSurface();
		options.surfaceVlc = new WeakReference<>(playerSurface2);

		SurfaceView playerSurface3 = ((SurfaceView) findViewById(R.id.player_surface));
		options.surfaceView = new WeakReference<>(playerSurface3);

		SurfaceView playerSurface4 = ((SurfaceView) findViewById(R.id.player_surface_vlc));
		options.surfaceViewVlc = new WeakReference<>(playerSurface4);

		View view = (findViewById(R.id.exo_subtitles));
		options.subtitleExo = new WeakReference<>((SubtitleView) view);

		SurfaceView view2 = ((SurfaceView) findViewById(R.id.subtitles_surface));
		options.subtitlesSurface = new WeakReference<>(view2);

		options.screenWidth = getScreenWidth();
		options.displayWidth = AppController.getInstance(this).getScreenWidth(true, null, this);
		getScreenHeight();

		// Gets the full display height through getRealSize by reflection, then falls back to
		// getSize, then to 1080.
		int heightPx = 1080;
		try {
			WindowManager windowManager = getWindowManager();
			try {
				Point size = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(windowManager.getDefaultDisplay(), size);

				heightPx = size.y;
			} catch (Exception e) {
				Point size = new Point();
				windowManager.getDefaultDisplay().getSize(size);

				heightPx = size.y;
			}
		} catch (Exception e) {
			// Ignore
		}

		options.screenHeight = heightPx;

		options.audioPassthrough = Preferences.init(getApplicationContext()).getBoolean2("audio_passthrough", false);
		options.audioDevice = Integer.valueOf(Preferences.init(this).getString2("audio_device", "0"));
		// portraitWidth and heightPx are the width and height the screen would have in portrait,
		// swapping the two values in landscape.
		options.portraitWidth = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? getScreenWidth() : getScreenHeight());
		options.heightPx = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? getScreenHeight() : getScreenWidth());
		// Exo is used only when selected and nothing is being cast.
		options.useExoPlayer = "EXO".equals(Preferences.init(this).getString2("global_player", "Internal")) && !isCastActive();
		options.exoSoftware = isExoSoftware();
		options.autoPlay = true;

		return options;
	}

	/**
	 * The system picture-in-picture mode is used when supported and noAlerts is false. onEnterPip
	 * passes true, which always takes the floating window path.
	 */
	@Override
	public final void switchToPip(boolean noAlerts) {
		super.switchToPip(noAlerts);

		if (isPipSupported() && !noAlerts) {
			if (transitioning)
				stopCurrent();

			super.enterSystemPip();
		} else {

			// Draw over permission needed?
			boolean permGranted = true;
			// On API 23 and later without overlay permission, the settings screen opens with
			// request code 1234 and the switch stops here.
			try {
				if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, 1234);
					permGranted = false;
				}
			} catch (Exception e) {
				permGranted = true;
			}

			// The floating window gets the index of the default-language audio track, or -1 when
			// no override or default exists.
			if (permGranted) {
				int audioMode = -1;
				if (mediaPlayer != null && (hasAudioOverride() || getDefaultAudioTrack() > 0)) {
					audioMode = mediaPlayer.findAudioTrackIndex(getDefaultAudioTrack(), Preferences.init(this).getBoolean2("avoid_narrated", true), Preferences.init(this).getBoolean2("prefer_ac3", false), false, Preferences.init(this).getBoolean2("prefer_clearvoice", false));
				}

				mediaPlayer.reconnect(false, false);

				if (currentEvent != null) {
					String eventTitle = currentEvent.getTitle();
					// The window title is the service name for a placeholder event, and otherwise
					// "Title (Service)".
					String title = getNoDetailsText().equals(eventTitle) ? currentEvent.getServiceName()
							: eventTitle + " (" + currentEvent.getServiceName() + ")";

					float position = 0.0F;
					int offset = 0;

					// A saved player position comes first. Otherwise the event offset in minutes
					// is passed with position 0.
					if (mediaPlayer != null && mediaPlayer.getSavedPosition() > 0.0F) {
						position = mediaPlayer.getSavedPosition();
					} else if (mediaPlayer != null && getEventOffsetMinutes() != 0) {
						offset = getEventOffsetMinutes();
						updateSubtitles();
						position = 0.0F;
					}

					// The event's own bouquet is preferred over bouquetRef when it is not blank.
					String extraRef = currentEvent.bouquet != null && currentEvent.bouquet.trim().length() > 0 ? currentEvent.bouquet : bouquetRef;

					startService(StandOutWindow.E(this, getStandOutWindowClass(), 0,
							getStreamUrl(), title, noAlerts, position, offset, movieActive, String.valueOf(audioMode), currentEvent.getServiceRef(), extraRef, currentEvent.durationSeconds));
				}

				// Moves the task to the back once the window service has been started, so only the
				// window stays in front.
				moveTaskToBack(true);
			}
		}
	}

	@Override
	public final int getViewWidth(View v, Activity a) {
		return AppController.getInstance(a).getScreenWidth(true, v, a);
	}

	@Override
	public final int getDisplayHeight() {
		return AppController.getInstance(this).getScreenHeight(true, this);
	}

	@Override
	public final void onSeekStart() {
	}

	/**
	 * Adds the boost steps back: with a maximum of 15 and extraVolume 3 it reports 18, the value
	 * setVolume received.
	 */
	@Override
	public final int getCurrentVolume() {
		return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC) + extraVolume;
	}

	@Override
	public final int getDisplayWidth() {
		return AppController.getInstance(this).getScreenWidth(true, null, this);
	}

	/**
	 * Returns the movie_skip_long preference, 60 by default.
	 */
	@Override
	public final int getVideoWidth() {
		return Preferences.init(this).getInteger(60, "movie_skip_long");
	}

	/**
	 * Returns the movie_skip_short preference, 10 by default.
	 */
	@Override
	public final int getShortSkipSeconds() {
		return Preferences.init(this).getInteger(10, "movie_skip_short");
	}

	@Override
	public final void onAltButtonClicked() {
	}

	@Override
	public final void onTeletextHide() {
	}

	@Override
	public final boolean isAudioBoostEnabled() {
		return Preferences.init(this).getBoolean2("audio_boost", false);
	}

	/**
	 * Software mode is on for the SOFTWARE player, or for EXO with use_exo_software while nothing
	 * is being cast.
	 */
	@Override
	public final boolean isExoSoftware() {
		return "SOFTWARE".equals(Preferences.init(this).getString2("global_player", "Internal")) || ("EXO".equals(Preferences.init(this).getString2("global_player", "Internal")) && !isCastActive() && Preferences.init(this.getApplicationContext()).getBoolean2("use_exo_software", false));
	}

	@Override
	public final boolean isTeletextBold() {
		return Preferences.init(this).getBoolean2("teletext_bold", false);
	}

	@Override
	public final void onOverlayHidden() {
	}

	@Override
	public final boolean isTeletextTransparent() {
		return Preferences.init(this).getBoolean2("teletext_transparent", false);
	}

	@Override
	public final void onTeletextReset() {
	}

	@Override
	public final void onMovieSeekDone() {
	}

	/**
	 * True unless AppController reports an old version.
	 */
	@Override
	public boolean isAdEnabled() {
		return !AppController.getInstance(this).isOldVersion();
	}

	@Override
	public final boolean isFeatureEnabled() {
		return !ThemeHelper.flagged;
	}

	public final List<ServiceList> getBouquets() {
		return AppController.getInstance(this).getBouquets();
	}

	/**
	 * default_audio must be numeric, or parseInt throws. Values above 0 make playBackStarted and
	 * switchToPip search for a matching audio track.
	 */
	public final int getDefaultAudioTrack() {
		return Integer.parseInt(Preferences.init(this).getString2("default_audio", "0"));
	}

	/**
	 * 0 means no default subtitle track.
	 */
	public final int getDefaultSubtitleTrack() {
		return Integer.valueOf(Preferences.init(this).getString2("default_subtitles", "0"));
	}

	@Override
	public final void onVolumeChanged(int value) {
	}

	@Override
	public final void onMenuShown() {
		restoreMenu();
	}

	@Override
	public final void onEnterPip() {
		switchToPip(true);
	}

	public final String getNoDetailsText() {
		return getString(R.string.no_details);
	}

	@Override
	public final void onPlayLocalFile() {
		AppController.getInstance(this).saveLocations(null, "PLAY_LOCAL_FILE");
	}

	public final int getJumpSeconds() {
		return Preferences.init(this).getInt2(30, "record_jump");
	}

	@Override
	public final void error(String message) {
		AppController.log(message, true, true, false);
	}

	@Override
	public void playbackEnded() {
	}

	/**
	 * Floating window service used by close intents and switchToPip. The method is not final, so a
	 * different window class can be returned.
	 */
	public Class<? extends StandOutWindow> getStandOutWindowClass() {
		return VideoWindow.class;
	}

	@Override
	public final void onMenuHide(int group) {
	}

	@Override
	public final void onStatusText(String text) {
	}

	@Override
	public final void logMessage(String value) {
		AppController.log(value, false, false, false);
	}

	/**
	 * The mode flag comes from AppController.isVerboseActive(). It selects movie rows, longer
	 * toasts and the movie handling throughout this class.
	 */
	public final boolean isMovieMode() {
		return AppController.isVerboseActive();
	}

	/**
	 * Stores value under aspect_ratio, the global default that getAspectRatio falls back to.
	 */
	@Override
	public final void setMovieSkipMessage(int value) {
		Preferences.init(this.getApplicationContext()).setInt(value, "aspect_ratio");
	}

	/**
	 * Returns the size of the shared delay list.
	 */
	@Override
	public final int getAudioTrackCount() {
		return AppController.getDelayValues().size();
	}

	/**
	 * autohide_time is in seconds, so the default 10 gives 10000 ms.
	 */
	@Override
	public final int getAutohideMillis() {
		return Preferences.init(this.getApplicationContext()).getInt2(10, "autohide_time") * 1000;
	}

	@Override
	public final void applyOrientation() {
		setOrientation(Preferences.init(this.getApplicationContext()).getString2("orientation", "-1"));
	}

	@Override
	public final int dpToPx(int dp) {
		return AppController.dpToPx(dp);
	}

	@Override
	public final void logException(String message, Exception e) {
		AppController.logException(message, e);
	}

	/**
	 * Empty in this class; handleIntent calls it when a live start has no real event title.
	 */
	public void startPlaybackFallback() {
	}

	@Override
	public final String getServiceRef() {
		return currentEvent != null ? currentEvent.getServiceRef() : null;
	}

	@Override
	public final String getServiceName() {
		return currentEvent != null ? currentEvent.getServiceName() : null;
	}

	@Override
	public final View getDetailsLayout() {
		return findViewById(R.id.detailsLayout);
	}

	@Override
	public final String getInternalHost() {
		return Preferences.getInstance().getString2("edittext_host_internal", "127.0.0.1");
	}

	/**
	 * densityDpi divided by 3.3, truncated: 480 gives 145.
	 */
	@Override
	public final int getDensity() {
		return (int) (getResources().getDisplayMetrics().densityDpi / 3.3F);
	}

	public void applyTheme2() {
		AppController.getInstance(this).applyTheme(this);
	}

	/**
	 * False here, so the old-EPG quick timer always shows the built-in dialog.
	 */
	public boolean hasExtendedTimerUi() {
		return false;
	}

	/**
	 * Inner task that asks StreamHelper to zap to svc2, then waits up to two 100 ms steps unless
	 * cancelled. A null svc2 skips both. A cancelled task skips onPostExecute, as AsyncTask does.
	 */
	public final class ZapTask extends AsyncTask<Void, Void, Void> {

		public final Context context;
		public final ServiceItem svc2;
		public final EpgEvent event;

		public ZapTask(Context context, ServiceItem svc2, EpgEvent event) {
			this.context = context;
			this.svc2 = svc2;
			this.event = event;
		}

		@Override
		public final void onPreExecute() {

		}

		@Override
		public final Void doInBackground(Void... params) {
			// Only a known service is zapped; otherwise the task finishes at once and still starts
			// the stream.
			if (svc2 != null) {
				StreamHelper.getInstance().zap(svc2);

				int wait = 2;
				try {
					while (!isCancelled() && wait > 0) {
						Thread.sleep(100L);
						wait--;
					}
				} catch (InterruptedException e) {
					// Ignore
				}
			}
			return null;
		}

		/**
		 * Starts the stream for the shared currentEvent, not for event, and then shows event in
		 * the info panel.
		 */
		@Override
		public final void onPostExecute(Void result) {
			AppController.log("Zap: Start stream after zap: " + event.getServiceName(), false, false, false);

			startStream(startMedia(getStreamUrl(), currentEvent.playlistEntry));
			updateInfoPanel(event);
		}

	}

	/**
	 * Reloads the media after a short wait.
	 */
	public static final class MediaReplaceTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Activity whose replaceTask field and player this task uses.
		 */
		public final PlayerActivity owner;
		/**
		 * Milliseconds left. Each sleep subtracts 50, so 100 gives two sleeps.
		 */
		public int wait;

		public MediaReplaceTask(PlayerActivity owner) {
			this.owner = owner;
			wait = 100;
		}

		@Override
		public final void onPreExecute() {

		}

		@Override
		public final Void doInBackground(Void... params) {
			try {
				while (!isCancelled() && wait > 0) {
					Thread.sleep(50L);
					wait -= 50;
				}
			} catch (InterruptedException e) {
				// Ignore
			}
			return null;
		}

		/**
		 * Clears owner.replaceTask before reloading, so a later startPlayback sees no pending
		 * task. Reload failures are ignored.
		 */
		@Override
		public final void onPostExecute(Void result) {
			try {
				owner.replaceTask = null;
				if (owner.mediaPlayer != null) {
					AppController.log("Replacing media: " + owner.mediaPlayer.getCurrentUrl(), false, false, false);
					owner.mediaPlayer.reload();
				}
			} catch (Exception e) {
				// Ignore
			}
		}

	}

}
