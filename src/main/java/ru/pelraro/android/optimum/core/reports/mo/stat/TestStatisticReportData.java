/*
 * Unpacks the report Bundle into the statistics rows, the flag that controls the correct-answer
 * column and the status header text. The report view then reads rows from it by index.
 */
package ru.pelraro.android.optimum.core.reports.mo.stat;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.reports.IReportData;

public class TestStatisticReportData implements IReportData {

    private ArrayList<IStatisticItem> _items;
    private boolean _showCorrectAnswers;
    private String _header;

    public TestStatisticReportData(Context context, Bundle data) {
        // A missing items key yields an empty list, so the row count is zero and index lookups
        // have a list to work on.
        if (data.containsKey(TestStatisticReportView.STATISTIC_ITEMS)) {
            _items = (ArrayList<IStatisticItem>) data.getSerializable(TestStatisticReportView.STATISTIC_ITEMS);
        } else {
            _items = new ArrayList<IStatisticItem>();
        }
        // The correct-answer column is shown unless the Bundle explicitly sets this flag to false.
        _showCorrectAnswers = data.getBoolean(TestStatisticReportView.SHOW_CORRECT_ANSWER, true);
        // Null when the key is absent from the Bundle.
        _header = data.getString(TestStatisticReportView.STATISTIC_HEADER);
    }

    public int getItemCount() {
        return _items.size();
    }

    public IStatisticItem getItem(int idx) {
        return _items.get(idx);
    }

    public boolean showCorrectAnswers() {
        return _showCorrectAnswers;
    }

    public String getHeader() {
        return _header;
    }

    @Override
    public ArrayList<IStatisticItem> getReportData() {
        return _items;
    }

    public int getReportTypeID() {
        return 10480001;
    }
}
