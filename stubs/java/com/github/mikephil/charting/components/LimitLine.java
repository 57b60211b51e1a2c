/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A horizontal or vertical line marking a value of an axis.
 */
public class LimitLine extends ComponentBase {
    private final float _limit;
    private String _label = "";
    private int _lineColor = Color.RED;
    private float _lineWidth = 2f;

    public LimitLine(float limit) {
        _limit = limit;
    }

    public LimitLine(float limit, String label) {
        _limit = limit;
        _label = label;
    }

    public float getLimit() {
        return _limit;
    }

    public String getLabel() {
        return _label;
    }

    public void setLineColor(int color) {
        _lineColor = color;
    }

    public int getLineColor() {
        return _lineColor;
    }

    public void setLineWidth(float width) {
        // Kept as given, whereas MPAndroidChart clamps it to 0.2–12 and converts it from dp to
        // pixels.
        _lineWidth = width;
    }

    public float getLineWidth() {
        return _lineWidth;
    }
}
