/*
 * Maps the attribute collection of one attachment, identified by a GUID string, onto rows of the
 * attachment-attributes table, supplying the queries, parameters and per-item bindings that the
 * AttributesCollectionMapper base works with. Reads join each stored attribute row to its
 * attribute and attribute-value definitions. Writes go item by item through updateItem or
 * deleteItem, whose bind positions must follow the placeholder order of getUpdateQuery and
 * getDeleteQuery.
 */
package ru.pelraro.android.optimum.logic.recognition.mappers;

import android.database.sqlite.SQLiteStatement;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.AttributesCollectionMapper;
import ru.pelraro.android.optimum.logic.recognition.AttachmentAttributeCollection;

public class AttachmentAttributeCollectionMapper extends
		AttributesCollectionMapper<AttachmentAttributeCollection, AttributeKey> {

	/**
	 * Only this table name takes the prefix; the joined DS_AttributesValues and DS_Attributes
	 * tables in the fetch query are always used unprefixed.
	 */
	private String _tableDocAttachmentsAttributes = "DS_DocAttachmentsAttributes";

	public AttachmentAttributeCollectionMapper() throws NoSuchMethodException, InvalidClassException {
	}

    /**
     * The prefix is prepended to the default name, so a prefix such as "old_" yields
     * "old_DS_DocAttachmentsAttributes".
     */
    public AttachmentAttributeCollectionMapper(String prefixPreviousDatabase) throws SecurityException, NoSuchMethodException, InvalidClassException {
        _tableDocAttachmentsAttributes = prefixPreviousDatabase + _tableDocAttachmentsAttributes;
    }

	@Override
	protected String getFetchQuery() {
		// The LEFT JOIN keeps attribute rows that have no matching value definition, and in that
		// case the CASE turns the missing SystemFlag into 0; the INNER JOIN drops rows whose
		// AttrID is absent from DS_Attributes, and DefaultValue is always 0.
		return 
				" SELECT " +
						" attachAttrs.AttrValueID AS AttrValueID, " +
						" attachAttrs.AttrText AS AttrValueName, " +
						" CASE WHEN attrValues.SystemFlag IS NULL THEN 0 ELSE attrValues.SystemFlag END AS SystemFlag, " +
						" attachAttrs.AttrID AS AttrID, " +
						" 0 AS DefaultValue, " +
						" attrs.AttrTypeId AS type, " +
						" attrValues.ExID AS ExID " +
				" FROM " + _tableDocAttachmentsAttributes + " AS attachAttrs " +
				" LEFT JOIN DS_AttributesValues AS attrValues " +
				" ON attrValues.AttrID = attachAttrs.AttrID " +
				" AND attrValues.AttrValueID = attachAttrs.AttrValueID " +
				" INNER JOIN DS_Attributes AS attrs ON attrs.AttrID = attachAttrs.AttrID " +
				" WHERE attachAttrs.GUID = ? " ;
	}

	@Override
	protected Object[] getParameters(Object id) {
		// The id must be the attachment GUID string, bound to the single placeholder in the WHERE
		// clause.
		return new Object[] { (String) id };
	}

	@Override
	protected Materializer createKeyMaterializer() throws InvalidClassException, SecurityException,
			NoSuchMethodException {
		return new Materializer(AttributeKey.class);
	}

	@Override
	protected void deleteItem(SQLiteStatement bindStmt, Object id,
			IAttributesCollection.Item<AttributeKey> item) {
		String guid = (String) id;
		AttributeKey key = item.key();
		// Positions 1 to 3 follow the delete query's OwnerDistId, GUID and AttrID conditions, so
		// only the attribute's key is needed here.
		bindStmt.bindLong(1, Persons.getAgentOwnerDistId());
		bindStmt.bindString(2, guid);
		bindStmt.bindLong(3, key.getAttrId());
	}

	@Override
	protected void updateItem(SQLiteStatement bindStmt, Object id,
			IAttributesCollection.Item<AttributeKey> item) {
		String guid = (String) id;
		
		AttributeKey key = item.key();
		AttributeValue value = item.value();
		
		bindStmt.bindLong(1, Persons.getAgentOwnerDistId());
		bindStmt.bindString(2, guid);
		bindStmt.bindLong(3, key.getAttrId());
		bindStmt.bindLong(4, value.id());
		bindStmt.bindString(5, value.getText());		
		// Items flagged as deleted are still written with REPLACE, with State 8 instead of 1.
		bindStmt.bindLong(6, item.isDeleted() ? 8L : 1L);
	}

	@Override
	protected String getUpdateQuery() {
		// REPLACE overwrites any existing row that conflicts on the table's unique key, so saving
		// an item twice leaves one row.
		return " REPLACE INTO " + _tableDocAttachmentsAttributes + " (OwnerDistId, GUID, AttrID, AttrValueID, AttrText, State) " +
				"VALUES (?, ?, ?, ?, ?, ?) ";
				
	}

	@Override
	protected String getDeleteQuery() {
		return "DELETE FROM " + _tableDocAttachmentsAttributes + " WHERE OwnerDistId = ? AND GUID = ? AND AttrID = ?";
	}
}
