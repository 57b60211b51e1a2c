/*
 * Supplies the agent assessment screen with one agent's related documents within a date period,
 * plus the agent action document types. loadDocuments, an override of DocumentsListData, also
 * fills the fields that getAgentId and getDocumentTypes return, so those getters hold values only
 * after loadDocuments has run.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.data.DocumentsListData;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class AgentAssessViewData extends DocumentsListData {

    protected ArrayList<DocumentType> _docTypes;
    private int _agentId;

    @Override
    protected ArrayList<DocumentInfo> loadDocuments(Bundle parameters) {
        final PersistentFacade db = PersistentFacade.getInstance();

        _docTypes = db.getCollection(DocumentType.class, DbOperations.getAgentActions());
        // Defaults to -1 when no "client_id" is given.
        _agentId = parameters.getInt("client_id", -1);

        DatePeriod period = null;
        if (parameters.containsKey("key_date_period"))
            period = (DatePeriod) parameters.getSerializable("key_date_period");
        // Without a period both bounds are the current moment, so the query gets start and end
        // both equal to now.
        Date startDate = period != null ? period.getStart() : new Date();
        Date endDate = period != null ? period.getEnd() : new Date();
        // -1 when no document type filter is passed.
        int type = parameters.getInt("key_doc_type", -1);


        return Documents.getAgentRelatedDocuments(_agentId, startDate, endDate, type);
    }

    @Override
    public int getAgentId() {
        return _agentId;
    }

    @Override
    public ArrayList<DocumentType> getDocumentTypes() {
        return _docTypes;
    }
}
