/*
 * Narrows the document-type check to the (dictionary id, product id) pairs that one database query
 * returns for a customer, a restriction id and an order list. The constructor runs the query once
 * and fills the set. match then climbs toward the root and accepts a node if it, or a non-root
 * ancestor, is an item of the document type and its pair is in the set.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.TreeSet;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public class IsDocumentItemRestrictivePredicate extends IsDocumentItemPredicate {
	
	/**
	 * Each entry packs a dictionary id and a product id into one long via
	 * Convert.packIntPairToLong, so a product matches only under its own dictionary.
	 */
	private final TreeSet<Long> _items = new TreeSet<Long>();
	
	public IsDocumentItemRestrictivePredicate(int documentTypeId, Person customer, int restrictionId, 
			final List<AttributeValue> orderList) {
		super(documentTypeId);
		
		final DbOperation query = DbOperations.getDocumentItems(documentTypeId, customer.id(), restrictionId, 
				CollectionUtil.toIntegerArray(orderList));
		
		QueryMapper mapper = new QueryMapper() {

			@Override
			protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
				int dictionaryId = cursor.getInt(0);
				int productId = cursor.getInt(1);
				long packedIds = Convert.packIntPairToLong(dictionaryId, productId);
				_items.add(packedIds);
				return true;
			}

			@Override
			protected DbOperation getQuery() {
				return query;
			}
		};
		
		PersistentFacade.getInstance().execQuery(mapper);
	}

	@Override
	public boolean match(ProductTreeNode node) {
		// The hasParent test stops the climb below the root, so the root node itself is never
		// tested.
		while (node != null && node.hasParent()) {
			if (node.isItemOf(_documentTypeId)) {
				ProductTreeItem data = node.getData();
				long packedIds = Convert.packIntPairToLong(data.dictId(), data.id());
				if (_items.contains(packedIds)) {
					return true;
				}
			}
			
			node = node.getParent();
		}
		return false;
	}

	/**
	 * Returns the live set, not a copy, so changing it alters later match results.
	 */
	public TreeSet<Long> getItems() {
		return _items;
	}
	
}
