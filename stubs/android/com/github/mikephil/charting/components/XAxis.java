package com.github.mikephil.charting.components;

/** Stand-in of MPAndroidChart's x axis: the x labels below the chart. */
public final class XAxis extends AxisBase {
    private boolean avoidFirstLastClipping;
    private int spaceBetweenLabels = 4;

    /** Keeps the first and last label inside the chart instead of centring them on their point. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }

    /** Labels skipped between two drawn labels. */
    public void setSpaceBetweenLabels(int characters) {
        this.spaceBetweenLabels = Math.max(0, characters);
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
