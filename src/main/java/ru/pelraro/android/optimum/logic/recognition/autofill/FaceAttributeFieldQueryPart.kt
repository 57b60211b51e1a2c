package ru.pelraro.android.optimum.logic.recognition.autofill

/**
 * Имплементация части поля запроса на заполнение, содержащая идентификатор атрибута и значение
 * атрибута клиента документа.
 */
internal class FaceAttributeFieldQueryPart(data: FieldData) :
		BaseAttributeFieldQueryPart(data, "FA") {

	private val clientId: Int = data.document.client.id()

	override fun query(): String {
		// The client id is fixed when the part is created, so the join always uses the client the
		// document had then.
		return "LEFT JOIN DS_FacesAttributes $title ON $title.fid = $clientId AND $title.AttrID = $attrId "
	}
}
