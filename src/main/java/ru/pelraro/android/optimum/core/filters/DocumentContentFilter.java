/*
 * Builds one composite product filter for a document: an items (tree path) filter first, then one
 * child filter per type from ProductFilters.getFilterTypes, then an attributes filter last. The
 * Document type gets an enumerable filter over DocumentPredicate values, and every other type gets
 * a boolean toggle plus, when one can be made, a predicate stored in _predicates. The toggles make
 * the class an IPredicate<Type>, and the iterator uses that to yield only the predicates whose
 * toggle is on. Both loadState and saveState find the items filter at index 0 and the attributes
 * filter at the last index.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.common.PredicativeIterator;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.productfilter.DocumentPredicate;
import ru.pelraro.android.optimum.logic.productfilter.DocumentPredicate.Values;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters.Type;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.TreePath;

public class DocumentContentFilter extends CompositeFilter
		implements IPredicate<Type>, Iterable<IProductFilter>{

	public static class Parameters{
		public ItemsFilter.Parameters itemsFilterParameters;
		public AttributesFilter.Parameters attributesFilter;
		public boolean defaultAmountFiltration;
	}
	
	/**
	 * Ordered by enum ordinal, so iteration follows the declaration order of Type.
	 */
	private final TreeMap<Type, IProductFilter> _predicates;
	
	private final boolean _defaultAmountFiltration;
	/**
	 * Holds a toggle for every non-Document type, even one whose predicate could not be created.
	 */
	private final EnumMap<Type, BooleanFilter> _access;
	private final EnumMap<Type, EnumerableFilter> _accessEnumerable = new EnumMap<Type, EnumerableFilter>(Type.class);
	
	public DocumentContentFilter(Context context, ComplexDocument<?> document, Parameters p){		
		
		_defaultAmountFiltration = p.defaultAmountFiltration;
		_access = new EnumMap<Type, BooleanFilter>(Type.class);
		_predicates = new TreeMap<Type, IProductFilter>(new Comparator<Type>() {
			@Override
			public int compare(Type object1, Type object2) {
				return object1.ordinal() - object2.ordinal();
			}
		});
		
		// Must stay the first child, because getItemsFilter reads index 0.
		addFilter(new ItemsFilter(p.itemsFilterParameters));
		
		for (Type type : ProductFilters.getFilterTypes(document)) {
			
			if( type == Type.Document ){
				if( type.isAvailable(document) ){
					List<IValue> values = new ArrayList<IValue>();
					for( IValue value : Values.values() ){
						values.add(value);
					}
					final EnumerableFilter filter = new EnumerableFilter(context.getString(R.string.filter_document), values, true);			
					_accessEnumerable.put(type, filter);
					
					// An existing document starts filtered to InDocument, while a new one keeps
					// the first value, which is the default.
					if( !document.isNew() ){
						filter.setValue(Values.InDocument);
					}
					
					addFilter(filter);
				}
			}
			else{
				final BooleanFilter filter = new BooleanFilter(type.toString(), false);
				
				IProductFilter van;
				// A van already attached to the document is reused rather than created again.
				if( document.getVan() != null && type == Type.Van ){
					van = document.getVan();
				}else{
					van = type.createInstance(document);
				}
								
				_access.put(type, filter);
				// A type with no predicate still has a toggle, but the iterator never yields
				// anything for it.
				if (van != null) {
					_predicates.put(type, van);
				}
				addFilter(filter);
			}						
		}			
		
		// Must stay the last child, because getAttributeFilter reads the last index.
		addFilter(new AttributesFilter(p.attributesFilter));
	}
	
	public int getAttribute(){
		return getAttributeFilter().getAttribute();
	}
	
	public int getAttributeValue(){
		return getAttributeFilter().getAttributeValue();
	}
	
	public TreePath<ProductTreeNode> getPath(){
		return getItemsFilter().getValue();
	}
	
	public boolean isDefaultPath(){
		return getItemsFilter().isDefault();
	}
	
	public boolean documentFiltration(){
		EnumerableFilter filter = _accessEnumerable.get(Type.Document);
		return filter != null && Values.InDocument.equals(filter.getValue());
	}
	
	/**
	 * True when either the Van toggle or the Warehouse toggle is on.
	 */
	public boolean amountFiltration(){
		return match(Type.Van) || match(Type.Warehouse);
	}
	
	private void setBooleanFilterEnabled(Type type, boolean value){
		BooleanFilter filter = _access.get(type);
		if( filter != null ){
			filter.setValue(value);
		}	
	}
	
	private AttributesFilter getAttributeFilter(){
		return (AttributesFilter) getFilterAt(filters().size() - 1);
	}
	
	private ItemsFilter getItemsFilter(){
		return (ItemsFilter) getFilterAt(0);
	}
	
	@Override
	public boolean loadState(StringBuilder sb) {		
		// An empty state only sets the Warehouse toggle to the default amount filtration and
		// leaves every other child as it is.
		if( sb.length() == 0 ){
			setBooleanFilterEnabled(Type.Warehouse, _defaultAmountFiltration);
		}
		else{
			getItemsFilter().loadState(sb);

			// пытаемся распарсить строку как новый формат значений фильтров
			Pattern pattern = Pattern.compile("([0-2])[;]([0-1])[;]([0-1])[;]([0-1])[;](-?\\d+[;]-?\\d+[;])([0-1])");			
			Matcher matcher = pattern.matcher(sb.toString());
			
			if( matcher.find() ){
				getAttributeFilter().loadState(new StringBuilder(matcher.group(5)));
				
				int index = Convert.toInteger(matcher.group(1));
				EnumerableFilter filter = _accessEnumerable.get(Type.Document);
				if( filter != null ){
					// Group 1 is used directly as an index into DocumentPredicate.Values.
					filter.setValue(DocumentPredicate.Values.values()[index]);
				}
				
				if( Convert.toInteger(matcher.group(2)) == 1 ){
					setBooleanFilterEnabled(Type.Warehouse, true);
					setBooleanFilterEnabled(Type.Van, true);
				}
				if( Convert.toInteger(matcher.group(3)) == 1 ){
					setBooleanFilterEnabled(Type.Mml, true);					
				}				
				if( Convert.toInteger(matcher.group(4)) == 1 ){
					setBooleanFilterEnabled(Type.Focus, true);					
				}				
				if( Convert.toInteger(matcher.group(6)) == 1 ){
					setBooleanFilterEnabled(Type.Matrix, true);									
				}				
			}
			else{
				// строку не удалось распарсить как новый формат значения
				getAttributeFilter().loadState(sb);

				// The legacy layout is the type name followed by an integer that runs up to the
				// next ';'. For example "Document2;" gives setValue(2), which selects the third
				// value. A missing ';' or a non-numeric text gives index 0.
				for( Type type : _accessEnumerable.keySet() ){
					String value = type.name();
					int index = sb.indexOf(value);
					if( index != -1 ){
						int indexEnd = sb.indexOf(";", index);
						int v = 0;
						if( indexEnd >= 0 ){
							String buf = sb.substring(index + value.length(), indexEnd);

							try{
								v = Integer.parseInt(buf);
							}
							catch(NumberFormatException e){

							}
						}
						_accessEnumerable.get(type).setValue(v);
					}
				}						

				for( Type type : _access.keySet() ){
					String value = type.name();
					// A toggle is on only if its type name appears anywhere in the string, and off
					// otherwise.
					boolean enabled = sb.indexOf(value) != -1;				
					_access.get(type).setValue(enabled);
				}
			}							
		}
		
		return true;		
	}
	
	public EnumerableFilter getInDocumentFilter(){
		return _accessEnumerable != null
				? _accessEnumerable.get(Type.Document)
						: null;
	}

	/**
	 * Writes the items state, the attributes state, each enumerable type name followed by that
	 * filter's own state, and then the name of each enabled toggle followed by ';'.
	 */
	@Override
	public void saveState(StringBuilder sb) {
		getItemsFilter().saveState(sb);
		getAttributeFilter().saveState(sb);
		for( Type type : _accessEnumerable.keySet() ){
			sb.append(type.name());
			EnumerableFilter filter = _accessEnumerable.get(type);
			filter.saveState(sb);
		}	
		
		// Uses this class's match as the predicate, which is true only for types whose toggle is
		// on.
		Iterator<Type> it = new PredicativeIterator<Type>(_access.keySet(), this);			
		while( it.hasNext() ){
			Type type = it.next();
			sb.append(type.name());
			sb.append(";");
		}				
	}
	
	@Override
	public boolean match(Type value) {
		// Returns false for any type without a toggle, such as Document.
		BooleanFilter filter = _access.get(value);
		return filter == null
				? false
				: filter.getValue().booleanValue();
	}	

	@Override
	public Iterator<IProductFilter> iterator() {
		return new EnabledFiltersIterator();
	}
		
	public IProductFilter mml(){
		return _predicates.get(Type.Mml);
	}
	
	public IProductFilter focus(){
		return _predicates.get(Type.Focus);
	}
	
	/**
	 * Walks the _predicates keys in ordinal order, filtered through match, and returns the
	 * predicate for each key; removal is not supported.
	 */
	private class EnabledFiltersIterator implements Iterator<IProductFilter>{

		private final PredicativeIterator<Type> _it;
		
		public EnabledFiltersIterator(){
			_it = new PredicativeIterator<Type>(_predicates.keySet(), DocumentContentFilter.this);
		}
		
		@Override
		public boolean hasNext() {
			return _it.hasNext();
		}

		@Override
		public IProductFilter next() {
			// Checked explicitly so that an exhausted iterator throws NoSuchElementException.
			if( !_it.hasNext() ){
				throw new NoSuchElementException();
			}
			
			return _predicates.get(_it.next());
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
			
		}
		
	}
	
}
