package androidx.core.widget;

import java.beans.PropertyChangeEvent;

import com.google.android.material.snackbar.Snackbar;

import android.view.View;

import app.data.EventDetailFragment;
import app.datepicker.DreamFragment;
import de.zenrotec.dreamepg.player.R;

/** UI-thread work picked by kind: 5 shows the event's text as a snackbar on the main layout, 6 redraws the event details after a tag change. */
public final class c_2 implements Runnable {
    public final Object owner;
    public final int kind;

    public c_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5:
                Object text = ((PropertyChangeEvent) owner).getNewValue();
                View anchor = DreamFragment.mainActivity != null ? DreamFragment.mainActivity.findViewById(R.id.mainLayoutView) : null;
                // Without the main layout there is nothing to anchor the message to
                if (anchor != null && text != null) {
                    Snackbar.make(anchor, text.toString(), Snackbar.LENGTH_LONG).show();
                }
                break;
            default:
                ((EventDetailFragment) owner).refreshView();
                break;
        }
    }
}
