/*
 * Turns a rule string into color rules. Each "#RRGGBB: condition" pair found by the regex becomes
 * a ColorRule holding the parsed color and its condition expression. Pairs whose condition fails
 * to parse are logged and dropped.
 */
package ru.pelraro.android.optimum.logic.merch

import android.graphics.Color
import java.text.ParseException
import ru.pelraro.android.optimum.logic.log.Logger

class ColorRuleParser {
    /**
     * Only uppercase hex digits match, and the condition runs up to the next '#' or ';'. So
     * "#FF0000: a>1; #00FF00: b" yields two pairs.
     */
    val regexColor = "(#[\\dABCDEF]{6})\\s*:\\s*([^#;]+)".toRegex()
    fun parse(str: String): ArrayList<ColorRule> {
        val rules: ArrayList<ColorRule> = ArrayList<ColorRule>()
        for (match in regexColor.findAll(str)) {
            if (match.groups.size == 3) {
                val c: Int = Color.parseColor(match.groupValues[1])
                val formula: String = match.groupValues[2].trim()
                var expr: Expression?
                try {
                    expr = ExpressionParser.parseCondition(formula)
                    rules.add(ColorRule(c, expr))
                } catch (e: ParseException) {
                    Logger.error("ColorRuleParser", "Invalid formula: %s", formula)
                }
            }
        }
        return rules
    }

    companion object {
        private val TAG: String = "ColorRuleParser"
    }
}
