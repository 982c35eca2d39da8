/*
 * Base for RecyclerView adapters that build on BaseEpgAdapter without a cursor. The cursor query,
 * the column map and the event factory all return null, scroll positions are ignored, and the
 * empty-text resource is 0. Event identity stays overridable through isSameEvent.
 */
package app.adapters;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.list.BaseEpgAdapter;
import app.epg.list.CursorItem;
import app.model.EpgEvent;

public abstract class CursorListAdapter<V extends RecyclerView.ViewHolder> extends BaseEpgAdapter {

	public CursorListAdapter(FragmentActivity context, RecyclerView recyclerView, DiffUtil.ItemCallback diffUtil) {
		super(context, null, recyclerView, diffUtil, null, 0);
	}

	@Override
	public final EpgEvent createEvent(Cursor cursor, CursorItem columnMap) {
		return null;
	}

	@Override
	public final CursorItem getColumnMap(Cursor cursor) {
		return null;
	}

	@Override
	public final Cursor queryCursor() {
		return null;
	}

	@Override
	public final void setScrollPosition(int scrollPosition) {
	}

	@Override
	public boolean isSameEvent(EpgEvent old, EpgEvent current) {
		// Falls back to event ids when the base check fails. Two events with equal non-null ids
		// count as the same, and a null id on the old event never matches.
		if (super.isSameEvent(old, current))
			return true;

		if (old != null && current != null && old.getEventId() != null && old.getEventId().equals(current.getEventId()))
			return true;

		return false;
	}

	@Override
	public final int getEmptyTextRes() {
		return 0;
	}

}
