package com.heinrichreimersoftware.materialintro.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.pager.PageIndicatorHideListener;
import app.ui.pager.PageIndicatorVisibilityListener;

/**
 * Stand-in of material-intro's page indicator: a dot per page of its ViewPager, the current one
 * filled; on a page change the filled dot slides to the new page. The field and method names
 * (u, B, c()) are those the app's animation listeners use.
 */
public class InkPageIndicator extends View implements ViewPager.OnPageChangeListener {
    /** True while the filled dot rests on its page; false while it slides (PageIndicatorVisibilityListener). */
    public boolean u = true;
    /** True while a page change animates (cleared by PageIndicatorHideListener). */
    public boolean B;

    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotDiameter;
    private final float gap;
    private ViewPager viewPager;
    private int pageCount;
    private int currentPage;
    private float dotPosition;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            setPageCount(viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0);
        }
    };

    public InkPageIndicator(Context context) {
        this(context, null, 0);
    }

    public InkPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InkPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Dot size, gap and colours are fixed here and the attrs go only to View, while
        // material-intro's indicator reads its dot size, gap, colours and animation time from
        // them.
        float density = context.getResources().getDisplayMetrics().density;
        dotDiameter = 8 * density;
        gap = 12 * density;
        unselectedPaint.setColor(0x8affffff);
        selectedPaint.setColor(0xffffffff);
    }

    /** Follows the pager's pages and page changes. */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        setPageCount(adapter != null ? adapter.getCount() : 0);
        currentPage = viewPager.getCurrentItem();
        c();
    }

    public void setPageIndicatorColor(int color) {
        unselectedPaint.setColor(color);
        invalidate();
    }

    public void setCurrentPageIndicatorColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    private void setPageCount(int count) {
        pageCount = count;
        requestLayout();
        c();
    }

    /** Resets the dots: the filled one on the current page. */
    public void c() {
        dotPosition = currentPage;
        invalidate();
    }

    /**
     * Empty in this stub, so the filled dot moves only once a page is selected; material-intro's
     * indicator uses the scroll offset to draw ink joining neighbouring dots while the pager is
     * dragged.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == currentPage || pageCount == 0)
            return;
        B = true;
        ValueAnimator move = ValueAnimator.ofFloat(currentPage, position);
        currentPage = position;
        move.setDuration(300);
        move.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dotPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        move.addListener(new PageIndicatorVisibilityListener(this));
        move.addListener(new PageIndicatorHideListener(this));
        move.start();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (pageCount * dotDiameter + Math.max(0, pageCount - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) dotDiameter + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = pageCount * dotDiameter + Math.max(0, pageCount - 1) * gap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = dotDiameter / 2;
        for (int i = 0; i < pageCount; i++)
            canvas.drawCircle(left + r + i * (dotDiameter + gap), cy, r, unselectedPaint);
        if (pageCount > 0) {
            float position = u ? currentPage : dotPosition;
            canvas.drawCircle(left + r + position * (dotDiameter + gap), cy, r, selectedPaint);
        }
    }
}
