package com.github.mikephil.charting.components;

/** Stand-in of MPAndroidChart's legend: one entry per data set, drawn by LineChart below or beside the chart. */
public final class Legend extends ComponentBase {
    /** Where the legend goes. */
    public enum LegendPosition {
        BELOW_CHART_LEFT, BELOW_CHART_CENTER, BELOW_CHART_RIGHT
    }

    /** The mark in front of each label. */
    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm form = LegendForm.SQUARE;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
