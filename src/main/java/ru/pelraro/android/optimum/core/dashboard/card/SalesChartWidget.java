/*
 * Shows sales amounts plotted against dates on a line chart for a period the user selects, and is
 * offered only under a trading license. The period base class calls createCardContentView, which
 * inflates and configures the chart once. Later calls to updateCardView pass the data object's
 * values and dates to that chart. After loading them, the card swaps in its own empty view when
 * the chart reports that it has nothing to draw. The period filter offers a week, a month, or the
 * time since the beginning of the month.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.LineDateValueChart;
import ru.pelraro.android.optimum.core.common.HeaderSpinnerAdapter;
import ru.pelraro.android.optimum.core.dashboard.card.common.PeriodWidget;
import ru.pelraro.android.optimum.core.dashboard.data.SalesChartWidgetData;
import ru.pelraro.android.optimum.core.dashboard.pref.FilterPeriods;
import ru.pelraro.android.optimum.logic.common.Options;

public class SalesChartWidget extends PeriodWidget {

	/**
	 * Created once and returned by getData. updateCardView reads graph values and their matching
	 * dates from it.
	 */
	private SalesChartWidgetData _data = new SalesChartWidgetData();

    /**
     * Null until createCardContentView runs, so updateCardView depends on the content view being
     * built first.
     */
    private LineDateValueChart _chart;

	public SalesChartWidget(Context context) {
		super(context);
	}

	@Override
	public SalesChartWidgetData getData() {
		return _data;
	}

	@Override
	public String getTitle() {
		return getString(R.string.dashboard_card_sales_title);
	}

    @Override
    public String getDescription(){
        return getString(R.string.dashboard_card_sales_description);
    }

    @Override
    protected View createCardContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_sales_chart, null);

        _chart = (LineDateValueChart) view.findViewById(R.id.chart);

        _chart.setDescription("");
        _chart.getLegend().setEnabled(false);
        // The left axis may start above zero, so the value range follows the data instead of
        // always reaching down to zero.
        _chart.getAxisLeft().setStartAtZero(false);
        // The chart's own no-data text is blanked, so the only empty-state message is the one
        // shown by updateCardView.
        _chart.setNoDataText("");

        return view;
    }

    @Override
    protected void updateCardView() {
        // The new values must be set before isEmpty is checked, or the empty check would still
        // reflect the previously loaded period.
        _chart.setValues(_data.getGraphValues(),
                _data.getGraphDates());
        if (_chart.isEmpty()) {
            showEmptyView(R.string.no_data);
        } else {
            hideEmptyView();
        }
    }

    @Override
    public boolean isAvailable() {
        // The license type is read as text from the global options and parsed by LicenseBundle.
        // The card is listed only when that license reports trading.
        String licenseType = Options.getInstance().get("Licence Type").getText();
        LicenseBundle license = new LicenseBundle(licenseType);
        return license.isTrading();
    }

	@Override
	protected ArrayList<HeaderSpinnerAdapter.IFilterValue> getFilterValues() {
		ArrayList<HeaderSpinnerAdapter.IFilterValue> values = new ArrayList<HeaderSpinnerAdapter.IFilterValue>();
		values.add(FilterPeriods.WEEK);
		values.add(FilterPeriods.MONTH);
        values.add(FilterPeriods.BEGINNING_MONTH);
		
		return values;
	}

	@Override
	public int getColumns() {
		return 2;
	}

    @Override
    protected Intent getDetailsIntent() {
        // Null here means this card supplies no details screen.
        return null;
    }

    @Override
    public int getId() {
        // Fixed card identifier, distinct from those of the other cards in this package.
        return 5002;
    }
}
