/*
 * Dialog button handler that moves the wizard activity on to its next slide silently, whichever
 * dialog or button fired it.
 */
package app.wizard2;

import android.content.DialogInterface;

import app.wizard.WizardFragment;

public final class ConfirmListener implements DialogInterface.OnClickListener {
    public final WebInterfaceWizardStep host;

    public ConfirmListener(WebInterfaceWizardStep host) {
        this.host = host;
    }

    public void onClick(DialogInterface dialog, int id) {
        WizardFragment.getWizardActivity().nextSlideSilently();
    }
}
