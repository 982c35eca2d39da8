package app.task;

import android.content.Context;

import app.epg.AppController;

/**
 * Reads the movie locations: below a folder over FTP (and SSH), or without a folder from the
 * receiver's location list.
 */
public final class FtpLocationTask extends Task {
    public final String directory;
    /**
     * Skips the LOCATIONS_FOLDER_FINISHED event.
     */
    public final boolean silent;
    /**
     * Rescans the recordings of all locations afterwards.
     */
    public final boolean updateMovies;

    public FtpLocationTask(String name, String directory, boolean silent, boolean updateMovies) {
        super(name, 4);
        this.directory = directory;
        this.silent = silent;
        this.updateMovies = updateMovies;
    }

    @Override
    public void refresh(Context context) {
        if (!silent)
            AppController.getInstance(context).saveLocations(AppController.newLocationCount, "LOCATIONS_FOLDER_FINISHED");
        if (updateMovies)
            TaskManager.getInstanceWithContext(context).addTask(new FolderUpdateTask(4, "Movie Update All", null, true));
    }
}
