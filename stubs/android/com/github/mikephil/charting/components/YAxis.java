package com.github.mikephil.charting.components;

/** Stand-in of MPAndroidChart's y axis: its range (fixed or from the data) and its labels. */
public final class YAxis extends AxisBase {
    private Float axisMax, axisMin;
    private boolean startAtZero = true;

    public void setAxisMaxValue(float max) {
        this.axisMax = max;
    }

    public void setAxisMinValue(float min) {
        this.axisMin = min;
    }

    /** With no fixed minimum, the axis starts at 0 (when the data stays above it). */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    /** The lower end for data whose smallest value is dataMin. */
    public float getAxisMinimum(float dataMin) {
        if (axisMin != null)
            return axisMin;
        return startAtZero ? Math.min(0f, dataMin) : dataMin;
    }

    /** The upper end for data whose largest value is dataMax. */
    public float getAxisMaximum(float dataMax) {
        return axisMax != null ? axisMax : dataMax;
    }
}
