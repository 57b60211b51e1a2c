/*
 * Holds the comparison operators of merchandising formulas. Each constant evaluates a left and a
 * right operand through four check overloads, one each for numbers, dates, booleans and string
 * lists, and the caller picks the overload through the operand types. The constants differ mainly
 * in how they treat nulls, empty lists and kinds that have no order. find turns a symbol from
 * formula text into a constant, and toString gives that symbol back.
 */
package ru.pelraro.android.optimum.logic.merch

import java.util.Date
import java.util.Locale

enum class TokenPredicate(val symbol: String) {

    /**
     * For numbers and dates, null on both sides counts as equal and null on one side counts as
     * unequal.
     */
    EQUAL("=") {

        override fun check(left: Double?, right: Double?): Boolean {
            if (left == null) {
                return right == null
            }
            if (right == null) {
                return false
            }
            return left.compareTo(right) == 0
        }

        override fun check(left: Date?, right: Date?): Boolean {
            if (left == null) {
                return right == null
            }
            if (right == null) {
                return false
            }
            return left.compareTo(right) == 0
        }

        // For lists, equality means overlap: the check is true when any right element matches any
        // left element, ignoring case. For example, left [A, b] and right [B] gives true, and an
        // empty left matches only an empty right.
        override fun check(left: List<String>, right: List<String>): Boolean {
            return if (left.isEmpty()) {
                right.isEmpty()
            } else {
                right.any { elem ->
                    left.any { leftElem ->
                        leftElem.equals(elem, true)
                    }
                }
            }
        }

        override fun check(left: Boolean, right: Boolean) =
                left == right
    },
    /**
     * Each overload returns the negation of EQUAL's result for the same operands, including the
     * null and empty-list cases.
     */
    NOT_EQUAL("<>") {

        override fun check(left: Double?, right: Double?): Boolean {
            if (left == null) {
                return right != null
            }
            if (right == null) {
                return true
            }
            return left.compareTo(right) != 0
        }

        override fun check(left: Date?, right: Date?): Boolean {
            if (left == null) {
                return right != null
            }
            if (right == null) {
                return true
            }
            return left.compareTo(right) != 0
        }

        override fun check(left: List<String>, right: List<String>): Boolean {
            return if (left.isEmpty()) {
                right.isNotEmpty()
            } else {
                right.none { elem ->
                    left.any { leftElem ->
                        leftElem.equals(elem, true)
                    }
                }
            }
        }

        override fun check(left: Boolean, right: Boolean) =
                left != right

    },
    MORE_EQUALS(">=") {

        // A numeric bound fails when either side is null.
        override fun check(left: Double?, right: Double?): Boolean {
            return if (left == null || right == null) {
                false
            } else left >= right
        }

        // Unlike the numeric overload, a null left date with a set right date yields true here. A
        // null right date yields false, including when both are null.
        override fun check(left: Date?, right: Date?): Boolean {
            if (left == null) {
                return right != null
            }
            return if (right == null) {
                false
            } else left.compareTo(right) >= 0
        }

        // Lists and booleans have no order, so this operator never holds for them.
        override fun check(left: List<String>, right: List<String>) = false

        override fun check(left: Boolean, right: Boolean) = false
    },
    LESS_EQUALS("<=") {

        override fun check(left: Double?, right: Double?): Boolean {
            return if (left == null || right == null) {
                false
            } else left <= right
        }

        // Nulls are handled the same way as in MORE_EQUALS: a null left with a set right gives
        // true.
        override fun check(left: Date?, right: Date?): Boolean {
            if (left == null) {
                return right != null
            }
            return if (right == null) {
                false
            } else left.compareTo(right) <= 0
        }

        override fun check(left: List<String>, right: List<String>) = false

        override fun check(left: Boolean, right: Boolean) = false
    },
    MORE(">") {

        override fun check(left: Double?, right: Double?): Boolean {
            return if (left == null || right == null) {
                false
            } else left > right
        }

        // Unlike the inclusive operators, the strict date comparisons fail on any null.
        override fun check(left: Date?, right: Date?): Boolean {
            return if (left == null || right == null) {
                false
            } else left.compareTo(right) > 0
        }

        override fun check(left: List<String>, right: List<String>) = false

        override fun check(left: Boolean, right: Boolean) = false
    },
    LESS("<") {

        override fun check(left: Double?, right: Double?): Boolean {
            return if (left == null || right == null) {
                false
            } else left < right
        }

        override fun check(left: Date?, right: Date?): Boolean {
            return if (left == null || right == null) {
                false
            } else left.compareTo(right) < 0
        }

        override fun check(left: List<String>, right: List<String>) = false

        override fun check(left: Boolean, right: Boolean) = false
    },
    CONTAINS("CONTAINS") {

        // Numbers and dates never satisfy CONTAINS, while booleans fall back to plain equality.
        override fun check(left: Double?, right: Double?) = false

        override fun check(left: Date?, right: Date?) = false

        // This is a substring match that ignores case. It is true when some left string contains
        // some right string, so left [Milk 1L] and right [milk] gives true; an empty left matches
        // only an empty right.
        override fun check(left: List<String>, right: List<String>): Boolean {
            return if (left.isEmpty()) {
                right.isEmpty()
            } else {
                right.any { elem ->
                    left.any { leftElem ->
                        leftElem.contains(elem, true)
                    }
                }
            }
        }

        override fun check(left: Boolean, right: Boolean) =
                left == right

    },
    /**
     * Every overload delegates to EQUAL, so IS always gives the same result as EQUAL.
     */
    IS("IS") {

        override fun check(left: Double?, right: Double?) =
                EQUAL.check(left, right)

        override fun check(left: Date?, right: Date?) =
                EQUAL.check(left, right)

        override fun check(left: Boolean, right: Boolean) =
                EQUAL.check(left, right)

        override fun check(left: List<String>, right: List<String>) =
                EQUAL.check(left, right)

    };

    /**
     * Every constant implements all four overloads, and which one runs is fixed at compile time
     * from the static operand types.
     */
    abstract fun check(left: Double?, right: Double?): Boolean

    abstract fun check(left: Date?, right: Date?): Boolean

    abstract fun check(left: Boolean, right: Boolean): Boolean

    abstract fun check(left: List<String>, right: List<String>): Boolean

    override fun toString(): String {
        return symbol
    }

    companion object {

        /**
         * The symbol is trimmed and upper-cased before matching, so " contains " finds CONTAINS.
         * Locale.ROOT keeps letters such as i from changing under a Turkish default locale. An
         * unknown symbol such as "!=" becomes EQUAL.
         */
        fun find(symbol: String): TokenPredicate {
            val normalized = symbol.trim().uppercase(Locale.ROOT)
            return values().firstOrNull { it.symbol == normalized } ?: EQUAL
        }
    }
}
