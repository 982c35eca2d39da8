/*
 * Handles the result of moving a movie file. On success it updates the stored movie to its new
 * path, refreshes both folders and sends the changed movie as MOVIE_FILE_MOVED. On failure it
 * announces a background move and resets the movie's stored pid by sourceId. It then sends
 * MOVIE_DELETED and queues a MoveMovieTask that retries with the same paths.
 */
package app.task;

import android.app.Activity;

import app.epg.AppController;
import app.model.EpgEvent;
import de.zenrotec.dreamepg.player.R;

public final class MoveFileTask extends Task {
    public final String oldPath;
    public final String newPath;
    public final String fileName;
    public final Long movieId;
    public final String sourceId;
    public final EpgEvent movie;

    public MoveFileTask(final String message, final int type, final String oldPath, final String newPath, final String fileName, final Long movieId, final String sourceId, final EpgEvent movie) {
        super(message, type);
        this.oldPath = oldPath;
        this.newPath = newPath;
        this.fileName = fileName;
        this.movieId = movieId;
        this.sourceId = sourceId;
        this.movie = movie;
    }

    @Override
    public void execute(Activity activity) {
        // Everything runs inside one try, so any exception, such as from a null movie or path,
        // silently skips the remaining steps.
        try {
            if (success) {
                final String movieMovedSuccess = activity.getString(R.string.movie_moved_successfully) + ": " + movie.getTitle();
                Task.showToast(activity, movieMovedSuccess, -1);

                // This gives the source folder with its trailing slash: "/media/hdd/a.ts" becomes
                // "/media/hdd/".
                final String oldpathTemp = oldPath.substring(0, oldPath.lastIndexOf("/") + 1);

                // Update PID to new path
                final String newMoviePid = AppController.getInstance(activity).database.moveMovie(oldPath, newPath);
                AppController.getInstance(activity).saveLocations(oldpathTemp, "MOVIE_LOCATION_CURSOR_REFRESH");
                AppController.getInstance(activity).saveLocations(newPath, "MOVIE_LOCATION_CURSOR_REFRESH");

                // Deliver modified movie
                movie.filePath = newMoviePid;
                AppController.getInstance(activity).saveLocations(movie, "MOVIE_FILE_MOVED");

            } else {
                // move file in background
                AppController.getInstance(activity).saveLocations(activity.getString(R.string.move_file) + " " + fileName, "DATA_UPDATE_MOVE_FILE");

                // The pid is reset and MOVIE_DELETED is sent before the background move is queued.
                AppController.getInstance(activity).database.resetMoviePid(sourceId);
                AppController.getInstance(activity).saveLocations(null, "MOVIE_DELETED");

                // The toast names the file being moved in the background.
                final String text = activity.getString(R.string.move_file_background) + " " + fileName;
                Task.showToast(activity, text, -1);

                // DB update
                TaskManager.getInstance(activity).addTask(new MoveMovieTask("SSH move file " + oldPath, oldPath, newPath, movieId, movie));
            }
        } catch (Exception e) {}

    }

    public final String getNewPath() {
        return newPath;
    }

    public final String getOldPath() {
        return oldPath;
    }
}
