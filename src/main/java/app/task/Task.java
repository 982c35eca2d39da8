/*
 * Base for queued work items. Each has a fixed name and integer type, plus a mutable success flag
 * and message that callers set and subclasses read. The execute and refresh hooks are empty by
 * default and are overridden to report results. The static helpers show an error dialog whose
 * support button queues a ContactEvent. They also show a short message, either as a snackbar task
 * in the main activity or as a toast elsewhere.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import app.main.MainActivity;

import de.zenrotec.dreamepg.player.R;

import java.util.UUID;

/**
 * Base class for all task items.
 */
public abstract class Task {
    public final String name;
    public final int type;
    /**
     * Starts false, so a task whose outcome was never set reads as failed.
     */
    public boolean success = false;
    /**
     * Starts as an empty string rather than null.
     */
    public String message = "";

    public Task(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void execute(Activity activity) {
    }

    public void refresh(Context context) {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static void showErrorDialog(final Context context, final String title, final String message, final String details) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AppController.getInstance(context).getDialogTheme2());
        builder.setTitle(title);
        // With details, a message "Failed" and details "timeout" produce a body of "Failed", a
        // newline, then "Details: timeout".
        if (details != null) {
            builder.setMessage(message + "\nDetails: " + details);
        } else {
            builder.setMessage(message);
        }
        builder.setPositiveButton(context.getString(R.string.ok), null);
        builder.setNeutralButton(R.string.menu_support, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same details string, possibly null, is put into the queued contact task.
                TaskManager.getInstanceWithContext(context).addTask(new ContactEvent("Contact", 3, null, details, null));
            }
        });
        try {
            builder.create().show();
        } catch (Exception ignored) {}
    }

    public static void showToast(Activity activity, final String message, final int length) {
        // The snackbar path needs a MainActivity whose current fragment has a view, with advanced
        // mode off; if any of these conditions fails, control falls through to a plain toast.
        if (activity instanceof MainActivity && ((MainActivity) activity).findCurrentFragment(true) != null && ((MainActivity) activity).findCurrentFragment(true).getView() != null && !AppController.getInstanceWithoutContext().advancedMode) {
            final View currentView = ((MainActivity) activity).findCurrentFragment(true).getView();
            // A random UUID keeps each snackbar task name distinct, and single quotes are stripped
            // from the text.
            TaskManager.getInstance(activity).addTask(new SnackbarMessage("Snackbar " + UUID.randomUUID().toString(), message.replace("'", ""), currentView, null, null));
            return;
        }
        int duration = length;
        // The value -1 maps to Toast.LENGTH_LONG; every other value goes straight to makeText as
        // the duration.
        if (length == -1) duration = Toast.LENGTH_LONG;
        AppController controller = AppController.getInstance(activity);
        try {
            // Uses the controller's context rather than the activity, and swallows any exception
            // from showing.
            Toast.makeText(controller.getContext(false), message, duration).show();
        } catch (Exception ignored) {}
    }
}
