/*
 * Dashboard card listing an agent's documents. The constructor creates the data object from this
 * card's id and type. createCardContentView builds the list and its adapter. updateCardView then
 * either fills the adapter from the data or shows a no-data view, so it relies on the content view
 * having been created first. Tapping a row opens the document viewer, but only when Services has
 * no session manager and the context is a BaseActivity.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.card.agent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.baseui.activity.BaseActivity;
import ru.pelraro.android.optimum.baseui.loaders.IInitable;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.supervisor.dashboard.adapter.AgentDocumentsWidgetAdapter;
import ru.pelraro.android.optimum.supervisor.dashboard.data.AgentDocumentsWidgetData;

public class AgentDocumentsWidget extends BaseAgentWidget
{
	private AgentDocumentsWidgetAdapter _adapter;
    private AgentDocumentsWidgetData _data;

	public AgentDocumentsWidget(Context context, String group)
	{
		super(context, group);
        // getId returns a constant, so calling it right after super already gives the final id.
        _data = new AgentDocumentsWidgetData(getId(), getType());
	}

    @Override
    public int getId()
    {
        // Also passed to the data object, and used by the footer's more button to select the
        // matching agent tab.
        return 5;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.agent_view_documents);
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    protected View createCardContentView()
    {
        _adapter = new AgentDocumentsWidgetAdapter(getContext());

        // Shares the layout used by the evaluation card.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.widget_agent_evaluation, null);
        ExpandableHeightListView listView = (ExpandableHeightListView) content.findViewById(R.id.list);
        listView.setExpanded(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Looked up by position, since the adapter gives every row id 0.
                DocumentInfo document = _adapter.getItem(position);
                openDocument(document);
            }
        });
        listView.setAdapter(_adapter);

        return content;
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
            _adapter.setData(_data.getDocuments());
        }
    }

    @Override
    public IInitable getData()
    {
        return _data;
    }

	@Override
	public int getColumns()
	{
		return 2;
	}

	@Override
	public boolean isAvailable()
	{
		return true;
	}

    /**
     * Rebuilds a Document.ID from id(), getAgentID() and ownerDistId(); if the guard fails, the
     * tap does nothing.
     */
    private void openDocument(DocumentInfo document)
	{
		Context ctx = getContext();

        if (Services.getSessionManager() == null
				&& ctx instanceof BaseActivity)
        {
            Document.ID id = new Document.ID(document.getId().id(), document.getAgentID(), document.getId().ownerDistId());
            DocumentRunner.view((BaseActivity) ctx, id);
        }
	}
}
