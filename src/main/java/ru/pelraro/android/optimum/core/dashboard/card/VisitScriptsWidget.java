/*
 * A dashboard card that lists the visit's scripts and runs a script when its row is tapped.
 * createCardContentView builds the RecyclerView with this card as the adapter's callback;
 * updateCardView pushes the data's script list into that adapter, so it must run after the view is
 * created. Running a script needs permission from the data and a BaseActivity context.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import ru.pelraro.android.optimum.baseui.activity.BaseActivity;
import ru.pelraro.android.optimum.baseui.dashboard.card.ModuleWidget;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.VisitScriptsWidgetAdapter;
import ru.pelraro.android.optimum.core.dashboard.data.VisitScriptsWidgetData;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.log.Logger;

public class VisitScriptsWidget extends ModuleWidget implements VisitScriptsWidgetAdapter.ICallback {

	/**
	 * Keyed by this card's fixed id and type.
	 */
	private VisitScriptsWidgetData _data = new VisitScriptsWidgetData(getId(), getType());
	private VisitScriptsWidgetAdapter _adapter;

	public VisitScriptsWidget(Context context, String type) {
		super(context, type);
	}

	@Override
	public VisitScriptsWidgetData getData() {
		return _data;
	}

	@Override
	public boolean isAvailable() {
		// Always available, so BaseDashboardStorage keeps it whenever a storage adds it;
		// VisitViewDashboardStorage adds it only when the visit has scripts.
		return true;
	}

	@Override
	public String getTitle() {
		return getString(R.string.dashboard_visit_scripts_title);
	}

	@Override
	public String getDescription() {
		return getString(R.string.dashboard_visit_scripts_description);
	}

	@Override
	public int getId() {
		return 5020;
	}

	@Override
	protected View createCardContentView() {
		final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.widget_visit_scripts_list, null);
		final RecyclerView recyclerView = contentView.findViewById(R.id.recycler);

		final DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
		recyclerView.addItemDecoration(decoration);

		// The adapter is kept for updateCardView; until this line runs _adapter is null.
		recyclerView.setAdapter(_adapter = new VisitScriptsWidgetAdapter(getContext(), this));
		return contentView;
	}

	@Override
	protected void updateCardView() {
		// The empty view is always hidden, even for an empty script list, which simply yields no
		// rows.
		hideEmptyView();
		_adapter.setData(_data.getScriptsList());
	}

	@Override
	public void onScriptClick(VisitScriptsWidgetData.ScriptInfo item) {
		// Taps are ignored when the data says scripts cannot be started.
		if (_data.canStartScripts()) {
			final Context context = getContext();
			// DocumentRunner needs a BaseActivity; any other context gets a short toast instead.
			if (context instanceof BaseActivity) {
				Logger.info("VisitScriptsWidget", "Run script %d for client %d", item.scriptId, item.clientId);
				DocumentRunner.script((BaseActivity) context, item.clientId, item.scriptId);
			} else
				Toast.makeText(context, R.string.error_cannot_start_script_from_visit, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Intent getDetailsIntent() {
		// This card supplies no details intent, details bundle or preference dialog.
		return null;
	}

	@Override
	protected Bundle getDetailsBundle() {
		return null;
	}

	@Override
	public DialogFragment getPreferenceDialog() {
		return null;
	}

	@Override
	public int getColumns() {
		return 2;
	}
}
