/*
 * Narrows the allowed enumerable attribute values of a merchandising document to those permitted
 * by rules whose conditions match the document, and removes stored merch entries that fall outside
 * that set. create collects condition pairs from the document's client, the client's master,
 * agent, document type and optional juridical person, then loads the rules. The constructor
 * gathers the attribute ids those rules cover. Only when that set is non-empty does the manager
 * register as a merch items listener, after which each change or removal re-filters the values for
 * that object and attribute.
 */
package ru.pelraro.android.optimum.logic

import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising
import ru.pelraro.android.optimum.logic.docs.Merchandising
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.docs.DocumentItem
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.tradeconditions.MerchEnumerableValuesRule
import ru.pelraro.android.optimum.logic.common.Attributes

class MerchEnumerableValuesManager private constructor(private val doc: BaseMerchandising<*>, private val rules: List<MerchEnumerableValuesRule>) : Merchandising.MerchItemsListener {
    /**
     * Union of every rule's objectsAttrIds; attributes outside it pass through filter unchanged
     * and are ignored by onEdited.
     */
    private val affectedEnumerableAttrIds: Set<Int>

    init {
        val affectedEnumerableAttrIds = ArrayList<Int>()
        for (rule in rules) {
            affectedEnumerableAttrIds.addAll(rule.objectsAttrIds)
        }
        this.affectedEnumerableAttrIds = affectedEnumerableAttrIds.toSet()

        if (this.affectedEnumerableAttrIds.isNotEmpty()) {
            doc.addMerchItemsListener(this)
        }
    }


    /**
     * Returns an empty list for null input, and the input unchanged when it is empty, when there
     * are no rules or when attrId is not covered. Otherwise it keeps only values whose id appears
     * in objectsAttrValueIds of a rule that passes check on the document. Example: matching rules
     * allow ids {1,2}, so values with ids 1 and 3 leave only id 1; with no matching rule the
     * result is empty.
     */
    fun filter(attrId: Int, valuesNullable: List<AttributeValue>?, objId: ObjId): List<AttributeValue> {
        if (valuesNullable == null) {
            return emptyList()
        }

        if (valuesNullable.isEmpty() || rules.isEmpty()) {
            return valuesNullable
        }

        if (!affectedEnumerableAttrIds.contains(attrId)) {
            return valuesNullable
        }

        // The rules' conditions check the document (this code's conditions take no item).
        val actualRules = rules.filter { it.check(doc) }

        val actualObjectsValuesIds = actualRules.flatMap { it.objectsAttrValueIds }.toSet()
        return valuesNullable.filter { actualObjectsValuesIds.contains(it.id()) }
    }

    override fun onChange(doc: Document?, k: ObjAttributeKey, value: AttributeValue?) {
        onEdited(k.objId, k.attrId)
    }

    override fun onRemove(doc: Document?, k: ObjAttributeKey) {
        onEdited(k.objId, k.attrId)
    }

    private fun onEdited(objId: ObjId, attrId: Int) {
        if (!affectedEnumerableAttrIds.contains(attrId)) {
            return
        }

        val values = doc.merch.getValues(attrId, objId)

        val filteredValues = filter(attrId, values, objId)
        // Equal lists mean nothing was filtered out, so no stored entry needs removing.
        if (filteredValues == values) {
            return
        }

        // Keys are gathered first and removed in a separate loop because doc.merch is being
        // iterated here.
        val valuesToRemove = ArrayList<ObjAttributeKey>()
        for ((key, value) in doc.merch) {
            if (key.attrId == attrId && key.objId == objId) {
                if (!filteredValues.contains(value)) {
                    valuesToRemove.add(key)
                }
            }
        }

        if (valuesToRemove.isEmpty()) {
            return
        }

        // The manager unregisters while it removes entries so any notification those removals
        // raise does not reach it again, then re-registers.
        doc.removeMerchItemsListener(this)
        for (key in valuesToRemove) {
            doc.merch.remove(key)
        }
        doc.addMerchItemsListener(this)
    }


    companion object {

        @JvmStatic
        fun create(doc: BaseMerchandising<*>): MerchEnumerableValuesManager {

            val cnds = mutableListOf<Pair<Int, Int>>()

            cnds.add(Attributes.Value.DISCOBJ_CLIENT to doc.client.id()) // контрагент
            cnds.add(Attributes.Value.DISCOBJ_MASTER to doc.client.gethId()) // юр. лицо контрагента
            cnds.add(Attributes.Value.DISCOBJ_AGENT to doc.agent.id()) // ТП
            cnds.add(Attributes.Value.DISCOBJ_DOCTYPE to doc.type) // тип документа

            if (doc.juridicalPerson != null) {
                cnds.add(Attributes.Value.DISCOBJ_JURPERSON to doc.juridicalPerson!!.id()) // выбранное юр лицо
            }

            // The two mapped lists keep each condition's attribute id and value at the same index,
            // so their order must match.
            val rules = PersistentFacade.getInstance().getCollection(MerchEnumerableValuesRule::class.java,
                    DbOperations.getRules(16000184, false,
                        cnds.map { it.first },
                        cnds.map { it.second },
                        doc.id.ownerDistId(),
                        null))

            return MerchEnumerableValuesManager(doc, rules)
        }
    }
}
