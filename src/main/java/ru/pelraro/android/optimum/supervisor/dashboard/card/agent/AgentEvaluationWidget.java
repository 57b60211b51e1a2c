/*
 * Dashboard card listing the documents behind an agent's evaluation. The data object is created in
 * the constructor from the card's id and type. The list and adapter are built in
 * createCardContentView, which must run before updateCardView fills them or swaps in the no-data
 * view. It reuses the documents adapter and layout, and tapping a row opens the document viewer
 * only when Services has no session manager and the context is a BaseActivity.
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
import ru.pelraro.android.optimum.supervisor.dashboard.data.AgentEvaluationWidgetData;

public class AgentEvaluationWidget extends BaseAgentWidget
{
    private AgentDocumentsWidgetAdapter _adapter;
    private AgentEvaluationWidgetData _data;

    public AgentEvaluationWidget(Context context, String group)
    {
        super(context, group);
        // Safe to call getId here because it returns a constant.
        _data = new AgentEvaluationWidgetData(getId(), getType());
    }

    @Override
    public int getId()
    {
        // Also given to the data object, and used by the footer's more button to pick the agent
        // tab.
        return 2;
    }

    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public boolean isAvailable()
    {
        return true;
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
    public String getTitle()
    {
        return getString(R.string.agent_view_evaluation);
    }

    @Override
    protected View createCardContentView()
    {
        _adapter = new AgentDocumentsWidgetAdapter(getContext());

        View content = LayoutInflater.from(getContext()).inflate(R.layout.widget_agent_evaluation, null);
        ExpandableHeightListView listView = (ExpandableHeightListView) content.findViewById(R.id.list);
        listView.setExpanded(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Found by position, since every row's id is 0.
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
            // The adapter keeps this list itself rather than a copy.
            _adapter.setData(_data.getDocuments());
        }
    }

    /**
     * The id is rebuilt from the document info's id(), getAgentID() and ownerDistId(); when the
     * guard fails, nothing happens.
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
