/*
 * Models a filter as either a named date field or a join over field relationships.
 */
package ru.pelraro.android.optimum.core.sync.util

internal sealed class CompositeFilter {
    data class DateField(val name: String) : CompositeFilter()
    /**
     * onFields is a Set, so duplicate relationships count once.
     */
    data class Join(val foreignInfo: TargetInfo.ForBuild,
                    val onFields: Set<FieldRelationship>) : CompositeFilter()
}
