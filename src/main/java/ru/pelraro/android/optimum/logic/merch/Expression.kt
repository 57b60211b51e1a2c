package ru.pelraro.android.optimum.logic.merch

// Condition checked against document data, e.g. for color rules
abstract class Expression {
    /**
     * Ids of the attributes the condition reads.
     */
    abstract fun pullOutUsedAttributes(): Set<Int>
    abstract fun check(param: ParamsData): Boolean
}
