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
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;

/**
 * Base of the charts: data, description, legend, text shown without data, marker.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    private Description _description = new Description();
    private final Legend _legend = new Legend();
    private String _noDataText = "No chart data available.";
    private MarkerView _marker;
    private boolean _highlightPerTap = true;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() <= 0;
    }

    public Description getDescription() {
        return _description;
    }

    public void setDescription(Description description) {
        _description = description;
    }

    public Legend getLegend() {
        return _legend;
    }

    public void setNoDataText(String text) {
        _noDataText = text;
    }

    public void setMarker(MarkerView marker) {
        _marker = marker;
    }

    public MarkerView getMarker() {
        return _marker;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        _highlightPerTap = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return _highlightPerTap;
    }

    /**
     * The chart is drawn at once; the animation only repaints it.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isEmpty()) {
            if (_noDataText != null && !_noDataText.isEmpty()) {
                mPaint.setColor(Color.GRAY);
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
                canvas.drawText(_noDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            }
            return;
        }

        // The legend is never drawn, unlike MPAndroidChart, which draws an enabled legend beside
        // the chart.
        drawData(canvas);

        if (_description.isEnabled() && _description.getText() != null) {
            mPaint.setColor(_description.getTextColor());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setTextSize(_description.getTextSize() * getResources().getDisplayMetrics().density);
            // The y offset is used for the x offset as well; MPAndroidChart uses the description's
            // own x offset.
            canvas.drawText(_description.getText(), getWidth() - _description.getYOffset(),
                    getHeight() - _description.getYOffset(), mPaint);
        }
    }

    protected abstract void drawData(Canvas canvas);
}
