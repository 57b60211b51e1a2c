/*
 * Reads and writes attribute values of an order document's objects in
 * DS_Orders_Objects_Attributes, with the document's Document.ID passed as the id. Its id() fills
 * orID and its agentId() fills masterFID. The base collection mapper loads rows through the fetch
 * query and the ObjAttributeKey materializer. It writes each changed item with the REPLACE
 * statement and each removed one with the DELETE statement, through the two binding methods. The
 * second constructor prefixes both table names for their autosave copies.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.sqlite.SQLiteStatement;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.persistent.AttributesCollectionMapper;
import ru.pelraro.android.optimum.persistent.Materializer;

/**
 * Содержимое стеллажа
 */
public class MerchendisingItemsCollectionMapper extends
		AttributesCollectionMapper<MerchendisingItemsCollection, ObjAttributeKey> {
	
	/**
	 * Every query reads these fields, so a prefix given to the constructor moves the whole mapper
	 * onto the prefixed tables.
	 */
	private String _tableOrdersObjectsAttributes = "DS_Orders_Objects_Attributes";
	private String _tableOrders = "DS_Orders";

	@Override
	protected String getFetchQuery() {
		// The inner joins return only rows whose AttrID exists in DS_Attributes and whose order
		// header exists with the same orId and masterFID. The LEFT JOIN keeps values with no
		// dictionary row, whose SystemFlag falls back to 0. Rows come ordered by DefaultValue.
		return "SELECT " + _tableOrdersObjectsAttributes + ".AttrValueID AS AttrValueID, "
				+ _tableOrdersObjectsAttributes + ".AttrText AS AttrValueName, "
				+ "CASE WHEN DS_AttributesValues.SystemFlag IS NULL THEN 0 " 
				+ "ELSE DS_AttributesValues.SystemFlag END AS SystemFlag, "
				+ _tableOrdersObjectsAttributes + ".AttrID AS AttrID, "
				+ _tableOrdersObjectsAttributes + ".DefaultValue AS DefaultValue, "
				+ _tableOrdersObjectsAttributes + ".DictID AS DictID, "
				+ _tableOrdersObjectsAttributes + ".ID AS ID "
				+ "FROM " + _tableOrdersObjectsAttributes 
				+ " INNER JOIN DS_Attributes ON " + _tableOrdersObjectsAttributes + ".AttrID = DS_Attributes.AttrID "
				+ "INNER JOIN " + _tableOrders + " ON " + _tableOrdersObjectsAttributes
				+ ".orId = " + _tableOrders + ".orId AND " 
				+ _tableOrdersObjectsAttributes + ".masterFID = " + _tableOrders + ".masterFID "
				+ "LEFT JOIN DS_AttributesValues ON  DS_AttributesValues.AttrID = "
				+ _tableOrdersObjectsAttributes + ".AttrID AND  DS_AttributesValues.AttrValueID = "
				+ _tableOrdersObjectsAttributes + ".AttrValueID " 
				+ "WHERE " + _tableOrdersObjectsAttributes + ".orID = ? " 
				+ "AND " + _tableOrdersObjectsAttributes + ".masterFID = ? ORDER BY "
				+ _tableOrdersObjectsAttributes + ".DefaultValue ";
	}

	@Override
	protected Object[] getParameters(Object id) {
		Document.ID k = (Document.ID)id;
		return new Object[]{k.id(), k.agentId()};
	}

	@Override
	protected Materializer createKeyMaterializer() throws InvalidClassException,
			SecurityException, NoSuchMethodException {
		return new Materializer(ObjAttributeKey.class);
	}

	@Override
	protected void deleteItem(SQLiteStatement s, Object id, IAttributesCollection.Item<ObjAttributeKey> item) {
		Document.ID docId = (Document.ID)id;
		ObjAttributeKey k = item.key();
		
		// A row is deleted only if all six columns match, so the key's id, dict id and object id
		// must equal the stored DefaultValue, dictID and id.
		s.bindLong(1, docId.id());
		s.bindLong(2, docId.agentId());
		
		s.bindLong(3, k.getAttrId());
		s.bindLong(4, k.getId());
		s.bindLong(5, k.getDictId());
		s.bindLong(6, k.getOId());
	}

	@Override
	protected String getDeleteQuery() {
		return "DELETE FROM " + _tableOrdersObjectsAttributes + " WHERE orID = ? "
				+ "AND masterFID = ? AND AttrID = ? "
				+ "AND DefaultValue = ? AND dictID = ? AND id = ?";
	}

	@Override
	protected String getUpdateQuery() {
		return "REPLACE INTO " + _tableOrdersObjectsAttributes
				+ " (orID, masterFID, AttrValueID, AttrText, AttrID, DefaultValue, DictID, ID) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?) ";
	}

	@Override
	protected void updateItem(SQLiteStatement s, Object id, IAttributesCollection.Item<ObjAttributeKey> item) {
		Document.ID docId = (Document.ID)id;
		ObjAttributeKey k = item.key();
		AttributeValue v = item.value();

		// The REPLACE column order differs from the DELETE one: value id and text come third and
		// fourth, before the key columns, and the key's OId goes into ID.
		s.bindLong(1, docId.id());
		s.bindLong(2, docId.agentId());
		s.bindLong(3, v.id());
		s.bindString(4, v.getText());
		s.bindLong(5, k.getAttrId());
		s.bindLong(6, k.getId());
		s.bindLong(7, k.getDictId());
		s.bindLong(8, k.getOId());
	}
	
	public MerchendisingItemsCollectionMapper() throws SecurityException, NoSuchMethodException, InvalidClassException {
	}

	public MerchendisingItemsCollectionMapper(String autoSavePrefix) throws SecurityException, NoSuchMethodException, InvalidClassException {
		// For example, the prefix "p_" gives "p_DS_Orders_Objects_Attributes" and "p_DS_Orders".
		_tableOrdersObjectsAttributes = autoSavePrefix + _tableOrdersObjectsAttributes;
		_tableOrders = autoSavePrefix + _tableOrders;
	}
}
