/*
 * Sends each click on its view to playNextService on the panel given at construction.
 */
package app.main;

import android.view.View;

public final class ClickForwarder implements View.OnClickListener {
    public final VideoWindow panel;

    public ClickForwarder(VideoWindow panel) {
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        panel.playNextService();
    }

}
