/*
 * Handles the result of moving a movie, as queued by MoveFileTask for its background retry. On
 * success it updates the database to the new path, refreshes both folders and sends the movie with
 * its new filePath. On failure it shows a fixed dialog and refreshes the source folder.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import app.model.EpgEvent;
import de.zenrotec.dreamepg.player.R;

public final class MoveMovieTask extends Task {
    public final String oldPath;
    public final String newPath;
    public final Long movieId;
    public final EpgEvent movie;

    public MoveMovieTask(final String message, final String oldPath, final String newPath, final Long movieId, final EpgEvent movie) {
        super(message, 6);
        this.oldPath = oldPath;
        this.newPath = newPath;
        this.movieId = movieId;
        this.movie = movie;
    }

    @Override
    public void execute(Activity activity) {
        if (success) {
            Task.showToast(activity, activity.getString(R.string.movie_moved_successfully), -1);

            // Cuts the path after its last slash to get the source folder.
            final String oldpathTemp = oldPath.substring(0, oldPath.lastIndexOf("/") + 1);

            // Update PID to new path
            final String newMoviePid = AppController.getInstance(activity).database.moveMovie(oldPath, newPath);
            AppController.getInstance(activity).saveLocations(oldpathTemp, "MOVIE_LOCATION_CURSOR_REFRESH");
            AppController.getInstance(activity).saveLocations(newPath, "MOVIE_LOCATION_CURSOR_REFRESH");

            // Deliver modified movie
            movie.filePath = newMoviePid;
            AppController.getInstance(activity).saveLocations(movie, "MOVIE_FILE_MOVED");
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());
            builder.setTitle(R.string.movie_move_failed);

            builder.setMessage(R.string.movie_move_failed_msg);

            builder.setPositiveButton(R.string.close, null);

            final Dialog dialog = builder.create();
            try {
                dialog.show();
            } catch (final Exception e) {}


            // The source folder is refreshed even after a failed move, as long as oldPath is set.
            if (oldPath != null) {
                final String oldpathTemp = oldPath.substring(0, oldPath.lastIndexOf("/") + 1);
                TaskManager.getInstance(activity).addTask(new FolderUpdateTask(4, "Movie update source", oldpathTemp, false));
            }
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
