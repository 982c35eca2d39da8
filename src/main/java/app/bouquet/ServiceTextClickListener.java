package app.bouquet;

import android.view.View;

import app.data.EventDetailFragment;
import app.movie.MovieAdapter;
import app.model.EpgEvent;

/**
 * Click listener picked by kind: 1 shows the following event of the list in the details (the
 * "next" title), 2 opens the virtual folder of a grouped recording (its count badge).
 */
public final class ServiceTextClickListener implements View.OnClickListener {
    public final Object owner;
    public final EpgEvent event;
    public final int kind;

    public ServiceTextClickListener(Object owner, EpgEvent event, int kind) {
        this.owner = owner;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 1) {
            ((EventDetailFragment) owner).showPreviousEvent(event);
        } else {
            MovieAdapter adapter = (MovieAdapter) owner;
            adapter.clearSelection();
            adapter.openEvent(event);
        }
    }
}
