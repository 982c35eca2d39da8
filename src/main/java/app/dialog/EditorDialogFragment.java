/*
 * Shows the controller's current tags, one name per line, in an editable text field. On OK,
 * parseTags turns the text into a list of TimerName, and SaveTagsTask runs on the controller's
 * thread pool. In the background the task calls saveMovieTags on the connection and, only if that
 * succeeds, has the controller update its tags. A toast then reports whether the save worked.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.epg.AppController;
import app.epg.DreamEpgConnection;
import app.model.TimerName;

/**
 * Editor of the receiver's movie tags, one tag per line. OK sends the list to the receiver in the
 * background and reads the tags back from it.
 */
public final class EditorDialogFragment extends BaseDialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getSafeActivity()).inflate(R.layout.fragment_dialog_tag_editor, null);
        final EditText tagsField = (EditText) view.findViewById(R.id.editTextTags);
        StringBuilder text = new StringBuilder();
        // Each tag is cast to TimerName, so getTags must hold only TimerName objects; every line,
        // including the last, ends in a newline.
        for (Object tag : AppController.getInstance(getSafeActivity()).getTags()) {
            text.append(((TimerName) tag).name).append('\n');
        }
        tagsField.setText(text.toString());
        return new AlertDialog.Builder(getSafeActivity(), AppController.getInstance(getSafeActivity()).getDialogTheme2())
                .setTitle(R.string.update_tags)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is parsed on the UI thread at click time, so the task receives
                        // a finished list.
                        new SaveTagsTask(getSafeActivity(), parseTags(tagsField.getText().toString()))
                                .executeOnExecutor(AppController.getInstance(getSafeActivity()).getThreadPool());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /** One tag per non-empty line; tags hold no spaces, and each is taken once. */
    public static List<TimerName> parseTags(String text) {
        // A LinkedHashSet drops repeats while keeping the order in which names first appear.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String line : text.split("\n")) {
            // Removes every space, not just those at the ends. Example: " my tag " becomes
            // "mytag", and a later "my tag" line is then dropped as a duplicate.
            String name = line.trim().replace(" ", "");
            if (name.length() > 0) {
                names.add(name);
            }
        }
        ArrayList<TimerName> tags = new ArrayList<>();
        for (String name : names) {
            TimerName tag = new TimerName();
            tag.name = name;
            tags.add(tag);
        }
        return tags;
    }

    /** Saves the tag list on the receiver, then reloads the stored tags; a toast tells the outcome. */
    public static final class SaveTagsTask extends AsyncTask<Void, Void, Boolean> {
        public final Activity activity;
        public final List<TimerName> tags;

        public SaveTagsTask(Activity activity, List<TimerName> tags) {
            this.activity = activity;
            this.tags = tags;
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            boolean saved = DreamEpgConnection.getInstance().saveMovieTags(tags);
            if (saved) {
                // Runs in the background only after a successful save, so the update reads the new
                // list.
                AppController.getInstance(activity).updateTags();
            }
            return saved;
        }

        @Override
        public final void onPostExecute(Boolean saved) {
            // Any exception while picking or showing the toast is caught and ignored.
            try {
                int message = saved ? R.string.tags_saved : R.string.tags_not_saved;
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }
}
