/*
 * Loads the item ids listed in DS_FacesItems for one faces id and dictionary 1, adds the ids of
 * their ancestors in the product tree, and accepts a node whose item id is in that set. All
 * loading happens in the constructor through the inner mapper, which fills the set row by row.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.TreeSet;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;

class MatrixPredicate implements IProductFilter {
	
	private TreeSet<Integer> _set = null;
	
	public MatrixPredicate(ProductsTree tree, int faces_id) {
		FilteredProductsMapper out = new FilteredProductsMapper(tree, faces_id, 1);
		PersistentFacade.getInstance().execQuery(out);
		_set = out.getResult();
	}

	@Override
	public boolean match(ProductTreeNode node) {
		// An empty result rejects every node.
		if (_set == null || _set.size() == 0) {
			return false;
		}

		ProductTreeItem data = node.getData();
		// Only the item id is compared, not its dictionary id.
		return _set.contains(data.id());
	}
	
	private class FilteredProductsMapper extends QueryMapper {

		protected TreeSet<Integer> _ids = new TreeSet<Integer>();
		protected ProductsTree _tree = null;
		protected int _dictId = 0;
		private final DbOperation _operation;
		
		public FilteredProductsMapper(ProductsTree tree, int faces_id, int dict_id) {
			_tree = tree;
			_dictId = dict_id;
			_operation = new DbOperation(
					"SELECT DS_FacesItems.ID FROM DS_FacesItems "
							+ "WHERE DS_FacesItems.fID = ? AND DS_FacesItems.DictID = ?", 
					faces_id, _dictId);
		}
		
		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			int item_id = cursor.getInt(0);
			_ids.add(item_id);
			
			ProductTreeNode node = _tree.find(new ObjId(_dictId, item_id));
			if (node != null) {
				// Climbs to every ancestor, root included, adding those from dictionary 1 except
				// id -1, so a group holding a listed product also matches; e.g. row 42 under group
				// 7 under a root with id -1 adds 42 and 7.
				while (node.hasParent()) {
					node = node.getParent();
					int id = node.getData().id();
					if (!_ids.contains(id) && (id != -1) && (node.getData().dictId() == 1)) {
						_ids.add(id);
					}
				}
			}
			return true;
		}

		@Override
		protected DbOperation getQuery() {
			return _operation;
		}
	
		public TreeSet<Integer> getResult() {
			return _ids;
		}
	}
}
