/*
 * A condition that uses no attributes and always holds, so every row passes it.
 */
package ru.pelraro.android.optimum.logic.merch

class EmptyExpression : Expression() {

    override fun pullOutUsedAttributes(): Set<Int> {
        return setOf()
    }

    override fun check(param: ParamsData): Boolean {
        return true
    }
}
