/*
 * On a successful picon load, it routes the image button's tap and long press to the owner's
 * onPiconClick through ChannelTapListener and ChannelLongPressListener. It also recolours the
 * label for one background mode and sets image button and label widths from owner.iconWidth plus
 * the wide or narrow extra. On failure only the fallback button's handlers, or the image button's
 * visibility and width, change. Neither callback saves the image, and both return false.
 */
package app.epg.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.epg.AppController;
import app.model.EpgEvent;

// Callback of a picon image request for a row of EventCursorAdapter.
public final class LogoLoadCallback
        implements RequestListener<Drawable> {

    public final EventCursorAdapter owner;
    /**
     * Picon key passed to onPiconClick; the click listeners do nothing while it is null.
     */
    public final String key;
    public final Button button;
    public final ImageButton imageButton;
    /**
     * Extra widths added to owner.iconWidth. On success the large-picon setting picks one, on
     * failure owner.useWideLayout does.
     */
    public final int wideWidth;
    public final int narrowWidth;
    /**
     * Click handlers are attached only when true.
     */
    public final boolean clickable;
    public final EpgEvent item;
    public final TextView label;

    public LogoLoadCallback(EventCursorAdapter owner, String key, Button button,
                     ImageButton imageButton, int wideWidth, int narrowWidth,
                     boolean clickable, EpgEvent item, String text, TextView label) {
        this.owner = owner;
        this.key = key;
        this.button = button;
        this.imageButton = imageButton;
        this.wideWidth = wideWidth;
        this.narrowWidth = narrowWidth;
        this.clickable = clickable;
        this.item = item;
        this.label = label;
    }

    @Override
    public final boolean onResourceReady(Drawable obj, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) obj;
        if (clickable) {
            imageButton.setOnClickListener(new ChannelTapListener(this));
            imageButton.setOnLongClickListener(new ChannelLongPressListener(this));
        }
        // The label is recoloured with owner.piconTextDark only when owner.piconBackground equals
        // 2.
        if (label != null && owner.piconBackground == 2) {
            label.setTextColor(owner.piconTextDark);
        }
        // Example: with large picons on, iconWidth 60 and wideWidth 40 give a width of 100;
        // otherwise narrowWidth is added.
        if (AppController.getInstance(owner.context).shouldUseLargePicons()) {
            imageButton.getLayoutParams().width = owner.iconWidth + wideWidth;
            if (label != null) {
                label.getLayoutParams().width = wideWidth + owner.iconWidth;
            }
        } else {
            imageButton.getLayoutParams().width = owner.iconWidth + narrowWidth;
            if (label != null) {
                label.getLayoutParams().width = owner.iconWidth + narrowWidth;
            }
        }
        // Glide still puts the picon into the view
        return false;
    }

    /**
     * With a button, the button takes the handlers when clickable. Otherwise imageButton is shown
     * and sized by owner.useWideLayout rather than the large-picon setting.
     */
    @Override
    public final boolean onLoadFailed(@Nullable GlideException volleyError, Object model, Target<Drawable> target, boolean isFirstResource) {
        // The button keeps its current text and visibility; only its handlers are set.
        if (button != null) {
            if (clickable) {
                button.setOnClickListener(new ChannelClickListener(this));
                button.setOnLongClickListener(new ChannelLongClickListener(this));
            }
        } else {
            imageButton.setVisibility(View.VISIBLE);
            if (owner.useWideLayout) {
                imageButton.getLayoutParams().width = owner.iconWidth + wideWidth;
            } else {
                imageButton.getLayoutParams().width = owner.iconWidth + narrowWidth;
            }
        }
        // Returning false lets Glide go on with its own failure handling.
        return false;
    }
}
