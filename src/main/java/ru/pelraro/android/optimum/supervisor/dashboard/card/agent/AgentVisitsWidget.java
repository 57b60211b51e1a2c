/*
 * Dashboard card charting an agent's visits over dates. createCardContentView configures the chart
 * without a description, legend or no-data text. updateCardView loads values and dates from the
 * data object into the chart. It then decides emptiness from the chart itself, not from the data
 * object, showing the card's no-data view when empty.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.card.agent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.baseui.loaders.IInitable;
import ru.pelraro.android.optimum.core.charts.LineDateValueChart;
import ru.pelraro.android.optimum.supervisor.dashboard.data.AgentVisitsWidgetData;

public class AgentVisitsWidget extends BaseAgentWidget
{
	private LineDateValueChart _chart;
	private AgentVisitsWidgetData _data;

	public AgentVisitsWidget(Context context, String group)
	{
		super(context, group);
		_data = new AgentVisitsWidgetData(getId(), getType());
	}

	@Override
	public int getId()
	{
		return 4;
	}

	@Override
	public String getDescription()
	{
		return null;
	}

	@Override
	public boolean isAvailable()
	{
		return true;
	}

	@Override
	public IInitable getData()
	{
		return _data;
	}

	@Override
	public int getColumns()
	{
		return 2;
	}

    @Override
    public String getTitle()
    {
        return getString(R.string.agent_view_visits);
    }

    @Override
	protected View createCardContentView()
	{
		View content = LayoutInflater.from(getContext()).inflate(R.layout.widget_agent_visits, null);

		_chart = (LineDateValueChart) content.findViewById(R.id.chart);
		_chart.setDescription("");
		_chart.getLegend().setEnabled(false);
		// Lets the left axis begin above zero instead of being pinned to it.
		_chart.getAxisLeft().setStartAtZero(false);
		// Blank, because the card's own empty view reports the missing data.
		_chart.setNoDataText("");

		return content;
	}

    @Override
	protected void updateCardView()
	{
		_chart.setValues(_data.getGraphValues(), _data.getGraphDates());
		if (_chart.isEmpty())
		{
			showEmptyView(R.string.no_data);
		}
		else
		{
			hideEmptyView();
		}
	}
}
