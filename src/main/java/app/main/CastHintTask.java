/*
 * When run, posts work to the UI thread that shows a sticky hint anchored to view, using the cast
 * hint title and message. The hint appears only if the view is non-null and visible at that
 * moment. Its colour comes from AppController.getTunerStatus for the action-bar text colour
 * attribute.
 */
package app.main;

import android.view.View;

import de.zenrotec.dreamepg.player.R;

import app.tip.HintItem;
import app.tip.HintPresenter;
import app.tip.TipView;

import app.epg.AppController;

public final class CastHintTask implements Runnable {
    public final PlayerActivity activity;
    public final View view;

    public CastHintTask(PlayerActivity playerActivity, View view) {
        this.activity = playerActivity;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // Checked on the UI thread, when the hint is about to be shown.
                if (CastHintTask.this.view == null || CastHintTask.this.view.getVisibility() != View.VISIBLE) {
                    return;
                }
                PlayerActivity playerActivity = CastHintTask.this.activity;
                View view = CastHintTask.this.view;
                HintItem tipView = new TipView(view, playerActivity.getString(R.string.cast_hint_video_title), CastHintTask.this.activity.getString(R.string.cast_hint_video_msg));
                tipView.setColor(AppController.getInstance(CastHintTask.this.activity).getTunerStatus(R.attr.colorActionbarText));
                tipView.sticky = true;
                HintPresenter.show(playerActivity, tipView, null);
            }
        });
    }
}
