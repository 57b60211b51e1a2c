/*
 * Draws a pie of passed, failed and not-passed tests with a percentage for the selected period. It
 * is offered only with an education license while the Courses tab is visible.
 * createCardContentView finds the chart once. updateCardView either shows the empty view or
 * rebuilds the chart from the data object's three counts. This is the one card in this package
 * that takes a single column.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.StatusPieChart;
import ru.pelraro.android.optimum.core.dashboard.card.common.PeriodWidget;
import ru.pelraro.android.optimum.core.dashboard.data.TestsChartWidgetData;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

public class TestsChartWidget extends PeriodWidget {

    /**
     * Created once. updateCardView reads the three test counts and the percentage from it.
     */
    private TestsChartWidgetData _data = new TestsChartWidgetData();
    /**
     * Assigned in createCardContentView. updateCardView uses it only when data is present.
     */
    private StatusPieChart _chart;

    public TestsChartWidget(Context context) {
        super(context);
    }

    @Override
    public TestsChartWidgetData getData() {
        return _data;
    }

    @Override
    public String getTitle() {
        return getString(R.string.card_tests_title);
    }

    @Override
    public String getDescription(){
        return getString(R.string.card_tests_desc);
    }

    @Override
    protected View createCardContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_tests_chart, null);
        _chart = (StatusPieChart) view.findViewById(R.id.chart);

        return view;
    }

    @Override
    protected void updateCardView() {
        // On empty data the chart is left as it was; the empty view covers it.
        if (_data.isEmpty()) {
            showEmptyView(R.string.no_data);
        } else {
            hideEmptyView();
            ArrayList<PieEntry> values = new ArrayList<>();
            // Each slice takes its size from a count and its label from a string formatted with
            // the same count.
            values.add(new PieEntry(_data.getSuccessCount(),
                    getString(R.string.msg_tests_count_passed, _data.getSuccessCount())));
            values.add(new PieEntry(_data.getFailedCount(),
                    getString(R.string.msg_tests_count_failed, _data.getFailedCount())));
            values.add(new PieEntry(_data.getNotPassedCount(),
                    getString(R.string.msg_tests_count_not_passed, _data.getNotPassedCount())));

            // The colours are in slice order: passed, failed, not passed.
            ArrayList<Integer> colorList = new ArrayList<>();
            colorList.add(getColor(R.color.green_pale));
            colorList.add(getColor(R.color.red_pale));
            colorList.add(getColor(R.color.black_pale));

            // Earlier entries are cleared before the new values, colours and percentage are
            // applied.
            _chart.clear();
            _chart.setValues(values, colorList, _data.getPercent());
        }
    }

    @Override
    public boolean isAvailable() {
        TabsManager manager = Services.getTabsManager();
        // Both conditions must hold. If the education license check fails, the tab check is not
        // run.
        return manager.isEducationLicense() && manager.isTabVisible(TabType.Courses);
    }

    @Override
    protected Intent getDetailsIntent() {
        return null;
    }

    @Override
    public int getColumns() {
        // One column, while every other card in this package takes two.
        return 1;
    }

    @Override
    public int getId() {
        return 5015;
    }
}
