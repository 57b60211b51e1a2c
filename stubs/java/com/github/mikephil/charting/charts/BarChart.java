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
import com.github.mikephil.charting.data.Entry;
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

    private float barWidth(float[] rect) {
        // All data sets here share 0.8 of one x unit, side by side; MPAndroidChart's default bar
        // width is 0.85 of an x unit, and its data sets overlap unless grouped.
        return Math.abs(toPixelX(1, rect) - toPixelX(0, rect)) * 0.8f / Math.max(1, mData.getDataSetCount());
    }

    private float barLeft(int dataSet, Entry e, float[] rect) {
        return toPixelX(e.getX(), rect) + (dataSet - Math.max(1, mData.getDataSetCount()) / 2f) * barWidth(rect);
    }

    /** The middle of the bar's top. */
    @Override
    protected float[] entryPoint(int dataSet, Entry e, float[] rect) {
        return new float[]{barLeft(dataSet, e, rect) + barWidth(rect) / 2, toPixelY(e.getY(), rect)};
    }

    @Override
    protected void drawSeries(Canvas canvas, float[] rect) {
        int sets = mData.getDataSetCount();
        float barWidth = barWidth(rect);
        mPaint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < sets; s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = barLeft(s, e, rect);
                if (_drawBarShadow) {
                    // The shadow is fixed light grey here, not the data set's own bar shadow
                    // colour as in MPAndroidChart.
                    mPaint.setColor(Color.LTGRAY);
                    canvas.drawRect(left, rect[1], left + barWidth, toPixelY(0, rect), mPaint);
                }
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(left, toPixelY(e.getY(), rect), left + barWidth, toPixelY(0, rect), mPaint);
            }
        }
    }
}
