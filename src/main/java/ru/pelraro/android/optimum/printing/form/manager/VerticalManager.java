/*
 * Splits a text template into a vertical sequence of table, word-wrap and plain text blocks, then
 * prints them top to bottom, breaking onto new pages as needed. Each block prints its header, then
 * its rows, then its footer. A piece that does not fit starts a new page, where the header is
 * repeated and the piece is printed again.
 */
package ru.pelraro.android.optimum.printing.form.manager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.form.IForm;
import ru.pelraro.android.optimum.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.form.Page;
import ru.pelraro.android.optimum.printing.form.PrintResult;
import ru.pelraro.android.optimum.printing.form.objects.IBlock;
import ru.pelraro.android.optimum.printing.form.objects.Table;
import ru.pelraro.android.optimum.printing.form.objects.Text;
import ru.pelraro.android.optimum.printing.form.objects.Wordwrap;
import ru.pelraro.android.optimum.printing.storage.VariableStorage;

public class VerticalManager extends Manager
{
	public VerticalManager(IForm form, IFormatProvider format, String expression
							, int linewidth, VariableStorage storage)
	{
		super(form, format);

		String text;
		// Each pass consumes the front of the expression. A table or word-wrap match starting at 0
		// becomes that block; otherwise the text up to the earliest match, or all remaining text,
		// becomes a Text block. E.g. "abc" followed by a table gives Text "abc" and then a Table.
		while (expression.length() != 0)
		{
			int pos = expression.length();
			Pattern pattern = Table.getPattern();
			Matcher matcher = pattern.matcher(expression);
			if (matcher.find())
			{
				int start = matcher.start();

				if (start < pos)
					pos = Math.min(pos, start);
				
				if (pos == 0)
				{
					IBlock block = new Table(matcher.group(), linewidth, storage, form);
					addBlock(block);
					expression = matcher.replaceFirst("");
					continue;
				}
			}

			matcher = Wordwrap.getPattern().matcher(expression);
			if (matcher.find())
			{
				int start = matcher.start();

				if (start < pos)
					pos = Math.min(pos, start);

				if (pos == 0)
				{
					text = matcher.group();
					// Word-wrap text has its expressions and functions resolved once, here at
					// construction, through the form given to the constructor.
					text = _form.evaluateExpression(text);
					text = _form.fillFunctions(text);
					IBlock block = new Wordwrap(text, linewidth);
					addBlock(block);
					expression = matcher.replaceFirst("");
					continue;
				}
			}

			StringBuilder builder = new StringBuilder(expression);
			text = builder.substring(0, pos);
			IBlock block = new Text(text, linewidth, storage, form);
			addBlock(block);
			expression = builder.delete(0, pos).toString();
		}
	}

	@Override
	public PrintResult print(Page page, int offset, int top, IForm form, IFormatProvider format)
	{
		int begin = top;
		for (IBlock block: _blocks)
		{
			PrintResult result = block.printHeader(page, offset, top, format);
			if (! result.isPrinted())
			{
				// New Page
				page = form.getNewPage(page);
				top = 0;
				// begin is reset on every page break, so the returned count is the number of lines
				// used on the final page, which is how BlockManager and SplitManager read it.
				begin = 0;

				top += block.printHeader(page, offset, top, format).getLineCount();
			}
			else
			{
				// Учесть просто что напечатал
				top += result.getLineCount();
			}


			while (block.hasMoreRows(page, format))
			{
				PrintResult result2 = block.printRow(page, offset, top, format);
				if (! result2.isPrinted())
				{
					page = form.getNewPage(page);
					top = 0;
					begin = 0;
					
					top += block.printHeader(page, offset, top, format).getLineCount();
					top += block.printRow(page, offset, top, format).getLineCount();
					continue;
				}

				// Учесть просто что напечатал
				top += result2.getLineCount();
			}

			
			PrintResult result4 = block.printFooter(page, offset, top, format);
			if (! result4.isPrinted())
			{
				page = form.getNewPage(page);
				top = 0;
				begin = 0;
			
				top += block.printHeader(page, offset, top, format).getLineCount();
				top += block.printFooter(page, offset, top, format).getLineCount();
			}
			else
			{
				// Учесть просто что напечатал
				top += result4.getLineCount();
			}

			
			// getHeight's dry run and the real print walk these same block objects, so each block
			// is reset after its footer.
			block.reset();
		}

		return new PrintResult(page, top - begin, true);
	}
}
