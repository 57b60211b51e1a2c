/*
 * Dashboard card showing message counts as a pie chart with three slices: done, rejected and in
 * process. createCardContentView inflates the layout and keeps the chart view. updateCardView
 * later fills that chart from the MessagesChartWidgetData held in _data, or shows the no-data text
 * when that data is empty. The card is offered only while the Messages tab is visible, and its
 * details action opens the messages list.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.StatusPieChart;
import ru.pelraro.android.optimum.core.dashboard.card.common.PeriodWidget;
import ru.pelraro.android.optimum.core.dashboard.data.MessagesChartWidgetData;
import ru.pelraro.android.optimum.core.dashboard.pref.MessagesChartWidgetPrefDialog;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;

public class MessagesChartWidget extends PeriodWidget
{
	public static final String KEY_TYPE = "key_type";
	public static final String KEY_DATE_PERIOD = "key_date_period";
	
	private StatusPieChart _chart;
	private MessagesChartWidgetData _data = new MessagesChartWidgetData();
	
	public MessagesChartWidget(Context context)
	{
		super(context);
	}

	@Override
	public MessagesChartWidgetData getData()
	{
		return _data;
	}
	
	@Override
	public String getTitle()
	{
		return getString(R.string.dashboard_messages_title);
	}

	@Override
	public String getDescription()
	{
		return getString(R.string.dashboard_messages_description);
	}

	@Override
	protected View createCardContentView()
	{
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.widget_messages_chart, null);

		// _chart is assigned only here, so the content view has to be created before
		// updateCardView draws non-empty data.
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
			
			ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
			// Each slice label embeds its own count, so a done count of 12 puts 12 into the done
			// string while the slice size is also 12.
			entries.add(new PieEntry(_data.getDoneCount(), String.format(
					getString(R.string.dashboard_messages_done), _data.getDoneCount())));
			entries.add(new PieEntry(_data.getCancelCount(), String.format(
					getString(R.string.dashboard_messages_rejected), _data.getCancelCount())));
			entries.add(new PieEntry(_data.getActiveCount(), String.format(
					getString(R.string.dashboard_messages_in_process), _data.getActiveCount())));
			
			// Colours are matched to entries by position, so this order (green, red, dark) must
			// stay in step with the entry order above.
			ArrayList<Integer> colors = new ArrayList<Integer>();
			colors.add(getColor(R.color.green_pale));
			colors.add(getColor(R.color.red_pale));
			colors.add(getColor(R.color.black_pale));
			
			_chart.setValues(entries, colors, _data.getPercent());
		}
	}
	
	@Override
	public boolean isAvailable()
	{
		return Services.getTabsManager().isTabVisible(TabType.Messages);
	}
	
	@Override
	@Nullable
	public DialogFragment getPreferenceDialog()
	{
		return MessagesChartWidgetPrefDialog.newInstance();
	}

	@Override
	protected Intent getDetailsIntent()
	{
		return new Intent("cdc.intent.action.MESSAGES_LIST");
	}

	@Override
	public int getColumns()
	{
		return 1;
	}

	@Override
	public int getId()
	{
		// Fixed card id; each card in this package returns a different value.
		return 5007;
	}
}
