/*
 * Persists the attribute rows of objects inside one order document, keyed by Document.ID. It fills
 * the hooks of AttributesCollectionMapper: the fetch, delete and REPLACE SQL, the key
 * materializer, and the per-item binding for delete and update. Table names are held in two fields
 * so that the prefixed constructor can redirect every query to another pair of tables.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteStatement;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.MerchandisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.persistent.AttributesCollectionMapper;

public class MerchandisingItemsCollectionMapper
	extends AttributesCollectionMapper<MerchandisingItemsCollection, ObjAttributeKey>{


	public MerchandisingItemsCollectionMapper()
			throws SecurityException, NoSuchMethodException,
			InvalidClassException {
	}
	
	public MerchandisingItemsCollectionMapper(String tableNamePrefix)
			throws SecurityException, NoSuchMethodException,
			InvalidClassException {
		// Field initializers run before this body, so the prefix lands in front of the defaults.
		// The prefix "p_" gives "p_DS_Orders_Objects_Attributes" and "p_DS_Orders".
		_tableOrdersObjectsAttributes = tableNamePrefix + _tableOrdersObjectsAttributes;
		_tableOrders = tableNamePrefix + _tableOrders;
	}

	@Override
	protected String getFetchQuery() {
		// The inner join with the orders table returns only attributes whose order exists for the
		// same orId and masterFID. The rows are ordered by DefaultValue.
		String query = " SELECT " +
			   " objAttrs.AttrValueID AS AttrValueID, " +
			   " objAttrs.AttrText AS AttrValueName, " +
			   " CASE WHEN attrs.AttrTypeId <> ? " +
			   "      THEN objAttrs.AttrText " +
			   "      ELSE attrValues.AttrValueName " +
			   " END AS AttrValueName, " +
			   " CASE WHEN attrValues.SystemFlag IS NULL " +
			   "      THEN 0 " +
			   "      ELSE attrValues.SystemFlag " +
			   " END AS SystemFlag, " +
			   " objAttrs.AttrID AS AttrID, " +
			   " objAttrs.DefaultValue AS DefaultValue, " +
			   " objAttrs.DictID AS DictID, " +
			   " objAttrs.ID AS ID " +
			   ", attrs.AttrTypeId AS type, " +
			   " objAttrs.DopField as DopField, " +
			   " objAttrs.OwnerDistId as OwnerDistId, " +
			   " attrValues.ExID AS ExID, " +
			   " attrValues.AttrValueShortName AS AttrValueShortName, " +
			   " objAttrs.AutoChange AS AutoChange " +
			   " FROM %s as objAttrs " +
			   " INNER JOIN DS_Attributes AS attrs ON objAttrs.AttrID = attrs.AttrID " +
			   " INNER JOIN %s as orders ON objAttrs.orId = orders.orId AND objAttrs.masterFID = orders.masterFID " +
			   " LEFT JOIN DS_AttributesValues AS attrValues " +
			   " ON attrValues.AttrID = objAttrs.AttrID AND attrValues.AttrValueID = objAttrs.AttrValueID " +
			   " WHERE objAttrs.orID = ? AND objAttrs.masterFID = ? " +
			   " ORDER BY objAttrs.DefaultValue ";
		
		// The first %s becomes the attributes table and the second becomes the orders table.
		return String.format(query, _tableOrdersObjectsAttributes, _tableOrders);
	}
	
	@Override
	protected Object[] getParameters(Object id) {
		Document.ID dId = (Document.ID)id;
		// The first value, 1, is compared with AttrTypeId: types other than 1 take AttrText, and
		// type 1 takes the dictionary name. The document id and agent id then fill orID and
		// masterFID.
		return new Object[] { 1, dId.id(), dId.agentId() };
	}
	
	@Override
	protected Materializer createKeyMaterializer() throws InvalidClassException,
			SecurityException, NoSuchMethodException {
		return new Materializer(ObjAttributeKey.class);
	}
	
	private String _tableOrdersObjectsAttributes = "DS_Orders_Objects_Attributes";
	private String _tableOrders = "DS_Orders";
	
	@Override
	protected void deleteItem(SQLiteStatement statement,
			Object id, IAttributesCollection.Item<ObjAttributeKey> item) {
		Document.ID dId = (Document.ID)id;
		ObjAttributeKey attrKey = item.key();

		// The binding order follows getDeleteQuery. The key's getId fills DefaultValue and its
		// getOId fills the id column, the same mapping that updateItem uses.
		statement.bindLong(1, dId.id());
		statement.bindLong(2, dId.agentId());
		statement.bindLong(3, attrKey.getAttrId());
		statement.bindLong(4, attrKey.getId());
		statement.bindLong(5, attrKey.getDictId());
		statement.bindLong(6, attrKey.getOId());
	}

	@Override
	protected String getDeleteQuery() {
		String query = 
			"DELETE FROM %s " +
			"WHERE orID = ? AND " +
			"masterFID = ? AND " +
			"AttrID = ? AND " +			
			"DefaultValue = ? AND " +
			"dictID = ? AND " +
			"id = ?";
		
		return String.format(query, _tableOrdersObjectsAttributes);
	}

	@Override
	protected String getUpdateQuery() {
		// REPLACE overwrites a row that matches an existing unique key instead of failing.
		String query = "REPLACE INTO %s " +
			   "(orID, " +
			   "masterFID, " +
			   "AttrValueID, " +
			   "AttrText, " +
			   "AttrID, " +
			   "DefaultValue, " +
			   "DictID, " +
			   "ID, " +
			   "OwnerDistId, " +
			   "AutoChange) " +
			   "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
		
		return String.format(query, _tableOrdersObjectsAttributes);
	}

	@Override
	protected void updateItem(SQLiteStatement statement, Object id, IAttributesCollection.Item<ObjAttributeKey> item) {
		Document.ID dId = (Document.ID)id;
		ObjAttributeKey attrKey = item.key();
		AttributeValue attrValue = item.value();
		
		statement.bindLong(1, dId.id());
		statement.bindLong(2, dId.agentId());
		statement.bindLong(3, attrValue.id());
		// bindString rejects null, so every value needs non-null text.
		statement.bindString(4, attrValue.getText());
		statement.bindLong(5, attrKey.getAttrId());
		statement.bindLong(6, attrKey.getId());
		statement.bindLong(7, attrKey.getDictId());
		statement.bindLong(8, attrKey.getOId());
		// OwnerDistId comes from the document id, not from the attribute.
		statement.bindLong(9, dId.ownerDistId());
		// The AutoChange flag is stored as 1 or 0.
		statement.bindLong(10, attrKey.isAutoChange() ? 1 : 0);
	}

}
