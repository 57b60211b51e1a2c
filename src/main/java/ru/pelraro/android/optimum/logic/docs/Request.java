/*
 * Order kind whose sole change from Order is switching discounts off.
 */
package ru.pelraro.android.optimum.logic.docs;

/**
 * 
 * Заявка
 * 
 */
public class Request extends Order {

	private static final long serialVersionUID = 1L;

	///////////////////////////////////////////////////////////////////////////
	
	public boolean useDiscounts() {
		return false;
	}
}
