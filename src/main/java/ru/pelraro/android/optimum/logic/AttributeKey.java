/*
 * Key for one attribute entry of an object: the attribute id plus a record id taken from the
 * DefaultValue column. equals, hashCode and compareTo use only these two numbers. The default
 * constructor gives attribute id -1 and record id 0.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;

/**
 * Ключ аттрибута объекта
 * 
 */
public class AttributeKey implements IAttributeKey, Comparable<AttributeKey> {

	@DatabaseField(name="AttrID")
	private int _attrId;
	
	@DatabaseField(name="DefaultValue")
	private int _id;

	/** Distributor that owns the stored attribute row; not part of the key's identity. */
	@DatabaseField(name="OwnerDistId")
	protected int _ownerDistId;

	public AttributeKey(int attrId, int id) {
		_attrId = attrId;
		_id = id;
	}

	public AttributeKey(int attrId) {
		this(attrId, 0);
	}

	public AttributeKey() {
		this(-1);
	}

	@Override
	public final int getAttrId() {
		return _attrId;
	}

	@Override
	public final int getId() {
		return _id;
	}

	public final int getOwnerDistId() {
		return _ownerDistId;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null || other.getClass() != this.getClass())
			return false;

		AttributeKey ak = (AttributeKey) other;
		return ak._attrId == _attrId && ak._id == _id;
	}

	@Override
	public int hashCode() {
		// XOR of both ids; for example, attribute 3 with record 5 hashes to 6.
		return Integer.valueOf(_attrId).hashCode()
			 ^ Integer.valueOf(_id).hashCode();
	}

	@Override
	public String toString() {
		return "AttrID: " + Integer.toString(_attrId) + 
				" RecId: " + Integer.toString(_id);
	}

	@Override
	public int compareTo(AttributeKey other) {
		
		// Sorts by attribute id first, then by record id.
		if (_attrId == other._attrId)
			return _id - other._id;
		
		return _attrId - other._attrId;
	}
	
	/**
	 * The record id is part of equality and the hash, so changing it while the key is inside a
	 * hash-based collection makes the key impossible to find there.
	 */
	public void setDefaultValue(int defaultValueId) {
		_id = defaultValueId;
	}

}
