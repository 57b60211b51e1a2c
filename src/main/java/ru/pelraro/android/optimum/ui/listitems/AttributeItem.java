/*
 * Shows an attribute and its value as a property row, ordered by attribute. For boolean attributes
 * the text is empty and the check icon carries the value. Barcode items show a pencil icon from
 * the theme. Other attributes fall back to the icon and visibility logic of the superclass.
 */
package ru.pelraro.android.optimum.ui.listitems;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.ui.util.ThemeResources;

public class AttributeItem extends PropertiesItem implements
		Comparable<AttributeItem> {

	private Attribute _attr;
	private AttributeKey _key;
	private int _iconId;
	private boolean _isBarcode = false;

	public AttributeItem(Attribute attribute, AttributeKey key,
			AttributeValue attrValue, boolean isEditable, boolean isAutoLinked) {
		// Editing by choice is requested for enumerable or boolean attributes. The last flag is
		// set only when auto-linking is asked for and the attribute is a string.
		super(attribute.getShortName(), valueOf(attribute, attrValue), isEditable, 
				attribute.isEnumerable() || attribute.isBoolean() , 
				false, 
				isAutoLinked ? attribute.isString() : false);
		
		_attr = attribute;
		_key = key;
		// Set even for non-boolean attributes, but iconId reads it only for boolean ones.
		_iconId = iconForBoolean(attrValue);
	}

	public AttributeItem(Attribute attribute, AttributeKey key,
			AttributeValue attrValue, boolean isEditable, boolean isAutoLinked, boolean isBarcode) {
		super(attribute.getShortName(), valueOf(attribute, attrValue), isEditable, 
				attribute.isEnumerable() || attribute.isBoolean() || isBarcode, 
				false, 
				isAutoLinked ? attribute.isString() : false);

		_attr = attribute;
		_key = key;
		_isBarcode = isBarcode;
		if (!_isBarcode)
		{
			_iconId = iconForBoolean(attrValue);
		}
		else
		{
			_iconId = ThemeResources.getResId(R.attr.pencil32Image);
		}
	}

	private static String valueOf(Attribute attribute, AttributeValue attrValue) {
		// A null value or a boolean attribute gives an empty string, and otherwise the value's
		// text.
		return attrValue != null && !attribute.isBoolean() ? attrValue.getText() : "";
	}

	private static int iconForBoolean(AttributeValue attrValue) {
		// A null value counts as unchecked.
		return attrValue != null && attrValue.getBoolean() ? R.drawable.btn_check_on : R.drawable.btn_check_off;
	}

	public boolean isChecked() {
		// The checked state exists only as the icon id, so a barcode item, whose icon is the
		// pencil, never reports checked.
		return _iconId == R.drawable.btn_check_on;	
	}

	public Attribute getAttribute() {
		return _attr;
	}

	@Override
	public int id() {
		// The id comes from the key, not from the attribute.
		return _key.getAttrId();
	}

	public final AttributeKey attrKey() {
		return _key;
	}
	
	@Override
	public boolean isIconVisible()
	{
		if (_attr.isBoolean())
			return true;
		else
			return super.isIconVisible();
	}

	@Override
	public void setValue(String value) {
		if (_attr.isBoolean()) {
			// A boolean value is parsed through AttributeValue and updates only the icon. The
			// superclass text stays empty.
			_iconId = iconForBoolean(new AttributeValue(value));
		} else {
			super.setValue(value);
		}
	}

	@Override
	public int iconId() {
		if (_attr.isBoolean() || _isBarcode)
			return _iconId;
		else
			return super.iconId();
	}

	@Override
	public int compareTo(AttributeItem another) {
		return this._attr.compareTo(another._attr);
	}

	public boolean isBarcode() {
		return _isBarcode;
	}
	
}
