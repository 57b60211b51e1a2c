/*
 * One attribute value, stored as text and optionally tied to a dictionary value id from
 * DS_AttributesValues. The typed setters and getters convert to and from the trimmed text: numbers
 * use a '.' separator with no grouping, and dates go through DateUtils. The exception is
 * getInteger, which returns the value id for type 1. A value id of 0 marks free text: equality
 * then compares the text, and no attributes or images are loaded. add merges another value into
 * this one, and values sort by the SystemFlag column.
 */
package ru.pelraro.android.optimum.logic;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.mappers.AttributesValuesMapper;

/**
 * Значение аттрибута
 * 
 */
@PersistentObject(table="DS_AttributesValues")
public class AttributeValue implements Comparable<AttributeValue>, Cloneable, IEntity {

	private static final String TAG = "AttributeValue";

	/** Value handed to listeners when an attribute value is removed. */
	public static final AttributeValue Empty = new AttributeValue();

	@DatabaseField(name="AttrValueID")
	private int _valueId = 0;

	@DatabaseField(name="type")
	private int _type;

	/**
	 * Read from the SystemFlag column; both sortIndex() and systemFlag() return it.
	 */
	@DatabaseField(name="SystemFlag")
	private int _sortIndex;
	
	@DatabaseField(name="ExID")
	private String _exId;

	@DatabaseField(name="AttrValueName")
	private String _text;

	@DatabaseField(name="AttrValueShortName")
	private String _shortName;
	
	private transient EntityAttributesCollection _attributes;
	private transient ObjectImagesCollection _images;

	public AttributeValue(int id, String text) {
		_valueId = id;
		_text = text;
	}

	public AttributeValue() {}

	public AttributeValue(int id, int type, String text) {
		_valueId = id;
		_type = type;
		_text = text;
	}

	/**
	 * Stored value valueId of attribute attrId, null when there is none.
	 */
	public static AttributeValue get(int attrId, int valueId) {
		return PersistentFacade.getInstance().get(AttributeValue.class,
				new AttributesValuesMapper.AttrValueID(attrId, valueId));
	}

	/**
	 * Writes a '.' separator, no grouping and up to 9 fraction digits, so 1234.5 becomes "1234.5",
	 * 2.0 becomes "2" and 1/3 becomes "0.333333333".
	 */
	private static String convert(double value) {
		NumberFormat format = NumberFormat.getInstance();
		DecimalFormat decimalFormat = (DecimalFormat) format;
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		decimalFormat.setGroupingUsed(false);
		decimalFormat.setMaximumFractionDigits(9); 
		decimalFormat.setDecimalFormatSymbols(symbols);

		return format.format(value);
	}
	
	public AttributeValue(String text) {
		this(0, text);
	}

	public AttributeValue(int value) {
		this(Integer.toString(value));
	}

	public AttributeValue(boolean value) {
		this(value ? "1" : "0");
	}
	
	public AttributeValue(Date value) {
		this(DateUtils.dbDate(value));
	}

	/**
	 * Formats the same way as setDouble, so both paths give identical text.
	 */
	public AttributeValue(double value) {
		this(convert(value));
	}
	
	@Override
	public AttributeValue clone() {
		AttributeValue other = null;
		try {
			// super.clone copies every field, so the clone shares the cached _attributes and
			// _images objects with the original.
			other = (AttributeValue) super.clone();
			other._valueId = this._valueId;
			other._sortIndex = this._sortIndex;
			other._text = this._text == null ? null : new String(this._text);
			other._type = this._type;
			other._exId = this._exId == null ? null : new String(this._exId);
			other._shortName = this._shortName;
		} catch (CloneNotSupportedException e) {
			// other stays null when cloning fails.
			Logger.error(TAG, "Clone does not supported.");
		}
		return other;
	}


	@Override
	public int sortIndex() {
		return _sortIndex;
	}
	
	public int systemFlag() {
		return _sortIndex;
	}
	
	@Override
	public EntityAttributesCollection attributes() {
		// Loaded once, only for dictionary values with a nonzero id.
		if(_valueId != 0 && _attributes == null) {
			_attributes = PersistentFacade.getInstance().get(EntityAttributesCollection.class, 
					new ObjId(type(), _valueId));
		}
		return _attributes;
	}

	/**
	 * Images of this value (object type 5), null for a free-text value.
	 */
	public ObjectImagesCollection getImages() {
		if(_valueId != 0 && _images == null) {
			_images = ObjectsImages.getObjectImagesCollection(new ObjId(type(), _valueId));
		}
		return _images;
	}

	public void setText(String text) {
		_text = text;
	}

	public final void setBoolean(boolean value) {
		setText(value ? "1" : "0");
	}
	
	public final void setInteger(int value) {
		setText(Integer.toString(value));
	}

	public final void setDouble(double value) {
		NumberFormat format = NumberFormat.getInstance();
		DecimalFormat decimalFormat = (DecimalFormat) format;
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		decimalFormat.setGroupingUsed(false);
		decimalFormat.setMaximumFractionDigits(9); 
		decimalFormat.setDecimalFormatSymbols(symbols);

		setText(format.format(value));
	}

	public final void setDate(Date value) {
		setText(DateUtils.dbDate(value));
	}
	
	public final String getText() {
		// Never returns null, and surrounding spaces are dropped, so "  5 " reads as "5".
		if (_text == null)
			return "";
		return _text.trim();
	}

	public final int getInteger() {
		// For type 1 this returns the dictionary id; any other type parses the text with
		// Convert.toInteger.
		if (_type != 1)
			return Convert.toInteger(getText());
		return _valueId;
	}

	public final double getDouble() {
		return Convert.toDouble(getText());
	}
	
	public final boolean getBoolean() {
		// For a type 1 value this is true whenever the id is nonzero.
		return getInteger() != 0;
	}

	public final Date getDate() {
		// Tries the full date-time format, then the date-only format, and finally returns the
		// Invalid.AttributeTime marker.
		try {
			return DateUtils.dbDate(getText());
		} catch (ParseException e1) {
			try {
				return DateUtils.dbDateOnly(getText());
			} catch (ParseException e2) {
				return Invalid.AttributeTime;
			}
		}
	}
	
	public final String toString() {
		return name();
	}
	
	@Override
	public boolean equals(Object other) {
		// Check for same object
		if (other == this) {
			return true;
		}

		// Check for same class
		if ((other == null) || (other.getClass() != this.getClass())) {
			return false;
		}

		AttributeValue ab = (AttributeValue) other;

		// Values with different ids are never equal; free-text values (id 0) compare their trimmed
		// text, so " a" equals "a".
		if (_valueId != ab._valueId) {
			return false;
		} else if (_valueId == 0) {
			return getText().compareTo(ab.getText()) == 0;
		}

		return true;
	}

	@Override
	public final int id() {
		return _valueId;
	}

	@Override
	public final String name() {
		return getText();
	}

	public int getType() {
		return _type;
	}

	public String getShortName() {
		return _shortName;
	}
	
	@Override
	public String exId() {
		return _exId;
	}

	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public void setUnchanged() {
	}

	@Override
	public int type() {
		return 5;
	}

	@Override
	public int compareTo(AttributeValue value) {
		if (value == null) {
			// A null argument is compared as if its sort index were 0.
			return _sortIndex;
		}
			
		return _sortIndex - value._sortIndex;
	}
	
	public boolean isEmpty() {
		// Text made only of spaces counts as empty, because getText trims it.
		return getText().length() == 0;
	}

	public void setType(int type) {
		_type = type;
	}

	/**
	 * Adds another value into this one: integer (2) and float (8) values are summed, any other
	 * type takes the other value's id and text.
	 */
	public void add(AttributeValue other) {
		if (_type == 2) {
			// Example: "3" plus "4" gives "7". The other value's type is not checked, so a type 1
			// argument contributes its id.
			setInteger(getInteger() + other.getInteger());
		} else if (_type == 8) {
			setDouble(getDouble() + other.getDouble());
		} else {
			_valueId = other._valueId;
			setText(other.getText());
		}
	}
}
