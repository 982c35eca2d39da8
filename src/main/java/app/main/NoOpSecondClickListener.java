package app.main;

import android.content.DialogInterface;

/**
 * Does nothing. The dialog button's default dismissal still closes the dialog.
 */
public final class NoOpSecondClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
