/*
 * Shows a flat, ready-made list of sales-rule group headers and rule items, with every header
 * pinned as a sticky header. The owner passes the whole list and the set of hidden group ids to
 * update. The adapter does not filter out hidden groups; it uses the set only to turn each
 * header's arrow. Header taps go to the ClickListener, while item taps flip the item's own
 * expanded flag and rebind that one row. An expanded item fills two nested DetailsAdapter lists,
 * one with its conditions and one with its bonuses.
 */
package ru.pelraro.android.optimum.core.listitems

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.io.File

import ru.pelraro.android.optimum.common.util.ToString
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.ClientSalesRulesData
import ru.pelraro.android.optimum.core.view.StickyHeaders

class ClientSalesRulesAdapter(val context: Context, val clickListener: ClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaders {

    companion object {
        /**
         * getItemViewType maps group entries to this type and every other entry to TYPE_ITEM, and
         * onCreateViewHolder throws for any other value.
         */
        private const val TYPE_HEADER = 1
        private const val TYPE_ITEM = 2
    }

    /**
     * Holds the resIds of groups whose header is drawn as collapsed; it stays null until the first
     * update, so headers bound before then show as expanded.
     */
    private var setGroupHidden: HashSet<Int>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                HeaderHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_client_salesrules_header, parent, false
                    ),
                    parent.context
                )
            }
            TYPE_ITEM -> {
                ItemHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_client_salesrules_item, parent, false
                    ),
                    parent.context
                )
            }
            else -> throw IllegalStateException("No realisation for viewType $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts are safe only because getItemViewType picked the matching holder type for this
        // same position.
        when (val rulesItem = items[position]) {
            is ClientSalesRulesData.SalesRuleGroup -> (holder as HeaderHolder).bind(rulesItem)
            is ClientSalesRulesData.SalesRulesItem -> (holder as ItemHolder).bind(rulesItem)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position] is ClientSalesRulesData.SalesRuleGroup) TYPE_HEADER else TYPE_ITEM
    }

    /**
     * Describes one group being shown or hidden: startPosition is the first row after the group's
     * header, and count is the number of rows inserted or removed there.
     */
    data class ListChanges(
        val isVisible: Boolean,
        val startPosition: Int,
        val count: Int
    )

    /**
     * A private copy of the caller's entries, which update replaces in full each time.
     */
    private val items = ArrayList<ClientSalesRulesData.SalesRulesBaseItem>()

    fun update(
        list: ArrayList<ClientSalesRulesData.SalesRulesBaseItem>,
        groupHidden: HashSet<Int>,
        listChanges: ListChanges? = null
    ) {
        setGroupHidden = groupHidden
        /**
         * Copying into a separate list means later changes to the caller's list do not affect the
         * rows until update is called again.
         */
        items.clear()
        items.addAll(list)
        when {
            listChanges != null -> {
                // startPosition - 1 is the toggled group's header, which is rebound so its arrow
                // turns; for example, a header at 3 with items at 4 to 7 gives ListChanges(false,
                // 4, 4), which rebinds 3 and removes 4 to 7, so startPosition must be at least 1.
                notifyItemChanged(listChanges.startPosition - 1)
                if (listChanges.isVisible) {
                    notifyItemRangeInserted(listChanges.startPosition, listChanges.count)
                } else {
                    notifyItemRangeRemoved(listChanges.startPosition, listChanges.count)
                }
            }
            else -> notifyDataSetChanged()
        }
    }

    /**
     * Every group header sticks and no rule item does, matching the header/item split in
     * getItemViewType.
     */
    override fun isStickyHeader(position: Int): Boolean {
        return items[position] is ClientSalesRulesData.SalesRuleGroup
    }

    interface ClickListener {
        fun onClick(group: ClientSalesRulesData.SalesRuleGroup)
    }

    /**
     * Inner so its click handler can call the outer adapter's notifyItemChanged for just this row.
     */
    inner class ItemHolder(val itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView) {

        private val dropDown: ImageView = itemView.findViewById(R.id.dropdown)
        private val image: ImageView = itemView.findViewById(R.id.image)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val comment: TextView = itemView.findViewById(R.id.comment)
        private val period: TextView = itemView.findViewById(R.id.period)
        private val limitMoney: TextView = itemView.findViewById(R.id.limitMoney)
        private val limitAmount: TextView = itemView.findViewById(R.id.limitAmount)
        private val recyclerConditions: RecyclerView = itemView.findViewById(R.id.recyclerConditions)
        private val recyclerObjects: RecyclerView = itemView.findViewById(R.id.recyclerObjects)
        private val containerConditions: View = itemView.findViewById(R.id.containerConditions)
        private val containerObjects: View = itemView.findViewById(R.id.containerObjects)
        private val spaceBottom: View = itemView.findViewById(R.id.spaceBottom)

        /**
         * Each holder keeps its own two detail adapters and reuses them across rebinds, so only
         * their data changes when the holder shows another rule.
         */
        private val adapterConditions = DetailsAdapter()
        private val adapterObjects = DetailsAdapter()

        init {
            recyclerConditions.layoutManager = LinearLayoutManager(context)
            recyclerConditions.adapter = adapterConditions
            recyclerObjects.layoutManager = LinearLayoutManager(context)
            recyclerObjects.adapter = adapterObjects
        }

        fun bind(item: ClientSalesRulesData.SalesRulesItem) {
            val saleRuleVisit = item.rule

            // The value is trimmed first, so a null, empty or whitespace-only exID all fall back
            // to the placeholder string; the let also runs when the safe call gives null.
            title.text = saleRuleVisit.exID()?.trim().let { title ->
                if (title.isNullOrEmpty()) context.getString(R.string.client_sales_rule_no_exid) else title
            }

            comment.text = saleRuleVisit.name()?.trim().let { comment ->
                if (comment.isNullOrEmpty()) context.getString(R.string.client_sales_rule_no_comment) else comment
            }

            period.text =
                context.getString(
                    R.string.dates_period,
                    ToString.date(saleRuleVisit.dateBegin),
                    ToString.date(saleRuleVisit.dateEnd)
                )

            // Only images?.first is shown, read from a local file, and Picasso shows the empty
            // drawable if loading fails; without it the image view is hidden so the row collapses.
            saleRuleVisit.images?.first?.let { photo ->
                Picasso.get()
                    .load(File(photo.fullFileName))
                    .error(R.drawable.empty)
                    .into(image)

                image.visibility = View.VISIBLE
            } ?: run {
                image.visibility = View.GONE
            }

            // Each limit string is paired with its view, and an empty string hides that view
            // instead of showing a blank line.
            val resultList = listOf(
                item.limitMoney to limitMoney,
                item.limitAmount to limitAmount
            )
            for ((resultText, textView) in resultList) {
                if (resultText.isNotEmpty()) {
                    textView.visibility = View.VISIBLE
                    textView.text = resultText
                } else {
                    textView.visibility = View.GONE
                }
            }

            // The expanded flag lives on the data item, so it survives recycling and the next bind
            // of any holder restores it.
            if (item.isExpanded) {
                dropDown.rotation = 180f
                // The nested lists are refilled only for expanded items; collapsed items leave
                // them holding old data, which stays invisible.
                adapterConditions.updateData(item.conditions.map { DetailsAdapter.Detail(it) })
                adapterObjects.updateData(item.bonuses.map { DetailsAdapter.Detail(it) })
                containerConditions.visibility =
                    if (adapterConditions.itemCount > 0) View.VISIBLE else View.GONE
                containerObjects.visibility =
                    if (adapterObjects.itemCount > 0) View.VISIBLE else View.GONE
                // Bottom spacing is shown only when at least one details block is visible
                spaceBottom.visibility = listOf(containerConditions, containerObjects).firstOrNull {
                    it.visibility == View.VISIBLE
                }?.let { View.VISIBLE } ?: View.GONE
            } else {
                dropDown.rotation = 0f
                containerConditions.visibility = View.GONE
                containerObjects.visibility = View.GONE
                spaceBottom.visibility = View.GONE
            }

            // The listener is set again on every bind so it captures the item now shown; toggling
            // rebinds only this row rather than calling update.
            itemView.setOnClickListener {
                item.isExpanded = !item.isExpanded
                notifyItemChanged(adapterPosition)
            }
        }
    }

    inner class HeaderHolder(itemView: View, val context: Context) : RecyclerView.ViewHolder(itemView) {

        private val title: TextView = itemView.findViewById(R.id.title)
        private val dropDown: ImageView = itemView.findViewById(R.id.dropdown)

        fun bind(group: ClientSalesRulesData.SalesRuleGroup) {
            // resId serves both as the header's label string and as the key looked up in
            // setGroupHidden.
            title.text = title.context.getString(group.resId)
            title.setOnClickListener {
                clickListener.onClick(group)
            }

            // A hidden group gets rotation 0, the same as a collapsed item's arrow, and a shown
            // group gets 180.
            if (setGroupHidden?.contains(group.resId) == true) {
                dropDown.rotation = 0f
            } else {
                dropDown.rotation = 180f
            }
        }
    }
}
