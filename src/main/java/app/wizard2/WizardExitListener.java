/*
 * Dialog click handler that ends the streaming wizard step. In profile mode with
 * AppController.alarmsDisabled set, it finishes the wizard activity outright; otherwise it defers
 * to StreamingWizardFragment.finishOrAdvance.
 */
package app.wizard2;

import android.content.DialogInterface;

import app.epg.AppController;
import app.wizard.WizardFragment;

public final class WizardExitListener implements DialogInterface.OnClickListener {
    public final StreamingWizardFragment owner;

    public WizardExitListener(StreamingWizardFragment streamingWizardFragment) {
        owner = streamingWizardFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        owner.getClass();
        if (WizardFragment.getWizardActivity().isProfileMode()) {
            owner.getClass();
            AppController.getInstance(WizardFragment.getAppActivity()).getClass();
            // Both conditions must hold for the early finish; any other combination falls through
            // to finishOrAdvance.
            if (AppController.alarmsDisabled) {
                owner.getClass();
                WizardFragment.getWizardActivity().finish();
                return;
            }
        }
        owner.getClass();
        StreamingWizardFragment.finishOrAdvance();
    }
}
