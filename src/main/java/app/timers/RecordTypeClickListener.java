/*
 * Opens a list dialog of record types when the bound view is tapped and writes the pick into the
 * current timer's justPlay and alwaysZap strings, showing the chosen label in valueView. Both
 * fields are set on every pick, so no part of an earlier combination carries over.
 */
package app.timers;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import app.datepicker.DreamFragment;

import de.zenrotec.dreamepg.player.R;

/**
 * Maps the chosen list position onto the pair justPlay and alwaysZap (record, zap, record and zap).
 */
public final class RecordTypeClickListener implements View.OnClickListener {
    public final NavigationRequest screen;
    public final String[] options;
    public final TextView valueView;

    public RecordTypeClickListener(final NavigationRequest screen, final String[] options, final TextView valueView) {
        this.screen = screen;
        this.options = options;
        this.valueView = valueView;
    }

    @Override
    public void onClick(final View view) {
        // Built on DreamFragment.mainActivity with the getDialogTheme2 theme.
        final AlertDialog.Builder builder = new AlertDialog.Builder(DreamFragment.mainActivity, AppController.getInstance(DreamFragment.mainActivity).getDialogTheme2());
        builder.setTitle(R.string.record_type);
        final ArrayAdapter adapter = new ArrayAdapter(DreamFragment.mainActivity, R.layout.dialog_select_item);
        adapter.addAll(this.options);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                RecordTypeClickListener.this.valueView.setText((CharSequence) adapter.getItem(n));
                // Row 0 stores justPlay "0" and alwaysZap "0"; row 2 stores "0" and "1".
                if (n == 0) {
                    NavigationRequest.getCurrentTimer().justPlay = "0";
                    NavigationRequest.getCurrentTimer().alwaysZap = "0";
                } else if (n == 2) {
                    NavigationRequest.getCurrentTimer().justPlay = "0";
                    NavigationRequest.getCurrentTimer().alwaysZap = "1";
                } else {
                    NavigationRequest.getCurrentTimer().justPlay = "1";
                    NavigationRequest.getCurrentTimer().alwaysZap = "0";
                }
            }
        });
        // The positive button only dismisses; a row tap commits.
        builder.setPositiveButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        final AlertDialog alertDialog = builder.create();
        try {
            // Any exception from show() is swallowed.
            alertDialog.show();
        } catch (Exception ex) {
        }
    }
}
