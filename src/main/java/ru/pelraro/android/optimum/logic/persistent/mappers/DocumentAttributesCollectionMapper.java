/*
 * Maps a document's attribute set to rows of the document-attributes table, keyed by a Document.ID
 * that supplies the DocID and MasterFID columns. The base collection mapper drives the work.
 * getFetchQuery with getParameters reads the attributes, and the delete and update query pairs
 * bind one item at a time against statements built from those queries. Each bind method must set
 * its values in the same order as the placeholders in its matching query.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteStatement;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.persistent.AttributesCollectionMapper;

public class DocumentAttributesCollectionMapper extends
		AttributesCollectionMapper<DocumentAttributes, AttributeKey> {

	/**
	 * Only the document-attributes table takes the optional prefix. The joined DS_AttributesValues
	 * and DS_Attributes tables are always named as written.
	 */
	private String _tableDocsAttributes = "DS_DocsAttributes";

	public DocumentAttributesCollectionMapper() throws SecurityException,
			NoSuchMethodException, InvalidClassException {
	}
	public DocumentAttributesCollectionMapper(String tableNamePrefix) throws SecurityException,
		NoSuchMethodException, InvalidClassException {
		// The prefix goes in front of the default name, so "X_" gives "X_DS_DocsAttributes".
		_tableDocsAttributes = tableNamePrefix + _tableDocsAttributes; 
	}

	@Override
	protected String getFetchQuery() {
		// The first placeholder is an attribute type. For rows of any other type the text comes
		// from AttrText, and for rows of that type the name comes from the joined value. The LEFT
		// JOIN keeps attributes that have no matching value row, and their SystemFlag then reads
		// as 0. The INNER JOIN drops any row whose AttrID has no DS_Attributes entry.
		return String.format(" SELECT " + " docAttrs.AttrValueID AS AttrValueID, " +
				" CASE WHEN attrs.AttrTypeId <> ? THEN docAttrs.AttrText ELSE attrValues.AttrValueName END AS AttrValueName, " +
				" CASE WHEN attrValues.SystemFlag IS NULL THEN 0 ELSE attrValues.SystemFlag END AS SystemFlag, " +
				" docAttrs.AttrID, " +
				" docAttrs.DefaultValue, " +
				" attrs.AttrTypeId AS type, " + 
				" attrValues.ExID AS ExID " +
				" FROM %s AS docAttrs LEFT JOIN DS_AttributesValues AS attrValues " +
				" ON attrValues.AttrID = docAttrs.AttrID AND attrValues.AttrValueID = docAttrs.AttrValueID " + 
				" INNER JOIN DS_Attributes AS attrs ON attrs.AttrID = docAttrs.AttrID " +
				" WHERE docAttrs.DocID = ? AND docAttrs.MasterFID = ? ", _tableDocsAttributes);
	}

	@Override
	protected Object[] getParameters(Object key) {
		Document.ID id = (Document.ID) key;
		// The order matches the fetch placeholders: the type constant 1 for the CASE test, then
		// DocID, then MasterFID.
		return new Object[] {
				1, 
				id.id(),
				id.agentId()
		};
	}

	@Override
	protected Materializer createKeyMaterializer()
			throws InvalidClassException, SecurityException,
			NoSuchMethodException {
		return new Materializer(AttributeKey.class);
	}

	/**
	 * Binds only and leaves execution to the caller. The key's getId() is bound to the
	 * DefaultValue column, so a row is matched by document, agent, attribute and that value.
	 */
	@Override
	protected void deleteItem(SQLiteStatement query, Object key,
			IAttributesCollection.Item<AttributeKey> item) {
		Document.ID id = (Document.ID)key;
		AttributeKey itemKey = item.key();
		int idx = 1;
		query.bindLong(idx++, id.id());
		query.bindLong(idx++, id.agentId());
		query.bindLong(idx++, itemKey.getAttrId());
		query.bindLong(idx++, itemKey.getId());
	}

	@Override
	protected String getDeleteQuery() {
		return String.format(
				"DELETE FROM %s WHERE DocID = ? AND MasterFID = ?" +
				" AND AttrID = ? AND DefaultValue = ?", _tableDocsAttributes);
	}

	@Override
	protected String getUpdateQuery() {
		// REPLACE lets a row that conflicts on a unique key be overwritten instead of making the
		// insert fail.
		return String.format(
				"REPLACE INTO %s " + 
						"(DocID, MasterFID, AttrValueID, AttrText, AttrID, DefaultValue) VALUES (?, ?, ?, ?, ?, ?)", 
			_tableDocsAttributes);
	}

	@Override
	protected void updateItem(SQLiteStatement query, Object key,
			IAttributesCollection.Item<AttributeKey> item) {
		Document.ID id = (Document.ID)key;
		AttributeKey itemKey = item.key();
		AttributeValue value = item.value();
		
		// Six values are bound in column order. Both value.id() and value.getText() are always
		// written, whatever the attribute's type.
		int idx = 1;
		query.bindLong(idx++, id.id());
		query.bindLong(idx++, id.agentId());
		query.bindLong(idx++, value.id());
		query.bindString(idx++, value.getText());
		query.bindLong(idx++, itemKey.getAttrId());
		query.bindLong(idx++, itemKey.getId());
	}
}
