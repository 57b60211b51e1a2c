/*
 * Supplies single values that do not depend on a document: the current time or date, the agent van
 * warehouse name, and the first main store name. Any other name yields an empty string value
 * rather than null.
 */
package ru.pelraro.android.optimum.core.print.storage;

import java.util.ArrayList;
import java.util.Calendar;

import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.printing.printing.storage.IStorage;
import ru.pelraro.android.optimum.printing.printing.storage.Other;
import ru.pelraro.android.optimum.printing.printing.storage.Value;

public class OtherStorage implements IStorage {
	private String _warehouse = null;

	@Override
	public Value getValue(String name, Value.Type type) {
		if (name.equals(Other.CurrentTime.name())) {
			Calendar cal = Calendar.getInstance();
			// Formats day.month.two-digit year, then 24-hour hours:minutes:seconds, all from the
			// same Calendar instant.
			String result = String.format("%td.%tm.%ty %tH:%tM:%tS", cal, cal, cal, cal, cal, cal);
			return new Value(Value.Type.String, result);
		} else if (name.equals(Other.CurrentDate.name())) {
			Calendar cal = Calendar.getInstance();
			String result = String.format("%td.%tm.%ty", cal, cal, cal);
			return new Value(Value.Type.String, result);
		} else if (name.equals(Other.TAgentVanName)) {
			return new Value(Value.Type.String, getAgentID());
		} else if (name.equals(Other.MainStoreName)) {
			ArrayList<String> stores = Products.getMainStorages();
			// Falls back to an empty string when no main storages are returned.
			String name1 = stores != null && stores.size() > 0 ? stores.get(0) : new String();
			return new Value(Value.Type.String, name1);
		}
		return new Value(Value.Type.String, new String());
	}

	protected String getAgentID() {
		// Looked up on the first call and then kept for the life of this object.
		if (_warehouse == null)
			_warehouse = Persons.getAgentVanWarehouse().getFullName();

		return _warehouse;
	}
}
