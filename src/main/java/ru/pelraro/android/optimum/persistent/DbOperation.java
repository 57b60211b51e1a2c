/*
 * Builds an SQL string piece by piece together with its ordered parameter list, where each '?' in
 * appended text is matched by one value. sql and parameters feed DbMapper's query, and
 * toStringQuery inlines the values into readable text.
 */
package ru.pelraro.android.optimum.persistent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.database.utils.DbQueryHelper;

public class DbOperation {
	
	private String _sql = new String();
	private ArrayList<Object> _values;
	
	
	/**
	 * Text-only form: one null parameter slot is reserved for each '?', to be filled later by
	 * position through setArgument.
	 */
	public DbOperation(String sql) {
		_sql = sql;		
		_values = new ArrayList<Object>();
		
		for (int idx = 0; idx < sql.length(); ++idx) {
			if (sql.charAt(idx) == '?')
				_values.add(null);
		}
	}
	
	public DbOperation(String sql, Object... param) {
		addText(sql, param);
	}

	private int parametersCount(String sql) {
		int count = 0;
		for(int i = 0; i < sql.length(); ++i) {
			if (sql.charAt(i) == '?')
				++count;
		}
		
		return count;
	}
	
	public void addText(String sql) {
		// A null array skips the count check and adds text only.
		addText(sql, (Object[])null);
	}
	
	public void addText(String sql, Object param) {
		// Wraps one value, so the text must contain exactly one '?'; a null value still counts as
		// a parameter.
		addText(sql, new Object[] {param});
	}
	
	public void addText(String sql, Object... param) {
		if (param != null) {
			// Every '?' character in the text is counted; for example, "a = ? AND b = ?" with (1,
			// 2) passes, while (1) throws before anything is appended.
			if (parametersCount(sql) != param.length) {
				throw new IllegalArgumentException("Parameters count mismatch");
			}
			
			if (_values == null) {
				_values = new ArrayList<Object>();
			}		
			_values.addAll(Arrays.asList(param));
		}
		
		_sql += sql;
	}

	@Deprecated
	public void setArgument(int pos, Object value) {
		_values.set(pos, value);
	}
	
	public String sql() {
		return _sql;
	}
	
	public Object[] parameters() {
		Object[] c = new Object[_values.size()];
		_values.toArray(c);
		return c;

	}
	
	/**
	 * Add sql "IN" block.
	 */
	public void addIn(String sql, int[] ids) {
		StringBuilder s = new StringBuilder(sql);
		DbQueryHelper.appendIn(s, ids.length);
		_sql += s.toString();
		if (_values == null) {
			_values = new ArrayList<Object>();
		}
		
		// Ids join the parameters in array order, after any earlier values.
		for (int i : ids) {
			_values.add(i);
		}
	}
	
	public <T> void addIn(String sql, T[] ids) {
		addIn(sql, Arrays.asList(ids));
	}
	
	public void addIn(String sql, Collection<?> ids) {
		StringBuilder s = new StringBuilder(sql);
		DbQueryHelper.appendIn(s, ids);
		_sql += s.toString();
		if (_values == null) {
			_values = new ArrayList<Object>();
		}
		
		_values.addAll(ids);
	}
	
	public String toStringQuery() {
		String full = new String(_sql);
		// Each value replaces the next remaining '?' in order; dates become julianday calls on
		// their DateUtil text, and other values use toString.
		for (Object o : _values) {
			String param = null;
			if (o instanceof Date) {
				param = " julianday(\"" + DateUtil.dbDate((Date)o) + "\") ";
			}
			else
				param = o.toString();
			full = full.replaceFirst("\\?", param);
		}
		return full;
	}
	
}
