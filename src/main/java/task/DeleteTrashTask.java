package task;

import android.app.Fragment;

import app.task.Task;

/**
 * Lists the recordings in the receiver's trash and asks whether to delete them for good.
 */
public final class DeleteTrashTask extends Task {
    public final Fragment fragment;

    public DeleteTrashTask(Fragment fragment) {
        super("Delete trash", 4);
        this.fragment = fragment;
    }
}
