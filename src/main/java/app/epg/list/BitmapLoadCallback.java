/*
 * Handles the result of a Glide picon request for a row of BaseEpgAdapter. On success it shows the
 * image button and, when clickable, routes its tap and long press to the owner's handleClick
 * through RecordTapListener and RecordLongPressListener. It sizes the views from
 * owner.piconBaseWidth plus the wide or narrow extra width. Unless a picon download is running, it
 * renders the drawable into a bitmap and saves it in the database under cacheKey. On failure it
 * falls back to a text button or a resized image button, and both callbacks return false.
 */
package app.epg.list;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import app.database.DatabaseHelper;
import app.epg.AppController;
import app.model.EpgEvent;
import app.task.PiconDownloadTask;

public final class BitmapLoadCallback implements RequestListener<Drawable> {
    public final BaseEpgAdapter owner;
    public final TextView titleView;
    public final ImageButton imageButton;
    public final String text;
    public final Button button;
    /**
     * Extra widths added to owner.piconBaseWidth. On success the large-picon setting picks one, on
     * failure owner.fixedPiconWidth does.
     */
    public final int wideWidth;
    public final int narrowWidth;
    /**
     * Click handlers are attached only when true.
     */
    public final boolean clickable;
    /**
     * Key under which the rendered picon is saved; the click listeners do nothing while it is
     * null.
     */
    public final String cacheKey;
    public final EpgEvent item;
    public final TextView labelView;

    public BitmapLoadCallback(BaseEpgAdapter owner, String key, ImageButton imageButton,
                       String text, Button button, int wideWidth, int narrowWidth,
                       boolean clickable, String cacheKey, EpgEvent item, TextView labelView) {
        this.owner = owner;
        this.imageButton = imageButton;
        this.titleView = null;
        this.text = text;
        this.button = button;
        this.wideWidth = wideWidth;
        this.narrowWidth = narrowWidth;
        this.clickable = clickable;
        this.cacheKey = cacheKey;
        this.item = item;
        this.labelView = labelView;
    }

    @Override
    public final boolean onResourceReady(Drawable obj, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) obj;
        imageButton.setVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        if (clickable) {
            imageButton.setOnClickListener(new RecordTapListener(this));
            imageButton.setOnLongClickListener(new RecordLongPressListener(this));
        }
        // The label is recoloured with owner.piconTextColor only when owner.piconBackground equals
        // 2.
        if (labelView != null && owner.piconBackground == 2) {
            labelView.setTextColor(owner.piconTextColor);
        }
        // Example: with large picons on, piconBaseWidth 60 and wideWidth 40 give the image button
        // and label a width of 100; otherwise narrowWidth is added instead.
        if (AppController.getInstance(owner.activity).shouldUseLargePicons()) {
            imageButton.getLayoutParams().width = owner.piconBaseWidth + wideWidth;
            if (labelView != null) {
                labelView.getLayoutParams().width = owner.piconBaseWidth + wideWidth;
            }
            if (titleView != null) {
                titleView.getLayoutParams().width = owner.piconBaseWidth + wideWidth;
            }
        } else {
            imageButton.getLayoutParams().width = owner.piconBaseWidth + narrowWidth;
            if (labelView != null) {
                labelView.getLayoutParams().width = owner.piconBaseWidth + narrowWidth;
            }
            if (titleView != null) {
                titleView.getLayoutParams().width = owner.piconBaseWidth + narrowWidth;
            }
        }
        // No bitmap is saved while PiconDownloadTask.downloading is set.
        if (!PiconDownloadTask.downloading) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // Drawables without an intrinsic size report -1, and createBitmap rejects sizes of
            // zero or less, so those are skipped.
            if (width > 0 && height > 0) {
                DatabaseHelper db = AppController.getInstance(owner.activity).database;
                String cacheKey = this.cacheKey;
                AppController.getInstance(owner.activity);
                // Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, which keeps
                // transparency, before storing it.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
                db.savePicon(cacheKey, bitmap, false);
            }
        }
        // Glide still puts the picon into the view
        return false;
    }

    /**
     * With a button, the button shows the text in place of the picon and takes the handlers when
     * clickable. With neither titleView nor button, imageButton is made visible and sized by
     * owner.fixedPiconWidth rather than the large-picon setting.
     */
    @Override
    public final boolean onLoadFailed(@Nullable GlideException volleyError, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (titleView != null) {
            imageButton.setVisibility(View.GONE);
            String str = text;
            View button = this.button;
            TextView titleView = this.titleView;
            if (titleView != null) {
                titleView.setText(BaseEpgAdapter.getShortCode(str));
                titleView.setVisibility(View.VISIBLE);
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
                if (owner.fixedPiconWidth) {
                    titleView.getLayoutParams().width = owner.piconBaseWidth + wideWidth;
                } else {
                    titleView.getLayoutParams().width = owner.piconBaseWidth + narrowWidth;
                }
            }
            if (owner.fixedPiconWidth) {
                this.titleView.getLayoutParams().width = owner.piconBaseWidth + wideWidth;
            } else {
                this.titleView.getLayoutParams().width = owner.piconBaseWidth + narrowWidth;
            }
        } else if (button != null) {
            // The button shows the full text, not the short code. Its handlers reach handleClick
            // through RecordClickListener and RecordLongClickListener.
            imageButton.setVisibility(View.GONE);
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            if (clickable) {
                button.setOnClickListener(new RecordClickListener(this));
                button.setOnLongClickListener(new RecordLongClickListener(this));
            }
        } else {
            imageButton.setVisibility(View.VISIBLE);
            if (owner.fixedPiconWidth) {
                imageButton.getLayoutParams().width = owner.piconBaseWidth + wideWidth;
            } else {
                imageButton.getLayoutParams().width = owner.piconBaseWidth + narrowWidth;
            }
        }
        // Returning false lets Glide go on with its own failure handling on the target.
        return false;
    }
}
