/*
 * Assembles the survey list filters: an employee multi-select, a client choice and a date period.
 * The employee filter appears only when there are team members. The client choice is left out when
 * the client is fixed.
 */
package ru.pelraro.android.optimum.core.filters

import android.content.Context
import android.os.Bundle
import ru.pelraro.android.optimum.baseui.filters.base.EnumerablesList
import ru.pelraro.android.optimum.baseui.filters.simple.DatePeriodFilter
import ru.pelraro.android.optimum.baseui.filters.simple.EnumerableFilter
import ru.pelraro.android.optimum.baseui.filters.simple.MultiEnumerableFilter
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.filters.base.CommonCompositeFilter
import ru.pelraro.android.optimum.logic.Persons

class SurveysListFilter(ctx: Context, args: Bundle, private val isClientFixed: Boolean) : CommonCompositeFilter() {

    init {
        // isClientFixed is a primary-constructor property, so it is already assigned before this
        // block runs.
        init(ctx, args)
    }

    override fun createFilters(context: Context) {
        val employees = Persons.getTeamMembers()
        if (!employees.isEmpty()) {
            // The agent goes first among the choices. This inserts into the same list object that
            // getTeamMembers returned.
            employees.add(0, Persons.getAgent())
            addFilter("key_team", MultiEnumerableFilter(context, context.getString(R.string.employee), employees))
        }
        if (!isClientFixed) {
            addFilter(
                "key_client",
                EnumerableFilter(context.getString(R.string.client), EnumerablesList.notSpecified(context, Persons.getClients()))
            )
        }
        addFilter("key_date_period", DatePeriodFilter(context.getString(R.string.dlg_date)))
    }

}
