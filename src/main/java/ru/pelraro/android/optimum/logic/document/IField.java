/*
 * One cell of an editable column, exposing its messages, edit and lock flags, values and barcode
 * input mode. Cells are obtained from IEditableColumn.create().
 */
package ru.pelraro.android.optimum.logic.document;

import java.util.List;

import ru.pelraro.android.optimum.logic.AttributeValue;

public interface IField
{
	enum BarcodeInputType {
		None,
		SetOne,
		Increase
	}

	IEditableColumn column();

	String hint();
	String warning();
	String error();
	boolean isDecimal();
	boolean isUnitsUses();

	boolean isErrorHighlight();

	boolean isEditable();
	boolean isLocked();

	Double getDouble();
	boolean isChecked();

	List<AttributeValue> getValues();

	String toString();

	BarcodeInputType getBarcodeInputType();
	boolean isManualInputDisabled();
}
