/*
 * Combines a StatusPieChart with a hand-built legend column, both inflated from one layout, with
 * the chart's own legend turned off. setValues feeds the chart, falling back to one gray slice
 * when no value is above zero. It then rebuilds the legend from scratch: an optional description
 * row, then one colored row per entry.
 */
package ru.pelraro.android.optimum.core.charts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.Collections;

import ru.pelraro.android.optimum.core.R;

public class RightLegendPieChart extends LinearLayout {

    private StatusPieChart _chart;
    private LinearLayout _legend;

    public RightLegendPieChart(final Context context) {
        this(context, null);
    }

    public RightLegendPieChart(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightLegendPieChart(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        final View content = inflate(getContext(), R.layout.view_right_legend_pie_chart, this);
        _chart = content.findViewById(R.id.piechart);
        _legend = content.findViewById(R.id.legend);
        _chart.getLegend().setEnabled(false);
    }

    protected int getColor(final int colorId) {
        return ContextCompat.getColor(getContext(), colorId);
    }

    public void setValues(final ArrayList<PieEntry> values, final ArrayList<Integer> colors) {
        setValues(values, colors, null);
    }

    /**
     * colors is read by the same index as values, so it needs at least as many entries as values.
     */
    public void setValues(final ArrayList<PieEntry> values, final ArrayList<Integer> colors,
            final String description) {
        // A pie of all zeros, or with no entries, has no slices to draw, so a single pale-gray
        // slice of weight 1 fills the circle. The legend below still lists the real labels with
        // their real colors.
        if (allValuesIsZero(values)) {
            _chart.setValues(Collections.singletonList(new PieEntry(1, "")),
                    Collections.singletonList(getColor(R.color.gray_pale)));
        } else {
            _chart.setValues(values, colors);
        }

        // Clearing first stops rows from earlier calls from piling up.
        _legend.removeAllViews();
        if (!TextUtils.isEmpty(description)) {
            final View item = LayoutInflater.from(getContext()).inflate(
                    R.layout.view_chart_legend, null);
            // The description row reuses the legend row layout but hides the color mark, so only
            // its text shows.
            item.findViewById(R.id.mark).setVisibility(GONE);
            final TextView text = item.findViewById(R.id.title);
            text.setText(description);
            _legend.addView(item);
        }

        for (int i = 0; i < values.size(); ++i) {
            final PieEntry entry = values.get(i);
            final int color = colors.get(i);

            final View item = LayoutInflater.from(getContext()).inflate(
                    R.layout.view_chart_legend, null);
            final View mark = item.findViewById(R.id.mark);
            mark.setBackgroundColor(color);
            final TextView text = item.findViewById(R.id.title);
            text.setText(entry.getLabel());
            _legend.addView(item);
        }
    }

    /**
     * Negative values count as zero here, since only a value above zero ends the loop; an empty
     * list returns true.
     */
    private boolean allValuesIsZero(ArrayList<PieEntry> entries) {
        for (PieEntry entry: entries) {
            if (entry.getValue() > 0) {
                return false;
            }
        }
        return true;
    }
}
