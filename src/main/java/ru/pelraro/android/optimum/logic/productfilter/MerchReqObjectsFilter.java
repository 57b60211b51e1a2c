/*
 * Accepts product-tree nodes whose object (dictionary id, id) pair is in a set built once in the
 * constructor. The document type yields attribute value ids stored as strings; each is resolved to
 * its attribute id, and for each resulting pair a query that also uses the document's client adds
 * matching pairs to the set. The set is the union over all pairs, so a node only has to match one
 * attribute value.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public class MerchReqObjectsFilter implements IProductFilter {
	
	private final TreeSet<Long> _items = new TreeSet<Long>();
	/**
	 * Pairs of attribute id (first) and attribute value id (second).
	 */
	private final List<Pair<Integer, Integer>> _attrs; 
	
	public MerchReqObjectsFilter(ComplexDocument<?> currentDocument) {
		_attrs = new ArrayList<Pair<Integer, Integer>>();
		List<String> attrsValues = PersistentFacade.getInstance().getCollection(
				String.class, 
				DbOperations.getMerchReqObjectsAttributesValues(currentDocument.getType()));
		// A null result counts as no values, which leaves the set empty and makes match reject
		// every node.
		if (attrsValues == null) {
			attrsValues = new ArrayList<String>();
		}
		
		for (String attrValue : attrsValues) {
			// Values that convert to 0 are skipped.
			int id = Convert.toInteger(attrValue, 0);
			if (id != 0) {
				List<Integer> list = PersistentFacade.getInstance().getCollection(
						Integer.class, 
						DbOperations.getAttrIdByAttrValueId(id));
				
				if (list != null && !list.isEmpty()) {
					// Only the first attribute id found is used; a value with no attribute is
					// dropped.
					int attrId = list.get(0);
					_attrs.add(new Pair<Integer, Integer>(attrId, id));
				}
			}
		}
		
		for (Pair<Integer, Integer> pair : _attrs) {
			int attrId = pair.first;
			int valueId = pair.second;
			Logger.debug("MerchReqObjectsFilter", "AttrID = %d : AttrValueID = %d", attrId, valueId);
			
			QueryMapper mapper = new ReqObjectsQueryMapper(attrId, valueId, currentDocument.getClient());
			PersistentFacade.getInstance().execQuery(mapper);
		}
	}

	@Override
	public boolean match(ProductTreeNode node) {
		ProductTreeItem data = node.getData();
		ObjId objId = data.objectId();
		long packedId = Convert.packIntPairToLong(objId.getDictId(), objId.getId());
		return _items.contains(packedId);
	}
	
	private class ReqObjectsQueryMapper extends QueryMapper {

		private int _attrId;
		private int _valueId;
		private int _clientId;
		
		public ReqObjectsQueryMapper(int attrId, int valueId, Person client) {
			_attrId = attrId;
			_valueId = valueId;
			// With no client, the query runs with client id 0.
			_clientId = client != null ? client.id() : 0;
		}
		
		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			int type = cursor.getInt(0);
			int id = cursor.getInt(1);
			// The first column is packed as the dictionary part, the same way match packs
			// objectId.
			long packedIds = Convert.packIntPairToLong(type, id);
			_items.add(packedIds);
			return true;
		}

		@Override
		protected DbOperation getQuery() {
			return DbOperations.getProductsAttributesFilterValues(_attrId, _valueId, _clientId);
		}
	}
}
