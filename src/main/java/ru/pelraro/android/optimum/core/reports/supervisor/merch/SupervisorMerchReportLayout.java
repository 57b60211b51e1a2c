/*
 * Fixed four-column table layout for the supervisor merchandising report. It supplies the header
 * and row layout resources, a static header built from a field count, and row binders.
 * DISPLAYABLE_FIELD_COUNT matches the four columns SupervisorMerchReportRow fills.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.merch;

import android.content.Context;
import android.view.View;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.tables.AbstractTableLayout;
import ru.pelraro.android.optimum.core.tables.ITableDataSource;
import ru.pelraro.android.optimum.core.tables.ITableHeader;
import ru.pelraro.android.optimum.core.tables.ITableRow;
import ru.pelraro.android.optimum.core.tables.StaticTableHeader;

public class SupervisorMerchReportLayout extends AbstractTableLayout {
	private static final int DISPLAYABLE_FIELD_COUNT = 4;
	
	public SupervisorMerchReportLayout(Context context, ITableDataSource datasource, int width, int height) {
		super(context, datasource, width, height);
	}

	@Override
	public int getHeaderLayoutID() {
		return R.layout.report_super_merch_header;
	}

	@Override
	public int getRowLayoutID() {
		return R.layout.report_super_merch_row;
	}

	@Override
	public ITableHeader createReportHeader(View reportHeaderView) {
		// The inflated header view is not used; the header is built from the count alone.
		return new StaticTableHeader(DISPLAYABLE_FIELD_COUNT);
	}

	@Override
	public ITableRow createRow(View view) {
		// The row layout id is passed in, but SupervisorMerchReportRow returns 0 from
		// getRowLayoutId whatever it receives.
		return new SupervisorMerchReportRow(view, getRowLayoutID());
	}

}
