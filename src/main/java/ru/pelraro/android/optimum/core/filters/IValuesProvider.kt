/*
 * Source of the choice list that DynamicMultiEnumerableFilter re-reads before each use.
 */
package ru.pelraro.android.optimum.core.filters

import ru.pelraro.android.optimum.common.token.IValue

interface IValuesProvider {
    val values: List<IValue>
}
