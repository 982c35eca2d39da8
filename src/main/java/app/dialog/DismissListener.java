/*
 * Click handler for the debug dialog's close button; it reads DebugDialog.clickCount without
 * changing it.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        int click = DebugDialog.clickCount;
    }

}
