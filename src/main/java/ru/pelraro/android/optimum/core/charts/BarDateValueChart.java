/*
 * Bar chart view that plots bars at whole-number x positions and labels each position with the day
 * and month of the matching date from the list given to setValues. Every constructor runs
 * customize. customize gives ChartCommon a formatter that reads the _dates field, and installs a
 * marker that formats values as plain amounts rather than money. Entry x values in the data sets
 * must index into that same dates list, because the axis range and labels both come from it.
 */
package ru.pelraro.android.optimum.core.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class BarDateValueChart extends BarChart {

    public BarDateValueChart(Context context) {
        super(context);
        customize();
    }

    public BarDateValueChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public BarDateValueChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();
    }

    private void customize() {
        ChartCommon.customizeDateValueChart(this, new ChartCommon.IDateFormatter() {
            @Override
            public String getDateForIndex(int index) {
                // Positions with no date get an empty label. These are positions asked for before
                // setValues, negative ones, and ones past the end, such as the -1 and dates.size()
                // padding slots.
                if (_dates != null && index >= 0 && index < _dates.size()) {
                    Date date = _dates.get(index);
                    if (date != null) {
                        return new SimpleDateFormat("dd.MM").format(date);
                    }
                }
                return "";
            }
        });
        ChartCommon.customizeMarker(getContext(), this, false);
    }

    public void setDescription(String text) {
        Description description = new Description();
        description.setText(text);
        setDescription(description);
    }

    /**
     * The formatter reads this field each time labels are drawn, so replacing it in setValues
     * changes the labels without reinstalling the formatter.
     */
    private ArrayList<Date> _dates;

    public void setValues(Collection<BarDataSet> dataSets, ArrayList<Date> dates) {
        _dates = dates;

        clear();
        XAxis xAxis = getXAxis();
        // Adds one empty slot on each side. With 3 dates the axis spans -1 to 3, so the bars at 0
        // and 2 are not cut off at the edges.
        xAxis.setAxisMinimum(-1);
        xAxis.setAxisMaximum(dates.size());

        ArrayList<IBarDataSet> barDataSets = new ArrayList<>();
        int i = 0;
        for(BarDataSet ds : dataSets) {
            // The position in the collection picks the colour, so the first data set always gets
            // the first palette colour.
            ChartCommon.customizeDataSet(i, ds);
            barDataSets.add(ds);
            i ++;
        }
        setData(new BarData(barDataSets));
    }
}
