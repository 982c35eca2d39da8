package d1;

import android.view.View;

import java.beans.PropertyChangeEvent;

import app.datepicker.DreamFragment;
import app.main.Preferences;
import app.model.EpgEvent;
import app.remote.RemoteControlFragment;
import app.zapper.ZapperFragment;
import de.zenrotec.dreamepg.player.R;

/** UI-thread work of the zapper screen, picked by kind: 3 shows the receiver's current event in the now-playing row. */
public final class i_2 implements Runnable {
    public final Object owner;
    public final Object value;
    public final int kind;

    public i_2(Object owner, Object value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
            default:
                ZapperFragment zapper = (ZapperFragment) owner;
                zapper.hideLoadingIndicator();
                if (Preferences.getInstance().getBoolean2("check_showpreview_zap", true)) {
                    zapper.rootView.findViewById(R.id.tableRowNowPlaying).setVisibility(View.VISIBLE);
                    RemoteControlFragment.bindNowPlaying((EpgEvent) ((PropertyChangeEvent) value).getNewValue(), zapper.rootView, DreamFragment.mainActivity, zapper, false, true);
                }
                // The pane hides the preview while the label shows standby
                zapper.layoutPreviewPane();
                break;
        }
    }
}
