/*
 * Adapts RegistryReportData into a printable report whose single table is this object itself. The
 * table has document columns plus two columns that split each document sum by payment type. The
 * constructor builds the asset print form, copies the period from the data, then queries the
 * period's payment total for the current agent into _paymentSum, which getValueSingle(0) hands to
 * the form. The dates must be assigned before loadData because the sum mapper reads them when it
 * is constructed.
 */
package ru.pelraro.android.optimum.core.reports.registry;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.print.printform.AssetPrintForm;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;

public class RegistryReportPrintable implements IPrintableReport, IPrintableReportTable {

	private static final String PRINT_FORM_NAME = "report_registry.opml";
	private final IPrintForm _form;
	private RegistryReportData _data;
	private Context _context;
	/**
	 * The end date here has already been shifted one day forward by RegistryReportData.
	 */
	Date _startDate;
	Date _endDate;
	/**
	 * Stays 0.0 when the sum query returns no rows.
	 */
	private double _paymentSum;
	
	public RegistryReportPrintable(Context context, String reportName, RegistryReportData data){
		_data = data;
		_context = context;
		
		_form = new AssetPrintForm(context, _data.getReportTypeID(), reportName, PRINT_FORM_NAME);
		_startDate = getReportStartDate();
		_endDate = getReportEndDate();
		
		loadData();
	}
	
	
	@Override
	public IPrintForm getPrintForm() {
		return _form;
	}

	@Override
	public Date getReportStartDate() {
		return _data.getReportStartDate();
	}

	@Override
	public Date getReportEndDate() {
		return _data.getReportEndDate();
	}

	@Override
	public int getRowCount() {
		
		return _data.getItemCount();
	}
	
	/**
	 * This report supplies no filter, client, caption or price list.
	 */
	@Override
	public CompositeFilter getFilter() {
		return null;
	}

	@Override
	public Person getSelectedClient() {
		return null;
	}

	@Override
	public String getReportCaption() {
		return null;
	}

	@Override
	public String getReportPriceListName() {
		return null;
	}

	/**
	 * Any index yields this object, matching the table count of one.
	 */
	@Override
	public IPrintableReportTable getTable(int index) {
		return this;
	}

	@Override
	public int getTableCount() {
		return 1;
	}

	@Override
	public int getColumnCount() {
		// Seven described columns plus the two payment-type splits that getCell computes.
		return 9;
	}

	@Override
	public PrintableDataTypes getColumnType(int column) {
		
		switch (column) {
		case 0:
			return PrintableDataTypes.TypeString;
		case 1:
			return PrintableDataTypes.TypeDateTime;
		case 2:
			return PrintableDataTypes.TypeString;
		case 3:
			return PrintableDataTypes.TypeString;
		case 4:			
			return PrintableDataTypes.TypeFloat;
		case 5:
			return PrintableDataTypes.TypeString;
		case 6:
			return PrintableDataTypes.TypeFloat;
	
		default:
			break;
		}
		
		// Columns 7 and 8, and any other index, fall back to the string type.
		return PrintableDataTypes.TypeString;
	}

	@Override
	public String getColumnHeader(int column) {
		int headerId = 0;
		switch (column) {
		case 0:
			headerId = R.string.report_registry_docId;
			break;
		case 1:
			headerId = R.string.report_registry_date;
			break;
		case 2:
			headerId = R.string.report_registry_client;
			break;
		case 3:
			headerId = R.string.report_registry_address;
			break;
		case 4:
			headerId = R.string.report_registry_debtSum;
			break;
		case 5:
			headerId = R.string.report_registry_paymentType;
			break;
		case 6:
			headerId = R.string.report_registry_docSum;
			break;
		}

		// Columns with no header id, including 7 and 8, get an empty header.
		return headerId == 0 ? "" : _context.getString(headerId);
	}

	@Override
	public Object getCell(int row, int column) {
		// A row of -1 skips the item lookup and yields 0 for every column.
		if (row != -1) {
			RegistryReportItem item = _data.getItem(row);
	
			switch (column) {
			case 0:
				return item.docId;
			case 1:
				return item.date;
			case 2:
				return item.client;
			case 3:
				return item.address;
			case 4:
				return item.debtSum;
			case 5:
				return item.paymentType;
			case 6:
				return item.docSum;
			case 7:
				// document sum only for payment type 2
				switch (item.paymentTypeServ) {
				case 0:
					return 0;
				case 1:
					return 0;
				case 2:
					return item.docSum;
				default:
					return 0;
				}
				
			case 8 :
				// document sum only for payment type 1
				switch (item.paymentTypeServ) {
				case 0:
					return 0;
				case 1:
					return item.docSum;
				case 2:
					return 0;
				default:
					return 0;
				}
		
			default:
				break;
			}
		}

		// Unknown columns also end here with 0.
		return 0;
	}
	
	@Override
	public Value getValueSingle(int index) {
	       
        switch (index) {
            case 0:
                return new Value(Value.Type.Double, RounderUtils.roundCurrency(_paymentSum));
            case 1:
                // Index 1 gives the agent from Persons; any index other than 0 and 1 gives a
                // rounded zero.
                return new Value(Value.Type.String, Persons.getAgent());
            default:
                return new Value(Value.Type.Double, RounderUtils.roundCurrency(0.0));
        }
	}
	
	private final void loadData(){
		RegistryPaymentSumQueryMapper mapper = new RegistryPaymentSumQueryMapper();
		
		PersistentFacade.getInstance().execQuery(mapper);
	}
	
	private class RegistryPaymentSumQueryMapper extends QueryMapper{

		int agentId = Persons.getAgentId();
		
		public RegistryPaymentSumQueryMapper(){
			// Reads the outer _startDate and _endDate, so the outer constructor sets them before
			// calling loadData.
			_dbo = DbOperations.getPeriodPaymentSum(_startDate, _endDate, agentId);
		}
		
		private DbOperation _dbo;
		
		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			
			// Each record overwrites the total, so with several rows the first column of the last
			// row is kept.
			_paymentSum = cursor.getDouble(0);			
		
			return true;
		}
	}
}
