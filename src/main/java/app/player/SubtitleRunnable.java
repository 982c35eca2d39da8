/*
 * Shows or hides the subtitle overlay from the text and style this object holds. run looks up both
 * views by id and hides the layout for null or blank text; otherwise it sets the text, line limit,
 * size, weight and background, then shows the layout on top.
 */
package app.player;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import de.zenrotec.dreamepg.player.R;

/** Shows a teletext subtitle text over the video in the subtitle settings; empty text hides it. */
public final class SubtitleRunnable implements Runnable {
    public final PlayerActivityBase activity;
    public final String text;
    /**
     * Set: rows are joined into one line and the view is limited to one line; not set: up to four
     * lines.
     */
    public final boolean oneLiner;
    /**
     * Size in sp, applied with COMPLEX_UNIT_SP.
     */
    public final int size;
    public final boolean background;
    public final boolean bold;

    public SubtitleRunnable(PlayerActivityBase activity, String text, boolean oneLiner, int size, boolean background, boolean bold) {
        this.activity = activity;
        this.text = text;
        this.oneLiner = oneLiner;
        this.size = size;
        this.background = background;
        this.bold = bold;
    }

    @Override
    public void run() {
        View layout = activity.findViewById(R.id.layoutSubtitles);
        TextView view = (TextView) activity.findViewById(R.id.textSubtitles);
        if (text == null || text.trim().length() == 0) {
            layout.setVisibility(View.GONE);
            return;
        }
        // One line: the rows of the page joined with blanks
        view.setText(oneLiner ? TextUtils.join(" ", text.trim().split("\\s*\n\\s*")) : text.trim());
        view.setMaxLines(oneLiner ? 1 : 4);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        view.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        // 0xAA000000 is black with alpha 0xAA, about two thirds opaque.
        view.setBackgroundColor(background ? 0xAA000000 : Color.TRANSPARENT);
        layout.setVisibility(View.VISIBLE);
        // Raises the layout above its siblings in the same parent, such as the video surfaces.
        layout.bringToFront();
    }
}
