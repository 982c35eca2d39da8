/*
 * Dialog button listener that calls onFinishAction on the fragment given at construction for every
 * click, ignoring its dialog and button arguments.
 */
package app.main;

import android.content.DialogInterface;

import app.datepicker.DreamFragment;

public final class ActionPerformClickListener implements DialogInterface.OnClickListener {
    public final DreamFragment target;

    public ActionPerformClickListener(DreamFragment dreamFragment) {
        this.target = dreamFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.target.onFinishAction();
    }
}
