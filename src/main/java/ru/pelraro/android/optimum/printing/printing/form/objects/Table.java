package ru.pelraro.android.optimum.printing.printing.form.objects;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.common.util.ArrayUtils;
import ru.pelraro.android.optimum.printing.log.Logger;
import ru.pelraro.android.optimum.printing.printing.form.IForm;
import ru.pelraro.android.optimum.printing.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.printing.form.Page;
import ru.pelraro.android.optimum.printing.printing.form.PrintResult;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.printing.storage.Variable;
import ru.pelraro.android.optimum.printing.printing.storage.VariableStorage;

/**
 * Таблица.<br><br>
 * 
 * Слова #TABLE, #ENDTABLE, #BODY, #ENDBODY, #N считаются ключевыми.<br>
 */
public class Table implements IBlock
{
	public static final String TABLE_START = "#TABLE";
	public static final String TABLE_BODY_END = "#ENDBODY";
	protected static final String TABLE_BODY = "(?:(?:#BODYOBJATTR)|(?:#BODYOBJDETAIL)|(?:#BODY))";
	public static final String TABLE_END = "#ENDTABLE";
	protected static final String TABLE_ROW_NUMBER = "#N";

	public static final char CORNER_TLEFT = '\u250C';
	public static final char CORNER_TRIGHT = '\u2510';
	public static final char CORNER_BLEFT = '\u2514';
	public static final char CORNER_BRIGHT = '\u2518';
	public static final char CROSS_TOP = '\u2534';
    public static final char CROSS_BOTTOM = '\u252C';
    public static final char CROSS_LEFT = '\u2524';
    public static final char CROSS_RIGHT = '\u251C';
    public static final char ROW_DELIMETER = '\u2500';
	public static final char COLUMN_DELIMETER = '\u2502';
	public static final char CROSS = '\u253C';

    public static final char WHITE_SPACE = ' ';

	public static final char VAR_START = '$';
	public static final char DIRECTIVE_START = '#';
 	
	private final static Pattern PATTER = Pattern.compile("[\t ]*" + TABLE_START + "([\\s\\S]*?)" + TABLE_END + "([\t ]*\r{0,1}\n{1})?");
	public static Pattern getPattern()
	{
		return PATTER;
	}

	/**
	 * Функции для расчета значений колонок таблицы.
	 */
	public enum Function
	{
		Sum("#SUM")
		{
			@Override
			public Value evaluate(IForm form, VariableStorage storage, String variable, int tableId, int indexFirst, int indexLast) 
			{
				// Вычисляется сумма
				Value value = storage.getSumAll(form, variable, tableId);
				if(value.getType() != Value.Type.Integer)
				{
					value = new Value(Value.Type.Integer, value.getInteger());
				}
				return value;
			}
		},
		IntegerSum("#SUMI")
		{
			@Override
			public Value evaluate(IForm form, VariableStorage storage, String variable, int tableId, int indexFirst, int indexLast) 
			{
				// Вычисляется сумма
				Value value = storage.getSumAll(form, variable, tableId);
				if(value.getType() != Value.Type.Integer)
				{
					value = new Value(Value.Type.Integer, value.getInteger());
				}
				return value;
			}
		},
		DoubleSum("#SUMD")
		{
			@Override
			public Value evaluate(IForm form, VariableStorage storage, String variable, int tableId, int indexFirst, int indexLast) 
			{
				// Вычисляется сумма
				Value value = storage.getSumAll(form, variable, tableId);
				if(value.getType() != Value.Type.Double)
				{
					value = new Value(Value.Type.Double, storage.getMathRounder().round(value.getDouble()));
				}
				return value;
			}
		},
		CurrencySum("#SUMM")
		{
			@Override
			public Value evaluate(IForm form, VariableStorage storage, String variable, int tableId, int indexFirst, int indexLast) 
			{
				// Вычисляется сумма
				Value value = storage.getSumAll(form, variable, tableId);
				if(value.getType() != Value.Type.Currency)
				{
					value = new Value(Value.Type.Currency, storage.getMathRounder().round(value.getDouble()));
				}
				return value;
			}
		},
		IntegerSumPerPage("#SUMI_P")
		{
			@Override
			public Value evaluate(IForm form, VariableStorage storage, String variable, int tableId,int indexFirst, int indexLast) 
			{
				// Вычисляется сумма
				Value value = storage.getSum(form, variable.toString(), tableId, indexFirst, indexFirst + indexLast);
				if(value.getType() != Value.Type.Integer)
				{
					value = new Value(Value.Type.Integer, value.getInteger());
				}
				return value;
			}
		},
		DoubleSumPerPage("#SUMD_P")
		{
			@Override
			public Value evaluate(IForm form, VariableStorage storage, String variable, int tableId,int indexFirst, int indexLast) 
			{
				// Вычисляется сумма
				Value value = storage.getSum(form, variable, tableId, indexFirst, indexFirst + indexLast);
				if(value.getType() != Value.Type.Double)
				{
					value = new Value(Value.Type.Double, storage.getMathRounder().round(value.getDouble()));
				}
				return value;
			}
		},
		CurrencySumPerPage("#SUMM_P")
		{
			@Override
			public Value evaluate(IForm form, VariableStorage storage, String variable, int tableId,int indexFirst, int indexLast) 
			{
				// Вычисляется сумма
				Value value = storage.getSum(form, variable, tableId, indexFirst, indexFirst + indexLast);
				if(value.getType() != Value.Type.Currency)
				{
					value = new Value(Value.Type.Currency, storage.getMathRounder().round(value.getDouble()));
				}
				return value;
			}
		},
		QuantitySumPerPage("#SUMQ")
		{
			@Override
			public Value evaluate(IForm form, VariableStorage storage, String variable, int tableId, int indexFirst, int indexLast) 
			{
				Value value = storage.getSumAll(form, variable, tableId);
				if(value.getType() != Value.Type.Quantity)
				{
					value = new Value(Value.Type.Quantity, value.getDouble());
				}
				return value;
			}
		},
		QuantitySum("#SUMQ_P")
		{
			@Override
			public Value evaluate(IForm form, VariableStorage storage, String variable, int tableId, int indexFirst, int indexLast) 
			{
				Value value = storage.getSum(form, variable, tableId, indexFirst, indexFirst + indexLast);
				if(value.getType() != Value.Type.Quantity)
				{
					value = new Value(Value.Type.Quantity, value.getDouble());
				}
				return value;
			}
			
		},
		RowsCountPerPage("#PAGECOUNTN")
		{
			@Override
			public Value evaluate(IForm form, VariableStorage storage, String variable, int tableId, int indexFirst, int indexLast) 
			{
				// This returns indexLast, which here is the number of rows on the page supplied by
				// processFooter, not an index.
				return new Value(Value.Type.Integer, indexLast);
			}
			
		};
		
		public final String tag;
		
		private Function(String tag)
		{
			this.tag = tag;
		}
		
		public abstract Value evaluate(IForm form, VariableStorage storage, String variable, int tableId, int indexFirst, int indexLast);
	}
	
	public enum RowDelimiter
	{
		NONE,
		GRID,
		SPACE
	}
	
	/*
	 * Разделитель элемнетов таблицы
	 */
	protected RowDelimiter _rowDelimiter = RowDelimiter.NONE;
	
	/*
	 * Заголовок
	 */
	protected String[] _header = null;
	
	/*
	 *  Ширина строки без разделителей, длина для каждой колонки
	 */
	protected Integer[] _rowLength = null;

	/*
	 *  Колонки с переменными
	 */
	protected String[] _rowVariables = null;

	/*
	 * Отображаемая строка (шаблон)
	 */
	protected String[] _row = new String[1];

	/*
	 * Подвал, отображаемый на каждой странице
	 */
	protected String[] _pageEnd = null;

	/*
	 * Подвал таблицы (будет выведен последним)
	 */
	protected String[] _end = null;

	/*
	 * Текущий отображаемый индекс строки
	 */
	protected int _index = 0;

	/*
	 * Индекс первой строки, выводимой на текущей странице
	 */
	protected int _indexFirst = 0;

	/*
	 * Есть ли еще строки для вывода.
	 */
	protected boolean _hasMoreRows = true;

	/*
	 * Хранилище переменных для вывода поля
	 */
	protected VariableStorage _storage = null;
	
	/*
	 * Форма, на которой расположено поле.
	 */
	protected IForm _form = null;

	/*
	 * Идентификатор таблицы.
	 */
	private int _tableId = 0;

	/**
	 * Конструктор.
	 * 
	 * @param input Шаблон таблицы
	 * @param width Ширина поля
	 * @param storage Хранилище переменных
	 * @param form Форма
	 */
	public Table(String input, int width, VariableStorage storage, IForm form)
	{
		_storage = storage;
		_form = form;
		
		// Разбираем шаблон
		String stretchValue = null;
		String objectName = null;
		
		// The groups are: 1 is the table id digits, 2 is the stretch spec such as "{5;0;}", 3 is
		// the delimiter keyword GRID or SPACE, and 4 is the header text up to the body tag.
		Pattern structuredCommand = Pattern.compile("[\t ]*" + TABLE_START + "([0-9 ]+)?([{}0-9;\\s]*)?([a-zA-Z]*)?([\\s\\S]*)" + 
				TABLE_BODY + "([\t ]*\r{0,1}\n{1})?");
		Matcher m = structuredCommand.matcher(input);
		
		// Ищем новую структуру объекта.
		// Для обратной совместимости ищем старый объект.
		if (!m.find())
			m = Pattern.compile("[\t ]*" + TABLE_START + "([0-9 ]+)?([{}0-9;\\s]*)?([a-zA-Z]*)?([\\s\\S]*)" + 
					TABLE_END + "([\t ]*\r{0,1}\n{1})?").matcher(input);
		
		// find(0) resets the matcher, so the fallback pattern built without a prior find still
		// works, and so does a structured match that was already found.
		if(m.find(0))
		{
			String tableId = m.group(1);	// Id таблицы
			if( tableId != null)
			{
				tableId = tableId.trim();
				if (tableId.length() > 0)
				{
					
					try
					{
						_tableId = Integer.parseInt(tableId);
					}
					catch (NumberFormatException e)
					{
						Logger.error("Printing", "Table Id could not be parsed! Id = %s", tableId);
					};
				}
			}
			stretchValue = m.group(2);	// Значения для растяжения
			// Header lines are split on an optional CR followed by LF, so both CRLF and LF
			// templates work.
			_header = m.group(4).split("\r{0,1}\n{1}");	// Шаблон таблицы
			// Column widths come first from the header. processRow below then overwrites
			// _rowLength with the widths from the body row.
			calculateColumnsFromHeader();
			objectName = m.group(3);
            if (objectName != null)
            {
                objectName = objectName.trim();
                if (objectName.equals(RowDelimiter.GRID.name()))
                    _rowDelimiter = RowDelimiter.GRID;
                else if (objectName.equals(RowDelimiter.SPACE.name()))
					_rowDelimiter = RowDelimiter.SPACE;
            }

            // В заголовке может быть объект, который по длине может
            // быть шире таблицы (шаблона строки), из-за этого строки теряют
            // один символ, который (обычно) является границей страница.
            // Ширину табилцы необходимо посчитать и установить
            // с учетом такого длинного объекта
            if (_header != null && _header.length > 1)
            {
                int longestObjectLength = 0;
                int separatorIndex = 0;
                for (String header : _header)
                {
                    // If a header line has no delimiter, index is -1, and the "object" is then the
                    // whole line.
                    int index = header.lastIndexOf(COLUMN_DELIMETER);
                    int objectLength = header.length() - index - 1;
                    // The search keeps the longest text after the last delimiter, but only while
                    // that delimiter does not move left. The found length is then taken off the
                    // width, so stretching leaves room for text that sticks out past the grid.
                    if (objectLength > longestObjectLength && index >= separatorIndex)
                    {
                        longestObjectLength = objectLength;
                        separatorIndex = index;
                    }
                }
                if (longestObjectLength > 0)
                    width = width - longestObjectLength;
            }
		}
		
		Pattern bodyPattern = Pattern.compile("[\t ]*" + TABLE_BODY + "(.*\r{0,1}\n{1})?([\\s\\S]*)" + TABLE_BODY_END + "([\t ]*\r{0,1}\n{1})?");
		m = bodyPattern.matcher(input);
		if(m.find())
		{
			String body = m.group(2);		// Шаблон строки таблицы			
			String[] lines = body.split("\r{0,1}\n{1}");
			// Only the first body line is the row template. Any further lines become the per-page
			// footer. When there are none, a bottom border is generated from the row mask.
			processRow(lines[0]);
			if(lines.length-1 > 0)
			{
				_pageEnd = new String[lines.length-1];
				for(int i = 1; i < lines.length; i++)
					_pageEnd[i-1] = lines[i];
			}
			else
			{
				_pageEnd = generatePageEnd(buildRowMask());
			}				
		}
		Pattern endPattern = Pattern.compile("[\t ]*" + TABLE_BODY_END + "(.*\r{0,1}\n{1})?([\\s\\S]*)" + TABLE_END + "([\t ]*\r{0,1}\n{1})?");
		m = endPattern.matcher(input);
		if(m.find())
		{
			String end = m.group(2);			
			processEnd(end);
		}
		
		// Stretching runs after _header, _pageEnd and _end are all set, because expandColumn
		// widens every one of them in step with _rowLength.
		processStretch(stretchValue, width);
		
		// Header variables are replaced last, so their centred width matches the already stretched
		// header.
		processHeader();
	}
	
	/**
	 * Генерация окончания строки таблицы
	 * 
	 * @param line Строка-шаблон
	 * @return массив строк
	 */
	private String[] generatePageEnd(char line[])
	{
		if(line == null || line.length <= 0)
			return null;
		
		StringBuilder result = new StringBuilder(new String(line));
		
		int indexFirst = result.indexOf(String.valueOf(COLUMN_DELIMETER));
		int indexLast = result.lastIndexOf(String.valueOf(COLUMN_DELIMETER));
		if(indexFirst == -1 || indexLast == -1)
			return new String[]{ result.toString() };
		
		// Проставляем углы
		if(indexFirst != -1)
			result.setCharAt(indexFirst, CORNER_BLEFT);
		
		if(indexLast != -1)
			result.setCharAt(indexLast, CORNER_BRIGHT);
		
		// Заполняем пробелы
		for(int i = indexFirst; i < indexLast; i++)
		{
			switch (result.charAt(i))
			{
				case COLUMN_DELIMETER:
					result.setCharAt(i, CROSS_TOP);
					break;
				case ' ':
					result.setCharAt(i, ROW_DELIMETER);
					break;
			}
		}
		
		return new String[]{ result.toString() };
	}

	/**
	 * Проверить строку на наличие разделителей столбцов.
	 *
	 * @param row Шаблон строки
	 * @return Признак содержания табличной строки
	 */
	public boolean isDataRow(String row)
	{
        char[] crossCorner = new char[] { CROSS, CROSS_LEFT, CROSS_RIGHT, CROSS_TOP, CROSS_BOTTOM,
                CORNER_BLEFT, CORNER_BRIGHT, CORNER_TLEFT, CORNER_TRIGHT };
		if (row.indexOf(COLUMN_DELIMETER) != -1)
        {
            if (row.indexOf(VAR_START) != -1
                    || row.indexOf(DIRECTIVE_START) != -1)
            {
                for (char symbol : crossCorner)
                {
                    if (row.indexOf(symbol) != -1)
                        return false;
                }
                return true;
            }
            else
                return false;
        }
        else
            return false;
	}

	/**
	 * Растянуть колонки таблицы по значениям, указанным в шаблоне после #TABLE.
	 * 
	 * @param key Строка со значениями ширины колонок
	 * @param maxLength Необходимая ширина таблицы
	 */
	private void processStretch(String key, int maxLength)
	{
		if(key != null)
		{
			Pattern pattern = Pattern.compile("[\\s]*([0-9]*);");
			Matcher matcher = pattern.matcher(key);
			
			int indexFrom = 0;
			int column = 0;
			
			List<Integer> zeroStrechColumns = new ArrayList<Integer>();
			
			// Each "N;" entry maps to the next column in order. Extra entries beyond the column
			// count are ignored.
			while(matcher.find(indexFrom) && column < _rowLength.length)
			{				
				int columnToStrecth = -1;
				try
				{
					columnToStrecth = Integer.parseInt(matcher.group(1).trim());
				}
				catch (Exception e){};
				
				if(columnToStrecth > 0)
				{
					expandColumn(column, columnToStrecth);
				}
				// Вместо 0 может быть может быть просто чистая строка, 
				// соответственно надо растянуть на максимум.
				else if(columnToStrecth == 0)
				{
					zeroStrechColumns.add(column);
				}
				
				indexFrom = matcher.end();
				column++;
			}
			
			int longestRowLength = getRowLength();
			
			// Free width is split evenly among the columns marked 0. The remainder is then handed
			// out one character at a time from the first such column until maxLength is reached.
			// For example, 7 spare over 3 columns gives widths +3, +2, +2.
			int addColumnWidth = maxLength - longestRowLength;
            if (zeroStrechColumns.size() > 0)
            {
                if (addColumnWidth > 0)
                {
                    int addEvenWidth = addColumnWidth / zeroStrechColumns.size();
                    for (int i = 0; i < zeroStrechColumns.size(); i++)
                    {
                        addColumnWidth(zeroStrechColumns.get(i), addEvenWidth);
                    }
                }
                for (int i = 0; i < zeroStrechColumns.size(); i++)
                {
                    if (getRowLength() < maxLength)
                        addColumnWidth(zeroStrechColumns.get(i), 1);
                    else
                        break;
                }
            }
		}
	}

	/**
	 * Увеличить ширину колонки на заданное количество символов.
	 *
	 * @param column
	 * @param delta
	 */
	private void addColumnWidth(int column, int delta)
	{
		int newColumnLength = _rowLength[column] + delta ;
		expandColumn(column, newColumnLength);
	}
	
	/**
	 * Изменить ширину выбранной колонки, расширив на количество пробелов между разделителями колонки.
	 *
	 * @param column
	 * @param columnWidth
	 */
	private void expandColumn(int column, int columnWidth)
	{
		if (_rowLength == null)
			return;

		int expand = columnWidth - _rowLength[column];
		if (expand > 0)
		{
			// Text is inserted at the right edge of the column, just before its closing delimiter,
			// so existing content stays left-aligned.
			int expandIndex = getColumnStart(column) + _rowLength[column];
			
			String rowDelimiter = String.valueOf(ROW_DELIMETER);
			if (_header != null)
			{
				// Заголовок расширяется начиная с первой строки с горизонтальной линией
				int first;
				// Header lines above the first horizontal rule are left unchanged, so title text
				// over the grid is not shifted.
				for (first = 0; first < _header.length; first++) 
				{
					 if ( _header[first].contains(rowDelimiter) )
						break; 
				}
				// Если такой строки нет, расширяется весь заголовок
				if (first >= _header.length)
					first = 0;
				for (int i = first; i < _header.length; i++) 
				{
					_header[i] = expandRow(_header[i], expandIndex, expand);
				}
			}
			_rowLength[column] = _rowLength[column] + expand;
			if (_pageEnd != null)
			for (int i = 0; i < _pageEnd.length; i++) 
			{
				_pageEnd[i] = expandRow(_pageEnd[i], expandIndex, expand);
			}
			if (_end != null)
				for (int i = 0; i < _end.length; i++) 
				{
					_end[i] = expandRow(_end[i], expandIndex, expand);
				}
		}
	}
	
	/**
	 * Проверить, является ли символ перекрестием или углом рамки.
	 *
	 * @param symbol
	 * @return
	 */
	private boolean isCrossOrCorner(char symbol)
	{
		char[] crossCorners = { CROSS, CROSS_LEFT, CROSS_RIGHT, CROSS_TOP, CROSS_BOTTOM, CORNER_BLEFT, CORNER_BRIGHT, CORNER_TLEFT, CORNER_TRIGHT };
		for (char i : crossCorners) 
			if (i == symbol) return true;
		return false;
	}

	/**
	 * Расширить строку, вставив в позицию линии рамки или пробелы
	 * @param row Исходная строка
	 * @param index Позиция для вставки
	 * @param expand Размер расширения
	 * @return Измененная строка
	 */
	private String expandRow(String row, int index, int expand)
	{
		if (expand <= 0)
			return row;

		int count;
		StringBuilder rowBuilder = new StringBuilder(row);
		// The scan starts at the insertion point and inserts only once, at the first border, space
		// or line character. Lines shorter than index are returned unchanged.
		for (count = index; count < rowBuilder.length() && count >= 0; count++) 
		{
			final char symbol = rowBuilder.charAt(count);
			if( isCrossOrCorner(symbol) )
			{
				int previousIndex = count - 1;
				// When the cell to the left of a cross is a horizontal line, the line is extended.
				// Otherwise spaces are inserted, keeping border and text lines continuous.
				// previousIndex must be above 0, so a cross at index 1 always gets spaces.
				if (previousIndex > 0 && rowBuilder.charAt(previousIndex) == ROW_DELIMETER)
				{
					for (int i = 0; i < expand; i++) 
					{
						rowBuilder.insert(count, ROW_DELIMETER);
					}
				}
				else
					for (int i = 0; i < expand; i++) 
					{
						rowBuilder.insert(count, WHITE_SPACE);
					}
				break;
			}
			else if( symbol == COLUMN_DELIMETER || symbol == WHITE_SPACE )
			{
				for (int i = 0; i < expand; i++) 
				{
					rowBuilder.insert(count, WHITE_SPACE);
				}
				break;
			}
			else if( symbol == ROW_DELIMETER )
			{
				for (int i = 0; i < expand; i++) 
				{
					rowBuilder.insert(count, ROW_DELIMETER);
				}
				break;
			}
		}
		return rowBuilder.toString();
	}

	/**
	 * Обработка конечной строки таблицы и заполнение массива {@link #_end}
	 * 
	 * @param input Входная строка с шаблоном
	 */
	private void processEnd(String input)
	{
		_end = (input.split("\r{0,1}\n{1}"));
	}

	/**
	 * Обработка заголовка таблицы и заполнение массива {@link #_header}
	 */
	private void processHeader()
	{		
		for (int i = 0; i < _header.length; i++)
		{
			Pattern pattern = Pattern.compile("(\\s*\\" + VAR_START + "[a-zA-Z0-9]+\\s*)");
			Matcher matcher = pattern.matcher(_header[i]);
			
			int indexFrom = 0;
			while( matcher.find(indexFrom) )
			{
				String findTemplate = matcher.group();
				final String variable = findTemplate.trim();
				String variableString  = _form.evaluateExpression(variable, _tableId, 0);
				String replaceStr = (variableString == null) ? new String() : variableString;
				
				// An expression that evaluates to itself is treated as not found and left as it
				// is. The search then continues after it.
				if(!variable.equals(replaceStr))
				{
					// Заменяемое значение меньше шаблона, центруем текст
					int replaceLength = replaceStr.length();
					int sourseLength = findTemplate.length();
					// The replacement keeps the exact length of the matched text, including the
					// spaces around it, so columns stay aligned. Longer values are cut; shorter
					// ones are centred, with any odd leftover space added on the right.
					if (replaceLength > sourseLength)
						replaceStr = replaceStr.substring(0, findTemplate.length());
					else if (replaceLength < sourseLength)
					{
						char[] spaces = new char[(sourseLength - replaceLength)/2];
						Arrays.fill(spaces, ' ');
						StringBuilder buffer = new StringBuilder();
						buffer.append(spaces);
						buffer.append(replaceStr);
						buffer.append(spaces);
						if (buffer.length() != sourseLength)
							buffer.append(' ');
						replaceStr = buffer.toString();
					}
					
					indexFrom = matcher.end();
					// The matcher is rebuilt after each replacement because the string has
					// changed. indexFrom carries over, since the replacement length equals the
					// length of the match.
					_header[i] = _header[i].substring(0, matcher.start()) + replaceStr + _header[i].substring(matcher.end());
					
					matcher = pattern.matcher(_header[i]);
				}
				else
					indexFrom = matcher.end();
			}
		}
	}

    /**
     * Вычислить ширину колонок таблицы по максимуму индентифицированных из заголовка.
     */
    private void calculateColumnsFromHeader()
    {
        List<Integer> rowLength = new ArrayList<Integer>();
        for (String header : _header)
        {
            int last = 0;
            List<Integer> lengths = new ArrayList<Integer>();
            for (int i = 0; i < header.length(); i++)
            {
                if (header.charAt(i) != COLUMN_DELIMETER)
                    continue;
                lengths.add(i - last - 1);
                last = i;
            }
            if (lengths.size() > rowLength.size())
                rowLength = lengths;
        }
        // The first entry is the text before the first delimiter, not a column, so it is dropped.
        // The widest header line decides the number of columns.
        if (rowLength.size() > 1)
            rowLength.remove(0);
        if (rowLength != null)
        {
            _rowLength = new Integer[rowLength.size()];
            rowLength.toArray(_rowLength);
        }
    }

	@SuppressLint("Assert")
	private void processRow(String row)
	{
		List<String> rowStrings = new ArrayList<String>();
		List<Integer> lengths = new ArrayList<Integer>();
		
		if (isDataRow(row))
		{
			int indexFrom = 0;
			Pattern columnFinder = Pattern.compile(COLUMN_DELIMETER + "([\\s\\S]*?)" + COLUMN_DELIMETER);
			Matcher matcher = columnFinder.matcher(row);
			while( matcher.find(indexFrom) )
			{
				String columnString = matcher.group(1);

				// The scan restarts one character after the opening delimiter, so the closing
				// delimiter can open the next column.
				indexFrom = matcher.start() + 1; // Возвращается влево на 1, чтобы поймать COLUMN_DELIMETER между колонками

				// Получаем длину строки
				lengths.add(columnString.length());

				String column = columnString.trim();

				if(column.length() > 0)
				{
					rowStrings.add(column);
				}
				else
				{
					rowStrings.add(null);
				}
			}
		}
		_rowVariables = new String[rowStrings.size()];
		rowStrings.toArray(_rowVariables);
		
		_rowLength = new Integer[lengths.size()];
		lengths.toArray(_rowLength);
	}
	
	@Override
	public boolean hasMoreRows(Page page, IFormatProvider format)
	{
		// The first row is prepared lazily, only when _index is 0. After that, printRow prepares
		// each next row right after writing the current one.
		if(_index == 0)
			_hasMoreRows = prepareNextRow();
		
		return _hasMoreRows;
	}
	
	/**
	 * Берем строку шаблона и заполняем ее переменными
	 * с учетом возможной разметки (разделения по строкам вывода)
	 * После чего записываем в _row для последующей печати
	 * 
	 * @return Успешность заполнения строки.
	 */
	private boolean prepareNextRow()
	{
		char[] row = buildRowMask();
		
		if(row == null)
			return false;

		List<char[]> rows = new ArrayList<char[]>();
		
		rows.add(row.clone());
		
		// The mask is built before this check, so a table with no column variables yields no rows
		// even when widths exist.
		if(_rowVariables == null || _rowVariables.length == 0)
			return false;
		
		for (int i = 0; i < _rowVariables.length; i++)
		{
			if(_rowVariables[i] != null)
			{
				String variableToPrint = _rowVariables[i];
				Variable printedVariable = Variable.create(variableToPrint);
				
				String text = null;
				if(variableToPrint.equalsIgnoreCase(TABLE_ROW_NUMBER))
					text = String.valueOf(_index + 1);
				else
				{
					try
					{
						// An IndexOutOfBoundsException from the form is the signal that the
						// table's data has run out, so the row is dropped and printing stops.
						text = _form.evaluateExpression(printedVariable.getNameFull(), _tableId, _index);
					}
					catch (IndexOutOfBoundsException e)
					{
						return false;
					}
				}

				// A value that is too long for the column is wrapped into several lines. The extra
				// lines are new copies of the blank mask, so the other columns stay empty on those
				// lines.
				List<char[]> fill = printedVariable.getFormatted(text, true, _rowLength[i], Variable.Align.Right);
				
				int delta = fill.size() - rows.size();
				for (int j = 0; j < delta; j++)
				{
					rows.add(row.clone());
				}
				// Column i starts at 1 plus the sum of each earlier width plus 1 for its
				// delimiter. With widths {3,5}, column 1 starts at 5.
				int index = getColumnStart(i);

				for (int y = 0; y < fill.size(); y++)
				{
					ArrayUtils.arrayCopy(rows.get(y), fill.get(y), index);
				}
			}
				
		}
		
		// The delimiter line goes before every row except the first on the current page, so no
		// separator appears directly under the header.
		if (_index != _indexFirst)
		{
			switch (_rowDelimiter)
			{
				case GRID:
					char[] delimeterRow = row.clone();					
					if (delimeterRow.length > 2)
					{
						delimeterRow[0] = CROSS_RIGHT;
						for (int i = 1; i < delimeterRow.length - 1; i++) 
						{
							if (delimeterRow[i] == COLUMN_DELIMETER)
								delimeterRow[i] = CROSS;
							else
								delimeterRow[i] = ROW_DELIMETER;
						}
						delimeterRow[delimeterRow.length - 1] = CROSS_LEFT;
					}
					rows.add(0, delimeterRow.clone());
					break;
				case SPACE:
					rows.add(0, row.clone());
					break;
			}
		}
		
		_row = new String[rows.size()];
		for (int i = 0; i < _row.length; i++)
		{
			_row[i] = new String(rows.get(i));
		}
		
		_index++;
		
		return true;
	}
	
	/**
	 * Поиск стартового индекса для вставки колонки.
	 * 
	 * @param index Номер колонки с 0 до максимума.
	 * @return Индекс колонки в строке.
	 */
	private int getColumnStart(int index)
	{
		int result = 1;
		for (int i = 0; i < index; i++)
		{
			result += _rowLength[i] + 1;
		}

		return result;
	}
	
	private int getColumnIndex(int pos)
	{
		if (_rowLength != null)
		{
			int currentPos = 0;
			for(int i = 0; i < _rowLength.length; i++)
			{
				if (pos >= currentPos && pos < currentPos + _rowLength[i])
					return i;
				
				currentPos += _rowLength[i] + 1;
			}
		}
		
		// A position that falls on a delimiter or past the last column maps to the last column.
		return _rowLength.length - 1;
	}

	/**
	 * Сгенерировать базовую маску строки
	 * 
	 * @return Базовая маска строки таблицы
	 */
	private char[] buildRowMask()
	{
		if (_rowLength == null)
			return null;
		int length = 1;
		for (int i : _rowLength)
			length += i + 1;
		
		char result[] = new char[length];
		Arrays.fill(result, WHITE_SPACE);
		int pos = 0;
		result[pos] = COLUMN_DELIMETER;
		for (int i : _rowLength) 
		{
			pos += i + 1;
			result[pos] = COLUMN_DELIMETER;
		}
		return result;
	}

	/**
	 * Определить структуру из строки:
	 * количество колонок, размер строки,
	 * позицию колонок, их ширину.
	 *
	 * @param row Строка, по которой осуществляется поиск
	 * @return Массив символов
	 */
	private char[] getRowMask(String row)
	{
		if (_rowLength == null)
			return null;
		int length = 1;
		for (int i : _rowLength)
			length += i + 1;
		
		char result[] = new char[length];
		Arrays.fill(result, WHITE_SPACE);
		int index = 0;
		result[index] = COLUMN_DELIMETER;
		for(index = 0; index < result.length && index < row.length(); index++)
		{
			final char symbol = row.charAt(index);
			if (symbol == COLUMN_DELIMETER)
				result[index] = COLUMN_DELIMETER;
		}
		return result;
	}

	@Override
	public PrintResult printRow(Page page, int x, int y, IFormatProvider format) 
	{
		PrintResult result;
		final String[] pageEnd = getPageEnd();
		final String[] tableEnd = getTableEnd();
		
		if (_row == null)
			return new PrintResult(page, 0, true);
		
		int lineCount = _row.length;
		int offset = page.getHeight() - y;
		// A page break is forced when this row plus either the per-page footer or the table footer
		// would not fit in the remaining height. The pageEnd branch also requires the footer alone
		// to fit, so there is always room to close the page.
		if ((pageEnd != null && pageEnd.length + lineCount > offset && pageEnd.length <= offset) 
				|| tableEnd.length + lineCount > offset && offset > 0)
		{
			page.writeOnPage(pageEnd, x, y);
			lineCount = pageEnd.length;
			// Closing the page at y plus the page-end height means the row just prepared in _row
			// is not written here. It stays pending, because _hasMoreRows and _index are left
			// unchanged, and it prints on the next page.
			page.close(y + lineCount);
		}
		else if (_row.length < offset)
		{
			page.writeOnPage(_row, x, y);
			_hasMoreRows = prepareNextRow();
		}
		else
			return new PrintResult(page, lineCount, false);
		
		result = new PrintResult(page, lineCount, true);

		return result;
	}

	@Override
	public PrintResult printHeader(Page page, int x, int y, IFormatProvider format) 
	{
		if (_header != null)
		{
			boolean tableHeaderFits = page.writeOnPage(_header, x, y);
			// The new page starts one row before _index, at the row prepared but not yet printed.
			// This matches the minus one used in getPageEnd.
			if (_index > 0)
				_indexFirst = _index - 1;
			
			return new PrintResult(page, _header.length, tableHeaderFits);
		}
		else
			return new PrintResult(page, 0, true);
	}
	
	/**
	 * Получить список переменных в строке.
	 * 
	 * @param row Исходная строка для поиска
	 * @return Список переменных
	 */
	private List<VariableTag> getVariables(String row)
	{
		List<VariableTag> result = new ArrayList<VariableTag>();

		int indexFrom = 0;
		Pattern columnFinder = Pattern.compile(COLUMN_DELIMETER + "([\\s\\S]*?)" + COLUMN_DELIMETER);
		Matcher matcher = columnFinder.matcher(row);
		while( matcher.find(indexFrom) )
		{
			indexFrom = matcher.start(1) + 1; // Возвращается влево на 1, чтобы поймать COLUMN_DELIMETER между колонками
			String variable = matcher.group(1).trim();
			VariableTag tag = new VariableTag(variable, indexFrom);
			// Cells before the first tag are skipped. After the first tag, plain cells are kept as
			// well, so the columns that follow are still laid out.
			if(variable.contains( String.valueOf(DIRECTIVE_START) ) || variable.contains(String.valueOf(VAR_START))) 
			{
				result.add(tag);
			}
			else
			{
				if (result.size() > 0) 
					result.add(tag);
			}
		}
		return result;
	}

	/**
	 * Возвращает считанный шаблон для вывода нижней границы и текста в нижнем колонтитуле страницы
	 * 
	 * @return Строки, выводимые на границе страницы таблицы полей.
	 */
	private String[] getPageEnd()
	{
		// The count is _index - _indexFirst - 1 because _index already points past the row
		// prepared but not yet printed. If rows 0..4 have printed and row 5 is prepared, _index is
		// 6, so a page starting at 0 sums 5 rows.
		return processFooter(_pageEnd, _indexFirst, _index - _indexFirst - 1);
	}

	@Override
	public PrintResult printPageEnd(Page page, int x, int y, IFormatProvider format) 
	{
		String[] pageEnd = getPageEnd();
		if (pageEnd == null)
			return new PrintResult(page, 0, false);
		
		if (page.writeOnPage(pageEnd, x, y))
		{
			page.close(y+pageEnd.length);
			return new PrintResult(page, pageEnd.length, true);
		}
		else
			return new PrintResult(page, pageEnd.length, false);
	}

	@Override
	public PrintResult printFooter(Page page, int x, int y, IFormatProvider format) 
	{
		int footerHeight = 0;		
		String[] end = getTableEnd();
		if (end != null)
		{
			if (page.writeOnPage(end, x, y))
			{
				footerHeight = end.length;
			}
			else
			{
				PrintResult pageEndResult = printPageEnd(page, x, y, format);
				return new PrintResult(page, pageEndResult.getLineCount(), false);
			}
		}
		return new PrintResult(page, footerHeight, true);
	}

	/**
	 * Возвращает считанный шаблон для вывода нижней границы и текста в конце таблицы
	 * 
	 * @return Строки, выводимые в конце таблицы полей.
	 */
	private String[] getTableEnd()
	{
		// The table footer counts _index - _indexFirst with no minus one. By the time the footer
		// prints, prepareNextRow has failed and _index was not advanced for that attempt.
		return processFooter(_end, _indexFirst, _index - _indexFirst);
	}	

	/**
	 * Заполнить строки подвала значениями переменных и итоговых функций.
	 * 
	 * @param lines Строки шаблона подвала
	 * @param indexFirst Индекс первой строки для расчета
	 * @param index Количество строк для расчета
	 * @return Заполненные строки подвала
	 */
	private String[] processFooter(String[] lines, int indexFirst, int index)
	{
		List<String> fillFooter = new ArrayList<String>();
		if (lines == null)
			return null;
		
		for (String input : lines)
		{
			// Lines with no column delimiter, or with no $ or # tag, or that contain crosses or
			// corners, are copied as they are. Their tags are resolved later in fillTableSums.
			if (!isDataRow(input))
			{
				fillFooter.add(input);
				continue;
			}
		
			int indexLast = input.lastIndexOf(COLUMN_DELIMETER);
			
			char result[] = getRowMask(input);
			if (result == null) // Защита от ошибки в шаблоне
				return null;
			
			List<char[]> rows = new ArrayList<char[]>();
			
			if(indexLast >= 0)
			{
				// Anything past the line's last delimiter is cleared in the mask, so text outside
				// the grid is not drawn as an empty cell.
				for (int i = indexLast + 1; i < result.length; i++)
					result[i] = WHITE_SPACE;
			}
			char[] firstRow = result.clone();
			
			int directiveIndex = input.indexOf(DIRECTIVE_START);
			int varIndex = input.indexOf(VAR_START);
			
			if(directiveIndex < 0)
				directiveIndex = result.length;
			
			if(varIndex < 0)
				varIndex = result.length;
			
			// Проверка на то, где находится первый тэг - с переменной или символом # или $
			int minVarIndex = Math.min(varIndex, directiveIndex);
			// Мы не можем вывести ничего что находится после тэга со знаком $ или #
			// Для этого выбираем все что находится до первого тэга
			for( int i = 0; i < minVarIndex; i++)
			{
				firstRow[i] = input.charAt(i);
			}
							
			rows.add(firstRow);
			
			List<VariableTag> variables = getVariables(input);
			int nodeIndex = getColumnIndex(minVarIndex);
			for(int i = 0; i < variables.size(); i++)
			{
				VariableTag tag = variables.get(i);
				String variable = tag.getName();
				int columnIndex = getColumnIndex(tag.getIndex());
				
				if(tag == null)
					continue;
				
				Variable variableFooter = Variable.create(variable);
				String value = variable;
				// #SUMM + _priceSum
				if(variable.startsWith(String.valueOf(DIRECTIVE_START)))
				{
					if(nodeIndex == -1)
						return new String[] { "" };
					// Функция считается по переменной из колонки строки таблицы,
					// над которой расположен тэг.
					if(columnIndex >= _rowVariables.length)
						return new String[] { "" };
		
					// A # function in a footer cell is evaluated against the row variable in the
					// same column. The result is formatted with that variable's format.
					variableFooter = Variable.create(_rowVariables[columnIndex]);
					Value groupByField = resolveVariableName(variableFooter.getNameFull(), variableFooter.getType());
	
					// Вычисляем значения 
					Value cell = null;
					// Определяем функцию из списка
					for(Function ff : Function.values())
					{
						if(ff.tag.equals(variable))
						{
							cell = ff.evaluate(_form, _storage, groupByField.getString(_storage.getMathRounder().isShowDoubleCurrency()), _tableId, indexFirst, index);
							break;
						}
					}					
					
					// cell stays null if the tag matches no Function.
					if (cell != null)
						value = cell.getString(_storage.getMathRounder().isShowDoubleCurrency());
				}
				// $RET + _somParam
				else if(variable.startsWith(String.valueOf(VAR_START)))
				{
					value = _form.evaluateExpression(variable);
				}
				
				if(variableFooter != null)
				{
					columnIndex = getColumnIndex(tag.getIndex());
					List<char[]> fill = variableFooter.getFormatted(value, true, _rowLength[columnIndex], Variable.Align.Center);
					
					int delta = fill.size() - rows.size();
					for (int j = 0; j < delta; j++)
					{
						rows.add(result.clone());
					}
					
					int index1 = getColumnStart(columnIndex);
					for (int j = 0; j < fill.size(); j++)
					{
						ArrayUtils.arrayCopy(rows.get(j), fill.get(j), index1);
					}
				}
			}
			for (int i = 0; i < rows.size(); i++)
				fillFooter.add(new String(rows.get(i)));
		}
			
		String[] footer = new String[fillFooter.size()];
		fillFooter.toArray(footer);
		
		return fillTableSums(footer, indexFirst, index);
	}

	/**
	 * Заполняем сгенерированные строки суммами таблиц
	 * 
	 * @param rows Заранее подготовленные строки в виде шаблонов.
	 * @return Строки с вставленными суммами
	 */
	private String[] fillTableSums(String[] rows, int rowsOnPage, int index)
	{
		String[] result = new String[rows.length];
		
		// The pattern matches tags like "#SUMM(var)". Group 2 is the optional argument. A tag with
		// no argument still matches and is removed when it is not a known function.
		Pattern pattern = Pattern.compile("(" + DIRECTIVE_START + "[a-zA-Z_]+)(?:\\((.+?)\\))?");
		for (int i = 0; i < result.length; i++)
		{
			result[i] = rows[i];
			
			Matcher matcher = pattern.matcher(result[i]);
			while(matcher.find())
			{
				String tag = matcher.group(1);
				String var = matcher.group(2);
				
				Variable var1 = Variable.create(var);
				
				Value replaceValue = null;
				List<char[]> fill = null;
				for (Function ff : Function.values()) 
					if( ff.tag.equals(tag) ) 
					{
						replaceValue = ff.evaluate(_form, _storage, var, _tableId, rowsOnPage, index);
						if (var1 != null) 
							fill = var1.getFormatted(replaceValue.getString(_storage.getMathRounder().isShowDoubleCurrency()), 
									false, -1);
						break;
					}
				if (replaceValue != null)
				{
					String replaceString = replaceValue.getString(_storage.getMathRounder().isShowDoubleCurrency());
					// Если сумма, располагается в таблице, важно сохранить линии-границы колонок
					if (fill != null)
						replaceString = String.valueOf(fill.get(0));
					result[i] = matcher.replaceFirst(replaceString);
				}
				else
					result[i] = matcher.replaceFirst("");
				
				matcher = pattern.matcher(result[i]);
			}
			
			// After the sums are filled in, the remaining $ expressions and form functions are
			// resolved for the whole line.
			result[i] = _form.evaluateExpression(result[i]);
			
			result[i] = _form.fillFunctions(result[i]);
		}
		
		return result;
	}

	/**
	 * Возвращает значение переменной, найденное формой по имени.<br><br>
	 * Если значение не найдено, возвращает само имя в виде строкового значения.
	 * 
	 * @param name	Имя переменной или строка
	 * @param type	Тип переменной
	 * @return	Значение переменной или строковое значение имени
	 * @throws IndexOutOfBoundsException
	 */
	private Value resolveVariableName(String name, Value.Type type) throws IndexOutOfBoundsException 
	{
		Value result = _form.resolveVariable(name, type);
		// если ничего не нашли, считаем что перед нами константа или тип (какие итоги)
		if (result != null)
			return result;
		else
			return new Value(Value.Type.String, name);
	}
	
	/**
	 * Возвращает реальную длину строки с учетом разделителей колонок.
	 * 
	 * @return Фактическая длина строки.
	 */
	private int getRowLength()
	{
		int result = 1;
		for (int i : _rowLength)
		{
			result += i + 1;
		}
		return result;
	}

	@Override
	public void reset() 
	{
		// Restores the state from before the first row, so the next hasMoreRows call prepares row
		// 0 again.
		_row = new String[1];
		_hasMoreRows = true;
		_index = 0;
		_indexFirst = 0;
	}
}
