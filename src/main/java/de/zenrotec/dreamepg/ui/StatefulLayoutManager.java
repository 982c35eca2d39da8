package de.zenrotec.dreamepg.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager that can be given a row (and pixel offset) to land on at its next
 * layout, even when the list has not been laid out or filled yet.
 */
public class StatefulLayoutManager extends LinearLayoutManager {
    /** Row to scroll to at the next layout that has that many rows, or -1 for none. */
    public int pendingPosition = -1;
    public int pendingOffset = 0;

    public StatefulLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (pendingPosition >= 0 && pendingPosition < state.getItemCount()) {
            scrollToPositionWithOffset(pendingPosition, pendingOffset);
            pendingPosition = -1;
            pendingOffset = 0;
        }
        super.onLayoutChildren(recycler, state);
    }
}
