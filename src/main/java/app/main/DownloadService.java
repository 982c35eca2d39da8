/*
 * Starts a foreground service with an indeterminate "downloading" notification, then passes the
 * download described by the intent extras to the shared TaskManager as a FolderTask. The finally
 * block queues a ServiceEvent named "Stop DownloadService", so the stop event is queued even if
 * building the task throws. Tapping the notification opens the activity from getTargetActivity on
 * top of its parent stack, carrying the DOWNLOAD flag and the ID. Any error while building or
 * posting the notification is swallowed, so the task is still queued if the foreground start
 * fails.
 */
package app.main;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import de.zenrotec.dreamepg.player.R;

import app.task.FolderTask;
import app.task.ServiceEvent;
import app.task.TaskManager;

public class DownloadService extends Service {

    /**
     * Binding is not supported; the service is only driven through startService intents.
     */
    @Override
    public final IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Every extra is read as a String, SIZE included; a missing extra yields null here.
        String url = intent.getStringExtra("URI");
        String folder = intent.getStringExtra("DIRECTORY");
        String filename = intent.getStringExtra("FILENAME");
        String sizeString = intent.getStringExtra("SIZE");
        String id = intent.getStringExtra("ID");

        try {
            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this, "default");
            mNotifyBuilder.setContentTitle(getResources().getString(R.string.downloading_file)).setContentText("").setSmallIcon(R.drawable.ic_save_white_24dp);

            Intent intentAction = new Intent(this, getTargetActivity());
            intentAction.putExtra("DOWNLOAD", true);
            intentAction.putExtra("ID", id);
            // String concatenation turns a missing ID into the text "null" rather than null.
            intentAction.putExtra("INTENTID", "" + id);
            intentAction.setAction("DOWNLOAD");

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the activity's declared parent chain so that Back from the opened activity goes
            // to its parent instead of leaving the app.
            stackBuilder.addParentStack(getTargetActivity());
            stackBuilder.addNextIntent(intentAction);

            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            // From Android 12 (S) a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
            // added there alongside FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                flag = flag | PendingIntent.FLAG_IMMUTABLE;

            PendingIntent contentIntent = stackBuilder.getPendingIntent(0, flag);
            mNotifyBuilder.setContentIntent(contentIntent);
            // The size is not known here, so the bar is indeterminate.
            mNotifyBuilder.setProgress(0, 0, true);
            Notification notification = mNotifyBuilder.build();
            // FLAG_NO_CLEAR keeps "clear all" from dismissing the notification while the download
            // runs.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            startForeground(2000, notification);
        } catch (Exception e) {
            // Ignore
        }

        try {
            long size = 0;
            try {
                // A null or non-numeric SIZE leaves size at 0, which FolderTask receives
                // unchanged.
                size = Long.parseLong(sizeString);
            } catch (Exception ex) {
                // Ignore
            }

            TaskManager.getInstanceWithContext(this).addTask(new FolderTask("Service download " + filename, filename, folder, url, size));
        } finally {
            // Make sure to close service if finished
            TaskManager.getInstanceWithContext(this).removeTask("Stop DownloadService");
            TaskManager.getInstanceWithContext(this).addTask(new ServiceEvent("Stop DownloadService", 6, this));
        }
        return START_NOT_STICKY;
    }

    /**
     * Subclasses can override this to point the notification tap at another activity.
     */
    public Class<?> getTargetActivity() {
        return MainActivity.class;
    }

}
