package app.epg.search;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.main.Preferences;
import app.model.EpgEvent;
import de.zenrotec.dreamepg.player.R;

/**
 * Editor of one saved search: its name, search text, search type, whether descriptions are
 * searched too, and whether it is active. Save stores it in the searchrequests table (replacing
 * the edited one), delete removes it; both announce "SEARCHREQUESTS_CHANGED" and close the editor.
 */
public final class DetailFragment extends DreamFragment {
    /** The search being edited, and a copy of it as it was opened. */
    public static EpgSearchQuery query;
    public static EpgSearchQuery originalQuery;
    public static boolean isNew;
    /** Set while the editor's state is saved, so the screen below can open it again. */
    public static boolean pendingShow;

    public View rootView;

    /**
     * Second choice of the search type "several terms": the order in which the matches of saved
     * searches are listed.
     */
    public static void selectSortMode(final DetailFragment fragment) {
        String[] orders = fragment.getResources().getStringArray(R.array.searchrequest_sort_orders);
        AlertDialog.Builder builder = new AlertDialog.Builder(DreamFragment.mainActivity, AppController.getInstance(DreamFragment.mainActivity).getDialogTheme2());
        builder.setTitle(R.string.sr_sort_order);
        builder.setSingleChoiceItems(orders, SearchRequestFragment.mode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SearchRequestFragment.mode = which;
                SearchRequestDetailFragment.mode = which;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        try {
            builder.create().show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (query == null) {
            query = new EpgSearchQuery();
            originalQuery = new EpgSearchQuery();
            isNew = true;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_searchrequest_edit, container, false);
        ((EditText) rootView.findViewById(R.id.editTextTitle)).setText(query.title);
        ((EditText) rootView.findViewById(R.id.editTextMatch)).setText(query.serviceName);
        String[] types = getResources().getStringArray(R.array.searchrequest_types);
        TextView typeView = rootView.findViewById(R.id.textViewSearchType);
        typeView.setText(types[query.sortMode >= 0 && query.sortMode < types.length ? query.sortMode : 0]);
        typeView.setOnClickListener(new SearchTypeClickListener(this, types, typeView));
        ((CheckBox) rootView.findViewById(R.id.checkBoxFulltext)).setChecked(query.caseSensitive);
        ((Switch) rootView.findViewById(R.id.switchEnabled)).setChecked(query.enabled);
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        pendingShow = false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        readFields();
        pendingShow = true;
        super.onSaveInstanceState(outState);
    }

    /** Copies the fields into the edited search. */
    public final void readFields() {
        if (rootView == null) {
            return;
        }
        query.title = ((EditText) rootView.findViewById(R.id.editTextTitle)).getText().toString().trim();
        query.serviceName = ((EditText) rootView.findViewById(R.id.editTextMatch)).getText().toString().trim();
        query.caseSensitive = ((CheckBox) rootView.findViewById(R.id.checkBoxFulltext)).isChecked();
        query.enabled = ((Switch) rootView.findViewById(R.id.switchEnabled)).isChecked();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_save, menu);
        MenuItem delete = menu.findItem(R.id.menu_edit_delete);
        if (delete != null) {
            delete.setVisible(!isNew);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit_save) {
            save();
            return true;
        }
        if (item.getItemId() == R.id.menu_edit_delete) {
            AppController.getInstance(mainActivity).database.deleteSearchRequest(originalQuery.title);
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Stores the search (a search needs a name and a text), replacing the one opened. */
    public final void save() {
        readFields();
        if (query.title.length() == 0 || query.serviceName.length() == 0) {
            AppController.getInstance(mainActivity).showErrorDialog(mainActivity, getString(R.string.sr_edit), getString(R.string.sr_missing_fields), true);
            return;
        }
        if (!isNew && originalQuery.title != null && originalQuery.title.length() > 0) {
            AppController.getInstance(mainActivity).database.deleteSearchRequest(originalQuery.title);
        }
        List<EpgSearchQuery> list = new ArrayList<>(Collections.singletonList(query));
        AppController.getInstance(mainActivity).database.saveSearchRequests(Preferences.init(mainActivity).getProfileId(), list, true);
        close();
    }

    /** Announces the change and returns to the screen below. */
    public final void close() {
        AppController.getInstance(mainActivity).saveLocations(query, "SEARCHREQUESTS_CHANGED");
        pendingShow = false;
        query = null;
        originalQuery = null;
        try {
            // As Back does: the page below becomes the current one, with its title and menu.
            mainActivity.onBackPressed();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final String getTitle() {
        return mainActivity.getString(isNew ? R.string.sr_new : R.string.sr_edit);
    }

    @Override
    public final View getContentView() {
        return rootView;
    }

    @Override
    public final EpgEvent getCurrentEvent() {
        return query;
    }

    @Override
    public final List<EpgEvent> getEvents() {
        List<EpgEvent> events = new ArrayList<>();
        if (query != null) {
            events.add(query);
        }
        return events;
    }

    /** The editor shows no list: a refresh only keeps the input. */
    @Override
    public final void refresh() {
        readFields();
    }

    /** The editor keeps its input when an action ends. */
    @Override
    public final void onFinishAction() {
        readFields();
    }
}
