/*
 * Click listener for dialog buttons whose handler does nothing at all.
 */
package de.zenrotec.dreamepg;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
