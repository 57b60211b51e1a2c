/*
 * Loads and saves the attribute collection of one counterparty. Fetching returns the
 * counterparty's own DS_FacesAttributes rows, filtered by attribute settings, united with one
 * extra row built from the counterparty's parent node in DS_Forest. Keys are materialized as
 * AttributeKey. For saving, updateItem and deleteItem bind one collection item to the REPLACE and
 * DELETE statements, and both identify rows by fID, AttrID and DefaultValue.
 */
package ru.pelraro.android.optimum.persistent.mappers;

import android.database.sqlite.SQLiteStatement;

import java.io.InvalidClassException;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.persistent.AttributesCollectionMapper;
import ru.pelraro.android.optimum.persistent.Materializer;

/**
 * Мапер для коллекции атрибутов контрагента
 */
public class PersonAttributesMapper
  extends AttributesCollectionMapper<PersonAttributes, AttributeKey>
{
	public PersonAttributesMapper()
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
		StringBuilder sb = new StringBuilder();
		
		sb.append("SELECT ");
		// Both halves of the UNION must yield the same five columns in the same order; the second
		// half fills SystemFlag with the node's Sort value.
		sb.append("DS_FacesAttributes.AttrID AS AttrID, ");
		sb.append("DS_FacesAttributes.DefaultValue AS DefaultValue, ");
		sb.append("DS_FacesAttributes.AttrValueID AS AttrValueID, ");
		sb.append("DS_FacesAttributes.AttrText AS AttrValueName, ");
		sb.append("DS_AttributesValues.SystemFlag AS SystemFlag ");
		
		sb.append("FROM DS_FacesAttributes ");
		sb.append("INNER JOIN DS_Attributes ");
		sb.append("ON DS_Attributes.AttrID = DS_FacesAttributes.AttrID ");
		// The LEFT JOIN keeps attributes whose value has no match in DS_AttributesValues; their
		// SystemFlag is then NULL.
		sb.append("LEFT JOIN DS_AttributesValues ");
		sb.append("ON DS_AttributesValues.AttrID = DS_FacesAttributes.AttrID ");
		sb.append("AND DS_AttributesValues.AttrValueID = DS_FacesAttributes.AttrValueID ");
		
		sb.append("WHERE DS_FacesAttributes.fID = ? ");
		sb.append("AND DS_Attributes.AttrID NOT IN ");
		sb.append("(?, ?, ?) ");
		sb.append("AND DS_FacesAttributes.attrState <> ? ");
		// Because & binds tighter than <> in SQLite, this keeps only attributes whose flag shares
		// at least one bit with the bound mask.
		sb.append("AND (DS_Attributes.AttrSystemFlag & ? <> 0) ");
		sb.append("AND DS_Attributes.AttrTypeID <> ? ");
		
		// UNION, unlike UNION ALL, drops duplicate rows from the combined result.
		sb.append("UNION ");
		
		sb.append("SELECT ");
		sb.append("? AS AttrID,");
		sb.append("? AS DefaultValue, ");
		sb.append("node.ID AS AttrValueID, ");
		sb.append("Value.Name AS AttrValueName, ");
	    sb.append("Value.Sort AS SystemFlag ");
	    
	    sb.append("FROM DS_Forest AS Person ");
	    // The extra row comes from the tree node whose GUID equals the counterparty's Father; that
	    // node's ID becomes the value ID and its name the value text.
	    sb.append("INNER JOIN DS_Forest AS node ON node.GUID = Person.Father ");
	    sb.append("INNER JOIN DS_Forest_Nodes AS Value ON node.ID = Value.ID ");
	    
		sb.append("WHERE Person.TreeID = ? ");
		sb.append("AND Person.DictID = ? ");
	    sb.append("AND Person.ID = ?");
	    
	    return sb.toString();
	}

	@Override
	protected Object[] getParameters(Object masterObj) {
		// Twelve values fill the twelve placeholders in order: seven for the first SELECT and five
		// for the second. masterObj is used twice, as fID and as Person.ID, so here it is the
		// counterparty ID rather than a Person.
		return new Object[] {
				masterObj,
				731, 730, 809, // attrID not in()
				8, // attrState <>
				1504, // and (AttrSystemFlags & ? <>)
				14, // and AttrTypeID <>
				
				-7, // attr union
				0, // DefaultValue
				30, // tree
				2, // dict
				masterObj // Person.ID = ?
		};
	}

	@Override
	protected String getUpdateQuery() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("REPLACE ");
		sb.append("INTO DS_FacesAttributes ");
		sb.append("(fID, AttrID, AttrValueID, AttrText, DefaultValue, attrState, StartDate, EndDate) ");
		sb.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
		
		return sb.toString();
	}
	
	@Override
	protected void updateItem(SQLiteStatement stmt, Object masterObj, IAttributesCollection.Item<AttributeKey> item) {
		// Unlike fetching, saving expects the Person itself as masterObj; a plain ID would throw
		// ClassCastException.
		Person person = (Person)masterObj;
		AttributeKey key = item.key();
		AttributeValue value = item.value();

		stmt.bindLong(1, person.id());
		stmt.bindLong(2, key.getAttrId());
		stmt.bindLong(3, value.id());
		stmt.bindString(4, value.getText());
		stmt.bindLong(5, key.getId());	// ? DefaultValue
		// Saved rows get attrState 1, and both dates are set to the current time through two
		// separate now() calls.
		stmt.bindLong(6, 1L);
		stmt.bindDouble(7, DateUtil.to(DateUtil.now()));
		stmt.bindDouble(8, DateUtil.to(DateUtil.now()));
	}

	@Override
	protected String getDeleteQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE ");
		sb.append("FROM DS_FacesAttributes ");
		sb.append("WHERE fID = ? AND AttrID = ? AND DefaultValue = ?"); // ? Id, а не DefaultValue

		return sb.toString();
	}
	
	@Override
	protected void deleteItem(SQLiteStatement stmt, Object masterObj, IAttributesCollection.Item<AttributeKey> item) {
		Person person = (Person)masterObj;
		AttributeKey key = item.key();

		stmt.bindLong(1, person.id());
		stmt.bindLong(2, key.getAttrId());
		// The third value must match what updateItem wrote to DefaultValue, so that a delete finds
		// the row an earlier save created.
		stmt.bindLong(3, key.getId());	// ? DefaultValue
	}
}
