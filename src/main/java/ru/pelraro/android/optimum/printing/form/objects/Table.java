/*
 * Parses one table block of a print template (the `#TABLE` line, header lines, a `#BODY` row with
 * optional page-end lines, `#ENDBODY`, table-end lines and `#ENDTABLE`) and prints it record by
 * record across pages. The constructor derives column widths from the `COLUMN_DELIMETER`
 * positions, widens columns to the stretch spec, and rewrites the header, page end and table end
 * to match. Printing shares the state `_row`, `_index` and `_indexFirst`: `hasMoreRows` prepares
 * the first record, and each `printRow` writes the prepared record and then prepares the next.
 * Page ends and the table end are rebuilt on each call, so their `Function` totals cover the
 * records counted so far. `reset` rewinds the record counters so the same layout can be printed
 * again.
 */
package ru.pelraro.android.optimum.printing.form.objects;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.printing.form.IForm;
import ru.pelraro.android.optimum.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.form.Page;
import ru.pelraro.android.optimum.printing.form.PrintResult;
import ru.pelraro.android.optimum.printing.storage.Value;
import ru.pelraro.android.optimum.printing.storage.Variable;
import ru.pelraro.android.optimum.printing.storage.VariableStorage;
import ru.pelraro.android.optimum.printing.utils.ArrayUtils;

public class Table implements IBlock{


	/**
	 * Marks an expression inside a cell; `isDataRow` and the footer code treat text starting with
	 * this character as something to evaluate.
	 */
	public static final char VAR_START = '$';

	/**
	 * Horizontal border character; `expandRow` extends it when a column is widened, and page ends
	 * and `GRID` separators are drawn with it.
	 */
	public static final char ROW_DELIMETER = 0x2500;

	/**
	 * Cell separator; every column width is the distance between two consecutive occurrences of
	 * this character, minus one.
	 */
	public static final char COLUMN_DELIMETER = 0x2502;

	/**
	 * Junction characters. A line holding any of them is a border line to `isDataRow`, and
	 * `expandRow` widens the line just before one of them.
	 */
	public static final char CROSS = 0x253C;
	public static final char CROSS_TOP = 0x2534;
	public static final char CROSS_BOTTOM = 0x252C;
	public static final char CROSS_LEFT = 0x2524;
	public static final char CROSS_RIGHT = 0x251C;
	
	public static final char CORNER_TLEFT = 0x250C;
	public static final char CORNER_TRIGHT = 0x2510;
	public static final char CORNER_BLEFT = 0x2514;
	public static final char CORNER_BRIGHT = 0x2518;

	public static final char DIRECTIVE_START = '#';

	public static final char WHITE_SPACE = ' ';
	
	/**
	 * A body cell holding this text, in any letter case, prints the 1-based record number instead
	 * of an evaluated expression.
	 */
	protected static final String TABLE_ROW_NUMBER = DIRECTIVE_START + "N";

	public static final String TABLE_START = DIRECTIVE_START + "TABLE";

	public static final String TABLE_END = DIRECTIVE_START + "ENDTABLE";

	/**
	 * The longer alternatives come first, because the regex tries them in order and `#BODY` would
	 * otherwise match the start of `#BODYOBJATTR`, leaving `OBJATTR` in the next group.
	 */
	protected static final String TABLE_BODY = "(?:(?:#BODYOBJATTR)|(?:#BODYOBJDETAIL)|(?:#BODY))";

	protected static final String TABLE_BODY_END = DIRECTIVE_START + "ENDBODY";

	/**
	 * Lazily matches from indentation before `#TABLE` up to the first `#ENDTABLE`, and also takes
	 * the trailing blanks and one line break; group 1 is the inner text.
	 */
	private static final Pattern PATTER = Pattern.compile("[\t\u0020]*" +
			TABLE_START + "([\\s\\S]*?)" + TABLE_END + "([\t\u0020]*\r{0,1}\n{1})?");


    public static Pattern getPattern() {
        return PATTER;
    }
	/**
	 * Chosen by the word after the stretch spec on the `#TABLE` line; anything other than exactly
	 * `GRID` or `SPACE` leaves `NONE`.
	 */
	protected RowDelimiter _rowDelimiter = RowDelimiter.NONE;
	
	/**
	 * Template lines between the `#TABLE` line and the body tag; `processHeader` fills in their
	 * `$` variables once, at construction.
	 */
	protected String[] _header = null;
	/**
	 * Width of each column in characters, without delimiters. It is first taken from the header,
	 * then replaced by the body row's widths, then grown by the stretch spec.
	 */
	protected Integer[] _rowLength = null;
	/**
	 * Expression text of each body column in order, or null for a blank cell; the array is
	 * parallel to `_rowLength`.
	 */
	protected String[] _rowVariables = null;
	/**
	 * Output lines of the record that printRow writes next; one record can span several lines when
	 * values wrap or a separator line is added.
	 */
	protected String[] _row = new String[1];
	/**
	 * Lines printed when a page breaks: the body lines after the first, or a bottom border built
	 * by `generatePageEnd`.
	 */
	protected String[] _pageEnd = null;
	/**
	 * Lines between `#ENDBODY` and `#ENDTABLE`, printed once after the last record.
	 */
	protected String[] _end = null;
	/**
	 * Count of records prepared so far. It is also the record index passed to
	 * `evaluateExpression`, so it is one ahead of the last printed record while a record waits in
	 * `_row`.
	 */
	protected int _index = 0;
	/**
	 * Starting index for per-page sums and page-end counts; `printHeader` sets it to the record
	 * that is prepared but not yet printed.
	 */
	protected int _indexFirst = 0; //Номер первой строки таблицы на странице
	protected boolean _hasMoreRows = true;

	protected VariableStorage _storage = null;

	protected IForm _form = null;

	/**
	 * Number written after `#TABLE`; it stays 0 when absent or unparseable, and it selects the
	 * data set for evaluation and sums.
	 */
	private int _tableId = 0;

	/**
	 * `NONE` puts records back to back, `GRID` puts a ruled line with crosses between them, and
	 * `SPACE` puts an empty bordered line between them.
	 */
	public enum RowDelimiter {
		NONE,
		GRID,
		SPACE
	}

	/**
	 * Aggregates usable in footers. Each one sums over the whole table with `getSumAll`, or over
	 * one page from `firstRowIndex` to `firstRowIndex + rowCount` with `getSum`, and converts the
	 * result to its target `Value` type when it differs.
	 */
	public enum Function {

		Sum("#SUM") {

			@Override
			public Value evaluate(IForm form, VariableStorage storage, String name, int tableId, int firstRowIndex, int rowCount) {
				Value result = storage.getSumAll(form, name, tableId);

				if (result.getType() != Value.Type.Integer) {
					result = new Value(Value.Type.Integer, result.getInteger());
				}

				return result;
			}
		},

		/**
		 * Sum integer values.
		 */
		IntegerSum("#SUMI") {

			@Override
			public Value evaluate(IForm form, VariableStorage storage, String name, int tableId, int firstRowIndex, int rowCount) {
				Value result = storage.getSumAll(form, name, tableId);

				if (result.getType() != Value.Type.Integer) {
					result = new Value(Value.Type.Integer, result.getInteger());
				}

				return result;
			}
		},

		/**
		 * Sum double values.
		 */
		DoubleSum("#SUMD") {

			@Override
			public Value evaluate(IForm form, VariableStorage storage, String name, int tableId, int firstRowIndex, int rowCount) {
				Value result = storage.getSumAll(form, name, tableId);

				if (result.getType() != Value.Type.Double) {
					result = new Value(Value.Type.Double, result.getDouble());
				}

				return result;
			}
		},

		/**
		 * Sum currency values.
		 */
		CurrencySum("#SUMM") {

			@Override
			public Value evaluate(IForm form, VariableStorage storage, String name, int tableId, int firstRowIndex, int rowCount) {
				Value result = storage.getSumAll(form, name, tableId);

				if (result.getType() != Value.Type.Currency) {
					result = new Value(Value.Type.Currency, result.getDouble());
				}

				return result;
			}
		},

		/**
		 * Sum integer values at page.
		 */
		IntegerSumPerPage("#SUMI_P") {

			@Override
			public Value evaluate(IForm form, VariableStorage storage, String name, int tableId, int firstRowIndex, int rowCount) {
				// For example, with first index 10 and count 5, the range handed to storage is 10
				// to 15.
				Value result = storage.getSum(form, name.toString(), tableId, firstRowIndex, firstRowIndex + rowCount);

				if (result.getType() != Value.Type.Integer) {
					result = new Value(Value.Type.Integer, result.getInteger());
				}

				return result;
			}
		},

		/**
		 * Sum double values at page.
		 */
		DoubleSumPerPage("#SUMD_P") {

			@Override
			public Value evaluate(IForm form, VariableStorage storage, String name, int tableId, int firstRowIndex, int rowCount) {
				Value result = storage.getSum(form, name, tableId, firstRowIndex, firstRowIndex + rowCount);

				if (result.getType() != Value.Type.Double) {
					result = new Value(Value.Type.Double, result.getDouble());
				}

				return result;
			}
		},

		/**
		 * Sum currency values at page.
		 */
		CurrencySumPerPage("#SUMM_P") {

			@Override
			public Value evaluate(IForm form, VariableStorage storage, String name, int tableId, int firstRowIndex, int rowCount) {
				Value result = storage.getSum(form, name, tableId, firstRowIndex, firstRowIndex + rowCount);

				if (result.getType() != Value.Type.Currency) {
					result = new Value(Value.Type.Currency, result.getDouble());
				}

				return result;
			}
		},

		/**
		 * Sum quantity values.
		 */
		QuantitySumPerPage("#SUMQ") {

			@Override
			public Value evaluate(IForm form, VariableStorage storage, String name, int tableId, int firstRowIndex, int rowCount) {
				Value result = storage.getSumAll(form, name, tableId);

				if (result.getType() != Value.Type.Quantity) {
					result = new Value(Value.Type.Quantity, result.getDouble());
				}

				return result;
			}
		},

		/**
		 * Sum quantity values.
		 */
		QuantitySum("#SUMQ_P") {

			@Override
			public Value evaluate(IForm form, VariableStorage storage, String name, int tableId, int firstRowIndex, int rowCount) {
				Value result = storage.getSum(form, name, tableId, firstRowIndex, firstRowIndex + rowCount);

				if (result.getType() != Value.Type.Quantity) {
					result = new Value(Value.Type.Quantity, result.getDouble());
				}

				return result;
			}
		},

		/**
		 * Get the number of rows at page.
		 */
		RowsCountPerPage("#PAGECOUNTN") {

			@Override
			public Value evaluate(IForm form, VariableStorage storage, String name, int tableId, int firstRowIndex, int rowCount) {
				// Reads no storage; it returns the page record count the caller passes in.
				return new Value(Value.Type.Integer, rowCount);
			}
		};

		/**
		 * Matched exactly, including case, against a footer cell or a `#NAME(...)` token.
		 */
		public final String tag;

		private Function(String tag) {
			this.tag = tag;
		}

		public abstract Value evaluate(IForm form, VariableStorage storage, String name, int tableId, int firstRowIndex, int rowCount);

	}

	/**
	 * Конструктор для обработки шаблона для печати таблицы.
	 * @param template - шаблон с данными о заголовке/теле/завершении таблицы.
	 * @param lineWidth - кол-во символов, помещающееся на строке при таком шрифте.
	 * @param storage - хранилище переменных шаблона.
	 * @param form - обработчик вывода переменных заданных шаблоном.
	 */
	public Table(String template, int lineWidth, VariableStorage storage, IForm form) {
		_storage = storage;
		_form = form;
		Pattern p = null;
		Matcher m = null;
		String strStretch = null;

		// Group 1 is the optional table id, group 2 the stretch spec (digits, braces, semicolons,
		// whitespace), group 3 the delimiter word, and group 4 the header text up to the body tag.
		p = Pattern.compile("[\t\u0020]*" + TABLE_START + "([0-9 ]+)?([{}0-9;\\s]*)?([a-zA-Z]*)?([\\s\\S]*)"
				+ TABLE_BODY + "([\t\u0020]*\r{0,1}\n{1})?");
		m = p.matcher(template);

		// Without a body tag, the header instead runs up to `#ENDTABLE`.
		if(!m.find())
		{
			p = Pattern.compile("[\t\u0020]*" + TABLE_START + "([0-9 ]+)?([{}0-9;\\s]*)?([a-zA-Z]*)?([\\s\\S]*)"
					+ TABLE_END + "([\t\u0020]*\r{0,1}\n{1})?");
			m = p.matcher(template);
		}
		
		// `find(0)` resets the matcher, so it works both for the matcher already searched above
		// and for the fresh fallback one.
		if (m.find(0))
		{
		    final String tableIdLabel = m.group(1);
		    if (tableIdLabel != null)
		    {
		        final String tableIdTrimmed = tableIdLabel.trim();
		        if (tableIdTrimmed.length() > 0)
		        {
		            try
		            {
		                // A label such as "1 2" survives the trim but fails to parse; that case is
		                // logged and the id stays 0.
		                this._tableId = Integer.parseInt(tableIdTrimmed);
		            }
		            catch(NumberFormatException e)
		            {
		                Logger.error("Printing", "Table Id could not be parsed! Id = %s", tableIdTrimmed);
		            }
		        }
		    }
			strStretch = m.group(2);
			String strHeader = m.group(4);
			// Splits on LF or CRLF.
			_header = strHeader.split("\r{0,1}\n{1}");

			// Gives header-based widths, which stay in use if no body section is found.
			calculateColumnsFromHeader();
			
			String strRowDelimiter = m.group(3);

			if (strRowDelimiter != null) {
				strRowDelimiter = strRowDelimiter.trim();
				if (strRowDelimiter.equals(RowDelimiter.GRID.name())) {
					_rowDelimiter = RowDelimiter.GRID;
				} else if (strRowDelimiter.equals(RowDelimiter.SPACE.name())) {
					_rowDelimiter = RowDelimiter.SPACE;
				}
			}


			//Обрабатываем случай, когда строка заголовка содержит часть строки тела,
			//Например, итоговые значения в строке.
			int footerPieceLength = 0;

			// Text to the right of a header line's last column delimiter (for example a totals
			// caption) sits outside the columns. Its longest such piece, among lines whose last
			// delimiter is no further left, is removed from the width available for stretching.
			if(_header != null)
			{
				if(_header.length > 1)
				{
					//Логично предположить, что правая граница таблицы проходит с
					//максимальным смещением вправо.
					int index = 0;

					int cornerIndex = 0;
					int cornerRight = 0;

					for (String aHeader : _header) {
						// For a 40-character line whose last delimiter is at index 29,
						// `cornerRight` is 10; with a `lineWidth` of 80, the stretch target
						// becomes 70.
						index = aHeader.lastIndexOf(0x2502);
						cornerRight = aHeader.length() - index - 1;
						if (cornerRight > footerPieceLength && index >= cornerIndex) {
							footerPieceLength = cornerRight;
							cornerIndex = index;
						}
					}

					if(footerPieceLength > 0)
					{
						lineWidth -= footerPieceLength;
					}
				}
			}

		}

		// Group 1 swallows the rest of the body tag line, and group 2 holds the body lines up to
		// `#ENDBODY`.
		p = Pattern.compile("[\t\u0020]*" + TABLE_BODY + "(.*\r{0,1}\n{1})?([\\s\\S]*)"
				+ TABLE_BODY_END + "([\t\u0020]*\r{0,1}\n{1})?");
		m = p.matcher(template);
		if(m.find())
		{
			String strBody = m.group(2);
			String[] arrBody = strBody.split("\r{0,1}\n{1}");
			// The first body line is the record template; its cells replace the header widths and
			// supply the column expressions.
			processRow(arrBody[0]);

			int num = arrBody.length - 1;
			if(num > 0)
			{
			    final String[] arrStrings = new String[num];
				for(int i = 1; i < arrBody.length; ++i)
				{
					arrStrings[i-1] = arrBody[i];
				}
				this._pageEnd = arrStrings;
			}
			else
			{
				// With no explicit page-end lines, a bottom border is derived from the record's
				// column layout.
				char[] rowMask = buildRowMask();
				_pageEnd = generatePageEnd(rowMask);
			}
		}

		// Group 2 is the text between the `#ENDBODY` line and `#ENDTABLE`.
		p = Pattern.compile("[\t\u0020]*"+ TABLE_BODY_END + "(.*\r{0,1}\n{1})?([\\s\\S]*)" + TABLE_END
			+ "([\t\u0020]*\r{0,1}\n{1})?");
		m = p.matcher(template);
		if(m.find())
		{
			String strTableEnd = m.group(2);
			processEnd(strTableEnd);
		}
		
		// Stretching runs last, because `expandColumn` widens `_header`, `_pageEnd` and `_end` in
		// step with `_rowLength`, so all of them must already be set.
		if(strStretch != null)
		{
			processStretch(strStretch, lineWidth);
		}
		
		// Header values are fitted into their placeholders after the widths are final, evaluated
		// with record index 0.
		processHeader();
	}

	
	/**
	 * Генерирует завершение страницы в зависимости от разметки строки, указанной для тела таблицы.
	 * Предполагает, что граница таблицы показана соответствующими символами графики, такими как
	 * CORNER_BLEFT, CROSS_TOP и другие.
	 * 
	 * @param rowMask - разметка тела таблицы на строки, отрисованная специальными символами.
	 * @return строки завершения страницы или null, если разметка пуста.
	 */
	private String[] generatePageEnd(char[] rowMask) {
		// For the mask `COLUMN_DELIMETER`, space, space, `COLUMN_DELIMETER`, space,
		// `COLUMN_DELIMETER`, the result is `CORNER_BLEFT`, two `ROW_DELIMETER`, `CROSS_TOP`,
		// `ROW_DELIMETER`, `CORNER_BRIGHT`.
		String[] result = null;
		
		if (rowMask != null && rowMask.length > 0) {
			StringBuilder str = new StringBuilder(new String(rowMask));

			// The corners are placed before the loop, so the loop sees them as neither delimiter
			// nor space and leaves them in place.
			int startIndex = str.indexOf(String.valueOf(COLUMN_DELIMETER));
			int endIndex = str.lastIndexOf(String.valueOf(COLUMN_DELIMETER));

			if (startIndex != -1 && endIndex != -1) {
				if (startIndex != -1) {
					str.setCharAt(startIndex, CORNER_BLEFT);
				}
				if (endIndex != -1) {
					str.setCharAt(endIndex, CORNER_BRIGHT);
				}

				for (int i = startIndex; i < endIndex; ++i) {
					char ch = str.charAt(i);
					if (ch == COLUMN_DELIMETER) {
						str.setCharAt(i, CROSS_TOP);
					} else if (ch == WHITE_SPACE) {
						str.setCharAt(i, ROW_DELIMETER);
					}
				}
			}

			result = new String[] { str.toString() };
		}

		return result;
	}

	private Value resolveVariableName(String name, Value.Type type)
		throws IndexOutOfBoundsException{
		// When the form cannot resolve the name, the name itself is returned as a String value, so
		// callers always get a non-null Value.
		Value varName = _form.resolveVariable(name, type);
		if(varName == null)
			varName = new Value(Value.Type.String, name);
		return varName;
	}

	/**
	 * Возвращает символьную длину строки по сумме
	 * ширин всех колонок + разделителей ячеек
	 * 
	 * @return длина строки в символах.
	 */
	private int getRowLength()
	{
		int result = 1;	// reason: initial delimiter
		
		// Widths 3 and 5 give 1 + 4 + 6 = 11 characters.
		for(Integer length : this._rowLength)
		{
			result += length + 1; // reason: + delimiter
		}
		
		return result;
	}
	
	private void processStretch(String stretch, int lineWidth) {
		if (stretch != null)
		{
			// One `N;` entry per column, taken in order. Matching stops once every column has an
			// entry, so extra entries are ignored.
			String strRegexp = "[\\s]*([0-9]*);";
			final Pattern p = Pattern.compile(strRegexp);
			Matcher m = p.matcher(stretch);
			int colIndex = 0;
			int index = 0;

			final List<Integer> expandingVariableColumns = new ArrayList<Integer>();

			while(m.find(index) && colIndex < _rowLength.length)
			{
				int reqstedColumnWidth = -1;

				try
				{
					reqstedColumnWidth = Integer.parseInt(m.group(1).trim());
				}
				catch(Exception ex) {

				}

				// `expandColumn` only grows a column, so a requested width below the current one
				// has no effect.
				if (reqstedColumnWidth > 0) // consider positive integers as required sizes
				{
					expandColumn(colIndex, reqstedColumnWidth);
				}
				else if (reqstedColumnWidth == 0) // consider zeros as empty spaces to fill; process them later
				{
					// An empty entry such as `;` fails to parse and stays -1, which leaves that
					// column untouched.
					expandingVariableColumns.add(colIndex);
				}

				index = m.end();
				colIndex++;
			}

			// distribute the free space among the columns marked with zero
			int currentRowWidth = getRowLength();

			// Example: a `lineWidth` of 40 with widths 10, 5, 5 after fixed entries gives a row
			// length of 23; two zero columns with 17 left get 8 each, and the loop below adds the
			// last character to the first one.
			int spaceLeft = lineWidth - currentRowWidth;
			int columnsToExpand = expandingVariableColumns.size();

			if ( columnsToExpand > 0 && spaceLeft > 0 )
			{
				// Integer division leaves up to `columnsToExpand - 1` characters, which the next
				// loop hands out one per column from the first.
				int propertionalSpaceLeft = spaceLeft / columnsToExpand;

				for (int i = 0; i < columnsToExpand; ++i)
				{
					addColumnWidth(expandingVariableColumns.get(i), propertionalSpaceLeft);
				}
			}

			// fill the rest space left with additional symbols
			for (int i = 0; i < columnsToExpand; ++i)
			{
				if (getRowLength() < lineWidth)
				{
					addColumnWidth(expandingVariableColumns.get(i), 1);
				}
				else
				{
					break;
				}
			}
		}
	}

	/**
	 * Увеличение ширины заданной колонки на заданное количество символов.
	 */
	private void addColumnWidth(int index, int width)
	{
		expandColumn(index, this._rowLength[index] + width);
	}

	/**
	 * Расширить ширину заданной колонки до size символов.
	 */
	private void expandColumn(int index, int size)
	{
		if(_rowLength != null) {
			// Shrinking is never done; `dif` of zero or less leaves everything unchanged.
			int dif = size - _rowLength[index];

			if (dif > 0) {
				// The insert position is the column's current right edge. It is computed before
				// `_rowLength` is updated, because `getColumnStart` reads the earlier widths. With
				// widths 3 and 4, column 1 starts at 5, so insertion happens at 9.
				int expandOn = getColumnStart(index) + _rowLength[index];

				if(_header != null)
				{
					// Header lines above the first one containing `ROW_DELIMETER` are left alone.
					// If no line contains it, `headerStart` stays 0 and every line is widened.
					int headerStart = 0;

					String rowDelimiter = String.valueOf(ROW_DELIMETER);

					for(int i = 0; i < _header.length; ++i)
					{
						String hat = _header[i];
						if(hat.contains(rowDelimiter))
						{
							headerStart = i;
							break;
						}
					}

					for(int i = headerStart; i < _header.length; ++i)
					{
						String hat = _header[i];
						hat = expandRow(hat, expandOn, dif);

						_header[i] = hat;
					}//for
				}

				// The width is updated only after the header is widened, and before the footer
				// lines that follow it are widened.
				_rowLength[index] += dif;

				if (_pageEnd != null) {
					for (int i = 0; i < _pageEnd.length; ++i) {
						String end = _pageEnd[i];
						end = expandRow(end, expandOn, dif);

						_pageEnd[i] = end;
					}//for
				}

				if (_end != null) {
					for (int i = 0; i < _end.length; ++i) {
						String end = _end[i];
						end = expandRow(end, expandOn, dif);

						_end[i] = end;
					}//for
				}
			}//if
		}//if
	}//expandColumn

	private boolean isCrossOrCorner(char ch)
	{
		boolean result = false;

		// The nine junction and corner characters; both border detection and widening rely on this
		// set.
		char[] chars = {CROSS, CROSS_LEFT, CROSS_RIGHT, CROSS_TOP, CROSS_BOTTOM, CORNER_BLEFT,
		CORNER_BRIGHT, CORNER_TLEFT, CORNER_TRIGHT};

		for(char currChar : chars)
		{
			if(currChar == ch)
			{
				result = true;
				break;
			}
		}

		return result;
	}

	private String expandRow(String row, int index, int on)
	{
		if(on > 0)
		{
			StringBuilder str = new StringBuilder(row);

			// Scans from the given position to the first border or space character and inserts
			// `on` characters before it. Plain text is skipped, so the padding lands after any
			// text. If none of these characters is found, the row is returned unchanged.
			for(int i = index; i < str.length() && i >= 0; ++i)
			{
				char ch = str.charAt(i);

				boolean isCompleted = false;

				//Check current symbol
				if(isCrossOrCorner(ch))
				{
					//Check that piece has real corner (its neibour left is a border)
					if(i-1 > 0 && str.charAt(i - 1) == ROW_DELIMETER)
					{
						// The insertion continues a horizontal line when the character before the
						// junction is `ROW_DELIMETER`; otherwise it pads with spaces.
						for(int n = 0; n < on; ++n)
						{
							str.insert(i, ROW_DELIMETER);
						}
					}
					else
					{
						for(int n = 0; n < on; ++n)
						{
							str.insert(i, WHITE_SPACE);
						}
					}

					isCompleted = true;
				}
				else if(ch == COLUMN_DELIMETER || ch == WHITE_SPACE)
				{
					// Example: row `│abc│` at position 4 with `on` 2 becomes `│abc  │`.
					for(int n = 0; n < on; ++n)
					{
						str.insert(i, WHITE_SPACE);
					}

					isCompleted = true;
				}
				else if(ch == ROW_DELIMETER)
				{
					for(int n = 0; n < on; ++n)
					{
						str.insert(i, ROW_DELIMETER);
					}

					isCompleted = true;
				}

				if(isCompleted)
				{
					row = str.toString();
					break;
				}
			}
		}

		return row;
	}

	public boolean isDataRow(String row)
	{
		boolean result = false;

		char[] incorrectSymbols = {CROSS, CROSS_LEFT, CROSS_RIGHT,
				CROSS_TOP, CROSS_BOTTOM, CORNER_BLEFT,
				CORNER_BRIGHT, CORNER_TLEFT, CORNER_TRIGHT};


		// A data row has at least one `COLUMN_DELIMETER`, a `$` or `#`, and no junction or corner
		// character. A line like `│$a│#N│` qualifies, while a ruled line with crosses does not.
		if(row.indexOf(0x2502) != -1 &&
			(row.indexOf(VAR_START) != -1 || row.indexOf(DIRECTIVE_START) != -1))
		{
			result = true;

			for(char ch : incorrectSymbols)
			{
				if(row.indexOf(ch) != -1)
				{
					result = false;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Обрабатывает завершение строк таблицы.
	 * @param End - строка/строки завершения, описанные
	 * в шаблоне таблицы.
	 */
	private void processEnd(String End)
	{
		// Splits on LF or CRLF; an empty section yields one empty line.
		_end = End.split("\r{0,1}\n{1}");
	}

	/**
	 * Подставление значений переменных в шапку таблицы.
	 */
	private void processHeader()
	{
		for(int i = 0; i < _header.length; ++i)
		{
			// The token includes the whitespace around the `$` name, so the whole padded slot is
			// replaced and the line keeps its length.
			String strRegExp = "(\\s*\\" + VAR_START + "[a-zA-Z0-9]+\\s*)";
			final Pattern p = Pattern.compile(strRegExp);
			Matcher m = p.matcher(_header[i]);
			int index = 0;

			while(m.find(index))
			{
				final String varName = m.group();
				final String trimmedVarName = varName.trim();
				String varValue = _form.evaluateExpression(trimmedVarName, _tableId, 0);

				if(varValue == null)
				{
					varValue = new String();
				}

				// A value equal to the name itself is left in place and the search continues after
				// it.
				if(!trimmedVarName.equals(varValue))
				{
					final int valueLength = varValue.length();
					final int varNameLength = varName.length();

					// A longer value is cut to the slot width; a shorter one is centred, with the
					// odd extra space going on the right.
					if(valueLength > varNameLength)
					{
						varValue = varValue.substring(0, varName.length());
					}
					else if (valueLength < varNameLength)
					{
						// Example: a slot `  $a  ` of length 6 with value `xyz` gets one space on
						// each side, giving length 5, and then one more space on the right, giving
						// `" xyz  "`.
						char[] arr = new char[(varNameLength - valueLength) / 2];
						Arrays.fill(arr, WHITE_SPACE);

						final StringBuilder str = new StringBuilder();
						str.append(arr).append(varValue).append(arr);

						if(str.length() != varNameLength)
						{
							str.append(WHITE_SPACE);
						}

						varValue = str.toString();
					}

					index = m.end();
					// `replaceFirst` works from the start of the line, and a new matcher is
					// created on the changed text. The search resumes at the old end, which is
					// still valid because the length did not change.
					_header[i] = m.replaceFirst(varValue);

					m = p.matcher(_header[i]);
					continue;
				}

				index = m.end();
			}
		}//for
	}

	private void calculateColumnsFromHeader() {
		// The line with the most delimiters decides the column widths.
		List<Integer> rows = new ArrayList<Integer>();
		final int space = 1;
		
		for (final String header : _header) {

			List<Integer> tmpRows = new ArrayList<Integer>();

			// Starting from 0, the first delimiter yields the length of any text before it (or -1
			// at position 0). Example: `│ab│cde│` gives -1, 2, 3.
			int prevIndex = 0;
			for (int i = 0; i < header.length(); i++) {
				char c = header.charAt(i);

				if (c == COLUMN_DELIMETER) {
					tmpRows.add(i - prevIndex - 1);
					prevIndex = i;
				}
			}

			if (tmpRows.size() > rows.size()) {
				rows = tmpRows;
			}
		}

		// That leading entry is dropped only when more than one entry exists, so `[-1,2,3]`
		// becomes `[2,3]`.
		if (rows.size() > space) {
			rows.remove(0);
		}

		if(rows != null)
		{
			_rowLength = new Integer[rows.size()];
			rows.toArray(_rowLength);
		}
	}

	/**
	 * Производит извлечение информации
	 * (названий переменных и ширины колонок) о строке таблицы.
	 * @param row - строка для обработки.
	 */
    @SuppressLint("Assert")
	private void processRow(String row)
	{
		// Cell widths include surrounding blanks; only the expression text is trimmed.
		final List<String> vars = new ArrayList<String>();
		final List<Integer> lenght = new ArrayList<Integer>();

		if(isDataRow(row))
		{
			final String strRegExp = COLUMN_DELIMETER + "([\\s\\S]*?)" + COLUMN_DELIMETER;
			final Pattern p = Pattern.compile(strRegExp);
			final Matcher m = p.matcher(row);
			int index = 0;
			int colLength = 0;

			while(m.find(index))
			{
				final String value = m.group(1);
				// Resuming one past the match start lets a cell's closing delimiter act as the
				// next cell's opening one. For example, `│ $a │#N│` yields the widths 4 and 2.
				index = m.start() + 1;

				colLength = value.length();
				lenght.add(colLength);

				final String varName = value.trim();
				if(varName.length() > 0)
				{
					vars.add(varName);
				}
				else
				{
					// Blank cells keep their width but have no expression, so `prepareNextRow`
					// leaves them empty.
					vars.add(null);
				}
			}//while
		}
		else
		{
			// This fires only when assertions are enabled. Otherwise both arrays end up empty, and
			// `prepareNextRow` reports that no records exist.
			assert(false) : "The Row is in invalid format! Table cannot be printed!";
		}

		_rowVariables = new String[vars.size()];
		vars.toArray(_rowVariables);
		_rowLength = new Integer[lenght.size()];
		lenght.toArray(_rowLength);
	}

	@Override
	public boolean hasMoreRows(Page page, IFormatProvider formatProvider) {

		// Only the first call after construction or `reset` prepares a record; after that,
		// `printRow` prepares each next one.
		if(_index == 0)
		{
			_hasMoreRows = prepareNextRow();
		}

		return	_hasMoreRows;
	}

	/**
	 * Формирует в _row строки вывода для очередной записи таблицы.
	 * @return false, если записей больше нет.
	 */
	private boolean prepareNextRow()
	{
		// Returns false when there are no widths, no column expressions, or when evaluation
		// signals that record `_index` does not exist.
		final char[] rowMask = buildRowMask();
		boolean result = true;

		if (rowMask == null)
		{
			result = false;
		}
		else
		{
			final List<char[]> row = new ArrayList<char[]>();

			// Each extra output line starts as a fresh copy of the bordered mask, so wrapped
			// values keep the column delimiters.
			row.add(rowMask.clone());

			if (_rowVariables == null || _rowVariables.length == 0)
			{
				result = false;
			}
			else
			{
				for (int i = 0; i < _rowVariables.length; ++i)
				{
					if(_rowVariables[i] != null)
					{
						String value = _rowVariables[i];
						Variable v = Variable.create(value);

						try {
							// `#N` is matched regardless of case; every other expression is
							// evaluated for the current record index.
							if(! value.equalsIgnoreCase(TABLE_ROW_NUMBER))
							{
								value = _form.evaluateExpression(v.getNameFull(), _tableId, _index);
							}
							else {
								value = String.valueOf(_index + 1);
							}
						} catch (IndexOutOfBoundsException e) {
							// Running past the data ends the table, leaving `_row` and `_index` as
							// they were.
							return false;
						}

						// Values are right-aligned to the column width and may come back as
						// several lines, with line n going into output line n.
						List<char[]> lines = v.getFormatted(value, true, _rowLength[i], Variable.Align.Right);

						int difLines = lines.size() - row.size();

						for(int rIter = 0; rIter < difLines; ++rIter)
						{
							row.add(rowMask.clone());
						}

						final int start = getColumnStart(i);

						for(int lIter = 0; lIter < lines.size(); ++lIter)
						{
							ArrayUtils.arrayCopy(row.get(lIter), lines.get(lIter), start);
						}//for
					}//if
				}//for

				// No separator goes before a record prepared when `_index` equals the page's first
				// index.
				if(_index != _indexFirst)
				{
					switch(_rowDelimiter)
					{
						case NONE:
							break;

						case GRID: {
							// Example: the mask `│  │ │` becomes `CROSS_RIGHT`, two
							// `ROW_DELIMETER`, `CROSS`, `ROW_DELIMETER`, `CROSS_LEFT`.
							final char[] delimiter = rowMask.clone();

							if (delimiter.length > 2) {
								delimiter[0] = CROSS_RIGHT;

								for (int n = 1; n < delimiter.length - 1; ++n) {
									if (delimiter[n] == COLUMN_DELIMETER) {
										delimiter[n] = CROSS;
									} else {
										delimiter[n] = ROW_DELIMETER;
									}
								}

								delimiter[delimiter.length - 1] = CROSS_LEFT;
							}

							row.add(0, delimiter.clone());
							break; //GRID
						}

						// An empty bordered line goes above the record.
						case SPACE:
							row.add(0, rowMask.clone());
							break;
					}
				}

				final int count = row.size();
				_row = new String[count];
				for(int i = 0; i < count; ++i)
				{
					_row[i] = new String(row.get(i));
				}

				_index++;
			}//else
		}//else

		return result;
	}

	/**
	 * Возвращает индекс символа, с которого начинается
	 * указанная колонка.
	 * @param iter - номер колонки.
	 * @return индекс первого символа колонки.
	 */
	private int getColumnStart(int iter)
	{
		int result = 1; //Зарезервируем под начальный разделитель
		// Widths 3 and 5 put column 0 at 1 and column 1 at 5.
		for(int i = 0; i < iter; ++i)
		{
			result += _rowLength[i] + 1; //Разделитель колонок
		}

		return result;
	}

	private int getColumnIndex(int index)
	{
		if(_rowLength != null)
		{
			// Counts from 0 with column i spanning `[result, result + width)`. For widths 3 and 5,
			// positions 0–2 map to column 0 and 4–8 to column 1; any other position, including 3,
			// falls to the last column.
			int result = 0;

			for(int i = 0; i < _rowLength.length; ++i)
			{
				if(index >= result && index < _rowLength[i] + result)
				{
					return i;
				}

				result += _rowLength[i] + 1;
			}
		}

		return _rowLength.length - 1;
	}

	/**
	 * @return Строка с разметкой разделителей на
	 * основании переданной ширины колонок.
	 */
	private char[] buildRowMask()
	{
		char[] rowMask = null;

		if(_rowLength != null)
		{
			// Widths 2 and 1 give a length of 6: delimiters at 0, 3 and 5, with spaces between.
			int rowLenght = 1;

			for(int rLenght : _rowLength)
			{
				rowLenght += rLenght + 1; // Разделитель колонок
			}

			rowMask = new char[rowLenght];
			Arrays.fill(rowMask, WHITE_SPACE);

			rowMask[0] = COLUMN_DELIMETER; //Start
			int index = 0;

			// `index` accumulates width plus one, landing each delimiter right after its column.
			for(int rLenght : _rowLength)
			{
				index += rLenght + 1;
				rowMask[index] = COLUMN_DELIMETER;
			}
		}

		return rowMask;
	}

	private char[] getRowMask(String row)
	{
		char[] rowMask = null;

		if(_rowLength != null)
		{
			int rowLenght = 1;

			for(int rLenght : _rowLength)
			{
				rowLenght += rLenght + 1; // Разделитель колонок
			}

			rowMask = new char[rowLenght];
			Arrays.fill(rowMask, WHITE_SPACE);

			rowMask[0] = COLUMN_DELIMETER; //Start


			// Unlike `buildRowMask`, delimiters are copied from where the given row has them,
			// within the computed length.
			for(int i = 0; i < rowMask.length && i < row.length(); ++i)
			{
				if(row.charAt(i) == COLUMN_DELIMETER)
				{
					rowMask[i] = COLUMN_DELIMETER;
				}
			}
		}

		return rowMask;
	}

	@Override
	public PrintResult printRow(Page page, int x, int y, IFormatProvider formatProvider) {

		// Both footers are recomputed here so the fit check uses their current line counts.
		String[] pageEnd = getPageEnd();
		String[] tableEnd = getTableEnd();
		int lineCount = 0;

		PrintResult result = null;

		if(_row == null)
		{
			result = new PrintResult(page, lineCount, true);
		}
		else
		{
			lineCount = _row.length;
			// `pageLimit` is the number of lines left below `y`.
			int pageLimit = page.getHeight() - y;

			// When the record cannot fit together with the page end (which itself fits), or cannot
			// fit together with the table end, the page end is written and the page closed. The
			// record stays in `_row` for the next page.
			if(pageEnd != null && pageEnd.length + lineCount > pageLimit && pageEnd.length <= pageLimit
				|| tableEnd.length + lineCount > pageLimit && pageLimit > 0)
			{
				page.writeOnPage(pageEnd, x, y);
				page.close(y + pageEnd.length);
				lineCount = pageEnd.length;
			}
			else
			{
				// A record that alone fills the remaining lines is not written, and the result is
				// built with false.
				if(_row.length >= pageLimit)
				{
					result = new PrintResult(page, lineCount, false);
				}
				else
				{
					page.writeOnPage(_row, x, y);
					// The next record is prepared at once, so `_index` already counts one
					// unprinted record; `printHeader` and `getPageEnd` subtract one for it.
					_hasMoreRows = prepareNextRow();
				}
			}

			if(result == null)
			{
				result = new PrintResult(page, lineCount, true);
			}

		}

		return result;
	}

	@Override
	public PrintResult printHeader(Page page, int countLinesOnPage, int padVertical, IFormatProvider formatProvider) {
		boolean result = false;
		PrintResult res = null;

		if(_header != null)
		{
			result = page.writeOnPage(_header, countLinesOnPage, padVertical);

			// The record waiting in `_row` will be the first printed on this page, so per-page
			// sums start there.
			if(_index > 0)
			{
				_indexFirst = _index - 1;
			}
			res = new PrintResult(page, _header.length, result);
		}
		else
		{
			res = new PrintResult(page, 0, true);
		}

		return res;
	}

	private List<VariableTag> getVariables(String row)
	{
		final List<VariableTag> variables = new ArrayList<VariableTag>();

		// Cells are found the same way as in `processRow`, reusing each closing delimiter.
		final String strRegexp = Table.COLUMN_DELIMETER + "([\\s\\S]*?)" + Table.COLUMN_DELIMETER;
		final Pattern pattern = Pattern.compile(strRegexp);
		final Matcher matcher = pattern.matcher(row);

		int nextGroupIndex = 0;
		while(matcher.find(nextGroupIndex))
		{
			final int groupIndex = matcher.start(1);

			// The tag position is one past the cell content start, which `getColumnIndex` maps
			// back to the cell's column.
			nextGroupIndex = groupIndex + 1;
			final String value = matcher.group(1).trim();

			final VariableTag varInfo = new VariableTag(value, nextGroupIndex);

			// Cells before the first `$` or `#` cell are dropped, and all cells after it are kept;
			// `│Total│#SUM│x│` yields `#SUM` and `x`.
			if(value.contains(String.valueOf(DIRECTIVE_START)) ||
				value.contains(String.valueOf(VAR_START)))
			{
				variables.add(varInfo);
			}
			else if(variables.size() > 0)
			{
				variables.add(varInfo);
			}
		}

		return variables;
	}

	private String[] getPageEnd()
	{
		// The count leaves out the prepared but unprinted record. With `_indexFirst` 10 and
		// `_index` 16, it sums 5 records.
		return processFooter(_pageEnd, _indexFirst, _index - _indexFirst - 1);
	}

	@Override
	public PrintResult printPageEnd(Page page, int countLines, int dif, IFormatProvider formatProvider) {
		String[] pageEnd = getPageEnd();
		PrintResult result = null;

		if(pageEnd == null)
		{
			// With no page-end lines, the result has zero lines and false.
			result = new PrintResult(page, 0, false);
		}
		else
		{
			if(page.writeOnPage(pageEnd, countLines, dif))
			{
				// The page is closed just below the page-end lines.
				page.close(dif + pageEnd.length);
				result = new PrintResult(page, pageEnd.length, true);
			}
			else
			{
				result = new PrintResult(page, pageEnd.length, false);
			}
		}

		return result;
	}

	@Override
	public PrintResult printFooter(Page page, int linesOnPage, int padVertical, IFormatProvider formatProvider) {
		PrintResult result = null;

		String[] tableEnd = getTableEnd();

		// A null table end counts as written with zero lines.
		if(tableEnd == null || page.writeOnPage(tableEnd, linesOnPage, padVertical))
		{
			result = new PrintResult(page, tableEnd == null ? 0 : tableEnd.length, true);
		}
		else
		{
			// When the table end does not fit, the page end is printed instead and false is
			// reported with its line count.
			PrintResult pageEndResult = printPageEnd(page, linesOnPage, padVertical, formatProvider);
			result = new PrintResult(page, pageEndResult.getLineCount(), false);
		}

		return result;
	}

	private String[] getTableEnd()
	{
		// At the table end, preparation has already failed, so every counted record is printed and
		// the count has no minus one.
		return processFooter(_end, _indexFirst, _index - _indexFirst);
	}

	private String[] processFooter(String[] footer, final int sumStart, int count)
	{
		String[] result = null;
		final List<String> end = new ArrayList<String>();

		if(footer != null)
		{
			for (String row : footer)
			{
				// Only data rows are rebuilt; other lines, such as rules and captions, are copied
				// unchanged.
				if(isDataRow(row))
				{
					int index1 = row.indexOf(0x2502);
					int index2 = row.lastIndexOf(0x2502);
					// The mask follows this footer row's own delimiters, which need not match the
					// body's.
					final char[] rowMask = getRowMask(row);

					if(rowMask == null)
					{
						return null;
					}
					else
					{
						List<char[]> rowC = new ArrayList<char[]>();

						// Everything after the row's last delimiter is cleared from the mask.
						if(index2 >= 0 && index2 + 1 < rowMask.length)
						{
							for(int i = index2 + 1; i < rowMask.length; ++i)
							{
								rowMask[i] = ' ';
							}
						}

						char[] retRow = rowMask.clone();

						// Text before the first `#` or `$` is copied literally. For `│Total:
						// │#SUMD│`, the part up to `#` is kept as written.
						int dirIter = row.indexOf(DIRECTIVE_START);

						if(dirIter < 0)
							dirIter = rowMask.length;

						int varIter = row.indexOf(VAR_START);

						if(varIter < 0)
							varIter = rowMask.length;

						int epilogueIndex = Math.min(varIter, dirIter);

						for(int i = 0; i < epilogueIndex; ++i)
						{
							retRow[i] = row.charAt(i);
						}

						rowC.add(retRow);

						// Each tag is then rendered into its own column and overwrites the mask
						// there.
						List<VariableTag> tags = getVariables(row);
						int columnIndex1 = getColumnIndex(epilogueIndex);

						for(int i = 0; i < tags.size(); ++i)
						{
							final VariableTag tag = tags.get(i);
							final String tagString = tag.getName();
							int columnIndex2 = getColumnIndex(tag.getIndex());

							if(tag != null)
							{
								Variable v = Variable.create(tagString);
								String value = new String();

								if(tagString.startsWith(String.valueOf(DIRECTIVE_START)))
								{
									// A `#` tag applies to the body expression in the same column.
									// For example, `#SUMD` under column 2 totals the body variable
									// of column 2 over the given range.
									if(columnIndex1 != -1 && columnIndex2 < _rowVariables.length)
									{
										v = Variable.create(_rowVariables[columnIndex2]);
										final Value vName = resolveVariableName(v.getNameFull(), v.getType());

										Value variable = null;
										for(final Function f : Function.values())
										{
											if(f.tag.equals(tagString))
											{
												// Storage is queried with the resolved name of the
												// body variable, not with the footer text.
												variable = f.evaluate(_form, _storage, vName.toString(), _tableId, sumStart, count);
												break;
											}
										}

										value = variable.toString();
									}
									else
									{
										// A `#` tag in a column past the body columns makes the
										// whole footer a single empty line.
										return new String[]{ new String() };
									}
								}
								else if(tagString.startsWith(String.valueOf(VAR_START))){
									value = _form.evaluateExpression(tagString);
								}
								else
									value = tagString;

								if(v != null)
								{
									final int index = getColumnIndex(tag.getIndex());
									final int vwidth = _rowLength[index];
									// Footer values are centred in their column, and extra lines
									// from wrapping are added below as mask copies.
									List<char[]> lines = v.getFormatted(value, true, vwidth, Variable.Align.Center);
									int difLines = lines.size() - rowC.size();

									for(int rIter = 0; rIter < difLines; ++rIter)
									{
										rowC.add(rowMask.clone());
									}

									int startFill = getColumnStart(index);

									for(int lIter = 0; lIter < lines.size(); ++lIter)
									{
										ArrayUtils.arrayCopy(rowC.get(lIter), lines.get(lIter), startFill);
									}//for
								}//if
							}//if
						}//for

						for(int i = 0; i < rowC.size(); ++i)
						{
							end.add(new String(rowC.get(i)));
						}
					}
				}//if
				else
				{
					// Non-data lines are passed to `fillTableSums` as they are.
					end.add(row);
				}
			}

			result = new String[end.size()];
			end.toArray(result);
			// Inline `#NAME(variable)` tokens anywhere in the footer are filled after the cells.
			result = fillTableSums(result, sumStart, count);
		}

		return result;
	}

	private String[] fillTableSums(String[] end, final int sumStart, int rowCount)
	{
		final String[] result = new String[end.length];
		// Group 1 is the tag and group 2 the optional variable in parentheses, as in
		// `#SUMD(price)`.
		final String strRegexp = "(#[a-zA-Z_]+)(?:\\((.+?)\\))?";
		final Pattern pattern = Pattern.compile(strRegexp);

		for(int i = 0; i < result.length; ++i)
		{
			result[i] = end[i];

			Matcher matcher = pattern.matcher(result[i]);
			// The matcher is rebuilt after each replacement, so every token is replaced: known
			// tags by their value, and unknown ones by nothing.
			while(matcher.find())
			{
				String func = matcher.group(1);
				String varName = matcher.group(2);

				Variable variable = Variable.create(varName);
				List<char[]> formated = null;
				Value value = null;

				for(Function f : Function.values())
				{
					if(f.tag.equals(func))
					{
						value = f.evaluate(_form, _storage, varName, _tableId, sumStart, rowCount);

						if(variable != null)
						{
							// Formatted without a width; only the first formatted line is used.
							formated = variable.getFormatted(value.toString(), false, -1);
						}
						break;
					}
				}//for

				if(value != null)
				{
					String separ = value.toString();

					if(formated != null)
					{
						separ = String.valueOf(formated.get(0));
					}

					// A token whose tag matches no `Function` is removed.
					result[i] = matcher.replaceFirst(separ);
				}
				else
					result[i] = matcher.replaceFirst("");

				matcher = pattern.matcher(result[i]);
			}//while

			// Remaining `$` expressions and other functions are resolved after the sums.
			result[i] = _form.evaluateExpression(result[i]);
			result[i] = _form.fillFunctions(result[i]);
		}//for

		return result;
	}

	@Override
	public void reset() {
		// Only iteration state is rewound. Widths, the header with its already substituted values,
		// and the footer templates are kept, and the next `hasMoreRows` prepares record 0 again.
		_row = new String[1];
		_hasMoreRows = true;
		_index = 0;
		_indexFirst = 0;
		
	}

}
