package nowplaying;

import app.datepicker.DreamFragment;

/** The now-playing page of the remote screens; the view settings dialog tells it apart by its type. */
public abstract class NowPlayingFragment extends DreamFragment {
}
