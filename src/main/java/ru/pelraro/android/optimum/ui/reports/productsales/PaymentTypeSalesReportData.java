/*
 * Builds a sales report grouped by payment type for a date range. The constructor loads at once: a
 * query mapper turns each cursor record into a row holding the payment type, sold count and sum.
 * loadData then swaps that list in as the items and adds each row's sold count to the inherited
 * sell total. Load, rest and initial-rest totals are not tracked here and report -1.
 */
package ru.pelraro.android.optimum.ui.reports.productsales;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;

public class PaymentTypeSalesReportData extends SalesReportDataAbstract<TablePaymentType.Row>
{
	public PaymentTypeSalesReportData(Date startDate, Date endDate)
     {
     	super(startDate, endDate);
     	loadData();
     }
     
	@Override
	public int getReportTypeID()
	{
		return 10480008;
	}

	@Override
	public int getLoadTotal()
	{
		return -1;
	}
	
	@Override
	public int getRestTotal()
	{
		return -1;
	}
	
	@Override
	public int getInitialRestTotal()
	{
		return -1;
	}
	
	private final void loadData()
    {
		SalesQueryMapper m = new SalesQueryMapper(_startDate, _endDate);
		PersistentFacade.getInstance().execQuery(m);
        // The old list is emptied and then replaced outright by the mapper's list, which from then
        // on is owned by this report.
        _items.clear();
        _items = m.getData();
        
        for (TablePaymentType.Row row : _items)
        {
        	// The sold counts are added onto the inherited total, which is not reset here first.
        	_sellTotal += row.sold;
        }
    }
    
    private class SalesQueryMapper extends QueryMapper 
	{
		//Input parameters
	   	private DbOperation _dbo;
	   	
	   	//Result
	   	private ArrayList<TablePaymentType.Row> _list;
	   	
	    public SalesQueryMapper(Date startDate, Date endDate)
	    {
	    	_list = new ArrayList<TablePaymentType.Row>();
	    	
	    	_dbo = DbOperations.getSalesByPaymentTypes(startDate, endDate);
        }
    
 	   	@Override
 	   	protected DbOperation getQuery()
 	   	{
            return _dbo;
        }
 
 	   	@Override
 	   	protected boolean handleRecord(Cursor c, SQLiteDatabase db)
 	   	{
 	   		TablePaymentType.Row item = new TablePaymentType.Row();
	   		// Expects record columns in this order: payment type text, sold quantity as an int,
	   		// and sum as a double.
	   		item.paymentType = c.getString(0);
	   		item.sold = c.getInt(1);
	   		item.sum = c.getDouble(2);

	   		_list.add(item);
	   		return true;
 	   	}
 	   	
 	   	public ArrayList<TablePaymentType.Row> getData()
 	   	{
 	   		return _list;
 	   	}
	}
}
