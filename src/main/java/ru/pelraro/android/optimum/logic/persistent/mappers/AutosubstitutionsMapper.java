/*
 * Collects attribute values that can be carried into a document from earlier merchandising
 * documents of the same client, doing all work in the constructor. Conditions for the document
 * type are grouped by autosubstitution id into lists of attribute ids. Candidate documents come
 * from the client's last visit, limited to the configured types plus the document's own type. For
 * each group, a Merchandising candidate matches when it agrees with the document on the first
 * value of every listed attribute. For each match, the inner query mapper reads the objects of
 * that autosubstitution and copies their values from the candidate into data. Afterwards
 * isAvailable and getData expose the result.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.AutosubstitutionCondition;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/*
 * 1. для типа документа загружаются условия автозамены (наборы аттрибутов)
 * 2. загружаются документы клиента с последнего визита подходящих типов;
 * из них отбираются документы мерчандайзинга, у которых аттрибуты условия
 * имеют те же значения, что и у текущего документа
 * 3. из отобранных документов загружаются значения аттрибутов объектов автозамены
 * 
 * результирующий словарь имеет структуру: 
 * SparseArray<AttributeValue> - отображение: AttributeID -> AttributeValue
 * HashMap< ObjId, SparseArray<AttributeValue> > - отображение: ObjId объекта -> 
 * значения его аттрибутов
 * 
 */
public class AutosubstitutionsMapper {

	/** хранилище пар идентификатор автотзамены + заменяющий документ-заказ */
    private class PairIdMerch {
    	/**
    	 * Links one autosubstitution id to a merchandising document that satisfied its conditions.
    	 */
    	public PairIdMerch(int id, Merchandising merch) {
    		asId = id;
    		this.merch = merch;
    	}
        public int asId;
        public Merchandising merch;
    }

	/**
	 * Set as soon as conditions exist, even if no documents or matches are found later, so true
	 * does not imply that data holds entries.
	 */
	private boolean substitutionAvailable = false;
    /**
     * Filled by the inner mapper: object id, then attribute id, then value.
     */
    private HashMap<ObjId, SparseArray<AttributeValue>> data = 
    		new HashMap<ObjId, SparseArray<AttributeValue>>();

	public AutosubstitutionsMapper(Document doc) {

		// Есть ли условия для данного типа документа
    	ArrayList<AutosubstitutionCondition> autosubstConditions = PersistentFacade.getInstance().
    		getCollection(AutosubstitutionCondition.class, 
    				DbOperations.getAutosubstConditionsForDocType(doc.getType()));  		
    		
		if(autosubstConditions != null && autosubstConditions.size() > 0) {
			substitutionAvailable = true;
			// заказы из каких типов документов использовать для автотзамены
    		ArrayList<Integer> types = PersistentFacade.getInstance().
    			getCollection(Integer.class, DbOperations.getAutosubstDocTypes(doc.getType()));
    		// A missing type list becomes empty so the document's own type is still searched.
    		if(types == null)
    			types = new ArrayList<Integer>();
    		// добавляем тип текущего документа
    		types.add(doc.getType());
			ArrayList<Document.ID> items = PersistentFacade.getInstance().
	    			getCollection(Document.ID.class, 
	    					DbOperations.getDocumentsFromLastVisit(doc.getClient().id(), types));
			// если документов 1+ то продолжаем, иначе просто заканчиваем
			if(items != null && items.size() > 0) {
				// Groups attribute ids by autosubstitution id; conditions (5,10), (5,11) and
				// (7,10) give 5 to [10, 11] and 7 to [10].
				SparseArray<ArrayList<Integer>> set = new SparseArray<ArrayList<Integer>>();

				for (AutosubstitutionCondition cond : autosubstConditions) {
					ArrayList<Integer> list = set.get(cond.id());
					if(list == null) {
						list = new ArrayList<Integer>();
						set.append(cond.id(), list);
					}
					list.add(cond.attrId());
				}
				// по документу перебираем все найденные автотзамены
				// ищем у каждой заменяющие документы
				DocumentAttributes da = doc.getAttributes();
				
				ArrayList<PairIdMerch> al = new ArrayList<PairIdMerch>();
				
				for (int i = 0; i <  set.size(); i++) {
					ArrayList<Integer> list = set.valueAt(i);
					if(list != null) {
						// Each candidate document is created anew for every condition group.
						for (Document.ID id : items) {
			        		Document d = Documents.createDocument(id);
			        		// Null results and documents other than Merchandising are skipped.
			        		if(d != null && d instanceof Merchandising) {
			        			DocumentAttributes docAttr = d.getAttributes();
			        			boolean ok = true;
			        			for (Integer attrId : list) {
			        				// Only first values are compared: both missing counts as a
			        				// match, one missing fails, and two present values must be
			        				// equal.
			        				AttributeValue attrVal1 = da.getFirstValue(attrId);
			        				AttributeValue attrVal2 = docAttr.getFirstValue(attrId);
			        				if(attrVal1 == null) {
			        					if(attrVal2 != null) {
			        						ok = false;
											break;
										}
									} else {
										if(attrVal2 != null && ok == true && attrVal1.equals(attrVal2))
											ok = true;
				        				else { ok = false; break; }
									}
			        			}
			        			// The same document can be paired with several autosubstitution
			        			// ids; each pair later runs its own query.
			        			if(ok)
			        				al.add(new PairIdMerch(set.keyAt(i), (Merchandising) d));
			        		}
						}
					}
	        	}

				// Pairs run in group order and then candidate order; a later pair overwrites an
				// earlier value for the same object and attribute, since SparseArray.put replaces.
				if(al.size() > 0) {
					for (PairIdMerch item : al) {
						AutosubstObjectsMapper asom = new AutosubstObjectsMapper(item.asId, item.merch);
			    		PersistentFacade.getInstance().execQuery(asom);
					}
				}				
			}			
		}
	}
    
    /**
     * Returns the map itself, not a copy.
     */
    public HashMap<ObjId, SparseArray<AttributeValue>> getData() {
    	return data;
    }
    
    public boolean isAvailable() {
		return substitutionAvailable;
	}

    /**
     * Non-static inner class, so every record it handles is written into the enclosing mapper's
     * data.
     */
    private class AutosubstObjectsMapper extends QueryMapper {
    	private DbOperation dbo;
    	private Merchandising _merch;
    	
    	public AutosubstObjectsMapper(int id, Merchandising merch) {
    		dbo = DbOperations.getAutosubstObjects(id);
    		_merch = merch;
    	}
    	
		@Override
		protected DbOperation getQuery() { return dbo; }

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			// Columns 0 and 1 form the object id and column 2 the attribute id; the object's entry
			// is created before the value is looked up, so it can remain empty when the document
			// has no value.
			ObjId objId = new ObjId(c.getInt(0), c.getInt(1));
			SparseArray<AttributeValue> attrVal = data.get(objId);
			if(attrVal == null) {
				attrVal = new SparseArray<AttributeValue>();
				data.put(objId, attrVal);
			}
			int attrId = c.getInt(2);
			ObjAttributeKey oak = new ObjAttributeKey(attrId, objId);
			AttributeValue av = _merch.getItems().getValue(oak);
			if(av != null)
				attrVal.put(attrId, av);
					
			return true;
		}
    }
}
