/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
    private int _circleColor;
    private float _lineWidth = 1f;
    private float _circleRadius = 4f;
    private boolean _drawCircleHole = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
        _circleColor = getColor(0);
    }

    public void setCircleColor(int color) {
        _circleColor = color;
    }

    public int getCircleColor() {
        return _circleColor;
    }

    public void setLineWidth(float width) {
        // Kept as given, whereas MPAndroidChart clamps it to 0–10 and converts it from dp to
        // pixels.
        _lineWidth = width;
    }

    public float getLineWidth() {
        return _lineWidth;
    }

    public void setCircleRadius(float radius) {
        _circleRadius = radius;
    }

    public float getCircleRadius() {
        return _circleRadius;
    }

    public void setDrawCircleHole(boolean enabled) {
        _drawCircleHole = enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return _drawCircleHole;
    }
}
