/*
 * Exposes the sale-action rules that SaleActionsManager finds for a document as the rows of a
 * table. A key picks a column from Fields, and a row index picks the rule.
 */
package ru.pelraro.android.optimum.printing.storage;

import java.util.List;

import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.IRule;

public class ActionStorage implements IStorageTable {

	/**
	 * Each constant is one column; the key is matched case-insensitively against the constant's
	 * name.
	 */
	public enum Fields {
		Comment {
			@Override
			public Value value(IRule<? extends ConditionObject> action) {
				return new Value(Value.Type.String, action.name());
			}
		};

		public abstract Value value(IRule<? extends ConditionObject> action);
	}

	protected List<IRule<? extends ConditionObject>> _actions = null;

	public ActionStorage(Document doc) {
		SaleActionsManager sam = SaleActionsManager.create(doc);
		// When no manager is created, _actions stays null and the table reports zero rows.
		if (sam != null) {			
			_actions = sam.getActions();
		}
	}

	/**
	 * Single-value lookups are not supported here; this always returns null.
	 */
	@Override
	public Value getValue(String key, Value.Type type) {
		return null;
	}

	@Override
	public Value getValue(String key, Value.Type type, int tableId, int row)
			throws IndexOutOfBoundsException {
		Value result = null;
		// No actions, or a row at or past the list size, gives null. An unknown key also leaves
		// the result null.
		if (_actions != null && _actions.size() > row) {

			if (row >= getRowCount(tableId)) {
				throw new IndexOutOfBoundsException();
			}

			for (Fields item : Fields.values()) {
				if (item.name().equalsIgnoreCase(key)) {
					result = item.value(_actions.get(row));
					break;
				}
			}
		}
		return result;
	}

	@Override
	public int getRowCount(int tableId) {
		// The table id is ignored, so every id reports the same single list of actions.
		return (_actions != null) ? _actions.size() : 0;
	}
}
