/*
 * Matches product-tree nodes that are parts whose ids appear in a set of allowable parts, loaded
 * from the database once in the constructor for one attribute value.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Set;
import java.util.TreeSet;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.tree.INode;

class ProductPartsPredicate implements IPredicate<INode<ProductTreeItem>> {
	private Set<Integer> _items = new TreeSet<Integer>();
	
	ProductPartsPredicate(final int attrValueId) {
		QueryMapper mapper = new QueryMapper() {
			@Override
			protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
				// Only the first column of each row is used. The TreeSet drops duplicate ids.
				_items.add(cursor.getInt(0));
				return true; 
			}
			
			@Override
			protected DbOperation getQuery() {
				return DbOperations.getAllowableProductsParts(attrValueId);
			}
		};
		PersistentFacade.getInstance().execQuery(mapper);
		
	}
	
	@Override
	public boolean match(INode<ProductTreeItem> node) {
		ProductTreeItem item = node.getData();
		// Only product parts (item type 16) are checked against the allowed set
		if (item.type() == 16) {
			return _items.contains(item.id());
		} else {
			return false;
		}
	}

}
