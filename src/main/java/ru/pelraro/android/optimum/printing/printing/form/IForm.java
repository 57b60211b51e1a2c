/*
 * Declares what a form offers to line processing: building managers for a line, looking up typed
 * variables, evaluating expressions, optionally against a table row, filling functions into a
 * line, and locating or creating pages.
 */
package ru.pelraro.android.optimum.printing.printing.form;

import java.util.ArrayList;

import ru.pelraro.android.optimum.printing.printing.form.manager.Manager;
import ru.pelraro.android.optimum.printing.printing.storage.Value;

public interface IForm {

	ArrayList<Manager> buildManagers(String line);

	Value resolveVariable(String name, Value.Type type);

	String evaluateExpression(String expression);

	String evaluateExpression(String expression, int table, int index)
			throws IndexOutOfBoundsException;

	String fillFunctions(String line) throws IndexOutOfBoundsException;

	int indexOfPage(Page page);

	Page getNewPage(Page page);
}
