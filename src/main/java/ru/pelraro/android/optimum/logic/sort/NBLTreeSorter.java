/*
 * Orders products by the Sort position stored for them under a given forest tree node. The
 * constructor runs one query that fills a map from a packed dictionary-and-item key to that
 * position, and compare only reads the map. Items with no position sort after those that have one,
 * and any two instances count as equal.
 */
package ru.pelraro.android.optimum.logic.sort;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class NBLTreeSorter implements IAtomarSorter
{
	private HashMap<Long, Integer> _sort = new HashMap<Long, Integer>();
	
	public NBLTreeSorter(int NBLNodeID)
	{
		NBLTreeMapper mapper = new NBLTreeMapper(NBLNodeID, _sort);
		PersistentFacade.getInstance().execQuery(mapper);
	}

	@Override
	public int compare(ProductTreeItem c1, ProductTreeItem c2)
	{
		Integer p1 = _sort.get(makeLongFromObjID(c1.dictId(), c1.id()));
		Integer p2 = _sort.get(makeLongFromObjID(c2.dictId(), c2.id()));

		if (p1 != null && p2 != null)
		{
			return Sorters.compareInts(p1, p2);
		}
		
		if (p1 == null && p2 == null)
			return 0;
		
		// Only one item has a position, and that item comes first.
		return p1 == null ? +1 : -1;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o == null) return false;
		return (o instanceof NBLTreeSorter);
	}

	private static final long makeLongFromObjID(long dictID, long itemID)
	{
		// The dictionary id goes into the high 32 bits and the item id into the low ones:
		// dictionary 2 and item 7 give 8589934599.
		return (dictID << 32) | itemID;
	}

	@Override
	public String name()
	{
		return "TreeSort";
	}
	
	private class NBLTreeMapper extends QueryMapper
	{
		private HashMap<Long, Integer> _hashmap;
		private int _attrID = -1;
		
		/**
		 * The value passed in is the node id given to the tree sorter (the id of the division's
		 * attribute value, dictionary 5), bound as Attributes.ID in the query.
		 */
		public NBLTreeMapper(int attrID, HashMap<Long, Integer> hashmap)
		{
			this._attrID = attrID;
			this._hashmap = hashmap;
		}
		
		@Override
		protected DbOperation getQuery()
		{
			// The four arguments fill the placeholders in order, so the constructor's id lands on
			// Attributes.ID. The Sort value comes from the middle-level node, so items under the
			// same node share one position.
			return new DbOperation(
		    
		     " SELECT Items.DictID, Items.ID, DS_Forest_Nodes.Sort " 
			 + " FROM DS_Forest AS Attributes " 
			 + " INNER JOIN DS_Forest AS Nodes INDEXED BY idx_forest_father " 
			 + "    ON Attributes.GUID = Nodes.Father and Nodes.TreeID = Attributes.TreeID " // attr
																							// ->
																							// attrvalue
			 + " INNER JOIN DS_Forest AS Items INDEXED BY idx_forest_father " 
			 + "    ON Nodes.GUID = Items.Father and Nodes.TreeID = Items.TreeID " // attrvalue
																						// ->
																						// product
			 + " INNER JOIN DS_Forest_Nodes " + "    ON DS_Forest_Nodes.ID = Nodes.ID"
			 + " AND DS_Forest_Nodes.AttrValueID = ? " // attrvalue ID in
															// dictionary
			 + " WHERE " + "  Attributes.TreeID = ? " // forest system
															// type ID
			 + "   and Attributes.ID = ? " // attribute type ID
			 + "   and Attributes.DictID = ? " // system dictionary ID == 5
			 + " ORDER BY Items.ID", 
			 		8, 
			 		45, 
			 		_attrID,
					5
			 );
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase database)
		{
			int dictID = cursor.getInt(0);
			int itemID = cursor.getInt(1);
			int sort = cursor.getInt(2);
			
			// Because rows come ordered by Items.ID, a repeated key keeps the position from its
			// last row.
			_hashmap.put(makeLongFromObjID(dictID, itemID), sort);
			return true;
		}
		
	}
	

}
