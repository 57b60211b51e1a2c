/*
 * Presents one category of sales documents, chosen by a SalesTypes value, as a grid of text cells
 * for the table UI. The row count comes from FinalReportSalesData for that type. Each cell fetches
 * its document item by row index and formats one column of it. The column layout is chosen in two
 * steps: SalesCredit uses a ten-column layout with credit days and pay date, and every other type
 * uses the layout picked by the integer option (0 gives seven columns, 1 and 2 give eight).
 * getFieldCount, getField and getFieldHeader each repeat this choice, so a column index must mean
 * the same thing in all three.
 */
package ru.pelraro.android.optimum.ui.reports.finalreport;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.ui.tables.ITableDataSource;

public class FinalReportSalesTable implements ITableDataSource {	
	
	private FinalReportSalesData _data;
	/**
	 * Sales category whose documents fill the rows; SalesCredit takes precedence over the
	 * option-based layout.
	 */
	private SalesTypes _type;
	/**
	 * Layout selector for non-credit types: 0, 1 and 2 choose a column set, and any other value
	 * gives zero columns and empty cells and headers.
	 */
	private int _option1044;
	
		
	public FinalReportSalesTable(FinalReportSalesData data, SalesTypes type, int option1044) {
		_data = data;
		_option1044 = option1044;
		_type = type;
	}


	@Override
	public int getRowCount() {
		return _data.getItemCount(_type);
	}

	/**
	 * Row captions are switched off by isRowCaptionUsed returning false, so both caption methods
	 * just return empty strings.
	 */
	@Override
	public String getRowCaption(int rowIndex) {
		return "";
	}

	@Override
	public String getRowCaptionHeader() {
		return "";
	}

	@Override
	public boolean isRowCaptionUsed() {
		return false;
	}

	/**
	 * Each count must equal the number of cases handled in getField and getFieldHeader for the
	 * same type and option. For example, option 2 inserts shipping type at index 4, which makes
	 * eight columns instead of option 0's seven.
	 */
	@Override
	public int getFieldCount() {
		if (_type == SalesTypes.SalesCredit)
			return 10;
		
		else 
			switch (_option1044) {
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
	public String getField(int rowIndex, int fieldIndex) {
		
		// The document item is looked up again for every cell, before the field index is examined.
		FinalReportSalesDocItem item = _data.getItem(_type, rowIndex);

		if (_type == SalesTypes.SalesCredit) {
			
			switch (fieldIndex) {
			case 0: // Number
				return item.orNumber;
	
			case 1: // order's Date
				return ToString.dateShortTime(item.orDate);
	
			case 2: // print Date
				return ToString.dateShortTime(item.printDate);			
	
			// Joins the client's short name and address with a comma and no space, so name N and
			// address A give "N,A".
			case 3: // client/point + address
				Person p = Persons.getClient(item.clientID);
				return p.getShortName() + "," + p.getAddress();
	
			case 4: // payment condition
				return item.paymentName;
			
			// Credit days are printed as a plain integer, while the pay date is passed through as
			// stored text with no date formatting.
			case 5: // credit time
				return Integer.toString(item.creditDays);
			
			case 6: // pay date
				return item.paymentDate;
	
			case 7: // price list
				return item.priceListName;
	
			case 8: // distribution
				return Integer.toString(item.posAmount);
	
			case 9: // cost
				return ToString.money(item.orItemsSum);
			}
		}
			
		// Option 0 is the short layout with print count and cost without tax. Option 1 is the
		// credit layout without credit days and pay date, so price list moves to 5, distribution
		// to 6 and cost to 7. Option 2 is option 0 with shipping type at index 4, which shifts
		// conditions and both costs right by one.
		switch (_option1044) {
			case 0:
				switch (fieldIndex) {
					case 0: // Number
						return item.orNumber;
			
					case 1: // print count
						return Integer.toString(item.printCount);
			
					case 2: // Date
						return ToString.dateShortTime(item.orDate);
			
					case 3: // Point
						Person p = Persons.getClient(item.clientID);
						return p.getShortName();
			
					case 4: // Conditions
						return item.paymentName;
			
					case 5: // Cost without tax
						return ToString.money(item.orItemsSumNoTax);
			
					case 6: // Cost
						return ToString.money(item.orItemsSum);
			
					default:
						break;
				}
				break;
					
			case 1:
				switch (fieldIndex) {
					case 0: // Number
						return item.orNumber;
	
					case 1: // order's Date
						return ToString.dateShortTime(item.orDate);
		
					case 2: // print Date
						return ToString.dateShortTime(item.printDate);			
		
					case 3: // client/point + address
						Person p = Persons.getClient(item.clientID);
						return p.getShortName() + "," + p.getAddress();
		
					case 4: // payment condition
						return item.paymentName;
			
					case 5: // price list
						return item.priceListName;
		
					case 6: // distribution
						return Integer.toString(item.posAmount);
		
					case 7: // cost
						return ToString.money(item.orItemsSum);
		
					default:
						break;
				}
				break;
					
			case 2:
				switch (fieldIndex) {
					case 0: // Number
						return item.orNumber;
			
					case 1: // print count
						return Integer.toString(item.printCount);
			
					case 2: // Date
						return ToString.dateShortTime(item.orDate);
			
					case 3: // point
						Person p = Persons.getClient(item.clientID);
						return p.getShortName();
			
					case 4: // shipping type
						return item.shippingType;
	
					case 5: // Conditions
						return item.paymentName;
			
					case 6: // Cost without tax
						return ToString.money(item.orItemsSumNoTax);
			
					case 7: // Cost
						return ToString.money(item.orItemsSum);
	
					default:
						break;
				}
				break;
		}
		
		// Any option or field index not matched above falls through to an empty cell.
		return "";
	}
	
	@Override
	public String getFieldHeader(int fieldIndex) {
		
		// Header cases mirror getField index for index, so moving a column in one method without
		// the other mislabels it.
		OptimumApplication app = OptimumApplication.app();
		
		if (_type == SalesTypes.SalesCredit) {
			
			switch (fieldIndex) {
			case 0:
				return app.getString(R.string.IDS_NUMBER);
				
			case 1:
				return app.getString(R.string.IDS_IN_TIME);
				
			case 2:
				return app.getString(R.string.IDS_PRINT_TIME);
				
			case 3:
				return app.getString(R.string.IDS_CLIENT_ADDRESS);
				
			case 4:
				return app.getString(R.string.IDS_SALES_CONDITIONS);
				
			case 5:
				return app.getString(R.string.IDS_CREDIT_TIME);
				
			case 6:
				return app.getString(R.string.IDS_PAY_DATE);
				
			case 7:
				return app.getString(R.string.IDS_PRICELIST);
				
			case 8:
				return app.getString(R.string.IDS_DISTRIBUTION);
				
			case 9:
				return app.getString(R.string.IDS_SUM_WITH_TAX);
				
			default:
				break;
			}	
		}
			
		switch (_option1044) {
			case 0:
				switch (fieldIndex) {
					case 0:
						return app.getString(R.string.IDS_NUMBER);
						
					case 1:
						return app.getString(R.string.IDS_COPIES);
						
					case 2:
						return app.getString(R.string.IDS_DATE);
						
					case 3:
						return app.getString(R.string.IDS_POINT);
						
					case 4:
						return app.getString(R.string.IDS_CONDITIONS);
						
					case 5:
						return app.getString(R.string.IDS_WITHOUT_TAX);
						
					case 6:
						return app.getString(R.string.IDS_SUM);
						
					default:
						break;
				}
				break;
					
			case 1:
				switch (fieldIndex) {
					case 0:
						return app.getString(R.string.IDS_NUMBER);
						
					case 1:
						return app.getString(R.string.IDS_IN_TIME);
						
					case 2:
						return app.getString(R.string.IDS_PRINT_TIME);
						
					case 3:
						return app.getString(R.string.IDS_CLIENT_ADDRESS);
						
					case 4:
						return app.getString(R.string.IDS_SALES_CONDITIONS);
						
					case 5:
						return app.getString(R.string.IDS_PRICELIST);
						
					case 6:
						return app.getString(R.string.IDS_DISTRIBUTION);
						
					case 7:
						return app.getString(R.string.IDS_SUM_WITH_TAX);
						
					default:
						break;
				}
				break;
					
			case 2:
				switch (fieldIndex) {
					case 0:
						return app.getString(R.string.IDS_NUMBER);
						
					case 1:
						return app.getString(R.string.IDS_COPIES);
						
					case 2:
						return app.getString(R.string.IDS_DATE);
						
					case 3:
						return app.getString(R.string.IDS_POINT);
						
					case 4:
						return app.getString(R.string.IDS_SHIPPING_TYPE);
						
					case 5:
						return app.getString(R.string.IDS_CONDITIONS);
						
					case 6:
						return app.getString(R.string.IDS_WITHOUT_TAX);
						
					case 7:
						return app.getString(R.string.IDS_SUM);
						
					default:
						break;
				}
				break;
		}
			
		return "";
	}

}
