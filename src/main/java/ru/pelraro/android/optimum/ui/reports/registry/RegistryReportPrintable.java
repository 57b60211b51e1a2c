/*
 * Adapts a loaded RegistryReportData into a printable report with a single table, using the
 * report_registry.opml asset form. The constructor builds the print form and copies the data's
 * dates, whose end is already shifted by one day. It then runs a query mapper that stores a period
 * payment sum. The table has nine columns: seven mirror the item fields, and columns 7 and 8 split
 * docSum by paymentTypeServ. getValueSingle gives the form the payment sum and the agent. The
 * caption, price list, client and filter getters return null.
 */
package ru.pelraro.android.optimum.ui.reports.registry;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.AssetPrintForm;
import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.printing.storage.Value;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;

/** Defines interface for printable Registry report table 
 */
public class RegistryReportPrintable implements IPrintableReport, IPrintableReportTable  {

	
	private static final String PRINT_FORM_NAME = "report_registry.opml";
	
	private final IPrintForm _form;
	/**
	 * Written by the payment-sum mapper; it stays 0.0 when the query returns no rows, and with
	 * several rows the last one wins.
	 */
	private double _paymentSum;
	
	Date _startDate;
	Date _endDate;
		
	private RegistryReportData _data;
	
	
	public RegistryReportPrintable(String caption, RegistryReportData data) {
		_data = data;
		_form = new AssetPrintForm(_data.getReportTypeID(), caption, PRINT_FORM_NAME);
		// These must be set before loadData, because the mapper's constructor reads _startDate and
		// _endDate to build its query.
		_startDate = getReportStartDate();
		_endDate = getReportEndDate();
		loadData();
	}
	

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.ui.reports.IPrintableReport#getPrintForm()
	 */
	@Override
	public IPrintForm getPrintForm() {
		return _form;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.ui.reports.IPrintableReport#getReportStartDate()
	 */
	@Override
	public Date getReportStartDate() {
		return _data.getReportStartDate();
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.ui.reports.IPrintableReport#getReportEndDate()
	 */
	@Override
	public Date getReportEndDate() {
		return _data.getReportEndDate();
	}
	
	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.ui.reports.IPrintableReport#getReportCaption()
	 */
	@Override
	public String getReportCaption() {
		return null;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.ui.reports.IPrintableReport#getReportPriceListName()
	 */
	@Override
	public String getReportPriceListName() {
		return null;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.ui.reports.IPrintableReport#getSelectedClient()
	 */
	@Override
	public Person getSelectedClient() {
		return null;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.ui.reports.IPrintableReport#getFilter()
	 */
	@Override
	public IFilter getFilter() {
		return null;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.ui.reports.IPrintableReportTable#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.ui.reports.IPrintableReportTable#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		// Nine columns, while getColumnType and getColumnHeader list only 0 to 6; columns 7 and 8
		// fall to their defaults, String type and an empty header.
		return 9;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.ui.reports.IPrintableReportTable#getColumnType(int)
	 */
	@Override
	public PrintableDataTypes getColumnType(int colIndex) {
		PrintableDataTypes result;
	    switch (colIndex) 
	    {
        	case 0:  result = PrintableDataTypes.TypeString;  break;
        	case 1:  result = PrintableDataTypes.TypeDateTime; break;
        	case 2:  result = PrintableDataTypes.TypeString;   break;
        	case 3:  result = PrintableDataTypes.TypeString;   break;
        	case 4:  result = PrintableDataTypes.TypeFloat;     break;
        	case 5:  result = PrintableDataTypes.TypeString;   break;
        	case 6:  result = PrintableDataTypes.TypeFloat;    break;
	        default: result = PrintableDataTypes.TypeString;
	     }
		
		return result;
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.ui.reports.IPrintableReportTable#getColumnHeader(int)
	 */
	@Override
	public String getColumnHeader(int colIndex) {

		int res = 0;
	    switch (colIndex) 
	    {
        	case 0:  res = R.string.report_registry_docId;  break;
        	case 1:  res = R.string.report_registry_date;    break;
        	case 2:  res = R.string.report_registry_client;     break;
        	case 3:  res = R.string.report_registry_address;     break;
        	case 4:  res = R.string.report_registry_debtSum;    break;
        	case 5:  res = R.string.report_registry_paymentType;    break;
        	case 6:  res = R.string.report_registry_docSum;    break;
	        default: res = 0; break;
	    }
	    // The default case leaves res at 0, which yields an empty string instead of a resource
	    // lookup.
	    return res == 0 ? "" : OptimumApplication.app().getString(res);
	}

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.ui.reports.IPrintableReportTable#getCell(int, int)
	 */
	@Override
	public Object getCell(int rowIndex, int colIndex) {
	
        // A rowIndex of -1, or any column above 8, ends at the final return of 0.
        if (rowIndex != -1)
	        switch (colIndex) 
	        {
            	case 0:return _data.getItem(rowIndex).docId;
            	case 1:return _data.getItem(rowIndex).date;
            	case 2:return _data.getItem(rowIndex).client;
            	case 3:return _data.getItem(rowIndex).address;
            	case 4:return _data.getItem(rowIndex).debtSum;
            	case 5:return _data.getItem(rowIndex).paymentType;
            	case 6:return _data.getItem(rowIndex).docSum;
            	// Column 7 gets docSum only when paymentTypeServ is 2, and column 8 only when it
            	// is 1. For example, a row with paymentTypeServ 1 and docSum 500.0 prints 0 in
            	// column 7 and 500.0 in column 8.
            	case 7:
            		{
            			switch(_data.getItem(rowIndex).paymentTypeServ)
            			{
            				case 0: return 0;
            				case 1: return 0;
            				case 2: return _data.getItem(rowIndex).docSum;
            				default: return 0;
            			}
            		}
            	case 8: 
            	{
            		switch(_data.getItem(rowIndex).paymentTypeServ)
        			{
        				case 0: return 0;
        				case 1: return _data.getItem(rowIndex).docSum;
        				case 2: return 0;
        				default: return 0;
        			}
            	}
		        default: break;
	        }
	      return 0;	
	}

	/**
	 * Column 0 is the payment sum, column 1 is the agent from Persons.getAgent(), and any other
	 * column is the double 0.0.
	 */
	public Value getValueSingle(int column) {
		Value  value;
		switch (column) {
		case 0: value = new Value(Value.Type.Double, Double.valueOf(_paymentSum)); break;
		case 1: value = new Value(Value.Type.String, Persons.getAgent()); break;
		default: value = new Value(Value.Type.Double, Double.valueOf(0.0)); break;
		}
	    return value;
	}
	
	public int getTableCount() {
		return 1;
	}


	public IPrintableReportTable getTable(int tableIndex) {
		// The report is its own single table, so every index returns this object.
		return this;
	}	
	
	
	/**
	 * Returns nothing; the mapper's handleRecord writes the result into _paymentSum.
	 */
	private final void loadData() {
		RegistryPaymentSumQueryMapper mapper = new RegistryPaymentSumQueryMapper();
		PersistentFacade.getInstance().execQuery(mapper);
	}
	
	private class RegistryPaymentSumQueryMapper extends QueryMapper {

		int agentId;
		private DbOperation _dbo;

		public RegistryPaymentSumQueryMapper() {
			super();
			agentId = Persons.getAgentId();
			// Reads the outer _startDate and _endDate, so the constructor must assign them before
			// creating this mapper.
			_dbo = DbOperations.getPeriodPaymentSum(_startDate, _endDate, agentId);
		}

		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}


		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {

			// Takes column 0 of each record as the payment sum.
			_paymentSum = c.getDouble(0);
			return true;
		}

	}
	

}
