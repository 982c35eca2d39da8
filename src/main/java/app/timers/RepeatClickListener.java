/*
 * Handles taps on the repeat field by passing its value and label lists to the screen's
 * showChoiceDialog, aimed at textViewRepeat. The last argument is 1 here, while the tags field
 * passes 0.
 */
package app.timers;

import android.view.View;

import de.zenrotec.dreamepg.player.R;

import java.util.ArrayList;
import java.util.List;

public final class RepeatClickListener implements View.OnClickListener {
    public final NavigationRequest screen;
    public final List values;
    public final List labels;

    public RepeatClickListener(final NavigationRequest screen, final ArrayList values, final ArrayList labels) {
        this.screen = screen;
        this.values = values;
        this.labels = labels;
    }

    @Override
    public void onClick(final View view) {
        this.screen.showChoiceDialog(R.id.textViewRepeat, this.values, this.labels, 1);
    }
}
