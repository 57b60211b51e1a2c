/*
 * Shows the recent sales of a product as a list under a filter bar, and each row gives document
 * type, number, date, amount and client. Tapping the filter bar hands over to the data
 * controller's filter screen. The bar's listener removes itself on a tap and onResume puts it
 * back, so only one tap counts until the user returns. Data change notifications refresh the
 * filter bar before the list.
 */
package ru.pelraro.android.optimum.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.data.ItemLastSalesDataController;
import ru.pelraro.android.optimum.ui.listitems.ItemListAdapter;
import ru.pelraro.android.optimum.ui.states.IDataSource;

public class ItemLastSalesActivity extends OptimumActivity {
	private ItemLastSalesDataController _dc = null;
	private LinearLayout _filterLayout = null;
	
	private View.OnClickListener _listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
    		// Detaching first keeps repeated taps from opening the filter more than once.
    		v.setOnClickListener(null);

			_dc.gotoFilter();
		}
	};

	@Override
	public void notifyDataChanged() {
		updateFilterLayout(_filterLayout, _dc.getFilter());

		super.notifyDataChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_filter_list_activity);
		
		createActivityCaption(
				getString(R.string.item_last_sales_activity_header), 0, 0);

		// Get data controller
		_dc = (ItemLastSalesDataController)getDataController();

		_filterLayout = createFilterLayout(R.id.commonFilter, _dc.getFilter());
		// The filter click listener is not set here; onResume attaches it, and Android runs
		// onResume after onCreate.
		setListAdapter(new LastSalesAdapter(this, _dc));
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		_filterLayout.setOnClickListener(_listener);
	}
	
	private class LastSalesAdapter extends ItemListAdapter {

		public LastSalesAdapter(Context context, IDataSource datasource) {
			super(context, datasource);
		}

		@Override
		public View getView(int position, View currentView, ViewGroup parent) {
			View rowView = currentView;
			Row row;
			// A new row inflates the layout once and caches its text views in a Row stored as the
			// tag. Recycled rows reuse the cached views instead of looking them up again.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(
						LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.row_last_sales, null);
				row = new Row();
				row.Type = (TextView)rowView.findViewById(R.id.docType);
				row.Number = (TextView)rowView.findViewById(R.id.docNumber);
				row.Date = (TextView)rowView.findViewById(R.id.date);
				row.Amount = (TextView)rowView.findViewById(R.id.amount);
				row.Client = (TextView)rowView.findViewById(R.id.client);
				
				rowView.setTag(row);
			} else {
				row = (Row)rowView.getTag();
			}

			
			// Out-of-range positions leave the row untouched, so a recycled view keeps its
			// previous content.
			if (position < getCount()){
				ItemLastSalesDataController.LastSales last = (ItemLastSalesDataController.LastSales)getItem(position);
				row.Amount.setText(last.getCorrectAmount());
				row.Client.setText(last.getFaceName());
				row.Number.setText(last.getOrderNumber());
				row.Type.setText(last.getDocumentTypeName());
				
				row.Date.setText(
						ToString.dateTimeShort(last.getOrderDate()));
			}
			
			
			return rowView;
		}

		private class Row {
			TextView Type;
			TextView Number;
			TextView Date;
			TextView Amount;
			TextView Client;
		}
	}
}
