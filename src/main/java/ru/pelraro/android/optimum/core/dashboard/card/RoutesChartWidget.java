/*
 * Dashboard card showing route visits as a pie chart. The chart shows either successful and
 * unsuccessful visits or just visited points, in each case next to the points still planned.
 * createCardContentView keeps the chart view. updateCardView reads this card's preference and the
 * RouteGraphWidgetData in _data to build the slices, or shows the no-data text when the data is
 * empty. The card is offered only while the Routes tab is visible.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.StatusPieChart;
import ru.pelraro.android.optimum.core.dashboard.card.common.ModuleWidget;
import ru.pelraro.android.optimum.core.dashboard.data.RouteGraphWidgetData;
import ru.pelraro.android.optimum.core.dashboard.pref.RoutesChartWidgetPrefDialog;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;

public class RoutesChartWidget extends ModuleWidget
{
	/**
	 * Preference deciding whether visits are split into successful and unsuccessful;
	 * updateCardView reads it with SHOW_UNSUCCESSFUL, true, as the default.
	 */
	public static final String KEY_SHOW_UNSUCCESSFUL = "key_show_unsuccessful";
	public static final boolean SHOW_UNSUCCESSFUL = true;
	
	private StatusPieChart _chart;
	private RouteGraphWidgetData _data = new RouteGraphWidgetData();
	
	public RoutesChartWidget(Context context)
	{
		super(context);
	}

	@Override
	public RouteGraphWidgetData getData()
	{
		return _data;
	}
	
	@Override
	public String getTitle()
	{
		return getString(R.string.route_graph_title);
	}

	@Override
	public String getDescription()
	{
		return getString(R.string.route_graph_description);
	}

	@Override
	protected View createCardContentView()
	{
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.widget_routes_chart, null);

		_chart = (StatusPieChart) v.findViewById(R.id.chart);
		
		return v;
	}

	@Override
	protected void updateCardView()
	{
		if (_data.isEmpty())
		{
			showEmptyView(R.string.no_data);
		}
		else
		{
			hideEmptyView();
			
			// Read from prefs keyed by this card's id on every update, so a changed setting shows
			// at the next update without recreating the view.
			boolean showUnsuccessful = new DashboardCardPrefs(getId())
				.getBoolean(KEY_SHOW_UNSUCCESSFUL, SHOW_UNSUCCESSFUL);
			
			ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
			ArrayList<Integer> colors = new ArrayList<Integer>();
			
			// With the split there are three slices (successful, unsuccessful, planned); without
			// it there are two (visited, planned). Each colour is added right after its entry so
			// both lists stay aligned by index.
			if (showUnsuccessful)
			{
				entries.add(new PieEntry(_data.getSuccessful(), getString(R.string.successful_visits,
						_data.getSuccessful())));
				colors.add(getColor(R.color.green_pale));
				entries.add(new PieEntry(_data.getUnsuccessful(), getString(R.string.unsuccessful_visits,
						_data.getUnsuccessful())));
				colors.add(getColor(R.color.red_pale));
			}
			else
			{
				entries.add(new PieEntry(_data.getVisited(), getString(R.string.visited_points,
						_data.getVisited())));
				colors.add(getColor(R.color.green_pale));
			}
			
			entries.add(new PieEntry(_data.getPlanned(), getString(R.string.planned_points,
					_data.getPlanned())));
			colors.add(getColor(R.color.black_pale));
			
			_chart.setValues(entries, colors, _data.getPercent());
		}
	}
	
	@Override
	public boolean isAvailable()
	{
		return Services.getTabsManager().isTabVisible(TabType.Routes);
	}
	
	@Override
	protected Intent getDetailsIntent()
	{
		return new Intent("cdc.intent.action.ROUTES_MAP");
	}

	@Override
	public DialogFragment getPreferenceDialog()
	{
		return RoutesChartWidgetPrefDialog.newInstance();
	}

	@Override
	public int getColumns()
	{
		return 1;
	}

	@Override
	public int getId()
	{
		// The same id keys the DashboardCardPrefs read in updateCardView.
		return 5004;
	}

}
