/*
 * Holds a single date-period filter for promotion documents under key_promotion_date_period;
 * because getSavingKey is not overridden, the saving key comes from CompositeFilter.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;

public class PromotionDocumentFilter extends CompositeFilter {

	public PromotionDocumentFilter(Context main, Bundle args) {
		init(main, args);
	}

	@Override
	protected void createFilters(Context main) {
		// Uses the three-argument constructor and passes null as the last argument.
		addFilter("key_promotion_date_period",
				new DatePeriodFilter(main.getString(R.string.date), main.getString(R.string.not_set), null));

	}

}
