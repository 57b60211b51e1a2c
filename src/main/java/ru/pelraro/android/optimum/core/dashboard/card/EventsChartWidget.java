/*
 * Shows events for a period as a three-slice pie chart of done, canceled and active counts, taking
 * one column. The data object is created in the constructor, filled through getData and read back
 * by updateCardView. That method either shows the no-data message or sets the slices on the chart
 * found in createCardContentView. The card is offered whenever the events tab is visible, and its
 * details intent names the events list action.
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
import ru.pelraro.android.optimum.core.dashboard.data.EventsChartWidgetData;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;

public class EventsChartWidget extends PeriodWidget {
    private EventsChartWidgetData _data;

    private StatusPieChart _chart;

    public EventsChartWidget(Context ctx) {
        super(ctx);
        _data = new EventsChartWidgetData();
    }

    @Override
    public EventsChartWidgetData getData() {
        return _data;
    }

    @Override
    public String getTitle() {
        return getString(R.string.dashboard_card_events_title);
    }

    @Override
    public String getDescription() {
        return getString(R.string.dashboard_card_events_description);
    }

    @Override
    public boolean isAvailable() {
        return Services.getTabsManager().isTabVisible(TabType.Events);
    }

    @Override
    protected View createCardContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_events_chart, null);
        _chart = (StatusPieChart) view.findViewById(R.id.chart);
        return view;
    }

    @Override
    protected void updateCardView() {
        // When the data reports empty, the chart is left untouched and the message is shown
        // instead. Otherwise hideEmptyView undoes any earlier empty state before drawing.
        if (_data.isEmpty()) {
            showEmptyView(R.string.no_data);
            return;
        }
        hideEmptyView();
        // Each slice label embeds its own count. For example, a done count of 3 is both the slice
        // value and the number formatted into its label.
        ArrayList<PieEntry> values = new ArrayList<>();
        values.add(
                new PieEntry(
                        _data.getDoneCount(),
                        getString(R.string.dashboard_card_events_done, _data.getDoneCount())
                )
        );
        values.add(
                new PieEntry(
                        _data.getCancelCount(),
                        getString(R.string.dashboard_card_events_canceled, _data.getCancelCount())
                )
        );
        values.add(
                new PieEntry(
                        _data.getActiveCount(),
                        getString(R.string.dashboard_card_events_active, _data.getActiveCount())
                )
        );
        // Colors map to slices by index: green for done, red for canceled, black for active.
        // Reordering one list needs the same change in the other.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getColor(R.color.green_pale));
        colors.add(getColor(R.color.red_pale));
        colors.add(getColor(R.color.black_pale));
        _chart.setValues(values, colors, _data.getPercent());
    }

    @Override
    public int getId() {
        return 5009;
    }

    @Override
    public int getColumns() {
        return 1;
    }

    @Override
    protected Intent getDetailsIntent() {
        return new Intent("cdc.intent.action.EVENTS_LIST");
    }
}
