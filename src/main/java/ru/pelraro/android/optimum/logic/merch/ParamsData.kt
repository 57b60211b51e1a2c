package ru.pelraro.android.optimum.logic.merch

import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.logic.EntityAttributesCollection
import ru.pelraro.android.optimum.logic.docs.ComplexDocument
import ru.pelraro.android.optimum.logic.document.AttributeColumn
import ru.pelraro.android.optimum.logic.survey.SurveySectionResult

/**
 * @param document Optional if token does not use value from document.
 * @param objId Document printed object id.
 * @param attributes Optional if token does not use value from attribute statements.
 * @param column Not null if token exists for column.
 */
data class ParamsData(
    val document: ComplexDocument<*>? = null,
    val objId: ObjId? = null,
    val attributes: EntityAttributesCollection? = null,
    val column: AttributeColumn? = null,
    val surveyResults: SurveySectionResult? = null
) {
    /**
     * Secondary constructor for callers that have a document but no survey results; surveyResults
     * is always null here, so survey tokens evaluated with it yield empty or null values.
     */
    constructor(
        document: ComplexDocument<*>, objId: ObjId? = null,
        attributes: EntityAttributesCollection? = null, column: AttributeColumn? = null
    ) : this(document, objId, attributes, column, null)
}
