/*
 * Shows the agent history as a RecyclerView list. The inherited loader, started with the fragment
 * arguments, fills AgentHistoryData, and onLoadFinished pushes the items into the adapter. Tapping
 * an item opens a document view, a sync session's message list or a read-only route view,
 * depending on the item type. The instance is retained, so the data and adapter are built once and
 * survive view recreation.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.pelraro.android.optimum.baseui.activity.BaseActivity;
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment;
import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.SessionMessagesListActivity;
import ru.pelraro.android.optimum.core.data.AgentHistoryData;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.listitems.AgentHistoryAdapter;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.ClientVisit;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.sync.log.SyncSession;

public class AgentHistoryFragment extends ProgressFragment{

	/**
	 * The arguments given here are later passed unchanged to startLoader.
	 */
	public static AgentHistoryFragment newInstance(Bundle args){
		AgentHistoryFragment ahf = new AgentHistoryFragment();
		ahf.setArguments(args);
		return ahf;
	}
	
	private RecyclerView _recycler;
	private AgentHistoryData _data;
	private AgentHistoryAdapter _adapter;
	
	public AgentHistoryFragment(){
		// Retention keeps _data and _adapter across recreation, which is what the null check in
		// onActivityCreated depends on.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_agent_history);

		_recycler = (RecyclerView) v.findViewById(R.id.recycler);
		_recycler.setLayoutManager(new LinearLayoutManager(getContext()));

		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The data, adapter and loader are created only the first time. After a recreation the
		// existing adapter is simply attached to the new RecyclerView.
		if(_data == null){
			_data = new AgentHistoryData();
			_adapter = new AgentHistoryAdapter(new AgentHistoryAdapter.IHistoryItemClickListener() {
				@Override
				public void clickOnItem(AgentHistoryData.HistoryItem historyItem) {
					clickOnHistoryItem(historyItem);
				}
			});

			startLoader(getArguments());
		}

		_recycler.setAdapter(_adapter);
	}

	private void clickOnHistoryItem(AgentHistoryData.HistoryItem item){
		switch(item.getType()){
			case Documents:
				DocumentInfo info = (DocumentInfo) item.getObject();
				// Documents open only when no session manager exists, and otherwise the tap does
				// nothing.
				if (Services.getSessionManager() == null) {
					DocumentRunner.view((BaseActivity) getActivity(), info.getId());
				}
				break;
			case SyncLogs:
				SyncSession session = (SyncSession) item.getObject();
				// The session id and start time travel inside a nested bundle under KEY_BUNDLE.
				// The title depends on isFull, and the subtitle shows the start date formatted by
				// DateUtils.dbDate.
				Bundle sb = new Bundle();
				sb.putLong("key_session_id", session.getId());
				sb.putLong("key_session_start", session.getStartDate().getTime());
				Intent i = new Intent(getActivity(), SessionMessagesListActivity.class);
				i.putExtra("KEY_BUNDLE", sb);
				i.putExtra("KEY_TITLE", getString(session.isFull() ? R.string.sync_full : R.string.sync_merge));
				i.putExtra("KEY_SUBTITLE",
						getString(R.string.sync_started,
								DateUtils.dbDate(session.getStartDate())));
				startActivity(i);
				break;
			case Visits:
				ClientVisit visit = (ClientVisit) item.getObject();
				// These argument keys are the same strings as CommonCompositeFilter's KEY_DATE,
				// KEY_DATE_PERIOD, KEY_CLIENT and KEY_AGENT, so the route view receives them as
				// regular filter state. It also gets a read-only flag.
				Bundle args = new Bundle();
				args.putLong("key_date", visit.date().getTime());
				args.putSerializable("key_date_period", DatePeriod.create(visit.date()));
				args.putInt("key_client", visit.clientId());
				args.putInt("key_agent", visit.agentId());
				args.putBoolean("key_readonly", true);

				Intent intent = new Intent("cdc.intent.action.ROUTE_VIEW");
				// Restricting the implicit intent to this app's package means only an activity of
				// this app can handle the route view action.
				intent.setPackage(getActivity().getPackageName());
				intent.putExtra("KEY_BUNDLE", args);
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onLoadFinished() {
		// The whole list is replaced, so a full data-set change is signalled rather than per-item
		// updates.
		_adapter.setItems(_data.getItems());
		_adapter.notifyDataSetChanged();
	}

	@Override
	protected InitableImpl getInitableData() {
		// The loader initializes this object, and it stays null until onActivityCreated has run
		// once.
		return _data;
	}

}
