/*
 * Fetches up to MAX_DOCUMENTS_COUNT documents of one client, filtered by the given team, through
 * getLastClientDocuments, and keeps them for display.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class ClientDocumentsWidgetData extends InitableImpl {

    private static final int MAX_DOCUMENTS_COUNT = 5;

    private List<DocumentInfo> _documents;

    @Override
    public void init(Bundle extras)
    {
        // Getting data for widget
        final ArrayList<Integer> agentsIds = extras.getIntegerArrayList("key_team");
        final int mClientId = extras.getInt("client_id", -1);
        // Without a client id the query is skipped and _documents stays as it was, which is null
        // on a fresh object.
        if (mClientId != -1) {
            _documents = PersistentFacade.getInstance().getCollection(DocumentInfo.class,
                    DbOperations.getLastClientDocuments(agentsIds, mClientId, MAX_DOCUMENTS_COUNT));
        }
    }

    public List<DocumentInfo> getDocuments()
    {
        return _documents;
    }

    public boolean isEmpty()
    {
        // True both when the query was skipped and when it found nothing.
        return _documents == null || _documents.size() == 0;
    }
}
