package app.main;

import android.content.DialogInterface;

/**
 * Empty OnClick for AlertBoxes
 */
public final class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // EMPTY CLICK LISTENER
    }
}
