/*
 * Holds the document types of the current recognition document and lets each one be checked or
 * unchecked. init reads the merchandising attributes, the root level of the recognition documents
 * tree and the read-only flag from the session. isChecked and toggle then read and change
 * selection flags in that attribute collection, keyed by object id.
 */
package ru.pelraro.android.optimum.core.data

import android.os.Bundle

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.core.states.Services
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.DocumentType
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection
import ru.pelraro.android.optimum.logic.ObjAttributeKey
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.recognition.Recognition
import ru.pelraro.android.optimum.logic.common.Attributes

class RecognitionDocumentsData : InitableImpl() {

    var isReadOnly: Boolean = false; private set

    var merch: MerchendisingItemsCollection? = null; private set

    var list: List<DocumentType> = emptyList(); private set

    override fun init(args: Bundle?) {
        // Without a session or a recognition document, the fields keep their defaults: not
        // read-only, no attributes and an empty list.
        val session = Services.getSessionManager() ?: return
        val doc = session.session.currentDocument as? Recognition ?: return

        merch = doc.contentAttributes
        // Only the root's direct children become list entries.
        list = doc.getRecognitionDocumentsTree(session.script).rootElement.children.map { DocumentType.get(it.id()) }
        isReadOnly = session.isReadOnly()
    }

    // attribute 16000047 marks a document type as checked
    fun isChecked(objId: ObjId): Boolean {
        // A missing collection or a missing flag reads as unchecked.
        return merch?.getFirstValue(Attributes.ID.ATTR_SELECTED, objId)?.boolean ?: false
    }

    fun toggle(objId: ObjId) {
        val merch = merch ?: return
        // Looks for an existing selection flag for this object.
        val item = merch.firstOrNull { (key, _) ->
            key.attrId == Attributes.ID.ATTR_SELECTED && key.objId == objId
        }

        item?.let {
            // Unchecking removes the entry rather than storing false; isChecked reads its absence
            // as false.
            merch.remove(it.key)
            return
        }

        // Checking adds a true flag, keyed with the id from Persons.getAgentOwnerDistId.
        merch.setValue(
            ObjAttributeKey(Attributes.ID.ATTR_SELECTED, objId, Persons.getAgentOwnerDistId()),
            AttributeValue(true)
        )
    }
}
