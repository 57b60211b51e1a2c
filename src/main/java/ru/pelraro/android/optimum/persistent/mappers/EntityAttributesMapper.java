/*
 * Reads the attributes of a dictionary object from DS_ObjectsAttributes, keyed by AttributeKey.
 * Writing is not supported: the update and delete hooks do nothing and their queries are null.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.sqlite.SQLiteStatement;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.common.ObjId;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.persistent.AttributesCollectionMapper;
import ru.pelraro.android.optimum.persistent.Materializer;

public class EntityAttributesMapper extends AttributesCollectionMapper<EntityAttributesCollection, AttributeKey> {
	public EntityAttributesMapper() 
			throws SecurityException, NoSuchMethodException, InvalidClassException {
		super();
	}
	
	@Override
	protected Materializer createKeyMaterializer() throws InvalidClassException, SecurityException, NoSuchMethodException {
		// Each row's key is built by reflection as an AttributeKey.
		return new Materializer(AttributeKey.class);
	}

	@Override
	protected void deleteItem(SQLiteStatement s, Object id, IAttributesCollection.Item<AttributeKey> item) {
		//not used
	}

	@Override
	protected void updateItem(SQLiteStatement s, Object id, IAttributesCollection.Item<AttributeKey> item) {
		//not used
	}

	@Override
	protected String getUpdateQuery() {
		//not used
		return null;
	}
	
	@Override
	protected String getDeleteQuery() {
		//not used
		return null;
	}	
	
	@Override
	protected String getFetchQuery() {
		// The left join keeps attributes that have no matching value row, and the CASE turns their
		// missing SystemFlag into 0; RecordID is returned under the alias DefaultValue.
		return "SELECT " +
				"	DS_ObjectsAttributes.AttrID, " +
				"	DS_ObjectsAttributes.RecordID AS DefaultValue, " +
				"	DS_ObjectsAttributes.AttrValueID, " +
				"	DS_ObjectsAttributes.AttrText AS AttrValueName, " +
				"	CASE WHEN DS_AttributesValues.SystemFlag IS NULL THEN 0 ELSE DS_AttributesValues.SystemFlag END AS SystemFlag " +				
				"FROM DS_ObjectsAttributes " +
				"LEFT JOIN DS_AttributesValues " +
				"	ON " +
				"	DS_AttributesValues.AttrID = DS_ObjectsAttributes.AttrID AND " +
				"	DS_AttributesValues.AttrValueID = DS_ObjectsAttributes.AttrValueID " +
				"WHERE DS_ObjectsAttributes.DictID = ? AND DS_ObjectsAttributes.ID = ? AND State NOT IN (?, ?)";
	}

	@Override
	protected Object[] getParameters(Object id) {
		// Fills the four placeholders in order: dictionary id, object id, then the two State
		// values 14 and 13 that the query excludes.
		final ObjId objId = (ObjId)id;
		//TODO: use global property /dnc/Params
		return new Object[] { objId.getDictId(), objId.getId(), 
				14, 13};
	}
}
