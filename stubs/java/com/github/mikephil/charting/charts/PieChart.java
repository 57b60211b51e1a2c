/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no Maven registry serves.
 * Written from the calls of this project only; draws plain charts with android.graphics.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Pie (or ring, with a hole) of the entry values, with an optional text in the centre.
 */
public class PieChart extends Chart<PieData> {
    private boolean _usePercentValues;
    private boolean _drawHole = true;
    private int _holeColor = Color.WHITE;
    private int _transparentCircleColor = Color.WHITE;
    private int _transparentCircleAlpha = 100;
    private float _holeRadius = 50f;
    private float _transparentCircleRadius = 55f;
    private float _rotationAngle = 270f;
    private boolean _rotationEnabled = true;
    /**
     * Only stored; entry labels are never drawn in this stub, unlike MPAndroidChart, which draws
     * them by default.
     */
    private boolean _drawEntryLabels = true;
    private boolean _drawCenterText = true;
    private CharSequence _centerText = "";
    private float _centerTextSize = 12f;
    private int _centerTextColor = Color.BLACK;
    private final ViewPortHandler _viewPortHandler = new ViewPortHandler();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUsePercentValues(boolean enabled) {
        _usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return _usePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        _drawHole = enabled;
    }

    public void setHoleColor(int color) {
        _holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        _transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        _transparentCircleAlpha = alpha;
    }

    /**
     * @param percent radius of the hole in percent of the pie radius
     */
    public void setHoleRadius(float percent) {
        _holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        _transparentCircleRadius = percent;
    }

    public void setRotationAngle(float angle) {
        _rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        // Only stored; dragging never rotates this pie, unlike MPAndroidChart, and a tap selects
        // no slice.
        _rotationEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        _drawEntryLabels = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        _drawEntryLabels = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        _drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        _centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return _centerText;
    }

    public void setCenterTextSize(float size) {
        _centerTextSize = size;
    }

    public void setCenterTextColor(int color) {
        _centerTextColor = color;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSet();
        float density = getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight());
        float radius = size / 2f - 4 * density;
        _viewPortHandler.setChartDimens(getWidth(), getHeight());
        boolean drawValues = set != null && set.isDrawValuesEnabled() && mData.isDrawValuesEnabled();
        // Values drawn outside need room for their lines beside the pie.
        if (drawValues && set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE)
            radius = radius / (1f + set.getValueLinePart1Length() + set.getValueLinePart2Length());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = 0;
        if (set != null) {
            for (int i = 0; i < set.getEntryCount(); i++)
                total += Math.abs(set.getEntryForIndex(i).getValue());
        }

        if (set != null && total > 0) {
            float angle = _rotationAngle;
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = 360f * Math.abs(set.getEntryForIndex(i).getValue()) / total;
                mPaint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, mPaint);
                angle += sweep;
            }
        }

        if (_drawHole) {
            mPaint.setColor(_transparentCircleColor);
            mPaint.setAlpha(_transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * _transparentCircleRadius / 100f, mPaint);
            mPaint.setAlpha(255);
            mPaint.setColor(_holeColor);
            canvas.drawCircle(cx, cy, radius * _holeRadius / 100f, mPaint);
        }

        if (drawValues && total > 0)
            drawValues(canvas, set, cx, cy, radius, total, density);

        if (_drawCenterText && _centerText.length() > 0) {
            mPaint.setColor(_centerTextColor);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(_centerTextSize * density);
            // Only one line of plain text is drawn; MPAndroidChart lays out centre text over
            // several lines and keeps its styling spans.
            canvas.drawText(_centerText.toString(), cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }

    /**
     * Draws each slice's value text (from the data set's formatter, else the plain value) in the
     * slice, or outside it at the end of a two-part line.
     */
    private void drawValues(Canvas canvas, PieDataSet set, float cx, float cy, float radius, float total,
            float density) {
        IValueFormatter formatter = set.getValueFormatter();
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(density);
        mPaint.setTextSize(set.getValueTextSize() * density);
        mPaint.setColor(set.getValueTextColor());
        float lineHeight = mPaint.descent() - mPaint.ascent();
        float angle = _rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = 360f * Math.abs(entry.getValue()) / total;
            double middle = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            float cos = (float) Math.cos(middle);
            float sin = (float) Math.sin(middle);
            // The raw value goes to the formatter even with percent values on; MPAndroidChart then
            // passes the slice's share of the total times 100.
            String text = formatter != null
                    ? formatter.getFormattedValue(entry.getY(), entry, 0, _viewPortHandler)
                    : String.valueOf(entry.getY());
            float x;
            float y;
            if (outside) {
                float start = radius * set.getValueLinePart1OffsetPercentage() / 100f;
                float bend = radius * (1f + set.getValueLinePart1Length());
                float side = cos >= 0 ? 1f : -1f;
                float bendX = cx + bend * cos;
                y = cy + bend * sin;
                x = bendX + side * radius * set.getValueLinePart2Length();
                canvas.drawLine(cx + start * cos, cy + start * sin, bendX, y, mPaint);
                canvas.drawLine(bendX, y, x, y, mPaint);
                x += side * 2 * density;
                mPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
            } else {
                x = cx + radius * 0.7f * cos;
                y = cy + radius * 0.7f * sin;
                mPaint.setTextAlign(Paint.Align.CENTER);
            }
            String[] lines = text.split("\n");
            float top = y - lineHeight * lines.length / 2f - mPaint.ascent();
            for (int l = 0; l < lines.length; l++)
                canvas.drawText(lines[l], x, top + l * lineHeight, mPaint);
        }
    }
}
