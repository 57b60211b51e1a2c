/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Each data set as a line through its entries, with a circle on every entry.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * No value texts are drawn on the points, unlike MPAndroidChart, which draws them by default.
     */
    @Override
    protected void drawSeries(Canvas canvas, float[] rect) {
        float density = getResources().getDisplayMetrics().density;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            float width = set instanceof LineDataSet ? ((LineDataSet) set).getLineWidth() : 1f;
            float radius = set instanceof LineDataSet ? ((LineDataSet) set).getCircleRadius() : 4f;
            int circleColor = set instanceof LineDataSet ? ((LineDataSet) set).getCircleColor() : set.getColor(0);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(width * density);
            mPaint.setColor(set.getColor(0));
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry a = set.getEntryForIndex(i - 1);
                Entry b = set.getEntryForIndex(i);
                canvas.drawLine(toPixelX(a.getX(), rect), toPixelY(a.getY(), rect),
                        toPixelX(b.getX(), rect), toPixelY(b.getY(), rect), mPaint);
            }

            // Circles are solid; MPAndroidChart by default draws a hole in the middle of each
            // circle.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(circleColor);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                canvas.drawCircle(toPixelX(e.getX(), rect), toPixelY(e.getY(), rect), radius * density, mPaint);
            }
        }
    }
}
