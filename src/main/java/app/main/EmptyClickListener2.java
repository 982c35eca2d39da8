/*
 * Dialog click listener whose onClick does nothing.
 */
package app.main;

import android.content.DialogInterface;

public final class EmptyClickListener2 implements DialogInterface.OnClickListener {
    public EmptyClickListener2() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
