/*
 * Supplies the same sales section as an on-screen table of strings. The field count, the field
 * values and the header texts are each chosen first by whether the sales type is credit, then by
 * the report option. Fields here are addressed by position. For each layout, getFieldCount,
 * getField and getFieldHeader must therefore list the same number of fields in the same order.
 * Dates are formatted with ToString.dateTimeShort, sums with RounderUtils.money and counts with
 * Integer.toString.
 */
package ru.pelraro.android.optimum.core.reports.finalreport;

import android.content.Context;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.tables.ITableDataSource;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class FinalReportSalesTable implements ITableDataSource 
{
	/**
	 * 0 is standard, 1 extended, 2 standard with all payment types; ignored when _type is credit.
	 */
	private int _reportOption;
	private SalesTypes _type;
	private FinalReportSalesData _data;
	private Context _context;
	
	public FinalReportSalesTable(Context context, FinalReportSalesData data,
			SalesTypes type, int option) {
		_data = data;
		_reportOption = option;
		_type = type;
		_context = context;
	}
	
	@Override
	public int getRowCount() {
		return _data.getItemCount(_type);
	}

	@Override
	public int getFieldCount() {
		// These counts match the case lists in getField: credit gives 10 (fields 0-9), option 0
		// gives 7, and options 1 and 2 give 8. Any other option yields 0 fields.
		if (_type == SalesTypes.SalesCredit) {
			return 10;
		}
		
		// 0 - standard, 1 - extended, 2 - standard with all payment types
		switch (_reportOption) {
		case 0:
			return 7;
		case 1:
		case 2:
			return 8;
		default:
			return 0;
		}		
	}

	@Override
	public String getField(int row, int field) {
		// One item lookup per cell, repeated for every field of the row.
		FinalReportSalesDocItem item = _data.getItem(_type, row);
		
		// Fields 0-9 all return inside this switch. An index outside that range falls through to
		// the option switch, matches nothing there either, and ends as an empty string.
		if (_type == SalesTypes.SalesCredit) {
			switch (field) {
				case 0:
					return item.orNumber;
				case 1:
					return ToString.dateTimeShort(item.orDate);
				case 2:
					// A document without a print time shows an empty cell instead of passing null
					// to the formatter.
					return (item.printDate != null) ? ToString.dateTimeShort(item.printDate) : "";
				case 3:
					Person p = Persons.getClient(item.clientID);
					return p.name() + "," + p.getAddress();
				case 4:
					return item.paymentName;
				case 5:
					return Integer.toString(item.creditDays);
				case 6:
					return item.paymentDate;
				case 7:
					return item.priceListName;
				case 8:
					return Integer.toString(item.posAmount);
				case 9:
					return RounderUtils.money(item.orItemsSum);
			}
		}
		
		// Option 2 repeats option 0 with shipping type inserted at index 4, which moves conditions
		// and both sums up by one. Option 1 is the extended layout.
		switch (_reportOption) {
		case 0:
			switch (field) {
				case 0:
					return item.orNumber;
				case 1:
					return Integer.toString(item.printCount);
				case 2:
					return ToString.dateTimeShort(item.orDate);
				case 3:
					return Persons.getClient(item.clientID).name();
				case 4:
					return item.paymentName;
				case 5:
					return RounderUtils.money(item.orItemsSumNoTax);
				case 6:
					return RounderUtils.money(item.orItemsSum);
				}
			break;
		case 2:
			switch (field) {
				case 0:
					return item.orNumber;
				case 1:
					return Integer.toString(item.printCount);
				case 2:
					return ToString.dateTimeShort(item.orDate);
				case 3:
					return Persons.getClient(item.clientID).name();
				case 4:
					return item.shippingType;
				case 5:
					return item.paymentName;
				case 6:
					return RounderUtils.money(item.orItemsSumNoTax);
				case 7:
					return RounderUtils.money(item.orItemsSum);
			}
			break;
		case 1:
			switch (field) {
				case 0:
					return item.orNumber;
				case 1:
					return ToString.dateTimeShort(item.orDate);
				case 2:
					return (item.printDate != null) ? ToString.dateTimeShort(item.printDate) : "";
				case 3:
					Person p = Persons.getClient(item.clientID);
					return p.name() + "," + p.getAddress();
				case 4:
					return item.paymentName;
				case 5:
					return item.priceListName;
				case 6:
					return Integer.toString(item.posAmount);
				case 7:
					return RounderUtils.money(item.orItemsSum);
				}
			break;
		}
		return "";
	}

	@Override
	public String getFieldHeader(int field) {
		// Header texts for the credit layout, at the same indices as the credit branch of
		// getField.
		if (_type == SalesTypes.SalesCredit) {
			switch (field) {
				case 0:
					return _context.getString(R.string.IDS_NUMBER);
				case 1:
					return _context.getString(R.string.IDS_IN_TIME);
				case 2:
					return _context.getString(R.string.IDS_PRINT_TIME);
				case 3:
					return _context.getString(R.string.IDS_CLIENT_ADDRESS);
				case 4:
					return _context.getString(R.string.IDS_SALES_CONDITIONS);
				case 5:
					return _context.getString(R.string.IDS_CREDIT_TIME);
				case 6:
					return _context.getString(R.string.IDS_PAY_DATE);
				case 7:
					return _context.getString(R.string.IDS_PRICELIST);
				case 8:
					return _context.getString(R.string.IDS_DISTRIBUTION);
				case 9:
					return _context.getString(R.string.IDS_SUM_WITH_TAX);
			}
		}
		
		// Headers per option, at the same indices as the matching branch of getField; the standard
		// layouts head the client column with IDS_POINT.
		switch (_reportOption) {
		case 0:
			switch (field) {
				case 0:
					return _context.getString(R.string.IDS_NUMBER);
				case 1:
					return _context.getString(R.string.IDS_COPIES);
				case 2:
					return _context.getString(R.string.IDS_DATE);
				case 3:
					return _context.getString(R.string.IDS_POINT);
				case 4:
					return _context.getString(R.string.IDS_CONDITIONS);
				case 5:
					return _context.getString(R.string.IDS_WITHOUT_TAX);
				case 6:
					return _context.getString(R.string.IDS_SUM);
			}
			break;
		case 2:
			switch (field) {
				case 0:
					return _context.getString(R.string.IDS_NUMBER);
				case 1:
					return _context.getString(R.string.IDS_COPIES);
				case 2:
					return _context.getString(R.string.IDS_DATE);
				case 3:
					return _context.getString(R.string.IDS_POINT);
				case 4:
					return _context.getString(R.string.IDS_SHIPPING_TYPE);
				case 5:
					return _context.getString(R.string.IDS_CONDITIONS);
				case 6:
					return _context.getString(R.string.IDS_WITHOUT_TAX);
				case 7:
					return _context.getString(R.string.IDS_SUM);
			}
			break;
		case 1:
			switch (field) {
				case 0:
					return _context.getString(R.string.IDS_NUMBER);
				case 1:
					return _context.getString(R.string.IDS_IN_TIME);
				case 2:
					return _context.getString(R.string.IDS_PRINT_TIME);
				case 3:
					return _context.getString(R.string.IDS_CLIENT_ADDRESS);
				case 4:
					return _context.getString(R.string.IDS_SALES_CONDITIONS);
				case 5:
					return _context.getString(R.string.IDS_PRICELIST);
				case 6:
					return _context.getString(R.string.IDS_DISTRIBUTION);
				case 7:
					return _context.getString(R.string.IDS_SUM_WITH_TAX);
			}
			break;
		}
		// An unknown option or field index gives an empty header.
		return "";
	}

	@Override
	public String getRowCaption(int row) {
		// Rows have no caption; every row returns an empty string.
		return "";
	}
}
