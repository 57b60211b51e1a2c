/*
 * Fetches documents related to one agent, identified by the "client_id" int in the init bundle,
 * with a limit of five, and keeps them for the widget. getDocuments and isEmpty give meaningful
 * results only after init.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.data;

import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class AgentEvaluationWidgetData extends InitableImpl {

    private static final int MAX_DOCUMENTS_COUNT = 5;
    private List<DocumentInfo> _documents;

    @Override
    public void init(Bundle parameters) {
        // getInt returns 0 when the key is absent, so a missing id queries for agent 0.
        int clientId = parameters.getInt("client_id");

        DbOperation op = DbOperations.getAgentRelatedDocuments(clientId, MAX_DOCUMENTS_COUNT);

        _documents = PersistentFacade.getInstance().getCollection(DocumentInfo.class, op);
    }

    public List<DocumentInfo> getDocuments() {
        return _documents;
    }

    public boolean isEmpty() {
        return _documents == null || _documents.size() == 0;
    }
}
