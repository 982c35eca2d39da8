package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** Stand-in of MPAndroidChart's line: its points, label, colour and width. */
public class LineDataSet {
    private final List<Entry> entries = new ArrayList<>();
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    /**
     * MPAndroidChart's LineDataSet starts at 2.5 dp.
     */
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        if (entries != null)
            this.entries.addAll(entries);
        this.label = label;
    }

    public void addEntry(Entry e) {
        entries.add(e);
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        // Kept as given; MPAndroidChart clamps the width to 0.2–10 dp and stores it in pixels.
        this.lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
