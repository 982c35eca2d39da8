package app.tip;

import android.view.View;

/**
 * A hint pointing at a view: HintPresenter shows it just below the anchor.
 */
public class TipView extends HintItem {
    public final View anchor;

    public TipView(View anchor, String title, String message) {
        super(title, message);
        this.anchor = anchor;
    }
}
