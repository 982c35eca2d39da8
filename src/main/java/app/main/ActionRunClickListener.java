/*
 * Dialog button listener that forwards every click to the stored fragment's onFinishAction,
 * without looking at the dialog or button index.
 */
package app.main;

import android.content.DialogInterface;

import app.datepicker.DreamFragment;

public final class ActionRunClickListener implements DialogInterface.OnClickListener {
    public final DreamFragment target;

    public ActionRunClickListener(DreamFragment dreamFragment) {
        this.target = dreamFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.target.onFinishAction();
    }
}
