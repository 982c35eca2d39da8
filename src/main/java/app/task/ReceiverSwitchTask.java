/*
 * Receiver switch task whose refresh is deliberately empty.
 */
package app.task;

import android.content.Context;

public final class ReceiverSwitchTask extends Task {
    public ReceiverSwitchTask() {
        super("Receiver switch", 7);
    }

    @Override
    public void refresh(Context context) {
        // no refresh
    }
}
