/*
 * Builds the filters shown over a document's item list. For each product filter type that
 * ProductFilters reports for the document, it adds either a three-way document predicate choice or
 * a yes/no filter. The predicate choice is made only for the Document type, and only when that
 * type is available. Each sub-filter is registered under the type's bundle key and is also kept in
 * an EnumMap by type. Last, one expandable attribute filter is added under KEY_ATTR, using client
 * attributes when the document type treats points as items and product attributes otherwise.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.simple.BooleanFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;
import ru.pelraro.android.optimum.logic.productfilter.DocumentPredicate;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters.Type;

public class DocumentViewFilter extends CompositeFilter {

	static final public String KEY_ATTR= "key_attr";

	/*
	 * Keys of the filters that DocumentFilterCreator adds, one per dynamic filter, item attribute,
	 * quick filter and colour template id.
	 */
	public static String getKeyDynamicFilter(int filterId) {
		// Each key is a fixed prefix followed by the decimal id, so id 7 gives
		// "key_dynamic_filter_7". The four prefixes differ, so equal ids from different families
		// never collide.
		return "key_dynamic_filter_" + filterId;
	}

	public static String getKeyItemAttrValuesFilter(int attrId) {
		return "key_item_attr_values_filter_" + attrId;
	}

	public static String getKeyQuickFilter(int attrId) {
		return "key_quick_filter_" + attrId;
	}

	public static String getKeyTemplateFilter(int templateId) {
		return "key_template_filter_" + templateId;
	}

	private ComplexDocument<?> _document;
	/**
	 * Maps each product filter type to the sub-filter made for it. A Document type that is not
	 * available gets no entry.
	 */
	private EnumMap<Type, Filter> _filters;
	private ExpandableFilter _attrFilter;
	
	public DocumentViewFilter(Context context, Bundle b, ComplexDocument<?> document) {
		_document = document;
		// The document is stored before init because createFilters reads _document.
		init(context, b);
	}
	
	@Override
	protected void createFilters(Context context) {
		
		_filters = new EnumMap<Type, Filter>(Type.class);
		
		for (Type pfType : ProductFilters.getFilterTypes(_document)) {
			Filter filter = null;
			if (pfType == Type.Document) {
				if (pfType.isAvailable(_document)) {
					List<EnumerableValue> filterValues = new ArrayList<EnumerableValue>();
					
					// Each value's id is the ordinal of its DocumentPredicate.Values constant. The
					// values are added with Off first, and that is the first item firstAsDefault
					// receives.
					EnumerableValue vOff = getDocumentPredicateValue(context, DocumentPredicate.Values.Off);
					EnumerableValue vIn = getDocumentPredicateValue(context, DocumentPredicate.Values.InDocument);
					EnumerableValue vNotIn = getDocumentPredicateValue(context, DocumentPredicate.Values.NotInDocument);
					filterValues.add(vOff);
					filterValues.add(vIn);
					filterValues.add(vNotIn);
					
					String filterCaption = context.getString(R.string.filter_document);
					EnumerablesList enumList = EnumerablesList.firstAsDefault(context, filterValues);
					filter = new EnumerableFilter(filterCaption, enumList);
					
					// Initialize document filter
					if (!_document.isNew())
						((EnumerableFilter)filter).setValue(vIn);
					filter.setRestorable(false);
				}
			} else {
				// Every type other than Document becomes a yes/no filter captioned with the type's
				// toString, with false passed as the last argument.
				filter = new BooleanFilter(pfType.toString(), 
						context.getString(R.string.btn_yes), context.getString(R.string.btn_no), false);
			}
			
			if (filter != null) {
				addFilter(pfType.getBundleKey(), filter);
				_filters.put(pfType, filter);
			}
		}
		
		// Client attributes get their values from Persons by id. Product attributes, whose list
		// comes from Products with a null argument, take their values straight from
		// attribute.values().
		if (_document.type().isPointAsItems()) {
			List<Attribute> attributes = Persons.getFilterAttributes();
			AttributesExpandableFilterImpl attributeValueCallback = new AttributesExpandableFilterImpl(context, attributes.size()) {

				@Override
				public List<AttributeValue> valuesOf(Attribute attribute) {
					return Persons.getFilterAttributeValuesForAttrID(attribute.id());
				}
				
			};
			
			_attrFilter = new ExpandableFilter(context.getString(R.string.attribute), 
					EnumerablesList.notSpecified(context, attributes), attributeValueCallback);

		} else {
			List<Attribute> attributes = Products.getAttributesForFilter(null);
			AttributesExpandableFilterImpl attributeValueCallback = new AttributesExpandableFilterImpl(context, attributes.size()) {

				@Override
				public List<AttributeValue> valuesOf(Attribute attribute) {
					return attribute.values();
				}
				
			};
			
			_attrFilter = new ExpandableFilter(context.getString(R.string.attribute), 
					EnumerablesList.notSpecified(context, attributes), attributeValueCallback);
		}
		addFilter(KEY_ATTR, _attrFilter);
	}
	
	
	private EnumerableValue getDocumentPredicateValue(Context context, DocumentPredicate.Values value) {
		return new EnumerableValue(value.ordinal(), context.getString(getDocumentPredicateResId(value)));
	}
	
	private int getDocumentPredicateResId(DocumentPredicate.Values value) {
		// Any value other than InDocument and NotInDocument, Off included, maps to the "off"
		// string.
		switch (value) {
		case InDocument:
			return R.string.filter_document_in;
		case NotInDocument:
			return R.string.filter_document_not_in;
		default:
			return R.string.filter_document_off;
		}
	}

}
