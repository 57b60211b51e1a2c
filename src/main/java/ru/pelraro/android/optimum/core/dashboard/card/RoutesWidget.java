/*
 * Dashboard card drawing the route as a bar chart with one equal-height bar per route item,
 * coloured by visit outcome. A vertical line marks the current time and a total sits below the
 * chart. createCardContentView configures the chart once and installs an x-axis formatter and a
 * marker view, both of which read route items from _data by bar index. updateCardView rebuilds the
 * three data sets and the time line on each update, so bar x positions are always route item
 * indices.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.card.common.ModuleWidget;
import ru.pelraro.android.optimum.core.dashboard.data.RoutesWidgetData;
import ru.pelraro.android.optimum.core.dashboard.pref.RoutesWidgetPrefDialog;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.logic.RouteItem;
import ru.pelraro.android.optimum.logic.Visit;

public class RoutesWidget extends ModuleWidget
{
	public static final String KEY_HIGHLIGHT_NOT_EFFECTIVE
		= "highlight_not_effective";
	
	private BarChart _chart;
	private TextView _total;
	
	@Override
	protected Intent getDetailsIntent()
	{
		return new Intent("cdc.intent.action.ROUTES_MAP");
	}
	
	@Override
	protected View createCardContentView()
	{
		View view = 
			LayoutInflater.from(getContext()).inflate(
					R.layout.widget_routes, null);
		
		_chart = (BarChart) view.findViewById(R.id.chart);
		_total = (TextView) view.findViewById(R.id.total);
		
		// Empty no-data text keeps the chart itself blank; the card's own empty view handles
		// missing data.
		_chart.setNoDataText("");
		_chart.setDrawBarShadow(false);
		_chart.setVerticalScrollBarEnabled(false);
        _chart.setScaleYEnabled(false);
        
		_chart.getDescription().setEnabled(false);
		_chart.setDrawGridBackground(false);
	
		_chart.getAxisLeft().setEnabled(false);
		_chart.getAxisRight().setEnabled(false);
		
		// Both Y axes are hidden but fixed to 0..2, so every bar, which has value 1, reaches half
		// the chart height.
		_chart.getAxisRight().setAxisMinimum(0f);
        _chart.getAxisLeft().setAxisMinimum(0f);
        _chart.getAxisRight().setAxisMaximum(2f);
        _chart.getAxisLeft().setAxisMaximum(2f);
		
		
		_chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
		// Granularity 1 keeps x labels at whole indices. The formatter below turns index i into
		// the time of route item i, and gives an empty label when there are no items or i is past
		// the end.
		_chart.getXAxis().setGranularity(1f);
		_chart.getXAxis().setDrawAxisLine(false);
		_chart.getXAxis().setDrawGridLines(false);
		_chart.getXAxis().setValueFormatter(new IAxisValueFormatter() 
		{
			@Override
			public String getFormattedValue(float value, AxisBase axis) 
			{
				int idx = (int) value;
				if (_data.getRouteItems() == null || 
						idx >= _data.getRouteItems().size())
					return "";
				
					return _data.getRouteItems().get(idx).time();
			}
		});
		
		_chart.setMarker(new ChartMarkerView(getContext()));
		
		return view;
	}

	@Override
	public RoutesWidgetData getData()
	{
		return _data;
	}
	
	private RoutesWidgetData _data = new RoutesWidgetData();
	
	public RoutesWidget(Context context)
	{
		super(context);
	}
	
	@Override
	public String getTitle()
	{
		return getString(R.string.dashboard_route_title);
	}
	
	@Override
	public String getDescription()
	{
		return getString(R.string.dashboard_route_description);
	}
	
	@Override
	protected void updateCardView()
	{	
		if (_data.isEmpty())
			showEmptyView(R.string.no_data);
		else
		{
			hideEmptyView();
			
			ArrayList<RouteItem> routeItems = _data.getRouteItems();
			
			final ArrayList<BarEntry> successEntries = new ArrayList<BarEntry>();
			final ArrayList<BarEntry> failedEntries = new ArrayList<BarEntry>();
			final ArrayList<BarEntry> plannedEntries = new ArrayList<BarEntry>();
	
			// Each item becomes a bar of value 1 at x = i in exactly one set. An effective visit
			// goes to success, a visit whose reject reason is not -1 goes to failed, and anything
			// else, including no visit, goes to planned. For items [effective, rejected, no
			// visit], the bars at x 0, 1 and 2 land in success, failed and planned.
			for (int i = 0; i < routeItems.size(); i++)
			{
				RouteItem routeItem = routeItems.get(i);
				final BarEntry barEntry = new BarEntry(i, 1f);
				
				Visit visit = routeItem.getVisit();
				
				if (visit != null && visit.isEffective())
				{
					successEntries.add(barEntry);
				}
				else if (visit != null && visit.getRejectReason() != -1)
				{
					failedEntries.add(barEntry);
				}
				else
				{
					plannedEntries.add(barEntry);
				}
			}
			
			// Old limit lines are removed first; otherwise every update would add another time
			// line.
			_chart.getXAxis().removeAllLimitLines();
			LimitLine line = new LimitLine(
					getLimitPosition(routeItems), 
					getString(R.string.dashboard_route_limit_description));
			line.setTextSize(10);
			line.setLineColor(Color.BLUE);
			_chart.getXAxis().addLimitLine(line);
			
			ArrayList<IBarDataSet> barDataSets = 
					new ArrayList<IBarDataSet>();
			BarDataSet successDataSet = new BarDataSet(successEntries,
					String.format(getString(R.string.dashboard_route_success),
							_data.getSuccessCount()));
			successDataSet.setColor(getColor(R.color.green_pale));
			barDataSets.add(successDataSet);
			BarDataSet failedDataSet = new BarDataSet(failedEntries,
					String.format(getString(R.string.dashboard_route_failed),
							_data.getFailedCount()));
			// Failed bars are red only when highlighting is on; otherwise they share the success
			// green and look like successful visits.
			failedDataSet.setColor(_data.isHighlightingNotEffective() 
			        ? getColor(R.color.red_pale) : getColor(R.color.green_pale));
			barDataSets.add(failedDataSet);
			BarDataSet plannedDataSet = new BarDataSet(plannedEntries,
					String.format(getString(R.string.dashboard_route_planned),
							_data.getPlannedCount()));
			plannedDataSet.setColor(getColor(R.color.gray_light));
			barDataSets.add(plannedDataSet);
			
			BarData barData = new BarData(barDataSets);
			// Values are hidden since every bar has the same value 1.
			barData.setDrawValues(false);
			_chart.setData(barData);
			_chart.invalidate();
			
			_total.setText(String.format(getString(R.string.dashboard_route_total), _data.getAllCount()));
		}
	}
	
	// X position of the "now" line: between the route points around the current time of day
	private static float getLimitPosition(List<RouteItem> routeItems)
	{
		if (routeItems.size() == 0)
		{
			return 0;
		}
		
		int start = routeItems.get(0).getRoutePoint().getStart();
		// duration is the seconds from DateUtils.nowDate() to now, and it is compared with route
		// point start values, so those starts are read as seconds on the same scale.
		int duration = (int)(DateUtils.now().getTime() - DateUtils.nowDate().getTime()) / 1000;
		if (duration < start)
		{
			return -0.5f;
		}
		// Returns the index before the first later item whose start is still ahead, which assumes
		// starts ascend. With starts 3600, 7200 and 10800 and duration 8000, the loop stops at i =
		// 2 and returns 1. Before 3600 the result is -0.5, left of the first bar; from 10800 on it
		// is 2.5, right of the last.
		for (int i = 1; i < routeItems.size(); ++i)
		{
			if (duration < routeItems.get(i).getRoutePoint().getStart())
			{
				return i - 1;
			}
		}		
		
		return routeItems.size() - 0.5f;
	}
	
	@Override
	public boolean isAvailable()
	{
		return Services.getTabsManager().isTabVisible(TabType.Routes);
	}
	
	@Override
	public DialogFragment getPreferenceDialog()
	{
		return RoutesWidgetPrefDialog.newInstance();
	}

	private class ChartMarkerView extends MarkerView
	{
		private MPPointF mOffset;
		private TextView _client;
		private TextView _status;
		
		public ChartMarkerView(Context context)
		{
			super(context, R.layout.marker_chart_routes);
			
			_client = (TextView) findViewById(R.id.client);
			_status = (TextView) findViewById(R.id.status);
		}
		
		@Override
		public void refreshContent(Entry e, Highlight highlight)
		{
			// Entry x equals the route item index because bars are created at x = i in
			// updateCardView.
			int x = (int) e.getX();
			_client.setText(_data.getRouteItems().get(x).name());
			_status.setText(_data.getRouteItems().get(x).status());
			super.refreshContent(e, highlight);
		}
				
		@Override
		public MPPointF getOffset()
		{
			// The offset is computed once and cached: half the width to the left and the full
			// height up, so the marker sits centred above the touched point.
			if(mOffset == null) 
				mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
			return mOffset;
		}
	}

	@Override
	public int getColumns()
	{
		return 3;
	}

	@Override
	public int getId()
	{
		return 5003;
	}

}
