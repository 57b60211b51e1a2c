/*
 * Resolves print-form fields against a printable report: its tables, column headers, single
 * values, dates, price list name and caption. Both getValue overloads find the first Fields
 * constant whose name occurs in the field text, parse any text after it as a column index, and
 * call that constant's evaluate. The one-argument form passes -1 for table and line; the tabular
 * form passes a real table and row. getRowCount supplies the row count for the tabular form, and
 * cells are typed by their report column type, with dates turned into text.
 */
package ru.pelraro.android.optimum.printing.storage;

import java.util.Calendar;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;

public class ReportStorage implements IStorageTable 
{
	/**
	 * Queried directly by every evaluate; getRowCount treats null as zero rows.
	 */
	protected IPrintableReport _report			= null;

	
	public ReportStorage(IPrintableReport report)
	{
		_report = report;
	}

	@Override
	public Value getValue(String field, Value.Type type)
	{
		// A null field name matches nothing.
		if (field == null)
			return null;
			
				
		// Matching uses indexOf, so the name may appear anywhere in the field and the text after
		// it is the column. "Header3" selects Header with column 3, and "Header" alone leaves the
		// column at -1.
		for (Fields f : Fields.values())
		{	
			String name = f.name();		
			int index = field.indexOf(name);
			if (index != -1)
			{
				String col = field.substring(index + name.length()).trim();
				int colId = -1;
				if (col.length() > 0)
				{
					try
					{
						colId = Integer.parseInt(col);
					}
					catch(NumberFormatException ex)
					{
						// A non-numeric suffix is logged, the column stays -1, and the constant is
						// still evaluated.
						Logger.warn("Report storage", "Invalid column index format in : %s", field);
					}
				}
				// With table and line both -1, Value and Header return null, so this form serves
				// single values, dates, price list, row count and caption.
				return f.evaluate(_report, -1, -1, colId);
			}
		}		
		
		return null;		
	}
	
	@Override
    public Value getValue(String field, Value.Type type, int table, int line)
		throws IndexOutOfBoundsException
    {
		// -1 means the first table.
		if (table == -1) table =0;
		
		Value result = null;
		for (Fields f : Fields.values())
		{	
			String name = f.name();
			int index = field.indexOf(name);
			if (index != -1)
			{
				String col = field.substring(index + name.length()).trim();
				int colId = -1;
				if (col.length() > 0)
				{
					try
					{
						colId = Integer.parseInt(col);
					}
					catch(NumberFormatException ex)
					{
						Logger.warn("Report storage", "Invalid column index format in : %s", field);
					}
				}
				result = f.evaluate(_report, table, line, colId);
				
				// Only the first matching constant in declaration order is used; with no match the
				// result stays null.
				break;
			}
		}		
		
		return result;
    }

	@Override
	public int getRowCount(int table)
	{
		// Stays 0 for a null report or a table index past the end; -1 counts the first table.
		int result = 0;
		
		if (_report != null)
		{
			if (table == -1)
				table = 0;
			
			if (table < _report.getTableCount())
			{
				IPrintableReportTable reportTable = _report.getTable(table);
				result = reportTable.getRowCount();
			}
		}	
		
		return result;
	}		

	
	// Constants are matched by substring in declaration order, so ValueSingle must precede Value
	public enum Fields
	{
		ValueSingle
		{	
			@Override
            public ru.pelraro.android.optimum.printing.storage.Value evaluate(
                    IPrintableReport report, int table, int line, int col)
            {
				// Only the column reaches the report; table and line are ignored, and a field
				// without digits passes -1.
				return report.getValueSingle(col);	
            }
		},
		Value
		{
			public ru.pelraro.android.optimum.printing.storage.Value 
				evaluate(IPrintableReport report, int table, int line, int col)
				throws IndexOutOfBoundsException
			{
				ru.pelraro.android.optimum.printing.storage.Value res = null;
								
				// Outside a table row there is no cell to read.
				if (line == -1)
				{
					return null;
				}

				// A form table beyond the report's tables is logged and prints as an empty string
				// instead of failing.
				if (table >= report.getTableCount())
				{
					Logger.error("Printing", 
							"Form contains more Tables than Report");
					return new ru.pelraro.android.optimum.printing.storage.Value(ru.pelraro.android.optimum.printing.storage.Value.Type.String, "");
				}

				IPrintableReportTable t= 
						report.getTable(table);
				
				// Likewise, a column past the report table's width is logged and prints empty.
				if (col >= t.getColumnCount())
				{
					Logger.error("Printing", 
							"InForm Table contains more columns than InReport table" );
					return new ru.pelraro.android.optimum.printing.storage.Value(ru.pelraro.android.optimum.printing.storage.Value.Type.String, "");
				}			

				// A row past the end is signalled by an exception rather than an empty value, and
				// it propagates out of getValue.
				if (line >= t.getRowCount())
					throw new IndexOutOfBoundsException();
						
				Object o = t.getCell(line, col);
				
				String r = null;
				ru.pelraro.android.optimum.printing.storage.Value.Type type = ru.pelraro.android.optimum.printing.storage.Value.Type.String;

				// Integer, Float and Currency columns keep the cell's string form but get a
				// numeric Value type, while Boolean and String stay strings. Date columns are
				// formatted only when the cell is a Date; otherwise they fall through to
				// String.valueOf.
				PrintableDataTypes colType = t.getColumnType(col);
				switch (colType)
				{																								
					case TypeBoolean:
					case TypeString:
						type = ru.pelraro.android.optimum.printing.storage.Value.Type.String;
						break;	
					case TypeInteger:
						type = ru.pelraro.android.optimum.printing.storage.Value.Type.Integer;
						break;
					case TypeFloat:
						type = ru.pelraro.android.optimum.printing.storage.Value.Type.Double;
						break;
					case TypeCurrency:
						type = ru.pelraro.android.optimum.printing.storage.Value.Type.Currency;
						break;
					case TypeDateOnly:
						if (o instanceof Date)
							r = ToString.date((Date)o);
						type = ru.pelraro.android.optimum.printing.storage.Value.Type.String;
						break;
					case TypeDateTime:
						if (o instanceof Date)
							r = ToString.dateTimeShort((Date)o);
						type = ru.pelraro.android.optimum.printing.storage.Value.Type.String;
						break;
				}
				
				// String.valueOf turns a null cell into "null".
				if (r == null)
				{
					r = String.valueOf(o);
				}
				
				res = new ru.pelraro.android.optimum.printing.storage.Value(type, r);
				
				return res;
			}
		},
		Header
		{
			public ru.pelraro.android.optimum.printing.storage.Value 
			evaluate(IPrintableReport report, int table, int line, int col)
			{
				ru.pelraro.android.optimum.printing.storage.Value res = null;
								
				// Because this check comes first, a table of -1 never matches it and reaches the
				// null return below.
				if (table >= report.getTableCount())
				{
					Logger.error(	"Printing", 
									"Form contains more Tables than Report");
					return new ru.pelraro.android.optimum.printing.storage.Value(ru.pelraro.android.optimum.printing.storage.Value.Type.String, "");
				}
				if (table == -1)
				{
					return null;
				}

				IPrintableReportTable t= 
						report.getTable(table);
				
				if (col >= t.getColumnCount())
				{
					Logger.error(	"Printing", 
									"InForm Table contains more coluemn than InReport table");
					return new ru.pelraro.android.optimum.printing.storage.Value(ru.pelraro.android.optimum.printing.storage.Value.Type.String,	"");
				}			
						
				String s = t.getColumnHeader(col);
				// A missing header prints as an empty string.
				if (s == null)
				{
					s = new String();
				}
				
				res = new ru.pelraro.android.optimum.printing.storage.Value(ru.pelraro.android.optimum.printing.storage.Value.Type.String, s); 

				return res;				
			}
		},		
		DateStart
		{
			@Override
			public ru.pelraro.android.optimum.printing.storage.Value evaluate(
            	IPrintableReport report, int table, int line, int col)
			{
				// Formatted as a date only, and empty when the report has no start date; DateEnd
				// does the same for the end date.
				Date date = report.getReportStartDate();
				String str = null;
				if (date != null)
				{
					str = ToString.date(date);	
				}
				else
				{
					str = new String();
				}
				
				return new ru.pelraro.android.optimum.printing.storage.Value(ru.pelraro.android.optimum.printing.storage.Value.Type.String, str);
				
			}
		},
		DateEnd
		{
			@Override
			public ru.pelraro.android.optimum.printing.storage.Value evaluate(
            	IPrintableReport report, int table, int line, int col)
			{
				Date date = report.getReportEndDate();
				String str = null;
				if (date != null)
				{
					str = ToString.date(date);
				}
				else
				{
					str = new String();
				}
				
				return new ru.pelraro.android.optimum.printing.storage.Value(ru.pelraro.android.optimum.printing.storage.Value.Type.String, str);
				
			}
		},
		DateNow
		{
			@Override
            public ru.pelraro.android.optimum.printing.storage.Value evaluate(
            	IPrintableReport report, int table, int line, int col) 
            	throws IndexOutOfBoundsException
		    {
				// Current time at evaluation, with date and time; DateOnly formats the same moment
				// as a date only.
				Date now = Calendar.getInstance().getTime();
				String str = ToString.dateTime(now);
				return new ru.pelraro.android.optimum.printing.storage.Value(ru.pelraro.android.optimum.printing.storage.Value.Type.String, str);
		    }
		},
		DateOnly {
			@Override
			public ru.pelraro.android.optimum.printing.storage.Value evaluate(
            	IPrintableReport report, int table, int line, int col) 
            	throws IndexOutOfBoundsException {

				Date now = Calendar.getInstance().getTime();

				String str = ToString.date(now);
				return new ru.pelraro.android.optimum.printing.storage.Value(
						ru.pelraro.android.optimum.printing.storage.Value.Type.String, str);
			}
		},
		PriceList
		{
			@Override public
			ru.pelraro.android.optimum.printing.storage.Value
			evaluate( IPrintableReport report, int table, int line, int col )
			{
				String priceListName = report.getReportPriceListName( );
				return new ru.pelraro.android.optimum.printing.storage.Value(
						ru.pelraro.android.optimum.printing.storage.Value.Type.String,
						priceListName == null ? "" : priceListName );
			}
		},
		RowCount
		{
			@Override
             public ru.pelraro.android.optimum.printing.storage.Value evaluate(
                    IPrintableReport report, int table, int line, int col)
                    throws IndexOutOfBoundsException
            {
			
				// Always counts the first table, whatever table was asked for, and returns the
				// count as decimal text of type String, e.g. "12".
				int rowCount = report.getTable(0).getRowCount( );
				return new ru.pelraro.android.optimum.printing.storage.Value(ru.pelraro.android.optimum.printing.storage.Value.Type.String,  Integer.toString(rowCount));
            }
		},
		Caption {
			@Override
			public ru.pelraro.android.optimum.printing.storage.Value evaluate(
					IPrintableReport report, int table, int line, int col) {

				// A null caption prints empty, as PriceList does for a missing name.
				String str = report.getReportCaption();

				return new ru.pelraro.android.optimum.printing.storage.Value(
						ru.pelraro.android.optimum.printing.storage.Value.Type.String, (str == null) ? "" : str);

			}
		};

		public abstract ru.pelraro.android.optimum.printing.storage.Value evaluate(IPrintableReport report, int table, int line, int col) throws IndexOutOfBoundsException;
	}	
}
