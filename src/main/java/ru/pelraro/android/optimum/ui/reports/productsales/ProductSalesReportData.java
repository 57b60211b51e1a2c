/*
 * Builds the per-product sales report for a date range and the current agent, limited to the
 * products chosen in the filter. SalesQueryMapper runs one query for all products, fills in each
 * row's group, code and name from the product catalogue, and keeps only rows with positive sales.
 * loadData then keeps the rows whose packed key is in the product set and sums the four totals.
 * When the end date is already past, a per-product subquery over the days after it adjusts both
 * rest figures.
 */
package ru.pelraro.android.optimum.ui.reports.productsales;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ProductSalesReportData extends SalesReportDataAbstract<TableProduct.Row>
{	
	/**
	 * Totals over the kept rows only; loadData recomputes them from scratch.
	 */
	private int _reloadTotal;
	private int _restTotal;
	private int _initialRestTotal;
	/**
	 * Keys are packed (dictionary id, item id) pairs, as produced by
	 * ProductSalesReportFilter.getProductSet.
	 */
	private TreeSet<Long> _productSet;
	
	public ProductSalesReportData(Date startDate, Date endDate, TreeSet<Long> productSet)
	{
		super(startDate, endDate);
		_reloadTotal = 0;
		_restTotal = 0;
		_initialRestTotal = 0;
        
		_productSet = productSet;
		loadData();
	}

	@Override
	public int getReportTypeID()
	{
		return Attributes.Value.REPORT_SALES;
	}

	@Override
	public int getLoadTotal()
	{
		return _reloadTotal;
	}

	@Override
	public int getRestTotal()
	{
		return _restTotal;
	}

	@Override
	public int getInitialRestTotal()
	{
		return _initialRestTotal;
	}
	
	private final void loadData()
     {
    	 SalesQueryMapper m = new SalesQueryMapper(_startDate, _endDate);
         PersistentFacade.getInstance().execQuery(m);
         _items.clear();
         ArrayList<TableProduct.Row> items = m.getData();
         for (TableProduct.Row item : items)
         {
         	// Rows are looked up with dictionary id 1, so they match only tree items that use
         	// dictionary id 1.
         	Long key = Convert.packIntPairToLong(1, item.iid);
        	if (_productSet.contains(key))
         	{
         		_items.add(item);
         	}
         }

         // Resetting before summing keeps the totals equal to the filtered rows alone.
         _sellTotal = 0;
         _reloadTotal = 0;
         _restTotal = 0;
         _initialRestTotal = 0;
         
         for (TableProduct.Row item : _items)
         {
        	 _sellTotal += item.sell;
        	 _reloadTotal += item.loaded;
        	 _restTotal += item.rest;
        	 _initialRestTotal += item.initialRest;
         }
     }
     
	/**
	 * A missing group name becomes an empty string, so every row gets a non-null group.
	 */
	private final String getGroupName(int groupId)
	{
		DbOperation dboIGroupName = DbOperations.getIGroupNameByID(groupId);
        String iGroupName = PersistentFacade.getInstance().get(
        		String.class, dboIGroupName);
        if (iGroupName == null)
        {
			iGroupName = "";
		}

		return iGroupName;
	}

	/**
	 * Single-product variant of the report query: it reads sell from column 1 and loaded from
	 * column 3, each handled record overwrites them, and with no record both stay 0.
	 */
	private class SalesSubqueryMapper extends QueryMapper 
	{
		//Input parameters
	   	private DbOperation _dbo;
	   	
	   	//Result
	    private int _sell; 
	    private int _loaded;
	   	
	    public SalesSubqueryMapper(Date startDate, Date endDate, int iid)
	    {
	    	_dbo = DbOperations.getProductSalesReport(startDate, endDate, Persons.getAgentId(), iid);
	    	_sell = 0;
	        _loaded = 0;
        }
    
 	   	@Override
 	   	protected DbOperation getQuery()
 	   	{
            return _dbo;
        }
 
 	   	@Override
 	   	protected boolean handleRecord(Cursor c, SQLiteDatabase db)
 	   	{
 	   		_sell = c.getInt(1);
 	   		_loaded = c.getInt(3);
 	   		return false;
 	   	}
 	   	
 	   	public int sell()
 	   	{
 	   		return _sell;
 	   	}
 	   	
 	   	public int loaded()
 	   	{
 	   		return _loaded;
 	   	}
	}
	
	private class SalesQueryMapper extends QueryMapper 
	{
		//Input parameters
	   	private DbOperation _dbo;
	   	private Date _endDate;
	   	
	   	//Result
	   	private ArrayList<TableProduct.Row> _list;
	   	
	    public SalesQueryMapper(Date startDate, Date endDate)
	    {
	    	_list = new ArrayList<TableProduct.Row>();
	    	
	    	// Passes -1 as the item id, where the subquery passes one product's id.
	    	_dbo = DbOperations.getProductSalesReport(startDate, endDate, Persons.getAgentId(), -1);
	    	_endDate = endDate;
        }
    
 	   	@Override
 	   	protected DbOperation getQuery()
 	   	{
            return _dbo;
        }
 
 	   	@Override
 	   	protected boolean handleRecord(Cursor c, SQLiteDatabase db)
 	   	{
 	   		TableProduct.Row item = new TableProduct.Row();
	   		item.iid = c.getInt(0);
	   		Product product = Products.getProduct(item.iid);
	   		if (product != null)
	   		{
	   			item.group = getGroupName(product.groupId());
		   		item.code = product.exId();
		   		item.name = product.name();
	   		}
	   		else
	   		{
	   			// An unknown product is logged but still kept, with empty group and code and its
	   			// id as the name.
	   			Logger.error("ProductSalesReport", "Product not found: item id = %d", item.iid);
	   			item.group = "";
	   			item.code = "";
		   		item.name = "ItemId = " + item.iid;
	   		}
	   		item.sell = c.getInt(1);
	   		item.rest = c.getInt(2);
	   		item.loaded = c.getInt(3);
	   		// Stock at the period start is rebuilt as sold plus remaining minus loaded; for
	   		// example, sold 5, rest 3 and loaded 4 gives an initial rest of 4.
	   		item.initialRest = item.sell + item.rest - item.loaded;
	   		
	   		Date curTime = DateUtil.now(); 
	   		// The adjustment window runs from the day after the end date up to now.
	   		Date afterEndDate = DateUtil.addDays(_endDate, 1);
	   		
	   		if (_endDate.before(curTime))
	   		{
	   			SalesSubqueryMapper m = new SalesSubqueryMapper(afterEndDate, curTime, item.iid);
	   		   	PersistentFacade.getInstance().execQuery(m);
	   		   	// For example, if 2 were sold and 5 loaded after the end date, both rests drop by
	   		   	// 3.
	   		   	item.initialRest += m.sell() - m.loaded();
	   		   	item.rest += m.sell() - m.loaded();
	   		}

	   		// Rows with no positive sales are dropped, but only after any subquery for them has
	   		// already run.
	   		if (item.sell > 0)
	   		{
	   			_list.add(item);
	   		}
	   		return true;
 	   	}
 	   	
 	   	public ArrayList<TableProduct.Row> getData()
 	   	{
 	   		return _list;
 	   	}
	}
}
