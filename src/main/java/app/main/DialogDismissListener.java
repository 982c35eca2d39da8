/*
 * Dismiss listener that does nothing when the dialog closes.
 */
package app.main;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnDismissListener
{

    public DialogDismissListener()
    {
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {

    }
}
