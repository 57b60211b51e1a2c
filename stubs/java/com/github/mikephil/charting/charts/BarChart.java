/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Bars of every data set side by side at each x.
 */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean _drawBarShadow;

    public void setDrawBarShadow(boolean enabled) {
        _drawBarShadow = enabled;
    }

    @Override
    protected void drawSeries(Canvas canvas, float[] rect) {
        int sets = mData.getDataSetCount();
        float unit = toPixelX(1, rect) - toPixelX(0, rect);
        float barWidth = Math.abs(unit) * 0.8f / Math.max(1, sets);
        mPaint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < sets; s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = toPixelX(e.getX(), rect) - Math.abs(unit) * 0.4f + s * barWidth;
                if (_drawBarShadow) {
                    mPaint.setColor(Color.LTGRAY);
                    canvas.drawRect(left, rect[1], left + barWidth, toPixelY(0, rect), mPaint);
                }
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(left, toPixelY(e.getY(), rect), left + barWidth, toPixelY(0, rect), mPaint);
            }
        }
    }
}
