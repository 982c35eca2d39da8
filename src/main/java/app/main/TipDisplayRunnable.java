/*
 * Runnable that, when run from any thread, moves to the player's UI thread and shows a dismissable
 * picture-in-picture hint anchored to the given view. The hint is shown only if that view exists
 * and is still visible at that moment.
 */
package app.main;

import android.view.View;

import de.zenrotec.dreamepg.player.R;

import app.epg.AppController;
import app.tip.HintItem;
import app.tip.HintPresenter;
import app.tip.TipView;

public final class TipDisplayRunnable implements Runnable {
    public final PlayerActivity host;
    public final View view;

    public TipDisplayRunnable(PlayerActivity playerActivity, View view) {
        this.host = playerActivity;
        this.view = view;
    }

    @Override
    public final void run() {
        // The hint work is posted to the UI thread because it touches views.
        this.host.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                View view = TipDisplayRunnable.this.view;
                // The check runs when the posted code executes, so a view hidden in between gets
                // no hint.
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    PlayerActivity playerActivity = TipDisplayRunnable.this.host;
                    View anchor = TipDisplayRunnable.this.view;
                    String string = playerActivity.getString(R.string.pip_hint_video_title);
                    String string2 = TipDisplayRunnable.this.host.getString(R.string.pip_hint_video_msg);
                    HintItem hintItem = new TipView(anchor, string, string2);
                    // Text colour comes from the colorActionbarText theme attribute.
                    hintItem.setColor(AppController.getInstance(TipDisplayRunnable.this.host).getTunerStatus(R.attr.colorActionbarText));
                    // Lets the user close the hint.
                    hintItem.dismissable = true;
                    HintPresenter.show(playerActivity, hintItem, null);
                }
            }
        });
    }
}
