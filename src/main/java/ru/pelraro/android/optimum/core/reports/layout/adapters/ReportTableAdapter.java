/*
 * Adapts an IReport to a table widget. Sizes and header spans come from the report, and getView
 * inflates or reuses a cell view and fills it through setData. Row -1 is the header row, which has
 * its own layout and view type. Clicks on header cells or data rows are forwarded to the owning
 * ReportViewFragment. Cell text is parsed as HTML, data rows get alternating backgrounds, and an
 * icon is shown only when the report supplies a positive resource id.
 */
package ru.pelraro.android.optimum.core.reports.layout.adapters;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.fragments.ReportViewFragment;
import ru.pelraro.android.optimum.core.reports.IReport;
import ru.pelraro.android.optimum.core.common.table.adapters.BaseTableAdapter;

public class ReportTableAdapter extends BaseTableAdapter {

	private IReport _report;
	private LayoutInflater _inflater;
	private ReportViewFragment _fragment;
	private Context _context;
	
	public ReportTableAdapter(Context context, IReport iReport, ReportViewFragment fragment) {
		super();		
		_context = context;
		_report = iReport;
		_inflater = LayoutInflater.from(context);
		_fragment = fragment;
	}

	@Override
	public int getRowCount() {
		return _report.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return _report.getFieldCount();
	}
	
	public LayoutInflater getInflater() {
		return _inflater;
	}

	@Override
	public View getView(final int row, final int column, View view, ViewGroup parent) {

		// Only a null view is inflated. A view passed in is refilled as is, so it must come from
		// the same layout; the two view types from getItemViewType keep header and data cells
		// apart.
		if (view == null) 
			view = _inflater.inflate(getLayoutResource(row, column), parent, false);

		setData(view, row, column);
		return view;

	}

	private void setData(View view, final int row, final int column) {

		String value;

		if (row == -1) {

			// The listener is set or cleared every time, because a reused view may still carry a
			// listener from the cell it showed before.
			if (_report.isHeaderClickable(column)) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {						
						_fragment.onReportHeaderClick(column);
					}
				});
			} else
				view.setOnClickListener(null);

			value = _report.getFieldHeader(column);
		}
		else {			
			
			if (_report.isRowClickable(row)) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {						
						_fragment.onReportRowClick(row);
					}
				});
			} else
				view.setOnClickListener(null);
			
			value = _report.getField(row, column);
		}

		TextView label = (TextView) view.findViewById(R.id.table_item_text);
		// Report values may carry HTML markup, so they are parsed rather than set as plain text.
		label.setText(Html.fromHtml(value));
		
		if (row > -1) {
			View backView = view.findViewById(R.id.table_item_back);
			if (backView != null) {
				// The rows are striped: row 0 is pale blue, row 1 is white, and row 2 is pale
				// again.
				boolean pale = (row % 2 == 0); 
				backView.setBackgroundResource(pale
						? R.color.blue_pale
						: R.color.white);				
			}
		}

		ImageView image = (ImageView) view.findViewById(R.id.table_item_icon);
		if (image != null) {
			int iconResourceId = -1; 

			if (row == -1) 
				iconResourceId = _report.getHeaderIcon(column);
			else 
				iconResourceId = _report.getFieldIcon(row, column);

			// A zero or negative id, including the -1 default, hides the icon and collapses its
			// space.
			if (iconResourceId > 0) {
				image.setVisibility(View.VISIBLE);
				image.setImageResource(iconResourceId);
			} else 
				image.setVisibility(View.GONE);
		}
	}

	public int getLayoutResource(int row, int column) {

		if (row < 0)
			return R.layout.table_item_header;
		else
			return R.layout.table_item;
	}

	@Override
	public int getWidth(int column) {
		// Column -1 is the row-caption column, 10 sp wider than the data columns.
		if (column == -1) {
			return toSp(95); 
		} else {
			return toSp(85);
		}
	}

	@Override
	public int getHeight(int row) {
		return toSp(50);
	}

	@SuppressWarnings("unused")
	private int toDp(int px) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, _context.getResources().getDisplayMetrics());
	}
	
	private int toSp(int px) {
		// Sizes are in scale-independent units, so they grow with the user's font scale; the
		// result is truncated to whole pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, px, _context.getResources().getDisplayMetrics());
	}

	@Override
	public int getHeaderVerticalSpan(int row, int field) {
		return _report.getHeaderVerticalSpan(row, field);
	}

	@Override
	public int getHeaderHosizontalSpan(int row, int field) {
		return _report.getHeaderHorizontalSpan(row, field);
	}

	@Override
	public int getHeaderRowsCount() {
		return _report.getHeaderRows();
	}

	@Override
	public int getHeaderColumnsCount(int row) {
		return _report.getFieldCountForHeader(row);
	}

	@Override
	public int getItemViewType(int row, int column) {
		if (row < 0)
			return 1;
		else
			return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

}
