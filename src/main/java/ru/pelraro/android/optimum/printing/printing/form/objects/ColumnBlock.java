package ru.pelraro.android.optimum.printing.printing.form.objects;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.printing.form.Page;
import ru.pelraro.android.optimum.printing.printing.form.PrintResult;
import ru.pelraro.android.optimum.printing.printing.form.format.Format;

public class ColumnBlock implements IBlock {

	public final static Pattern PATTERN = Pattern.compile("[\t ]*" + Format.COLUMN.start + "([\\s\\S]*?)(" + Format.COLUMN.end +")([\t ]*\r{0,1}\n{1})?");
		
	protected List<String> _lines = new ArrayList<String>();
	
	protected int _index = 0;

	/**
	 * Splits each content line into cells, wraps every cell to its column width, and pads each row
	 * to the tallest cell. The result is stored as flat text lines for the IBlock interface.
	 */
	public ColumnBlock(String str,int width) {
		String[] lines = str.split("\r{0,1}\n{1}");
		
		//Obtain format string
		Matcher matcher = Format.COLUMN.pStart.matcher(lines[0]);
		
		String splitChar;
		ArrayList<Integer> columnWidths;
		
		if (matcher.find()) {
			splitChar = matcher.group(1);		
			columnWidths = calcColumnWidth(matcher.group(2), width);
		} else {
			// Without a valid column directive the block has no lines and prints nothing.
			return;
		}
		
		//Create columns
		Column[] columns = new Column[columnWidths.size()];
		for (int i=0;i<columnWidths.size(); i++) {
			columns[i] = new Column(columnWidths.get(i));
		}
		
		//Split given text by split symbol into columns
		for (int i=1; i<(lines.length-1); i++) {
			if (lines[i] != null) {
				Matcher endMatcher = Format.COLUMN.pEnd.matcher(lines[i]);
				if (endMatcher.find()) {
					break;
				}
				
				// splitChar is taken literally, so characters such as | or . split the line.
				String[] cellStringArray = lines[i].split(Pattern.quote(splitChar));
				
				Row[] cellArray = new Row[columnWidths.size()];
				
				int cellCount = 0;
				
				for (int j=0;j<columnWidths.size(); j++) {
					Row cell;
					
					if (cellStringArray.length > j) {
						cell = new Row(cellStringArray[j], columnWidths.get(j));
					} else {
						// A missing trailing cell is filled with a single space so the row still
						// spans all columns.
						cell = new Row(" ", columnWidths.get(j));
					}					
					
					
					cellCount = Math.max(cellCount, cell.getCount());					
					cellArray[j] = cell;
				}
				
				for (int j=0;j<columnWidths.size(); j++) {
					columns[j].append(cellArray[j].getText(), cellCount);
				}
			}				
		}
		
		//Convert column array to the line array for IBlock interface
		int lineCount = columns[0].getSize();	
		StringBuffer line = new StringBuffer();
		
		for (int i=0; i<lineCount; i++) {
			for (int j=0;j<columnWidths.size(); j++) {				
				line.append(columns[j].getColumnText(i));				
			}
			_lines.add(line.toString());
			line.setLength(0);
		}	
	}

	@Override
	public boolean hasMoreRows(Page page, IFormatProvider format) {
		return (_index < _lines.size());
	}

	@Override
	public PrintResult printRow(Page page, int x, int y, IFormatProvider format) {		
		String str;
		
		if (_index < _lines.size()) {
			str = _lines.get(_index);
		} else {
			str = null;
		}
		
		// A failed write leaves _index unchanged so the same line is retried on the next page.
		if (str == null || !page.writeOnPage(str, x, y)) {
			return new PrintResult(page, 1, false);
		}
		_index++;
		
		return new PrintResult(page, 1, true);
	}

	@Override
	public PrintResult printHeader(Page page, int x, int y, IFormatProvider format) {
		return new PrintResult(page, 0, true);
	}

	@Override
	public PrintResult printPageEnd(Page page, int x, int y,
			IFormatProvider format) {
		return new PrintResult(page, 0, true);
	}

	@Override
	public PrintResult printFooter(Page page, int x, int y, IFormatProvider format) {
		return new PrintResult(page, 0, true);
	}

	@Override
	public void reset() {
		_index = 0;
	}
	
	/**
	 * Performs parsing of constructor parameters.
	 * @param format - table's format line
	 * @param width - page's width
	 * @return array of columns widths
	 */
	private ArrayList<Integer> calcColumnWidth(String format, int width) {
		String[] columnWidth = format.split(",");
		int totalWidth = 0;
		ArrayList<Integer> columnArray = new ArrayList<Integer>();
		
		for (String currentWidth : columnWidth)
		{
			try
			{
				int currentWidthInt = Integer.parseInt(currentWidth.trim());
				if (currentWidthInt > 0)
				{
					int newTotalWidth = totalWidth + currentWidthInt;
					if (newTotalWidth < width) {
						try	{
							columnArray.add(currentWidthInt);
						} catch (NumberFormatException e) {
						}
						totalWidth = newTotalWidth;
					}
					else {
						continue;
					}
				}
			}
			catch (NumberFormatException e)
			{
				continue;
			}
		}
		if (totalWidth < width) //the remaining width goes to an extra last column
		{
			columnArray.add(width - totalWidth);
		}
		return columnArray;
	}
	
	/**
	 * Adds space(s) to the right side of the passed string till the string will reach preferred length.
	 * @param str - string to be completed
	 * @param width - length of string which to be reached.
	 * @return the padded string
	 */
	private String fixStringWidth(String str, int width)
	{
		StringBuffer strBuffer = new StringBuffer(str);
		// Pads until the length reaches width, so results are width characters long. For
		// example, "ab" with width 3 becomes "ab ".
		while (strBuffer.length() < width)
		{
			strBuffer.append(" ");
		}
		return strBuffer.toString();
	}
	
	
	/**
	 * Helper class to perform more low level functionality. It converts initial text into the columns and performs printing.
	 */
	private class Column {
		
		private int _width; 
		private ArrayList<String> _lines;
		
		Column(int width) {
			_width = width;
			_lines = new ArrayList<String>();
		}
		
		void append(ArrayList<String> lines, int lineCount) {
			_lines.addAll(fixSizeArray(lines, lineCount));
		};
		
		int getSize() {
			return _lines.size();
		}
		
		String getColumnText(int index) {
			return index < _lines.size() ? _lines.get(index) : " ";
		}
		
		private ArrayList<String> fixSizeArray(ArrayList<String> strLines, int lineCount)
		{
			if (strLines.size() > lineCount){
				// A subList view is not an ArrayList, so this cast throws if a cell ever has more
				// lines than lineCount.
				return (ArrayList<String>)strLines.subList(0, lineCount);
			}
			
			for (int i = strLines.size(); i < lineCount; i++)
			{
				strLines.add(fixStringWidth(" ", _width));
			}
			return strLines;
		}
	}
	
	/**
	 * Helper class to perform more low level functionality. It converts input string for a single column into the single row in the table.
	 *
	 */
	private class Row {

		private ArrayList<String> _lines;
		
		Row(String str, int width) {
			_lines = stringToArray(str, width); 
		}
		
		ArrayList<String> getText() {
			return _lines;
		}
		
		int getCount() {
			return _lines.size();
		}
		
		private ArrayList<String> stringToArray(String str, int width)
		{
			ArrayList<String> lines = new ArrayList<String>();
			if (str == null)
			{
				return lines;
			}
			
			// Wraps at the last space inside the width. If the only space is at index 0, or there
			// is none, it cuts hard at width. The space that was found starts the next piece.
			while (str.length() > width) {
				int idx = str.substring(0, width).lastIndexOf(' ');
				if (idx <= 0) {
					idx = width;					
				}
				String stringCell = str.substring(0, idx);
				lines.add(fixStringWidth(stringCell, width));
				str = str.substring(idx);
			}
			
			// Add rest of cell
			lines.add(fixStringWidth(str, width));
						
			return lines;
		}
		
	}

}
