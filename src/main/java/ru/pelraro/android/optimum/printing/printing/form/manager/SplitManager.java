/*
 * Lays a span of text out as two side-by-side columns. The constructor reads a split format from
 * the first line and cuts each following line at the format's separator into a left part and a
 * right part. It builds one VerticalManager per column: the left one is _rightOffset wide and the
 * right one takes the rest. print renders both columns from the same starting point and reports
 * whichever column finished further down.
 */
package ru.pelraro.android.optimum.printing.printing.form.manager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.printing.form.IForm;
import ru.pelraro.android.optimum.printing.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.printing.form.Page;
import ru.pelraro.android.optimum.printing.printing.form.PrintResult;
import ru.pelraro.android.optimum.printing.printing.form.format.Format;
import ru.pelraro.android.optimum.printing.printing.form.format.FormatFactory;
import ru.pelraro.android.optimum.printing.printing.form.format.IFormat;
import ru.pelraro.android.optimum.printing.printing.storage.VariableStorage;

public class SplitManager extends Manager {	
	
	public final static Pattern PATTERN = Pattern.compile("[\t ]*" + Format.SPLIT.start + "([\\s\\S]*?)(" + Format.SPLIT.end + ")([\t ]*\r{0,1}\n{1})?");
	
	private VerticalManager _left = null;
	private VerticalManager _right = null;
	
	private int _rightOffset = 0;	
	
	public SplitManager(IForm form, IFormatProvider format, String str, int width, VariableStorage vars) {
		super(form, format);
		String[] lines = str.split("\r{0,1}\n{1}");
		
		IFormat splitFormat = null;
		Matcher matcher = Format.SPLIT.pStart.matcher(lines[0]);
		
		if (matcher.find()) {
			splitFormat = FormatFactory.create(Format.SPLIT, matcher.group(1), matcher.group(2), width);
		}
		// Without a recognised split header the constructor returns at once, and both column
		// managers stay null.
		if (splitFormat == null) {
			return;
		}
		
		// The first and last lines are the start and end markers, so only lines.length-2 content
		// rows are kept; rows after an early end marker stay null.
		String[] leftColumn = new String[lines.length-2];
		String[] rightColumn = new String[lines.length-2];
		
		for (int i=1; i<(lines.length-1); i++) {
			if (lines[i] != null) {
				Matcher endMatcher = Format.SPLIT.pEnd.matcher(lines[i]);
				if (endMatcher.find()) {
					break;
				}
				// The separator is matched literally; only the text before it and the text between
				// its first and second occurrence are kept.
				String[] part = lines[i].split(Pattern.quote(splitFormat.getChar()));
				
				leftColumn[i-1] = part[0];
				
				if (part.length > 1) {
					rightColumn[i-1] = part[1];
				}
			}
		}
		
		// Example: with width 40 and a function value of 15, the left column is 15 wide at x and
		// the right column is 25 wide at x+15.
		_rightOffset = splitFormat.getFunctionValue();
		_left = new VerticalManager(form, format, arrayToString(leftColumn), _rightOffset, vars);
		_right = new VerticalManager(form, format, arrayToString(rightColumn), width-_rightOffset, vars);
	}
	
	private String arrayToString(String[] array) {
		StringBuilder sb = new StringBuilder();
		
		for (int i=0; i<array.length; i++) {
			if (array[i] != null) {
				sb.append(array[i]);
				sb.append("\r\n");
			}
			else { //An empty cell still takes a line, like the other lines.
				sb.append("\r\n");
			}
		}
		return sb.toString();
	}

	@Override
	public PrintResult print(Page page, int x, int y, IForm form, IFormatProvider format) {
		PrintResult leftResult = _left.print(page, x, y, form, format);
		// Both columns start on the same page at the same y; the right column is not placed after
		// the left column's result page.
		PrintResult rightResult = _right.print(page, x + _rightOffset, y, form, format);
		
		int leftIndex = form.indexOfPage(leftResult.getPage());
		int rightIndex = form.indexOfPage(rightResult.getPage());
		
		Page outPage = null;
		int resultLineCount = 0;
		
		if (leftIndex > rightIndex) {
			outPage = leftResult.getPage();
			resultLineCount = leftResult.getLineCount();
		} else if (leftIndex < rightIndex) {
			outPage = rightResult.getPage();
			resultLineCount = rightResult.getLineCount();				
		} else {
			outPage = rightResult.getPage();
			resultLineCount = Math.max(leftResult.getLineCount(), rightResult.getLineCount());
		}
		
		if (resultLineCount == -1) {
			return new PrintResult(page, 0, false);
		}
		
		return new PrintResult(outPage, resultLineCount, true);		
	}

}
