/*
 * When run, posts work to the UI thread that queues two hints in a new HintQueue. The first is a
 * non-sticky picture-in-picture hint on pipView, and the second is a sticky cast hint on castView.
 * The queue's first item is then shown through HintPresenter with the queue's listener. Any
 * exception is logged through AppController.logException.
 */
package app.main;

import android.view.View;

import de.zenrotec.dreamepg.player.R;

import app.tip.HintItem;
import app.tip.HintPresenter;
import k0.HintQueue;
import app.tip.TipView;

import app.epg.AppController;

import java.util.Collections;
import java.util.NoSuchElementException;

public final class PipAndCastHintTask implements Runnable {
    public final PlayerActivity activity;
    public final View castView;
    public final View pipView;

    public PipAndCastHintTask(PlayerActivity activity, View view, View view2) {
        this.activity = activity;
        this.pipView = view;
        this.castView = view2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                try {
                    PlayerActivity activity;
                    // The assignment inside the constructor call also fills the local activity
                    // used further down.
                    HintQueue hintQueue = new HintQueue(activity = PipAndCastHintTask.this.activity);
                    TipView tipView = new TipView(PipAndCastHintTask.this.pipView, PipAndCastHintTask.this.activity.getString(R.string.pip_hint_video_title), PipAndCastHintTask.this.activity.getString(R.string.pip_hint_video_msg));
                    tipView.sticky = false;
                    tipView.setColor(AppController.getInstance(PipAndCastHintTask.this.activity).getTunerStatus(R.attr.colorActionbarText));
                    TipView tipView2 = new TipView(PipAndCastHintTask.this.castView, PipAndCastHintTask.this.activity.getString(R.string.cast_hint_video_title), PipAndCastHintTask.this.activity.getString(R.string.cast_hint_video_msg));
                    tipView2.sticky = true;
                    tipView2.setColor(AppController.getInstance(PipAndCastHintTask.this.activity).getTunerStatus(R.attr.colorActionbarText));
                    // The picture-in-picture hint is added first, so it is the one removed and
                    // shown.
                    Collections.addAll(hintQueue.items, tipView, tipView2);
                    // Show the first queued hint unless the queue is already showing one
                    if (!hintQueue.items.isEmpty() && !hintQueue.showing) {
                        // showing is set before the hint is shown. remove() takes only the head,
                        // so the cast hint stays in items.
                        hintQueue.showing = true;
                        try {
                            HintItem next = (HintItem) hintQueue.items.remove();
                            if (activity == null) {
                                HintPresenter.showWithoutActivity(next, hintQueue.listener);
                                throw null;
                            }
                            HintPresenter.show(activity, next, hintQueue.listener);
                        } catch (NoSuchElementException ignored) {
                        }
                    }
                } catch (Exception e) {
                    AppController.logException("Exception showPiPAndCastHint", e);
                }
            }
        });
    }
}
