/*
 * Defines the van-remainder report filter as one price-list choice stored under KEY_PRICELIST. Its
 * options come from Products.getPriceLists, with the first entry as the default. The key string
 * has the same value as the TTN filter's key, so both reports read the chosen id from a bundle the
 * same way.
 */
package ru.pelraro.android.optimum.core.reports.vanremainder;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.Products;

public class VanRemainderReportFilter extends CompositeFilter {

	public static final String KEY_PRICELIST = "key_pricelist";  
	
	public VanRemainderReportFilter(Context context, Bundle extras) {
		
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
