/*
 * A multi-select filter whose choices come from an IValuesProvider. The choices are re-read each
 * time the values are requested or the filter's fragment is created. The user's selection is
 * carried over across reloads.
 */
package ru.pelraro.android.optimum.core.filters

import android.content.Context
import ru.pelraro.android.optimum.baseui.filters.fragment.FilterMultiEnumerableFragment
import ru.pelraro.android.optimum.baseui.filters.simple.MultiEnumerableFilter
import ru.pelraro.android.optimum.common.token.IValue

open class DynamicMultiEnumerableFilter @JvmOverloads constructor(
    ctx: Context,
    name: String,
    selectAllByDefault: Boolean = true,
    private val provider: IValuesProvider
) :
    MultiEnumerableFilter(ctx, name, provider.values, selectAllByDefault) {

    private fun refresh() {
        val list = provider.values
        // Id -1 marks a service entry, not a real value
        val currIds = super.getValues().asSequence().map { it.id() }.filter { it != -1 }.toList()
        // This is a plain list comparison, so a change in order alone also triggers a reload.
        if (currIds != list.map { it.id() }) {
            val oldAllSelected = isAllSelected
            val oldSelected = ArrayList(this.selectedIds)
            setContent(list)
            // If everything was selected before, any newly added values are selected too.
            // Otherwise the previous id list is set back as it was.
            if (oldAllSelected) {
                if (!isAllSelected) {
                    val all = super.getValues().asSequence().map { it.id() }.filter { it != -1 }.toCollection(ArrayList())
                    selectedIds = all
                }
            } else {
                selectedIds = oldSelected
            }
        }
    }

    override fun getValues(): List<IValue> {
        refresh()
        return super.getValues()
    }

    override fun createFilterFragment(): FilterMultiEnumerableFragment {
        refresh()
        return FilterMultiEnumerableFragment.newInstance(this)
    }
}
