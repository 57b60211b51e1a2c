/*
 * Builds the filter set for the sales report, with a date period filter that is always present. A
 * sale type choice is added only for agents whose sales report type attribute has the extended
 * value. The choice offers two values whose ids are the ordinals of ReportTypes. KEY_SALE_TYPE is
 * the same key the view reads from the command bundle. Filters are created through init, which the
 * constructor calls.
 */
package ru.pelraro.android.optimum.core.reports.productsales;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ProductSalesReportFilter extends CompositeFilter {
	public static final String KEY_DATE_PERIOD = "key_date_period";
	public static final String KEY_SALE_TYPE = "key_sale_type";
	
	public enum ReportTypes
	{
		Regular,
	    Extended;
		/**
		 * Maps a stored ordinal back to its constant; a value past the last constant is logged
		 * before the array is indexed.
		 */
		public static ReportTypes valueOf(int i) { 
	        ReportTypes[] values = values();
	        if (i >= values.length)
	        	Logger.error("ReportTypes", String.format("Invalid ReportType %d", i));
	            
	        return values[i]; 
	    } 
	};
	
	public ProductSalesReportFilter(Context context, Bundle cmd) {
		init(context, cmd);
	}

	@Override
	protected void createFilters(Context context)
	{
		addFilter(KEY_DATE_PERIOD, new DatePeriodFilter(
		        context.getString(R.string.ReportDateCaption), 
		        context.getString(R.string.not_set)));
		// the sale type filter is offered only when the agent's report format attribute has the detailed value
		AttributeValue av = Persons.getAgentAttribute(Attributes.ID.ATTR_SALES_REPORT_TYPE);
		if (av != null && av.id() == Attributes.Value.ATTR_SALES_REPORT_TYPE_EXTENDED) {
			List<AttributeValue> values = new ArrayList<AttributeValue>(2);
			// Value ids are enum ordinals, so reordering ReportTypes changes the meaning of stored
			// selections.
			values.add(new AttributeValue(ReportTypes.Regular.ordinal(), context.getString(R.string.ReportSales_Type_Product)));
			values.add(new AttributeValue(ReportTypes.Extended.ordinal(), context.getString(R.string.ReportSales_Type_PaymentType)));
	
			addFilter(KEY_SALE_TYPE, new EnumerableFilter(context.getString(R.string.ReportSales_Type), values, false));
		}
	}
}
