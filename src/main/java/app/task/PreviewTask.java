package app.task;

import android.content.Context;
import android.graphics.Bitmap;

import app.epg.AppController;

/**
 * Grabs a screenshot of the receiver's picture and/or OSD for the remote control and zapper
 * views.
 */
public final class PreviewTask extends Task {
    public final int width;
    public final boolean video;
    public final boolean osd;
    public Bitmap screenshot;

    public PreviewTask(int width, boolean video, boolean osd) {
        super("Preview", 4);
        this.width = width;
        this.video = video;
        this.osd = osd;
    }

    @Override
    public void refresh(Context context) {
        AppController.getInstance(context).saveLocations(screenshot, "ACTIVE_SCREENSHOT");
    }
}
