/*
 * Binary boolean operators for LogicalExpression; each constant holds its keyword and its own
 * check.
 */
package ru.pelraro.android.optimum.logic.merch

enum class ExpressionPredicate(val symbol: String) {
    LOGICAL_AND("AND") {
        override fun check(left: Boolean, right: Boolean): Boolean {
            return left && right
        }
    }, LOGICAL_OR("OR") {
        override fun check(left: Boolean, right: Boolean): Boolean {
            return left || right
        }
    };

    abstract fun check(left: Boolean, right: Boolean): Boolean

    companion object {
        fun find(symbol: String): ExpressionPredicate {
            // The lookup ignores case and surrounding spaces; an unknown symbol falls back to
            // LOGICAL_AND instead of failing.
            return values().firstOrNull { it.symbol == symbol.trim().uppercase() } ?: LOGICAL_AND
        }
    }

    override fun toString(): String {
        return symbol
    }
}
