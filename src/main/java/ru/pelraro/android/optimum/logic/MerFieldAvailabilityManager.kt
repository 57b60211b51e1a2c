/*
 * Decides which merchandising fields of a document may be edited, using availability rules loaded
 * for the document's client, master, agent, type and optional juridical person. When no rule
 * matches, create returns a manager that allows every field. Otherwise init indexes the rules by
 * condition attribute and by controlled field, subscribes to the document's item changes, and
 * replays existing values to seed the state. Each change to a condition attribute recomputes every
 * field linked through shared rules, stores the result per object, and removes values from fields
 * that become disabled.
 */
package ru.pelraro.android.optimum.logic

import android.util.SparseArray

import androidx.core.util.keyIterator

import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.common.Attributes
import ru.pelraro.android.optimum.logic.docs.ComplexDocument
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.docs.Merchandising
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.tradeconditions.MerFieldAvailabilityRule

open class MerFieldAvailabilityManager private constructor(
    private val doc: Merchandising,
    private val rules: List<MerFieldAvailabilityRule>
) : ComplexDocument.MerchItemsListener {

    /**
     * Enabled flag per field key; written only by setEnabled and read by isEnabled.
     */
    private val productsStates = HashMap<ObjAttributeKey, Boolean>()

    /**
     * Rules indexed by each condition attribute that is a merchandising field of the document
     * type; a rule appears once per such condition.
     */
    private val rulesByAttrID = RulesByID()
    /**
     * Rules indexed by each field they control; only rules with at least one qualifying condition
     * are added.
     */
    private val rulesOfField = RulesByID()

    /**
     * Must run once after construction, as create does, and returns this so the call can be
     * chained.
     */
    private fun init(): MerFieldAvailabilityManager {
        doc.addMerchItemsListener(this)

        val fields = doc.type()
            .getAttributesToMerchandising(doc.id.ownerDistId())
            .map { it.id() }
            .toHashSet()

        rules.forEach { rule ->
            val fieldRuleConditions = rule.conditionValues
                .filter { it.attrId in fields }
            if (fieldRuleConditions.isNotEmpty()) {
                fieldRuleConditions.forEach { rulesByAttrID[it.attrId] = rule }
                rule.objectFields.forEach { rulesOfField[it] = rule }
            }
        }

        // Replays values already in the document so that controlled fields start with computed
        // states instead of counting as disabled.
        doc.merch.entries().asSequence()
            .filter {
                rulesByAttrID[it.key().attrId] != null
            }.forEach { pair ->
                onEdited(pair.key(), pair.value())
            }

        return this
    }

    override fun onChange(document: Document?, key: ObjAttributeKey?, value: AttributeValue?) {
        key ?: return
        // An Empty value is handled the same way as a removal.
        onEdited(key, if (value == AttributeValue.Empty) null else value)
    }

    override fun onRemove(document: Document?, key: ObjAttributeKey?) {
        key ?: return
        onEdited(key, null)
    }

    /**
     * A field that no rule controls is always enabled; a controlled field with no computed state
     * yet counts as disabled.
     */
    open fun isEnabled(key: ObjAttributeKey) =
        if (!rulesOfField.contains(key.attrId)) {
            true
        } else {
            productsStates[key] ?: false
        }

    private fun onEdited(objAttributeKey: ObjAttributeKey, value: AttributeValue?): Boolean {
        // A removed value is re-evaluated; a set value counts only when it is of type 1
        if (value != null && value.type != 1) {
            return false
        }

        val rules = rulesByAttrID[objAttributeKey.attrId] ?: return false
        val merch = doc.merch

        // Collects every field of every rule that shares a controlled field with the triggered
        // rules, so linked fields are recomputed together. For example, rule A on attribute 5
        // controls field 10, and rule B controls fields 10 and 11: editing attribute 5 recomputes
        // both 10 and 11.
        val fields = rules
            .flatMap { rule ->
                rule.objectFields.flatMap {
                    rulesOfField[it].orEmpty()
                }
            }
            .distinct()
            .flatMap { it.objectFields }
            .distinct()

        // A field is enabled when at least one of its rules passes the check for this object.
        fields.forEach { field ->
            val fieldEnabled = rulesOfField[field]?.any { rule ->
                rule.check(merch, objAttributeKey.objId)
            } ?: true
            setEnabled(field, merch, objAttributeKey, fieldEnabled)
        }
        return rules.isNotEmpty()
    }

    private fun setEnabled(
        field: Int,
        merch: MerchandisingItemsCollection,
        objAttributeKey: ObjAttributeKey,
        isEnabled: Boolean
    ) {
        // The state is stored for the controlled field on the same object and owner as the edited
        // key.
        val key = ObjAttributeKey(field, objAttributeKey.objId, objAttributeKey.ownerDistId)
        productsStates[key] = isEnabled
        // Disabling a field also removes its current value from the document.
        if (!isEnabled) {
            merch.remove(key)
        }
    }

    private class RulesByID {

        private val rulesByAttrValueId = SparseArray<ArrayList<MerFieldAvailabilityRule>>()

        /**
         * Appends to the list, so one id can map to several rules, including the same rule more
         * than once.
         */
        operator fun set(id: Int, rule: MerFieldAvailabilityRule) {
            var o = rulesByAttrValueId[id]

            if (o == null) {
                o = ArrayList()
                rulesByAttrValueId.put(id, o)
            }
            o.add(rule)
        }

        operator fun get(attrValueId: Int) = rulesByAttrValueId[attrValueId]

        fun attrValueIds() = rulesByAttrValueId.keyIterator()

        operator fun contains(attrId: Int) = rulesByAttrValueId[attrId] != null
    }

    companion object {

        @JvmStatic
        fun create(doc: Merchandising): MerFieldAvailabilityManager {
            // Rule condition attribute ids paired with the document's values
            val docInfo = mutableListOf(
                Attributes.Value.DISCOBJ_CLIENT to doc.client.id(),
                Attributes.Value.DISCOBJ_MASTER to doc.client.gethId(),
                Attributes.Value.DISCOBJ_AGENT to doc.agent.id(),
                Attributes.Value.DISCOBJ_DOCTYPE to doc.type
            )
            // The juridical person pair is added only when one is present; the two lists passed
            // below keep the same order.
            doc.juridicalPerson?.let {
                docInfo.add(Attributes.Value.DISCOBJ_JURPERSON to it.id())
            }

            val rules = PersistentFacade.getInstance().getCollection(
                    MerFieldAvailabilityRule::class.java,
                    DbOperations.getRules(
                            16000113,
                            false,
                            docInfo.map { it.first },
                            docInfo.map { it.second },
                            doc.id.ownerDistId(),
                            null
                    )
            )

            // With no rules, init is never called, so the returned manager registers no listener.
            return if (rules.isEmpty()) {
                NullMerFieldAvailabilityManager(doc)
            } else {
                MerFieldAvailabilityManager(doc, rules).init()
            }
        }
    }

    /**
     * Allows every field regardless of any stored state.
     */
    private class NullMerFieldAvailabilityManager(doc: Merchandising) : MerFieldAvailabilityManager(doc, emptyList()) {
        override fun isEnabled(key: ObjAttributeKey): Boolean {
            return true
        }
    }
}
