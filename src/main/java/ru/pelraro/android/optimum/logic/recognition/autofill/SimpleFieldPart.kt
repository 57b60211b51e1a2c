package ru.pelraro.android.optimum.logic.recognition.autofill

internal class SimpleFieldPart(val text: String = "NULL") : BaseFieldQueryPart() {

    /**
     * The empty title means every simple part shares one map entry, which adds nothing to the
     * joins.
     */
    override val title: String = ""

    override fun value(): String {
        // The text is quoted as it stands, so an embedded quote is not escaped.
        return "'" + text + "'"
    }

    override fun query(): String {
        return ""
    }
}
