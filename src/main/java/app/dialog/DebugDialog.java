/*
 * Builds the debug dialog that shows the app log and offers send, save-log and a hidden
 * save-database action. readLogText uses the log file at AppController.getLogFilePath() when it
 * exists, with a Filename header; otherwise it joins the in-memory AppController.logLines. Button
 * visibility follows the logToFileNew and saveDBVisible preferences. Tapping the log text
 * increments the static clickCount until the database button is unlocked.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import app.data.HandleClickListener;
import app.epg.AppController;
import app.main.Preferences;
import app.ui.DebugSendListener;

public final class DebugDialog extends BaseDialogFragment {
    /**
     * Static, so taps add up across every DebugDialog instance for the life of the process; the
     * shown code only ever increments it.
     */
    public static int clickCount;

    public DebugDialog() {
    }

    /**
     * Returns the file contents with a newline after each line, including the last, or the
     * in-memory lines joined by newlines when no file exists.
     */
    public static String readLogText() {
        String build;
        String logFilePath = AppController.getLogFilePath();
        File logFile = new File(logFilePath);
        if (logFile.exists()) {
            StringBuilder sbfileLines = new StringBuilder();
            // Read errors are swallowed: if opening the file fails nothing is appended and an
            // empty string is returned, while a failure partway keeps the header and the lines
            // read so far.
            try {
                BufferedReader reader = new BufferedReader(new FileReader(logFile));
                sbfileLines.append("Filename: " + logFilePath + "\n");

                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    sbfileLines.append(line);
                    sbfileLines.append("\n");
                }
                reader.close();
            } catch (Exception e) {
            }
            build = sbfileLines.toString();
        } else {
            // No log file: show the in-memory log lines, one per line
            build = TextUtils.join("\n", AppController.logLines);
        }
        return build;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final View dialogView = LayoutInflater.from(getSafeActivity()).inflate(R.layout.fragment_dialog_debug, null);
        ((TextView) dialogView.findViewById(R.id.textViewLogEntries)).setText(readLogText());

        // Configuration.isNightModeActive exists only from API 30, hence the version check; the
        // result only goes to the log.
        if (Build.VERSION.SDK_INT >= 30 && (getSafeActivity() != null)) {
            AppController.log("Theme: Mode Night Active: " + this.getSafeActivity().getResources().getConfiguration().isNightModeActive(), false, false, false);
        }

        // Tapping the log more than five times unlocks the "save DB" button
        dialogView.findViewById(R.id.textViewLogEntries).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                clickCount++;
                // The sixth and later taps persist saveDBVisible, but the button still appears
                // only when logToFileNew is also true.
                if (clickCount > 5) {
                    Preferences.init(getSafeActivity()).setBoolean("saveDBVisible", true);
                    // Same rule as the initial setup below; 0 is View.VISIBLE and 8 is View.GONE.
                    dialogView.findViewById(R.id.buttondebug_savedb).setVisibility(Preferences.init(getSafeActivity()).getBoolean2("logToFileNew", false) && Preferences.init(getSafeActivity()).getBoolean2("saveDBVisible", false) ? 0 : 8);
                }
            }
        });
        ((Button) dialogView.findViewById(R.id.buttondebug_send)).setOnClickListener(new DebugSendListener(this, 1));
        // Save DB needs both logging to file and an earlier tap unlock, and the unlock is a stored
        // preference, so it survives reopening the dialog.
        dialogView.findViewById(R.id.buttondebug_savedb).setVisibility(Preferences.init(getSafeActivity()).getBoolean2("logToFileNew", false) && Preferences.init(getSafeActivity()).getBoolean2("saveDBVisible", false) ? 0 : 8);
        dialogView.findViewById(R.id.buttondebug_savedb).setOnClickListener(new HandleClickListener(this, 1));
        // Save log depends on logToFileNew alone.
        dialogView.findViewById(R.id.buttondebug_savelog).setVisibility(Preferences.init(getSafeActivity()).getBoolean2("logToFileNew", false) ? 0 : 8);
        dialogView.findViewById(R.id.buttondebug_savelog).setOnClickListener(new FragmentClickListener(this, 0));
        AlertDialog dialog = new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2()).setTitle("Debug").setView(dialogView).setCancelable(true).setPositiveButton(R.string.close, new DismissListener()).create();
        return dialog;
    }
}
