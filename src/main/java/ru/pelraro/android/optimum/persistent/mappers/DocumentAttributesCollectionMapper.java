/*
 * Stores the attribute values of one document as rows of a docs-attributes table, identified by
 * the document ID's id and agent id. The fetch query reads those rows joined with
 * DS_AttributesValues to get a system flag. Deleting removes one row matched by attribute ID and
 * default value, and updating writes one full row with REPLACE INTO. deleteItem and updateItem
 * only bind values to the statement they are given, in the placeholder order of getDeleteQuery and
 * getUpdateQuery. Every hook casts its parent argument to Document.ID.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.sqlite.SQLiteStatement;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.persistent.AttributesCollectionMapper;
import ru.pelraro.android.optimum.persistent.Materializer;

public class DocumentAttributesCollectionMapper extends
		AttributesCollectionMapper<DocumentAttributes, AttributeKey> {

	/**
	 * Every query here is built from this field, so a prefix set in the constructor applies to all
	 * reads and writes; the joined DS_AttributesValues table is never prefixed.
	 */
	private String _tableDocsAttributes = "DS_DocsAttributes";

	public DocumentAttributesCollectionMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException {
		super();
	}

	public DocumentAttributesCollectionMapper(String autoSavePrefix)
			throws SecurityException, NoSuchMethodException,
			InvalidClassException {
		super();
		// With a prefix of "Tmp_", for example, the table becomes "Tmp_DS_DocsAttributes".
		this._tableDocsAttributes = autoSavePrefix + this._tableDocsAttributes;
	}

	@Override
	protected String getFetchQuery() {
		// The LEFT JOIN keeps attribute rows that have no matching value row, and the CASE turns
		// their NULL SystemFlag into 0. The two placeholders are DocID, then MasterFID.
		return "SELECT " + this._tableDocsAttributes + ".AttrValueID AS AttrValueID, "
				+ this._tableDocsAttributes + ".AttrText AS AttrValueName, "
				+ "CASE WHEN DS_AttributesValues.SystemFlag IS NULL THEN 0 "
				+ "ELSE DS_AttributesValues.SystemFlag END AS SystemFlag, "
				+ this._tableDocsAttributes + ".AttrID, "
				+ this._tableDocsAttributes + ".DefaultValue "
				+ "FROM " + this._tableDocsAttributes
				+ " LEFT JOIN DS_AttributesValues ON DS_AttributesValues.AttrID = "
				+ this._tableDocsAttributes + ".AttrID "
				+ "AND DS_AttributesValues.AttrValueID = "
				+ this._tableDocsAttributes + ".AttrValueID "
				+ "WHERE " + this._tableDocsAttributes + ".DocID = ? "
				+ "AND " + this._tableDocsAttributes + ".MasterFID = ? ";
	}

	@Override
	protected Object[] getParameters(Object parent) {
		// The order matches the fetch placeholders: id() for DocID and agentId() for MasterFID.
		Document.ID id = (Document.ID)parent;
		return new Object[] { id.id(), id.agentId() };
	}

	@Override
	protected Materializer createKeyMaterializer() throws InvalidClassException,
			SecurityException, NoSuchMethodException {
		return new Materializer(AttributeKey.class);
	}

	@Override
	protected void deleteItem(SQLiteStatement statement, Object parent,
			IAttributesCollection.Item<AttributeKey> key) {

		Document.ID obj = (Document.ID)parent;
		AttributeKey attr = key.key();

		// The binding order follows the placeholders of getDeleteQuery: DocID, MasterFID, AttrID,
		// then the key's getId() as DefaultValue.
		statement.bindLong(1, obj.id());
		statement.bindLong(2, obj.agentId());
		statement.bindLong(3, attr.getAttrId());
		statement.bindLong(4, attr.getId());
	}

	@Override
	protected String getDeleteQuery() {
		return "DELETE FROM "+this._tableDocsAttributes+
				" WHERE DocID = ? AND MasterFID = ? AND AttrID = ? AND DefaultValue = ?";
	}

	@Override
	protected String getUpdateQuery() {
		// In SQLite, REPLACE deletes any row that would break a uniqueness constraint before
		// inserting, so one statement both adds new attributes and overwrites existing ones.
		return "REPLACE INTO "+this._tableDocsAttributes+
				" (DocID, MasterFID, AttrValueID, AttrText, AttrID, " +
				"DefaultValue) VALUES (?, ?, ?, ?, ?, ?)";
	}

	@Override
	protected void updateItem(SQLiteStatement statement, Object parent,
			IAttributesCollection.Item<AttributeKey> key) {

		Document.ID obj = (Document.ID)parent;
		AttributeKey attr = key.key();
		AttributeValue attrVal = key.value();

		// These are six bindings in the column order of the REPLACE. The value's id and text come
		// from item.value(), and AttrID and DefaultValue come from the key.
		statement.bindLong(1, obj.id());
		statement.bindLong(2, obj.agentId());
		statement.bindLong(3, attrVal.id());
		statement.bindString(4, attrVal.getText());
		statement.bindLong(5, attr.getAttrId());
		statement.bindLong(6, attr.getId());
	}
}
