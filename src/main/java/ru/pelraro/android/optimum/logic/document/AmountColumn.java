/*
 * Defines a fixed amount column whose cells each hold one optional Double, together with its Field
 * cell type. The column takes a document and a visibility flag that can be changed later. create()
 * hands out new Field instances bound to this column through the inner-class link. Each field
 * formats itself through the Amount formatting inherited from Column.
 */
package ru.pelraro.android.optimum.logic.document;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;

public final class AmountColumn extends Column implements IEditableColumn
{
	/**
	 * Package-visible and mutable, so both setVisiblity and same-package code change what
	 * isVisible reports.
	 */
	boolean visibility = false;

	private final ItemsDocument _document;

	public AmountColumn(ItemsDocument document, String name, String shortName, boolean isVisible)
	{
		super(name, shortName, Type.Amount);

		this.visibility = isVisible;
		_document = document;
	}

	@Override
	public boolean isVisible()
	{
		return visibility;
	}

	@Override
	public Field create()
	{
		return new Field();
	}

	@Override
	public ItemsDocument document()
	{
		return _document;
	}

	public void setVisiblity(boolean value)
	{
		visibility = value;
	}

	/**
	 * Always true: amount cells always use the custom numeric input.
	 */
	@Override
	public boolean isCustomInputUses()
	{
		return true;
	}

	/**
	 * Cell of this column; callers set the public fields directly after create(), and nothing here
	 * validates them.
	 */
	public class Field implements IField
	{
		public boolean decimal;
		public boolean editable;

		public Double value;
		public BarcodeInputType barcodeInputType = BarcodeInputType.None;
		public boolean isManualInputDisabled = false;

		/**
		 * Private so that fields are made only through create(), which binds each one to its
		 * enclosing column.
		 */
		private Field() {}

		@Override
		public AmountColumn column()
		{
			return AmountColumn.this;
		}

		@Override
		public String hint()
		{
			return null;
		}

		@Override
		public String warning()
		{
			return null;
		}

		@Override
		public boolean isUnitsUses()
		{
			return true;
		}

		@Override
		public boolean isEditable()
		{
			return editable;
		}

		@Override
		public boolean isDecimal()
		{
			return decimal;
		}

		@Override
		public Double getDouble()
		{
			return value;
		}

		@Override
		public boolean isChecked()
		{
			// A stored zero still counts as checked; only null clears it, even though toString and
			// getValues treat zero as empty.
			return value != null;
		}

		@Override
		public String toString()
		{
			// Null and zero both show as an empty string; any other value, such as 2.5, is
			// formatted by the column's Amount type.
			return value != null && value != 0 ? column().format(value) : "";
		}

		@Override
		public List<AttributeValue> getValues()
		{
			List<AttributeValue> list = new ArrayList<AttributeValue>();
			// The list always holds exactly one element: the value, or an empty AttributeValue
			// when the value is null or zero.
			list.add((value != null) && (value != 0) ? new AttributeValue(value) : new AttributeValue());
			return list;
		}

		@Override
		public boolean isLocked()
		{
			return false;
		}

		@Override
		public BarcodeInputType getBarcodeInputType()
		{
			return barcodeInputType;
		}

		@Override
		public String error()
		{
			return null;
		}

		@Override
		public boolean isManualInputDisabled()
		{
			return isManualInputDisabled;
		}

		@Override
		public boolean isErrorHighlight() {
			return false;
		}
	}
}
