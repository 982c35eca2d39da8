/*
 * Draws the theme's list divider under each RecyclerView item, or at its right edge in horizontal
 * orientation. getItemOffsets reserves room for the divider's intrinsic size, and onDraw paints
 * the divider inside that room, shifted by each child's translation so it follows item animations.
 * The constructor always sets vertical orientation.
 */
package app.epg.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Simple divider for RecyclerView
 */
public final class DividerItemDecoration2 extends RecyclerView.ItemDecoration {
    public static final int[] ATTRS = {android.R.attr.listDivider};
    public final Rect bounds = new Rect();
    /**
     * Null when the theme has no list divider; then no space is reserved and nothing is drawn.
     */
    public Drawable divider;
    /**
     * Only vertical is set here; the horizontal branches run only if the field is changed from
     * outside.
     */
    public int orientation;

    public DividerItemDecoration2(Context context) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        orientation = LinearLayoutManager.VERTICAL;
    }

    /**
     * Example: a divider 2 high gives every item 2 extra at the bottom in vertical orientation.
     */
    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                     @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public final void onDraw(@NonNull Canvas c, RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            c.save();
            int left, right;
            // With clipToPadding, dividers span only the area inside the padding and are clipped
            // to it.
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // Children tagged MARKER get no line drawn, but getItemOffsets still reserves the
                // space below them.
                if (!"MARKER".equals(child.getTag())) {
                    parent.getDecoratedBoundsWithMargins(child, bounds);
                    int bottom = bounds.bottom + Math.round(child.getTranslationY());
                    // Example: bounds.bottom 200 and a divider 2 high place it from 198 to 200,
                    // inside the reserved offset.
                    int top = bottom - divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
            // restore undoes the clip so later drawing is not limited by it.
            c.restore();
        } else {
            c.save();
            int top, bottom;
            if (parent.getClipToPadding()) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                c.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                top = 0;
                bottom = parent.getHeight();
            }
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // Unlike the vertical branch, no MARKER children are skipped here.
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
                int right = bounds.right + Math.round(child.getTranslationX());
                int left = right - divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            c.restore();
        }
    }
}
