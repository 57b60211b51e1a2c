/*
 * Builds a map from item id to value for one document's agent and client, from the latest stored
 * document of type 603 and the latest of type 15. The document constructor fills the map once, and
 * getValueFor only reads it. When a 603 document exists, its amount attributes are spread over
 * item id lists loaded by the nested query mapper, and 15-type amounts win on some ids. Otherwise
 * the 15-type amounts are copied as they are.
 */
package ru.pelraro.android.optimum.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class OosValuesManager {

	private Document _document;
	/**
	 * Maps item id to value and is filled only by initOOSValues.
	 */
	private SparseArray<Double> _results;
	/**
	 * Maps a 603 amount attribute's object id to the item ids the query returns for it, in row
	 * order; the lists are shortened while values are assigned.
	 */
	private SparseArray<ArrayList<Integer>> _pzpItems;
	
	public OosValuesManager(ComplexDocument<?> doc) {
		super();
		this._document = doc;
		this.initOOSValues();
	}
	
	public OosValuesManager() {
		super();
	}

	/**
	 * A product with no stored value reads as 0.
	 */
	public double getValueFor(int productId) {
		if (_results.size() == 0 || _results.get(productId) == null) {
			return 0;
		} else {
			return _results.get(productId);
		}
	}
	
	private void initOOSValues() {		
		if (_results == null) {
			_results = new SparseArray<Double>();
		}

		boolean includePZP = false;
		boolean includePO = false;
		
		//получить последний док ПЗП
		Document pzpDoc = getLastDocumentByType(603);
		//последний док преордер
		Document preOrder = getLastDocumentByType(15);
		
		//Товары в ПЗП по моделям РС
		if (_pzpItems == null && pzpDoc != null) {
			// result() gives an empty array when no rows come back, so _pzpItems is set whenever
			// pzpDoc is.
			ProductsByMrcQueryMapper pzpMapper = new ProductsByMrcQueryMapper(pzpDoc.getId().id());
			PersistentFacade.getInstance().execQuery(pzpMapper);
			_pzpItems = pzpMapper.result();
		}
		
		if (pzpDoc != null) {
			
			// The cast requires the 603 document to be a Merchandising, and only entries for the
			// amount attribute are used below.
			for (Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> iterator = ((Merchandising)pzpDoc).getItems().iterator(); iterator.hasNext();) {
				Map.Entry<ObjAttributeKey, AttributeValue> entry = iterator.next();
				// 939: amount attribute
				if (entry.getKey().getAttrId() == Attributes.ID.ATTR_PZP_AMOUNT) {
					
					double valuePZP = entry.getValue().getDouble();
					int bpID = entry.getKey().getObjId().getId();
					
                    if (preOrder != null) {
                        // An amount attribute's object id without an entry here is skipped.
                        ArrayList<Integer> ids = _pzpItems.get(bpID);
                        if (ids == null) {
                            continue;
                        }
                        DocumentItemsCollection items = ((ItemsDocument) preOrder)
                                .getItems();
                        // A copy is iterated because ids.remove(0) below shrinks the list held in
                        // _pzpItems, which lets the 603 amount pass down the list. Example: ids
                        // [a,b], 603 amount 5, 15-type amounts a=8 and b=3. a gets 8 and b gets 5;
                        // then b, now the head, keeps 5 because 3 is not above it.
                        for (int id : (ArrayList<Integer>) ids.clone()) {
                            if (items.contains(id)) {
                                double valuePO = items.getById(id).getAmount();

                                // Compares with the current head of ids, so an id promoted by an
                                // earlier removal is treated as first.
                                if (id == ids.get(0).intValue()) {
                                    if (valuePO > valuePZP) {
                                        _results.put(id, valuePO);
                                        includePO = true;
                                       
                                        // The first id is consumed by the larger 15-type amount,
                                        // so the amount from 603 moves to the next id, if any.
                                        ids.remove(0);
                                        ids.trimToSize();
                                        if (!ids.isEmpty()) {
                                            _results.put(ids.get(0).intValue(), valuePZP);
                                            if (!items.contains(ids.get(0).intValue())) {
                                                includePZP = true;
                                            }
                                        }
                                    } else {
                                        // The 603 amount is not below the 15-type one, so it is
                                        // the value kept for the first id.
                                        _results.put(id, valuePZP);
                                        if (_results.indexOfKey(id) != -1) {
                                            includePZP = true;
                                        } 
                                    }
                                } else {
                                    // Ids after the head that are in the 15-type document keep
                                    // their own amount, and those that are not get nothing here.
                                    _results.put(id, valuePO);
                                    includePO = true;
                                }
                            } else if (id == ids.get(0).intValue()) {
                                // The first id is not in the 15-type document: it takes the
                                // 603 amount, as without that document.
                                _results.put(id, valuePZP);
                                includePZP = true;
                            }
                        }
                    } else {
                        // Without a 15-type document only the head of the list gets the 603
                        // amount.
                        if (_pzpItems.get(bpID) != null) {
                            int idMaxMrc = _pzpItems.get(bpID).get(0);
                            _results.put(idMaxMrc, valuePZP);
                            includePZP = true;
                        } 
                    }
				}
			}
			
		} else {
			
			// Without a 603 document every 15-type item is stored with its amount; the cast
			// requires an ItemsDocument.
			if (preOrder != null) {
				DocumentItemsCollection items = ((ItemsDocument)preOrder).getItems();
				for (Iterator<DocumentItem> iterator = items.iterator(); iterator.hasNext();) {
					DocumentItem item = iterator.next();
					_results.put(item.getItemId(), item.getAmount());
				}
			}
			
		}
		
		// Each source document that supplied a stored value goes to Order.setDependDocument, the
		// 603 one first.
		if (includePZP)
			Order.setDependDocument(pzpDoc);
		if (includePO)
			Order.setDependDocument(preOrder);
	}

	private Document getLastDocumentByType(int docType) {
		
		// Looks up documents of the given type for this document's agent and client, then builds a
		// document from the first id, or returns null when none match.
		DbOperation dbo = DbOperations.getLastDocumentsByTypeForOOS(docType, _document.getAgent().id(), _document.getClient().id(), null);
        ArrayList<Document.ID> docIds = PersistentFacade.getInstance().getCollection(Document.ID.class, dbo);
        
        return docIds.size() > 0 ? Documents.createDocument(docIds.get(0)) : null;
    } 
	
	/**
	 * Groups query rows: column 0 is the key, and each row's column 1 is appended to that key's
	 * list in row order.
	 */
	private static class ProductsByMrcQueryMapper extends QueryMapper {

		private DbOperation _dbo;
		private SparseArray<ArrayList<Integer>> _list = null;
		
		public ProductsByMrcQueryMapper(int orID) {
			_dbo = DbOperations.getItemsInPZP(orID);
		}
		
		public SparseArray<ArrayList<Integer>> result() {
			// Callers get an empty array, never null, when no row arrived.
			return _list == null ? new SparseArray<ArrayList<Integer>>(0) : _list;
		}
		
		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			if (_list == null) {
				_list = new SparseArray<ArrayList<Integer>>();
			}
			
			final int ID = cursor.getInt(0);
			ArrayList<Integer> idMRCList = _list.get(ID);
			
			if (idMRCList == null) {
				idMRCList = new ArrayList<Integer>(cursor.getCount());
			}
			
			idMRCList.add(cursor.getInt(1));
			
			_list.put(ID, idMRCList);
			
			return true;
		}
		
	}

}
