package app.task;

import android.content.Context;

import app.epg.AppController;

/**
 * Reads the recordings of one folder, or of all movie locations, from the receiver into the
 * database.
 */
public final class FolderUpdateTask extends Task {
    public final String path;
    public final boolean all;

    public FolderUpdateTask(int type, String name, String path, boolean all) {
        super(name, type);
        this.path = path;
        this.all = all;
    }

    public FolderUpdateTask(String name, int type, String path, boolean all) {
        this(type, name, path, all);
    }

    @Override
    public void refresh(Context context) {
        AppController.getInstance(context).saveLocations("Movies", "DATA_UPDATE_FINISH_OTHER");
    }
}
