/*
 * Runs field automation on a document: onChangeText holds ";"-separated formulas of the form
 * "DocAttrid(n) = expression". For each formula whose left side names an attribute in the given
 * list, calc turns every Current, DocAttrid, ItemAttr and FaceAttr operand into a SQL literal. The
 * database evaluates the result as a SELECT, and DocAttrid.apply writes it into the document's
 * merch values or removes it. A fresh Formula is made by reflection for each match, and match
 * stores the parsed attribute id in that instance. So match has to run before isAppliable, value
 * and apply.
 */
package ru.pelraro.android.optimum.logic.perfectstore

import kotlin.jvm.JvmStatic
import ru.pelraro.android.optimum.common.util.CollectionUtil
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.MerchFieldAttribute
import ru.pelraro.android.optimum.logic.ObjAttributeKey
import ru.pelraro.android.optimum.logic.docs.ComplexDocument
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem

object PerfectStoreFieldsAutomation {

    /**
     * Serves as the SQL literal for a missing value and as the result when the query returns
     * nothing; apply treats it as a request to remove the value.
     */
    const val NULL = "NULL"

    private val leftOperands: List<Class<DocAttrid>> = listOf(DocAttrid::class.java)
    /**
     * create returns the first class whose pattern matches, so this order decides ties. Each class
     * is built with newInstance and needs a no-argument constructor.
     */
    private val rightOperands: List<Class<out Formula>> = listOf(
            Current::class.java, DocAttrid::class.java, ItemAttr::class.java, FaceAttr::class.java
    )

    @JvmStatic
    fun onChange(document: ComplexDocument<*>, attributes: List<MerchFieldAttribute>, item: ProductTreeItem, current: AttributeValue?, onChangeText: String) {
        val storage = AutomationStorage(document, item, current)
        for (formula in onChangeText.split("\\s*;\\s*".toRegex())) {
            val parts = formula.split("\\s*=\\s*".toRegex())
            if (parts.size == 2) {
                val left = create(leftOperands, parts[0])
                if (left != null) {
                    if (left.isAppliable(attributes)) {
                        val value = calc(parts[1], storage)
                        left.apply(storage, value)
                    }
                }
            }
        }
    }

    // Substitutes every operand with its value, then evaluates the resulting expression in the database
    private fun calc(initialRightPart: String, storage: AutomationStorage): String {
        var rightPart = initialRightPart
        // The alternation is rebuilt from fresh instances on every call; Current's pattern matches
        // the literal word.
        val operandsPattern = Regex(rightOperands.joinToString("|") { it.newInstance().pattern.pattern })
        // Replaces every operand occurrence in one pass. E.g. "ItemAttr(3) + 1"
        // becomes "4.0 + 1" once ItemAttr(3) yields 4.0. Substituted values are inserted as is
        // and are not scanned again.
        rightPart = operandsPattern.replace(rightPart) { m ->
            create(rightOperands, m.value)?.value(storage) ?: m.value
        }

        // For example, "SELECT 4.0 + 1" returns the text of 5.0, which becomes the value passed to
        // apply.
        val s = PersistentFacade.getInstance().getSingle(String::class.java, DbOperation("SELECT $rightPart"))
        return s?.toString() ?: NULL
    }

    /**
     * Returns the first matching instance. For SomeAttrid subclasses, the attribute id parsed
     * during matching is already stored in it.
     */
    private fun create(operands: List<Class<out Formula>>, text: String): Formula? {
        for (op in operands) {
            val formula = op.newInstance()
            if (formula.match(text)) {
                return formula
            }
        }
        return null
    }

    data class AutomationStorage(val document: ComplexDocument<*>, val product: ProductTreeItem, val current: AttributeValue?)

    /**
     * Base for every operand: pattern recognises it in the formula text, value renders it as a SQL
     * literal, and apply writes a result back.
     */
    internal abstract class Formula(val pattern: Regex) {

        open fun match(text: String): Boolean {
            return pattern.containsMatchIn(text)
        }

        abstract fun value(storage: AutomationStorage): String
        open fun apply(storage: AutomationStorage, value: String) {}
        open fun isAppliable(attributes: List<MerchFieldAttribute>): Boolean = true

        /**
         * Type 0 becomes a quoted string with inner quotes doubled, so O'Neil becomes 'O''Neil'.
         * Type 1 becomes its id and any other type its double; a null value becomes NULL.
         */
        fun toStringValue(value: AttributeValue?): String {
            return value?.run {
                when(type) {
                    0 -> "'${text?.replace("'", "''")}'"
                    1 -> id().toString()
                    else -> double.toString()
                }
            } ?: NULL
        }
    }

    /**
     * The first regex group holds the attribute id. Digits beyond Int range fail toIntOrNull and
     * leave attrId at -1.
     */
    internal abstract class SomeAttrid(pattern: Regex) : Formula(pattern) {
        protected var attribute: MerchFieldAttribute? = null
        protected var attrId = -1

        override fun match(text: String): Boolean {
            val result = pattern.find(text) ?: return false
            attrId = result.groupValues[1].toIntOrNull() ?: -1
            return true
        }

        /**
         * The lookup result is kept in attribute, which DocAttrid.apply needs. A failed parse or
         * lookup makes the formula inapplicable.
         */
        override fun isAppliable(attributes: List<MerchFieldAttribute>): Boolean {
            if (attrId == -1) {
                return false
            }
            attribute = CollectionUtil.find(attributes, attrId)
            return attribute != null
        }
    }

    internal class Current : Formula(Regex("Current")) {
        override fun value(storage: AutomationStorage): String {
            return toStringValue(storage.current)
        }
    }

    internal class ItemAttr : SomeAttrid(Regex("ItemAttr\\((\\d+)\\)")) {
        override fun value(storage: AutomationStorage): String {
            // Reads the attribute from the client product values combined with the product's own
            // attributes for this product.
            val value = storage.document.clientProductsAttributes.getCombined(storage.product.objectId(), storage.product.attributes()).getActualValue(attrId)
            return toStringValue(value)
        }
    }

    internal class FaceAttr : SomeAttrid(Regex("FaceAttr\\((\\d+)\\)")) {
        override fun value(storage: AutomationStorage): String {
            // Reads the attribute from the document client's own attributes.
            val value = storage.document.client.attributes().getActualValue(attrId)
            return toStringValue(value)
        }
    }

    internal class DocAttrid : SomeAttrid(Regex("DocAttrid\\((\\d+)\\)")) {
        override fun value(storage: AutomationStorage): String {
            // Reads the first merch value stored for this attribute and product.
            val value = storage.document.merch.getFirstValue(attrId, storage.product.objectId())
            return toStringValue(value)
        }

        override fun apply(storage: AutomationStorage, value: String) {
            val attr = attribute ?: return
            // The key adds the agent's ownerDistId to the attribute and product, so reads and
            // writes address one merch entry.
            val key = ObjAttributeKey(attrId, storage.product.objectId(), storage.document.agent.ownerDistId)
            if (value == NULL) {
                storage.document.merch.remove(key)
                return
            }

            val attrValue: AttributeValue?
            when (attr.type) {
                // Type 1 needs the result to be the integer id of one of the attribute's listed
                // values; "12" picks id 12, while "12.5" or an unknown id clears the value.
                1 -> {
                    val listId = value.toIntOrNull()
                    attrValue = listId?.let {
                        attr.values().find { av -> av.id() == it }
                    }
                }
                2 -> {
                    // The result is truncated, so "3.7" stores 3, while "0.4" truncates to 0 and
                    // clears the value.
                    val integer = value.toDoubleOrNull()?.toInt()
                    attrValue = if (integer != null && integer != 0) AttributeValue(integer) else null
                }
                3 -> {
                    // Type 3 is set to true for any non-empty text except a zero number; otherwise it is
                    // cleared.
                    attrValue = if (value.isNotEmpty() && value.toDoubleOrNull() != 0.0) AttributeValue(true) else null
                }
                // A value whose double is 0.0 is cleared instead of stored.
                8 -> {
                    val av = AttributeValue(value)
                    attrValue = if (av.double != 0.0) av else null
                }
                else -> {
                    attrValue = AttributeValue(value)
                }
            }
            // A null or empty result removes the entry rather than storing an empty value.
            if (attrValue == null || attrValue.isEmpty) {
                storage.document.merch.remove(key)
            } else {
                storage.document.merch.setValue(key, attrValue)
            }
        }
    }
}
