/*
 * Print storage table that shows the sale actions of one document as rows. The constructor asks
 * SaleActionsManager for the actions once, getRowCount returns how many there are, and getValue
 * maps a field name to a column of the given row. The table argument is not used, and the getValue
 * without a row always returns null.
 */
package ru.pelraro.android.optimum.core.print.storage;

import java.util.List;

import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.IRule;
import ru.pelraro.android.optimum.printing.printing.storage.IStorageTable;
import ru.pelraro.android.optimum.printing.printing.storage.Value;

public class ActionStorage implements IStorageTable {
    protected List<IRule<? extends ConditionObject>> _actions = null;

    public ActionStorage(Document doc) {
        SaleActionsManager manager = SaleActionsManager.create(doc);
        if (manager != null) {
            _actions = manager.getActions();
        }
    }

    @Override
    public Value getValue(String name, Value.Type type, int table, int row) throws IndexOutOfBoundsException {
        // A null action list or a row past the end returns null.
        if (_actions == null || _actions.size() <= row)
            return null;

        if (row >= getRowCount(table)) {
            throw new IndexOutOfBoundsException();
        }

        // Names match ignoring case, so "comment" selects Comment; an unknown name returns null.
        for (Fields field : Fields.values()) {
            String fieldName = field.name();
            if (fieldName.equalsIgnoreCase(name)) {
                return field.value(_actions.get(row));
            }
        }

        return null;
    }

    @Override
    public int getRowCount(int table) {
        return _actions != null ? _actions.size() : 0;
    }

    @Override
    public Value getValue(String name, Value.Type type) {
        return null;
    }

    public enum Fields {
        Comment() {
            // The text is the rule's own name().
            public Value value(IRule<? extends ConditionObject> action) {
                return new Value(Value.Type.String, action.name());
            }
        };

        public abstract Value value(IRule<? extends ConditionObject> action);
    }
}
