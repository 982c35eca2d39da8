package app.bouquet;

import android.view.View;

import app.data.EventDetailFragment;
import app.epg.list.BaseEpgAdapter;
import app.epg.search.PagerState;
import app.main.MainActivity;
import app.model.EpgEvent;

/**
 * Click listener picked by kind: 1 shows the following event of the list in the details (the
 * "next" arrow), 2 searches the recordings for the event's title (the movie icon of a list row).
 */
public final class ServiceRowClickListener implements View.OnClickListener {
    public final Object owner;
    public final EpgEvent event;
    public final int kind;

    public ServiceRowClickListener(Object owner, EpgEvent event, int kind) {
        this.owner = owner;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 1) {
            // showPreviousEvent moves to the list's next event, like a swipe to the left
            ((EventDetailFragment) owner).showPreviousEvent(event);
        } else {
            BaseEpgAdapter<?> adapter = (BaseEpgAdapter<?>) owner;
            adapter.clearSelection();
            if (adapter.activity instanceof MainActivity) {
                PagerState.selectedMode = 2;
                ((MainActivity) adapter.activity).showSearchFragment(2, event.getTitle());
            }
        }
    }
}
