/*
 * Builds the filter set for the balances list. It holds a debt-status choice taken from a string
 * array, a credit-condition choice, and a client attribute filter whose values expand per
 * attribute. The three public keys name these sub-filters inside the composite, and getSavingKey
 * gives the composite the fixed name "BalancesFilter".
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
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.simple.AbsEnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableEntityFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.Persons;

public class BalancesFilter extends CompositeFilter {
	static final public String KEY_DEBT_TYPE = "key_debt_type";
	static final public String KEY_CREDIT_OBJ_ID = "key_credit_obj_id";
	static final public String KEY_ATTR= "key_attr";

	@Override
	public String getSavingKey() {
		return "BalancesFilter";
	}
	public BalancesFilter(Context context, Bundle b) {
		init(context, b);
	}

	@Override
	protected void createFilters(Context context) {
		
		List<IValue> debtTypes = AbsEnumerableFilter.createFromResource(context, R.array.type_debt);
		Filter filter = new EnumerableFilter(context.getString(R.string.debt_status), debtTypes, true);
		addFilter(KEY_DEBT_TYPE, filter);
		
		String withoutCredit = context.getString(R.string.balance_without_credit);
		ArrayList<Entity> creditConditions = Balances.getCreditConditions(withoutCredit);
		// The credit-condition filter is added only when Balances returns more than one entry;
		// with one entry or none there is nothing to choose between, so KEY_CREDIT_OBJ_ID is then
		// missing from the composite.
		if(creditConditions.size() > 1){
			filter = new EnumerableEntityFilter(context.getString(R.string.credit_condition), creditConditions, true);
			addFilter(KEY_CREDIT_OBJ_ID, filter);
		}
		
		List<Attribute> attributes = Persons.getFilterAttributes();
		// The cache is sized to the attribute count. Expanding an attribute looks up its values
		// through Persons by the attribute id once, and later expansions reuse the cached list.
		AttributesExpandableFilterImpl attributeValueCallback = new AttributesExpandableFilterImpl(context, attributes.size()) {

			@Override
			public List<AttributeValue> valuesOf(Attribute attribute) {
				return Persons.getFilterAttributeValuesForAttrID(attribute.id());
			}
			
		};
		// The top level lists the client attributes wrapped by notSpecified, and each expansion is
		// answered by the callback above.
		filter = new ExpandableFilter(context.getString(R.string.client_attribute) , EnumerablesList.notSpecified(context, attributes), attributeValueCallback);
		addFilter(KEY_ATTR, filter);
	}

}
