/*
 * Turns a span of template text into an ordered list of blocks (tables, column blocks,
 * word-wrapped blocks and plain text) and prints them top to bottom. The constructor repeatedly
 * cuts either the earliest recognised block, or the plain text before it, off the front of the
 * text. print walks the blocks and prints each one's header, rows and footer. On overflow it takes
 * a new page and repeats the header there before continuing.
 */
package ru.pelraro.android.optimum.printing.printing.form.manager;

import java.util.Iterator;
import java.util.regex.Matcher;

import ru.pelraro.android.optimum.printing.printing.form.IForm;
import ru.pelraro.android.optimum.printing.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.printing.form.Page;
import ru.pelraro.android.optimum.printing.printing.form.PrintResult;
import ru.pelraro.android.optimum.printing.printing.form.objects.ColumnBlock;
import ru.pelraro.android.optimum.printing.printing.form.objects.IBlock;
import ru.pelraro.android.optimum.printing.printing.form.objects.Table;
import ru.pelraro.android.optimum.printing.printing.form.objects.Text;
import ru.pelraro.android.optimum.printing.printing.form.objects.Wordwrap;
import ru.pelraro.android.optimum.printing.printing.storage.VariableStorage;

/**
 * Creates blocks and prints them to the page.
 */
public class VerticalManager extends Manager {

	/**
	 * Creates blocks for the given text.
	 */
	public VerticalManager(IForm form, IFormatProvider format, String str, int width, VariableStorage vars) {
		super(form, format);

		while (str.length() != 0) {
			// Starts at the whole remaining length and is lowered to the earliest match start
			// found by any of the three patterns, marking where plain text ends.
			int stringsBeforeBlock = str.length();

			Matcher matcher = Table.getPattern().matcher(str);
			if (matcher.find() && matcher.start() < stringsBeforeBlock) {
				stringsBeforeBlock = Math.min(stringsBeforeBlock, matcher.start());
				
				// A match at position 0 becomes a block at once; when several patterns match
				// there, Table wins, then ColumnBlock, then Wordwrap.
				if (stringsBeforeBlock == 0) {
					addBlock(new Table(matcher.group(), width, vars, form));	
					str = matcher.replaceFirst("");
					continue;
				}
			}

			matcher = ColumnBlock.PATTERN.matcher(str);
			if (matcher.find() && matcher.start() < stringsBeforeBlock) {
				stringsBeforeBlock = Math.min(stringsBeforeBlock, matcher.start());
				
				if (stringsBeforeBlock == 0) {
					String block = matcher.group();
					// Column text has expressions evaluated before functions are filled, whereas
					// word-wrapped text below uses the reverse order.
					block = _form.evaluateExpression(block);
					block = _form.fillFunctions(block);
					addBlock(new ColumnBlock(block, width));
					str = matcher.replaceFirst("");
					continue;
				}
			}

			matcher = Wordwrap.getPattern().matcher(str);
			if (matcher.find() && matcher.start() < stringsBeforeBlock) {
				stringsBeforeBlock = Math.min(stringsBeforeBlock, matcher.start());
				
				if (stringsBeforeBlock == 0) {
					String block = matcher.group();
					block = _form.fillFunctions(block);
					block = _form.evaluateExpression(block);
					addBlock(new Wordwrap(block, width));
					str = matcher.replaceFirst("");
					continue;
				}
			}


			// Example: if the nearest match begins at character 12, those 12 characters become a
			// Text block, and the next pass finds that block at position 0.
			StringBuilder temp = new StringBuilder(str);
			String textLine = temp.substring(0, stringsBeforeBlock);
			addBlock(new Text(textLine, width, vars, form));
			str = temp.delete(0, stringsBeforeBlock).toString();
		}
	}

	
	/** 
	 * Fills the page with text.
	 * If the page has no enough space for the specified text, new page(s) will be added.
	 */
	@Override
	public PrintResult print(Page page, int x, int y, IForm form,
			IFormatProvider format) {			
		int startOffset = y;
		int row = 0;
		
		Iterator<IBlock> iter = _blocks.iterator();	
		while (iter.hasNext()) {
			IBlock block = iter.next();
			
			PrintResult result = block.printHeader(page, x, y, format);
			if (!result.isPrinted()) {
				page = form.getNewPage(page);
				y = 0;
				// After a page break the header is repeated at the top, rows continue below it,
				// and startOffset drops to 0.
				row = block.printHeader(page, x, y, format).getLineCount();
				startOffset = y;
			} else {
				row = y + result.getLineCount();
			}

			while(block.hasMoreRows(page, format)) {
				result = block.printRow(page, x, row, format);
				if (!result.isPrinted()) {
					page = form.getNewPage(page);					
					y = 0;
					row = block.printHeader(page, x, y, format).getLineCount();
					// The row that failed is retried once, below the repeated header.
					row = row + block.printRow(page, x, row, format).getLineCount();
					startOffset = y;
				} else {
					row = row + result.getLineCount();
				}
			}
			
			result = block.printFooter(page, x, row, format);
			if (!result.isPrinted()) {
				page = form.getNewPage(page);
				y = 0;
				row = block.printHeader(page, x, y, format).getLineCount();
				row = row + block.printFooter(page, x, row, format).getLineCount();
				startOffset = y;
				y = row;
			} else {				
				y = row + result.getLineCount();
			}
			// Resetting lets the same blocks print again from their first row, as happens when
			// getHeight measures before the real print.
			block.reset();			
		}
			
		// Example: from y=10, a one-line header, three rows and an empty footer give 4; after a
		// page break, only lines on the final page are counted.
		return new PrintResult(page, y-startOffset, true);		
	}
	
}
