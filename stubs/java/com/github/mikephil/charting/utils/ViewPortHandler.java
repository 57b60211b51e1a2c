/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The area of the chart view that the data is drawn in.
 */
public class ViewPortHandler {
    private final RectF _contentRect = new RectF();

    public void setChartDimens(float width, float height) {
        _contentRect.set(0, 0, width, height);
    }

    public RectF getContentRect() {
        return _contentRect;
    }
}
