/*
 * Document that reports itself as neither merchandising nor pricing, and as not using a legal
 * person.
 */
package ru.pelraro.android.optimum.logic.docs;

public class AbstractDocument extends Document {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isMerchandising() {
		return false;
	}

	@Override
	public boolean isPricing() {
		return false;
	}

	@Override
	public boolean isLegalPersonUses() {
		return false;
	}
}
