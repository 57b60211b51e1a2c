/*
 * Attribute key bound to an object identified by an ObjId, with an extra DopField value and an
 * auto-change flag. The persistence layer reads and writes the object's dictionary and ID through
 * the annotated accessors, which go straight into the held ObjId. Equality and hashing use the
 * attribute ID, the inherited getId, the dictionary ID, the object ID and DopField; the flag and
 * the cached attribute collection are ignored.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;

public class ObjAttributeKey extends AttributeKey {
	@DatabaseField(name = "DopField")
	private int _dopField = -1;
	/**
	 * Set from the AutoChange column by setAutoChange: any value above 0 turns it on.
	 */
	private boolean _autoChange = false;
	private ObjId _id;
	private EntityAttributesCollection _attributes;
	
	public ObjAttributeKey(int attrId, ObjId id) {
		super(attrId);
		_id = id;
	}
	
	/**
	 * Placeholder key with attribute -1 and ObjId (-1, -1), filled in later through the setters.
	 */
	public ObjAttributeKey() {
		this(-1, new ObjId(-1, -1));
	}
	
	public ObjAttributeKey(int attrId, ObjId id, boolean autoChange) {
		this(attrId, id);
		_autoChange = autoChange;
	}

	/**
	 * Writes into the ObjId this key holds, so any other holder of the same ObjId sees the change.
	 */
	@PersistentObjectMethod(column="DictID", type=Integer.class)	
	public final void setDictId(int dictId) {
		_id.setDictId(dictId);
	}

	@PersistentObjectMethod(column="ID", type=Integer.class)	
	public final void setOid(int oid) {
		_id.setId(oid);
	}
	
	@PersistentObjectMethod(column="DictID", type=Integer.class)
	public final int getDictId() {
		return _id.getDictId();
	}
	
	@PersistentObjectMethod(column="ID", type=Integer.class)
	public final int getOId() {
		return _id.getId();
	}
	

	public final ObjId getObjId() {
		return _id;
	}
	
	@PersistentObjectMethod(column="AutoChange", type = Integer.class)
	public final void setAutoChange(int value) {
		_autoChange = value > 0 ? true : false;
	}
	
	public final boolean isAutoChange() { return _autoChange; }

	@Override
	public boolean equals(Object obj) {
		boolean eq = false;
				
		if (obj != null) {
			// Requires exactly the same class, so a subclass instance never equals an
			// ObjAttributeKey even with equal fields.
			if (obj.getClass() == getClass()) {
				ObjAttributeKey key = (ObjAttributeKey)obj;
				
				eq = key.getAttrId() == getAttrId() && 
					 key.getId() == getId() &&
					 key.getDictId() == getDictId() &&
					 key.getOId() == getOId() &&
					 key.getDopField() == getDopField();
				
				return eq;
			}
		}
		
		return eq;
	}

	@Override
	public int hashCode() {
		final int prime = 37;
		int hash = 17;

		// Mixes the same five values that equals compares, starting at 17 and multiplying by 37
		// each step; with all five at 0 the result is 17 times 37 to the fifth power, 1178847269,
		// and larger values wrap around in int arithmetic.
		hash = (prime * hash) + getAttrId();
		hash = (prime * hash) + getId();
		hash = (prime * hash) + getDictId();
		hash = (prime * hash) + getOId();
		hash = (prime * hash) + getDopField();

		return hash;
	}	
	
	@Override
	public String toString() {
		return String.format("%s %s %s", super.toString(), _id.toString(), (_autoChange ? "[Auto]" : ""));
	}

	public void setDopField(int field) {
		_dopField = field;		
	}

	public int getDopField() {
		return _dopField;
	}
	

	/**
	 * Loaded once by ObjId on the first call and cached; later calls return the same collection
	 * even if the ObjId has since changed.
	 */
	public EntityAttributesCollection attributes() {
		if (_attributes == null) {
			_attributes = PersistentFacade.getInstance().get(EntityAttributesCollection.class, _id);
		}

		return _attributes;
	}

	public ObjAttributeKey(int attrId, ObjId id, int ownerDistId) {
		this(attrId, id);
		_ownerDistId = ownerDistId;
	}

	public ObjAttributeKey(int attrId, ObjId id, int ownerDistId, boolean autoChange) {
		this(attrId, id, autoChange);
		_ownerDistId = ownerDistId;
	}

	/**
	 * recId goes to the inherited setDefaultValue after the owner ID and the flag are set.
	 */
	public ObjAttributeKey(int attrId, ObjId id, int ownerDistId, int recId, boolean autoChange) {
		this(attrId, id, ownerDistId, autoChange);
		setDefaultValue(recId);
	}
}
