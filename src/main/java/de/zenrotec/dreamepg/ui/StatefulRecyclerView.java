/*
 * Saves and restores the layout manager state (such as the scroll position) in two places: the
 * instance-state Bundle and the static savedStates map, keyed by getUniqueId. onSaveInstanceState
 * writes both. onRestoreInstanceState keeps the Bundle copy in layoutManagerState, and setAdapter
 * applies it, or else the map entry, once an adapter is attached. A layout manager must already be
 * set when setAdapter runs, because without one nothing is restored.
 */
package de.zenrotec.dreamepg.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.list.EpgPage;

import java.util.HashMap;

/*
 * RecyclerView that keeps the state of its layout manager (e.g. the scroll position),
 * both in the saved instance state and in a static map keyed by adapter and view id.
 */
public final class StatefulRecyclerView extends RecyclerView {

	/**
	 * Shared by every instance and not cleared by this class. A state saved under a key outlives
	 * the view and is reapplied to any later view that produces the same key.
	 */
	public static final HashMap savedStates = new HashMap();
	public boolean saveStateEnabled = true;
	/**
	 * Set by onRestoreInstanceState and reset to null by the next setAdapter call that sees it.
	 */
	public Parcelable layoutManagerState;

	public StatefulRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		if (saveStateEnabled) {
			getUniqueId();
			bundle.putParcelable("super-state", super.onSaveInstanceState());
			if (getLayoutManager() != null) {
				HashMap hashMap = savedStates;
				hashMap.put(getUniqueId(), getLayoutManager().onSaveInstanceState());
				bundle.putParcelable("layout-manager-state", (Parcelable) hashMap.get(getUniqueId()));
			}
		} else {
			super.onSaveInstanceState();
		}
		return bundle;
	}

	@Override
	public final void onRestoreInstanceState(Parcelable parcelable) {
		if (parcelable instanceof Bundle) {
			Bundle bundle = (Bundle) parcelable;
			if (saveStateEnabled) {
				// When saving is disabled, the layout state is ignored, but the super state is
				// still unwrapped so the base class gets its own data.
				layoutManagerState = bundle.getParcelable("layout-manager-state");
			}
			parcelable = bundle.getParcelable("super-state");
		}

		// A parcelable that is not a Bundle is passed to the base class unchanged.
		super.onRestoreInstanceState(parcelable);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		super.setAdapter(adapter);
		if (saveStateEnabled) {
			if (layoutManagerState != null) {
				if (this.getLayoutManager() != null) {
					this.getLayoutManager().onRestoreInstanceState(layoutManagerState);
				}

				// Cleared even when no layout manager exists, so later setAdapter calls fall back
				// to the static map instead of reapplying this state.
				layoutManagerState = null;
			} else {
				HashMap hashMap = savedStates;
				if (hashMap.get(this.getUniqueId()) != null) {
					this.getUniqueId();
					if (this.getLayoutManager() != null) {
						this.getLayoutManager().onRestoreInstanceState((Parcelable) hashMap.get(this.getUniqueId()));
					}
				}
			}
		}

	}

	private String getUniqueId() {
		if (this.getAdapter() != null) {
			// The adapter must be an EpgPage, otherwise the cast throws ClassCastException.
			// Example: selected name "News" and view id 42 give the key "News_42".
			return ((EpgPage) this.getAdapter()).getSelectedName() + "_" + this.getId();
		} else {
			this.getId();
			// Without an adapter, the key is "StatefulRecyclerView_" plus the view id, e.g.
			// "StatefulRecyclerView_42".
			return "StatefulRecyclerView_" + this.getId();
		}
	}

	/**
	 * Affects only later save, restore and setAdapter calls.
	 */
	public void setSaveState(boolean enabled) {
		saveStateEnabled = enabled;
	}
}
