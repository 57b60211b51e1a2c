/*
 * Holds a page of text as an array of rows, each a StringBuilder created on first write, where
 * widths are counted without markup tags. writeOnPage places strings on consecutive rows from row
 * y shifted by _start, pads rows with spaces, moves x past tags already in the row, and cuts rows
 * longer than _width visible characters, marking lost text with two dots. setStart and close
 * shrink _height from the top and bottom, and a write that does not fit the remaining height is
 * refused with false. getText returns the rows as strings, with null for rows never written.
 */
package ru.pelraro.android.optimum.printing.printing.form;

import java.util.Arrays;
import java.util.regex.Matcher;

public class Page {

	protected StringBuilder[] _page = null;
	/**
	 * Bottom bound of the usable rows; it starts at the full height and close moves it.
	 */
	protected int _close = 0;
	protected int _start = 0;
	protected int _height = 0;
	protected int _width = 0;
	
	public Page(int max_width, int max_height) {
		_page = new StringBuilder[max_height];
		_height = max_height;
		_width = max_width;
		_close = max_height;
	}
	
	public String[] getText(){
		String[] result = new String[_page.length];
		for(int i = 0; i < result.length; i++){
			result[i] = (_page[i] != null) ? _page[i].toString()  : null;
		}
		
		return result;
	}
	/**
	 * Each call subtracts start from _height, so a second call shrinks the height again.
	 */
	public void setStart(int start){
		_start = start;
		_height -= start;
	}
	
	/**
	 * Here x is the row and the column is 0.
	 */
	public boolean writeOnPage(String str, int x) {
		return writeOnPage(new String[] {str}, 0, x);

	}

	public boolean writeOnPage(String str, int x, int y) {
		return writeOnPage(new String[] {str}, x, y);

	}
	
	public boolean writeOnPage(String[] strs, int x, int y) {
		y = y + _start;
		int offset = 0;
		// Refuses when fewer rows remain below y than strings to write: with _height 10 and y 8,
		// three strings give 2 < 3 and false.
		if (((_height - (y - _start)) < strs.length)  || ((_height - (y - _start) < 0))) 
			return false;
		
		int x0 = x;
		for(int i = 0; i < strs.length; i++){
			String str = strs[i];
			StringBuilder page_line = _page[y + i];
			if(str != null){
				offset = str.length();
				
				if (page_line == null) {
					page_line = new StringBuilder();
					_page[y + i] = page_line;
				}
				
				// The column shift comes from the tags already on row y + i.
				x = recalculateX(x0, y + i);	

				int length = page_line.length();
				int tmp_width = length;
				
				// Appends x + offset spaces so the replace range lies inside the row.
				if (length < (x + offset)) {
					char[] arr = new char[x + offset];
					Arrays.fill(arr, ' ');
					page_line.append(arr);
				}
				page_line.replace(x, x + offset, str);
				
				// Visible width first; subtracting it from the raw length gives the number of tag
				// characters.
				int width1 = Page.getLineWidth(page_line.toString());
				tmp_width = page_line.length();

				// length taken by tags
				width1 = tmp_width - width1;
				
				// line too long: cut it, marking lost text with two dots
				if (tmp_width > (width1 + _width)) {
					boolean flagDots = false;
					for (int i1 = _width + width1; i1 < page_line.length(); i1++) 
						if (page_line.charAt(i1) != ' ')
							flagDots = true;
					
					// The dots go at the last two visible columns shifted by the tag length: with
					// _width 10 and 3 tag characters they land at 11 and 12, and the row is cut
					// from 13.
					int dots = (_width - 2) + page_line.length() - getLineWidth(page_line.toString());
					if (flagDots) {
						page_line.setCharAt(dots, '.');
						page_line.setCharAt(dots + 1, '.');
					}
					// Cut at _width chars plus tag length.
					page_line.delete(_width + width1, page_line.length());
				}
			}
		}

		return true;
	}
	public int getHeight(){
		return _height;
	}
	/**
	 * Unlike writeOnPage, y is not shifted by _start, and rows past the array are ignored.
	 */
	public void setLine(int y, String line){
		if(y < _page.length)
			_page[y] = new StringBuilder(line); 
	}
	/**
	 * Shrinks _height by the rows between the old and new bound: with _close 40 and line_number
	 * 30, _height drops by 10.
	 */
	public void close(int line_number) {
		_height = _height - (_close-line_number);
		_close = line_number;
	}
	public int getWidth() {
		return _width;
	}

	public static int getLineWidth(String str) {
		str = removeTags(str);
		return ((str != null) ? str.length() : 0);
	}

	/**
	 * Strips every opening and closing tag of each Tags value.
	 */
	public static String removeTags(String str) {
		if (str == null)
			return null;
		
		for(Tags tag : Tags.values()){
			Matcher m = tag.pbegin.matcher(str);
			str = m.replaceAll("");
			m = tag.pend.matcher(str);
			str = m.replaceAll("");
		}
		
		return str;
	}

	// shifts x past the tags already present in the line
	private int recalculateX(int x, int y) {
		int offset = 0;
		int tmp_offset = 0;
		int x1 = x;

		String str = _page[y].toString();
		tmp_offset = str.length();
		String str1 = removeTags(str);
		offset = tmp_offset - str1.length();

		// With tags present the column moves by their length plus one: row "<b>ab" and x 2 give 6.
		if (offset != 0)
			x1 = x + offset + 1;

		return x1;
	}
}
