/*
 * Shows the dashboard for a single visit. The client, agent, date and scripts flag from the
 * fragment arguments are converted into arguments for a VisitView dashboard storage. A
 * DashboardManager then lays out the widgets in as many columns as fit the available width.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.android.optimum.baseui.dashboard.DashboardFragment;
import ru.pelraro.android.optimum.baseui.dashboard.DashboardManager;
import ru.pelraro.android.optimum.baseui.dashboard.IDashboardManager;
import ru.pelraro.android.optimum.core.dashboard.DashboardFactory;
import ru.pelraro.android.optimum.core.dashboard.base.BaseDashboardStorage;

public class VisitViewDashboardFragment extends DashboardFragment{
	
	public static final String TAG = "VisitViewDashboardFragment";
	private static final int MAGIC_NUMBER = 180;
	
	public static VisitViewDashboardFragment getInstance(Bundle args){
		VisitViewDashboardFragment df = new VisitViewDashboardFragment();
		df.setArguments(args);

        return df;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected IDashboardManager createDashboardManager(int width) {
		Bundle args = getArguments();
		int clientId = args.getInt("key_client", -1);
		int agentId = args.getInt("key_agent", -1);
		long visitDate = args.getLong("key_date", -1);
		// Integer division gives the column count: width 1080 yields 6 columns and width 500
		// yields 2. Any width under 180 yields 0.
		int columns = width / MAGIC_NUMBER;

		// The values are re-keyed for the storage, for example key_client becomes key_client_id
		// and key_date becomes key_route_date. A missing client, agent or date arrives as -1, and
		// a missing scripts flag arrives as false.
		Bundle montherArgs = new Bundle();
		montherArgs.putInt("key_client_id", clientId);
		montherArgs.putInt("key_agent_id", agentId);
		montherArgs.putLong("key_route_date", visitDate);
		montherArgs.putBoolean("key_visit_has_scripts", args.getBoolean("key_visit_has_scripts"));

		BaseDashboardStorage rds = DashboardFactory.createStorage("VisitView", getActivity(), montherArgs);
		return new DashboardManager(rds, columns);
	}
	
	@Override
	protected View createIrregularView(LayoutInflater inflater) {
		// This dashboard supplies no irregular view.
		return null;
	}
	
}
