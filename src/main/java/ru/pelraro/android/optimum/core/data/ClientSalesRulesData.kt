/*
 * Loads the discount and sale-action rules that apply to a client, or to the current document's
 * client, and flattens them into one list of group headers and rule rows for
 * ClientSalesRulesAdapter. init clears the lists, builds the id and type filters, then queries the
 * discount rules and one or two kinds of sale-action rules. It filters each rule by its
 * conditions, registers the items in itemsHash, applies limits through LimitsMapper and finally
 * calls updateList. Hidden groups are kept in setGroupHidden by header resource id.
 * clickVisibility toggles a group, rebuilds the list and reports which rows changed.
 */
package ru.pelraro.android.optimum.core.data

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.common.util.ToString
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.listitems.ClientSalesRulesAdapter
import ru.pelraro.android.optimum.core.states.Services
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.Group
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.Products
import ru.pelraro.android.optimum.logic.Type
import ru.pelraro.android.optimum.logic.common.Attributes
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.persistent.mappers.AttributeAndValueNameMapper
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject
import ru.pelraro.android.optimum.logic.tradeconditions.QuantitativeRule
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionObject
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.Condition
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Discount
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.DiscountRule
import ru.pelraro.android.optimum.logic.util.Currency

/**
 * Класс, хранящий данные о скидках и акциях клиента.
 */
class ClientSalesRulesData : InitableImpl() {

    /** Список данных. */
    val list: ArrayList<SalesRulesBaseItem> = ArrayList()

    /** Список групп данных*/
    private val groups: ArrayList<SalesRuleGroup> = ArrayList()

    /** Данные, разбитые по группам. */
    private val items: HashMap<SalesRuleGroup, List<SalesRulesItem>> = HashMap()

    /** HashMap с данными, где ключом является id правила. */
    private val itemsHash: HashMap<Int, SalesRulesItem> = HashMap()

    /** Список id скрытых групп. */
    val setGroupHidden: HashSet<Int> = HashSet()

    /** Символ маркера списка. */
    private val bullet: String by lazy { context.getString(R.string.bullet) }

    /**
     * SalesRuleGroup has no equals, so items is keyed by group identity. setGroupHidden stores
     * resId, so a hidden header stays hidden after init runs again.
     */
    @Suppress("UNCHECKED_CAST")
    override fun init(args: Bundle?) {
        // itemsHash is not cleared here. A new SalesRulesItem reads isExpanded from the previous
        // entry with the same rule id, so expansion survives a reload.
        list.clear()
        groups.clear()
        items.clear()

        // Without args, list stays empty and updateList is not called.
        args ?: return

        // True takes the client and document type from the current document. False takes the
        // client id from "key_client", with -1 as the default.
        val isDocument = args.getBoolean("key_filter_by_doc_type", false)

        val session = getDocument()
        // In document mode with no current document, nothing is loaded.
        if (session == null && isDocument) {
            return
        }

        val client = if (isDocument) {
            session?.client
        } else {
            Persons.getClient(args.getInt("key_client", -1))
        } ?: return
        val agent = Persons.getAgent() ?: return

        // значения и их типы для запроса правил
        val valueTypes = ArrayList<Int>(3)
        // values and valueTypes are parallel: values[i] is an id of the object kind valueTypes[i].
        // There are three pairs, or four in document mode.
        val values = ArrayList<Int>(3)

        values.add(client.id())
        valueTypes.add(Attributes.Value.DISCOBJ_CLIENT) // клиент

        values.add(agent.id())
        valueTypes.add(Attributes.Value.DISCOBJ_AGENT) // агент

        values.add(client.gethId())
        valueTypes.add(Attributes.Value.DISCOBJ_MASTER)

        if (isDocument && session != null) {
            values.add(session.type)
            valueTypes.add(Attributes.Value.DISCOBJ_DOCTYPE) // тип документа
        }

        // скидки

        val discountRules = PersistentFacade.getInstance()
                .getCollection(DiscountRule::class.java,
                        DbOperations.getDiscountRules(false, valueTypes, values,
                                client.getOwnerDistId(), null))
                .orEmpty()
                .filter {
                    // Document mode checks static conditions against the document. Otherwise only
                    // the non-value conditions are checked against the client.
                    if (isDocument) {
                        it.checkStaticConditions(session)
                    } else {
                        it.checkNonValueConditions(client)
                    }
                }
        // The discount header is added only when at least one rule passes the filter.
        if (discountRules.isNotEmpty()) {
            val group = SalesRuleGroup(R.string.discount_header)
            groups.add(group)
            val children = discountRules.map {
                SalesRulesItem(it as QuantitativeRule<ConditionObject>)
            }
            // A repeated rule id overwrites the earlier item, so only the last one receives
            // limits.
            children.forEach {
                itemsHash[it.rule.id()] = it
            }
            items[group] = children
        }

        // акции

        val titlesBySaleActionType = if (isDocument) {
            // Document type 0 or 15 loads only action type 16000013 under action_order. Any other
            // type loads only 40000073.
            val titleId = when (session?.type ?: -1) {
                0,
                15 ->
                    Pair(16000013,
                            SalesRuleGroup(R.string.action_order))
                else ->
                    Pair(40000073,
                            SalesRuleGroup(R.string.action_info_fragment_title))
            }
            listOf(titleId)
        } else {
            // Outside document mode both types are loaded, with 40000073 first, so its group comes
            // first in the list.
            listOf(
                    Pair(40000073,
                            SalesRuleGroup(R.string.action_info_fragment_title)),
                    Pair(16000013,
                            SalesRuleGroup(R.string.action_order)))
        }

        titlesBySaleActionType.forEach {
            val actionType = it.first
            val group = it.second

            val actions = PersistentFacade.getInstance()
                    .getCollection(SaleActionRule::class.java,
                            DbOperations.getSaleActionRules(actionType, client.id(), agent.id(),
                                    client.getOwnerDistId(), null))
                    .orEmpty()

            // Here the group is added before filtering. If the filter removes every rule, children
            // is empty, and updateList and clickVisibility both skip the header.
            if (actions.isNotEmpty()) {
                groups.add(group)
                val children = actions
                        .filter {
                            if (isDocument) {
                                it.checkStaticConditions(session)
                            } else {
                                it.checkNonValueConditions(client)
                            }
                        }
                        .map { SalesRulesItem(it as QuantitativeRule<ConditionObject>) }
                children.forEach { itemsHash[it.rule.id()] = it }
                items[group] = children
            }
        }

        // This runs after all items are registered, so each limit row finds its item by rule id.
        LimitsMapper(itemsHash).loadAndApply() // вычислим лимиты

        updateList() //обновим итоговый список
    }

    /** Обновляет список данных. */
    private fun updateList() {
        list.clear()
        // A header is emitted only for a group with children, and its rows only if its resId is
        // not hidden. Discounts with 3 rules plus a hidden action_order group with 2 rules give 5
        // rows: header, 3 rules, header.
        groups.forEach {
            val children = items[it]
            if (children != null && children.isNotEmpty()) {
                list.add(it)
                if (!setGroupHidden.contains(it.resId)) {
                    list.addAll(children)
                }
            }
        }
    }

    /**
     * Возвращает текстовое представление участника условия (объекта скидки/акции,
     * либо значения стат. усл.) в виде: Название Значение Тип.
     */
    private fun getConditionObjectText(conditionObject: ConditionObject): String {
        //Название
        val objectDictType = when (conditionObject) {
            is SaleActionObject -> conditionObject.`object`().dictId
            is Discount -> conditionObject.typeId
            else -> -1
        }
        // A SalesActionObject uses its object's dictId and a Discount uses typeId. Anything else
        // gets -1, which names it with the IDS_DOCUMENT string.
        val name = getConditionObjectName(objectDictType, conditionObject.id())

        //Тип
        val objectType = when (conditionObject) {
            is Discount -> conditionObject.type
            else -> 3
        }
        // A Discount type of 1 gives "%" and 2 gives the currency. Other objects use 3, which
        // falls to the count unit.
        val type = when (objectType) {
            1 -> "%"
            2 -> " " + Currency.getCurrencyShortName()
            else -> " " + context.getString(R.string.count_unit)
        }

        //Значение
        val valueStr = if (isRangeValue(conditionObject)) {
            // A range is shown as "min - max", e.g. "1 - 5".
            ToString.amount(conditionObject.min()) + " - " + ToString.amount(conditionObject.max())
        } else {
            // Otherwise the first non-zero of value, max and min is used. For example, value 0,
            // max 5 and min 0 give "5".
            val v = sequenceOf(conditionObject.value(), conditionObject.max(),
                    conditionObject.min()).find { it != 0.0 } ?: 0.0
            ToString.amount(v)
        }

        //Итоговая строка с учетом bullet'a
        val bulletStr = if (name.trimStart().startsWith(bullet)) "" else "$bullet "
        return "$bulletStr$name $valueStr$type"
    }

    /**
     * Возвращает название объекта условия скидки/акции или стат. условия.
     */
    private fun getConditionObjectName(dictId: Int, id: Int): String {
        return when (dictId) {
            // Products show the full or short name depending on ProductTreeItem.isShowFullName().
            // A missing product or a null name falls back to "Unknown product".
            1 -> {
                val prod = Products.getProduct(id)
                if (prod != null) {
                    (if (ProductTreeItem.isShowFullName()) {
                        prod.name()
                    } else {
                        prod.shortName
                    }) ?: "Unknown product"
                } else {
                    "Unknown product"
                }
            }
            3 -> {
                val c = PersistentFacade.getInstance().get(Type::class.java, id)
                c?.name() ?: "Unknown category"
            }
            4 -> {
                val g = PersistentFacade.getInstance().get(Group::class.java, id)
                g?.name() ?: "Unknown group"
            }
            5 -> {
                // An attribute value is rendered as "attribute = value".
                val pair = AttributeAndValueNameMapper(id).result
                if (pair != null) "${pair.attrName} = ${pair.attrValueName}" else "Unknown attribute value"
            }
            else -> {
                context.getString(R.string.IDS_DOCUMENT)
            }
        }
    }

    /**
     * Возвращает значение, что условие представляет диапазон значений.
     */
    private fun isRangeValue(conditionObject: ConditionObject): Boolean {
        // Bounds of 0 and 0 mean no range. Min 1 and max 5 gives true, and so does min 0 and max
        // 5, which is shown as "0 - 5".
        return if (conditionObject.min() == 0.0 && conditionObject.max() == 0.0) {
            false
        } else if (conditionObject.min() == conditionObject.max()) {
            false
        } else if (conditionObject.value() == conditionObject.min()
                && conditionObject.value() == conditionObject.max()) {
            false
        } else {
            true
        }
    }

    /**
     * Возвращает текстовое представление условия с маркером списка.
     */
    private fun getConditionText(condition: Condition): String? {
        // A condition with no text description returns null and is dropped by mapNotNull in
        // SalesRulesItem.
        val prepared = condition.getTextDescription(context)
        return if (prepared != null) {
            val bulletStr = if (prepared.trimStart().startsWith(bullet)) "" else "$bullet "
            "$bulletStr$prepared"
        } else {
            null
        }
    }

    /**
     * Переключает видимость группы и формирует информацию об изменении списка.
     */
    fun clickVisibility(group: SalesRuleGroup): ClientSalesRulesAdapter.ListChanges {
        // True means the group becomes visible, so rows are inserted. False means it is hidden, so
        // rows are removed.
        var visibilityState = false
        if (setGroupHidden.contains(group.resId)) {
            setGroupHidden.remove(group.resId)
            visibilityState = true
        } else {
            setGroupHidden.add(group.resId)
        }

        // Постоянное значение "1" означает для первого перемещения из заголовка на
        // позицию первого дочернего элемента.
        var position = 1

        // Анализ групп, которые перед выбранной, для вычисления позиции начала
        // добавления или удаления элементов.
        for (groupBefore in groups) {
            if (groupBefore == group) {
                break
            }

            val children = items[groupBefore]
            // Empty groups have no header row in list, so they add nothing to the position.
            if (children.isNullOrEmpty()) {
                continue
            }
            val count = if (setGroupHidden.contains(groupBefore.resId) || children == null) {
                0
            } else {
                children.size
            }
            // Each earlier group adds its header plus its visible children. With group A showing 3
            // rows and group B hidden, clicking C gives 1 + (3+1) + (0+1) = 6. That is the index
            // of C's first child, right after C's header at index 5.
            position += count + 1
        }

        // Toggling changed only the clicked group, so the position computed for earlier groups
        // still matches the rebuilt list.
        updateList()

        val children = items[group]
        // The count is the clicked group's full child count, whether it was inserted or removed.
        return ClientSalesRulesAdapter.ListChanges(visibilityState, position, children?.size ?: 0)
    }

    private fun getDocument(): Document? {
        // Returns null when there is no session manager, session or current document.
        return Services.getSessionManager()?.session?.currentDocument
    }

    /**
     * Класс для установки лимитов.
     */
    private inner class LimitsMapper(private val map: HashMap<Int, SalesRulesItem>) : QueryMapper() {
        /**
         * The ids are captured when the mapper is created, before the query runs.
         */
        private val keys = map.keys.toList()

        override fun getQuery(): DbOperation = DbOperations.getDistributorLimits(keys)

        override fun handleRecord(c: Cursor, db: SQLiteDatabase?): Boolean {
            // Column 0 is the rule id, column 4 the money limit and column 2 the amount limit.
            // Rows whose id has no item are ignored.
            val id = c.getInt(0)
            val item = map[id]
            item?.setLimit(c.getDouble(4), c.getDouble(2))
            return true
        }

        fun loadAndApply() {
            PersistentFacade.getInstance().execQuery(this)
        }
    }

    /** Класс, представляющий группу, состоящую из типовых условий. */
    class SalesRuleGroup(val resId: Int) : SalesRulesBaseItem()

    /** Базовый класс для элемента списка. */
    open class SalesRulesBaseItem

    /** Класс, представляющий правило с типовыми условиями. */
    inner class SalesRulesItem(val rule: QuantitativeRule<ConditionObject>) : SalesRulesBaseItem() {
        /**
         * itemsHash still holds the previous item with this rule id at construction time, so its
         * expansion state is kept. A new rule starts expanded.
         */
        var isExpanded: Boolean = itemsHash[rule.id()]?.isExpanded ?: true
        val conditions: List<String>
        val bonuses: List<String>

        var limitMoney: String = ""
            private set

        var limitAmount: String = ""
            private set

        init {
            // The condition and bonus texts are built once here and are not refreshed if the rule
            // changes later.
            conditions = rule.conditions().mapNotNull { getConditionText(it) }

            bonuses = rule.objects().map { getConditionObjectText(it) }
        }

        /**
         * Only positive limits are formatted. Zero or negative values leave the empty string,
         * which marks the limit as absent.
         */
        fun setLimit(limitMoney: Double, limitAmount: Double) {
            if (limitMoney > 0) {
                this.limitMoney = context.getString(R.string.client_sales_limit,
                        ToString.money(limitMoney), Currency.getCurrencyShortName())
            }
            if (limitAmount > 0) {
                this.limitAmount = context.getString(R.string.client_sales_limit,
                        ToString.amount(limitAmount), context.getString(R.string.count_unit))
            }
        }
    }
}
