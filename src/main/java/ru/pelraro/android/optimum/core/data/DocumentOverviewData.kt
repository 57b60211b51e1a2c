/*
 * Builds the overview of the current merchandising document: it loads the overview attributes for
 * the document type, keeps one selected, and runs one OverviewMapper query for each item position
 * listed in that attribute. Each query sums a numeric document attribute per pair of group label
 * and value label, and the resulting OverviewItem groups are appended to list. Call init again
 * after selectAttribute to rebuild list for the new attribute. Hidden group names live in
 * hidedCategories and are reapplied on every rebuild, so a collapsed group stays collapsed across
 * reloads.
 */
package ru.pelraro.android.optimum.core.data

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import kotlin.jvm.JvmStatic
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.states.Services
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.Attribute
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.docs.Merchandising
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.util.DebugHelper
import ru.pelraro.android.optimum.printing.log.Logger

class DocumentOverviewData : InitableImpl() {

    /**
     * Rebuilt by init: one entry per distinct group label returned by each mapper, in query order,
     * with the results of all item positions concatenated.
     */
    val list = ArrayList<OverviewItem>()

    val attributes: List<Attribute>
        get() = this._attributes

    private val _attributes = mutableListOf<Attribute>()

    /**
     * Group names the user collapsed; kept across init calls and matched by name, not by item
     * identity.
     */
    private val hidedCategories = HashSet<String>()

    var selectedAttribute: Attribute? = null
        private set

    override fun init(args: Bundle?) {
        val sessionManager = Services.getSessionManager() ?: return
        val session = sessionManager.session ?: return
        val doc = session.currentDocument ?: return
        if (doc !is Merchandising) return
        // Attributes are loaded only once per instance; later init calls reuse them and keep the
        // current selection.
        if (this._attributes.isEmpty()) {
            this._attributes.addAll(getOverviewAttributes(doc.type))
        }
        // With no overview attributes for this document type, init returns before list is touched.
        if (this._attributes.isEmpty()) return
        if (this.selectedAttribute == null) {
            this.selectedAttribute = this._attributes.first()
        }
        val isSessionReadOnly = sessionManager.isCurrentSessionReadOnly
        // In writable sessions the document is put before querying, because the mapper then reads
        // temp_DS_Orders_Objects_Attributes instead of DS_Orders_Objects_Attributes.
        if (!isSessionReadOnly) {
            PersistentFacade.getInstance().put(doc, session.documentSessionID)
        }
        // The list is cleared here, so a selected attribute without an ITEM_POSITION value leaves
        // the overview empty.
        this.list.clear()

        val values =
            this.selectedAttribute?.attributes()?.getFirstValue(OverviewMapper.ITEM_POSITION)?.text
                ?: return
        if (values.isEmpty()) return

        // ITEM_POSITION holds semicolon-separated ints, one query each; value.toInt() throws on an
        // entry that is not numeric.
        val items = values.split(";")
        val sortAttrVal =
            this.selectedAttribute?.attributes()?.getFirstValue(OverviewMapper.SORT_GROUP)?.text
                ?: ""
        // Sort ids pair with items by index. With ITEM_POSITION "-4;1234" and SORT_GROUP "-3", the
        // first query groups by category and the second gets null, so its group label is ' - '. A
        // blank or non-numeric entry also yields null.
        val sortAttrValues = sortAttrVal.split(";")
        items.forEachIndexed { index, value ->
            val sortAttr =
                if (index < sortAttrValues.size) sortAttrValues[index].let { it.toIntOrNull() } else null
            val mapper = OverviewMapper(
                this@DocumentOverviewData.context, doc.id, isSessionReadOnly,
                this.selectedAttribute?.id() ?: -1, sortAttr, value.toInt()
            )
            PersistentFacade.getInstance().execQuery(mapper)
            this.list.addAll(mapper.list)
        }
        // Visibility is restored from hidedCategories because list was rebuilt with fresh items.
        this.list.forEach {
            it.isVisible = !hidedCategories.contains(it.groupName)
        }
    }

    /**
     * Returns true only when the selection actually changed; the caller must then call init to
     * reload list.
     */
    fun selectAttribute(position: Int): Boolean {
        val attr = this._attributes.getOrNull(position) ?: return false
        if (attr == this.selectedAttribute) return false
        this.selectedAttribute = attr
        return true
    }

    /**
     * Toggles the name in the hidden set, so the choice survives reloads; only this item's flag
     * changes now, and other items with the same groupName follow on the next init.
     */
    fun invertVisibility(item: OverviewItem) {
        if (!hidedCategories.remove(item.groupName)) {
            hidedCategories.add(item.groupName)
        }
        item.isVisible = !item.isVisible
    }

    data class OverviewItem(
        val groupName: String, val values: ArrayList<OverviewItemValue> = ArrayList(),
        var isVisible: Boolean = true
    ) {
        /**
         * Running total of the values, kept in step with values by addValue.
         */
        var sum: Double = 0.0
            private set

        fun addValue(item: OverviewItemValue) {
            this.values += item
            this.sum += item.value
        }
    }

    data class OverviewItemValue(val valueName: String, val value: Double)

    companion object {

        private const val TAG = "DocumentOverview"

        /**
         * Sentinel ids: passed as an item position or sort group, they switch the query from
         * attribute values to item type (CATEGORY) or item group (GROUP).
         */
        const val CATEGORY = -3

        const val GROUP = -4

        /**
         * A null result from getCollection becomes an empty list.
         */
        fun getOverviewAttributes(docTypeId: Int): List<Attribute> {
            return PersistentFacade.getInstance()
                .getCollection(Attribute::class.java, DbOperations.getAttributesToMerchOverview(docTypeId))
                ?: emptyList()
        }

        @JvmStatic
        fun hasOverviewAttributes(docTypeId: Int): Boolean {
            return getOverviewAttributes(docTypeId).isNotEmpty()
        }
    }

    /**
     * Builds the whole SQL in its constructor. Column 1 is the group label, column 2 the value
     * label and column 3 the sum; handleRecord folds the rows into OverviewItem groups.
     */
    private class OverviewMapper(
        context: Context, docId: Document.ID, isSessionReadOnly: Boolean,
        attrId: Int, sortAttrId: Int?, itemPosition: Int
    ) :
        QueryMapper() {
        var list: ArrayList<OverviewItem> = ArrayList()

        private val dbo: DbOperation
        private var currentItem: OverviewItem? = null

        init {
            dbo = DbOperation("SELECT ")
            // The group label is either a fixed ' - ', the item group name, the item type name, or
            // the sort attribute's name joined to its value, each with a fallback when missing.
            if (sortAttrId == null) {
                dbo.addText("' - ' ")
            } else when (sortAttrId) {
                GROUP -> {
                    dbo.addText(
                        "'" + context.getString(R.string.doc_overview_group)
                                + " - ' || ifnull(Groups.igname,'" + context.getString(R.string.doc_overview_no_group) + "') "
                    )
                }

                CATEGORY -> {
                    dbo.addText(
                        "'" + context.getString(R.string.doc_overview_category)
                                + " - ' || ifnull(Cat.itName,'" + context.getString(R.string.doc_overview_no_category) + "') "
                    )
                }

                else -> dbo.addText(
                    "Attr.AttrName || ' - ' || ifnull(First.attrvaluename, '"
                            + context.getString(R.string.not_set) + "') "
                )
            }
            dbo.addText(" as Groupname, ")
            when (itemPosition) {
                GROUP -> {
                    dbo.addText("ifnull(Groups.igname,'" + context.getString(R.string.doc_overview_no_group) + "') ")
                }

                CATEGORY -> {
                    dbo.addText("ifnull(Cat.itName,'" + context.getString(R.string.doc_overview_no_category) + "') ")
                }

                else -> dbo.addText(
                    "ifnull(Second.attrvaluename, '" + context.getString(R.string.not_set) + "') "
                )
            }
            // Sums the attribute text cast to float; only rows with a positive value pass the
            // where clause.
            dbo.addText("as Valuename, sum(cast(Val.attrtext as float)) as Res FROM ")
            if (isSessionReadOnly) {
                dbo.addText("DS_Orders_Objects_Attributes ")
            } else {
                dbo.addText("temp_DS_Orders_Objects_Attributes ")
            }
            dbo.addText(" AS Val ")

            // ds_items is joined only when a group or category label is needed, because only those
            // columns come from the item tables.
            if (listOf(sortAttrId, itemPosition).any { it in listOf(GROUP, CATEGORY) }) {
                dbo.addText("Inner Join ds_items i On i.iid = Val.id ")
                listOf(sortAttrId, itemPosition).forEach { pos ->
                    when (pos) {
                        GROUP -> dbo.addText("Left join ds_iGroups Groups on Groups.igid = i.it2id and Groups.itid = i.itid ")
                        CATEGORY -> dbo.addText("Left join ds_itypes Cat On Cat.itid = i.itid ")
                        else -> {}
                    }
                }
            }
            // Both placeholders take sortAttrId: one selects the attribute's name, the other its
            // value for the same object.
            if (sortAttrId != null && sortAttrId !in listOf(GROUP, CATEGORY) ) {
                dbo.addText("LEFT JOIN DS_Attributes Attr ON Attr.AttrID = ? Left join ds_objectsattributes FirstVal on FirstVal.Dictid = Val.dictid and FirstVal.id = Val.id and FirstVal.attrid = ? Left join ds_attributesvalues First on First.Attrid = FirstVal.attrid and First.Attrvalueid = FirstVal.attrvalueid ",
                    sortAttrId, sortAttrId)
            }
            if (itemPosition !in listOf(GROUP, CATEGORY)) {
                dbo.addText("Left join ds_objectsattributes SecondVal on SecondVal.Dictid = Val.dictid and SecondVal.id = Val.id and SecondVal.attrid = ? Left join ds_attributesvalues Second on Second.Attrid = SecondVal.attrid and Second.Attrvalueid = SecondVal.attrvalueid ",
                    itemPosition
                )
            }
            // The filter combines the three document id parts with the summed attribute id.
            dbo.addText(
                "where Val.Ownerdistid = ? and Val.Masterfid = ? and Val.orid = ? and Val.attrid = ? and CAST(Val.AttrText AS FLOAT) > 0.0 ",
                docId.ownerDistId(), docId.agentId(), docId.id(), attrId
            )
            dbo.addText("GROUP BY ")
            if (sortAttrId != null) {
                when (sortAttrId) {
                    GROUP -> dbo.addText("ifnull(Groups.igname,'" + context.getString(R.string.doc_overview_no_group) + "'), ")
                    CATEGORY -> dbo.addText("ifnull(Cat.itName,'" + context.getString(R.string.doc_overview_no_category) + "'), ")
                    else -> dbo.addText("ifnull(First.attrvaluename, '" + context.getString(R.string.not_set) + "'), ")
                }
            }
            when (itemPosition) {
                GROUP -> dbo.addText("ifnull(Groups.igname,'" + context.getString(R.string.doc_overview_no_group) + "') ")
                CATEGORY -> dbo.addText("ifnull(Cat.itName,'" + context.getString(R.string.doc_overview_no_category) + "') ")
                else -> dbo.addText("ifnull(Second.attrvaluename, '" + context.getString(R.string.not_set) + "') ")
            }
            // Ordering by the group label makes rows of one group arrive consecutively, which
            // handleRecord relies on.
            dbo.addText("ORDER BY 1, 2 ")

            if (DebugHelper.isDebug()) {
                Logger.debug(TAG, "Overview query: ${dbo.toStringQuery()}")
            }
        }

        override fun getQuery(): DbOperation {
            return dbo
        }

        /**
         * A new OverviewItem starts only when the group label differs from the previous row's.
         * Rows A/x, A/y, B/x give two items: A with two values and B with one.
         */
        override fun handleRecord(c: Cursor, db: SQLiteDatabase): Boolean {
            val name = c.getString(0)
            val value = c.getString(1)
            val valueNum = c.getDouble(2)
            var part = this.currentItem
            if (part == null || part.groupName != name) {
                part = OverviewItem(name)
                this.currentItem = part
                list.add(part)
            }
            val groupValue = OverviewItemValue(value, valueNum)
            part.addValue(groupValue)
            return true
        }

        companion object {
            /**
             * Attribute ids whose first value text holds the semicolon lists that init reads.
             */
            const val ITEM_POSITION = 16000230
            const val SORT_GROUP = 16000231
        }
    }

}
