/*
 * Links documents of the current session to the client's last effective visit for the current
 * agent. The constructor loads that visit, then that visit's documents for the same agent, client
 * and date. findAndAssociate then picks one document type from the session and takes the newest
 * reference document of that type as the master for matching session documents. It also records
 * the reference visit on each matching document's visit.
 */
package ru.pelraro.android.optimum.core.states;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitOID;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.states.Session;

public class ReferenceVisitAssociator {
    /**
     * Empty, never null, when no reference visit exists, which makes findAndAssociate return
     * before it touches _refVisitOID.
     */
    private ArrayList<DocumentInfo> _refVisitDocuments;
    /**
     * Null when the client has no effective visit for the current agent.
     */
    private VisitOID _refVisitOID;

    public ReferenceVisitAssociator(Person client) {
        _refVisitOID = getLastEffectiveVisitOID(client.id());

        if (_refVisitOID != null) {
            // Both date bounds are the visit's date, so only documents from that date are loaded.
            DbOperation op = DbOperations.getDocuments(Collections.singletonList(_refVisitOID.getAgentId()), -1, _refVisitOID.getClientId(),
                    _refVisitOID.getDate(), _refVisitOID.getDate(), false);

            _refVisitDocuments = PersistentFacade.getInstance().getCollection(DocumentInfo.class, op);
        } else {
            _refVisitDocuments = new ArrayList<DocumentInfo>();
        }
    }

    public void findAndAssociate(Session session) {
        // Nothing to link without reference documents or without session documents.
        if (_refVisitDocuments.isEmpty() || session.size() <= 0)
            return;

        int docTypeId = -1;
        // Invalid.Time marks that no matching reference document has been found yet.
        Date refDate = Invalid.Time;
        int refDocId = 0;
        int refDocAgentId = 0;

        // the first document whose type is not one of the excluded types decides the type to associate
        for (Document doc: session) {
            if (doc.getType() != 12
                    && doc.getType() != 56
                    && doc.getType() != 223) {
                docTypeId = doc.getType();
                break;
            }
        }

        // The session holds only excluded types, so there is no type to link.
        if (docTypeId == -1)
            return;

        for (DocumentInfo docInfo: _refVisitDocuments) {
            if (docInfo.getDocTypeId() != docTypeId)
                continue;

            // Keeps the latest date, and the strict before keeps the first of equal dates.
            // Example: matching documents dated 10:00 then 12:00 give 10:00 first, which is then
            // replaced by 12:00.
            if (refDate.equals(Invalid.Time) || refDate.before(docInfo.getDate())) {
                refDate = docInfo.getDate();
                refDocId = docInfo.getId().id();
                refDocAgentId = docInfo.getId().agentId();
            }
        }

        for (Document doc: session) {
            if (doc.getType() == docTypeId) {
                // With no reference document of that type, the master id is left unchanged but the
                // visit is still linked.
                if (!refDate.equals(Invalid.Time))
                    doc.setMasterDocumentId(new Document.ID(refDocId, refDocAgentId));

                Visit visit = Routes.makeVisitFor(Persons.getAgent(), doc.getClient(), doc.creationDate());
                // Not null here, since a null reference visit leaves the document list empty and
                // returns at the first check.
                visit.setAssociatedVisitOID(_refVisitOID.getDatabaseRowID());

                Routes.updateVisit(visit);
            }
        }
    }

    private VisitOID getLastEffectiveVisitOID(int personId) {
        final DbOperation op = DbOperations.getLastEffectiveVisitOID(personId, Persons.getAgentId());
        return PersistentFacade.getInstance().getSingle(VisitOID.class, op);
    }

    public VisitOID getRelatedVisit() {
        return _refVisitOID;
    }
}
