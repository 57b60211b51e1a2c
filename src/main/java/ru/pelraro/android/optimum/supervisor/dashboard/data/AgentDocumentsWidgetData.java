/*
 * Loads up to five of the latest client documents for the team ids passed under "key_team" by
 * running a prepared database operation through the persistence facade. The widget reads the
 * result through getDocuments and isEmpty, and both mean something only after init has run.
 */
package ru.pelraro.android.optimum.supervisor.dashboard.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class AgentDocumentsWidgetData extends InitableImpl {

    /**
     * The limit handed to the document query.
     */
    private static final int MAX_DOCUMENTS_COUNT = 5;
    private List<DocumentInfo> _documents;

    @Override
    public void init(Bundle parameters) {
        ArrayList<Integer> teamMembers = parameters.getIntegerArrayList("key_team");

        DbOperation op = DbOperations.getLastClientDocuments(teamMembers, MAX_DOCUMENTS_COUNT);

        _documents = PersistentFacade.getInstance().getCollection(DocumentInfo.class, op);

    }

    public List<DocumentInfo> getDocuments() {
        return _documents;
    }

    /**
     * True before init has run, or when the query returned no rows.
     */
    public boolean isEmpty() {
        return _documents == null || _documents.size() == 0;
    }
}
