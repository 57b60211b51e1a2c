/*
 * Donut view showing a single percentage. setValue builds two slices, the value and the rest up to
 * 100, and prints the value in the hole. customize turns off the description, legend, entry
 * labels, tap highlighting and rotation, and hides the no-data text. It starts drawing at 270
 * degrees, so the filled slice begins at the top and runs clockwise.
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

public class PercentPieChart extends PieChart {

    public PercentPieChart(Context context) {
        super(context);
        customize();
    }

    public PercentPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public PercentPieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();
    }

    private void customize() {
        setUsePercentValues(true);
        this.getDescription().setEnabled(false);

        Legend l = this.getLegend();
        l.setEnabled(false);


        setHighlightPerTapEnabled(false);
        setDrawEntryLabels(false);
        setRotationEnabled(false);
        setNoDataText("");

        setDrawHoleEnabled(true);
        setHoleColor(Color.WHITE);

        setCenterTextSize(8f);
        setHoleRadius(60f);
        setTransparentCircleRadius(61f);
        setDrawCenterText(true);
        setRotationAngle(270);
    }

    public void setValue(float value) {
        // The centre text truncates toward zero, so 42.9 shows as 42% while the slice still uses
        // 42.9.
        setCenterText((int) value + "%");

        List<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(value));
        // The second slice fills the rest of 100. For example, 30 gives slices of 30 and 70, which
        // percent mode then draws as 30% and 70% of the ring.
        entries.add(new PieEntry(100 - value));
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.rgb(0, 117, 220));
        // The same blue at low alpha, so the remainder reads as a faint track behind the filled
        // slice.
        colors.add(Color.argb(40, 0, 117, 220));
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setDrawValues(false);

        this.clear();
        this.setData(data);
    }
}
