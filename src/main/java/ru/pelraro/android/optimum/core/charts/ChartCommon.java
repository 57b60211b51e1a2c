/*
 * Shared setup helpers for the date-indexed bar and line chart views and their tap marker.
 * customizeDateValueChart styles borders and axes, and installs an x-axis formatter that truncates
 * each axis value to an int and asks the caller's IDateFormatter for its label. customizeMarker
 * attaches a marker that shows the tapped value and its change from the previous entry in the same
 * data set. customizeDataSet colours each data set from the theme palette by its position. The
 * helpers keep no state of their own; they only configure the objects passed in.
 */
package ru.pelraro.android.optimum.core.charts;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.util.ThemeResources;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

class ChartCommon {
    /**
     * Maps a whole-number x position to its label text. Both implementations shown return an empty
     * string for positions that have no date.
     */
    interface IDateFormatter {
         String getDateForIndex(int index);
    }

    static void customizeDateValueChart(final BarLineChartBase chart, final IDateFormatter _formatter) {
        chart.setDrawBorders(true);
        chart.setBorderColor(Color.GRAY);
        chart.setBorderWidth(1);
        chart.setAutoScaleMinMaxEnabled(true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextSize(9);
        leftAxis.setTextColor(Color.GRAY);
        // Whole-number steps for the left-axis labels, with the axis pinned at zero even though
        // auto min/max scaling is on.
        leftAxis.setGranularity(1f);
        leftAxis.setAxisMinimum(0f);
        chart.getAxisRight().setEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularityEnabled(true);
        // A granularity of 1 stops the formatter from being asked for fractional positions, which
        // would truncate to a repeated date label.
        xAxis.setGranularity(1f);

        // Formatter
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The cast truncates toward zero, so both 0.5 and -0.5 become index 0, while the
                // -1 padding slot stays -1.
                int index = (int) value;
                String result;
                if (_formatter != null) {
                    result = _formatter.getDateForIndex(index);
                } else {
                    result = "";
                }
                return result;
            }
        });

        chart.getLegend().setWordWrapEnabled(true);
    }

    private static class ChartMarkerView extends MarkerView {

        private TextView _value;
        private TextView _change;
        private BarLineChartBase _chart;
        private boolean _isMoney;

        public ChartMarkerView(Context context, BarLineChartBase chart, boolean isMoney) {
            super(context, R.layout.marker_chart_sales);
            _chart = chart;
            _isMoney = isMoney;
            _value = (TextView) findViewById(R.id.value);
            _change = (TextView) findViewById(R.id.change);
        }

        /**
         * Finds the entry's position inside its own data set and subtracts the previous entry's y.
         * For y values 5 then 8, the second entry gives +3.
         */
        private double getDiff(int dataSetIndex, Entry e) {
            IDataSet ds = _chart.getData().getDataSetByIndex(dataSetIndex);

            int i = ds.getEntryIndex(e);

            // The first entry has nothing to compare with
            if (i == 0) {
                return 0;
            }

            Entry ePrev = ds.getEntryForIndex(i - 1);
            return e.getY() - ePrev.getY();
        }

        /**
         * The money flag is fixed at construction. It sends values through RounderUtils.money,
         * otherwise through ToString.amount.
         */
        private String round(double value) {
            String result;
            if (_isMoney) {
                result = RounderUtils.money(value);
            } else {
                result = ToString.amount(value);
            }
            return result;
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            _value.setText(round(e.getY()));

            // A positive diff shows an up arrow and green text with a "+" prefix. A negative diff
            // shows a down arrow and red text, with the minus sign coming from the formatted
            // number. Zero clears both the arrow and the change text.
            double diff = getDiff(highlight.getDataSetIndex(), e);
            if (diff > 0) {
                _value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_up_arrow, 0, 0, 0);
                _change.setText("+" + round(diff));
                _change.setTextColor(getResources().getColor(R.color.green));
            } else if (diff < 0) {
                _value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_down_arrow, 0, 0, 0);
                _change.setText(round(diff));
                _change.setTextColor(getResources().getColor(R.color.red_dark));
            } else {
                _value.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                _change.setText(null);
            }

            // Called after the texts and drawables are updated, so the base marker measures and
            // lays out the view with the new content.
            super.refreshContent(e, highlight);
        }

        private MPPointF mOffset;

        @Override
        public MPPointF getOffset() {
            // Computed once from the size at the first call. It centres the marker horizontally
            // and places it fully above the tapped point.
            if (mOffset == null) {
                mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
            }

            return mOffset;
        }
    }

    static void customizeMarker(Context context, BarLineChartBase chart, boolean isMoney) {
        chart.setMarker(new ChartMarkerView(context, chart, isMoney));
    }

    public static void customizeDataSet(int i, DataSet dataSet) {
        int color = getColor(i);
        dataSet.setColor(color);
        dataSet.setDrawValues(false);
        dataSet.setValueTextSize(10);
        // Line sets also get hollow circles in the same colour at each point. Bar sets take only
        // the shared settings above.
        if (dataSet instanceof LineDataSet) {
            LineDataSet lineSet = (LineDataSet) dataSet;
            lineSet.setCircleColor(color);
            lineSet.setLineWidth(2);
            lineSet.setCircleRadius(4);
            lineSet.setDrawCircleHole(true);
        }
    }

    private static int getColor(int i) {
        // Indexes past the palette fall back to the first colour instead of cycling. With a
        // 4-colour palette, sets 4 and 5 both use colour 0.
        if (i >= ThemeResources.GRAPH_COLORS.length) {
            i = 0;
        }

        return ThemeResources.GRAPH_COLORS[i];
    }
}
