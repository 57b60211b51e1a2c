/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.highlight;

/**
 * A selected entry: its position and the index of its data set.
 */
public class Highlight {
    private final float _x;
    private final float _y;
    private final int _dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        _x = x;
        _y = y;
        _dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return _x;
    }

    public float getY() {
        return _y;
    }

    public int getDataSetIndex() {
        return _dataSetIndex;
    }
}
