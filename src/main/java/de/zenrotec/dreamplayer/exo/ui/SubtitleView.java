/*
 * Keeps a private copy of the current cues and draws them each onDraw, so setCues only needs to
 * invalidate. The two applyUserDefault methods read the system CaptioningManager into the colour,
 * typeface and font-scale fields, falling back to white text on translucent black at scale 1 when
 * captions are off. Text cues stack upward from 92% of the view height, last line lowest. Bitmap
 * cues are placed from their fractional position, line, size and bitmapHeight.
 */
package de.zenrotec.dreamplayer.exo.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.CaptioningManager;

import com.google.android.exoplayer2.text.Cue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws ExoPlayer's subtitle cues over the video: text cues as centred lines near the bottom, on a
 * background box, in the user's caption style and size; bitmap cues (DVB subtitles) at their place.
 */
public final class SubtitleView extends View {
    /** Text height as a fraction of the view's height, before the user's font scale. */
    public static final float DEFAULT_TEXT_SIZE_FRACTION = 0.0533f;

    /**
     * Never null: setCues replaces a null list with the empty list.
     */
    public List<Cue> cues = Collections.emptyList();
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint boxPaint = new Paint();
    public int foregroundColor = Color.WHITE;
    /**
     * Black with alpha 0x99, about 60% opacity.
     */
    public int backgroundColor = 0x99000000;
    public float fontScale = 1f;

    public SubtitleView(Context context) {
        super(context);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCues(List<Cue> cues) {
        // Copied, so later changes to the caller's list do not alter what is drawn.
        this.cues = cues != null ? new ArrayList<>(cues) : Collections.<Cue>emptyList();
        invalidate();
    }

    /** Colours and typeface from the system caption settings, when the user turned captions on. */
    public void applyUserDefaultStyle() {
        CaptioningManager manager = (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
        // With captions off or no manager, the defaults are restored rather than the previous
        // style kept.
        if (manager != null && manager.isEnabled()) {
            CaptioningManager.CaptionStyle style = manager.getUserStyle();
            foregroundColor = style.foregroundColor;
            backgroundColor = style.backgroundColor;
            textPaint.setTypeface(style.getTypeface() != null ? style.getTypeface() : Typeface.DEFAULT);
        } else {
            foregroundColor = Color.WHITE;
            backgroundColor = 0x99000000;
            textPaint.setTypeface(Typeface.DEFAULT);
        }
        invalidate();
    }

    /** Text size scaled by the system caption font scale. */
    public void applyUserDefaultTextSize() {
        CaptioningManager manager = (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
        fontScale = manager != null && manager.isEnabled() ? manager.getFontScale() : 1f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Nothing to draw before the view has been laid out.
        if (width == 0 || height == 0)
            return;
        // For a 1080px tall view this is 57.6px at scale 1 and 86.4px at scale 1.5.
        float textSize = height * DEFAULT_TEXT_SIZE_FRACTION * fontScale;
        textPaint.setTextSize(textSize);
        textPaint.setColor(foregroundColor);
        boxPaint.setColor(backgroundColor);
        // Shared by all text cues, so each later cue stacks above the earlier ones.
        float bottom = height * 0.92f;
        for (Cue cue : cues) {
            if (cue.bitmap != null) {
                // Fractions of the view size; without a line, the bitmap's own pixel height is
                // placed against the bottom edge.
                float left = cue.position != Cue.DIMEN_UNSET ? cue.position * width : 0;
                float top = cue.line != Cue.DIMEN_UNSET ? (float) cue.line * height : height - cue.bitmap.getHeight();
                float w = cue.size != Cue.DIMEN_UNSET ? cue.size * width : cue.bitmap.getWidth();
                // Without a fractional height the bitmap keeps its aspect ratio, e.g. width 960
                // and a 720×100 bitmap give 133.3.
                float h = cue.bitmapHeight != Cue.DIMEN_UNSET ? cue.bitmapHeight * height : w * cue.bitmap.getHeight() / cue.bitmap.getWidth();
                canvas.drawBitmap(cue.bitmap, null, new RectF(left, top, left + w, top + h), null);
            } else if (!TextUtils.isEmpty(cue.text)) {
                String[] lines = cue.text.toString().split("\n");
                // Drawn from the last line upward, so the cue's first line ends up on top.
                for (int i = lines.length - 1; i >= 0; i--) {
                    String line = lines[i];
                    float lineWidth = textPaint.measureText(line);
                    float x = (width - lineWidth) / 2;
                    Rect bounds = new Rect();
                    // The descent of "Ay" lifts the baseline so descenders stay inside the box.
                    textPaint.getTextBounds("Ay", 0, 2, bounds);
                    float pad = textSize * 0.15f;
                    // Box padding is 15% of the text size on every side, so each box is textSize +
                    // 2·pad tall.
                    canvas.drawRect(x - pad, bottom - textSize - pad, x + lineWidth + pad, bottom + pad, boxPaint);
                    canvas.drawText(line, x, bottom - bounds.bottom, textPaint);
                    // Moving up by exactly one box height makes the boxes of consecutive lines
                    // touch.
                    bottom -= textSize + 2 * pad;
                }
            }
        }
    }
}
