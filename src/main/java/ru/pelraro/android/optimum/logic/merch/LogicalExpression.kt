/*
 * Joins two sub-expressions with an AND or OR predicate and merges the attribute ids they use.
 */
package ru.pelraro.android.optimum.logic.merch

class LogicalExpression(
        private val left: Expression,
        private val right: Expression,
        private val predicate: ExpressionPredicate
) : Expression() {

    override fun check(param: ParamsData): Boolean {
        // Both sides are evaluated before the predicate runs, so there is no short-circuit.
        return predicate.check(left.check(param), right.check(param))
    }

    override fun pullOutUsedAttributes(): Set<Int> {
        val result = mutableSetOf<Int>()
        result.addAll(left.pullOutUsedAttributes())
        result.addAll(right.pullOutUsedAttributes())
        return result
    }

    override fun toString(): String {
        return "($left $predicate $right)"
    }
}
