/*
 * Click handler that ignores the click and leaves the dialog handling to the framework.
 */
package app.dialog;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Intentionally does nothing
    }
}
