package ru.pelraro.android.optimum.printing.form.manager;

import java.util.ArrayList;

import ru.pelraro.android.optimum.printing.form.IForm;
import ru.pelraro.android.optimum.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.form.Page;
import ru.pelraro.android.optimum.printing.form.PrintResult;
import ru.pelraro.android.optimum.printing.form.objects.IBlock;
import ru.pelraro.android.optimum.printing.storage.Value;

public abstract class Manager
{
	protected IForm 				_form = null;
	protected IFormatProvider 		_format = null;
	protected ArrayList<IBlock> 	_blocks = new ArrayList<IBlock>();
	/**
	 * Заглушка формы для пробной печати при вычислении высоты в getHeight:
	 * новые страницы создаются отдельно, остальные вызовы передаются в _form
	 */
	private IForm _formMock = new IForm()
	{
		@Override
		public int indexOfPage(Page page){
			// Every dry-run page reports index 0, so SplitManager sees equal page indices for both
			// columns during measuring.
			return 0;}
		
		@Override
		public Page getNewPage(Page page)
		{
			// A fresh page of the same width and height is built without registering it with the
			// real form.
			return new Page(page.getWidth(), page.getHeight());
		}
	
		
		@Override
		public String fillFunctions(String block) throws IndexOutOfBoundsException
		{
			return _form.fillFunctions(block);
		}

		@Override
		public String evaluateExpression(String block, int table, int row) throws IndexOutOfBoundsException
		{
			return _form.evaluateExpression(block, table, row);
		}

		@Override
		public String evaluateExpression(String word)
		{
			return _form.evaluateExpression(word);
		}

		@Override
		public Value resolveVariable(String tag, Value.Type type)
		{
			return _form.resolveVariable(tag, type);
		}

		@Override
		public ArrayList<Manager> buildManagers(String exp)
		{
			return _form.buildManagers(exp);
		}
	};
	

	public Manager(IForm form, IFormatProvider formatProvider)
	{
		_form = form;
		_format = formatProvider;
	}

	public void addBlock(IBlock block)
	{
		_blocks.add(block);
	}
	
	/* Вычисляет и возвращает высоту блока. Если пусто, возвращает 0 */
	public int getHeight(int offset, int linewidth)
	{
		// Dry run on a blank page through the mock form and a cloned format, so measuring leaves
		// the real form's pages and the shared format state untouched.
		Page dryPage = new Page(offset, linewidth);
		PrintResult result = this.print(dryPage, 0, 0, _formMock, _format.clone());

		// Line count of the dry run; a manager with no blocks prints nothing, so this is 0.
		return result.getLineCount();
	}
	
	public PrintResult print(Page page, int offset, int top)
	{
		return print(page, offset, top, _form, _format);
	}

	abstract protected PrintResult print(Page page, int offset, int top, IForm form, IFormatProvider formatProvider);
}
