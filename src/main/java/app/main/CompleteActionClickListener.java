package app.main;

import android.content.DialogInterface;

import app.datepicker.DreamFragment;

/**
 * Runs the fragment's finish action whichever button was pressed.
 */
public final class CompleteActionClickListener implements DialogInterface.OnClickListener {
    public final DreamFragment target;

    public CompleteActionClickListener(DreamFragment dreamFragment) {
        this.target = dreamFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.target.onFinishAction();
    }
}
