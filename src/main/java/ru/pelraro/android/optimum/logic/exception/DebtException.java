/*
 * Acceptance failure carrying a debt amount and the ignore flag given to the constructor, returned
 * by ignore().
 */
package ru.pelraro.android.optimum.logic.exception;

public class DebtException extends AcceptException {
	private double _debtValue;
	private boolean _ignorable;
	
	public DebtException(double debtValue, boolean ignore) {
		super();
		_debtValue = debtValue;
		_ignorable = ignore;
	}
	
	public final double value() {
		return _debtValue;
	}
	

	@Override
	public final boolean ignore() {
		return _ignorable;
	}
}
