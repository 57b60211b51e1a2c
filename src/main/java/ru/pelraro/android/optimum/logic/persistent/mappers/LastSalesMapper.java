/*
 * Runs the sales query for one item, document type and client, turns each row into a LastSales
 * entry, and collects them in a list read afterwards through getSales. The item's units are loaded
 * once in the constructor so that each row's unit id can be resolved to a Unit.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.LastSales;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class LastSalesMapper extends QueryMapper {
	
	/**
	 * Null until getQuery runs, so getSales returns null if it is called before the query is
	 * built.
	 */
	private ArrayList<LastSales> _lastSales = null;
	private final int _itemId;
	private final int _documentType;
	private final int _clientId;
	private ProductUnits _units;

	public LastSalesMapper(int itemId, int documentType, int clientId) {
		_itemId = itemId;
		_documentType = documentType;
		_clientId = clientId;
		_units = PersistentFacade.getInstance().get(ProductUnits.class, itemId);
	}
	
	@Override
	protected DbOperation getQuery() {
		// A fresh list on every query build means each run starts empty and no rows are kept from
		// an earlier run.
		_lastSales = new ArrayList<LastSales>();
		return DbOperations.getSales( _itemId, _documentType, _clientId);
	}

	@Override
	protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
		LastSales sale = new LastSales();
		
		sale.setOrderNumber(c.getString(0));
		sale.setDocumentTypeName(c.getString(1));
		sale.setAmount(c.getDouble(2));
		sale.setOrderDate(c.getDouble(3));
		sale.setFaceName(c.getString(4));
		// If no units were found for the item, the sale gets no unit and column 5 is never read.
		if(_units != null)
		{
			Unit unit = _units.getUnitById(c.getInt(5));
			sale.setUnit(unit);
		}
		_lastSales.add(sale);
		return true;
	}
	
	public ArrayList<LastSales> getSales() {
		return _lastSales;
	}
	

	
}
