/*
 * Treats a #BLOCK … #ENDBLOCK section as one unit: its inner text becomes child managers, and the
 * whole block moves to a fresh page when it does not fit below top, then the children print in
 * order while following page breaks.
 */
package ru.pelraro.android.optimum.printing.form.manager;

import java.util.ArrayList;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.form.IForm;
import ru.pelraro.android.optimum.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.form.Page;
import ru.pelraro.android.optimum.printing.form.PrintResult;

public class BlockManager extends Manager
{	
	public static final String START = "#BLOCK";
	public static final String END = "#ENDBLOCK";
	public final static Pattern PATTERN = Pattern.compile("[\t ]*#BLOCK([\\s\\S]*?)#ENDBLOCK([\t ]*\r{0,1}\n{1})?");

	protected ArrayList<Manager> _managers = new ArrayList<Manager>();
	
	public BlockManager(IForm form, IFormatProvider format, String expression)
	{
		super(form, format);
		_managers = form.buildManagers(expression.replaceAll(START, "").replaceAll(END, ""));
	}
	
	@Override
	protected PrintResult print(Page page, int offset, int top, IForm form, IFormatProvider format)
	{
		Page startPage = page;
		int startTop = top;
		int neededHeight = 0;
		for (Manager manager: _managers)
			neededHeight += manager.getHeight(page.getWidth(), page.getHeight());
		
		// Each child's height comes from a dry run on a page of the same size, so the block moves
		// as a whole when its total exceeds the lines left below top.
		if (neededHeight > page.getHeight() - top)
		{
			page = form.getNewPage(page);
			top = 0;
			
			if (neededHeight > page.getHeight() - top)
			{
				//TODO: Оповещение о превышении размера блока по высоте
			}
		}
		
		for (Manager manager: _managers)
		{
			PrintResult result = manager.print(page, offset, top);

			if (page != result.getPage())
			{
				page = result.getPage();
				top = result.getLineCount();
			}
			else
			{
				top += result.getLineCount();
			}
		}
		
		// Lines used since startTop if still on the first page, otherwise lines used on the final
		// page; e.g. top 10 with children of 3 and 4 lines on one page returns 7.
		return new PrintResult(page, page == startPage ? top - startTop : top, true);
	}
}
