/*
 * Carries the source path, target folder, movie id and event of a movie copy and reacts to its
 * result. On success it toasts and queues a FolderUpdateTask for both the source folder and the
 * target. On failure it shows a fixed dialog that does not use the task's message.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import app.model.EpgEvent;
import de.zenrotec.dreamepg.player.R;

public final class CopyMovieTask extends Task {
    public final String oldPath;
    public final String newPath;
    public final Long movieId;
    public final EpgEvent movie;

    public CopyMovieTask(final String message, final String oldPath, final String newPath, final Long movieId, final EpgEvent movie) {
        super(message, 6);
        this.oldPath = oldPath;
        this.newPath = newPath;
        this.movieId = movieId;
        this.movie = movie;
    }

    @Override
    public void execute(Activity activity) {
        if (success) {
            Task.showToast(activity, activity.getString(R.string.movie_copied_successfully), -1);

            // Keeps everything up to and including the last slash: "/media/hdd/movie/a.ts" becomes
            // "/media/hdd/movie/". A path without a slash gives lastIndexOf -1 and so an empty
            // string.
            final String oldpathTemp = oldPath.substring(0, oldPath.lastIndexOf("/") + 1);

            // Refresh data of both paths
            TaskManager.getInstance(activity).addTask(new FolderUpdateTask(4, "Movie update" + oldpathTemp, oldpathTemp, false));
            // newPath is used as given, while the source is reduced to its folder. Each task
            // message includes its path, so the two updates get different messages.
            TaskManager.getInstance(activity).addTask(new FolderUpdateTask(4, "Movie update" + newPath, newPath, false));
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());
            builder.setTitle(R.string.movie_copy_failed);

            builder.setMessage(R.string.movie_copy_failed_msg);

            builder.setPositiveButton(R.string.close, null);

            // Only show() is guarded; creating the dialog happens outside the try.
            final Dialog dialog = builder.create();
            try {
                dialog.show();
            } catch (final Exception e) {}
        }
    }

    public final String getNewPath() {
        return newPath;
    }

    public final EpgEvent getMovie() {
        return movie;
    }

    public final Long getMovieId() {
        return movieId;
    }

    public final String getOldPath() {
        return oldPath;
    }

}
