/*
 * Wraps a mutable int as an IValue whose name and string form are its decimal digits, so 42 gives
 * "42".
 */
package ru.pelraro.android.optimum.core.common;

import ru.pelraro.android.optimum.common.token.IValue;

public class IntegerValue implements IValue {

	protected int id;

	public IntegerValue(int id) {
		this.id = id;
	}

	@Override
	public int id() {
		return id;
	}

	@Override
	public String name() {
		return String.valueOf(id);
	}

	@Override
	public String toString() {
		return name();
	}

	public void setId(int id) {
		this.id = id;
	}
}
