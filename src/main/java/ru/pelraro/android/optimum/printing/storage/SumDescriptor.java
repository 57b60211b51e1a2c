/*
 * Key identifying one sum by its expression, table id and start and end bounds. equals and
 * hashCode both use all four fields, so equal descriptors hash alike, and both need a non-null
 * expression. The setters change those same fields, so a descriptor should not be changed while it
 * is a key in a hash-based collection.
 */
package ru.pelraro.android.optimum.printing.storage;

public class SumDescriptor
{
	private String	_expression	= null;
	private int		_tableId	= 0;
	private int		_start		= 0;
	private int		_end		= 0;
	
	public SumDescriptor(String expr, int tableId, int start, int end)
	{
		_expression	= expr;
		_tableId	= tableId;
		_start		= start;
		_end		= end;
	}

	@Override
	public int hashCode()
	{
		// A plain sum, so table 1 with start 2 and table 2 with start 1 hash alike; equals still
		// tells them apart.
		return _tableId + _start + _end + _expression.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof SumDescriptor)
		{
			SumDescriptor sd = (SumDescriptor)obj;
			if( sd._expression.equals(_expression) &&
				sd._tableId == _tableId &&
				sd._start == _start &&
				sd._end == _end)
				return true;
		}
		return false;
	}
	
	public String getExpression()
	{
		return _expression;
	}
	
	public void setExpression(String expr)
	{
		_expression = expr;
	}
	
	public int getTableId()
	{
		return _tableId;
	}
	
	public void setTableId(int id)
	{
		_tableId = id;
	}
	
	public int getStart()
	{
		return _start;
	}
	
	public void setStart(int start)
	{
		_start = start;
	}
	
	public int getEnd()
	{
		return _end;
	}
	
	public void setEnd(int end)
	{
		_end = end;
	}
}
