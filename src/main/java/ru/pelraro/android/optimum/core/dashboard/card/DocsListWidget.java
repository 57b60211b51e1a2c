/*
 * Lists recent documents in a two-column card and opens a document when its row is tapped. The
 * adapter is built together with the list in createCardContentView. updateCardView then pushes the
 * loaded documents into it, or shows the no-data message instead. The card is offered whenever the
 * documents tab is visible, and it provides its own settings dialog.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.DocsListWidgetAdapter;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;
import ru.pelraro.android.optimum.core.dashboard.card.common.ModuleWidget;
import ru.pelraro.android.optimum.core.dashboard.data.DocsListWidgetData;
import ru.pelraro.android.optimum.core.dashboard.pref.DocsListWidgetPrefDialog;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.logic.docs.Document;

public class DocsListWidget extends ModuleWidget {
    private DocsListWidgetData _data;
    private DocsListWidgetAdapter _adapter;

    public DocsListWidget(Context context) {
        super(context);
        _data = new DocsListWidgetData();
    }

    @Override
    public DocsListWidgetData getData() {
        return _data;
    }

    @Override
    public int getId() {
        return 5011;
    }

    @Override
    public String getTitle() {
        return getString(R.string.recent_docs_title);
    }

    @Override
    public boolean isAvailable() {
        return Services.getTabsManager().isTabVisible(TabType.Documents);
    }

    @Override
    public String getDescription() {
        return getString(R.string.recent_docs_description);
    }

    @Override
    public int getColumns() {
        return 2;
    }

    @Override
    protected View createCardContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_docs_list, null);
        ExpandableHeightListView list = (ExpandableHeightListView) view.findViewById(R.id.list);
        list.setExpanded(true);
        _adapter = new DocsListWidgetAdapter(getContext());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is read back from the adapter, so position indexes the list last
                // passed to setData.
                DocsListWidgetData.DocumentItem item = _adapter.getItem(position);
                int docId = item.getId();
                int agentId = item.getAgentId();
                openDocument(docId, agentId);
            }
        });
        list.setAdapter(_adapter);
        return view;
    }

    @Override
    protected void updateCardView() {
        if (_data.isEmpty()) {
            showEmptyView(R.string.no_data);
            return;
        }
        hideEmptyView();
        _adapter.setData(_data.getDocuments());
    }

    @Nullable
    @Override
    public DialogFragment getPreferenceDialog() {
        // A new dialog instance is created on every call.
        return DocsListWidgetPrefDialog.newInstance();
    }

    @Override
    protected Intent getDetailsIntent() {
        return new Intent("cdc.intent.action.DOCUMENTS_LIST");
    }

    /**
     * Opens the document only when no session manager is returned and the card's context is a
     * BaseActivity, which the cast for DocumentRunner.view requires. Otherwise the tap does
     * nothing.
     */
    private void openDocument(int docId, int agentId) {
        Context context = getContext();
        if ((Services.getSessionManager() == null) && (context instanceof BaseActivity)) {
            // The document is identified by both its own id and the agent id taken from the row.
            Document.ID id = new Document.ID(docId, agentId);
            DocumentRunner.view((BaseActivity) context, id);
        }
    }
}
