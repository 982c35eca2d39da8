/*
 * Handles taps on the offset-before label with a numeric input dialog that edits
 * NavigationRequest.event.priority. OK saves the parsed number and the neutral button resets it to
 * null; after either, updateOffsetLabels on the screen redraws the before and after labels.
 */
package app.timers;

import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppController;
import app.datepicker.DreamFragment;

import de.zenrotec.dreamepg.player.R;

public final class OffsetBeforeClickListener implements View.OnClickListener {
    public final EditTimerFragment screen;

    public OffsetBeforeClickListener(final EditTimerFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(final View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(DreamFragment.mainActivity, AppController.getInstance(DreamFragment.mainActivity).getDialogTheme2());
        builder.setTitle(R.string.autotimer_offset_before);
        final EditText view2 = new EditText(DreamFragment.mainActivity);
        final Integer offsetBefore = NavigationRequest.event.priority;
        if (offsetBefore != null) {
            view2.setText(String.valueOf(offsetBefore));
        }
        else {
            // A null value is shown as "0", so pressing OK unchanged turns null into 0.
            view2.setText("0");
        }
        // 16 dp of padding on each side, converted to pixels.
        view2.setPadding(AppController.dpToPx(16), AppController.dpToPx(16), AppController.dpToPx(16), AppController.dpToPx(16));
        // Plain digits, with no sign or decimal point.
        view2.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(view2);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                try {
                    // Parsing fails with NumberFormatException on empty text or on digits past the
                    // int range.
                    NavigationRequest.event.priority = Integer.valueOf(view2.getText().toString());
                }
                catch (NumberFormatException ex) {
                    // On failure priority keeps its old value and the labels are not redrawn.
                    return;
                }
                screen.updateOffsetLabels();
            }
        });
        builder.setNeutralButton(R.string.remove_entry, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialogInterface, final int n) {
                // Null makes updateOffsetLabels show the no-offset-before text.
                NavigationRequest.event.priority = null;
                screen.updateOffsetLabels();
            }
        });
        final AlertDialog alertDialog = builder.create();
        try {
            // Any exception from show() is swallowed.
            alertDialog.show();
        }
        catch (Exception ex) {}
    }
}
