/*
 * Orders persons by a numeric value keyed on person id. The constructor loads these values once,
 * running the given database operation and storing each row's (id, value) pair in a SparseArray.
 * When two values are equal, the comparison falls back to short-name ordering.
 */
package ru.pelraro.android.optimum.logic.clients;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Person;

class CriterialComparator extends ClientComparator {

	private final SparseArray<Double> _values;
	
	CriterialComparator(Sorting sorting, DbOperation operation) {
		super(sorting);
		
		_values = new SparseArray<Double>();
		
		PersistentFacade.getInstance().execQuery(new QueryMapper() {

			@Override
			protected boolean handleRecord(Cursor c, SQLiteDatabase database) {

				// Column 0 is read as the person id and column 1 as the value; a repeated id
				// overwrites the earlier value.
				_values.put(c.getInt(0), c.getDouble(1));
				return true;
			}

			@Override
			protected DbOperation getQuery() {
				return operation;
			}
		});
	}

	@Override
	public int compare(Person lhs, Person rhs) {
		// Persons absent from the query results count as 0.0. For example, a client with no rows
		// ties with one whose value is zero, and the two are then ordered by name.
		double l = _values.get(lhs.id(), Double.valueOf(0.0)).doubleValue();
		double r = _values.get(rhs.id(), Double.valueOf(0.0)).doubleValue();
		
		int result = sorting().direction().compare(l, r);
		
		return result == 0
				? super.compare(lhs, rhs)
				: result;
	}

}
