package app.task;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import de.zenrotec.dreamepg.player.R;

/**
 * Asks the user for a message to support; ContactDialogListener sends it with this request's
 * subject, details and extra text.
 */
public final class ContactEvent extends Task {
    public final String subject;
    public final String details;
    public final Activity activity;
    public final String extra;
    /**
     * Appends the app's log to the message.
     */
    public final boolean attachLog;

    public ContactEvent(String name, int type, String subject, String details, Activity activity) {
        this(name, type, subject, details, activity, null, false);
    }

    public ContactEvent(String name, int type, String subject, String details, Activity activity, String extra, boolean attachLog) {
        super(name, type);
        this.subject = subject;
        this.details = details;
        this.activity = activity;
        this.extra = extra;
        this.attachLog = attachLog;
    }

    @Override
    public void execute(Activity current) {
        // The activity given at construction wins over the current one.
        final Activity host = activity != null ? activity : current;
        final EditText input = new EditText(host);
        input.setMinLines(3);
        AlertDialog.Builder builder = new AlertDialog.Builder(host, AppController.getInstance(host).getDialogTheme2());
        builder.setTitle(R.string.contact_support_title_dialog);
        builder.setView(input);
        builder.setPositiveButton(R.string.send_to_support, new ContactDialogListener(input, host, this));
        builder.setNegativeButton(R.string.cancel, null);
        try {
            builder.create().show();
        } catch (Exception ignored) {
        }
    }
}
