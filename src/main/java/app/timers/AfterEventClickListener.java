/*
 * Opens a list dialog of after-event choices when the bound view is tapped, and records the pick
 * on the timer returned by NavigationRequest.getCurrentTimer(). The chosen label is copied into
 * valueView and a code string into afterEvent, so the visible text and the stored value change
 * together.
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

public final class AfterEventClickListener implements View.OnClickListener {
    public final NavigationRequest screen;
    public final String[] options;
    public final TextView valueView;

    public AfterEventClickListener(final NavigationRequest screen, final String[] options, final TextView valueView) {
        this.screen = screen;
        this.options = options;
        this.valueView = valueView;
    }

    @Override
    public void onClick(final View view) {
        // The dialog is built on DreamFragment.mainActivity rather than on the tapped view's
        // context, themed with getDialogTheme2.
        final AlertDialog.Builder builder = new AlertDialog.Builder(DreamFragment.mainActivity, AppController.getInstance(DreamFragment.mainActivity).getDialogTheme2());
        builder.setTitle(R.string.autotimer_afterevent);
        final ArrayAdapter adapter = new ArrayAdapter(DreamFragment.mainActivity, R.layout.dialog_select_item);
        adapter.addAll(this.options);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                // The label is set before the code, so a row past 3 changes the text while
                // afterEvent keeps its earlier value.
                AfterEventClickListener.this.valueView.setText((CharSequence) adapter.getItem(n));
                // Rows 0 and 3 both store "3"; row 1 stores "1" and row 2 stores "2".
                if (n == 0) {
                    NavigationRequest.getCurrentTimer().afterEvent = "3";
                }
                else if (n == 1) {
                    NavigationRequest.getCurrentTimer().afterEvent = "1";
                }
                else if (n == 2) {
                    NavigationRequest.getCurrentTimer().afterEvent = "2";
                }
                else if (n == 3) {
                    NavigationRequest.getCurrentTimer().afterEvent = "3";
                }
            }
        });
        // The positive button only closes the dialog; tapping a row is what commits a choice.
        builder.setPositiveButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        final AlertDialog alertDialog = builder.create();
        // Any exception from show() is swallowed and no dialog appears.
        try {
            alertDialog.show();
        }
        catch (Exception ex) {}
    }
}
