/*
 * Supplies the SQL and bindings that the AttributesCollectionMapper base uses to load and save the
 * attributes of one visit, identified by a VisitOID of agent, client and date. The fetch joins
 * visit attribute rows to their attribute definitions, and through a left join to predefined
 * values, and picks the text to return by attribute type. Saving and deleting share one REPLACE
 * statement. A deleted item is written with fState 8 instead of 1, so rows are marked rather than
 * removed, and the fetch leaves out fState 8 rows. Keys are materialized as AttributeKey.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.sqlite.SQLiteStatement;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.Materializer;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.VisitAttributes;
import ru.pelraro.android.optimum.logic.VisitOID;
import ru.pelraro.android.optimum.logic.persistent.AttributesCollectionMapper;

public class VisitAttributesMapper extends AttributesCollectionMapper<VisitAttributes, AttributeKey> {

	public VisitAttributesMapper()
		throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
	}

	@Override
	protected Materializer createKeyMaterializer()
			throws InvalidClassException, SecurityException, NoSuchMethodException {
		return new Materializer(AttributeKey.class);
	}
    
	@Override
	protected String getFetchQuery() {
	    
		StringBuilder query = new StringBuilder();
		
		query.append("SELECT ");
		query.append("\tDS_merPointsVisitsAttributes.AttrID AS AttrID, ");
		// RecordId comes back under the alias DefaultValue; updateItem writes key.getId() into
		// RecordId.
		query.append("\tDS_merPointsVisitsAttributes.RecordId AS DefaultValue, ");
		query.append("\tDS_merPointsVisitsAttributes.AttrValueID AS AttrValueID, ");
		// When the attribute type differs from the first parameter (1), the visit row's own
		// AttrText is returned. For type 1, the name of the selected predefined value is returned.
		query.append("\tCASE WHEN DS_Attributes.AttrTypeId <> ? THEN ");
		query.append("DS_merPointsVisitsAttributes.AttrText ");
		query.append("ELSE ");
		query.append("DS_AttributesValues.AttrValueName ");
		query.append("END AS AttrValueName, ");
		query.append("\tDS_AttributesValues.SystemFlag AS SystemFlag, ");
		// attribute type and owner are needed to materialize the item
		query.append("  DS_Attributes.AttrTypeId AS type, ");
		query.append("   DS_merPointsVisitsAttributes.OwnerDistId AS OwnerDistId, ");
		// external id support
		query.append(" \tDS_AttributesValues.ExID AS ExID, ");
        query.append(" \tDS_AttributesValues.AttrValueShortName AS AttrValueShortName ");
		query.append("FROM ");
		query.append("DS_merPointsVisitsAttributes ");
		query.append("INNER JOIN ");
		query.append("DS_Attributes ");
		query.append("ON ");
		query.append("DS_Attributes.AttrID = DS_merPointsVisitsAttributes.AttrID ");
		// The LEFT JOIN keeps visit attributes that have no matching value row; their value
		// columns come back as NULL.
		query.append("LEFT JOIN ");
		query.append("DS_AttributesValues ");
		query.append("ON ");
		query.append("DS_AttributesValues.AttrID = DS_merPointsVisitsAttributes.AttrID ");
		query.append("\tAND DS_AttributesValues.AttrValueID = DS_merPointsVisitsAttributes.AttrValueID ");
		query.append("WHERE ");
		query.append("DS_merPointsVisitsAttributes.MasterFid = ? ");
		query.append("   AND DS_merPointsVisitsAttributes.fID = ? ");
		query.append("   AND DS_merPointsVisitsAttributes.vDate = ? ");
	    query.append("\tAND DS_merPointsVisitsAttributes.fState <> ?  ");
		
		return query.toString();
	}

	@Override
	protected Object[] getParameters(Object obj) {
	    
		VisitOID oid = ((VisitOID) obj);
		
	    // Parameters in placeholder order: type 1 for the CASE, then MasterFid = agent, fID =
	    // client, vDate = date, and 8 as the fState to exclude.
	    return new Object[] {
	    		1, oid.getAgentId(), oid.getClientId(), oid.getDate(),
	    		8 };
	}
	
	@Override
	protected String getUpdateQuery() {
		StringBuilder updateQuery = new StringBuilder();
		
		updateQuery.append("REPLACE INTO ");
		updateQuery.append("DS_merPointsVisitsAttributes ");
		updateQuery.append("(OwnerDistID, fID, vDate, MasterFid, AttrID, RecordId, AttrValueId, AttrText, fState) ");
		updateQuery.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");

		return updateQuery.toString();
	}

	@Override
	protected void updateItem(SQLiteStatement stmt, Object obj,
							  IAttributesCollection.Item<AttributeKey> item) {

		VisitOID oid = (VisitOID) obj;
		AttributeKey key = item.key();
		AttributeValue value = item.value();
		
		stmt.bindLong(1, key.getOwnerDistId());
		// The client goes into fID and the agent into MasterFid, matching the columns the fetch
		// filters on.
		stmt.bindLong(2, oid.getClientId());
		// The visit date is stored through DateUtils.to as a double.
		stmt.bindDouble(3, DateUtils.to(oid.getDate()));
		stmt.bindLong(4, oid.getAgentId());
		stmt.bindLong(5, key.getAttrId());
		stmt.bindLong(6, key.getId());
		stmt.bindLong(7, value.id());
		stmt.bindString(8, value.getText());
		// A deleted item gets state 8, which the fetch filter hides; any other item gets 1.
		stmt.bindLong(9, item.isDeleted() ? 8L : 1L);
		
	}

	@Override
	protected void deleteItem(SQLiteStatement stmt, Object obj, 
			IAttributesCollection.Item<AttributeKey> item) {

		// Deletion reuses the update bindings, so a deleted item is rewritten with state 8 instead
		// of being removed.
		updateItem(stmt, obj, item);
	}

	@Override
	protected String getDeleteQuery() {
		// The delete statement is the same REPLACE as the update, so both paths compile identical
		// SQL.
		return getUpdateQuery();
		
	}
}
