/*
 * Negates one wrapped expression's result and reports the same attribute ids as that expression.
 */
package ru.pelraro.android.optimum.logic.merch

class InversionExpression(private val expression: Expression) : Expression() {

    override fun check(param: ParamsData): Boolean {
        return expression.check(param).not()
    }

    override fun pullOutUsedAttributes(): Set<Int> {
        val result = mutableSetOf<Int>()
        result.addAll(expression.pullOutUsedAttributes())
        return result
    }

    override fun toString(): String {
        return "(NOT $expression)"
    }
}
