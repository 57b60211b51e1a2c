/*
 * Compares two tokens with a predicate. The typed view it compares is chosen by an attribute type
 * code, taken from the column in ParamsData or, failing that, detected from the tokens. isInversed
 * negates the outcome.
 */
package ru.pelraro.android.optimum.logic.merch

import java.util.LinkedHashSet

import ru.pelraro.android.optimum.logic.Attribute

/**
 * Merch expression.
 */
internal class TokenExpression(
    private val left: Token,
    private val right: Token,
    private val predicate: TokenPredicate,
    private val isInversed: Boolean
) : Expression() {

    /**
     * Computed on first access and then cached, so the detection lookups run at most once per
     * expression.
     */
    val typeByTokens: Int by lazy { autodetectType() }

    override fun check(param: ParamsData): Boolean {
        // Try to get type from column
        var type = param.column?.attribute?.type ?: typeByTokens

        // Attribute type codes: 2 and 8 are numeric, 4 and 5 are date/time, 3 is boolean
        val res = when (type) {
            2,
            8 ->
                predicate.check(left.toDouble(param), right.toDouble(param))
            4,
            5 ->
                predicate.check(left.toDate(param), right.toDate(param))
            3 ->
                predicate.check(left.toBoolean(param), right.toBoolean(param))
            else ->
                predicate.check(left.toStringList(param), right.toStringList(param))
        }
        return if (isInversed) !res else res
    }

    /**
     * Collects the attribute ids of the Attributable operands in insertion order; an id shared by
     * both sides appears once.
     */
    override fun pullOutUsedAttributes(): Set<Int> {
        val result: MutableSet<Int> = LinkedHashSet()
        if (left is Attributable) {
            result.add(left.attrId)
        }
        if (right is Attributable) {
            result.add(right.attrId)
        }
        return result
    }

    /**
     * Tries the left attribute's type, then the left token's own type(), then the right
     * attribute's type, skipping any lookup that yields null. A right Typeble is never consulted,
     * and 0 falls through to string-list comparison.
     */
    private fun autodetectType(): Int {
        if (left is Attributable) {
            Attribute.create(left.attrId)?.let { return it.type }
        }
        if (left is Typeble) {
            return left.type()
        }
        if (right is Attributable) {
            Attribute.create(right.attrId)?.let { return it.type }
        }
        return 0
    }

    override fun toString(): String {
        return "($left $predicate $right)"
    }
}
