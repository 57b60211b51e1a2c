/*
 * Makes sure a document carries both a calculated node type and a calculated node number.
 * initPSDoc resolves the node type through a chain of fallbacks and asks setNodeNumber to assign a
 * number only when the document has none. It then reloads the session's calculated node info if
 * the session still reports no maximum. setNodeNumber uses the session's current maximum when
 * present; otherwise it takes a stored maximum or a script count plus one. It writes both
 * attributes through setAttribute, and the session manager's maximum calculated node is the state
 * shared across these steps.
 */
package ru.pelraro.android.optimum.logic.util;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.perfectstore.PerfectStoreUtils;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.states.ISessionManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class CalcNodeHelper {

    public static void initPSDoc(ISessionManager sessionManager, Document doc) {

        // 788 - calculated node number attribute
        if (!doc.getDocumentAttributesManager().contains(Attributes.ID.ATTR_CALCULATED_NODE_NUM))
            return;

        AttributeValue value = doc.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_NUM);
        // Returns early only when the document already has a number and the session also knows a
        // maximum. If the number exists but the session has none, the type is still resolved so
        // the session info can be reloaded at the end, and the existing number is left untouched.
        if (value != null && sessionManager.getMaxCalculatedNode() != null) {
            Logger.info("NodeTypeNumber", "No need to set NodeNumber (already set %s)", value.getText());
            return;
        }

        String source = null;
        // 787 - calculated node type attribute
        AttributeValue calculatedNodeType = doc.getAttributes().getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_TYPE);
        // The document's own type wins; the session's predefined type is tried only when the
        // document has none.
        if (calculatedNodeType == null) {
            calculatedNodeType = sessionManager.getCalcTypePS();
            source = "predefined with previous script steps";
        }
        else {
            source = "out of nowhere";
        }

        // The script's attributes are consulted only when neither the document nor the session
        // supplied a type.
        if (calculatedNodeType == null && sessionManager.isScriptSupported()) {
            EntityAttributesCollection scriptAttributes = sessionManager.getScript().attributes();

            AttributeValue supportedNodeType = scriptAttributes.getFirstValue(1900);
            if (supportedNodeType != null) {
                ProductTreeNode node = PerfectStoreUtils.getDocumentNodeType(doc.getClient(), scriptAttributes, supportedNodeType.getInteger());
                if (node != null) {
                    // When this lookup yields null, a new value is built from the node id with
                    // empty text instead.
                    calculatedNodeType = AttributeValue.get(Attributes.ID.ATTR_CALCULATED_NODE_TYPE, node.getData().id());
                    if (calculatedNodeType == null)
                        calculatedNodeType = new AttributeValue(node.getData().id(), "");

                    source = "script linked image";
                }
            }
        }

        if (calculatedNodeType == null) {
            EntityAttributesCollection attributes = doc.type().attributes();

            AttributeValue guid = attributes.getFirstValue(1900);
            if (guid != null) {
                ProductTreeNode node = PerfectStoreUtils.getDocumentNodeType(doc.getClient(), attributes, guid.getInteger());
                if (node != null) {
                    // Unlike the script branch, the document type branch takes the id of the found
                    // node's parent rather than the node itself.
                    calculatedNodeType = AttributeValue.get(Attributes.ID.ATTR_CALCULATED_NODE_TYPE, node.getParent().getData().id());
                    if (calculatedNodeType == null)
                        calculatedNodeType = new AttributeValue(node.getParent().getData().id(), "");

                    source = "document linked image";
                }
            }
        }

        // Guarantees a non-null type, so the null guard in setNodeNumber is never hit from here
        // and the session reload below always receives a value.
        if (calculatedNodeType == null) {
            calculatedNodeType = new AttributeValue();
            source = "empty fake NodeType";
        }

        // init calculated node num attribute
        if (value == null) {
            // Only a document without a number gets one; an existing number is kept as is.
            Logger.info("NodeTypeNumber", "Set document NodeType id [%d] from %s", calculatedNodeType.id(), source);
            setNodeNumber(sessionManager, doc, calculatedNodeType);
        }

        // Runs when the session still has no maximum, for example when the document already had a
        // number and setNodeNumber was skipped.
        if (sessionManager.getMaxCalculatedNode() == null) {
            sessionManager.reloadCalculatedNodeInfoForScript(calculatedNodeType);
        }
    }

    public static void setNodeNumber(ISessionManager sessionManager, Document doc, AttributeValue calculatedNodeType) {
        // Guards direct calls with a null type; nothing is written to the document in that case.
        if (calculatedNodeType == null)
            return;

        AttributeValue nodeNum = sessionManager.getMaxCalculatedNode();

        String source = null;
        // With no session maximum, the number is a base value plus one; with a session maximum,
        // that value is used unchanged.
        if (nodeNum == null) {
            int nodeNumValue = 0;

            int clientId = doc.getClient().id();
            // Whether the document type carries attribute 1900 picks the branch. In each branch,
            // script mode reads a script-based source and otherwise a per-document-type database
            // query is used.
            AttributeValue guidAttr = doc.type().attributes().getFirstValue(1900);
            if (guidAttr == null) {
                if (sessionManager.isScriptSupported()) {
                    nodeNumValue = PersistentFacade.getInstance().get(Integer.class,
                            DbOperations.getCalculatedNodeMaxNumScript(clientId, sessionManager.getScript().id(), calculatedNodeType.id()));
                    source = "max used number out of script steps";
                } else {
                    nodeNumValue = PersistentFacade.getInstance().get(Integer.class,
                            DbOperations.getCalculatedNodeMaxNum(clientId, doc.type().id(), calculatedNodeType.id()));
                    source = "max used number of this document type";
                }
            }
            else {
                if (sessionManager.isScriptSupported()) {
                    nodeNumValue = sessionManager.getScript().getUsedCount(clientId);
                    source = "script used count (doc has no linked image)";
                } else {
                    nodeNumValue = PersistentFacade.getInstance().get(Integer.class,
                            DbOperations.getCalculatedNodeMaxNumPS(clientId, doc.type().id()));
                    source = "max PS number of this document type (doc has no linked image)";
                }
            }

            // Example: a stored maximum of 4 gives node number 5, and a base of 0 gives 1.
            nodeNum = new AttributeValue(nodeNumValue + 1);
            // Only in script mode is the newly derived type and number handed back to the session.
            if (sessionManager.isScriptSupported())
                sessionManager.setCalculatedNodeInfoForScript(calculatedNodeType, nodeNum);
        }
        else {
            source = "automatic script numeration";
        }

        Logger.info("NodeTypeNumber", "Set NodeNumber %d (from %s)", nodeNum.getInteger(), source);
        // The type is written before the number; both go through setAttribute, which skips values
        // that are already stored.
        setAttribute(doc, Attribute.create(Attributes.ID.ATTR_CALCULATED_NODE_TYPE), calculatedNodeType);
        setAttribute(doc, Attribute.create(Attributes.ID.ATTR_CALCULATED_NODE_NUM), nodeNum);
    }

    private static void setAttribute(Document doc, Attribute attribute, AttributeValue value) {
        // Looks up an existing key for the attribute; when none exists, a new key is owned by the
        // document id's ownerDistId.
        DocumentAttributes attributes = doc.getDocumentAttributesManager().attributes(doc, attribute);
        AttributeKey key = attributes.findAttributeKey(attribute.id());
        if (key == null) {
            key = new AttributeKey(attribute.id(), doc.getId().ownerDistId());
        }
        else {
            // An existing key that already holds an equal value needs no change, so the
            // remove-and-set below is skipped.
            if (value != null && value.equals(attributes.getValue(key))) {
                return;
            }
        }
        // Removing first and then setting replaces any old value; with a null value the attribute
        // is only removed.
        attributes.remove(key);
        if (value != null)
            attributes.setValue(key, value);
    }
}
