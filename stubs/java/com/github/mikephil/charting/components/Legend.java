/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.components;

/**
 * Where and how the chart lists its series.
 */
public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendVerticalAlignment _vertical = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment _horizontal = LegendHorizontalAlignment.LEFT;
    private LegendOrientation _orientation = LegendOrientation.HORIZONTAL;
    private boolean _drawInside;
    private boolean _wordWrap;
    private float _yEntrySpace;

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        _vertical = value;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return _vertical;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        _horizontal = value;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return _horizontal;
    }

    public void setOrientation(LegendOrientation value) {
        _orientation = value;
    }

    public LegendOrientation getOrientation() {
        return _orientation;
    }

    public void setDrawInside(boolean value) {
        _drawInside = value;
    }

    public boolean isDrawInsideEnabled() {
        return _drawInside;
    }

    public void setWordWrapEnabled(boolean value) {
        _wordWrap = value;
    }

    public boolean isWordWrapEnabled() {
        return _wordWrap;
    }

    public void setYEntrySpace(float space) {
        // Kept as given, unlike MPAndroidChart, which converts it from dp to pixels.
        _yEntrySpace = space;
    }

    public float getYEntrySpace() {
        return _yEntrySpace;
    }
}
