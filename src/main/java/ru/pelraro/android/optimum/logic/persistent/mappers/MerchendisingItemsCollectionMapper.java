/*
 * Maps the attribute values of an order document to DS_Orders_Objects_Attributes, and both that
 * table and DS_Orders can carry a name prefix. Fetching joins each attribute row with its
 * attribute definition, its owning order and any matching predefined value. Deletion and update
 * are statements whose placeholders the two bind methods fill per item, always with the document
 * id and agent id first. The collection's keys are built as ObjAttributeKey.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteStatement;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.persistent.AttributesCollectionMapper;

public class MerchendisingItemsCollectionMapper extends
		AttributesCollectionMapper<MerchendisingItemsCollection, ObjAttributeKey>
{
	public MerchendisingItemsCollectionMapper() throws SecurityException, NoSuchMethodException,
			InvalidClassException
	{
		super();
	}

	public MerchendisingItemsCollectionMapper(String dsGlobalPrefix)
			throws SecurityException, NoSuchMethodException, InvalidClassException
	{
		// Both names take the same prefix, so the fetch query's join on orders uses the matching
		// prefixed order table.
		_tableOrdersObjectsAttributes = dsGlobalPrefix + _tableOrdersObjectsAttributes;
		_tableOrders = dsGlobalPrefix + _tableOrders;
	}

	@Override
	protected String getFetchQuery()
	{
		// The two %s placeholders are the attribute and order table names. Because the orders join
		// is inner, attribute rows whose order row is missing are not returned. AttrValueName
		// holds the stored text unless the attribute type equals the first parameter, in which
		// case the predefined value name is used. SystemFlag falls back to 0 when no value row
		// matches.
		return String.format(" SELECT " + " objAttrs.AttrValueID AS AttrValueID, "
				+ " objAttrs.AttrText AS AttrValueName, "
				+ " CASE WHEN attrs.AttrTypeId <> ? THEN objAttrs.AttrText"
				+ " ELSE attrValues.AttrValueName END AS AttrValueName, "
				+ " CASE WHEN attrValues.SystemFlag IS NULL THEN 0 ELSE attrValues.SystemFlag END AS SystemFlag, "
				+ " objAttrs.AttrID AS AttrID, " + " objAttrs.DefaultValue AS DefaultValue, "
				+ " objAttrs.DictID AS DictID, "
				+ " objAttrs.ID AS ID , attrs.AttrTypeId AS type, "
				+ " objAttrs.DopField as DopField, " + " attrValues.ExID AS ExID, "
				+ " objAttrs.AutoChange AS AutoChange "
				+ " FROM %s as objAttrs "
				+ " INNER JOIN DS_Attributes AS attrs ON objAttrs.AttrID = attrs.AttrID "
				+ " INNER JOIN %s as orders ON objAttrs.orId = orders.orId"
				+ " AND objAttrs.masterFID = orders.masterFID "
				+ " LEFT JOIN DS_AttributesValues AS attrValues "
				+ " ON attrValues.AttrID = objAttrs.AttrID"
				+ " AND attrValues.AttrValueID = objAttrs.AttrValueID "
				+ " WHERE objAttrs.orID = ? AND objAttrs.masterFID = ? "
				+ " ORDER BY objAttrs.DefaultValue ", _tableOrdersObjectsAttributes, _tableOrders);
	}

	@Override
	protected Object[] getParameters(Object key)
	{
		final Document.ID oid = (Document.ID) key;

		// The first parameter is the attribute type compared against AttrTypeId in the query
		return new Object[] { 1, oid.id(), oid.agentId() };
	}

	@Override
	protected Materializer createKeyMaterializer() throws InvalidClassException,
			SecurityException, NoSuchMethodException
	{
		return new Materializer(ObjAttributeKey.class);
	}

	@Override
	protected void deleteItem(SQLiteStatement st, Object key,
			IAttributesCollection.Item<ObjAttributeKey> item)
	{
		final Document.ID oid = (Document.ID) key;
		// Key fields go to differently named columns: getId is compared with DefaultValue and
		// getOId with the ID column.
		final ObjAttributeKey k = item.key();

		st.bindLong(1, oid.id());
		st.bindLong(2, oid.agentId());
		st.bindLong(3, k.getAttrId());
		st.bindLong(4, k.getId());
		st.bindLong(5, k.getDictId());
		st.bindLong(6, k.getOId());
	}

	@Override
	protected String getDeleteQuery()
	{
		return String.format(
				"DELETE FROM %s WHERE orID = ? AND masterFID = ? "

				+ "AND AttrID = ? AND DefaultValue = ? AND dictID = ? AND id = ?",
				_tableOrdersObjectsAttributes);
	}

	@Override
	protected String getUpdateQuery()
	{
		return String
				.format("REPLACE INTO %s (orID, masterFID, AttrValueID, AttrText, AttrID, "
						+ "DefaultValue, DictID, ID, AutoChange) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ",
						_tableOrdersObjectsAttributes);
	}

	@Override
	protected void updateItem(SQLiteStatement st, Object key,
			IAttributesCollection.Item<ObjAttributeKey> item)
	{
		final Document.ID oid = (Document.ID) key;
		final ObjAttributeKey k = item.key();
		final AttributeValue v = item.value();

		// Binding order follows the column list of getUpdateQuery; as in deleteItem, the key's
		// getId goes to DefaultValue and getOId to ID, and AutoChange is stored as 1 or 0.
		st.bindLong(1, oid.id());
		st.bindLong(2, oid.agentId());
		st.bindLong(3, v.id());
		st.bindString(4, v.getText());
		st.bindLong(5, k.getAttrId());
		st.bindLong(6, k.getId());
		st.bindLong(7, k.getDictId());
		st.bindLong(8, k.getOId());
		st.bindLong(9, (k.isAutoChange()) ? 1 : 0);
	}

	private String _tableOrdersObjectsAttributes = "DS_Orders_Objects_Attributes";
	private String _tableOrders = "DS_Orders";
}
