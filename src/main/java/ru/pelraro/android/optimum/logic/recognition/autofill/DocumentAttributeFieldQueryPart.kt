/*
 * Builds the SQL for a field read from a document attribute. With no limit item, query() adds a
 * LEFT JOIN on the temporary order attributes table, keyed by the document id parts and the
 * current Item row, and value() reads that alias through the base class. With a limit item,
 * query() adds nothing and value() inlines the attribute as a literal.
 */
package ru.pelraro.android.optimum.logic.recognition.autofill

import java.util.ConcurrentModificationException
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.log.Logger

/**
 * Имплементация части поля запроса на заполнение, содержащая идентификатор атрибута и значение, которое
 * находится в группе экземпляров атрибута.
 */
internal class DocumentAttributeFieldQueryPart(data: FieldData) :
		BaseAttributeFieldQueryPart(data, "Doc") {

	override fun value(): String {
		val item = data.limitItem
		return if (item != null) {
			val attr = try {
				// A non-numeric attribute id becomes -1 instead of throwing.
				val attrId = attrId.toIntOrNull() ?: -1
				data.document.merch.getFirstValue(attrId, item)
			} catch (e: ConcurrentModificationException) {
				// If the merch data changes during the lookup, the error is logged and an empty
				// AttributeValue is used, so a literal is still returned.
				Logger.error(javaClass.simpleName, "DocumentAttributeFieldQueryPart exception", e)
				null
			} ?: AttributeValue()

			when (data.type) {
				ValueType.Number -> attr.double.toString()
				// Кавычки внутри текста экранируются для SQL-литерала
				ValueType.String -> "'" + attr.text?.replace("'", "''") + "'"
				ValueType.ValueId -> attr.id().toString()
			}
		} else {
			super.value()
		}
	}

	override fun query(): String {
		return if (data.limitItem == null) {
			val id = data.document.id
			("LEFT JOIN temp_DS_Orders_Objects_Attributes $title" +
					" ON $title.OwnerDistID = ${id.ownerDistId()}" +
					" AND $title.MasterFid = ${id.agentId()}" +
					" AND $title.Orid = ${id.id()}" +
					" AND $title.Dictid = Item.DictID" +
					" AND $title.id = Item.Id" +
					" AND $title.attrid = $attrId ")
		} else {
			""
		}
	}
}
