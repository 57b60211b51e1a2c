/*
 * Specializes an items document for POSM equipment. Balance checking, trimming, pricing, legal
 * person and payment are switched off. The store list and the central storage are loaded lazily
 * through PosmEquipmentHelper and the persistent facade.
 */
package ru.pelraro.android.optimum.logic.posm;

import java.util.ArrayList;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Storage;
import ru.pelraro.android.optimum.logic.StoreInfo;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;

public class PosmEquipmentDocument extends ItemsDocument
{
	private ArrayList<StoreInfo> _stocks;

	@Override
	public BalanceChecking useBalanceChecking()
	{
		return BalanceChecking.No;
	}
	
	@Override
	public boolean isTrimmingUses()
	{
		return false;
	}

	/**
	 * Limits apply only when the type adjusts amounts and its client-store direction is negative.
	 */
	@Override
	public boolean isAmountLimitationUses()
	{
		DocumentType type = type();
		return type.amountAdjustment() != 0 && 
				type.getClientStoreDirection() < 0;
	}

	@Override
	public boolean isPricing()
	{
		return false;
	}
	
	@Override
	public boolean isLegalPersonUses()
	{
		return false;
	}

	@Override
	public boolean isRequiresPayment() 
	{
		return false;
	}

	/**
	 * Loaded once and then cached. When warehouses are not used the field stays null, so each call
	 * checks again and returns null.
	 */
	@Override
	public ArrayList<StoreInfo> getStores()
	{
		if (_stocks == null)
		{
			if (isWarehouseUses())
			{
				_stocks = PosmEquipmentHelper.getStores();
			}
		}
		return _stocks;
	}
	
	@Override
	public Storage storage()
	{
		int centralStoreId;
		
		// With a negative central-store direction the document's own store id names the store;
		// otherwise the client id does.
		if (type().getCentralStoreDirection() < 0)
		{
			centralStoreId = getStoreId();
		}
		else
		{
			centralStoreId = getClient().id();
		}

		// Fetches again only when nothing is cached in the inherited _storage or the central id
		// has changed, for example after the client changes.
		if (_storage == null || _storage.id() != centralStoreId)
		{
			_storage = PersistentFacade.getInstance().get(PosmEquipmentStore.class, centralStoreId);
		}
		
		return _storage;
	}
}
