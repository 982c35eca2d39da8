package mediaplayer;

import android.graphics.Bitmap;

/** Takes a picon (logo) loaded for a service or stream, by service name. */
public interface PiconLoader {
    void updatePicon(String serviceName, Bitmap picon);
}
