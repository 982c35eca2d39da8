/*
 * Queues Task objects into one single-thread executor per task type and runs each task's
 * background work in runTask, which picks the work by the task's class. A Result posted to the
 * main thread then calls refresh, and execute when a live activity is known. getInstance and
 * getInstanceWithContext share one manager: the first non-null context is kept for good, while the
 * most recent calling activity is held weakly. runTask and its helpers report through each task's
 * success and message fields, which are filled before the Result is posted. cancelAll shuts down
 * every executor, flags running jobs so their results are not posted, and clears the main handler,
 * which also drops delayed adds, postEvent events and download error posts.
 */
package app.task;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.database.DatabaseHelper;
import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.main.DownloadUtil;
import app.main.LicenseChecker;
import app.main.Preferences;
import app.model.EpgEvent;
import app.model.ServiceItem;
import app.model.ServiceList;
import app.model.TimerSettings;
import app.widget.PrimeWidgetProvider;
import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.player.R;
import task.DeleteTrashTask;
import task.FreeSpaceTask;
import task.MovieLocationsUpdateTask;
import task.StatusUpdateTask;
import task.TimerCleanupTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs queued tasks in the background and hands each result back on the main thread to the task's
 * own result code (refresh, then execute when an activity is shown). Tasks of one type run one
 * after another in the order queued; tasks of different types run side by side.
 */
public final class TaskManager {
    /**
     * True while a snackbar is shown; the next snackbar waits for it.
     */
    public static boolean busy = false;
    /**
     * Services whose EPG the current data update has read. BackgroundService resets it.
     */
    public static int nextNotificationId = 0;

    /**
     * Created lazily in getInstanceWithContext and guarded by the class lock of the two
     * synchronized getters.
     */
    private static TaskManager instance = null;

    /**
     * Every main-thread post goes through this handler: results, delayed adds, events and download
     * errors. That is why cancelAll can drop them all with one call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One executor per task type, created on first use in addTask. Every access is synchronized on
     * this map. cancelAll empties it, so the next addTask for a type builds a fresh executor.
     */
    private final HashMap<Integer, ThreadPoolExecutor> lanes = new HashMap<Integer, ThreadPoolExecutor>();
    /**
     * Jobs that are inside runTask. Job.run and cancelAll use this set's lock, so a job either
     * posts its result before cancelAll flags it or sees the flag and skips the post.
     */
    private final Set<Job> running = Collections.synchronizedSet(new HashSet<Job>());
    /**
     * Weak, so a closed activity can be collected. getActivity falls back to the controller's
     * activity when this one is gone.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * The context of the first caller that had one. It is never replaced afterwards.
     */
    private Context context = null;

    private TaskManager() {
    }

    /**
     * An activity passed in becomes the one that task results are shown in.
     */
    public static synchronized TaskManager getInstance(Context ctx) {
        TaskManager manager = getInstanceWithContext(ctx);
        // Any Activity passed in replaces the held reference, even the same one, so results go to
        // the activity that called most recently.
        if (ctx instanceof Activity)
            manager.activityRef = new WeakReference<Activity>((Activity) ctx);
        return manager;
    }

    /**
     * For callers without an activity, such as services and views: only the context is kept.
     */
    public static synchronized TaskManager getInstanceWithContext(Context ctx) {
        if (instance == null)
            instance = new TaskManager();
        // Only the first non-null context is stored. The application context is preferred, so the
        // singleton does not keep an activity alive. ctx itself is used only when
        // getApplicationContext returns null.
        if (instance.context == null && ctx != null)
            instance.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        return instance;
    }

    public void addTask(Task task) {
        // A null task is ignored without logging.
        if (task == null)
            return;
        ThreadPoolExecutor lane;
        synchronized (lanes) {
            lane = lanes.get(task.type);
            if (lane == null) {
                // Core and maximum size 1 with an unbounded queue make each type run its tasks
                // strictly one at a time in FIFO order. A shut-down lane is removed from the map
                // under the same lock, so execute here never meets a rejecting executor.
                lane = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                // An idle lane gives its thread back.
                lane.allowCoreThreadTimeOut(true);
                lanes.put(task.type, lane);
            }
            // Queued while the lock is still held, so cancelAll cannot shut the lane down between
            // the lookup and execute.
            lane.execute(new Job(task));
        }
        AppController.log("Taskmanager: Queued " + task.name, false, false, false);
    }

    public void addTaskDelayed(final Task task, long delayMillis) {
        // The task is queued only when the main thread reaches this post after delayMillis.
        // cancelAll removes posts that are still pending, so a cancelled delay never queues its
        // task.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addTask(task);
            }
        }, delayMillis);
    }

    /**
     * Drops the queued tasks with this name; a task already running is not affected.
     */
    public void removeTask(String name) {
        synchronized (lanes) {
            // Every lane is searched, so tasks with this name are dropped whatever their type.
            for (ThreadPoolExecutor lane : lanes.values()) {
                Iterator<Runnable> it = lane.getQueue().iterator();
                while (it.hasNext()) {
                    Runnable r = it.next();
                    // Only Runnables still waiting in a queue are seen. Names must match exactly,
                    // and a null name removes nothing.
                    if (r instanceof Job && name != null && name.equals(((Job) r).task.name))
                        it.remove();
                }
            }
        }
    }

    /**
     * Drops every queued and delayed task, interrupts the running ones and discards their results.
     */
    public void cancelAll() {
        AppController.log("Taskmanager: Cancel all tasks", false, false, false);
        synchronized (lanes) {
            // shutdownNow drains each queue and interrupts the lane thread. A Thread.sleep in
            // runTask or its helpers then throws InterruptedException, which Job.run records as a
            // failed task.
            for (ThreadPoolExecutor lane : lanes.values())
                lane.shutdownNow();
            lanes.clear();
        }
        // Flagged jobs finish their current call but skip posting Result. The loops in
        // updateBouquetEpg, freeSpace and showSnackbar also test the flag and stop early.
        synchronized (running) {
            for (Job job : running)
                job.cancelled = true;
        }
        // Removes every pending main-thread post. This includes results posted just before the
        // flagging above, delayed adds, postEvent events and download error dialogs.
        mainHandler.removeCallbacksAndMessages(null);
        // Cleared so a later SnackbarMessage does not wait out the ten-second limit for a snackbar
        // that was cancelled.
        busy = false;
    }

    /**
     * Opens the mail app with the user's text, the request's details and the device data,
     * addressed to support.
     */
    public static void sendSupportEmail(ContactEvent request, Activity activity, String text) {
        // The body is built in this order: the user's text, then details and extra each after a
        // blank line when not null, then the SDK level and the device maker and model, then the
        // log when attachLog is set.
        StringBuilder body = new StringBuilder(text);
        if (request.details != null)
            body.append("\n\n").append(request.details);
        if (request.extra != null)
            body.append("\n\n").append(request.extra);
        body.append("\n\nAndroid: ").append(Build.VERSION.SDK_INT).append("\nDevice: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL);
        if (request.attachLog)
            body.append("\n\n").append(AppController.getLogText());
        String subject = activity.getString(R.string.app_name);
        // The subject is the app name, plus the trimmed request subject when it has non-blank
        // text. For example, the subject "  Timer " becomes the app name followed by " Timer".
        if (request.subject != null && request.subject.trim().length() > 0)
            subject += " " + request.subject.trim();
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_mail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        // Any exception from starting the chooser is logged and not rethrown.
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_to_support)));
        } catch (Exception e) {
            AppController.logException("Taskmanager: Cannot send support mail", e);
        }
    }

    private Activity getActivity() {
        // Lookup order: the weakly held activity first, then the controller's current activity.
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null && AppController.instance != null)
            activity = AppController.instance.getActivity();
        // A finishing or destroyed activity counts as none, so Result skips execute and no UI work
        // starts on a dead window.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed()))
            return null;
        return activity;
    }

    private Context getContext() {
        // Prefers the stored context. Before one is stored, it falls back to the live activity's
        // application context, or null.
        if (context != null)
            return context;
        Activity activity = getActivity();
        return activity != null ? activity.getApplicationContext() : null;
    }

    /**
     * Sends a named event through the controller on the main thread, using whatever context
     * getContext returns when the post runs.
     */
    private void postEvent(final Object value, final String name) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AppController.getInstance(getContext()).saveLocations(value, name);
            }
        });
    }

    /**
     * One queued task: runs its background part, then posts the result to the main thread.
     */
    private final class Job implements Runnable {
        final Task task;
        /**
         * volatile because cancelAll sets it from another thread while the lane thread reads it in
         * run and in the helper loops.
         */
        volatile boolean cancelled = false;

        Job(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (cancelled)
                return;
            // Registered before any work starts, so cancelAll can find and flag it.
            running.add(this);
            try {
                AppController.log("Taskmanager: Start " + task.name, false, false, false);
                runTask(this);
            } catch (Throwable e) {
                task.success = false;
                task.message = e.getMessage() != null ? e.getMessage() : e.toString();
                AppController.logException("Taskmanager: " + task.name, e);
            } finally {
                // The removal and the cancelled check share the lock that cancelAll holds while
                // flagging, so no result is posted for a job flagged before this point.
                synchronized (running) {
                    running.remove(this);
                    if (!cancelled)
                        mainHandler.post(new Result(task));
                }
            }
        }
    }

    /**
     * The result code of one task, run on the main thread.
     */
    private final class Result implements Runnable {
        final Task task;

        Result(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            // refresh runs for failed tasks and with no activity shown, so each task's refresh
            // checks success itself where it matters.
            try {
                task.refresh(getContext());
            } catch (Exception e) {
                AppController.logException("Taskmanager: refresh " + task.name, e);
            }
            Activity activity = getActivity();
            // Without a live activity execute is skipped, so dialogs and toasts of a task that
            // finished in the background are never shown. refresh has already run at this point.
            if (activity != null) {
                // A throwing execute is logged the same way as a throwing refresh, so one task's
                // result code cannot break the main thread.
                try {
                    task.execute(activity);
                } catch (Exception e) {
                    AppController.logException("Taskmanager: execute " + task.name, e);
                }
            }
        }
    }

    /**
     * The background part of every task: calls the receiver client, controller or database.
     * Tasks without one count as successful.
     */
    private void runTask(Job job) throws Exception {
        final Task task = job.task;
        final Context ctx = getContext();
        final AppController controller = AppController.getInstance(ctx);
        final DreamEpgConnection client = DreamEpgConnection.getInstance();
        final DatabaseHelper db = controller.database;
        // The profile from getOtherProfileId keys the bouquet saves and moves, and the provider
        // save, below.
        final int profile = Preferences.init(ctx).getOtherProfileId();

        // Only the first matching instanceof branch runs. A task that matches none reaches the
        // final else and counts as a success.
        if (task instanceof ZapTask) {
            ZapTask zap = (ZapTask) task;
            zap.success = client.zapToService(zap.service);
            zap.message = client.getLastResult();
            // The receiver gets a moment to tune before the stream is opened.
            if (zap.success && zap.beforeStream)
                Thread.sleep(1000);
        } else if (task instanceof PlayTask) {
            PlayTask play = (PlayTask) task;
            Activity activity = getActivity();
            // A missing activity or channel fails the task without contacting the player.
            play.success = activity != null && play.channel != null
                    && client.openStreamInPlayer(activity, play.programme, play.channel.getReference(), null, play.channel.serviceName, play.silent);
        } else if (task instanceof StreamRequest) {
            StreamRequest stream = (StreamRequest) task;
            Activity activity = getActivity();
            stream.success = activity != null && client.openStreamInPlayer(activity, stream.event, null, stream.filePath, stream.streamName, stream.transcode);
        } else if (task instanceof PlayResultTask) {
            Activity activity = getActivity();
            task.success = activity != null && client.playOnReceiver(activity);
            task.message = client.getLastResult();
        } else if (task instanceof AndroidTvStreamTask) {
            AndroidTvStreamTask tv = (AndroidTvStreamTask) task;
            ServiceItem service = tv.service;
            // A bare serviceRef is first resolved through the controller's service lookup. A
            // failed lookup passes a null service on to sendToAndroidTv.
            if (service == null && tv.serviceRef != null)
                service = controller.findServiceByNameOrRef(null, tv.serviceRef);
            // Without a host the task fails before any call is made.
            tv.success = tv.host != null && controller.sendToAndroidTv(service, getActivity(), tv.host, tv.movieRef, tv.event);
        } else if (task instanceof AndroidTvActionTask) {
            AndroidTvActionTask action = (AndroidTvActionTask) task;
            action.success = action.host != null && AppController.sendAndroidTvCommand(getActivity(), action.host, action.action, action.keyCode);
        } else if (task instanceof TvCastCheckTask) {
            int port = AppController.getRemoteType(ctx);
            for (String host : Preferences.init(ctx).getString2("DEVICES", "").split(";")) {
                if (host.trim().length() > 0 && "OK".equals(AppController.fetchUrlContent(1000, "http://" + host.trim() + ":" + port + "/available"))) {
                    task.success = true;
                    break;
                }
            }
            // The device state is announced whether or not any device answered.
            postEvent(Boolean.valueOf(task.success), "TV_CAST_DEVICE_STATE");
        } else if (task instanceof PowerTask) {
            PowerTask power = (PowerTask) task;
            // With a MAC address the task sends Wake-on-LAN to the internal host setting. Without
            // one it runs the system action for taskId.
            if (power.macAddress != null && power.macAddress.length() > 0)
                power.success = DreamEpgConnection.sendWakeOnLan(Preferences.init(ctx).getString2("edittext_host_internal", ""), power.macAddress);
            else
                power.success = AppController.runSystemAction(power.taskId);
        } else if (task instanceof RemoteCommandTask) {
            RemoteCommandTask remote = (RemoteCommandTask) task;
            remote.success = AppController.sendRemoteCommand(ctx, remote.command, remote.longPush, null);
        } else if (task instanceof RefreshTask) {
            findCurrentEvent((RefreshTask) task, controller, client, ctx);
        } else if (task instanceof PreviewTask) {
            PreviewTask preview = (PreviewTask) task;
            // Format 1 asks for a JPEG.
            preview.screenshot = client.getScreenshot(preview.width, 1, preview.video, preview.osd);
            preview.success = preview.screenshot != null;
        } else if (task instanceof RefreshCommand) {
            // Only the first element of the list is kept as the signal values. A null list fails
            // the task, and RefreshCommand.refresh then sends nothing.
            List signal = client.getSignal();
            ((RefreshCommand) task).signal = signal != null ? (TimerSettings) signal.get(0) : null;
            task.success = signal != null;
        } else if (task instanceof VpsRequest) {
            task.success = client.checkVpsOpenWebif(getActivity());
        } else if (task instanceof TimerRequest) {
            TimerRequest timer = (TimerRequest) task;
            // An oldTimer means that timer is being edited. Without one, a new timer is written
            // with recreate passed through.
            timer.success = timer.oldTimer != null ? client.updateTimer(timer.timer, timer.oldTimer, ctx)
                    : client.writeTimer(timer.timer, ctx, null, timer.recreate, false);
            timer.message = client.getLastResult();
        } else if (task instanceof DeleteTimerTask) {
            DeleteTimerTask timer = (DeleteTimerTask) task;
            timer.success = client.deleteTimer(timer.timer);
            timer.message = client.getLastResult();
            // The stored row goes only after the receiver confirmed the delete. deleteStoredTimer
            // swallows database errors, so success keeps the receiver's answer.
            if (timer.success)
                deleteStoredTimer(db, timer.timer);
        } else if (task instanceof TimerJob) {
            EpgEvent timer = ((TimerJob) task).timer.toTimer();
            task.success = client.writeTimer(timer, ctx, null, false, false);
            task.message = client.getLastResult();
            // The offline row goes; the receiver's copy arrives with the next timer update.
            if (task.success)
                deleteStoredTimer(db, timer);
        } else if (task instanceof TimerCleanupTask) {
            // Counts as a success whatever the receiver cleanup and the local purge do.
            client.cleanupTimers();
            db.deleteOldTimers();
            task.success = true;
        } else if (task instanceof DelayedJob) {
            DelayedJob timers = (DelayedJob) task;
            controller.updateTimers(timers.generateUpdates, timers.vpsDelta);
            task.success = true;
        } else if (task instanceof EventMessage) {
            EventMessage links = (EventMessage) task;
            if (links.timerLinks) {
                db.updateTimerMovieFlags();
                db.updateAutotimerLinks();
            }
            if (links.eventLinks)
                db.clearMovieFlags(null, null);
            task.success = true;
        } else if (task instanceof AddAutotimerTask) {
            task.success = client.saveAutoTimer(((AddAutotimerTask) task).autotimer, null);
            task.message = client.getLastResult();
        } else if (task instanceof ChangeAutotimerTask) {
            ChangeAutotimerTask change = (ChangeAutotimerTask) task;
            change.success = client.saveAutoTimer(change.newAutotimer, change.oldAutotimer);
            change.message = client.getLastResult();
        } else if (task instanceof DeleteAutotimerTask) {
            task.success = client.removeAutoTimer(((DeleteAutotimerTask) task).autotimer);
            task.message = client.getLastResult();
        } else if (task instanceof ParseAutotimerTask) {
            String result = client.parseAutoTimers();
            task.success = result != null;
            task.message = result != null ? result : client.getLastResult();
        } else if (task instanceof RefreshAutotimerTask) {
            task.success = controller.updateAutotimers();
            task.message = client.getLastResult();
        } else if (task instanceof BouquetUpdateTask) {
            controller.saveBouquetData(profile, ((BouquetUpdateTask) task).bouquet);
            task.success = true;
        } else if (task instanceof BouquetUpdateTask2) {
            BouquetUpdateTask2 update = (BouquetUpdateTask2) task;
            controller.saveBouquetData(profile, update.showEmptyBouquets, null);
            // Success is judged by the bouquets the controller holds afterwards. An empty result
            // takes the controller's error message.
            update.success = controller.getBouquets().size() > 0;
            if (!update.success)
                update.message = AppController.getErrorMessage(ctx);
            // Picons are updated whether or not any bouquets were read.
            if (update.updatePicons)
                controller.updatePicons();
        } else if (task instanceof AddBouquetTask) {
            AddBouquetTask add = (AddBouquetTask) task;
            add.success = client.addBouquet(add.bouquetName, add.tv);
            add.message = client.getLastResult();
        } else if (task instanceof MoveBouquetEvent) {
            MoveBouquetEvent move = (MoveBouquetEvent) task;
            move.success = client.moveBouquet(move.position, move.bouquetRef, move.tv);
            move.message = client.getLastResult();
            // The stored order changes only after the receiver accepted the move, so both orders
            // stay alike.
            if (move.success)
                db.moveBouquet(move.bouquet, move.position, profile);
        } else if (task instanceof ProviderReloadTask) {
            ArrayList providers = client.getServices();
            db.saveProviders(profile, providers);
            // An empty provider list is still saved, but it marks the task failed.
            task.success = providers.size() > 0;
        } else if (task instanceof EpgUpdateTask) {
            updateNowNext((EpgUpdateTask) task, controller, client, ctx);
        } else if (task instanceof DataUpdateTask) {
            DataUpdateTask update = (DataUpdateTask) task;
            // A task without a source fails without reading anything.
            update.success = update.source != null
                    && controller.updateEventList(update.source.serviceName, update.source, update.fullUpdate, update.backgroundUpdate, false);
        } else if (task instanceof NotificationTask) {
            updateBouquetEpg(job, (NotificationTask) task, controller, client, ctx);
        } else if (task instanceof TagsUpdateTask) {
            controller.updateTags();
            task.success = true;
        } else if (task instanceof FolderUpdateTask) {
            FolderUpdateTask folder = (FolderUpdateTask) task;
            // A null path is handled like all, so every movie location is rescanned.
            if (folder.all || folder.path == null)
                controller.updateMovieLocations(true);
            else
                controller.updateMovies(folder.path, true);
            task.success = true;
        } else if (task instanceof MovieLocationsUpdateTask) {
            // Without FTP the receiver's own location list is read instead of a folder scan.
            boolean ftpDisabled = Preferences.init(ctx).getBoolean2("ftp_disabled", false);
            controller.updateLocations(ftpDisabled ? null : controller.getMovieDir(true));
            task.success = true;
        } else if (task instanceof FtpLocationTask) {
            controller.updateLocations(((FtpLocationTask) task).directory);
            task.success = true;
        } else if (task instanceof RefreshEvent) {
            // Passing null, as with FTP disabled above, reads the receiver's location list. The
            // cast selects the String overload rather than updateLocations(boolean).
            controller.updateLocations((String) null);
            task.success = true;
        } else if (task instanceof CoverUpdateTask) {
            controller.downloadCovers();
            task.success = true;
        } else if (task instanceof CreateFolderTask) {
            CreateFolderTask folder = (CreateFolderTask) task;
            folder.success = AppController.createFolder(folder.parentPath, folder.folderName);
        } else if (task instanceof MoveFileTask) {
            MoveFileTask move = (MoveFileTask) task;
            move.success = AppController.moveRemoteFile(move.oldPath, move.newPath);
        } else if (task instanceof MoveMovieTask) {
            MoveMovieTask move = (MoveMovieTask) task;
            move.success = client.moveMovie(move.oldPath, move.newPath, move.movieId);
        } else if (task instanceof CopyMovieTask) {
            CopyMovieTask copy = (CopyMovieTask) task;
            copy.success = client.copyMovieWithRetry(copy.oldPath, copy.newPath, copy.movieId);
        } else if (task instanceof DeleteRequest) {
            // The file path is turned into a reference by movieReference before the delete call.
            task.success = client.deleteRecording(movieReference(((DeleteRequest) task).filePath));
            task.message = client.getLastResult();
        } else if (task instanceof DeleteTrashTask) {
            Activity activity = getActivity();
            Object fragment = ((DeleteTrashTask) task).fragment;
            // The controller reads the trash here and shows its dialog on the UI thread.
            if (activity != null && fragment instanceof DreamFragment)
                controller.showDeleteTrashDialog(activity, (DreamFragment) fragment);
            task.success = true;
        } else if (task instanceof FreeSpaceTask) {
            freeSpace(job, (FreeSpaceTask) task, controller, client, ctx);
        } else if (task instanceof MovieInfoTask) {
            MovieInfoTask info = (MovieInfoTask) task;
            info.movieInfo = client.getMovieInfo(DreamEpgConnection.urlEncode(info.serviceRef));
            info.success = info.movieInfo != null;
        } else if (task instanceof MoviePositionTask) {
            MoviePositionTask position = (MoviePositionTask) task;
            client.saveMovieProgress(position.serviceRef, position.position);
            task.success = true;
        } else if (task instanceof PiconDownloadTask) {
            downloadPicons((PiconDownloadTask) task, controller, client, ctx);
        } else if (task instanceof SearchHistoryMessage) {
            db.addSearchHistory(((SearchHistoryMessage) task).searchText);
            task.success = true;
        } else if (task instanceof TaskRequest) {
            finishDataUpdate((TaskRequest) task, controller, client, ctx);
        } else if (task instanceof ReceiverSwitchTask) {
            // Everything cached for the previous receiver is read again for the new one.
            controller.clearCaches();
            controller.refreshBouquets(false);
            controller.refreshTimerList();
            controller.updateLocations(false);
            task.success = true;
            // Posted only after the caches are cleared and reloaded, so listeners of
            // PROFILE_CHANGED_RECEIVERSWITCH read the new receiver's data.
            postEvent(null, "PROFILE_CHANGED_RECEIVERSWITCH");
        } else if (task instanceof WidgetRefreshTask) {
            Intent intent = new Intent(ctx, PrimeWidgetProvider.class);
            intent.setAction("de.zenrotec.dreamepg.widget.prime.REFRESH_WIDGETS");
            // An explicit broadcast to PrimeWidgetProvider with its refresh action.
            ctx.sendBroadcast(intent);
            task.success = true;
        } else if (task instanceof SnackbarMessage) {
            showSnackbar(job, (SnackbarMessage) task);
        } else if (task instanceof ValidationTask) {
            ValidationTask validation = (ValidationTask) task;
            Integer result = LicenseChecker.checkLicense(getActivity(), ctx.getPackageName(), validation.isEnabled(), false, validation.getStamp(),
                    validation.getKey(), validation.isValid(), validation.isValidate(), validation.getMessage());
            // Only a result of exactly 1 counts as success. null or any other value fails the
            // license check.
            validation.success = result != null && result.intValue() == 1;
        } else if (task instanceof FolderTask) {
            FolderTask download = (FolderTask) task;
            // folder holds the URL, baseUrl the target directory and label the file name.
            download.success = download(ctx, download.folder, download.baseUrl, download.label, download.size);
            Activity activity = getActivity();
            // The error dialog goes through mainHandler with DownloadUtil's last error, so
            // cancelAll can still drop it.
            if (!download.success && activity != null)
                mainHandler.post(new DownloadErrorDialogRunnable(activity, DownloadUtil.lastError));
        } else if (task instanceof DownloadTask) {
            DownloadTask download = (DownloadTask) task;
            // Here the URI is the source, folder the target directory and name2 the file name.
            download.success = download(ctx, download.uri.toString(), download.folder, download.name2, download.size);
            Activity activity = getActivity();
            if (!download.success && activity != null)
                mainHandler.post(new DownloadErrorRunnable(activity, DownloadUtil.lastError));
        } else {
            // StatusUpdateTask, TaskNotice, ServiceEvent and the like do all their work in refresh.
            task.success = true;
        }
    }

    private static String movieReference(String filePath) {
        // Prepends a fixed reference head to the file path and URL-encodes the whole string. This
        // is the form passed to deleteRecording here and in freeSpace.
        return DreamEpgConnection.urlEncode("1:0:0:0:0:0:0:0:0:0:" + filePath);
    }

    private static void deleteStoredTimer(DatabaseHelper db, EpgEvent timer) {
        // Errors are logged and swallowed, so a confirmed delete on the receiver is never reported
        // as failed because of the local row.
        try {
            db.deleteTimer(timer);
        } catch (Exception e) {
            AppController.log("Taskmanager: Stored timer not deleted " + e.getMessage(), false, false, false);
        }
    }

    /**
     * Asks the receiver for its current service, then looks up that service and its current event.
     */
    private static void findCurrentEvent(RefreshTask task, AppController controller, DreamEpgConnection client, Context ctx) {
        // The receiver's answer is used as a service name or reference. A null or blank answer
        // skips everything, leaves event null and fails the task. RefreshTask.refresh then
        // substitutes an empty event.
        String current = client.checkReachable();
        if (current != null && current.trim().length() > 0) {
            // The answer is first tried directly as a reference. If that finds nothing,
            // findServiceByNameOrRef is tried with the reference findServiceRefByName maps the
            // answer to.
            ServiceItem service = controller.findServiceByNameOrRef(null, current);
            if (service == null)
                service = controller.findServiceByNameOrRef(null, controller.findServiceRefByName(current));
            task.service = service;
            if (service != null)
                task.event = controller.database.findCurrentEvent(service.getReference(), service.serviceName, ctx.getString(R.string.no_details));
            // The fallback always carries the answer as its service name. For an unknown answer X
            // it gets title X; a known service without a current event gets the service's
            // reference and no title.
            if (task.event == null) {
                task.event = new EpgEvent();
                task.event.setServiceName(current);
                // An unknown service is shown by its name alone.
                if (service != null)
                    task.event.setServiceRef(service.getReference());
                else
                    task.event.setTitle(current);
            }
        }
        task.success = task.event != null;
    }

    /**
     * Reads the now and next events of a bouquet into the database.
     */
    private static void updateNowNext(EpgUpdateTask task, AppController controller, DreamEpgConnection client, Context ctx) {
        ServiceList bouquet = task.channelList;
        // A missing bouquet or a null event list returns before success is set.
        if (bouquet == null)
            return;
        List<EpgEvent> events = client.getNowNextEvents(bouquet);
        if (events == null)
            return;
        for (EpgEvent event : events) {
            // References of alternatives are replaced by the known service's reference.
            String serviceRef = event.getReference();
            if (serviceRef != null && serviceRef.contains("alternatives")) {
                ServiceItem item = controller.findServiceByNameOrRef(null, serviceRef);
                if (item != null)
                    event.setReference(item.getReference());
            }
        }
        // The last argument is true when advanced mode or HD icons are on.
        controller.database.saveNowNextEvents(events, bouquet, ctx.getString(R.string.no_details), AppController.advancedMode || AppController.hdIconEnabled);
        task.success = true;
        // Announced through saveLocations directly from the lane thread, not through postEvent.
        controller.saveLocations(bouquet, "EVENTLIST_NOW_NEXT");
    }

    /**
     * Reads the EPG of every playable service of a bouquet, with the progress in the background
     * service's notification. A positive notificationId caps the services read in this update.
     */
    private void updateBouquetEpg(Job job, NotificationTask task, AppController controller, DreamEpgConnection client, Context ctx) throws InterruptedException {
        ServiceList bouquet = task.source;
        // A receiver woken for the update gets up to a minute to answer before the first bouquet.
        if (task.ongoing && nextNotificationId == 0) {
            // The counter is above zero once services have been read in this update, so only the
            // first bouquet waits. The wait polls every two seconds and stops on an answer or on
            // cancel.
            for (int i = 0; i < 30 && !job.cancelled && client.getDeviceAbout() == null; i++)
                Thread.sleep(2000);
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(ctx);
        for (Object item : bouquet.getPlayableServices()) {
            // The cap is checked against the shared counter, not this bouquet's count. For
            // example, notificationId 100 with 95 services already read lets five more through. A
            // zero or negative notificationId reads the whole bouquet.
            if (job.cancelled || (task.notificationId > 0 && nextNotificationId >= task.notificationId))
                break;
            ServiceItem service = (ServiceItem) item;
            // autoClose and silent carry the zap-before and stream-before settings of the update.
            controller.updateEventList(bouquet.bouquetName, service, task.autoClose, task.silent, false);
            nextNotificationId++;
            // progressValue and progressMax are static fields of BackgroundService, shared across
            // every bouquet of the update.
            BackgroundService.progressValue++;
            if (task.notification != null) {
                task.notification.setContentText(service.serviceName).setProgress(BackgroundService.progressMax, BackgroundService.progressValue, false);
                // A failing notify is ignored so the EPG read goes on.
                try {
                    manager.notify(1000, task.notification.build());
                } catch (Exception ignored) {
                }
            }
        }
        // A cancelled read fails the task. The finish event below is sent either way.
        task.success = !job.cancelled;
        controller.saveLocations("EPG", "DATA_UPDATE_FINISH_OTHER");
    }

    /**
     * Puts a receiver woken for the update back to standby, restores the profile and records the
     * end of the update, after which the saved searches run.
     */
    private static void finishDataUpdate(TaskRequest task, AppController controller, DreamEpgConnection client, Context ctx) {
        Preferences preferences = Preferences.init(ctx);
        // Steps run in order: power state, then profile restore, then status. A negative
        // profileBefore keeps the current profile.
        if (task.standbyAfter)
            client.setPowerState(6);
        if (task.profileBefore >= 0)
            preferences.setActiveProfile(task.profileBefore);
        // Only an update still marked Started is finished here, so the end time is written and the
        // searches run once for each started update.
        if ("Started".equals(preferences.getString2("updateStatus", ""))) {
            preferences.setString("updateStatus", "Finished");
            preferences.setString("updateStatusEnd", DatabaseHelper.getDateTimeWeekdayFormat().format(new Date()));
            // The saved searches run over the new EPG and notify their matches.
            controller.executeSearchRequests(ctx);
        }
        // Wake locks are released whether or not the status changed.
        controller.releaseWakeLocks();
        task.success = true;
    }

    /**
     * Deletes the oldest recordings of the trash until the movie disk has the configured free
     * space, measured with df over SSH.
     */
    private static void freeSpace(Job job, FreeSpaceTask task, AppController controller, DreamEpgConnection client, Context ctx) {
        // The limit is in KB. The default 10 gives 10 × 1024 × 1024 = 10,485,760 KB, so the
        // setting counts GB. A negative value turns deletion off. A non-numeric value throws, and
        // Job.run records the failure.
        long limitKb = Long.parseLong(Preferences.init(ctx).getString2("movie_freespace", "10").trim()) * 1024L * 1024L;
        if (limitKb < 0)
            return;
        String trash = controller.getTrashDir();
        // The cursor's order decides which trash recordings are deleted first.
        Cursor cursor = controller.database.queryMovies(trash, 2, null, Preferences.init(ctx).getOtherProfileId(), false, null);
        try {
            while (!job.cancelled && cursor.moveToNext()) {
                // Free space is measured again before each deletion. The loop stops as soon as the
                // limit is reached or df gives no value.
                long freeKb = freeSpaceKb(client, controller.getMovieDir(true));
                if (freeKb < 0 || freeKb >= limitKb)
                    break;
                String file = cursor.getString(cursor.getColumnIndex("file"));
                AppController.log("Taskmanager: Free space " + freeKb + " KB, deleting " + file, false, false, false);
                // Only confirmed deletions are counted. A failed one moves on to the next row.
                if (client.deleteRecording(movieReference(file)))
                    task.deleted++;
            }
        } finally {
            cursor.close();
        }
        // The trash folder is rescanned only if something was deleted.
        if (task.deleted > 0)
            controller.updateMovies(trash, true);
        task.success = true;
    }

    /**
     * The available 1K blocks that df reports for a directory, or -1 when unknown.
     */
    private static long freeSpaceKb(DreamEpgConnection client, String directory) {
        // The directory is wrapped in single quotes, and each quote inside becomes '\'' so the
        // shell sees one argument. A failed command gives -1.
        if (!client.executeSshCommand("df '" + directory.replace("'", "'\\''") + "'"))
            return -1;
        // The header row is skipped. In the row "/dev/sda1 960000 500000 460000 52% /media/hdd"
        // the column before 52% gives 460000.
        String[] rows = client.sb.toString().split("\n");
        for (int r = 1; r < rows.length; r++) {
            String[] cols = rows[r].trim().split("\\s+");
            // The available size is the column before the use percentage.
            for (int c = 1; c < cols.length; c++) {
                if (cols[c].endsWith("%")) {
                    try {
                        return Long.parseLong(cols[c - 1]);
                    } catch (NumberFormatException e) {
                        // A non-numeric value before the percentage returns -1 at once, without
                        // trying later rows.
                        return -1;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Gets the missing picons of the task's services, first from the receiver when that source is
     * on, then from the picon server.
     */
    private static void downloadPicons(PiconDownloadTask task, AppController controller, DreamEpgConnection client, Context ctx) {
        // The static flag stays set for the whole run and is cleared in finally, even when an
        // exception escapes.
        PiconDownloadTask.downloading = true;
        try {
            DatabaseHelper db = controller.database;
            HashMap missing = findMissingPicons(db, task.items);
            // The receiver is tried only when something is missing and use_receiver is on. The
            // missing map is then rebuilt, so the server fetch gets only what is still missing.
            if (missing.size() > 0 && Preferences.init(ctx).getBoolean2("use_receiver", false)) {
                client.loadReceiverPicons(missing, ctx, missing.size(), db);
                missing = findMissingPicons(db, task.items);
            }
            // Server downloads are on by default, unlike the receiver source.
            if (missing.size() > 0 && Preferences.init(ctx).getBoolean2("download_picons", true))
                DreamEpgConnection.downloadPicons(missing, ctx, missing.size(), db);
            task.success = true;
        } finally {
            PiconDownloadTask.downloading = false;
        }
    }

    /**
     * Maps the reference of every service without a stored picon to its name. The references are
     * queried in chunks to stay below SQLite's parameter limit.
     */
    private static HashMap findMissingPicons(DatabaseHelper db, List items) {
        HashMap missing = new HashMap();
        ArrayList<ServiceItem> services = new ArrayList<ServiceItem>();
        // Null items and services without a reference are skipped, so they never count as missing.
        for (Object item : items) {
            if (item != null && ((ServiceItem) item).getReference() != null)
                services.add((ServiceItem) item);
        }
        // Chunks of 500 references. For example, 1,234 services give queries with 500, 500 and 234
        // placeholders.
        for (int start = 0; start < services.size(); start += 500) {
            // subList is copied into its own list, which becomes the chunk handed to
            // getServicesWithoutPicon.
            ArrayList<ServiceItem> chunk = new ArrayList<ServiceItem>(services.subList(start, Math.min(services.size(), start + 500)));
            String[] refs = new String[chunk.size()];
            StringBuilder marks = new StringBuilder();
            for (int i = 0; i < refs.length; i++) {
                refs[i] = chunk.get(i).getReference();
                // Builds "?,?,…" with one placeholder per reference. The values are bound
                // separately through refs.
                marks.append(i == 0 ? "?" : ",?");
            }
            Cursor cursor = db.database.query("picons", new String[]{"serviceid", "picon"}, "serviceid IN (" + marks + ")", refs, null, null, null);
            try {
                // putAll merges the results of all chunks. A reference that appears twice keeps
                // the name from the later chunk.
                missing.putAll(DatabaseHelper.getServicesWithoutPicon(cursor, chunk));
            } finally {
                cursor.close();
            }
        }
        return missing;
    }

    /**
     * Shows a snackbar once the previous one is gone, waiting at most ten seconds for it.
     */
    private void showSnackbar(Job job, SnackbarMessage message) throws InterruptedException {
        // Polls every 200 ms. After 10000 ms of waiting the snackbar is shown anyway, even if busy
        // is still set.
        for (int waited = 0; busy && waited < 10000 && !job.cancelled; waited += 200)
            Thread.sleep(200);
        Activity activity = getActivity();
        // Without an activity or host view, or after cancel, nothing is shown and success is not
        // set.
        if (activity == null || message.host == null || job.cancelled)
            return;
        // Set on the lane thread before the snackbar is handed to the UI, so the next
        // SnackbarMessage waits for this one.
        busy = true;
        // runOnUiThread does not use mainHandler, so cancelAll cannot remove a snackbar that has
        // already been handed over.
        activity.runOnUiThread(new SnackbarRunnable(message, activity));
        message.success = true;
    }

    /**
     * Downloads a URL into a file, with the progress in the download service's notification.
     */
    private static boolean download(Context ctx, String url, String folder, String fileName, long size) {
        // The builder uses the "default" channel and shows the file name as its text. It is passed
        // with the system NotificationManager to DownloadUtil.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "default");
        builder.setContentTitle(ctx.getString(R.string.downloading_file)).setContentText(fileName).setSmallIcon(R.drawable.ic_save_white_24dp);
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // 2000 is the id of the download service's foreground notification.
        return new DownloadUtil().download(ctx, url, folder, fileName, builder, manager, 2000, size, null, false, false);
    }
}
