package ru.pelraro.android.optimum.logic.recognition.autofill

internal class SimpleFieldPart(val text: String = "NULL") : BaseFieldQueryPart() {

    /**
     * The empty title means every simple part shares one map entry, which adds nothing to the
     * joins.
     */
    override val title: String = ""

    override fun value(): String {
        // The text is quoted, with any embedded single quote doubled.
        return "'" + text.replace("'", "''") + "'"
    }

    override fun query(): String {
        return ""
    }
}
