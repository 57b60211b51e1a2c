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
import android.view.MotionEvent;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Chart with an x axis and two y axes; the drawing area is scaled to the axes' ranges. A tap
 * selects the nearest entry and shows the marker there.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final XAxis _xAxis = new XAxis();
    private final YAxis _axisLeft = new YAxis();
    private final YAxis _axisRight = new YAxis();
    private boolean _drawBorders;
    private int _borderColor = Color.BLACK;
    private float _borderWidth = 1f;
    protected boolean mAutoScaleMinMaxEnabled;
    private boolean _drawGridBackground = true;
    private boolean _scaleYEnabled = true;
    private Highlight _highlight;
    private Entry _highlightEntry;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XAxis getXAxis() {
        return _xAxis;
    }

    public YAxis getAxisLeft() {
        return _axisLeft;
    }

    public YAxis getAxisRight() {
        return _axisRight;
    }

    public void setDrawBorders(boolean enabled) {
        _drawBorders = enabled;
    }

    public void setBorderColor(int color) {
        _borderColor = color;
    }

    public void setBorderWidth(float width) {
        _borderWidth = width;
    }

    public void setDrawGridBackground(boolean enabled) {
        _drawGridBackground = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        // Only stored; nothing here scales or zooms the chart, unlike MPAndroidChart.
        _scaleYEnabled = enabled;
    }

    public boolean isScaleYEnabled() {
        return _scaleYEnabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        // Only stored; unlike MPAndroidChart, the y range is never refit to the visible entries.
        mAutoScaleMinMaxEnabled = enabled;
    }

    public boolean isAutoScaleMinMaxEnabled() {
        return mAutoScaleMinMaxEnabled;
    }

    protected float getXMin() {
        return _xAxis.isAxisMinCustom() ? _xAxis.getAxisMinimum() : mData.getXMin();
    }

    protected float getXMax() {
        return _xAxis.isAxisMaxCustom() ? _xAxis.getAxisMaximum() : mData.getXMax();
    }

    protected float getYMin() {
        // Only the left axis sets the y range, with zero always kept in and no space added;
        // MPAndroidChart scales each y axis on its own and pads its range by the axis's top and
        // bottom space.
        return _axisLeft.isAxisMinCustom() ? _axisLeft.getAxisMinimum() : Math.min(0, mData.getYMin());
    }

    protected float getYMax() {
        return _axisLeft.isAxisMaxCustom() ? _axisLeft.getAxisMaximum() : mData.getYMax();
    }

    /** Left, top, right and bottom of the plot area. */
    protected float[] getContentRect() {
        float pad = 24 * getResources().getDisplayMetrics().density;
        return new float[]{pad, pad / 2, getWidth() - pad / 2, getHeight() - pad};
    }

    protected float toPixelX(float x, float[] rect) {
        float min = getXMin();
        float max = getXMax();
        float range = max - min == 0 ? 1 : max - min;
        return rect[0] + (x - min) / range * (rect[2] - rect[0]);
    }

    protected float toPixelY(float y, float[] rect) {
        float min = getYMin();
        float max = getYMax();
        float range = max - min == 0 ? 1 : max - min;
        return rect[3] - (y - min) / range * (rect[3] - rect[1]);
    }

    @Override
    protected void drawData(Canvas canvas) {
        float[] rect = getContentRect();
        float density = getResources().getDisplayMetrics().density;

        if (_drawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(rect[0], rect[1], rect[2], rect[3], mPaint);
        }

        if (_xAxis.isEnabled() && _xAxis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.GRAY);
            mPaint.setStrokeWidth(density);
            canvas.drawLine(rect[0], rect[3], rect[2], rect[3], mPaint);
        }

        if (_drawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(_borderColor);
            mPaint.setStrokeWidth(_borderWidth);
            canvas.drawRect(rect[0], rect[1], rect[2], rect[3], mPaint);
        }

        // labels of the x axis at whole steps
        if (_xAxis.isEnabled() && _xAxis.isDrawLabelsEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(_xAxis.getTextColor());
            mPaint.setTextSize(_xAxis.getTextSize() * density);
            mPaint.setTextAlign(Paint.Align.CENTER);
            float step = Math.max(1f, _xAxis.getGranularity());
            for (float x = (float) Math.ceil(getXMin()); x <= getXMax(); x += step) {
                canvas.drawText(_xAxis.getFormattedLabel(x), toPixelX(x, rect), rect[3] + mPaint.getTextSize(), mPaint);
            }
        }

        // No y axis labels, axis lines or grid lines are drawn for either y axis, unlike
        // MPAndroidChart's defaults.
        drawSeries(canvas, rect);
        drawMarker(canvas, rect);
    }

    protected abstract void drawSeries(Canvas canvas, float[] rect);

    /** Where the entry of the data set is drawn: its point on the line. */
    protected float[] entryPoint(int dataSet, Entry e, float[] rect) {
        return new float[]{toPixelX(e.getX(), rect), toPixelY(e.getY(), rect)};
    }

    /**
     * A tap selects the entry drawn nearest to it (nearest in x, then in y), fills the marker for it
     * and draws the marker there; a later tap selects again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEmpty() || !isHighlightPerTapEnabled())
            return super.onTouchEvent(event);
        // Only a lifted finger selects; drags, pinch zoom and double-tap zoom, which
        // MPAndroidChart handles, do nothing here.
        if (event.getActionMasked() == MotionEvent.ACTION_UP)
            highlightNearest(event.getX(), event.getY());
        return true;
    }

    private void highlightNearest(float x, float y) {
        float[] rect = getContentRect();
        float nearestX = Float.MAX_VALUE;
        float nearestY = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet<?> set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] point = entryPoint(s, e, rect);
                float dx = Math.abs(point[0] - x);
                float dy = Math.abs(point[1] - y);
                if (dx < nearestX || dx == nearestX && dy < nearestY) {
                    nearestX = dx;
                    nearestY = dy;
                    _highlightEntry = e;
                    _highlight = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        if (_highlight != null && getMarker() != null)
            getMarker().refreshContent(_highlightEntry, _highlight);
        invalidate();
    }

    /** The marker at its offset from the selected entry, kept inside the chart; new data drops it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void drawMarker(Canvas canvas, float[] rect) {
        MarkerView marker = getMarker();
        if (marker == null || _highlight == null)
            return;
        IDataSet set = mData.getDataSetByIndex(_highlight.getDataSetIndex());
        if (set == null || set.getEntryIndex(_highlightEntry) < 0)
            return;
        float[] point = entryPoint(_highlight.getDataSetIndex(), _highlightEntry, rect);
        MPPointF offset = marker.getOffset();
        float left = Math.max(0, Math.min(point[0] + offset.x, getWidth() - marker.getWidth()));
        float top = Math.max(0, Math.min(point[1] + offset.y, getHeight() - marker.getHeight()));
        canvas.save();
        canvas.translate(left, top);
        marker.draw(canvas);
        canvas.restore();
    }

    protected static float yOf(Entry e) {
        return e.getY();
    }
}
