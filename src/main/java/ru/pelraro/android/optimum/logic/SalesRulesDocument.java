/*
 * Holds one immutable link between a sales rule and a document, plus a state value. The document
 * key is not kept as an object: it is split into two ints, taken from its agentId() and id().
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.logic.docs.Document;

/**
 * Link of a document to the sales rule (promotion) it was made for (DS_SalesRulesDocuments).
 */
public class SalesRulesDocument {

    private final int _ruleId;
    private final int _masterFid;
    private final int _orId;
    private final int _state;

    /** For SalesRulesDocumentMapper, whose Materializer needs a public no-arg constructor. */
    public SalesRulesDocument() {
        // The rule id and state are 0, and the master and order ids are whatever a default
        // Document.ID reports.
        this(0, new Document.ID(), 0);
    }

    public SalesRulesDocument(int ruleId, Document.ID documentId, int state) {
        _ruleId = ruleId;
        _masterFid = documentId.agentId();
        _orId = documentId.id();
        _state = state;
    }

    public int getRuleId() {
        return _ruleId;
    }

    public int getMasterFid() {
        return _masterFid;
    }

    public int getOrId() {
        return _orId;
    }

    public int getState() {
        return _state;
    }
}
