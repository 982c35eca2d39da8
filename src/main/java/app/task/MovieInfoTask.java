package app.task;

import android.content.Context;

import app.epg.AppController;
import app.model.MovieInfo;

/**
 * Reads the saved play position and cut marks of a recording from the receiver.
 */
public final class MovieInfoTask extends Task {
    public final String serviceRef;
    public MovieInfo movieInfo;

    public MovieInfoTask(String name, String serviceRef) {
        super(name, 4);
        this.serviceRef = serviceRef;
    }

    @Override
    public void refresh(Context context) {
        if (success)
            AppController.getInstance(context).saveLocations(movieInfo, "MOVIE_INFO_AVAILABLE");
    }
}
