/*
 * Lists visits, optionally grouped by client, below a sales-sum line chart added as a list header,
 * filled by the ProgressFragment loader. Tapping a row opens that visit in a route view activity
 * with its date, client and agent, and coming back from it reloads the list from the filter
 * bundle. Data and adapter are created once and kept through setRetainInstance; after recreation
 * only the chart needs refilling from data already loaded.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.mikephil.charting.data.LineDataSet;

import java.util.Collection;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.LineDateValueChart;
import ru.pelraro.android.optimum.core.data.VisitsListData;
import ru.pelraro.android.optimum.core.listitems.VisitsListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.ClientVisit;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;

public class VisitsListFragment extends ProgressFragment
{
	public static final String KEY_DATE_PERIOD = "key_date_period";
	public static final String KEY_GROUP_BY_CLIENT = "key_group_by_client";
	
	private VisitsListData	_data;
	private VisitsListAdapter _adapter;
	private ListView _viewList;
	private LineDateValueChart _lineChart;

	public static final int VISIT_VIEW = 100;

	public static ProgressFragment getInstance(Bundle args)
	{
		VisitsListFragment f = new VisitsListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		setContentView(inflater, R.layout.fragment_list_only);
		setHasOptionsMenu(true);
		
		_viewList = (ListView)view.findViewById(android.R.id.list);
		setEmptyViewFor(_viewList);
		
		// The chart is inflated separately and added as a header, which shifts list positions; the
		// click listener subtracts the header count. The header is added before setAdapter, which
		// older platform versions require.
		View chartView = LayoutInflater.from(getContext()).inflate(R.layout.view_line_chart, null);
		_lineChart = (LineDateValueChart)chartView.findViewById(R.id.chart);
		_lineChart.setDescription(getString(R.string.graph_summa_sales));
		_viewList.addHeaderView(chartView);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		setRetainInstance(true);
		registerForContextMenu(_viewList);
		initLoader(getArguments());
		
		// On recreation the kept adapter still holds the rows but the new chart view is empty, so
		// it is refilled if loading has already finished.
		if (_data == null)
		{
			_data = new VisitsListData();
			_adapter = new VisitsListAdapter(getActivity());
	
			startLoader(getArguments());
		}
		else if (_data.isInitialized())
		{
			updateChart();
		}
		
		_viewList.setAdapter(_adapter);
		_viewList.setOnItemClickListener(_listener);
	}

    
    @Override
    public void onLoadFinished()
    {
		_adapter.setData(_data.getList(), _data.isGroupByClient());
		
		updateChart();
    }

	private void updateChart()
	{
		Collection<LineDataSet> dataSets = _data.getGraphValues();
		
		// Null or empty series clear and hide the chart rather than showing an empty one.
		if (dataSets == null || dataSets.isEmpty())
		{
			_lineChart.clear();
			_lineChart.setVisibility(View.GONE);
			return;
		}
		
		_lineChart.setVisibility(View.VISIBLE);
		_lineChart.setValues(dataSets, _data.getGraphDates());
	}
	
	@Override
	protected InitableImpl getInitableData()
	{
		return _data;
	}
    
	AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// With one header, position 0 is the chart and gives index -1, which is ignored;
			// position 1 maps to item 0.
			int index = position - _viewList.getHeaderViewsCount();
			
			if (index >= 0)
			{
				ClientVisit visit = _adapter.getItem(index);
				gotoVisit(visit);
			}
		}
	};
	
	private void gotoVisit(ClientVisit visit)
	{
		Bundle args = new Bundle();
		// The keys match what VisitViewFragment reads; the date period is built from the visit's
		// own date, and the read-only flag is passed on from this list.
		args.putLong(VisitViewFragment.KEY_DATE, visit.date().getTime());
		args.putSerializable("date_period", DatePeriod.create(visit.date()));
		args.putInt(VisitViewFragment.KEY_CLIENT_ID, visit.clientId());
		args.putInt(VisitViewFragment.KEY_AGENT_ID, visit.agentId());
		args.putBoolean("key_readonly", _data.isReadOnly());
		
		Intent i = getVisitViewIntent();
		i.putExtra("KEY_BUNDLE", args);
		startActivityForResult(i, VISIT_VIEW);		
	}

	public RoutePoint getRoutePoint(Route route)
	{
		// Returns the first point whose client id equals the data's client id, or null when none
		// matches.
		for (RoutePoint point : route.getPoints())
		{
			if (point.getClient().id() == _data.getClientId())

				return point;
		}
		return null;
	}
	
	/**
	 * Subclasses can override the target; setPackage keeps the implicit action inside this
	 * application.
	 */
	protected Intent getVisitViewIntent()
	{
		Intent i = new Intent("cdc.intent.action.ROUTE_VIEW");
		i.setPackage(getActivity().getPackageName());
		
		return i;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == VISIT_VIEW)
		{
			// Reloads after any result from the visit screen, whatever the result code, so changes
			// made there show up.
			startLoader(getFilterBundle());
		}
	}
}
