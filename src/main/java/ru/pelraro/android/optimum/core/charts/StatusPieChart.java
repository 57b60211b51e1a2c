/*
 * Donut view for slices supplied by the caller, each with its own colour, plus a vertical legend
 * centred below the chart for the entries' labels. Values are drawn as given, not converted to
 * percentages, and value text and slice labels are hidden. One setValues overload sets only the
 * slices. The other also writes a caller-given integer with a percent sign in the hole.
 */
package ru.pelraro.android.optimum.core.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

public class StatusPieChart extends PieChart {

    public StatusPieChart(Context context) {
        super(context);
        customize();
    }

    public StatusPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public StatusPieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();
    }

    private void customize() {
        // Percent mode is off, so slice sizes are the raw entry values in proportion to their
        // total.
        setUsePercentValues(false);
        this.getDescription().setEnabled(false);

        setDrawHoleEnabled(true);
        setHoleColor(Color.WHITE);
        setTransparentCircleColor(Color.WHITE);
        setTransparentCircleAlpha(110);
        setHoleRadius(40);
        setTransparentCircleRadius(40);
        setRotationAngle(270);
        setRotationEnabled(false);
        setHighlightPerTapEnabled(false);
        setNoDataText("");

        Legend l = this.getLegend();
        // The legend sits outside the drawing area at the bottom centre, with one entry per row
        // and no extra vertical gap.
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setYEntrySpace(0);
        l.setTextSize(12);
        l.setYOffset(10);

        setDrawEntryLabels(false);
        setDrawSliceText(false);
    }

    public void setValues(ArrayList<PieEntry> entries, ArrayList<Integer> colors, int unplanned) {
        // The number is shown as given, without scaling. For example, unplanned 25 puts "25%" in
        // the hole.
        setValues(entries, colors);
        setCenterText(unplanned + "%");
    }

    /**
     * Slices only, without a centre text.
     */
    public void setValues(List<PieEntry> entries, List<Integer> colors) {
        // Clearing first drops the previous data and any highlight before the new set is
        // installed.
        this.clear();

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);
        // Colours apply to entries in order. If the list is shorter than the entries, the library
        // repeats it from the start.
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);
        this.setData(data);
    }
}
