/*
 * Shows the team members in a searchable list. The fragment's loader fills AgentsAssessListData,
 * and its person list goes to the adapter when loading ends. Tapping a person opens
 * AgentAssessViewActivity for that person. A long press offers the agent-action document types and
 * creates the chosen document for that person through DocumentRunner.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.fragments.ProgressFragment;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.supervisor.AgentAssessViewActivity;
import ru.pelraro.android.optimum.supervisor.adapter.AgentsAssessListAdapter;
import ru.pelraro.android.optimum.supervisor.data.AgentsAssessListData;

public class AgentsAssessListFragment extends ProgressFragment {

	private ListView _viewList;

	private AgentsAssessListData _data;
	private AgentsAssessListAdapter _adapter;

	public static ProgressFragment getInstance(Bundle arguments) {
		
		AgentsAssessListFragment fragment = new AgentsAssessListFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_agent_assess_list);
		
		setHasOptionsMenu(true);

		_viewList = (ListView) v.findViewById(android.R.id.list);
		setEmptyViewFor(_viewList);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// The fragment is retained, so _data and _adapter survive activity recreation, and the
		// null check below starts loading only once.
		setRetainInstance(true);
		
		registerForContextMenu(_viewList);
		
		initLoader(getArguments());
		
		if (_data == null) {

			_data = new AgentsAssessListData();
			_adapter = new AgentsAssessListAdapter(getActivity());
			
			startLoader(getArguments());
		}

		_viewList.setAdapter(_adapter);
		_viewList.setOnItemClickListener(_listener);
	}
	
	/**
	 * Opens AgentAssessViewActivity for the tapped person, passing the person's id as "client_id"
	 * inside the "KEY_BUNDLE" extra and the name as subtitle.
	 */
	AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Person agent = getItem(position);
			
			Bundle args = new Bundle();
			args.putInt("client_id", agent.id());
			
			Intent intent = new Intent(getActivity(), 
					AgentAssessViewActivity.class);
			intent.putExtra("KEY_BUNDLE", args);
			intent.putExtra("KEY_SUBTITLE", agent.name());
			
			startActivity(intent);
		}
	};

	@Override
	public void onLoadFinished() {
		// Runs after the loader's init, so getList holds the team members copied there.
		_adapter.setData(_data.getList());
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Person person = getItem(info.position);
		
		if (person != null) {
			
			menu.setHeaderTitle(person.name());
			
			getActivity().getMenuInflater();
			
			// Each document type becomes a menu item whose id is the type's id, which
			// onContextItemSelected reads back.
			menu.clear();
			for (DocumentType dt: _data.getDocumentTypes()) {
				menu.add(0, dt.id(), 0, dt.name());
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Person person = getItem(info.position);
		// A row with no person returns false and creates nothing.
		if (person == null) {
			return false;
		}
		
		// The menu item id is the document type id set in onCreateContextMenu.
		int docTypeId = item.getItemId();
		
		DocumentRunner.createAgentRelated(
				(BaseActivity) getActivity(), person.id(), docTypeId);
		
		return super.onContextItemSelected(item);
	}

	public void searchQuery(String query) {
		_adapter.filterByQuery(query);
	}
	
	public void searchById(int id) {
		_adapter.filterById(id);
	}

	private Person getItem(int position) {
		return _adapter.getItem(position);
	}
}
