/*
 * Shows course results for a period as a two-slice pie chart of passed and not-passed counts. The
 * data object is created once in the constructor and handed out by getData to whatever fills it.
 * updateCardView later reads that same object and either shows the no-data message or redraws the
 * chart. The card takes one column and is offered only when the education license is active and
 * the courses tab is visible.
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
import ru.pelraro.android.optimum.core.dashboard.data.CoursesChartWidgetData;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

public class CoursesChartWidget extends PeriodWidget {
    private CoursesChartWidgetData _data;

    private StatusPieChart _chart;

    public CoursesChartWidget(Context ctx) {
        super(ctx);
        _data = new CoursesChartWidgetData();
    }

    @Override
    public CoursesChartWidgetData getData() {
        return _data;
    }

    @Override
    public String getTitle() {
        return getString(R.string.card_courses_title);
    }

    @Override
    public String getDescription() {
        return getString(R.string.card_courses_desc);
    }

    @Override
    protected View createCardContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_courses_chart, null);
        _chart = (StatusPieChart) view.findViewById(R.id.chart);
        return view;
    }

    /**
     * Needs createCardContentView to have run first, because that is where the chart is found.
     */
    @Override
    protected void updateCardView() {
        if (_data.isEmpty()) {
            showEmptyView(R.string.no_data);
            return;
        }
        hideEmptyView();
        ArrayList<PieEntry> values = new ArrayList<>();
        values.add(
                new PieEntry(
                        _data.getPassedCount(),
                        getString(R.string.msg_courses_count_passed, _data.getPassedCount())
                )
        );
        values.add(
                new PieEntry(
                        _data.getNotPassedCount(),
                        getString(R.string.msg_courses_count_failed, _data.getNotPassedCount())
                )
        );
        // Colors line up with the slices by index: green for passed, black for not passed.
        // Clearing the chart first drops the previous values before the new ones are set.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getColor(R.color.green_pale));
        colors.add(getColor(R.color.black_pale));
        _chart.clear();
        _chart.setValues(values, colors, _data.getPercent());
    }

    @Override
    public boolean isAvailable() {
        TabsManager tabsManager = Services.getTabsManager();
        // Both conditions must hold, so a visible courses tab without the education license still
        // hides the card.
        return tabsManager.isEducationLicense() &&
                tabsManager.isTabVisible(TabType.Courses);
    }

    @Override
    public int getId() {
        return 5014;
    }

    @Override
    public int getColumns() {
        return 1;
    }

    @Override
    protected Intent getDetailsIntent() {
        return null;
    }
}
