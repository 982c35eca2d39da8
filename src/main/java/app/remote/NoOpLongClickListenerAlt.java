/*
 * A second long-click listener that does nothing and returns false, leaving the event unconsumed.
 */
package app.remote;

import android.view.View;

public final class NoOpLongClickListenerAlt implements android.view.View.OnLongClickListener {
	@Override
	public boolean onLongClick(final View v) {
		return false;
	}
}
