/*
 * Builds the SQL for a field read from an item attribute, using two sources: a client value valid
 * on the document's accept date, and a general object value. For multiple fields, query() joins a
 * UNION of both under one alias and value() reads it through the base class. Otherwise each source
 * gets its own alias and value() prefers the client one.
 */
package ru.pelraro.android.optimum.logic.recognition.autofill

import ru.pelraro.android.optimum.common.util.DateUtils

/**
 * Имплементация части поля запроса на заполнение, содержащая идентификатор атрибута и значение.
 */
internal class ItemAttributeFieldQueryPart(data: FieldData) :
		BaseAttributeFieldQueryPart(data, "IA") {

	override fun query(): String {
		// In the UNION, client rows are given DictID 1, so they match only Item rows whose DictID
		// is 1.
		return if (data.isAttrMaxMultiple) {
			("LEFT JOIN (" +
					"SELECT 1 AS DictID, Iid AS id, AttrID, AttrValueID, AttrText FROM DS_FacesItemsAttributes" +
					" WHERE AttrID = $attrId" +
					" AND Fid = ${data.document.client.id()}" +
					" AND ${DateUtils.to(data.document.acceptDate())} BETWEEN StartDate AND EndDate" +
					" UNION" +
					" SELECT DictID, id, AttrID, AttrValueID, AttrText FROM DS_ObjectsAttributes" +
					" WHERE AttrID = $attrId )" +
					" $title ON $title.DictID = Item.DictID" +
					" AND $title.id = Item.id ")
		} else {
			("LEFT JOIN DS_FacesItemsAttributes F$title" +
					" ON F$title.AttrID = $attrId" +
					" AND F$title.Fid = ${data.document.client.id()}" +
					" AND F$title.Iid = Item.id" +
					" AND ${DateUtils.to(data.document.acceptDate())} BETWEEN F$title.StartDate AND F$title.EndDate" +
					" LEFT JOIN DS_ObjectsAttributes $title" +
					" ON $title.DictID = Item.DictID" +
					" AND $title.id = Item.id" +
					" AND $title.AttrID = $attrId ")
		}
	}

	override fun value(): String {
		return if (data.isAttrMaxMultiple) {
			super.value()
		} else {
			// For example, with title IA5 and String type, this yields IFNULL(FIA5.AttrText,
			// IA5.AttrText). Number also wraps the result in IFNULL(..., 0.0).
			val faceAttr = data.type.sql("F$title")
			val attr = data.type.sql(title)
			data.type.maybeWrapNull("IFNULL($faceAttr, $attr)")
		}
	}
}
