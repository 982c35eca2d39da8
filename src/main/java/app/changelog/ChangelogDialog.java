package app.changelog;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import app.epg.AppController;
import app.main.Preferences;

/**
 * The changelog (res/raw/changelog: lines "version code|change", newest first) in a dialog: all
 * of it, or only what is new since it was last shown.
 */
public final class ChangelogDialog {
    public static final String PREF_LAST_SHOWN = "changelog_last_version";
    public final Context context;

    public ChangelogDialog(Context context) {
        this.context = context;
    }

    public static int currentVersion(Context context) {
        try {
            return Integer.parseInt(context.getString(R.string.app_version_code).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The changes of versions above sinceVersion, each version under a "Version n" heading, or all
     * of them for sinceVersion 0.
     */
    public final String readChanges(int sinceVersion) {
        StringBuilder text = new StringBuilder();
        int shownVersion = -1;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.changelog), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int separator = line.indexOf('|');
                if (line.startsWith("#") || separator < 0) {
                    continue;
                }
                int version = Integer.parseInt(line.substring(0, separator).trim());
                if (version <= sinceVersion) {
                    continue;
                }
                if (version != shownVersion) {
                    text.append(text.length() > 0 ? "\n" : "").append(context.getString(R.string.version)).append(' ').append(version).append('\n');
                    shownVersion = version;
                }
                text.append("• ").append(line.substring(separator + 1).trim()).append('\n');
            }
        } catch (Exception e) {
            AppController.logException("Exception reading changelog", e);
        }
        return text.toString();
    }

    /**
     * With newOnly, only the versions after the one last shown (all when it was never shown); the
     * current version is then stored as shown.
     */
    public final Dialog createDialog(Context activity, boolean newOnly) {
        int since = 0;
        if (newOnly) {
            since = Preferences.init(activity).getInt2(0, PREF_LAST_SHOWN);
        }
        String changes = readChanges(since);
        if (changes.length() == 0) {
            changes = readChanges(0);
        }
        Preferences.init(activity).setInt(currentVersion(activity), PREF_LAST_SHOWN);
        return new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2())
                .setTitle(R.string.changelog_title)
                .setMessage(changes)
                .setCancelable(true)
                .setPositiveButton(R.string.close, null)
                .create();
    }
}
