/*
 * Negative-button handler that does nothing; the AlertDialog still closes on the click.
 */
package app.task;

import android.content.DialogInterface;

public final class DataUpdateCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        // nothing to do here
    }
}
