/*
 * Builds a SQL string together with its positional argument values. Text is appended in pieces,
 * and each piece's '?' count must equal the values supplied with it, because arguments bind by
 * position. IN lists are expanded through DbQueryHelper, and their elements are appended as
 * arguments. sql() and parameters() feed DbHelper.query; toStringQuery inlines the values into the
 * text.
 */
package ru.pelraro.android.optimum.database.persistent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.utils.DbQueryHelper;

public class DbOperation
{
	private String _sql = new String();
	private ArrayList<Object> _values;

	/**
	 * Reserves one null slot per '?', so setArgument can fill them by index; "a=? AND b=?" gives
	 * two slots.
	 */
	public DbOperation(String sql)
	{
		_sql = sql;
		_values = new ArrayList<Object>();

		for (int i = 0; i < sql.length(); i++)
		{
			if (sql.charAt(i) == '?')
			{
				_values.add(null);
			}
		}
	}

	public DbOperation(String sql, Object... values)
	{
		// _sql starts empty so addText appends; _values is created there only when values is
		// non-null.
		this.addText(sql, values);
	}

	/**
	 * Returns count of parameters in SQL.
	 * 
	 * @param sql
	 *            Text with the parameters.
	 * 
	 * @return pointed count
	 */
	private int parametersCount(String sql)
	{
		int count = 0;

		for (int i = 0; i < sql.length(); i++)
		{
			// Every '?' character counts, including any inside quoted literals.
			if (sql.charAt(i) == '?')
			{
				count++;
			}
		}

		return count;
	}

	/**
	 * Добавление текста запроса без параметров.
	 * 
	 * @param sql
	 */
	public void addText(String sql)
	{
		// A null array appends the text and leaves the values untouched.
		this.addText(sql, (Object[]) null);
	}

	public void addText(String sql, Object value)
	{
		// Wrapping makes a lone null value count as one argument rather than as "no parameters".
		this.addText(sql, new Object[]
		{ value });
	}

	public void addText(String sql, Object... values)
	{
		if (values != null)
		{
			// "x = ? AND y = ?" with one value throws before anything is appended, leaving the
			// operation unchanged.
			if (parametersCount(sql) != values.length)
			{
				throw new IllegalArgumentException("Parameters count mismatch");
			}

			if (_values == null)
			{
				_values = new ArrayList<Object>();
			}

			_values.addAll(Arrays.asList(values));
		}

		_sql += sql;
	}

	@Deprecated
	public void setArgument(int argNum, Object value)
	{
		// Indexes run from zero across all '?' slots in order.
		_values.set(argNum, value);
	}

	public String sql()
	{
		return _sql;
	}

	public Object[] parameters()
	{
		// Copies into a fresh array, so changes to it do not reach _values.
		Object[] result = new Object[_values.size()];
		_values.toArray(result);
		return result;
	}

	public void addIn(String parameterName, int[] ids)
	{
		StringBuilder build = new StringBuilder(parameterName);
		DbQueryHelper.appendIn(build, ids.length);
		_sql += build.toString();

		if (_values == null)
		{
			_values = new ArrayList<Object>();
		}

		// Ids are boxed to Integer, one argument per '?' emitted by appendIn.
		for (int i : ids)
		{
			_values.add(i);
		}
	}

	public <T> void addIn(String parameterName, T[] objects)
	{
		// Arrays.asList wraps the array and hands it to the Collection overload.
		List<T> list = Arrays.asList(objects);
		this.addIn(parameterName, list);
	}

	public void addIn(String parameterName, Collection<?> collection)
	{
		StringBuilder build = new StringBuilder(parameterName);
		DbQueryHelper.appendIn(build, collection);
		_sql += build.toString();

		if (_values == null)
		{
			_values = new ArrayList<Object>();
		}

		_values.addAll(collection);
	}

	public String toStringQuery()
	{
		String tempSql = new String(_sql);
		// Each value replaces the next '?'. "a = ? AND b = ?" with 5 and "x" gives "a = 5 AND b =
		// x", with strings left unquoted. A null value throws NullPointerException.
		for (Object obj : _values)
		{
			String replacement = "";
			if (obj instanceof Date)
			{
				replacement = " julianday(\"" + DateUtils.dbDate((Date) obj)
						+ "\") ";
			}
			else
				replacement = obj.toString();
			// quoteReplacement stops '$' or '\' in a value being read as a group reference.
			tempSql = tempSql.replaceFirst("\\?", Matcher.quoteReplacement(replacement));
		}
		return tempSql;

	}

}
