/*
 * Defines the TTN report filter as one price-list choice stored under KEY_PRICELIST. Its options
 * come from Products.getPriceLists, with the first entry as the default. TtnReportView reads the
 * chosen price-list id back from the bundle under this same key.
 */
package ru.pelraro.android.optimum.core.reports.ttn;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.Products;

public class TtnReportFilter extends CompositeFilter {

	/**
	 * TtnReportView.loadData reads this key with getInt.
	 */
	public static final String KEY_PRICELIST = "key_pricelist";  
	
	public TtnReportFilter(Context context, Bundle extras) {
		
		init(context, extras);
	}

	@Override
	protected void createFilters(Context context) {
		String caption = context.getString(R.string.pricelist_filter_caption);		
		EnumerablesList dv = EnumerablesList.firstAsDefault(context, Products
				.getPriceLists());
		addFilter(KEY_PRICELIST, new EnumerableFilter(caption, dv, false));
	}
}
