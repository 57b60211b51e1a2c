/*
 * Orders products by their rank in a store item list. The constructor runs one query whose result
 * order defines the ranks and stores each row's position in a map keyed by packed dictionary and
 * item ids. compare reads only that map, so ranked items come before unranked ones and unranked
 * pairs tie. The fullName flag picks which item name column the query uses to break its own ties.
 */
package ru.pelraro.android.optimum.logic.sort;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class PSSortIndexSorter implements IAtomarSorter
{
	private HashMap<Long, Integer> _sort = new HashMap<Long, Integer>();
	
	public PSSortIndexSorter(boolean fullName, int guidPS, int guidBlockType)
	{
		PSSortIndexMapper mapper = new PSSortIndexMapper(_sort, fullName, guidPS, guidBlockType);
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
		
		return p1 == null ? +1 : -1;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o == null) return false;
		return (o instanceof PSSortIndexSorter);
	}

	private static final long makeLongFromObjID(long dictID, long itemID)
	{
		return (dictID << 32) | itemID;
	}

	@Override
	public String name()
	{
		return "PSSortIndexSorter";
	}
	
	private class PSSortIndexMapper extends QueryMapper
	{
		private HashMap<Long, Integer> _hashmap;
		/**
		 * Next rank to hand out, and each row takes the current value: the first row gets 0 and
		 * the third gets 2.
		 */
		private int index = 0;
		private boolean _fullNameSort = false;
		private int _psGuid;
		private int _nodeGuid;
		
		public PSSortIndexMapper(HashMap<Long, Integer> hashmap, boolean fullName, int psGuid, int nodeGuid)
		{
			this._hashmap = hashmap;
			this._fullNameSort = fullName;	
			this._psGuid = psGuid;
			this._nodeGuid = nodeGuid;			
		}
		
		@Override
		protected DbOperation getQuery()
		{
		// The union adds each entry's replacement items, marked baseitem 0, next to the base
		// items, marked 1. Grouping by dictid and id merges an item that appears both ways, taking
		// its smallest keys and whether it is ever a base item. Each pair of placeholders gets the
		// same two ids, once per branch.
		return new DbOperation( 
	      " select  dictid, id, min(SortIndex) as SortIndex, min(sort) as sort, min(Iname) as Iname, Max(baseitem) as baseitem " +
		  " from ( " +
		  " SELECT Items.DictID, Items.ID, Vals.SystemFlag as SortIndex, Items.Sort, " 
			 +  (_fullNameSort ? "II.iName" : "II.iShortName") + " as iName, 1 as baseitem " +
			 " FROM DS_PerfectStore_ItemsSort AS Items "
			 + " INNER JOIN DS_AttributesValues AS Vals "
			 + " ON Items.ValueIdCriterion = Vals.AttrValueId "
			 + " INNER JOIN DS_ITEMS II ON II.iId = Items.Id "
			 + " WHERE GuidPS = ? AND GuidBlockType = ? "
			 + " union "
			 + " SELECT ItemsReplacement.DictIdReplacement as DictID, ItemsReplacement.IdReplacement as ID, Vals.SystemFlag as SortIndex, Items.Sort, "
			 + (_fullNameSort ? "II.iName" : "II.iShortName" )  + " as iName, 0 as baseitem "
			 + " FROM DS_PerfectStore_ItemsSort AS Items "
			 + " INNER JOIN DS_AttributesValues AS Vals "
			 + " ON Items.ValueIdCriterion = Vals.AttrValueId "
			 + " inner join DS_PerfectStore_ItemsReplacement as ItemsReplacement "
			 + " on ItemsReplacement.GuidCriterion = Items.GuidCriterion  and ItemsReplacement.DictId = Items.DictId "
			 + " and ItemsReplacement.id = Items.id "
			 + " INNER JOIN DS_ITEMS II ON II.iId = ItemsReplacement.IdReplacement "
			 + " WHERE GuidPS = ? AND GuidBlockType = ? "
			 + " ) s "
			 + " Group by dictid, id "
			 + " ORDER BY SortIndex asc, sort asc, baseitem desc, iName asc ",
			 
			 _psGuid, _nodeGuid,	_psGuid, _nodeGuid );
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase database)
		{
			int dictID = cursor.getInt(0);
			int itemID = cursor.getInt(1);
			
			// Rank follows the ORDER BY: with equal SortIndex and sort, a base item ranks ahead of
			// a replacement, and then names decide.
			_hashmap.put(makeLongFromObjID(dictID, itemID), index++);
			return true;
		}
		
	}
	

}
