package app.task;

import android.app.Activity;
import android.content.Context;

import app.epg.AppController;
import de.zenrotec.dreamepg.player.R;

/**
 * Deletes a recording on the receiver for good and rescans its folder.
 */
public final class DeleteRequest extends Task {
    public final String filePath;
    public final String title;
    /**
     * One of several deletions queued together: no toast, and one folder rescan for all of them.
     */
    public final boolean multiple;

    public DeleteRequest(String name, String filePath, String title, boolean multiple) {
        super(name, 2);
        this.filePath = filePath;
        this.title = title;
        this.multiple = multiple;
    }

    @Override
    public void refresh(Context context) {
        if (success)
            AppController.getInstance(context).saveLocations(null, "MOVIE_DELETED");
    }

    @Override
    public void execute(Activity activity) {
        if (success) {
            if (!multiple)
                Task.showToast(activity, activity.getString(R.string.movie_deleted) + ": " + title, -1);
            String folder = filePath.substring(0, filePath.lastIndexOf("/") + 1);
            // A rescan still waiting is replaced, so a batch of deletions rescans once.
            TaskManager.getInstance(activity).removeTask("Movie update " + folder);
            TaskManager.getInstance(activity).addTask(new FolderUpdateTask(4, "Movie update " + folder, folder, false));
        } else {
            AppController.getInstance(activity).showErrorDialog(activity, activity.getString(R.string.delete_movie), message != null ? message : "", true);
        }
    }
}
