/*
 * Collects price-list descriptions for one or more clients. A numeric price type decides whether
 * each client gets simple lists, summary lists or both. The public overloads all end in the
 * price-type dispatcher. That dispatcher calls the two private loaders once per client and joins
 * their results in client order, without removing duplicates.
 */
package ru.pelraro.android.optimum.logic

import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.common.Attributes

class PriceRepository {
    companion object {
        @JvmStatic
        fun fetchPriceListInfos(priceType: Int, client: Person): List<PriceListInfo> =
                fetchPriceListInfos(priceType, listOf(client))

        @JvmStatic
        fun fetchPriceListInfos(clients: List<Person>): List<PriceListInfo> {
            // Price type is taken from the agent's attribute
            val customPriceType = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_SUMMARY_DOC, 0)
            return fetchPriceListInfos(customPriceType, clients)
        }

        @JvmStatic
        fun fetchPriceListInfos(priceType: Int, clients: List<Person>): List<PriceListInfo> = when (priceType) {
            0 -> mutableListOf<PriceListInfo>().apply {
                clients.forEach { client ->
                    addAll(getSimplePriceLists(client))
                }
            }

            1 -> mutableListOf<PriceListInfo>().apply {
                clients.forEach { client ->
                    addAll(getSummaryPriceLists(client))
                }
            }

            2 -> mutableListOf<PriceListInfo>().apply {
                clients.forEach { client ->
                    addAll(getSimplePriceLists(client) + getSummaryPriceLists(client))
                }
            }

            else -> {
                emptyList()
            }
        }

        private fun getSimplePriceLists(client: Person): List<PriceListInfo> {
            val agentId = Persons.getAgentId()
            // Without the individual-price-list attribute, the lists depend only on the client's
            // distributor. agentId is used only in the last branch.
            val operation = if (!Persons.getAgentAttributeBoolean(Attributes.ID.OFID_PRICELISTINDIVIDUAL)) {
                DbOperations.getPriceLists(client.ownerDistId)
            } else {
                // имеется ли признак разделения по эксклюзивным прайслистам
                if (!Persons.getAgentAttributeBoolean(Attributes.ID.OFID_AGENTCLIENTPRICES)) {
                    DbOperations.getExcludingPriceLists(client.id())
                } else {
                    DbOperations.getExpletivePriceLists(client.id(), agentId)
                }
            }

            val result = PersistentFacade.getInstance().getCollection(PriceListInfo::class.java, operation)
            val iterator = result.iterator()
            // Rows are walked as runs that share a priceObjectId. The first row of each run sets
            // the threshold, and later rows in that run with a smaller priority are removed. This
            // relies on the query returning rows for one object next to each other. Example:
            // priorities 5, 3, 7 for one object keep 5 and 7 and drop 3, because the threshold
            // stays at 5.
            var foundGroup: ObjId? = null
            var lowestPriority = 0
            while (iterator.hasNext()) {
                val group = iterator.next()
                val priceObjectId = group.priceObjectId
                if (foundGroup == null || foundGroup != priceObjectId) {
                    foundGroup = priceObjectId
                    lowestPriority = group.priority
                }

                if (group.priority < lowestPriority) {
                    iterator.remove()
                }
            }
            return result
        }

        private fun getSummaryPriceLists(client: Person): List<PriceListInfo> {
            // Summary lists are selected by both client id and gethId, and they are returned
            // without priority filtering.
            val operation = DbOperations.getSummaryPriceLists(client.id(), client.gethId())
            return PersistentFacade.getInstance().getCollection(PriceListInfo::class.java, operation)
        }

    }
}
