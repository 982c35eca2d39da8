/*
 * Draws up to five page titles from the attached pager's adapter, centred on the current page,
 * plus a fixed underline in the selected colour. The pager drives the strip through the three
 * OnPageChangeListener callbacks, which update currentPage and pageOffset. onDraw only reads those
 * two fields, and draws nothing until setViewPager has supplied a pager with a non-empty adapter.
 * onTouchEvent turns taps into page moves or the center callback. While restoring is set,
 * callbacks still move the strip but are not forwarded.
 */
package de.zenrotec.dreamepg.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.zenrotec.dreamepg.player.R;

/**
 * Title strip above a ViewPager: the current page's title in the middle, its neighbours at the
 * sides, sliding with the pager. A tap on a side title moves one page, a tap on the middle title
 * goes to the center item listener. Page changes are passed on to the listener set with
 * setOnPageChangeListener, except while the pager restores its state (restoring).
 */
public class CustomTitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /** Called for a tap on the title of the current page. */
    public interface OnCenterItemClickListener {
        void onCenterItemClick(int position);
    }

    /**
     * Set while the pager's saved state is restored; page changes are then not passed on. The
     * hosting fragment clears it once its view is back (onStart, onViewStateRestored).
     */
    public boolean restoring;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private OnCenterItemClickListener centerItemClickListener;
    /**
     * Page whose title sits in the middle slot; during a drag it is the left page of the visible
     * pair, as reported by onPageScrolled.
     */
    private int currentPage;
    /**
     * Fraction from 0 to 1 of the way from currentPage toward the next page; it shifts every title
     * left by that many slots.
     */
    private float pageOffset;
    /**
     * In dp; converted in onMeasure.
     */
    private int additionalHeight;
    private boolean detailMode;
    /**
     * Tablets lay out four title slots across the width instead of three.
     */
    private boolean tablet;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private int textColor;
    private int selectedColor;

    public CustomTitlePageIndicator(Context context) {
        this(context, null);
    }

    public CustomTitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Theme colours, with the fallback used when the theme does not define the attribute.
        textColor = resolveColor(R.attr.colorTextMain, 0xFF212121);
        selectedColor = resolveColor(R.attr.colorPrimary, 0xFF3F51B5);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        linePaint.setStrokeWidth(dp(3));
    }

    private int resolveColor(int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(attr, value, true)) {
            return value.data;
        }
        return fallback;
    }

    private int dp(int value) {
        // Rounds to whole pixels, e.g. dp(3) at density 2.625 gives round(7.875) = 8.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        // Re-setting the same pager would otherwise register this view as its listener a second
        // time.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            // Detach from the old pager so its scrolling no longer moves this strip.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            currentPage = pager.getCurrentItem();
        }
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        listener = pageChangeListener;
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener centerListener) {
        centerItemClickListener = centerListener;
    }

    /** Moves the pager (and with it this strip) to the page. */
    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // Set directly as well, so the strip shows the page even without a pager or before the
        // pager's callbacks arrive.
        currentPage = item;
        invalidate();
    }

    /** Extra height in dp below the titles. */
    public void setAdditionalHeight(int heightDp) {
        additionalHeight = heightDp;
        requestLayout();
    }

    /** The details pager shows its titles in bold. */
    public void setDetailMode(boolean detail) {
        detailMode = detail;
        textPaint.setTypeface(detail ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        invalidate();
    }

    public void setCustomSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    /** Tablets get larger titles. */
    public void setTablet(boolean isTablet) {
        tablet = isTablet;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, isTablet ? 18 : 15, getResources().getDisplayMetrics()));
        requestLayout();
    }

    private CharSequence titleAt(PagerAdapter adapter, int position) {
        // Positions outside the adapter give null, which onDraw skips; a null title from the
        // adapter becomes an empty string.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return null;
        }
        CharSequence title = adapter.getPageTitle(position);
        return title != null ? title : "";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // One text line plus 8dp above and below, the extra height and padding; resolveSize then
        // honours an exact or at-most parent spec.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + dp(16) + dp(additionalHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        float width = getWidth();
        // Width per title, e.g. 1080px on a phone gives 360px slots.
        float slot = width / (tablet ? 4f : 3f);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The ascent is negative, so subtracting it puts the baseline one text ascent below the
        // 8dp top margin.
        float baseline = getPaddingTop() + dp(8) - metrics.ascent;
        // With width 1080, slot 360 and offset 0.25, the centre title sits at 540 − 90 = 450 while
        // the next one slides in at 810.
        float center = width / 2f - pageOffset * slot;
        // Two titles on each side so that the title entering from the right during a drag is
        // already drawn.
        for (int delta = -2; delta <= 2; delta++) {
            CharSequence title = titleAt(adapter, currentPage + delta);
            if (title == null) {
                continue;
            }
            float x = center + delta * slot;
            // The current title stays highlighted until the drag is halfway; from offset 0.5 on,
            // the next page's title takes the colour.
            boolean selected = delta == 0 && pageOffset < 0.5f || delta == 1 && pageOffset >= 0.5f;
            textPaint.setColor(selected ? selectedColor : textColor);
            // Alpha is set after the colour because setColor replaces it; unselected titles are
            // drawn at about 59% opacity.
            textPaint.setAlpha(selected ? 255 : 150);
            // Leaves a 4dp gap on each side of the slot.
            String text = ellipsize(title.toString(), slot - dp(8));
            canvas.drawText(text, x, baseline, textPaint);
        }
        linePaint.setColor(selectedColor);
        float lineY = getHeight() - dp(2);
        // The underline does not move with scrolling: it spans two thirds of a slot, centred, 2dp
        // above the bottom.
        canvas.drawLine(width / 2f - slot / 3f, lineY, width / 2f + slot / 3f, lineY, linePaint);
    }

    private String ellipsize(String text, float maxWidth) {
        if (textPaint.measureText(text) <= maxWidth) {
            return text;
        }
        int end = text.length();
        // Drops characters from the end until text plus ellipsis fits, but always keeps one
        // character even when that still overflows.
        while (end > 1 && textPaint.measureText(text, 0, end) + textPaint.measureText("…") > maxWidth) {
            end--;
        }
        return text.substring(0, end) + "…";
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Consuming DOWN is what makes the view receive the matching UP.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Taps are split into thirds of the width even on tablets, where four slots are drawn.
            float third = getWidth() / 3f;
            int count = viewPager.getAdapter().getCount();
            // A tap in the left third on the first page, or the right third on the last, moves
            // nothing but still counts as a click.
            if (event.getX() < third && currentPage > 0) {
                viewPager.setCurrentItem(currentPage - 1);
            } else if (event.getX() > 2 * third && currentPage < count - 1) {
                viewPager.setCurrentItem(currentPage + 1);
            } else if (event.getX() >= third && event.getX() <= 2 * third && centerItemClickListener != null) {
                centerItemClickListener.onCenterItemClick(currentPage);
            }
            performClick();
            return true;
        }
        // MOVE and CANCEL are not consumed.
        return false;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Following every scroll step keeps the centre title tracking the pager during a drag.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null && !restoring) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selection can be reported mid-drag; the page is only adopted when no offset is pending,
        // otherwise scrolling or idle sets it.
        if (pageOffset == 0f) {
            currentPage = position;
        }
        invalidate();
        if (listener != null && !restoring) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            // When the pager comes to rest, snap to its final item and clear any fractional offset
            // left by the last scroll step.
            currentPage = viewPager.getCurrentItem();
            pageOffset = 0f;
            invalidate();
        }
        if (listener != null && !restoring) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Set before the superclass restore so callbacks fired by it are not forwarded.
        restoring = true;
        super.onRestoreInstanceState(state);
        // The restore pass ends with this message loop turn at the latest.
        post(new Runnable() {
            @Override
            public void run() {
                restoring = false;
            }
        });
    }
}
