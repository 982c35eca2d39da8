/*
 * Long-click listener that does nothing and returns false, so the event is not consumed.
 */
package app.remote;

import android.view.View;

public final class NoOpLongClickListener implements View.OnLongClickListener {
	  @Override
	  public boolean onLongClick(final View v) {
	    return false;

	  }
	}
