/*
 * Loads, for a document type, which attribute ids may be edited on which objects, and answers edit
 * and visibility questions from that data. The constructor runs a query whose rows are (dictionary
 * id, object id, attribute id); each row is grouped into a set under a long key that packs the two
 * ids. If the query yields no rows, the cache stays null. Then canEditMerchField allows
 * everything, canEditMerchFieldOnlyMyFields allows nothing, getAttrIdForObject gives -1 and
 * getVisibleAttributes returns its input.
 */
package ru.pelraro.android.optimum.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class MerchFieldsAccess
{
	private static final String TAG = "MerchFieldsAccess";
	
	/**
	 * Null until the first row arrives, so null means the query returned no rows.
	 */
	private Map<Long, Set<Integer>> _cache;
	
	public MerchFieldsAccess(final int docType)
	{
		QueryMapper mapper = new QueryMapper() {
			@Override
			protected boolean handleRecord(Cursor cr, SQLiteDatabase db)
			{
				// Created lazily inside the row handler so that an empty result leaves the cache
				// null.
				if (_cache == null)
				{
					_cache = new HashMap<Long, Set<Integer>>();
				}

				int dictId = cr.getInt(0);
				int outletId = cr.getInt(1);
				int attrId = cr.getInt(2);

				// Rows with the same dictionary and object ids share one set; a repeated attribute
				// id is absorbed by the HashSet.
				long key = Convert.packIntPairToLong(dictId, outletId);
				
				Set<Integer> attrs = _cache.get(key);
				
				if (attrs == null)
				{
					attrs = new HashSet<Integer>();
					_cache.put(key, attrs);
				}
				
				attrs.add(attrId);
				
				return true;
			}

			@Override
			protected DbOperation getQuery() {
				return DbOperations.getMerchendisingFieldsAccess(docType);
			}
		};
		
		PersistentFacade.getInstance().execQuery(mapper);
	}
	
	/**
	 * Permissive check: an object with no entry may edit any attribute, while a listed object may
	 * edit only its own attribute ids.
	 */
	public boolean canEditMerchField(ObjId objId, int attrId)
	{
		if (_cache == null)
			return true;
		
		long key = Convert.packIntPairToLong(objId.getDictId(), objId.getId());
		
		boolean result = true;
		Set<Integer> attrIds = _cache.get(key);
		
		if (attrIds != null)
		{
			result = attrIds.contains(attrId);
		}
		
		return result;
	}
	
	/**
	 * Strict check: true only when the object is listed and its set holds attrId; a missing cache
	 * or entry gives false.
	 */
	public boolean canEditMerchFieldOnlyMyFields(ObjId objId, int attrId)
	{
		if (_cache == null)
			return false;
		
		long key = Convert.packIntPairToLong(objId.getDictId(), objId.getId());
		
		boolean result = false;
		Set<Integer> attrIds = _cache.get(key);
		
		if (attrIds != null)
		{
			result = attrIds.contains(attrId);
			if (result)
				return true;
		}
		
		return result;
	}
	
	/**
	 * With several ids, the one returned depends on HashSet iteration order, so it is not a
	 * defined choice.
	 */
	public int getAttrIdForObject(ObjId objId)
	{
		if (_cache != null)
		{
			long key = Convert.packIntPairToLong(objId.getDictId(), objId.getId());
			
			Set<Integer> attrIds = _cache.get(key);

			if (attrIds != null && attrIds.size() > 0)
			{
				return attrIds.iterator().next();
			}
		}
		
		return -1;
	}
	
	/**
	 * Every parent must have an entry; their attribute ids are merged, and attrs is filtered in
	 * order. For example, parents {1,2} and {3} with attrs [1,3,5] give [1,3]. One parent without
	 * an entry returns the same attrs list unchanged.
	 */
	public List<Attribute> getVisibleAttributes(List<Attribute> attrs, List<ProductTreeItem> parents)
	{
		System.currentTimeMillis();
		
		if (_cache == null || parents == null || parents.isEmpty())
			return attrs;
		
		SortedSet<Integer> allAttrSet = new TreeSet<Integer>();
		
		for (ProductTreeItem item : parents)
		{
			long objId = Convert.packIntPairToLong(item.dictId(), item.id());
			
			Set<Integer> attrsSet = _cache.get(objId);
			
			if (attrsSet == null)
				return attrs;		//at least one parent don't have attributes. all attr allowed for child.  
			
			allAttrSet.addAll(attrsSet);
		}
		
		List<Attribute> result = new ArrayList<Attribute>();
		
		for (Attribute attr : attrs)
		{
			if (allAttrSet.contains(attr.id()))
				result.add(attr);
		}
		return result;
	}
}
