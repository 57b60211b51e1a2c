/*
 * Loads, once in the constructor, the ids of the products that the database lists for one
 * attribute value, and accepts type-1 tree items whose id is not among them.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Set;
import java.util.TreeSet;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

/**
 * Evaluates product items restricted for partial trade
 *
 */

class PartialTradeRestrictionPredicate implements IProductFilter {

	/**
	 * Filled only by the constructor's query; match only reads it afterwards.
	 */
	private Set<Integer> Items = new TreeSet<Integer>();

	PartialTradeRestrictionPredicate(final int attrValueId) {

		QueryMapper mapper = new QueryMapper() {
			@Override
			protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
				Items.add(c.getInt(0));
				return true;
			}

			@Override
			protected DbOperation getQuery() {
				return DbOperations.getPartialTradeProducts(attrValueId);
			}
		};
		PersistentFacade.getInstance().execQuery(mapper);
	}

	@Override
	public boolean match(ProductTreeNode node) {
		ProductTreeItem data = node.getData();
		// Nodes of any other type are rejected whatever their id; e.g. a type-1 item with id 5
		// passes unless 5 was loaded.
		return data.type() == 1 && !Items.contains(data.id());
	}
}
