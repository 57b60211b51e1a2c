/*
 * Promotion rule record loaded through PersistentFacade and keyed by a Param of master fid and
 * promotion id. It exposes its document type id, two flags set from integer columns, attributes
 * loaded on first use, and a one-per-visit bit of the inherited _flag.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;

public class Promotion extends ClientSaleRule 
{
	public static class Param 
	{
		private int _masterFid;
		
		private int _id;

		Param(int masterFid, int id) 
		{
			_masterFid = masterFid;
			_id = id;
		}

		public int getMasterFid() 
		{
			return _masterFid;
		}
		
		public int getPromotionId() 
		{
			return _id;
		}
	};
	
	public static final int TYPE_ID = 40000765;

	private boolean _hasBinary;
	
	private boolean _hasDocuments;

	// ID типа документов
	@DatabaseField(name = "DocTypeId") 
	private int _typeId = -1;

	private EntityAttributesCollection _attributes;
	
	@PersistentObjectMethod(column = "hasBinary", type = Integer.class)
	private void setHasBinary(int hasBinary) 
	{
		// Any positive column value counts as true; zero or negative counts as false.
		_hasBinary = (hasBinary > 0);
	}
	
	@PersistentObjectMethod(column = "hasDocuments", type = Integer.class)
	private void setHasDocuments(int hasDocuments) 
	{
		_hasDocuments = (hasDocuments > 0);
	}
	
	public static Promotion get(int id) 
	{ 
		// Uses the current agent id as the master fid.
		return get(Persons.getAgentId(), id); 
	}
	
	public static Promotion get(int masterFid, int id) 
	{
		return PersistentFacade.getInstance().get(Promotion.class, new Param(masterFid, id));
	}
	
	public int getDocumentTypeId() 
	{ 
		return _typeId; 
	}
	
	public boolean hasBinaryAttrs() 
	{ 
		return _hasBinary; 
	}
	
	public boolean hasDocuments() 
	{
		return _hasDocuments; 
	}
	
	private int MASK_ONE_PER_VISIT = 1 << 10;
	
	/**
	 * Cached after the first non-null load; a null result is fetched again on the next call.
	 */
	public final EntityAttributesCollection attributes()
	{
		if (_attributes == null)
			_attributes = PersistentFacade.getInstance().get(EntityAttributesCollection.class, 
					new ObjId(17, id()));
		
		return _attributes;
	}
	
	public boolean isOneDocumentPerVisit()
	{
		// Tests bit 10 (value 1024). For example, a _flag of 1025 gives 1024 and true, while 1023
		// gives 0 and false.
		return (_flag & MASK_ONE_PER_VISIT) > 0;
	}
}
