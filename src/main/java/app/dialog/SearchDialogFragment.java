package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import java.util.ArrayList;

import app.epg.AppController;
import app.epg.search.EpgSearchQuery;
import app.main.Preferences;
import de.zenrotec.dreamepg.player.R;

/**
 * Creates a saved search from a search text, or renames the saved search titled searchText. The
 * saved searches are run after each data update.
 */
public final class SearchDialogFragment extends android.app.DialogFragment {
    /** Title of the saved search to edit; null for a new one. */
    public String searchText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        if (searchText != null)
            input.setText(searchText);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppController.getInstance(activity).getDialogTheme2());
        builder.setTitle(searchText == null ? R.string.sr_new : R.string.sr_edit);
        builder.setView(input);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString().trim();
                if (text.length() == 0)
                    return;
                AppController controller = AppController.getInstance(activity);
                if (searchText != null)
                    controller.database.deleteSearchRequest(searchText);
                EpgSearchQuery query = new EpgSearchQuery();
                query.title = text;
                // The stored search text ("match") is what the saved search's where clause filters on.
                query.serviceName = text;
                ArrayList<EpgSearchQuery> queries = new ArrayList<EpgSearchQuery>();
                queries.add(query);
                controller.database.saveSearchRequests(Preferences.init(activity).activeProfile, queries, true);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        return builder.create();
    }
}
