package app.task;

import android.content.Context;

import app.epg.AppController;
import app.model.TimerSettings;

/**
 * Reads the receiver's signal values (SNR, BER, AGC) for the signal meter.
 */
public final class RefreshCommand extends Task {
    public TimerSettings signal;

    public RefreshCommand() {
        super("Signal", 4);
    }

    @Override
    public void refresh(Context context) {
        if (signal != null)
            AppController.getInstance(context).saveLocations(signal, "SIGNAL_INFO_AVAILABLE");
    }
}
