/*
 * Read view of one editable field: its text, checked and numeric state, unit use, error, hint and
 * backing column.
 */
package ru.pelraro.android.optimum.ui.data;

import ru.pelraro.android.optimum.ui.common.IEditableColumn;

	public interface IField {
		String toString();
		boolean isChecked();
		boolean isDecimal();
		Double getDouble();
		boolean isUnitsUses();
		boolean isEditable();
		String error();
		IEditableColumn column();
		String hint();
	};
