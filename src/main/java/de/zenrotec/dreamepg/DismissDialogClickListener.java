/*
 * Click listener for dialog buttons whose handler does nothing, for buttons that need no action.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
