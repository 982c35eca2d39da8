/*
 * Runs a refresh of receiver data as an Android foreground service with a persistent progress
 * notification. Each start command re-posts the notification and launches an UpdateTask on the
 * AppController thread pool; in the background it checks device info, power state and reachability
 * of the internal host, then hands those results to runDataUpdate on the main thread.
 * runDataUpdate picks what to refresh from intent extras or, for automatic runs, from preferences,
 * and queues a sequence of TaskManager tasks interleaved with progress updates. Its finally block
 * always reschedules the alarm and queues a ServiceEvent carrying this service. The static
 * progress and running flags are shared with the other code that reads them.
 */
package de.zenrotec.dreamepg;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.database.DatabaseHelper;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.main.MainActivity;
import app.main.Preferences;
import app.model.ServiceList;
import app.task.BouquetUpdateTask2;
import app.task.CoverUpdateTask;
import app.task.DelayedJob;
import app.task.EventMessage;
import app.task.FolderUpdateTask;
import task.FreeSpaceTask;
import task.MovieLocationsUpdateTask;
import app.task.NotificationTask;
import app.task.ProviderReloadTask;
import app.task.RefreshAutotimerTask;
import app.task.ServiceEvent;
import task.StatusUpdateTask;
import app.task.TagsUpdateTask;
import app.task.TaskManager;
import app.task.TaskNotice;
import app.task.TaskRequest;
import task.TimerCleanupTask;
import app.task.WidgetRefreshTask;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackgroundService extends Service {
	/**
	 * Static, so other classes can read progress without a service reference; runDataUpdate resets
	 * progressValue to 0 and sets progressMax to the total playable services of the selected
	 * bouquets.
	 */
	public static int progressValue = 0;
	public static int progressMax = 0;
	/**
	 * Set true at the start of runDataUpdate and false on the skip paths and in onDestroy; on a
	 * normal run it stays true after the tasks are queued.
	 */
	public static boolean updateRunning = false;
	/**
	 * Replaced by each showNotification call; StatusUpdateTask and NotificationTask receive the
	 * builder current at queue time and keep that reference.
	 */
	public NotificationCompat.Builder notificationBuilder;
	/**
	 * Lets onDestroy call stopForeground only once startForeground has succeeded, on either the
	 * normal or the fallback path.
	 */
	public boolean foregroundStarted = false;

	/**
	 * With hdIconEnabled, resolves the launcher activity of this package by reflection; any
	 * exception, such as a null launch intent or an unknown class, falls back to MainActivity.
	 */
	public Class<?> getMainActivityClass() {
		if (AppController.getInstance(this).hdIconEnabled) {
			try {
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				String className = intent.getComponent().getClassName();
				return Class.forName(className);
			} catch (Exception e) {
				return MainActivity.class;
			}
		} else {
			return MainActivity.class;
		}
	}

	@Override
	public final void attachBaseContext(final Context base) {
		try {
			// Wrapping the base context with the language-adjusted one makes the getString calls
			// below resolve in that language; a failure is only logged.
			super.attachBaseContext(AppController.updateLanguage(base));
		} catch (Exception e) {
			AppController.logException("Exception in attachBaseContext", e);
		}
	}

	/**
	 * Called from both onCreate and onStartCommand; every call builds a fresh builder and posts
	 * under the same id 1000, so the later notification replaces the earlier one.
	 */
	public final void showNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels must exist before a notification on channel "default" can be shown on API
			// 26 and later.
			AppController.getInstance(this).initNotificationChannels(this);
		}

		AppController.log("BackgroundService - showNotification", false, false, false);

		try {
			notificationBuilder = new NotificationCompat.Builder(this, "default");

			try {

				notificationBuilder.setContentTitle(this.getResources().getString(R.string.app_name)).setContentText(getResources().getString(R.string.autoupdate_start_msg));
				notificationBuilder.setSmallIcon(R.drawable.ic_swap_vertical_circle_white_24dp);

				// Only outside advanced mode does the notification get a tap target and a cancel
				// action, and both use the same PendingIntent.
				if (!AppController.getInstance(this).advancedMode) {
					Class<?> startClass = getMainActivityClass();
					AppController.log("BackgroundService - mainActivity: " + startClass.getName(), false, false, false);

					Intent notificationIntent = new Intent(this, startClass);
					notificationIntent.setAction("DATAUPDATE");
					notificationIntent.putExtra("DATAUPDATE", true);
					// The timestamp makes each intent's extras differ; with request code 0 and
					// FLAG_UPDATE_CURRENT, an existing PendingIntent has its extras replaced
					// rather than a new one being created.
					notificationIntent.putExtra("INTENTID", DatabaseHelper.getDateTimeParser().format(new Date()));

					TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
					stackBuilder.addParentStack(startClass);
					stackBuilder.addNextIntent(notificationIntent);

					// From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
					// is added only there.
					PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, android.os.Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);

					notificationBuilder.addAction(R.drawable.ic_close_white_18dp, getString(R.string.cancel), resultPendingIntent).setContentIntent(resultPendingIntent);
				}

				// The bar starts on a 0–100 scale, which matches the percent values (10 to 100)
				// that the queued StatusUpdateTasks carry.
				notificationBuilder.setProgress(100, 0, false);

				Notification notification = notificationBuilder.build();
				// FLAG_NO_CLEAR stops the user from swiping the notification away while the update
				// runs.
				notification.flags |= Notification.FLAG_NO_CLEAR;
				startForeground(1000, notification);

				foregroundStarted = true;
			} catch (Exception e) {
				// If building the full notification fails, a bare builder is still used to call
				// startForeground, so the service still enters the foreground.
				AppController.logException("BackgroundService showNotification error. Trying fallback.", e);

				notificationBuilder = new NotificationCompat.Builder(this, "default");
				startForeground(1000, notificationBuilder.build());

				foregroundStarted = true;
			}

			AppController.log("BackgroundService - showNotification done", false, false, false);
		} catch (Exception e) {
			AppController.logException("BackgroundService showNotification error 2", e);
		}
	}

	@Override
	public final void onCreate() {
		super.onCreate();

		// Make sure initializations are done first
		AppController.getInstance(this);
		// The notification is posted in onCreate so the service enters the foreground as soon as
		// it is created, before onStartCommand runs.
		showNotification();
	}

	@Override
	public final void onDestroy() {
		try {
			// Exceptions during teardown are swallowed so that destruction always completes.
			updateRunning = false;
			// Cancel the persistent notification.
			AppController.log("BackgroundService: Stop dataupdate", false, false, false);

			// Passing true to stopForeground also removes the notification.
			if (foregroundStarted)
				stopForeground(true);
		} catch (Exception e) {
		}
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		AppController.log("BackgroundService - onStartCommand()", false, false, false);

		showNotification();

		// Each start command gets its own UpdateTask, run on the shared pool rather than the
		// default serial executor, so the network check does not wait behind other AsyncTasks.
		UpdateTask u = new UpdateTask(this, intent);

		u.executeOnExecutor(AppController.getInstance(this).getThreadPool());

		// With START_NOT_STICKY the system does not recreate the service after a kill; the alarm
		// rescheduled in runDataUpdate starts the next run.
		return START_NOT_STICKY;
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Called from UpdateTask.onPostExecute, so it runs on the main thread; it only queues work on
	 * TaskManager and returns.
	 */
	public void runDataUpdate(boolean isHostReachable, boolean isConnected, Intent intent) {
		updateRunning = true;
		String interval;
		boolean isAutoDataUpdate = false;

		try {
			AppController.logMessage("BackgroundService: Start dataupdate");

			// Not updated now
			Preferences.init(this).setBoolean("lastUpdateFailed", false);

			AppController.getInstance(this).acquireWakeLock(this, false);

			try {
				boolean zapBefore = false;
				boolean zapBeforeStandy = false;
				boolean newBouquets2 = true;
				boolean newTimers2 = true;
				boolean newChannels2 = true;
				boolean newCover2 = false;
				int profileBefore2 = -1;

				// zap_before values "3" and "7" turn zapping on for every update, "2" and "6" only
				// for automatic ones, and "4" only when the box is powered on and the main screen
				// is not shown.
				zapBefore = "3".equals(Preferences.init(this).getString("zap_before", "0"));
				zapBeforeStandy = "7".equals(Preferences.init(this).getString("zap_before", "0"));

				// AUTO_UPDATE is a string extra; anything other than exactly "true", including
				// absence, means a manual update.
				isAutoDataUpdate = "true".equals(intent.getStringExtra("AUTO_UPDATE"));

				// The extras default to isAutoDataUpdate, but an automatic run overwrites these
				// flags from preferences below, so the extras decide only manual runs;
				// newMovieLinks2 is the one flag that is never overwritten.
				newBouquets2 = intent.getBooleanExtra("UPDATE_BOUQUETS", isAutoDataUpdate);
				newTimers2 = intent.getBooleanExtra("UPDATE_TIMER", isAutoDataUpdate);
				newChannels2 = intent.getBooleanExtra("UPDATE_EPG", isAutoDataUpdate);
				newCover2 = intent.getBooleanExtra("UPDATE_COVER", false);
				boolean newMovies2 = intent.getBooleanExtra("UPDATE_MOVIES", (isAutoDataUpdate && !AppController.getInstance(this).isMainScreen()));
				// check_autoupdatedirs forces the movie location refresh regardless of the extra.
				boolean newMovieDirs2 = intent.getBooleanExtra("UPDATE_MOVIELOCATIONS", (isAutoDataUpdate && !AppController.getInstance(this).isMainScreen())) || Preferences.getInstance().getBoolean("check_autoupdatedirs", false);
				boolean newMovieLinks2 = intent.getBooleanExtra("UPDATE_MOVIELINK", (isAutoDataUpdate && !AppController.getInstance(this).isMainScreen()));
				boolean newTags2 = intent.getBooleanExtra("UPDATE_TAGS", (isAutoDataUpdate && !AppController.getInstance(this).isMainScreen()));
				boolean newProvider2 = intent.getBooleanExtra("UPDATE_PROVIDER", (isAutoDataUpdate && !AppController.getInstance(this).isMainScreen()));
				String profileBefore = intent.getStringExtra("PROFILE_BEFORE");
				String profileUsed = intent.getStringExtra("PROFILE_USED");

				AppController.logMessage("BackgroundService isConnected: " + isHostReachable);
				Preferences.init(this).setString("updateError", "");

				// The profile is switched before anything else reads it; a non-numeric
				// PROFILE_USED throws NumberFormatException, which the outer catch records as
				// "Failed".
				if (isAutoDataUpdate && profileUsed != null && profileUsed.length() > 0 && !AppController.getInstance(this).isMainScreen()) {
					AppController.logMessage("Setting profile to use for autoupdate to: " + Integer.valueOf(profileUsed));
					Preferences.init(this).setActiveProfile(Integer.parseInt(profileUsed));
				}

				// An automatic run ignores the content extras and uses the DATAUPDATE_CONTENT_*
				// preferences instead, falling back to the listed defaults.
				if (isAutoDataUpdate) {
					newTimers2 = Preferences.init(this).getBoolean("DATAUPDATE_CONTENT_TIMER", true);
					newBouquets2 = Preferences.init(this).getBoolean("DATAUPDATE_CONTENT_BOUQUETS", true);
					newChannels2 = Preferences.init(this).getBoolean("DATAUPDATE_CONTENT_EPG", true);
					newCover2 = Preferences.init(this).getBoolean("DATAUPDATE_CONTENT_COVER", false);

					newMovies2 = Preferences.init(this).getBoolean("DATAUPDATE_CONTENT_MOVIES", !AppController.getInstance(this).isMainScreen());
					newMovieDirs2 = Preferences.init(this).getBoolean("DATAUPDATE_CONTENT_MOVIELOCATIONS", false) || Preferences.getInstance().getBoolean("check_autoupdatedirs", false);
					newTags2 = Preferences.init(this).getBoolean("DATAUPDATE_CONTENT_TAGS", !AppController.getInstance(this).isMainScreen());
					newProvider2 = Preferences.init(this).getBoolean("DATAUPDATE_CONTENT_PROVIDER", false);
				}

				Preferences.init(this).setString("updateStatus", "Started");
				Preferences.init(this).setString("updateStatusStart", DatabaseHelper.getDateTimeWeekdayFormat().format(new Date()));

				if (!zapBefore && isAutoDataUpdate) {
					zapBefore = "2".equals(Preferences.init(this).getString("zap_before", "0"));
				}

				if (!zapBeforeStandy && isAutoDataUpdate) {
					zapBeforeStandy = "6".equals(Preferences.init(this).getString("zap_before", "0"));
				}

				// The "4" setting zaps only when the box reports power on and the main screen is
				// not in front.
				if (!zapBefore && isConnected && "4".equals(Preferences.init(this).getString("zap_before", "0"))) {
					if (AppController.getInstance(this).isMainScreen()) {
						zapBefore = false;
					} else {
						zapBefore = true;
					}
				}

				// A resumed automatic update never zaps; resumedUpdate is reset to false in the
				// finally block.
				if (isAutoDataUpdate && Preferences.init(this).getBoolean("resumedUpdate", false)) {
					zapBefore = false;
					zapBeforeStandy = false;
					AppController.logMessage("Ignoring zap before because resumed update");
				}

				// Check if we are connected using the internal network and skip
				// update if no connection
				if (isHostReachable) {
					boolean skipUpdate = false;

					try {
						// Revert profile changes if the network could not be
						// checked correctly, except on the main screen
						if (isAutoDataUpdate && (Preferences.init(this).isChanged() || !isHostReachable)) {
							AppController.logMessage("Ignoring Offline state Offline: " + Preferences.init(this).isChanged());
							if (!AppController.getInstance(this).isMainScreen()) {
								Preferences.init(this).setActiveProfile(0);
							}
							Preferences.init(this).clearChanged();
						}

						// Do not update when not on the default profile if this
						// option is active
						if (isAutoDataUpdate && Preferences.init(this).getBoolean("check_autoupdate_onlystandard", true) && Preferences.init(this).getActiveProfile() != 0) {
							// skipUpdate only marks the run here; the early exit happens after the
							// try block.
							skipUpdate = true;
							AppController.logMessage("Skipping autoupdate because not connected to default profile: " + Preferences.init(this).getActiveProfile() + " Offline: " + Preferences.init(this).isChanged());

							if (Preferences.init(this).isChanged()) {
								Preferences.init(this).setString("updateStatus", "Skipped (Offline)");
							} else {
								Preferences.init(this).setString("updateStatus", "Skipped (Profile)");
							}
						}

					} catch (Exception e) {
						// An exception in these checks records "Failed" but leaves skipUpdate
						// false, so the update still goes ahead.
						Preferences.init(this).setString("updateStatus", "Failed");
						Preferences.init(this).setString("updateError", e.getMessage());
					}

					// The skipped path still queues DATA_UPDATE_FINISHED and releases the wake
					// lock; the return still runs the finally block, which reschedules the alarm
					// and queues the ServiceEvent.
					if (skipUpdate) {
						AppController.logMessage("Not connected to receiver. Skipping update.");

						TaskManager.getInstanceWithContext(this).addTask(new TaskRequest("DATA_UPDATE_FINISHED " + (new Date()).getTime(), 5, false, -1));

						AppController.getInstance(this).releaseWakeLocks();
						if (isAutoDataUpdate) {
							Preferences.init(this).setBoolean("lastUpdateFailed", true);
						}

						updateRunning = false;
						return;
					}

					boolean waitForBoot = false;
					// Zapping happens only if the box is powered on; waitForBoot then goes to
					// every NotificationTask and to the final TaskRequest. A failure only records
					// updateError.
					if (zapBefore && isConnected) {
						try {
							DreamEpgConnection.getInstance().setPowerState(5);
							waitForBoot = true;
						} catch (Exception e) {
							Preferences.init(this).setString("updateError", e.getMessage());
						}
					}

					// The StatusUpdateTasks are queued between the work tasks; each one's percent
					// value (10, 20, 50, 70, 80, 90, 95, 100) marks its stage on the bar.
					TaskManager.getInstanceWithContext(this).addTask(new StatusUpdateTask("Status Update 1", 5, getString(R.string.update_bq), notificationBuilder, 10));

					// Only if a bouquet update was requested or on the main screen
					if (newBouquets2 || AppController.getInstance(this).isMainScreen()) {
						TaskManager.getInstanceWithContext(this).addTask(new BouquetUpdateTask2("Bouquet Update", 5, false));
					}

					TaskManager.getInstanceWithContext(this).addTask(new StatusUpdateTask("Status Update 2", 5, getString(R.string.update_channels), notificationBuilder, 20));

					if (newChannels2) {
						// Old EPG rows are deleted before the new EPG tasks are queued.
						AppController.getInstance(this).getDatabase().deleteOldEpgData();
						ArrayList<String> bouquetList = new ArrayList<String>();

						if (isAutoDataUpdate) {
							// Automatic runs take a comma-separated bouquet list in which "#31#"
							// stands for a comma inside a name, so "A#31#B" selects bouquet "A,B";
							// the default "ALL" selects every bouquet. Manual runs select bouquets
							// by boolean extras keyed by bouquet name.
							String bouquetsString = Preferences.init(this).getString("DATAUPDATE_CONTENT_EPG_DETAILS", "ALL");
							for (String bouquet : bouquetsString.split(",")) {
								bouquetList.add(bouquet.replace("#31#", ","));
							}
						}

						int numservices = 0;
						List<ServiceList> bouquetListObjects = AppController.getInstance(this).getBouquets();

						// The first pass only totals playable services for progressMax; for
						// example, two selected bouquets with 30 and 12 playable services give 42.
						for (ServiceList serviceList : bouquetListObjects) {
							if (intent.getBooleanExtra(serviceList.getBouquetName(), false) || bouquetList.contains(serviceList.getBouquetName()) || bouquetList.contains("ALL")) {
								numservices = numservices + serviceList.getPlayableServices().size();
							}
						}

						progressValue = 0;
						progressMax = numservices;

						AppController.getInstance(this).saveLocations(numservices, "START_DATA_UPDATE");

						// Add all tasks to the TaskManager
						notificationBuilder.setContentTitle(getString(R.string.update_channels));
						notificationBuilder.setProgress(progressMax, 0, false);

						// Passed to every NotificationTask: -1 normally, 20 when the main screen
						// is shown.
						int numIgnored = -1;

						if (AppController.getInstance(this).isMainScreen()) {
							numIgnored = 20;
						}

						for (ServiceList serviceList : bouquetListObjects) {
							// The static nextNotificationId is reset to 0 on every loop pass,
							// selected bouquet or not.
							TaskManager.nextNotificationId = 0;

							if (intent.getBooleanExtra(serviceList.getBouquetName(), false) || bouquetList.contains(serviceList.getBouquetName()) || bouquetList.contains("ALL")) {
								TaskManager.getInstanceWithContext(this).addTask(new NotificationTask("EPG Update " + serviceList.getBouquetName(), serviceList, zapBefore, zapBeforeStandy, waitForBoot, notificationBuilder, numIgnored));
							}
						}

						// The widget refresh is queued after all EPG tasks.
						TaskManager.getInstanceWithContext(this).addTask(new WidgetRefreshTask());
					}

					// The timer stage marker is queued only when notifications are disabled.
					if (!AppController.getInstance(this).isNotifyEnabled()) {
						TaskManager.getInstanceWithContext(this).addTask(new StatusUpdateTask("Status Update 3", 5, getString(R.string.update_timer), notificationBuilder, 50));
					}

					if (isAutoDataUpdate) {
						// The timestamp is written when the tasks are queued, not when they
						// finish.
						Preferences.init(this).setString("last_autoupdate", DatabaseHelper.getDateTimeParser().format(new Date()));
					}

					if (isAutoDataUpdate && Preferences.getInstance().getBoolean("check_timercleanup", false)) {
						TaskManager.getInstanceWithContext(this).addTask(new TimerCleanupTask("Timer Cleanup", 5));
					}

					// DelayedJob is queued whenever timers are refreshed; the AutoTimer refresh
					// also needs check_autotimer and no main screen.
					if (newTimers2) {
						// Insert DelayedJob before AutoTimer
						TaskManager.getInstanceWithContext(this).addTask(new DelayedJob(5));

						if (Preferences.getInstance().getBoolean("check_autotimer", true) && !AppController.getInstance(this).isMainScreen()) {
							TaskManager.getInstanceWithContext(this).addTask(new RefreshAutotimerTask("AutoTimer Update", 5));
						}
					}

					TaskManager.getInstanceWithContext(this).addTask(new StatusUpdateTask("Status Update 4", 5, getString(R.string.update_recordings), notificationBuilder, 70));

					if (isAutoDataUpdate) {
						// Automatic runs queue a stop notice with 222; the main screen path at the
						// end uses 1000.
						TaskManager.getInstanceWithContext(this).addTask(new TaskNotice("Notification stop auto update", 222));
					}

					// NO_MOVIES_UPDATE overrides both the movie location and movie folder refresh
					// flags.
					if (newMovieDirs2 && !intent.getBooleanExtra("NO_MOVIES_UPDATE", false)) {
						TaskManager.getInstanceWithContext(this).addTask(new MovieLocationsUpdateTask());
					}

					if (newMovies2 && !intent.getBooleanExtra("NO_MOVIES_UPDATE", false)) {
						TaskManager.getInstanceWithContext(this).addTask(new FolderUpdateTask("Movie Update", 5, null, true));
					}

					TaskManager.getInstanceWithContext(this).addTask(new StatusUpdateTask("Status Update 5", 5, getString(R.string.update_tags), notificationBuilder, 80));

					if (newTags2) {
						TaskManager.getInstanceWithContext(this).addTask(new TagsUpdateTask("Tags Update", 5));
					}

					TaskManager.getInstanceWithContext(this).addTask(new StatusUpdateTask("Status Update 6", 5, getString(R.string.update_cover), notificationBuilder, 90));

					if (newCover2) {
						TaskManager.getInstanceWithContext(this).addTask(new CoverUpdateTask());
					}

					TaskManager.getInstanceWithContext(this).addTask(new StatusUpdateTask("Status Update 8", 5, getString(R.string.update_recordings), notificationBuilder, 95));

					if (newMovieLinks2) {
						// Both flags combine other choices; for example, with timers off and
						// movies on, both booleans passed are true.
						TaskManager.getInstanceWithContext(this).addTask(new EventMessage(5, (newTimers2 || newMovies2), (newChannels2 || newMovies2), false));
					}

					TaskManager.getInstanceWithContext(this).addTask(new StatusUpdateTask("Status Update 9", 5, getString(R.string.update_complete), notificationBuilder, 100));

					if (newProvider2) {
						TaskManager.getInstanceWithContext(this).addTask(new ProviderReloadTask("Provider Update", 5));
					}

					// PROFILE_BEFORE is parsed only when present and non-empty; otherwise -1 goes
					// to the finishing request.
					if (profileBefore != null && profileBefore.length() > 0) {
						profileBefore2 = Integer.parseInt(profileBefore);
					}

					TaskManager.getInstanceWithContext(this).addTask(new TaskRequest("DATA_UPDATE_FINISHED " + (new Date()).getTime(), 5, waitForBoot, profileBefore2));

					// Cleanup old files
					if (!Preferences.getInstance().getString("movie_freespace", "10").equals("-1") && !AppController.getInstance(this).isMainScreen()) {
						TaskManager.getInstanceWithContext(this).addTask(new FreeSpaceTask());
					}

					if (AppController.getInstance(this).isMainScreen())
						TaskManager.getInstanceWithContext(this).addTask(new TaskNotice("Notification stop", 1000));

				} else {
					// An unreachable host queues the finishing request at once, releases the wake
					// lock and, for automatic runs, marks lastUpdateFailed.
					AppController.logMessage("Not connected to receiver. Skipping update.");

					TaskManager.getInstanceWithContext(this).addTask(new TaskRequest("DATA_UPDATE_FINISHED " + (new Date()).getTime(), 5, false, -1));

					AppController.getInstance(this).releaseWakeLocks();
					if (isAutoDataUpdate) {
						Preferences.init(this).setBoolean("lastUpdateFailed", true);
					}
					updateRunning = false;
				}
			} catch (Exception e) {
				// An unexpected exception records "Failed" and the message, queues
				// DATA_UPDATE_FINISHED and releases the wake locks.
				AppController.logMessage(e.getMessage());
				Preferences.init(this).setString("updateStatus", "Failed");
				Preferences.init(this).setString("updateError", e.getMessage());

				TaskManager.getInstanceWithContext(this).addTask(new TaskRequest("DATA_UPDATE_FINISHED " + (new Date()).getTime(), 5, false, -1));
				AppController.getInstance(this).releaseWakeLocks();
			}
		} finally {
			// Reschedule autoupdate
			interval = Preferences.getInstance().getString("update_interval", "0");
			// The finally block runs on every path, including the early return, so the next alarm
			// is always rescheduled from the current check_dataupdate, update_interval and
			// update_time values.
			AlarmManagerReceiver.scheduleAlarm(this, Preferences.init(this).getBoolean("check_dataupdate", false), interval, Preferences.init(this).getLong("update_time", 0), isAutoDataUpdate);

			// Queued after all other tasks of this run, so the ServiceEvent carrying this service
			// comes last in the queue.
			TaskManager.getInstanceWithContext(this).addTask(new ServiceEvent("Stop Service " + (new Date()).getTime(), 5, BackgroundService.this));
			Preferences.init(this).setBoolean("resumedUpdate", false);
		}
	}

	/**
	 * A static nested class with an explicit service field, so the task holds no implicit outer
	 * reference.
	 */
	public static final class UpdateTask extends AsyncTask<String, Object, Boolean> {
		public final BackgroundService service;
		public final Intent intent;
		public boolean isHostReachable;
		public boolean isConnected;

		public UpdateTask(BackgroundService service, Intent intent) {
			this.service = service;
			this.intent = intent;
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			AppController.log("Checking network connection", false, false, false);

			// Wait for the device info before checking the network
			if (DreamEpgConnection.getInstance().getDeviceInfoFromSettings() == null) {
				AppController.log("No device info..", false, false, false);

				try {
					// This is a single 5-second pause, not a retry loop; the checks below run
					// whether device info has appeared or not.
					Thread.sleep(5000);
				} catch (InterruptedException ie) {
				}
			} else {
				AppController.log("Got device info..", false, false, false);
			}

			isConnected = DreamEpgConnection.getInstance().isPoweredOn();
			// The reachability test uses the internal host preference, defaulting to an empty
			// string.
			isHostReachable = DreamEpgConnection.getInstance().testConnection(Preferences.getInstance().getString("edittext_host_internal", ""));

			// The Boolean result is unused; the outcome is passed through the two fields.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onPostExecute runs on the main thread after doInBackground, so the fields written in
			// the background are read here.
			service.runDataUpdate(isHostReachable, isConnected, intent);
		}
	}
}
