/*
 * A dashboard card, shown only when a supervisor license is present, with an agent count and two
 * pie charts built from AgentsChartWidgetData. createCardContentView inflates the layout and keeps
 * the count label and both charts; updateCardView then fills them from the data or shows an empty
 * view. Closing its preference dialog reloads the card.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.dashboard.card.ModuleWidget;
import ru.pelraro.android.optimum.baseui.loaders.IInitable;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.RightLegendPieChart;
import ru.pelraro.android.optimum.core.dashboard.data.AgentsChartWidgetData;
import ru.pelraro.android.optimum.core.dashboard.pref.AgentRolePrefDialog;
import ru.pelraro.android.optimum.core.dashboard.pref.base.BasePrefDialogFragment;
import ru.pelraro.android.optimum.core.states.Services;

public class AgentsChartWidget extends ModuleWidget {

	private TextView _agentsCount;
	private RightLegendPieChart _chartAgents;
	private RightLegendPieChart _chartRoutes;

	/**
	 * Built with this card's id and type, the same pair its preference dialog receives.
	 */
	private final AgentsChartWidgetData _data = new AgentsChartWidgetData(getId(), getType());

	public AgentsChartWidget(Context context, String type) {
		super(context, type);
	}

	@Override
	protected Intent getDetailsIntent() {
		return new Intent("cdc.intent.action.AGENTS_LIST");
	}

	@Override
	public String getTitle() {
		return getString(R.string.agents_chart_title);
	}

	@Override
	public String getDescription() {
		return getString(R.string.agents_chart_description);
	}

	@Override
	public boolean isAvailable() {
		// BaseDashboardStorage skips cards that return false here, so without the license this
		// card never gets a shell.
		return Services.getTabsManager().isSupervisorLicensePresent();
	}

	@Override
	protected View createCardContentView() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.widget_agents, null);

		_chartAgents = contentView.findViewById(R.id.chart_agents);
		_chartRoutes = contentView.findViewById(R.id.chart_routes);
		_agentsCount = contentView.findViewById(R.id.agents_count);

		return contentView;
	}

	@Override
	protected void updateCardView() {
		// Empty data shows the no-data view and returns before the chart views are touched.
		if (_data.isEmpty()) {
			showEmptyView(R.string.no_data);
			return;
		}
		hideEmptyView();

		_agentsCount.setText(getString(R.string.agents_chart_agents_title, _data.getAgentsCount()));

		// Entry and color lists run in parallel: the color at each index paints the slice at the
		// same index.
		ArrayList<PieEntry> agentsEntries = new ArrayList<>();
		ArrayList<Integer> agentsColors = new ArrayList<>();

		// Three slices split the agents into visits by plan, visits out of plan and no visits by
		// plan; each label embeds its own count, so 4 agents with visits by plan gives a label
		// holding 4.
		agentsEntries.add(new PieEntry(_data.getAgentsWithVisitsByPlanCount(), getString(R.string.agents_chart_agents_with_visit_by_plan, _data.getAgentsWithVisitsByPlanCount())));
		agentsColors.add(getColor(R.color.green_pale));

		agentsEntries.add(new PieEntry(_data.getAgentsWithVisitsOutOfPlanCount(), getString(R.string.agents_chart_agents_with_visit_out_of_plan, _data.getAgentsWithVisitsOutOfPlanCount())));
		agentsColors.add(getColor(R.color.yellow_pale));

		agentsEntries.add(new PieEntry(_data.getAgentsWithoutVisitsByPlanCount(), getString(R.string.agents_chart_agents_without_visit_by_plan, _data.getAgentsWithoutVisitsByPlanCount())));
		agentsColors.add(getColor(R.color.red_pale));

		final String agentsWithVisitLabel = getString(R.string.agents_chart_agents_with_visit, _data.getAgentsWithVisitsCount());
		// The third argument is a caption built from the count of agents with visits.
		_chartAgents.setValues(agentsEntries, agentsColors, agentsWithVisitLabel);

		ArrayList<PieEntry> routesEntries = new ArrayList<>();
		ArrayList<Integer> routesColors = new ArrayList<>();

		// Two slices split the by-plan visits into in time and not in time, and the caption below
		// reuses the by-plan count as their total.
		routesEntries.add(new PieEntry(_data.getAgentsWithVisitsInTimeByPlan(), getString(R.string.agents_chart_routes_with_visit_in_time_by_plan, _data.getAgentsWithVisitsInTimeByPlan())));
		routesColors.add(getColor(R.color.blue_normal_light));

		routesEntries.add(new PieEntry(_data.getAgentsWithVisitsNotInTimeByPlan(), getString(R.string.agents_chart_routes_with_visit_not_in_time_by_plan, _data.getAgentsWithVisitsNotInTimeByPlan())));
		routesColors.add(getColor(R.color.orange_light));

		_chartRoutes.setValues(routesEntries, routesColors, getString(R.string.agents_chart_routes_with_visit_by_plan, _data.getAgentsWithVisitsByPlanCount()));
	}

	@Override
	public IInitable getData() {
		return _data;
	}

	@Override
	public DialogFragment getPreferenceDialog() {
		return AgentRolePrefDialog.newInstance(BasePrefDialogFragment.makeBundle(getId(), getType()));
	}

	@Override
	public void onDialogClose(int requestCode, int resultCode) {
		// Reloads on every close, whatever the request and result codes.
		reload();
	}

	@Override
	public int getColumns() {
		return 2;
	}

	@Override
	public int getId() {
		// Fixed id that keys this card's saved preferences and its data object.
		return 6001;
	}
}
