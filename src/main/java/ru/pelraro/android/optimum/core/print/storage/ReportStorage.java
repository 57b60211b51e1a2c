/*
 * Exposes an IPrintableReport to print forms. A field name selects a Fields constant by substring
 * and may end in a column number; the constant then reads a scalar, a header or a table cell from
 * the report. The single-value getValue passes table and row as -1, so only report-level fields
 * answer there. The table-aware overload and getRowCount let the printing engine walk the rows of
 * a given table, treating table -1 as table 0. Cells become Values typed by their column type,
 * with dates formatted to text.
 */
package ru.pelraro.android.optimum.core.print.storage;

import java.util.Calendar;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.printing.printing.storage.IStorageTable;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.printing.storage.Value.Type;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;

public class ReportStorage implements IStorageTable {
	
	protected IPrintableReport _report = null;
	
	public ReportStorage(IPrintableReport report)
	{
		_report = report;
	}
	
	@Override
	public Value getValue(String fieldName, Type type) {
		if (fieldName == null) {
			return null;
		}
		// The first constant whose name occurs anywhere in the field name wins, so ValueSingle
		// must stay before Value or "ValueSingle2" would be read as a cell. The rest of the name
		// after the match is the column: "Value3" gives column 3, and "Header" gives -1.
		for (Fields field: Fields.values()) {
			String searchStr = field.name();
			int pos = fieldName.indexOf(searchStr);
			if (pos != -1) {
				String fieldNum = fieldName.substring(pos + searchStr.length()).trim();
				int column = -1;
				if (fieldNum.length() > 0) {
					try {
						column = Integer.parseInt(fieldNum);
					} catch (NumberFormatException e) {
						Logger.warn("Report storage", "Invalid column index format in : %s", fieldName);
					}
				}
				// A malformed suffix is only logged, and evaluation still runs with column -1.
				// Table and row of -1 make Value and Header return null here.
				return field.evaluate(_report, -1, -1, column);
			}
		}
		return null;
	}

	@Override
	public Value getValue(String fieldName, Type type, int table, int row)
			throws IndexOutOfBoundsException {
		// Table -1 means the form named no table, and it is read as the first one.
		if (table == -1) {
			table = 0;
		}
		for (Fields field: Fields.values()) {
			String searchStr = field.name();
			int pos = fieldName.indexOf(searchStr);
			if (pos != -1) {
				String fieldNum = fieldName.substring(pos + searchStr.length()).trim();
				int column = -1;
				if (fieldNum.length() > 0) {
					try {
						column = Integer.parseInt(fieldNum);
					} catch (NumberFormatException e) {
						Logger.warn("Report storage", "Invalid column index format in : %s", fieldName);
					}
				}
				return field.evaluate(_report, table, row, column);
			}
		}
		return null;
	}

	@Override
	public int getRowCount(int table) {
		if (_report != null) {
			if (table == -1) {
				table = 0;
			}
			// A missing report, or a table index past the report's tables, gives zero rows.
			if (table < _report.getTableCount()) {
				return _report.getTable(table).getRowCount();
			}
		}
		return 0;
	}
	
	public enum Fields {
		ValueSingle {
			@Override
			public Value evaluate(IPrintableReport report, int table, int row, int column) {
				return report.getValueSingle(column);
			}
		}, Value {
			@Override
			public Value evaluate(IPrintableReport report, int table, int row, int column) {
				// A cell needs a row, and the single-value lookup passes -1, so it gets null.
				if (row == -1) {
					return null;
				}
				// A form asking for more tables or columns than the report has prints an empty
				// string. A row past the end instead throws IndexOutOfBoundsException to the
				// caller.
				if (table >= report.getTableCount()) {
					Logger.error("Printing", "Form contains more Tables than Report");
					return new Value(Type.String, "");
				}
				IPrintableReportTable reportTable = report.getTable(table);
				if (column >= reportTable.getColumnCount()) {
					Logger.error("Printing", "InForm Table contains more columns than InReport table");
					return new Value(Type.String, "");
				}
				if (row >= reportTable.getRowCount()) {
					throw new IndexOutOfBoundsException();
				}
				Object object = reportTable.getCell(row, column);
				String text = null;
				Type type = Type.String;
				PrintableDataTypes colType = reportTable.getColumnType(column);
				// Date columns become formatted text, with a null cell printed as "". Other column
				// types only choose the Value type; TypeInteger falls into default, which just
				// breaks.
				switch (colType) {
				case TypeDateOnly:
					if (object == null) {
						text = "";
					} else if (object instanceof Date) {
						text = ToString.date((Date)object);
					}
					type = Type.String;
					break;
				case TypeDateTime:
					if (object == null) {
						text = "";
					} else if (object instanceof Date) {
						text = ToString.dateTimeShort((Date)object);
					}
					type = Type.String;
					break;
				case TypeBoolean:
				case TypeString:
					type = Type.String;
					break;
				case TypeFloat:
					type = Type.Double;
					break;
				case TypeCurrency:
					type = Type.Currency;
					break;
				case TypeInteger:
					type = Type.Integer;
				default:
					break;

				}

				// Non-date cells, and dates held as non-Date objects, are turned into text here,
				// e.g. a TypeCurrency cell 12.5 becomes Value(Currency, "12.5"). A null non-date
				// cell leaves the text null.
				if (text == null && object != null) {
					text = String.valueOf(object);
				}

				return new Value(type, text);
			}
		}, Header {
			@Override
			public Value evaluate(IPrintableReport report, int table, int row, int column) {
				// The table bound is checked first. -1 is below any table count, so it reaches the
				// next check and returns null for the single-value lookup. A missing header prints
				// as empty.
				if (table >= report.getTableCount()) {
					Logger.error("Printing", "Form contains more Tables than Report");
					return new Value(Type.String, "");
				}
				if (table == -1) {
					return null;
				}
				IPrintableReportTable reportTable = report.getTable(table);
				if (column >= reportTable.getColumnCount()) {
					Logger.error("Printing", "InForm Table contains more coluemn than InReport table");
					return new Value(Type.String, "");
				}
				String header = reportTable.getColumnHeader(column);
				if (header == null) {
					header = new String();
				}
				return new Value(Type.String, header);
			}
		}, DateStart {
			@Override
			public Value evaluate(IPrintableReport report, int table, int row, int column) {
				Date date = report.getReportStartDate();
				String text = date != null ? ToString.date(date) : new String();
				return new Value(Type.String, text);
			}
		}, DateEnd {
			@Override
			public Value evaluate(IPrintableReport report, int table, int row, int column) {
				Date date = report.getReportEndDate();
				String text = date != null ? ToString.date(date) : new String();
				return new Value(Type.String, text);
			}
		}, DateNow {
			// Gives the current device time with date and time; DateOnly below gives only the
			// date.
			@Override
			public Value evaluate(IPrintableReport report, int table, int row, int column) throws IndexOutOfBoundsException {
				Date date = Calendar.getInstance().getTime();
				String text = ToString.dateTime(date);
				return new Value(Type.String, text);
			}
		}, DateOnly {
			@Override
			public Value evaluate(IPrintableReport report, int table, int row, int column) throws IndexOutOfBoundsException {
				Date date = Calendar.getInstance().getTime();
				String text = ToString.date(date);
				return new Value(Type.String, text);
			}
		}, PriceList {
			@Override
			public Value evaluate(IPrintableReport report, int table, int row, int column) {
				String text = report.getReportPriceListName();
				if (text == null) {
					text = "";
				}
				return new Value(Type.String, text);
			}
		}, RowCount {
			// Always counts the rows of the first table, whatever table the form is in.
			@Override
			public Value evaluate(IPrintableReport report, int table, int row, int column) {
				int count = report.getTable(0).getRowCount();
				String text = Integer.toString(count);
				return new Value(Type.String, text);
			}
		}, Caption {
			@Override
			public Value evaluate(IPrintableReport report, int table, int row, int column) {
				String text = report.getReportCaption();
				if (text == null) {
					text = "";
				}
				return new Value(Type.String, text);
			}
		};
		
		/**
		 * Table and row are -1 from the single-value lookup, and column is -1 when the name
		 * carries no number.
		 */
		public abstract Value evaluate(IPrintableReport report, int table, int row, int column) throws IndexOutOfBoundsException;
	}

}
