/*
 * Rejects a merchandising document when the required column checker reports an invalid dynamic
 * filter for one of its objects. Each object id is looked up in the product tree. Ids that are
 * absent, or hidden for the document type, are skipped. The rest go to one RequiredColumnChecker,
 * built from the document, the editable columns and the read-only fields.
 */
package ru.pelraro.android.optimum.logic.docs.constraints

import java.util.ArrayList

import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.docs.Merchandising
import ru.pelraro.android.optimum.logic.docs.checkers.RequiredColumnChecker
import ru.pelraro.android.optimum.logic.document.IEditableColumn
import ru.pelraro.android.optimum.logic.exception.MerchRequiredColumnException
import ru.pelraro.android.optimum.logic.producttree.ProductsTree

/**
 * Check merch required fields by filters.
 * @param productTree Product tree.
 * @param editableColumns Editable columns.
 * @param readOnlyFields readOnly fields.
 */
class MerchRequiredFieldsByFilterConstraint (
    private val productTree: ProductsTree,
    private val editableColumns: Array<IEditableColumn>,
    private val readOnlyFields: ArrayList<Int>
) : IConstraint {

    /**
     * Check.
     * @param doc Document.
     */
    override fun check(doc: Document) {
        // The cast throws ClassCastException for any other document type, so this constraint
        // applies only to merchandising documents.
        val merchDoc = doc as Merchandising
        // Built once and reused for every object id below.
        val checker = RequiredColumnChecker(merchDoc, editableColumns, readOnlyFields)

        merchDoc.merch.objectIds.forEach { objId ->
            val node = productTree.find(objId)
            if (node == null || node.isHide(merchDoc.type)) return@forEach
            val invalidDynamicFilter = checker.getInvalidDynamicFilter(objId)

            // The first object with an invalid filter aborts the whole check, so later objects are
            // not examined.
            if (invalidDynamicFilter != null)
                throw MerchRequiredColumnException(invalidDynamicFilter)
        }
    }
}
