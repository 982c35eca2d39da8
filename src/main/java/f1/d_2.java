/*
 * Runnable that applies a screenshot change event to the zapper screen's preview image.
 */
package f1;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.beans.PropertyChangeEvent;

import app.zapper.ZapperFragment;
import de.zenrotec.dreamepg.player.R;

/** UI-thread work of the zapper screen, picked by kind: 5 shows a new screenshot of the receiver in the preview pane. */
public final class d_2 implements Runnable {
    public final Object owner;
    public final Object value;
    public final int kind;

    public d_2(Object owner, Object value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Case 5 shares its branch with default, so every kind runs the screenshot code and
        // expects owner to be a ZapperFragment and value a PropertyChangeEvent; anything else
        // fails with ClassCastException.
        switch (kind) {
            case 5:
            default:
                ZapperFragment zapper = (ZapperFragment) owner;
                Bitmap screenshot = (Bitmap) ((PropertyChangeEvent) value).getNewValue();
                // A null new value leaves the preview as it was.
                if (screenshot != null) {
                    ImageView preview = (ImageView) zapper.rootView.findViewById(R.id.imageViewScreenshot);
                    preview.setImageBitmap(screenshot);
                    preview.setVisibility(View.VISIBLE);
                    // Runs after the image is set and made visible, so the pane is laid out with
                    // it shown.
                    zapper.layoutPreviewPane();
                }
                break;
        }
    }
}
