/*
 * Click handler for the "Always" button. It saves a preference, then asks the controller to stream
 * the service.
 */
package app.epg;

import android.app.Activity;
import android.content.DialogInterface;

import app.main.Preferences;
import app.model.ServiceItem;

/**
 * "Always" of the only-one-tuner question: stores check_always_zap, then zaps and streams.
 */
public final class ZapAlwaysListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final AppController controller;
    public final ServiceItem service;
    public final String serviceName;
    public final boolean transcoding;
    public final boolean streamOnly;

    public ZapAlwaysListener(Activity activity, AppController controller, ServiceItem service, String serviceName, boolean transcoding, boolean streamOnly) {
        this.activity = activity;
        this.controller = controller;
        this.service = service;
        this.serviceName = serviceName;
        this.transcoding = transcoding;
        this.streamOnly = streamOnly;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The preference is written before streaming starts, so it is stored even if startStream
        // fails.
        Preferences.init(activity).setBoolean("check_always_zap", true);
        // Makes the same startStream call as ZapConfirmListener; only the stored preference
        // differs.
        controller.startStream(activity, 0, service, transcoding, true, streamOnly, null, null);
    }
}
