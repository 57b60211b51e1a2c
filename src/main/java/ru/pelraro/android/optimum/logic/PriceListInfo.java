/*
 * Row of DS_PRICELISTS filled through annotated setters, one per column: id, name, external id,
 * summary flag, priority, and the dictionary and item ids of the object the list is tied to.
 * equals and hashCode use only the id, so two instances with the same id are interchangeable in
 * sets and maps whatever their other fields hold.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;

@PersistentObject(table = "DS_PRICELISTS")
public class PriceListInfo implements IValue {
	
	private int _id;
	private String _name;
	private String _exid;
	private int _summaryFlag;
	private int _priority = 0;	
	/**
	 * Both ids start at -1 and keep it unless plItemDictID or plItemID is set; getPriceObjectId
	 * wraps them as they are.
	 */
	private int _itemDictID = -1;
	private int _itemID = -1;
		
	public PriceListInfo() {
	}
	
	public PriceListInfo(int id, String name)
	{
		setId(id);
		setName(name);
	}
	
	@Override
	public final int id() {
		return _id;
	}

	@Override
	public String name() {
		return _name;
	}
	
	public String getExid() {
		// A null external id reads as an empty string.
		return _exid == null ? "" : _exid;
	}
	
	public final boolean isSummaryFlag() {
		// Any positive plSummary value counts as set; 0 and negatives do not.
		return _summaryFlag > 0;
	}

	public final int getPriority() {
		return _priority;
	}	
	
	@PersistentObjectMethod (column = "plItemDictID", type = Integer.class)
	public final void setItemDictID(int dictID) {
		_itemDictID = dictID;
	}

	@PersistentObjectMethod (column = "plItemID", type = Integer.class)
	public final void setItemID(int ID) {
		_itemID = ID;
	}
	
	public final ObjId getPriceObjectId() {
		return new ObjId(_itemDictID, _itemID);
	}
	
	@PersistentObjectMethod (column = "plID", type = Integer.class)
	public final void setId(int id) {
		this._id = id;
	}
	
	@PersistentObjectMethod (column = "plName", type = String.class)
	public final void setName(String name) {
		_name = name;
	}
	
	@PersistentObjectMethod (column = "plExid", type = String.class)
	public final void setExid(String exid) {
		this._exid = exid;
	}

	@PersistentObjectMethod (column = "plSummary", type = Integer.class)
	public final void setSummaryFlag(int summaryFlag){
		this._summaryFlag = summaryFlag;
	}
	
	@PersistentObjectMethod (column = "plPriority", type = Integer.class)
	public final void setPriority(int priority) {
		this._priority = priority;
	}
	
	public String toString() {
		return name();
	}
	
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		
		// Exact class comparison means a subclass instance never equals a PriceListInfo with the
		// same id.
		if (other == null || other.getClass() != this.getClass()) {
			return false;
		}
		
		PriceListInfo plInfo = (PriceListInfo)other;
		return this._id == plInfo._id;
	}

	@Override
	public int hashCode()
	{
		// The id itself is the hash, matching the id-only equals.
		return this._id;
	}
}
