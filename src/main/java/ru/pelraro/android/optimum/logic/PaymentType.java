/*
 * Read-only payment type loaded from DS_PaymentTypes. The ptType column is compared with the CASH,
 * CREDIT_CASH and CREDIT constants, and attributes are loaded lazily under entity type 13.
 * Equality and hash code depend only on the id, so separately loaded instances match in list
 * comparisons and as hash map keys.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_PaymentTypes")
public class PaymentType implements IEntity {

	@DatabaseField(name = "ptID")
	private int _id;

	@DatabaseField(name = "ptName")
	private String _name;

	@DatabaseField(name = "ptType")
	private int _type;

	/**
	 * Loaded on the first call to attributes and reused after that.
	 */
	private EntityAttributesCollection _attributes;

	public static final int CASH = 0;
	public static final int CREDIT_CASH = 1;
	public static final int CREDIT = 2;

	@Override
	public final int id() {
		return _id;
	}

	@Override
	public final String name() {
		return _name;
	}

	@Override
	public int type() {
		return 13;
	}

	public boolean isCash() {
		return _type == CASH;
	}

	public boolean isCreditCash() {
		return _type == CREDIT_CASH;
	}

	public boolean isCredit() {
		return _type == CREDIT;
	}

	@Override
	public EntityAttributesCollection attributes() {
		// The key pairs this entity's type, 13, with its id.
		if (_attributes == null) {
			ObjId objId = new ObjId(type(), _id);
			_attributes = PersistentFacade.getInstance().get(
					EntityAttributesCollection.class, objId);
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
	public int sortIndex() {
		return -1;
	}

	@Override
	public String exId() {
		return null;
	}

	@Override
	public String toString() {
		return _name;
	}

	@Override
	public int hashCode() {
		return _id;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		// Comparing exact classes keeps a subclass from equalling a PaymentType that has the same
		// id.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}

		PaymentType paymentType = (PaymentType) obj;
		return _id == paymentType._id;
	}
}
