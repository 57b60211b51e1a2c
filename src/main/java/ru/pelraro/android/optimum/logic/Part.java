/*
 * Persistent entity for a row of DS_Parts, loaded by id through PersistentFacade. It reports
 * entity type 0 and has no attribute collection, and its change flag can only be cleared here,
 * never set.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_Parts")
public class Part implements IEntity {

	@DatabaseField(name = "iid")
	private int _id;
	@DatabaseField(name = "PartId")
	private boolean _isChanged;
	@DatabaseField(name = "Name")
	private String _name;
	@DatabaseField(name = "ShortName")
	private String _nameShort;
	@DatabaseField(name = "Sort")
	private int _sortIndex;
	@DatabaseField(name = "ExID")
	private String _exId;

	/**
	 * The defaults -1 and null stand for fields that have no loaded value.
	 */
	public Part() {
		this._id = -1;
		this._isChanged = false;
		this._name = null;
		this._nameShort = null;
		this._sortIndex = -1;
		this._exId = null;
	}

	/**
	 * Returns whatever PersistentFacade yields for this id rather than building a new part.
	 */
	public static Part create(int id) {
		return PersistentFacade.getInstance().get(Part.class, id);
	}

	@Override
	public boolean isChanged() {
		return _isChanged;
	}

	@Override
	public void setUnchanged() {
		_isChanged = false;
	}

	@Override
	public int id() {
		return _id;
	}

	@Override
	public String name() {
		return _name;
	}

	public String shortName() {
		return _nameShort;
	}

	@Override
	public int sortIndex() {
		return _sortIndex;
	}

	@Override
	public String exId() {
		return _exId;
	}

	@Override
	public int type() {
		return 0;
	}

	@Override
	public IAttributesCollection<AttributeKey> attributes() {
		// Parts carry no attributes, so callers receive null here.
		return null;
	}

}
