/*
 * Opens a themed dialog listing items. Picking an entry shows its text in selectedLabel and stores
 * its index in DetailFragment.query.sortMode, so DetailFragment.query must be set first. Choosing
 * index 3 also calls DetailFragment.selectSortMode for the fragment.
 */
package app.epg.search;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.zenrotec.dreamepg.player.R;

import app.datepicker.DreamFragment;
import app.epg.AppController;
import app.main.MainActivity;

public final class SearchTypeClickListener implements View.OnClickListener {
    public final DetailFragment fragment;
    public final String[] items;
    public final TextView selectedLabel;

    public SearchTypeClickListener(DetailFragment detailFragment, String[] strArr, TextView textView) {
        this.fragment = detailFragment;
        this.items = strArr;
        this.selectedLabel = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity activity = DreamFragment.mainActivity;
        int dialogTheme2 = AppController.getInstance(DreamFragment.mainActivity).getDialogTheme2();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, dialogTheme2);
        builder.setTitle(R.string.autotimer_searchtype);
        ArrayAdapter arrayAdapter = new ArrayAdapter(DreamFragment.mainActivity, R.layout.dialog_select_item);
        // The adapter holds items in order, so index i in the click matches items[i]. For example,
        // picking the third entry stores sortMode 2.
        arrayAdapter.addAll(this.items);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public final void onClick(DialogInterface dialogInterface, int i) {
                SearchTypeClickListener.this.selectedLabel.setText((CharSequence) arrayAdapter.getItem(i));
                DetailFragment.query.sortMode = i;
                if (i == 3) {
                    DetailFragment.selectSortMode(SearchTypeClickListener.this.fragment);
                }
            }
        });
        // The positive button is labelled cancel and has no listener, so it only closes the
        // dialog.
        builder.setPositiveButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        AlertDialog create = builder.create();
        try {
            // Any exception from show() is swallowed, and no dialog appears.
            create.show();
        } catch (Exception unused) {
        }
    }
}
