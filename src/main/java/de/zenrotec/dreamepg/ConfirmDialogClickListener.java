/*
 * Click listener for dialog buttons whose handler does nothing, for buttons that need no action.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
