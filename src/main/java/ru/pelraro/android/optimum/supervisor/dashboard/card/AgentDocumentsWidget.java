/*
 * Shows a dashboard card that lists an agent's documents and opens the one the user taps.
 * createCardContentView builds the list and its adapter, and updateCardView later copies the
 * documents from the shared data object into that adapter or shows the empty placeholder.
 * updateCardView and the click handler both use _adapter, so createCardContentView must run first.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.loaders.IInitable;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.supervisor.dashboard.AgentAssesPageWidget;
import ru.pelraro.android.optimum.supervisor.dashboard.adapter.DocumentsWidgetAdapter;
import ru.pelraro.android.optimum.supervisor.dashboard.data.AgentDocumentsWidgetData;

public class AgentDocumentsWidget extends AgentAssesPageWidget {

    /**
     * Created with the widget so that getData never returns null; updateCardView reads the
     * documents back from this same object.
     */
    private AgentDocumentsWidgetData _data = new AgentDocumentsWidgetData();
    private DocumentsWidgetAdapter _adapter;

    public AgentDocumentsWidget(Context context) {
        super(context);
    }

    @Override
    protected View createCardContentView() {
        // The adapter is stored in a field because the click listener below and updateCardView
        // both read items and push data through it.
        _adapter = new DocumentsWidgetAdapter(getContext());

        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.widget_agent_evaluation, null);
        ExpandableHeightListView listView = ((ExpandableHeightListView) inflate.findViewById(R.id.list));
        listView.setExpanded(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row position indexes straight into the adapter, so the item is
                // whatever setData last supplied.
                DocumentInfo document = _adapter.getItem(position);
                openDocument(document);
            }
        });
        listView.setAdapter(_adapter);

        return inflate;
    }

    @Override
    public String getTitle() {
        return getString(R.string.agent_view_documents);
    }

    @Override
    protected void updateCardView() {
        // When the data is empty the placeholder is shown and setData is skipped, so the adapter
        // keeps whatever rows it already held.
        if (_data.isEmpty()) {
            showEmptyView(R.string.no_data);
        } else {
            hideEmptyView();
            _adapter.setData(_data.getDocuments());
        }
    }

    @Override
    public IInitable getData() {
        return _data;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public int getColumns() {
        // The card asks for two columns, the same as every other card in this package.
        return 2;
    }

    private void openDocument(DocumentInfo document) {

        Context context = getContext();

        // The document opens only when getSessionManager returns null and the widget's context is
        // a BaseActivity, which DocumentRunner.view needs; in every other case the tap does
        // nothing.
        if (Services.getSessionManager() == null && (context instanceof BaseActivity)) {
            // The viewer key pairs the numeric part of the document's id with its agent ID.
            Document.ID id = new Document.ID(document.getId().id(), document.getAgentID());
            DocumentRunner.view((BaseActivity) context, id);
        }
    }

    @Override
    public int getId() {
        // Each card here returns its own constant id: 1 info, 2 evaluation, 4 visits, 5 documents,
        // 6 events.
        return 5;
    }

    @Override
    public String getDescription() {
        return null;
    }
}
