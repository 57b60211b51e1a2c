/*
 * Persistent attribute definition from DS_Attributes: id, type code, names, flag and access
 * bitmasks, sort order and integer min and max. The type predicates read _type. Enumerable
 * attributes load their list of values from the database on first request. attributes() loads the
 * attribute's own attributes once, under object type 10. Two attributes are equal when their ids
 * match, and they sort by sort index and then by name, ignoring case.
 */
package ru.pelraro.android.optimum.logic;

import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * Имя аттрибута
 * 
 */
@PersistentObject(table = "DS_Attributes")
public class Attribute implements IEntity, Comparable<Attribute> {

	@DatabaseField(name="AttrID")
	private int _id;
	
	@DatabaseField(name="AttrTypeID")
	private int _type;

	@DatabaseField(name="AttrName")
	private String _name;
	
	@DatabaseField(name="AttrShortName")
	private String _shortName;
	
	@DatabaseField(name="AttrSystemFlag")
	private int _flags;
	
	@DatabaseField(name="AttrSetAccess")
	private int _access;
	
	@DatabaseField(name="Sort")
	private int _sort;
	
	@DatabaseField(name="AttrMin")
	private int _min;
	
	@DatabaseField(name="AttrMax")
	private int _max;

	/**
	 * Not stored in the database; it changes only through setRequired.
	 */
	private boolean _isRequired;
	
	/**
	 * Cached list of values: filled on first use for enumerable types, or replaced through
	 * setValues.
	 */
	protected List<AttributeValue> _values;
	private EntityAttributesCollection _attributes;

	public Attribute() {
	}

	public Attribute(int id, int type, String name, String shortName) {

		_id = id;
		_type = type;
		_name = name;
		_shortName = shortName;
	}

	public static Attribute create(int id) {
		return PersistentFacade.getInstance().get(Attribute.class, id);
	}

	/**
	 * For non-enumerable types this returns whatever setValues stored, which may be null.
	 */
	public List<AttributeValue> values() {
		if (isEnumerable()) {
			if (_values == null) {
				_values = PersistentFacade.getInstance()
						.getCollection(AttributeValue.class,
								DbOperations.getAttributeValues(id()));
			}
		}
		return _values;
	}

	@Override
	public int id() {
		return _id;
	}

	public int getType() {
		return _type;
	}

	@Override
	public String name() {
		return _name;
	}

	public String getShortName() {
		return _shortName;
	}
	
	public AttributeValue value(int valId) {
		List<AttributeValue> values = values();
		// Null when there is no list; otherwise CollectionUtil.find searches the list for the id.
		return (values == null)? null : CollectionUtil.find(values, valId);
	}

	public AttributeValue value() {
		List<AttributeValue> values = values();
		// Returns the first value in the list, or null when the list is missing or empty.
		if ((values == null) || values.isEmpty()) {
			return null;
		}
		return values.get(0);
	}

	public boolean isString() {
		return _type == 0;
	}

	public boolean isEnumerable() {
		// Type codes 1, 10 and 11 count as enumerable.
		return (_type == 1) ||
				(_type == 11) ||
				(_type == 10);
	}

	public boolean isInteger() {
		return _type == 2;
	}

	public boolean isFloat() {
		return _type == 8;
	}
	
	public boolean isNumeric() {
		return isInteger() || isFloat();
	}

	public boolean isBoolean() {
		return _type == 3;
	}

	public boolean isDate() {
		return _type == 4;
	}

	public boolean isDateTime() {
		return _type == 5;
	}

	@Override
	public boolean equals(Object other) {
		// Проверка ссылок на один и тот же объект
		if (other == this)
			return true;

		// Сравнение с null и разными классами
		if ((other == null) || (other.getClass() != this.getClass()))
			return false;

		Attribute attr = (Attribute) other;

		if (attr._id != this._id)
			return false;

		return true;
	}

	@Override
	public String toString() {
		return _name;
	}

	public boolean isItemAttribute() {
		// Each flag test is true when any bit of its mask is set; for example, flags containing
		// 0x20 match the 0x4005e0 person mask.
		return (_flags & 0x800) > 0;
	}

	public boolean isPersonAttribute() {
		return (_flags & 0x4005e0) > 0;
	}

	public boolean isPaymentAttribute() {
		return (_flags & 0x2000000) > 0;
	}
	
	public boolean isAttributeValueAttribute() {
		return (_flags & 0x200000) > 0;
	}
	
	public boolean isEditable() {
		// Editable when access bit 4 is set.
		return (_access & 4) > 0;
	}

	public void setValues(List<AttributeValue> values) {
		_values = values;
	}

	@Override
	public int sortIndex() {
		return _sort;
	}

	@Override
	public EntityAttributesCollection attributes() {
		// Loaded once and cached under ObjId(10, id).
		if(_attributes == null) {
			_attributes = PersistentFacade.getInstance().get(EntityAttributesCollection.class, 
					new ObjId(type(), _id));
		}
		return _attributes;
	}

	@Override
	public boolean isChanged() {
		return false;
	}

	@Override
	public void setUnchanged() {
	}

	@Override
	public String exId() {
		return null;
	}

	@Override
	public int type() {
		return 10;
	}

	@Override
	public int compareTo(Attribute other) {
		// Example: sort 3 against sort 5 gives -2; equal sort indexes fall back to names, ignoring
		// case.
		if (_sort == other._sort) {
			return _name.compareToIgnoreCase(other._name);
		}
		return _sort - other._sort;
	}

	/**
	 * Ноль допустим, если минимум атрибута не больше нуля.
	 */
	public boolean canBeZero() {
		return _min <= 0;
	}

	public int min() {
		return _min;
	}

	public int max() {
		return _max;
	}
	
	public boolean isRequired() {
		return _isRequired;
	}
	
	public void setRequired(boolean req) {
		_isRequired = req;
	}
}
