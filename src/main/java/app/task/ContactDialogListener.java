/*
 * Handles the positive click of a dialog that asks for support text typed into an EditText. A
 * blank entry shows a retry alert, and that alert's OK button queues a fresh ContactEvent through
 * the TaskManager singleton. Any other entry is passed, with the original request, to
 * TaskManager.sendSupportEmail.
 */
package app.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;

import de.zenrotec.dreamepg.player.R;

public final class ContactDialogListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final ContactEvent request;
    public final Activity activity;

    public ContactDialogListener(EditText input, Activity activity, ContactEvent request) {
        this.input = input;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Blankness is judged after trimming, so input made only of spaces counts as empty.
        if (input.getText().toString().trim().length() == 0) {
            AlertDialog.Builder retrybuilder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());
            retrybuilder.setTitle(R.string.contact_support_title_dialog);
            retrybuilder.setMessage(R.string.contact_support_missing);
            retrybuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The requeued type 3 task named Contact again reuses the original request's
                    // subject, details and extra, so the retried contact keeps the same context.
                    TaskManager.getInstance(activity).addTask(new ContactEvent("Contact again", 3, request.subject, request.details, activity, request.extra, false));
                }
            });
            Dialog retrydialog = retrybuilder.create();
            // Any exception from show is swallowed; in that case no alert appears and nothing is
            // queued.
            try {
                retrydialog.show();
            } catch (Exception ignored) {
            }
        } else {
            TaskManager.sendSupportEmail(request, activity, input.getText().toString());
        }
    }
}
