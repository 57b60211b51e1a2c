/*
 * Order kind for pre-orders that only switches discounts on; all other behaviour comes from Order.
 */
package ru.pelraro.android.optimum.logic.docs;

/**
 * 
 * Предзаказка / pre-order.
 * 
 */
public final class PreOrder extends Order {

	private static final long serialVersionUID = 1L;
	
	// ---------------------------------------------------------------------
	// Configuration
	
	public boolean useDiscounts() {
		return true;
	}
}
