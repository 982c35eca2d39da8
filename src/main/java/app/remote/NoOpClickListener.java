/*
 * Click listener that ignores every click; the fragment uses it to clear a row's action.
 */
package app.remote;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
	  @Override
	  public void onClick(View v) {
	  }
	}
