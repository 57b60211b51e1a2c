/*
 * Draws an agent's visits as a line chart of values against dates. createCardContentView sets up
 * the chart once, and updateCardView loads the values and dates into it and then decides whether
 * to show the empty placeholder. updateCardView needs _chart, so createCardContentView must run
 * first.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.charts.LineDateValueChart;
import ru.pelraro.android.optimum.core.loaders.IInitable;
import ru.pelraro.android.optimum.supervisor.dashboard.AgentAssesPageWidget;
import ru.pelraro.android.optimum.supervisor.dashboard.data.AgentVisitsWidgetData;

public class AgentVisitsWidget extends AgentAssesPageWidget {
    private AgentVisitsWidgetData _data = new AgentVisitsWidgetData();
    private LineDateValueChart _chart;

    public AgentVisitsWidget(Context context) {
        super(context);
    }

    @Override
    protected View createCardContentView() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.widget_agent_visits, null);

        _chart = (LineDateValueChart) inflate.findViewById(R.id.chart);
        // Clearing the description, the legend and the no-data text leaves the card's own empty
        // view as the only message when there is nothing to plot.
        _chart.setDescription("");
        _chart.getLegend().setEnabled(false);
        // The left axis is not forced to start at zero, so its range can follow the plotted
        // values.
        _chart.getAxisLeft().setStartAtZero(false);
        _chart.setNoDataText("");
        return inflate;
    }

    @Override
    public String getTitle() {
        return getString(R.string.agent_view_visits);
    }

    @Override
    protected void updateCardView() {

        // The data is loaded before the check because emptiness is judged by the chart after
        // setValues, not by the data object.
        _chart.setValues(_data.getGraphValues(), _data.getGraphDates());

        if (_chart.isEmpty()) {
            showEmptyView(R.string.no_data);
        } else {
            hideEmptyView();
        }
    }

    @Override
    public IInitable getData() {
        return _data;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getColumns() {
        return 2;
    }

    @Override
    public int getId() {
        // This card's id is 4, separate from the ids of the other cards here.
        return 4;
    }

    @Override
    public String getDescription() {
        return null;
    }
}
