/*
 * Loads per-object settings for a fixed set of attribute ids once, at construction, and answers
 * every lookup from memory. Rows read through PersistentFacade are grouped first by attribute id,
 * then by an ObjId made of dictionary id and object id. Queries always build the ObjId with
 * DICT_ID, so only rows in that dictionary can match. Nothing reloads the rows afterwards, so
 * database changes show only in a newly constructed manager.
 */
package ru.pelraro.android.optimum.logic.document;

import android.util.SparseArray;

import java.util.Collection;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ColumnAttributesManager {

	private static int[] ATTR_IDS = {1370, 4063};
	private static int DICT_ID = 10;

	/**
	 * Row mapped from the query result by the DatabaseField column names.
	 */
	public static class ColumnAttribute {
		@DatabaseField(name = "DictID")
		private int _dictId;
		@DatabaseField(name = "ID")
		private int _id;
		@DatabaseField(name = "AttrText")
		private String _text;
		@DatabaseField(name = "AttrID")
		private int _attrId;

		public int getAttrId() {
			return _attrId;
		}

		public ObjId getObjId() {
			return new ObjId(_dictId, _id);
		}

		public String getText() {
			return _text;
		}

	}

	private SparseArray<HashMap<ObjId, ColumnAttribute>> _attributes;

	public ColumnAttributesManager() {
		_attributes = new SparseArray<>();
        PersistentFacade facade = PersistentFacade.getInstance();
        Collection<ColumnAttribute> attributes = facade.getCollection(ColumnAttribute.class,
        		DbOperations.getObjectsAttributeValues(ATTR_IDS));
        // A later row with the same attribute and object replaces the earlier one in the map.
        for (ColumnAttribute attribute : attributes) {
            HashMap<ObjId, ColumnAttribute> objMap = _attributes.get(attribute.getAttrId());
            if (objMap == null) {
            	objMap = new HashMap<>();
            	_attributes.put(attribute.getAttrId(), objMap);
            }
            objMap.put(attribute.getObjId(), attribute);
        }
	}

	public int getInputBarcodeType(int id) {
		ColumnAttribute attribute = getAttribute(Attributes.ID.ATTR_MERCH_INPUT_BARCODE, id);
		// No stored setting gives 0; otherwise the text is converted to an integer, with 0 passed
		// as the default.
		return attribute != null ? Convert.toInteger(attribute.getText(), 0) : 0;
	}

	public boolean isManualInputDisabled(int id) {
		ColumnAttribute attribute = getAttribute(Attributes.ID.ATTR_MERCH_INPUT_MANUAL_DISABLE, id);
		// Disabled only when the stored text converts to a positive number, e.g. "1"; "0" or no
		// row at all mean manual input is allowed.
		return attribute != null && (Convert.toInteger(attribute.getText(), 0) > 0);
	}

	private ColumnAttribute getAttribute(int attrId, int objId) {
		HashMap<ObjId, ColumnAttribute> objMap = _attributes.get(attrId);
		// Returns null when the attribute id was not loaded or the object has no row for it.
		return objMap != null ? objMap.get(new ObjId(DICT_ID, objId)) : null;
	}
}
