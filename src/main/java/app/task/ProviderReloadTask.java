/*
 * On refresh, sends PROVIDER_RELOAD through saveLocations with no payload.
 */
package app.task;

import android.content.Context;

import app.epg.AppController;

public final class ProviderReloadTask extends Task {
    public ProviderReloadTask(String message, int type) {
        super(message, type);
    }

    @Override
    public void refresh(Context context) {
        AppController.getInstance(context).saveLocations(null, "PROVIDER_RELOAD");
    }
}
