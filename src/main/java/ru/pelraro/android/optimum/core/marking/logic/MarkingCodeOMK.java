/*
 * Wraps a MarkingCode together with a unit value; the serial is copied once at creation, while the
 * code text and type are read from the wrapped code on each call.
 */
package ru.pelraro.android.optimum.core.marking.logic;

/**
 * Логический класс кода маркировки в рамках ОМК.
 */
public class MarkingCodeOMK {

	private MarkingCode code;
	private String serial;
	private int unit;

	public static MarkingCodeOMK create(MarkingCode code, int unit) {
		String serial = code.getSerial();
		return new MarkingCodeOMK(code, serial, unit);
	}

	private MarkingCodeOMK(MarkingCode code, String serial, int unit) {
		this.code = code;
		this.serial = serial;
		this.unit = unit;
	}

	public String getCode() {
		return code.getCode();
	}

	public String getSerial() {
		// A null serial is reported as an empty string, so callers can compare or display it
		// without a null check.
		return serial == null ? "" : serial;
	}

	public MarkingCode.CodeType getType() {
		return code.getType();
	}

	public int getUnit() {
		return unit;
	}
}
