/*
 * Sorts products by the value each one has for a single attribute. The constructor looks up the
 * attribute and loads every object's value for it in one query. Comparisons then only read that
 * in-memory map and hand the attribute's type to Sorters for the actual ordering. Objects with no
 * loaded value sort after those that have one.
 */
package ru.pelraro.android.optimum.logic.sort;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class AttributeSorter implements IAtomarSorter
{
	private static final String TAG = "AttributeSorter";

	private Attribute _attr;
	/**
	 * Values keyed by object id, filled once in the constructor, so the sorter works from that
	 * snapshot.
	 */
	HashMap<ObjId, AttributeValue> _items;
	
	private class AttributeValuesMapper extends QueryMapper
	{
		private DbOperation _dbo;
		private HashMap<ObjId, AttributeValue> _list = new HashMap<ObjId, AttributeValue>();
		
		public HashMap<ObjId, AttributeValue> getData()
		{
			return _list;
		}
		
		public AttributeValuesMapper(int attrID)
		{
			_dbo = DbOperations.getObjectsAttributeValues(attrID);
		}
		
		@Override
		protected DbOperation getQuery()
		{
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
		{
			// Columns 0 and 1 form the object id and columns 2 and 3 the value; a later row for
			// the same object overwrites an earlier one.
			ObjId oid = new ObjId(cursor.getInt(0), cursor.getInt(1));
			AttributeValue item = new AttributeValue(cursor.getInt(2), cursor.getString(3));
			_list.put(oid, item);
			return true;
		}
	}
	
	
	public AttributeSorter(int attributeID)
	{
		_attr = PersistentFacade.getInstance().get(Attribute.class, attributeID);
		// A missing attribute is logged and stands in with an unlisted type, so its values compare
		// as equal.
		if (_attr == null) {
			Logger.warn(TAG, "Could not do sorting. Attribute %d does not exist!", attributeID);
			_attr = new Attribute(attributeID, -1, null, null);
		}
		
		AttributeValuesMapper mapper = new AttributeValuesMapper(attributeID);
		PersistentFacade.getInstance().execQuery(mapper);
		
		_items = mapper.getData();
		
	}
	
	@Override
	public int compare (ProductTreeItem lhs, ProductTreeItem rhs)
	{
		AttributeValue lv = _items.get(lhs.objectId());
		AttributeValue rv = _items.get(rhs.objectId());
				
		if (lv == null && rv == null ) return 0;
		// When exactly one value is missing, the object without a value goes last: a missing lhs
		// gives +1.
		if (lv == null || rv == null) return lv == null ? +1 : -1;
		
		return Sorters.compareByType(_attr.getType(), lv, rv);
	}

	public String name()
	{
		// Yields for example "Attr12", the name that DynamicComparator matches case-insensitively
		// when reordering.
		return "Attr" + _attr.id(); 
	}
	
	public int getAttrID()
	{
		return _attr.id();
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null) return false;
		// Two sorters are equal when they use the same attribute id, so DynamicComparator moves
		// such a sorter instead of holding it twice.
		return (o instanceof AttributeSorter && _attr.id() == ((AttributeSorter)o)._attr.id());
	}
	
	
}
