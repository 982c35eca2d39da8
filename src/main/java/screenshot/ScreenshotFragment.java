package screenshot;

import app.datepicker.DreamFragment;

/** The screenshot page of the remote screens; the view settings dialog tells it apart by its type. */
public abstract class ScreenshotFragment extends DreamFragment {
}
