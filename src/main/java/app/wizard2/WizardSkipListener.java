/*
 * Dialog click handler that calls StreamingWizardFragment.finishOrAdvance whichever button
 * triggered it.
 */
package app.wizard2;

import android.content.DialogInterface;

public final class WizardSkipListener implements DialogInterface.OnClickListener {
    public final StreamingWizardFragment owner;

    public WizardSkipListener(StreamingWizardFragment streamingWizardFragment) {
        owner = streamingWizardFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        owner.getClass();
        StreamingWizardFragment.finishOrAdvance();
    }
}
