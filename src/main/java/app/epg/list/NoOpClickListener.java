/*
 * Click listener that ignores every click; setting it still makes a view clickable.
 */
package app.epg.list;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public NoOpClickListener() {
    }

    @Override
    public final void onClick(View view) {
    }
}
