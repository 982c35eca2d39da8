/*
 * Click handler for the "Yes" button. It passes its captured service and flags straight to the
 * controller's startStream.
 */
package app.epg;

import android.app.Activity;
import android.content.DialogInterface;

import app.model.ServiceItem;

/**
 * "Yes" of the only-one-tuner question: zaps the receiver to the service, then streams it.
 */
public final class ZapConfirmListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final AppController controller;
    public final ServiceItem service;
    public final String serviceName;
    public final boolean transcoding;
    public final boolean streamOnly;

    public ZapConfirmListener(Activity activity, AppController controller, ServiceItem service, String serviceName, boolean transcoding, boolean streamOnly) {
        this.activity = activity;
        this.controller = controller;
        this.service = service;
        this.serviceName = serviceName;
        this.transcoding = transcoding;
        this.streamOnly = streamOnly;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starts at position 0 with true as the fifth argument and null for the last two.
        // ZapAlwaysListener makes the identical call.
        controller.startStream(activity, 0, service, transcoding, true, streamOnly, null, null);
    }
}
