/*
 * Loads the dynamic filters defined for one document type once, at construction, from persistent
 * storage. It then maps them, in stored order, to yes/no BooleanFilters paired with each filter's
 * id. The two create methods differ only in which filters start checked.
 */
package ru.pelraro.android.optimum.core.filters.creator

import android.content.Context

import kotlin.Pair

import ru.pelraro.android.optimum.baseui.filters.simple.BooleanFilter
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.filters.DynamicFilter
import ru.pelraro.android.optimum.logic.persistent.DbOperations

class DynamicFiltersCreator(val docTypeId: Int) {

    val filters: ArrayList<DynamicFilter>

    init {
        val mgr = PersistentFacade.getInstance()
        filters = mgr.getCollection(DynamicFilter::class.java,
            DbOperations.getDynamicFilterItemForDocumentType(docTypeId))
    }

    /**
     * Each filter starts at its own stored default value.
     */
    fun createDynamicFilters(ctx: Context): List<Pair<Int, BooleanFilter>> {
        return filters.map { Pair(it.id(),
            BooleanFilter(it.name(),
                it.defaultValue(),
                ctx.getString(R.string.btn_yes),
                ctx.getString(R.string.btn_no))) }
    }

    /**
     * Ignores stored defaults: only the filter whose id equals filterId starts checked. If no id
     * matches, all of them start unchecked.
     */
    fun createDynamicFiltersWithSingleChecked(ctx: Context, filterId: Int): List<Pair<Int, BooleanFilter>> {
        return filters.map { Pair(it.id(),
            BooleanFilter(it.name(),
                it.id() == filterId,
                ctx.getString(R.string.btn_yes),
                ctx.getString(R.string.btn_no))) }
    }
}
