package k0;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

import app.tip.HintItem;
import app.tip.HintPresenter;

/** Hints shown one after another: the caller shows the head of the queue, and each closed hint shows the next. */
public final class HintQueue {
    public final Activity activity;
    public final Queue<HintItem> items = new LinkedList<>();
    public boolean showing;

    // Handed to HintPresenter with each hint; an empty queue ends the sequence
    public final HintPresenter.Listener listener = new HintPresenter.Listener() {
        @Override
        public void onHintDismissed(HintItem hint) {
            HintItem next = items.poll();
            if (next == null) {
                showing = false;
                return;
            }
            HintPresenter.show(activity, next, this);
        }
    };

    public HintQueue(Activity activity) {
        this.activity = activity;
    }
}
