/*
 * Holds the result of a version check: flags for a required update, an optional update and a touch
 * device, each paired with a translated message. The setters fill these in, translating messages
 * into the stored language or the device default. setUpdateRequired also persists its flag.
 * execute then shows at most one dialog, and a non-cancelable dialog finishes the activity when it
 * is dismissed.
 */
package app.task;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.dialog.DialogCallback;
import app.dialog.DialogUtils;
import app.epg.AppController;
import app.main.Preferences;
import app.parser.Translator;

import de.zenrotec.dreamepg.player.R;

import java.util.Locale;

public final class VersionTask extends Task {
    public String touchMessage;
    public String requiredMessage;
    public boolean touchDevice;
    public boolean updateRequired;
    public boolean updateOptional;
    public String optionalMessage;

    public VersionTask() {
        super("Version", 4);
    }

    public boolean isTouchDevice() {
        return touchDevice;
    }

    public boolean isUpdateRequired() {
        return updateRequired;
    }

    public boolean isUpdateOptional() {
        return updateOptional;
    }

    /**
     * The message setters translate at call time, so a later language change does not alter a
     * message that is already stored.
     */
    public void setTouchMessage(Translator translator) {
        this.touchMessage = translator.translate(getLanguage());
    }

    public void setRequiredMessage(Translator translator) {
        this.requiredMessage = translator.translate(getLanguage());
    }

    public void setTouchDevice(boolean touchDevice) {
        this.touchDevice = touchDevice;
    }

    public void setOptionalMessage(Translator translator) {
        this.optionalMessage = translator.translate(getLanguage());
    }

    public void setUpdateOptional(boolean updateOptional) {
        this.updateOptional = updateOptional;
    }

    public void setUpdateRequired(boolean required) {
        // The flag is written to preferences under update_required as well as to the field, so the
        // preference holds the last value passed.
        Preferences.getInstance().setBoolean("update_required", required);
        this.updateRequired = required;
    }

    public static String getLanguage() {
        // A null or empty language_id falls back to the default locale's language code, for
        // example "de".
        String languageTags = Preferences.getInstance().getString2("language_id", "");
        if (languageTags == null || languageTags.length() == 0) {
            languageTags = Locale.getDefault().getLanguage();
        }
        return languageTags;
    }

    public static void showDialog(final Activity activity, String title, String message, final boolean cancelable) {
        // In advanced mode, the DialogUtils helper is used with an empty callback; this branch
        // never finishes the activity, even when cancelable is false.
        if (AppController.getInstance(activity).advancedMode) {
            DialogUtils.showDialog(activity, title, message, activity.getString(R.string.ok), cancelable, new DialogCallback() {
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(cancelable);
            builder.setPositiveButton(activity.getString(R.string.ok), null);
            // Any dismissal of a non-cancelable dialog, including through its OK button, finishes
            // the activity.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!cancelable) activity.finish();
                }
            });
            // If show throws, the exception is swallowed and no dialog appears.
            try {
                builder.create().show();
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void execute(Activity activity) {
        // Only the first true flag, in the order required, optional, touch device, gets a dialog,
        // and with all three false nothing is shown; required is the only non-cancelable case.
        if (updateRequired) {
            showDialog(activity, activity.getString(R.string.invalid_version_update), requiredMessage, false);
        } else if (updateOptional) {
            showDialog(activity, activity.getString(R.string.invalid_version_update), optionalMessage, true);
        } else if (touchDevice) {
            showDialog(activity, activity.getString(R.string.touchdevice_title), touchMessage, true);
        }
    }
}
