/*
 * Dialog button handler that does nothing, so pressing its button only lets the dialog close.
 */
package app.wizard2;

import android.content.DialogInterface;

public final class NoOpListener implements DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int id) {
    }
}
