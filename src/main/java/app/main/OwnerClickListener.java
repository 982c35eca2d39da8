/*
 * Whichever view is clicked, the owning VideoWindow plays the previous service.
 */
package app.main;

import android.view.View;

public final class OwnerClickListener implements View.OnClickListener {
    public final VideoWindow owner;

    public OwnerClickListener(VideoWindow owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.playPreviousService();
    }
}
