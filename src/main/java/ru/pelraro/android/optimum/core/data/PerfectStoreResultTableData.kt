/*
 * Backs a perfect-store result table on top of the base class's loaded rows. In the full view it
 * narrows the rows to one subtree, chosen by a root guid in the arguments, and computes vertical
 * hierarchy lines. In the minified view it keeps only rows whose attribute value ids are in the
 * filter criteria, and it listens to the document. Each state, firm, legal person, comment,
 * attribute or merchandising item change then calls the callback with this instance, until
 * detachDocumentChangeListener removes the listeners.
 */
package ru.pelraro.android.optimum.core.data

import android.content.Context
import android.os.Bundle

import ru.pelraro.android.optimum.logic.AttributeKey
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.ObjAttributeKey
import ru.pelraro.android.optimum.logic.Person
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising
import ru.pelraro.android.optimum.logic.docs.Merchandising
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.common.Attributes

class PerfectStoreResultTableData(
    private val onDocumentUpdate: (PerfectStoreResultTableData) -> Unit
) : PerfectStoreFragmentData() {

    /**
     * Each document property change calls the callback with only this instance; the event
     * arguments are dropped.
     */
    private val propertyChangeListener = object : Document.PropertyChangeListener {

        override fun onChangeState(doc: Document?, oldState: Int, newState: Int) = onDocumentUpdate(this@PerfectStoreResultTableData)

        override fun onChangeOwnFirm(doc: Document?, firm: Person?) = onDocumentUpdate(this@PerfectStoreResultTableData)

        override fun onChangeJuridicalPerson(doc: Document?, jurPerson: Person?) = onDocumentUpdate(this@PerfectStoreResultTableData)

        override fun onChangeComment(doc: Document?, comment: String?) = onDocumentUpdate(this@PerfectStoreResultTableData)

        override fun onChangeAttribute(doc: Document?, key: AttributeKey?, value: AttributeValue?) = onDocumentUpdate(this@PerfectStoreResultTableData)
    }

    /**
     * Merchandising item changes and removals are forwarded the same way.
     */
    private val merchListener = object : Merchandising.MerchItemsListener {

        override fun onChange(doc: Document?, key: ObjAttributeKey?, value: AttributeValue?) = onDocumentUpdate(this@PerfectStoreResultTableData)

        override fun onRemove(doc: Document?, key: ObjAttributeKey?) = onDocumentUpdate(this@PerfectStoreResultTableData)
    }

    /**
     * Assigned only in the full view; the minified view leaves it as it was.
     */
    var hierarchyLines: List<HierarchyLine> = listOf(); private set

    override fun isTableView() = true

    override fun loadData(args: Bundle?) {
        super.loadData(args)

        // Listeners are attached before the cancellation check, so a cancelled minified load still
        // registers them.
        attachDocumentChangeListener()

        if (isCancelled) return

        if (!isMinified) {
            // A missing bundle or key gives an empty guid, which leaves the rows unfiltered.
            val rootGuid = args?.getString("extra_filter_root_guid").orEmpty()
            maybeFilterRoot(rootGuid)

            hierarchyLines = loadHierarchyLines(result)
        } else {
            maybeFilterCriterias(filterCriterias)
        }
    }

    /**
     * Collects the direct children first, then each child's descendants recursively. For root A
     * with children B and C, where B has child D, it returns B, C, D.
     */
    private fun getAllChildren(resultValue: ResultValueData): List<ResultValueData> {
        val children = resultValue.childs.toList()
        val allDescendants = children.flatMap { getAllChildren(it) }
        return children + allDescendants
    }

    private fun maybeFilterRoot(filterRootGuid: String) {
        if (filterRootGuid.isEmpty()) return

        // An unknown guid also leaves the rows unchanged.
        val filterRoot = result.find { it.guid == filterRootGuid } ?: return
        // Keeps the root and all its descendants. In the example above, rows A, B, C and D survive
        // and every other row is removed in place.
        val allFilteredItems = setOf(listOf(filterRoot), getAllChildren(filterRoot)).flatten().toHashSet()
        result.removeAll { !allFilteredItems.contains(it) }
    }

    override fun getNodeNumber(): Int {
        // Returns -1 when there is no document or the attribute has no value.
        val contentAttrs = _document?.attributes ?: return -1
        // attribute 788 holds the node number
        return contentAttrs.getFirstValue(Attributes.ID.ATTR_CALCULATED_NODE_NUM)?.integer ?: -1
    }

    private fun maybeFilterCriterias(filterCriterias: List<Int>?) {
        filterCriterias ?: return
        // Null or empty criteria keep every row.
        if (filterCriterias.isEmpty()) return

        val idsSet = filterCriterias.toIntArray().toSet()
        // Keeps only the rows whose attrValueId is among the criteria ids.
        result.removeAll { !idsSet.contains(it.attrValueId) }
    }

    /**
     * For every node, in which depth it appears and between which rows
     */
    private fun loadHierarchyLines(result: List<ResultValueData>): List<HierarchyLine> {
        val hierarchyLines = mutableListOf<HierarchyLine>()

        result.forEachIndexed { resultIndex, resultValue ->
            if (!resultValue.hasChilds()) return@forEachIndexed

            // The line ends at the row of the node's last direct child, not of deeper descendants.
            // A node at index 2 whose last child is at index 5 gets the range 2..5.
            val lastChildIndex = result.indexOf(resultValue.childs.last())

            val hierarchyLine = HierarchyLine(resultValue.depth, resultIndex..lastChildIndex, resultValue.color)
            hierarchyLines.add(hierarchyLine)
        }

        return hierarchyLines
    }

    /**
     * One entry per parent row: its depth, the row range it spans and its color.
     */
    data class HierarchyLine(val depth: Int, val range: IntRange, val color: Int)

    private fun attachDocumentChangeListener() {
        /**
         * Listeners are used only in the minified view.
         */
        if (!isMinified) return

        _document?.let {
            it.addListener(propertyChangeListener)
            it.addMerchItemsListener(merchListener)
        }
    }

    fun detachDocumentChangeListener() {
        // This skips when not minified, like attach, so the view mode must not change between the
        // two calls or the listeners stay registered.
        if (!isMinified) return

        _document?.let {
            it.removeListener(propertyChangeListener)
            it.removeMerchItemsListener(merchListener)
        }
    }

    /**
     * True only with two or more agents.
     */
    fun hasMultipleAgents(): Boolean = _agents.size > 1

    companion object {

        /**
         * Stored in the shared preferences file named after the app package.
         */
        private const val SP_DOCUMENT_CONTENT_PERFECT_IS_VISIBLE = "document_content_perfect_is_visible"

        fun isVisible(context: Context): Boolean {
            // Reads as visible when the flag was never set.
            return context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).getBoolean(SP_DOCUMENT_CONTENT_PERFECT_IS_VISIBLE, true)
        }

        fun setVisible(context: Context, isVisible: Boolean) {
            with(context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()) {
                putBoolean(SP_DOCUMENT_CONTENT_PERFECT_IS_VISIBLE, isVisible)
                // apply writes asynchronously, so the call does not wait for the disk.
                apply()
            }
        }
    }
}
