package app.task;

import android.content.Context;

import app.epg.AppController;

/**
 * Checks whether the receiver offers VPS timers and reports the answer as VPS_CHECK.
 */
public final class VpsRequest extends Task {
    public VpsRequest() {
        super("VPS check", 4);
    }

    @Override
    public void refresh(Context context) {
        AppController.getInstance(context).saveLocations(Boolean.valueOf(success), "VPS_CHECK");
    }
}
