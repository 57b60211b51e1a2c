/*
 * Groups a span of template text between the START and END markers into child managers built by
 * the form, and prints them so the group is kept on one page when it fits there. print first
 * measures every child with getHeight. It moves to a new page if the total exceeds the space left
 * below y. It then prints the children one after another, carrying the page and vertical position
 * from each result to the next.
 */
package ru.pelraro.android.optimum.printing.printing.form.manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.printing.printing.form.IForm;
import ru.pelraro.android.optimum.printing.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.printing.form.Page;
import ru.pelraro.android.optimum.printing.printing.form.PrintResult;

public class BlockManager extends Manager {

	public static final String START = "#BLOCK";
	public final static String END = "#ENDBLOCK";
	
	/**
	 * Group 1 lazily captures the content between the markers, and group 2 takes an optional line
	 * break after the end marker.
	 */
	public final static Pattern PATTERN = Pattern.compile("[\t ]*" + START + "([\\s\\S]*?)" + END + "([\t ]*\r{0,1}\n{1})?");
	
	protected ArrayList<Manager> _managers = new ArrayList<Manager>();
	
	public BlockManager(IForm form, IFormatProvider format, String str) {
		super(form, format);
		// Every occurrence of both markers is removed, nested ones included, before buildManagers
		// sees the text.
		str = str.replaceAll(START, "");
		str = str.replaceAll(END, "");
		_managers = form.buildManagers(str);
	}

	@Override
	protected PrintResult print(Page page, int x, int y, IForm form,
			IFormatProvider format) {
		Page startPage = page;
		int startY = y;
		Iterator<Manager> iter = _managers.iterator();
		int height = 0;

		while (iter.hasNext()) {
			Manager manager = iter.next();
			height += manager.getHeight(page.getWidth(), page.getHeight());
		}
		
		// Example: at y=10 on a 60-line page, 50 lines remain; children totalling 50 stay here,
		// while 51 start on a new page at y=0.
		if (height > (page.getHeight() - y)) {
			page = form.getNewPage(page);
			height = page.getHeight();
			y = 0;
		}
		
		iter = _managers.iterator();
		while (iter.hasNext()) {
			Manager manager = iter.next();
			
			PrintResult result = manager.print(page, x, y);
			
			// A child that broke onto a new page reports the lines it used on that page, so y
			// restarts from that count instead of accumulating.
			if (page != result.getPage()) {
				page = result.getPage();
				y = result.getLineCount();
			} else {
				y += result.getLineCount();
			}
		}
		// On the starting page the result is the lines consumed since startY; after a page change
		// it is the position reached on the last page.
		return new PrintResult(page, page == startPage ? y - startY : y, true);
	}

}
