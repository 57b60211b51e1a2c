/*
 * Prints two columns side by side. The first row holds the split format, whose function value sets
 * the left column's width, and each following row is cut at the format's character into a left and
 * a right part. Each side becomes a VerticalManager, and printing runs both from the same top and
 * reports whichever column ended lower.
 */
package ru.pelraro.android.optimum.printing.form.manager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.form.IForm;
import ru.pelraro.android.optimum.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.form.Page;
import ru.pelraro.android.optimum.printing.form.PrintResult;
import ru.pelraro.android.optimum.printing.form.format.Format;
import ru.pelraro.android.optimum.printing.form.format.FormatFactory;
import ru.pelraro.android.optimum.printing.form.format.IFormat;
import ru.pelraro.android.optimum.printing.storage.VariableStorage;

public class SplitManager extends Manager
{
	public final static Pattern PATTERN = Pattern.compile("[\t ]*" + Format.SPLIT.start
															+ "([\\s\\S]*?)" + "(" + Format.SPLIT.end + ")([\t ]*\r{0,1}\n{1})?");

	private VerticalManager _left = null;
	private VerticalManager _right = null;
	private int _rightOffset = 0;

	/**
	 * Эта строка содержит сам формат-переключатель в положении 0
	 */
	public SplitManager(IForm form, IFormatProvider format, String expression, int linewidth, VariableStorage storage)
	{
		super(form, format);

		// rows[0] carries the opening format and the loop stops before the last row, so only rows
		// 1 to length-2 feed the columns.
		String[] rows = expression.split("\r{0,1}\n{1}");
		Matcher m = Format.SPLIT.pStart.matcher(rows[0]);

		IFormat f = null;
		if (m.find())
			f = FormatFactory.create(Format.SPLIT, m.group(1), m.group(2), linewidth);

		if (f != null)
		{
			String[] left = new String[rows.length - 2];
			String[] right = new String[rows.length - 2];
			String[] tmp;

			// Прочитаны символы без малейшего изменения
			for (int i = 1; i < rows.length - 1; i++)
			{
				if (rows[i] != null)
				{
					Matcher n = Format.SPLIT.pEnd.matcher(rows[i]);
					if (n.find())
						break;

					// The separator is matched literally, and text after a second separator is
					// dropped. A row without a separator gives all its text to the left column and
					// a blank line to the right, so both columns keep the same row count.
					tmp = rows[i].split(Pattern.quote(f.getChar()));
					left[i - 1] = tmp[0];
					if (tmp.length > 1)
						right[i - 1] = tmp[1];
				}
			}

			// E.g. linewidth 40 and function value 15 give a 15-wide left column and a 25-wide
			// right column printed at offset + 15.
			_rightOffset = f.getFunctionValue();
			_left = new VerticalManager(form, format, arrayToString(left), _rightOffset, storage);
			_right = new VerticalManager(form, format, arrayToString(right), linewidth - _rightOffset, storage);
		}
	}

	private String arrayToString(String[] array)
	{
		StringBuilder string = new StringBuilder();
		for (String str: array)
		{
			if (str != null)
				string.append(str).append("\r\n");
			else
				string.append("\r\n");
		}
		return string.toString();
	}

	@Override
	public PrintResult print(Page page, int offset, int top, IForm form, IFormatProvider format)
	{
		PrintResult leftResult =
			_left.print(page, offset, top, form, format);
		PrintResult rightResult =
			_right.print(page, offset + _rightOffset, top, form, format);

		Page opage;
		int lines, leftPages, rightPages;
		leftPages = form.indexOfPage(leftResult.getPage());
		rightPages = form.indexOfPage(rightResult.getPage());

		// The column that reached a later page decides the result; on the same page the larger
		// line count wins. The form used by getHeight gives index 0 for every page, so measuring
		// always takes the max branch.
		if (leftPages > rightPages)
		{
			lines = leftResult.getLineCount();
			opage = leftResult.getPage();
		}
		else if (leftPages < rightPages)
		{
			lines = rightResult.getLineCount();
			opage = rightResult.getPage();
		}
		else
		{
			lines = Math.max(leftResult.getLineCount(), rightResult.getLineCount());
			opage = rightResult.getPage();
		}

		if (lines == -1)
			return new PrintResult(page, 0, false);

		return new PrintResult(opage, lines, true);
	}

}
