/*
 * Builds a single sync-type choice from eight fixed entries and translates the chosen entry id
 * into a set of sync type ids. The companion table maps each entry id to the sync ids it stands
 * for. syncTypeFilterIdToSyncIds looks the id up and marks whether the resulting ids are meant for
 * exclusion. SyncTypeFilter carries that result and compares by array content.
 */
package ru.pelraro.android.optimum.core.filters

import android.content.Context
import android.os.Bundle
import ru.pelraro.android.optimum.baseui.filters.base.EnumerablesList
import ru.pelraro.android.optimum.baseui.filters.simple.EnumerableFilter
import ru.pelraro.android.optimum.common.token.IValue
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.filters.base.CommonCompositeFilter
import ru.pelraro.android.optimum.logic.filters.EnumerableValue

class SyncFilter(ctx: Context?, values: Bundle?) : CommonCompositeFilter() {

    /**
     * Ids 0 to 7 here must match the keys of SYNC_TYPE_FILTER_MAP, because that table is how a
     * chosen entry is translated.
     */
    private fun getSyncTypeFilters(context: Context): List<IValue> {
        return listOf(
            EnumerableValue(0, context.getString(R.string.sync_type_description_all_but_photos)),
            EnumerableValue(1, context.getString(R.string.sync_type_description_photos)),
            EnumerableValue(2, context.getString(R.string.sync_type_description_visit)),
            EnumerableValue(3, context.getString(R.string.sync_type_description_skynet)),
            EnumerableValue(4, context.getString(R.string.sync_type_description_passwords)),
            EnumerableValue(5, context.getString(R.string.sync_type_description_territory_editing)),
            EnumerableValue(6, context.getString(R.string.sync_type_description_route_service_matrix)),
            EnumerableValue(7, context.getString(R.string.sync_type_description_event_send))
        )
    }

    init {
        init(ctx, values)
    }

    override fun createFilters(ctx: Context) {
        addFilter(SYNC_TYPE_DESCRIPTION_KEY, EnumerableFilter(ctx.getString(R.string.sync_type_description), EnumerablesList.allValues(ctx, getSyncTypeFilters(ctx)), true))
    }

    override fun getSavingKey() = "SyncFilter"

    companion object {

        /**
         * A table key whose id list is empty. The same value also appears as a sync id inside
         * entry 0's list.
         */
        private const val FULL_SYNC_TYPE = -1

        const val SYNC_TYPE_DESCRIPTION_KEY = "SYNC_TYPE_DESCRIPTION_KEY"

        // Filter id to the sync type ids it selects
        private val SYNC_TYPE_FILTER_MAP: Map<Int, List<Int>> = mapOf(
            FULL_SYNC_TYPE to listOf(),
            0 to listOf(100, FULL_SYNC_TYPE),
            1 to listOf(1002, -1002),
            2 to listOf(1001),
            3 to listOf(-2001),
            4 to listOf(102),
            5 to listOf(103),
            6 to listOf(104),
            7 to listOf(105)
        )

        /**
         * Examples: id 1 gives [1002, -1002] with isForExclude false. Id -1 gives an empty array
         * with isForExclude true. An id missing from the table, such as 99, gives all ten listed
         * ids in table order with isForExclude true.
         */
        fun syncTypeFilterIdToSyncIds(syncTypeFilterId: Int): SyncTypeFilter {
            val allValues = SYNC_TYPE_FILTER_MAP.values.flatten()
            val values = SYNC_TYPE_FILTER_MAP.getOrElse(syncTypeFilterId) { allValues }
            // A list equal to the full flattened list also counts as exclusion. With the current
            // table, only a missing id reaches that case.
            val exclude = values.isEmpty() || values == allValues
            return SyncTypeFilter(exclude, values.toIntArray())
        }
    }

    /**
     * A data class holding an IntArray would compare the array by reference, so equals and
     * hashCode are written out to compare its contents.
     */
    data class SyncTypeFilter(
        val isForExclude: Boolean,
        val syncTypeIds: IntArray
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (javaClass != other?.javaClass) {
                return false
            }
            other as SyncTypeFilter
            if (isForExclude != other.isForExclude) {
                return false
            }
            if (!syncTypeIds.contentEquals(other.syncTypeIds)) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            var result = isForExclude.hashCode()
            result = result * 31 + syncTypeIds.contentHashCode()
            return result
        }
    }

}
