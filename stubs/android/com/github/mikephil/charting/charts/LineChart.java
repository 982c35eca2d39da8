/*
 * Draws each data set as a polyline scaled between the left axis's minimum and maximum. The plot
 * shows a window of visibleCount x indices that starts at firstVisibleX, which onDraw clamps on
 * every draw. A drag moves that window by the finger's movement divided by the width of one index,
 * and touchX holds the last x position between events.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stand-in of MPAndroidChart's line chart: a plain View that draws its lines over a window of x
 * indices, with y labels and grid, x labels, legend and description. With touch and drag on, a
 * horizontal drag moves the window; it neither zooms nor highlights.
 */
public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;
    private String description = "";
    private String noDataText = "No chart data available.";
    private float descriptionTextSize = 12f;
    private int descriptionColor = Color.BLACK;
    private boolean touchEnabled = true, dragEnabled = true, scaleEnabled = true, pinchZoom, highlightEnabled = true;
    private boolean drawGridBackground = true;
    private float visibleXRangeMaximum;
    private float firstVisibleX;
    private float touchX;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Call after entries were added to the data; redraws. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
        invalidate();
    }

    /** Text size in dp. */
    public void setDescriptionTextSize(float size) {
        this.descriptionTextSize = size;
    }

    public void setDescriptionColor(int color) {
        this.descriptionColor = color;
    }

    public void setNoDataText(String text) {
        this.noDataText = text != null ? text : "";
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /** Kept for the callers; this chart does not zoom. */
    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    /** Kept for the callers; this chart does not zoom. */
    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /** Kept for the callers; this chart does not highlight. */
    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
    }

    /** Fills the plot area with a light grey. */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /** Shows at most this many x indices at once (0: all). */
    public void setVisibleXRangeMaximum(float range) {
        this.visibleXRangeMaximum = range;
        invalidate();
    }

    /** Scrolls so the window starts at this x index. */
    public void moveViewToX(float x) {
        this.firstVisibleX = x;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !dragEnabled || data == null)
            return false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging is handled here directly; MPAndroidChart's chart passes touches to its own
            // touch listener, which also handles fling, double-tap zoom and taps.
            float perIndex = getWidth() / Math.max(1f, visibleCount(xCount()));
            firstVisibleX -= (event.getX() - touchX) / perIndex;
            invalidate();
        }
        touchX = event.getX();
        return true;
    }

    private int xCount() {
        int count = data.getXValCount();
        for (LineDataSet set : data.getDataSets())
            for (Entry e : set.getEntries())
                count = Math.max(count, e.getXIndex() + 1);
        return count;
    }

    private float visibleCount(int count) {
        return visibleXRangeMaximum > 0 ? Math.min(count, visibleXRangeMaximum) : count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float text = 10 * dp;
        paint.setTextSize(text);
        paint.setStyle(Paint.Style.FILL);
        int count = data == null ? 0 : xCount();
        if (count == 0) {
            paint.setColor(descriptionColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets())
            for (Entry e : set.getEntries()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        if (min > max) {
            min = 0;
            max = 1;
        }
        float yMin = axisLeft.getAxisMinimum(min), yMax = axisLeft.getAxisMaximum(max);
        if (yMax <= yMin)
            yMax = yMin + 1;
        float visible = visibleCount(count);
        firstVisibleX = Math.max(0, Math.min(firstVisibleX, count - visible));
        float left = 8 * dp + (axisLeft.isEnabled() ? paint.measureText(label(yMax)) + 4 * dp : 0);
        float right = getWidth() - 8 * dp - (axisRight.isEnabled() ? paint.measureText(label(yMax)) + 4 * dp : 0);
        float top = 8 * dp;
        float bottom = getHeight() - 8 * dp - (legend.isEnabled() ? text * 2 : 0) - (xAxis.isEnabled() ? text * 1.5f : 0);
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        for (int i = 0; i <= 4; i++) {
            float v = yMin + (yMax - yMin) * i / 4;
            float y = bottom - (bottom - top) * i / 4;
            paint.setColor(Color.LTGRAY);
            if (axisLeft.isDrawGridLinesEnabled())
                canvas.drawLine(left, y, right, y, paint);
            drawAxisText(canvas, axisLeft, label(v), left - 4 * dp, y + text / 3, Paint.Align.RIGHT);
            drawAxisText(canvas, axisRight, label(v), right + 4 * dp, y + text / 3, Paint.Align.LEFT);
        }
        float step = (right - left) / Math.max(1f, visible - 1);
        if (xAxis.isEnabled())
            for (int i = (int) Math.ceil(firstVisibleX); i < Math.min(data.getXValCount(), firstVisibleX + visible); i += xAxis.getSpaceBetweenLabels() + 1) {
                float x = left + (i - firstVisibleX) * step;
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(x, top, x, bottom, paint);
                }
                Paint.Align align = !xAxis.isAvoidFirstLastClippingEnabled() ? Paint.Align.CENTER
                        : x - left < 20 * dp ? Paint.Align.LEFT : right - x < 20 * dp ? Paint.Align.RIGHT : Paint.Align.CENTER;
                drawAxisText(canvas, xAxis, data.getXVals().get(i), x, bottom + text * 1.3f, align);
            }
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            boolean started = false;
            for (Entry e : set.getEntries()) {
                float x = left + (e.getXIndex() - firstVisibleX) * step;
                float y = bottom - (e.getVal() - yMin) / (yMax - yMin) * (bottom - top);
                if (started)
                    path.lineTo(x, y);
                else
                    path.moveTo(x, y);
                started = true;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * dp);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            // Only the last entry of each set gets a value label, and no entry gets a circle;
            // MPAndroidChart's LineDataSet draws a circle and a value at every entry unless these
            // are turned off.
            if (set.getEntryCount() > 0) {
                Entry last = set.getEntries().get(set.getEntryCount() - 1);
                paint.setColor(data.getValueTextColor());
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label(last.getVal()), Math.min(right, left + (last.getXIndex() - firstVisibleX) * step) - 2 * dp,
                        bottom - (last.getVal() - yMin) / (yMax - yMin) * (bottom - top) - 4 * dp, paint);
            }
        }
        canvas.restore();
        if (legend.isEnabled())
            drawLegend(canvas, left, right, getHeight() - 8 * dp - text / 2, dp);
        paint.setTypeface(null);
        paint.setTextSize(descriptionTextSize * dp);
        paint.setColor(descriptionColor);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, right, bottom - 4 * dp, paint);
    }

    private void drawAxisText(Canvas canvas, com.github.mikephil.charting.components.ComponentBase part, String s, float x, float y, Paint.Align align) {
        if (!part.isEnabled())
            return;
        paint.setTypeface(part.getTypeface());
        paint.setColor(part.getTextColor());
        paint.setTextAlign(align);
        canvas.drawText(s, x, y, paint);
    }

    private void drawLegend(Canvas canvas, float left, float right, float y, float dp) {
        paint.setTypeface(legend.getTypeface());
        paint.setTextAlign(Paint.Align.LEFT);
        float form = 12 * dp, width = 0;
        for (LineDataSet set : data.getDataSets())
            width += form + 4 * dp + paint.measureText(String.valueOf(set.getLabel())) + 12 * dp;
        float x = legend.getPosition() == Legend.LegendPosition.BELOW_CHART_CENTER ? (left + right - width) / 2
                : legend.getPosition() == Legend.LegendPosition.BELOW_CHART_RIGHT ? right - width : left;
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            if (legend.getForm() == Legend.LegendForm.LINE) {
                paint.setStrokeWidth(3 * dp);
                canvas.drawLine(x, y - paint.getTextSize() / 3, x + form, y - paint.getTextSize() / 3, paint);
                paint.setStrokeWidth(0);
            } else if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2, y - paint.getTextSize() / 3, form / 2, paint);
            } else {
                canvas.drawRect(x, y - paint.getTextSize() / 3 - form / 2, x + form, y - paint.getTextSize() / 3 + form / 2, paint);
            }
            x += form + 4 * dp;
            paint.setColor(legend.getTextColor());
            canvas.drawText(String.valueOf(set.getLabel()), x, y, paint);
            x += paint.measureText(String.valueOf(set.getLabel())) + 12 * dp;
        }
    }

    private static String label(float v) {
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format(java.util.Locale.US, "%.1f", v);
    }
}
