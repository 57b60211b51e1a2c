/*
 * Composite filter for balances built from a Parameters object: a debt type filter first, then an
 * optional credit condition filter, then an attribute and value filter. The credit condition and
 * attribute filters are also kept in fields, because the credit filter may be absent and shift the
 * attribute filter's position. Only the debt type filter, always first, is looked up by index. The
 * getters expose the selected ids and credit condition to IBalanceFilter users.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.Entity;

public class BalancesFilter extends CompositeFilter implements IBalanceFilter {
	
	private final static int DEBT_TYPE_FILTER_INDEX = 0;
	private final CreditConditionFilter _creditConditionFilter;
	private final AttributesFilter _attributesFilter;
	
	public static class Parameters {
		private String [] _debtTypes;
		private ArrayList<Attribute> _attributes;
		private ArrayList<Entity> _creditConditions;
		private String [] _captions;
		private String[] _defaultValues;
		
		public Parameters(String[] captions, String[] defaultValues) {
			_captions = captions;
			_defaultValues = defaultValues;
		}
		
		public String getDebtTypeFilterCaption() {
			return _captions[0];
		}
		
		public String[] getDebtTypes() {
			return _debtTypes;
		}
		
		public void setDebtTypes(String[] values) {
			_debtTypes = values;
		}
		
		public void setCreditConditions(ArrayList<Entity> creditConditions) {
			_creditConditions = creditConditions;		
		}
		
		public void setAttributes(ArrayList<Attribute> attributes) {
			_attributes = attributes;
		}
		
		
		public CreditConditionFilter.Parameters getCreditConditionFilterParameters(){
			CreditConditionFilter.Parameters params = null;
			// Returns null, so no credit filter is built, when the list is empty or holds one
			// entry with id -1. For example, a list of just id -1 gives null, while ids -1 and 5
			// give parameters. No default caption is set, so the resulting filter's default value
			// is null.
			if(!_creditConditions.isEmpty()){
				// a single condition with id -1 means there are no conditions
				boolean empty = false;
				if(_creditConditions.size()==1){
					empty = _creditConditions.get(0).id() == -1;
				}
				if(!empty){
					params = new CreditConditionFilter.Parameters();
					params.setCaption(_captions[1]);
					params.setConditions(_creditConditions);
				}
			}
			return params;
		}
		
		public AttributesFilter.Parameters getAttributesFilterParameters(){
			AttributesFilter.Parameters af = new AttributesFilter.Parameters();
			af.attributeFilterCaption = _captions[2];
			af.attributeValueFilterCaption = _captions[3];
			// Only the second default value is read here; captions must have at least four
			// entries.
			af.defaultValueCaption = _defaultValues[1];
			af.attributes = _attributes;
			return af;
		}
	}
	
	public BalancesFilter(Parameters params){
		CreditConditionFilter.Parameters ccfp = params.getCreditConditionFilterParameters();
		_creditConditionFilter = ccfp == null ? null : new CreditConditionFilter(ccfp);
		_attributesFilter = new AttributesFilter(params.getAttributesFilterParameters());
		
		addFilter(createDebtTypeFilter(params));
		if (_creditConditionFilter != null) {
			addFilter(_creditConditionFilter);
		}
		addFilter(_attributesFilter);
	}
	
	@Override
	public int getDebtType(){
		return ((EnumerableFilter)getFilterAt(DEBT_TYPE_FILTER_INDEX)).getValue().id();
	}
	
	@Override
	public Entity getCreditCondition(){
		// Null when the credit filter was never built because there were no usable conditions.
		return _creditConditionFilter != null ? _creditConditionFilter.getCreditCondition()
				: null;	
	}
	
	public int getAttribute(){
		return _attributesFilter.getAttribute();
	}
	
	public int getAttributeValue(){
		return _attributesFilter.getAttributeValue();
	}
	
	private EnumerableFilter createDebtTypeFilter(BalancesFilter.Parameters params) {
		return new EnumerableFilter(params.getDebtTypeFilterCaption(), params.getDebtTypes());
	}
}
