/*
 * Parses one operand of a formula into a Token subclass chosen by its case-insensitive prefix. The
 * input is trimmed and the prefixes are tested in order, so the first match wins; for example, any
 * text starting with "current" becomes a CurrentToken. Text that matches no prefix becomes a
 * literal ValueToken.
 */
package ru.pelraro.android.optimum.logic.merch

import java.util.Locale

object TokenStorage {

    /**
     * Создание объекта элемента выражения по представлению в формуле
     *
     * @param str строка, представление элемента выражения в формуле
     * @return объекта, представляющий элемент выражения
     */
    internal fun createToken(str: String): Token {
        val value = str.trim()
        return when {
            value.startsWith("current", true) -> CurrentToken()
            value.startsWith("null", true) -> NullToken()

            // Attribute prefixes carry a numeric id read by regex from the lower-cased text, so
            // ItemAttr12 gives ItemAttrToken(12).
            value.startsWith("itemattr", true) -> {
                val itemAttr = Regex("itemattr([0-9]*)").find(value.lowercase(Locale.ROOT))?.groupValues?.get(1)
                ItemAttrToken(itemAttr?.toInt() ?: 0)
            }
            value.startsWith("docattr", true) -> {
                val docAttr = Regex("docattr([0-9]*)").find(value.lowercase(Locale.ROOT))?.groupValues?.get(1)
                DocAttrToken(docAttr?.toInt() ?: 0)
            }
            value.startsWith("agentattr", true) -> {
                val agentAttr = Regex("agentattr([0-9]*)").find(value.lowercase(Locale.ROOT))?.groupValues?.get(1)
                AgentAttrToken(agentAttr?.toInt() ?: 0)
            }
            // faceattr maps to ClientAttrToken and faceagentattr maps to ClientAgentAttrToken.
            // Neither prefix starts with the other, so their order here does not change the
            // result.
            value.startsWith("faceattr", true) -> {
                val faceAttr = Regex("faceattr([0-9]*)").find(value.lowercase(Locale.ROOT))?.groupValues?.get(1)
                ClientAttrToken(faceAttr?.toInt() ?: 0)
            }
            value.startsWith("faceagentattr", true) -> {
                val faceAgentAttr = Regex("faceagentattr([0-9]*)").find(value.lowercase(Locale.ROOT))?.groupValues?.get(1)
                ClientAgentAttrToken(faceAgentAttr?.toInt() ?: 0)
            }
            value.startsWith("docheaderattr", true) -> {
                val docHeaderAttr = Regex("docheaderattr([0-9]*)").find(value.lowercase(Locale.ROOT))?.groupValues?.get(1)
                DocHeaderAttrToken(docHeaderAttr?.toInt() ?: 0)
            }
            value.startsWith("itemhasclientattr", true) -> {
                val itemHasClientAttr = Regex("itemhasclientattr([0-9]*)").find(value.lowercase(Locale.ROOT))?.groupValues?.get(1)
                ItemHasClientAttrToken(itemHasClientAttr?.toInt() ?: 0)
            }

            // A question value takes an id and a second number after a colon, so
            // SurveyQuestionValue5:3 gives SurveyQuestionValueToken(5, 3). Without the colon part
            // the regex finds nothing and both numbers become 0; an empty id also becomes 0.
            value.startsWith("SurveyQuestionValue", true) -> Regex("SurveyQuestionValue([0-9]*):([0-9]+)", RegexOption.IGNORE_CASE).find(value)?.groupValues.let {
                SurveyQuestionValueToken(it?.get(1)?.toIntOrNull() ?: 0, it?.get(2)?.toInt() ?: 0)
            }
            value.startsWith("SurveyQuestionAttachments", true) -> {
                val attachmentsQuestionId = Regex("SurveyQuestionAttachments([0-9]*)", RegexOption.IGNORE_CASE).find(value)?.groupValues?.get(1)?.toInt() ?: 0
                SurveyQuestionAttachmentsToken(attachmentsQuestionId)
            }
            else -> ValueToken(value)
        }
    }
}
