package com.github.mikephil.charting.components;

/** Stand-in of MPAndroidChart's axis base: labels and grid lines on or off. */
public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
