/*
 * Assembles the product and price filter from five parts registered under the public KEY_
 * constants: an amount choice read from the R.array.filter_amount resource, a price list, a
 * storage, a yes/no MML switch, and an expandable attribute filter. Price lists and stores come
 * from Products. The attribute filter lists Products.getAttributesForFilter(null) and offers every
 * value of the chosen attribute.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.AbsEnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.BooleanFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.PriceListInfo;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

/**
 * Фильтр для "продукты" и "цены".<br>
 * Содержит поля количество, ценовой список, склад, ОМЛ, фильтры по атрибутам.<br>
 *
 */
public class ProductsFilter extends CompositeFilter {

	/**
	 * These constants are public so that code outside this class can use the same keys that
	 * createFilters registers.
	 */
	public static final String KEY_AMOUNT = "key_amount";
	public static final String KEY_PRICELIST = "key_pricelist";
	public static final String KEY_STORAGE = "key_storage";
	public static final String KEY_MML = "key_mml";
	public static final String KEY_ATTR = "key_attr";

	public static final int AMOUNT_FILTER_MORE_ZERO_ID = 1;

	@Override
	public String getSavingKey() {
		return "ItemsPricesFilter";
	}

	public ProductsFilter(Context main, Bundle bundle) {
		init(main, bundle);
	}

	@Override
	protected void createFilters(Context main) {

		List<IValue> amounts = AbsEnumerableFilter
				.createFromArray(main.getResources().getStringArray(
						R.array.filter_amount), 0);
		EnumerableFilter amountFilter = new EnumerableFilter(
				main.getString(R.string.amount_filter_caption), amounts, true);
		addFilter(KEY_AMOUNT, amountFilter);

		addFilter(KEY_PRICELIST,
				new EnumerableFilter(
						main.getString(R.string.pricelist_filter_caption),
						getPriceLists(main)));

		addFilter(KEY_STORAGE,
				new EnumerableFilter(main
						.getString(R.string.store_filter_caption),
						getStorages(main)));

		addFilter(
				KEY_MML,
				new BooleanFilter(main.getString(R.string.mml), main
						.getString(R.string.btn_yes), main
						.getString(R.string.btn_no), false));

		// The list must not be null, because its size is passed to the attribute filter below.
		List<Attribute> attributes = Products.getAttributesForFilter(null);

		// The anonymous subclass supplies valuesOf, which returns an attribute's full values()
		// list; unlike the message filter, entries with id -1 are not removed here.
		AttributesExpandableFilterImpl attrFilter = new AttributesExpandableFilterImpl(main,
				attributes.size()) {
			
			@Override
			public List<AttributeValue> valuesOf(Attribute attr) {
				return attr.values();
			}
		};

		addFilter(
				KEY_ATTR,
				new ExpandableFilter(main.getString(R.string.attribute),
						EnumerablesList.notSpecified(main, attributes),
						attrFilter));
	}

	/**
	 * Falls back to a one-entry list when Products has no price lists: both null and empty yield a
	 * single value with id -1 and the not_set caption, which is passed to firstAsDefault instead
	 * of allValues.
	 */
	private EnumerablesList getPriceLists(Context main) {
		ArrayList<PriceListInfo> pricelists = Products.getPriceLists();
		if (pricelists != null && pricelists.size() != 0) {
			return EnumerablesList.allValues(main, pricelists);
		} else {
			List<EnumerableValue> plist = new ArrayList<EnumerableValue>();
			EnumerableValue pl = new EnumerableValue(-1, main
					.getString(R.string.not_set));
			plist.add(pl);
			return EnumerablesList.firstAsDefault(main, plist);
		}
	}

	/**
	 * getStores receives the localized common_store string, and its result goes to allValues.
	 */
	private EnumerablesList getStorages(Context main) {
		return EnumerablesList.allValues(main, Products.getStores(main
				.getString(R.string.common_store)));
	}

}
