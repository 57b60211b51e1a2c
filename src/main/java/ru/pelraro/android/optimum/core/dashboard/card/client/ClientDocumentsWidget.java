/*
 * Shows the client's documents as a list on a dashboard card with id 5, titled with the tabs
 * manager's title for the Documents tab. createCardContentView creates the adapter, and both
 * updateCardView and the row click handler use that adapter. Tapping a row builds a Document.ID
 * from the row's id and agent id and opens it with DocumentRunner.
 */
package ru.pelraro.android.optimum.core.dashboard.card.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.ClientDocumentsWidgetAdapter;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;
import ru.pelraro.android.optimum.core.dashboard.data.ClientDocumentsWidgetData;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.docs.Document;

public class ClientDocumentsWidget extends ClientBaseWidget {
	
	private ClientDocumentsWidgetAdapter _adapter;
	private ClientDocumentsWidgetData _data = new ClientDocumentsWidgetData();

	public ClientDocumentsWidget(Context context) {
		super(context);
	}

	@Override
	public int getId() {
		return 5;
	}
	
	@Override
	public String getTitle() {
		return Services.getTabsManager().getTabTitle(TabType.Documents);
	}
	
	@Override
	protected View createCardContentView() {
		_adapter = new ClientDocumentsWidgetAdapter(getContext());
		View v = LayoutInflater.from(getContext()).inflate(R.layout.widget_client_base_list, null);
		ExpandableHeightListView list = (ExpandableHeightListView) v.findViewById(R.id.list);
		list.setExpanded(true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the rows that the last updateCardView gave the adapter.
				DocumentInfo document = _adapter.getItem(position);
				openDocument(document);
			}
			
		});
		list.setAdapter(_adapter);
		return v;
	}
	
	@Override
	protected void updateCardView() {
		// With empty data, the no-data view is shown and the adapter keeps whatever rows it had
		// before.
		if(_data.isEmpty()) {
			showEmptyView(R.string.no_data);
			return;
		} else {
			hideEmptyView();
		}
		_adapter.setData(_data.getDocuments());
	}
	
	private void openDocument(DocumentInfo document) {
		Context context = getContext();
		// A document opens only when no session manager is set and the context is a BaseActivity.
		// In any other case the tap does nothing.
		if (Services.getSessionManager() == null && context instanceof BaseActivity) {
			Document.ID id = new Document.ID(document.getId().id(), document.getAgentID());
			DocumentRunner.view((BaseActivity) context, id);
		}
	}
	
	@Override
	public boolean isAvailable() {
		return true;
	}
	
	@Override
	public ClientDocumentsWidgetData getData() {
		return _data;
	}
	
	@Override
	public int getColumns() {
		return 2;
	}
	
	@Override
	public String getDescription() {
		return null;
	}
}
