/*
 * Dialog button listener whose click neither dismisses nor cancels the dialog and changes no
 * state.
 */
package app.main;

import android.content.DialogInterface;

public final class IgnoreClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int navigation = MainActivity.id_navigation;
    }
}
