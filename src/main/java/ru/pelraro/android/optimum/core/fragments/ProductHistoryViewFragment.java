/*
 * Shows a product's history as a list, with a bar chart of sales totals as its header, filled from
 * a ProductHistoryViewData object. Because the instance is retained, the data and adapter are
 * created and a load is started only on first creation. Later view recreations reuse them and
 * redraw the chart if the data is already initialized.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.mikephil.charting.data.BarDataSet;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.BarDateValueChart;
import ru.pelraro.android.optimum.core.data.ProductHistoryViewData;
import ru.pelraro.android.optimum.core.listitems.ProductHistoryViewAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;

public class ProductHistoryViewFragment extends ProgressFragment {

	private ListView _viewList;
	private BarDateValueChart _barChart;
	
	private ProductHistoryViewData _data;
	private ProductHistoryViewAdapter _adapter; 

	public static Fragment getInstance(Bundle args) {
		Fragment fragment = new ProductHistoryViewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setContentView(inflater, R.layout.fragment_list_only);
		_viewList = (ListView) view.findViewById(android.R.id.list);

		// The chart layout is inflated separately and added as a list header, so it scrolls with
		// the rows. This happens here, before setAdapter runs in onActivityCreated.
		View header = LayoutInflater.from(getContext()).inflate(R.layout.view_bar_chart, null);

		_barChart = (BarDateValueChart) header.findViewById(R.id.chart);
		_barChart.setDescription(this.getString(R.string.graph_summa_sales));
		_viewList.addHeaderView(header);
		setEmptyViewFor(_viewList);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);

		// The loader is set up on every activity creation, while startLoader below runs only when
		// no data exists yet.
		initLoader(getArguments());

		if (_data == null) {
			_data = new ProductHistoryViewData();
			_adapter = new ProductHistoryViewAdapter(getActivity());
			startLoader(getArguments());
		} else {
			if (_data.isInitialized())
				updateChart();
		}

		_viewList.setAdapter(_adapter);
	}

	@Override
	public void onLoadFinished() {
		// The rows and the chart are both refreshed from the same _data.
		_adapter.setData(_data.getItems());
		updateChart();
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}
	
	private void updateChart(){
		ArrayList<BarDataSet> graphDatasets = _data.getGraphValues();
		// A null dataset list means there is nothing to chart, so the chart is cleared and removed
		// from the layout.
		if (graphDatasets != null) {
			_barChart.setVisibility(View.VISIBLE);
			_barChart.setValues(graphDatasets, _data.getGraphDates());
		}
		else {
			_barChart.clear();
			_barChart.setVisibility(View.GONE);
		}
	}
}
