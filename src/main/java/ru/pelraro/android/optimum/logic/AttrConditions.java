/*
 * Loads the numeric limits for one attribute from DS_Attr_Conditions and checks values against
 * them. The constructor runs the inner query mapper twice on one sparse array keyed by condition
 * type. The first run uses dict and id -1 to get the attribute-wide rows; the second uses the
 * given object, so object-specific rows replace the general ones. check then throws
 * AttrConditionException when a value falls below the lower border or above the upper border, and
 * reports whether the strict rule is set.
 */
package ru.pelraro.android.optimum.logic;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.exception.AttrConditionException;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class AttrConditions {

	private class AttrConditionsQueryMapper extends QueryMapper {
		private int _attrID;
		private int _dictID;
		private int _id;

		public void setParams(int attrID, int dictID, int id) {
			_attrID = attrID;
			_dictID = dictID;
			_id = id;
		}

		@Override
		protected DbOperation getQuery() {
			// Takes the highest lower border, the lowest upper border and the highest strict-rule
			// value, so several rows reduce to the tightest limits.
			DbOperation res = new DbOperation("SELECT Type, MAX(Condition) FROM DS_Attr_Conditions WHERE Type = ? AND AttrID = ? AND DictID = ? AND id = ? UNION "
					+ "SELECT Type, MIN(Condition) FROM DS_Attr_Conditions WHERE Type = ? AND AttrID = ? AND DictID = ? AND id = ? UNION "
					+ "SELECT Type, MAX(Condition) FROM DS_Attr_Conditions WHERE Type = ? AND AttrID = ? AND DictID = ? AND id = ? ",
					Integer.valueOf(ATTR_BORDER_MIN), Integer.valueOf(_attrID), Integer.valueOf(_dictID), Integer.valueOf(_id),
					Integer.valueOf(ATTR_BORDER_MAX), Integer.valueOf(_attrID), Integer.valueOf(_dictID), Integer.valueOf(_id),
					Integer.valueOf(ATTR_STRICT_RULE), Integer.valueOf(_attrID), Integer.valueOf(_dictID), Integer.valueOf(_id));
			return res;
		}

		@Override
		protected boolean handleRecord(Cursor query, SQLiteDatabase db) {
			// An aggregate with no matching rows still returns one row with a NULL Type; this
			// check skips it, so the map keeps any earlier value.
			if (!query.isNull(0)) {
				try {					
					int key = query.getInt(0);
					// Condition is read as text; a value that cannot be parsed is logged and
					// skipped.
					double val = Double.parseDouble(query.getString(1));
					_conditions.put(key, val);
				} catch (Exception e) {
					Logger.debug("AttrConditions", "", e);
				}
			}
			return true;
		}
	}

	// Branch of attribute type
	public static final int ATTR_BORDER_MIN = 1000;
	public static final int ATTR_BORDER_MAX = 1001;
	public static final int ATTR_SUM_NOT_LESS = 1003;
	public static final int ATTR_SUM_NOT_MORE = 1004;
	public static final int ATTR_SUM_EQUAL = 1005;
	public static final int ATTR_STRICT_RULE = 1006;
	public static final int AVAILABLE_VALUES_JURPERSON = 1007;
	public static final int ATTR_EXISTENCE_DEPENDENCY = 1008;
	
	public enum AttrConditionErrorType {
		aceOK,
		aceLessThan,
		aceGreaterThan
	}

	private SparseArray<Double> _conditions;
	private AttrConditionsQueryMapper _mapper;

	public AttrConditions(Attribute attr, ProductTreeItem pti) {
		this(attr, pti.objectId());
	}

	public AttrConditions(Attribute attr, ObjId objId) {
		// Room for 5 entries before the array grows.
		_conditions = new SparseArray<Double>(5);
		_mapper = new AttrConditionsQueryMapper();

		// General rows must load before object rows so that the object rows take precedence.
		_mapper.setParams(attr.id(), -1, -1);
		PersistentFacade.getInstance().execQuery(_mapper);

		_mapper.setParams(attr.id(), objId.getDictId(), objId.getId());
		PersistentFacade.getInstance().execQuery(_mapper);
	}

	public void check(double value) throws AttrConditionException {
		boolean strict = false;
		// Strict is true only when a strict-rule row exists and its value is nonzero.
		if (_conditions.indexOfKey(ATTR_STRICT_RULE) >= 0)
			strict = _conditions.get(ATTR_STRICT_RULE) != 0;

		if (_conditions.indexOfKey(ATTR_BORDER_MIN) >= 0) {
			// A value below the lower border, e.g. 3 against 5, throws aceLessThan with both
			// numbers.
			double max = _conditions.get(ATTR_BORDER_MIN);
			if (value < max)
				throw new AttrConditionException(
						AttrConditionErrorType.aceLessThan, value, max, strict);
		}
		// The upper border is checked only after the lower border has passed.
		if (_conditions.indexOfKey(ATTR_BORDER_MAX) >= 0) {
			double min = _conditions.get(ATTR_BORDER_MAX);
			if (value > min)
				throw new AttrConditionException(
						AttrConditionErrorType.aceGreaterThan, value, min,
						strict);
		}
	}

}
