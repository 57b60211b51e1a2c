package ru.pelraro.android.optimum.printing.form;

import java.util.ArrayList;

import ru.pelraro.android.optimum.printing.form.manager.Manager;
import ru.pelraro.android.optimum.printing.storage.Value;

/**
 * Common interface for document, report and statement,
 * can be used for document part or statement part.
 */
public interface IForm {
    /**
     * Returns variable value.
     *
     * @param Name Variable name.
     * @param expected expected variable type
     * @return Text value.
     */
    Value resolveVariable(String Name, Value.Type expected);
    
    /**
     * Get index of the page over all collection.
     * 
     * @param page Data page.
     * @return Page index or -1 if page is invalid.
     */
    int indexOfPage(Page page);
    
    /**
     * Get new page for this form.
     * 
     * @param current Current page.
     * @return New Page.
     */
    Page getNewPage(Page current);
    
    /** 
     * Fill functions values.
     * @param text
     * @return
     * @throws IndexOutOfBoundsException
     */
    String fillFunctions(String text) throws IndexOutOfBoundsException;
    
	/**
	 * Evaluation of the expression with the form values.
	 * @param expr
	 * @param table
	 * @param row
	 * @return
	 * @throws IndexOutOfBoundsException
	 */
    String evaluateExpression(String expr, int table, int row) 
															throws IndexOutOfBoundsException;
    
	/**
	 * Evaluation of the expression with the form values.
	 * @param expr
	 * @return
	 */
    String evaluateExpression(String expr);
    
    /**
     * Build list of the fields managers
     * @param line
     * @return
     */
    ArrayList<Manager> buildManagers(String line);
}
