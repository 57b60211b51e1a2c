/*
 * Draws the client's values over dates as a line chart on a dashboard card with id 3, titled with
 * the dashboard sales-card string. createCardContentView sets up the chart with no description, no
 * legend and an empty no-data text. updateCardView loads the data's graph values and dates.
 */
package ru.pelraro.android.optimum.core.dashboard.card.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.LineDateValueChart;
import ru.pelraro.android.optimum.core.dashboard.data.ClientVisitWidgetData;

public class ClientVisitWidget extends ClientBaseWidget {
	
	private ClientVisitWidgetData _data = new ClientVisitWidgetData();
	private LineDateValueChart _chart;

	public ClientVisitWidget(Context context) {
		super(context);
	}

	@Override
	public int getId() {
		return 3;
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.dashboard_card_sales_title);
	}
	
	@Override
	protected View createCardContentView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.widget_client_visits, null);
		_chart = (LineDateValueChart) v.findViewById(R.id.chart);
        _chart.setDescription("");
        _chart.getLegend().setEnabled(false);
    	// The left axis is not forced to begin at zero, so it can fit a range that lies away from
    	// zero.
    	_chart.getAxisLeft().setStartAtZero(false);
    	_chart.setNoDataText("");
		return v;
	}
	
	@Override
	protected void updateCardView() {
		// Values are always set first, and emptiness is then judged by the chart itself, not by
		// the data object as in the other cards.
		_chart.setValues(_data.getGraphValues(), _data.getGraphDates());
		if(_chart.isEmpty()) {
			showEmptyView(R.string.no_data);
		} else {
			hideEmptyView();
		}
	}
	
	@Override
	public boolean isAvailable() {
		return true;
	}
	
	@Override
	public ClientVisitWidgetData getData() {
		return _data;
	}
	
	@Override
	public int getColumns() {
		return 2;
	}
	
	@Override
	public String getDescription() {
		return null;
	}
}
