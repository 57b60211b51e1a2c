package ru.pelraro.android.optimum.logic.recognition.autofill

import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.logic.docs.Merchandising

/**
 * Данные поля формы распознавания, которые необходимы для заполнения значения.
 *
 * @property document Документ мерчандайзинга.
 * @property id id поля (из настроек).
 * @property type Тип искомого значения.
 * @property limitItem Позиция, которую необходимо использовать в качестве ограничения при поиске значения.
 * @property isAttrMaxMultiple Множественное поле.
 */
internal data class FieldData(
		val document: Merchandising,
		val id: String,
		val type: BaseAttributeFieldQueryPart.ValueType,
		val limitItem: ObjId?,
		val isAttrMaxMultiple: Boolean
)
