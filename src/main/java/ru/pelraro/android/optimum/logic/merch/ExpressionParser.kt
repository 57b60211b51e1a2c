/*
 * Parses a condition string into an Expression tree by repeated regex rewriting: each recognised
 * sub-expression is built, stored in a shared cache under a placeholder key such as "[0]", and
 * replaced in the text by that key. The passes run in a fixed order: parenthesised comparisons,
 * parenthesised AND/OR pairs, then the text is upper-cased and bare AND/OR pairs are collapsed,
 * and last parenthesised NOT. Each pass relies on the keys made by earlier passes already being in
 * the cache. Parsing succeeds only when the whole text has collapsed to a single key.
 */
package ru.pelraro.android.optimum.logic.merch

import java.text.ParseException

object ExpressionParser {

    /**
     * Groups are: 1 the left operand (any text without = < > or parentheses), 2 one of the
     * TokenPredicate symbols, 3 an optional NOT, 4 the right operand.
     */
    private val TOKEN_EXPRESSION = "([^=<>\\(\\)]*)(" + TokenPredicate.values().joinToString("|") + ")\\s*(NOT\\s+)?([^=<>\\(\\)]*)"
    /**
     * Matches two placeholder keys joined by AND or OR; groups 1 and 3 keep the surrounding
     * whitespace, which is trimmed when the keys are looked up.
     */
    private val LOGICAL_EXPRESSION = "(\\s*\\[\\d*])\\s*(AND|OR)\\s*(\\[\\d*\\]\\s*)"
    private val REGEX_FUNCTION = "NOT\\s*(\\[\\d*\\]\\s*)"

    private val regexTokenExpression = TOKEN_EXPRESSION.toRegex(RegexOption.IGNORE_CASE)
    private val regexLogicalExpression = LOGICAL_EXPRESSION.toRegex(RegexOption.IGNORE_CASE)
    private val regexTokenInBraces = "\\(\\s*($TOKEN_EXPRESSION)\\s*\\)".toRegex(RegexOption.IGNORE_CASE)
    private val regexLogicalInBraces = "\\(\\s*($LOGICAL_EXPRESSION)\\s*\\)".toRegex(RegexOption.IGNORE_CASE)
    private val regexLogicalWithoutBraces = "($LOGICAL_EXPRESSION)".toRegex(RegexOption.IGNORE_CASE)
    private val regexFixCollapsedBraces = "\\((\\[\\d+\\])\\)".toRegex()
    private val regexInversionInBraces = "\\(\\s*($REGEX_FUNCTION)\\s*\\)".toRegex(RegexOption.IGNORE_CASE)
    private val regexInversionWithoutBraces = REGEX_FUNCTION.toRegex(RegexOption.IGNORE_CASE)

    @JvmStatic
    @Throws(ParseException::class)
    fun parseCondition(str: String): Expression {
        // Keys are "[n]" with n the cache size at insertion, so every key is new and the numbering
        // is shared by all passes.
        val cache = HashMap<String, Expression>()
        // Line breaks are dropped, and one space just inside each parenthesis is removed.
        val s = str.trim().replace("\n", "").replace("\r", "").replace(" )", ")").replace("( ", "(")
        val temp = collapseExpression(s, regexTokenInBraces) {
            val key = "[${cache.size}]"
            cache[key] = parseTokenExpression(it)
            key
        }
        val temp2 = collapseExpression(temp, regexLogicalInBraces) {
            val key = "[${cache.size}]"
            cache[key] = createLogicalExpression(it, cache)
            key
        }.uppercase()
        // Example: "[0] AND [1] OR [2]" first becomes "[3]OR [2]" and then "[4]", so operators
        // group left to right and AND does not bind tighter than OR.
        val temp3 = collapseExpression(temp2, regexLogicalWithoutBraces, fixCollapsedBraces = true) {
            val key = "[${cache.size}]"
            cache[key] = createLogicalExpression(it, cache)
            key
        }
        val result = collapseExpression(temp3, regexInversionInBraces) {
            val key = "[${cache.size}]"
            cache[key] = createInversionExpression(it, cache)
            key
        }
        // If anything besides one key is left, the exception shows both the input and the leftover
        // text, at offset 0.
        if (result in cache) return cache[result]!!
        throw ParseException("\"$str\" to \"$result\"", 0)
    }

    // Replaces every match (its first group if present) with the key returned by callback until nothing matches
    private fun collapseExpression(expr: String, regex: Regex, fixCollapsedBraces: Boolean = false, callback: (String) -> String): String {
        var result = expr
        // Repeats because collapsing an inner group can expose an outer one. For example, "(([0]
        // AND [1]))" becomes "([2])", which the unwrap step turns into a bare key.
        while (regex.containsMatchIn(result)) {
            result = regex.replace(result) { group ->
                callback(group.groups[1]?.value ?: group.value)
            }
            if (fixCollapsedBraces) result = result.replace(regexFixCollapsedBraces) { input ->
                //unwrap a single key left in braces. Example: ([2]) -> [2]
                input.groups[1]?.value ?: input.value
            }
        }
        return result
    }

    private fun parseTokenExpression(expr: String): TokenExpression {
        val matches = regexTokenExpression.find(expr)
        // Any match has five groups (the whole match plus four), so this rejects only text with no
        // match at all.
        if (matches?.groups?.size != 5) throw ParseException(expr, 0)

        val left = TokenStorage.createToken(matches.groupValues[1])
        val predicate = TokenPredicate.find(matches.groupValues[2].trim())
        // Group 3 is empty unless NOT follows the predicate, so a non-empty group sets invert.
        val invert = matches.groupValues[3].isNotEmpty()
        val right = TokenStorage.createToken(matches.groupValues[4])

        return TokenExpression(left, right, predicate, invert)
    }

    private fun createLogicalExpression(expr: String, cache: HashMap<String, Expression>): LogicalExpression {
        val matches = regexLogicalExpression.find(expr)

        if (matches?.groups?.size == 4) {
            val leftKey = matches.groupValues[1].trim()
            val predicate = ExpressionPredicate.find(matches.groupValues[2].trim())
            val rightKey = matches.groupValues[3].trim()

            // Both keys must already be cached; an unknown key falls through to the
            // ParseException.
            if (leftKey in cache && rightKey in cache) {
                val left = cache[leftKey]!!
                val right = cache[rightKey]!!
                return LogicalExpression(left, right, predicate)
            }
        }
        throw ParseException(expr, 0)
    }

    private fun createInversionExpression(expr: String, cache: HashMap<String, Expression>): InversionExpression {
        val match = regexInversionWithoutBraces.find(expr)

        // A match has two groups: the whole NOT clause and the key it wraps.
        if (match?.groups?.size == 2) {
            val key = match.groupValues[1].trim()
            val expression = cache[key]!!
            return InversionExpression(expression)
        }
        throw ParseException(expr, 0)
    }
}
