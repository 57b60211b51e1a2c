/*
 * Line chart view that plots entries at whole-number x positions and labels each position with the
 * day and month of the matching date from the list given to setValues. Its constructors install
 * the shared ChartCommon axis formatter, plus a marker that formats values as money. After new
 * data is set, the view asks for a few extra redraws through onDraw. _timesToInvalidate counts
 * these down.
 */
package ru.pelraro.android.optimum.core.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LineDateValueChart extends LineChart {
    /**
     * Number of further redraws onDraw will still request. It stays zero until setValues runs with
     * auto scaling enabled.
     */
    private int _timesToInvalidate = 0;

    public LineDateValueChart(Context context) {
        super(context);
        customize();
    }

    public LineDateValueChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize();
    }

    public LineDateValueChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        customize();
    }

    private void customize() {
        ChartCommon.customizeDateValueChart(this, new ChartCommon.IDateFormatter() {
            @Override
            public String getDateForIndex(int index) {
                // Out-of-range positions, including the -1 and dates.size() padding slots, and
                // missing dates all yield an empty label.
                if (_dates != null && index >= 0 && index < _dates.size()) {
                    Date date = _dates.get(index);
                    if (date != null) {
                        return new SimpleDateFormat("dd.MM").format(date);
                    }
                }
                return "";
            }
        });
        ChartCommon.customizeMarker(getContext(), this, true);
    }

    public void setDescription(String text) {
        Description description = new Description();
        description.setText(text);
        setDescription(description);
    }

    private ArrayList<Date> _dates;

    public void setValues(Collection<LineDataSet> dataSets, ArrayList<Date> dates) {
        _dates = dates;

        clear();
        XAxis xAxis = getXAxis();
        // Adds one empty slot on each side. With 5 dates the axis spans -1 to 5.
        xAxis.setAxisMinimum(-1);
        xAxis.setAxisMaximum(dates.size());

        ArrayList<ILineDataSet> lineDataSets = new ArrayList<>();
        int i = 0;
        for(LineDataSet ds : dataSets) {
            ChartCommon.customizeDataSet(i, ds);
            lineDataSets.add(ds);
            i ++;
        }
        setData(new LineData(lineDataSets));
        // customizeDateValueChart turns auto min/max scaling on, so this queues two redraws on top
        // of the postInvalidate below. That makes three draws in all after new data.
        if (mAutoScaleMinMaxEnabled) _timesToInvalidate = 2;
        postInvalidate();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each draw lowers the counter and schedules one more draw. The loop stops by itself once
        // the counter reaches zero.
        if (_timesToInvalidate > 0) {
            _timesToInvalidate--;
            postInvalidate();
        }
    }
}
