/*
 * Base of the text printers: holds the form, the format and a block list filled through addBlock.
 * Printing is split into a public entry that uses the real form and format, and an abstract print
 * that subclasses implement. getHeight reuses that same abstract print for measuring, so a
 * subclass's print must work with whatever IForm and format it is handed.
 */
package ru.pelraro.android.optimum.printing.printing.form.manager;

import java.util.ArrayList;

import ru.pelraro.android.optimum.printing.printing.form.IForm;
import ru.pelraro.android.optimum.printing.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.printing.form.Page;
import ru.pelraro.android.optimum.printing.printing.form.PrintResult;
import ru.pelraro.android.optimum.printing.printing.form.objects.IBlock;
import ru.pelraro.android.optimum.printing.printing.storage.Value;

/**
 * A filter of the text. Splits text into tokens and replaces variables or functions by their values. Prints tokens to the page.
 */
public abstract class Manager {

	protected IForm _form = null;
	protected IFormatProvider _format = null;
	private IForm _formMock = new IForm() {
		public ArrayList<Manager> buildManagers(String str) {
			return _form.buildManagers(str);
		}

		public Value resolveVariable(String name, Value.Type type) {
			return _form.resolveVariable(name, type);
		}

		public String evaluateExpression(String line) {
			return _form.evaluateExpression(line);
		}

		public String evaluateExpression(String line, int table, int index) {
			return _form.evaluateExpression(line, table, index);
		}

		public String fillFunctions(String line) {
			return _form.fillFunctions(line);
		}
		
		public Page getNewPage(Page prevPage) {
			return new Page(prevPage.getWidth(), prevPage.getHeight());
		}

		public int indexOfPage(Page page) {
			return 0;
		}
	};
	
	protected ArrayList<IBlock> _blocks = new ArrayList<IBlock>();

	public Manager(IForm form, IFormatProvider format) {
		_form = form;
		_format = format;
	}

	public void addBlock(IBlock block) {
		_blocks.add(block);
	}

	public int getHeight(int width, int height) {
		return print(new Page(width, height), 0, 0, _formMock, _format.clone()).getLineCount();
	}

	
	/**
	 * Prints parts of the text to the page beginning from (x,y).
	 */
	public PrintResult print(Page page, int x, int y) {
		return print(page, x, y, _form, _format);
	}
	
	protected abstract PrintResult print(Page page, int x, int y, IForm form, IFormatProvider format);
}
