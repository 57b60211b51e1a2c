/*
 * Builds a composite product filter for one document. The items filter goes first, then one child
 * filter per type that ProductFilters reports for the document, then the attributes filter last.
 * The Document type gets a multi-value filter built from DocumentPredicate.Values. Every other
 * type gets an on/off BooleanFilter, plus a predicate kept in _predicates when one can be created.
 * The class answers match() by a type's switch and iterates the predicates through that match().
 * getItemsFilter and getAttributeFilter find their children by position, so the order in the
 * constructor must be kept.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.logic.common.PredicativeIterator;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.productfilter.DocumentPredicate;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.TreePath;

public class DocumentContentFilter extends CompositeFilter implements IPredicate<ProductFilters.Type>,
        Iterable<IProductFilter> {
    /**
     * Settings for the constructor: the item and attribute parameters go unchanged to those child
     * filters, and defaultAmountFiltration becomes the Warehouse switch when loadState gets an
     * empty builder.
     */
    public static class Parameters {
    public ItemsFilter.Parameters   itemsFilterParameters;
        public AttributesFilter.Parameters attributesFilter;
        public boolean                     defaultAmountFiltration;
    }

        /**
         * Walks the keys of _predicates in ordinal order and passes the enclosing filter, through
         * its match(), as the predicate to PredicativeIterator.
         */
        private class EnabledFiltersIterator implements Iterator<IProductFilter> {        
                private final PredicativeIterator<ProductFilters.Type> _it;
         
                public EnabledFiltersIterator() {
                        _it = new PredicativeIterator<ProductFilters.Type>(_predicates.keySet(), DocumentContentFilter.this);
                }
 
        @Override
        public boolean hasNext() {
            return _it.hasNext();
        }
 
        @Override
        public IProductFilter next() {
            // Follows the Iterator contract so a call past the end throws instead of returning
            // null.
            if (!_it.hasNext())
                throw new NoSuchElementException();

            // Yields the stored predicate object for the type, not its BooleanFilter switch.
            return _predicates.get(_it.next());
        }
        
        @Override
        public void remove() {
            throw new UnsupportedOperationException();            
        }
        }
                
    /**
     * One switch per non-Document type; a type gets an entry here even when no predicate could be
     * created for it.
     */
    private final EnumMap<ProductFilters.Type, BooleanFilter> _access;
    /**
     * Has at most the Document entry, and only when that type is available for the document.
     */
    private final EnumMap<ProductFilters.Type, EnumerableFilter> _accessEnumerable = 
            new EnumMap<ProductFilters.Type, EnumerableFilter>(ProductFilters.Type.class);
        /**
         * Ordered by enum ordinal, so iteration follows the declaration order of
         * ProductFilters.Type; it holds only non-null predicates.
         */
        private final TreeMap<ProductFilters.Type, IProductFilter> _predicates;
    private final boolean                    _defaultAmountFiltration;

    public DocumentContentFilter(ComplexDocument<?> document, Van van, Parameters p) {
        _defaultAmountFiltration = p.defaultAmountFiltration;
        _access = new EnumMap<ProductFilters.Type, BooleanFilter>(
                ProductFilters.Type.class);
                _predicates = new TreeMap<ProductFilters.Type, IProductFilter>(
                                new Comparator<ProductFilters.Type>() {

                            public int compare(ProductFilters.Type object1,
                                            ProductFilters.Type object2) {
                                    return (object1.ordinal() - object2.ordinal());
                            }               
                        });

        // Must stay the first child because getItemsFilter reads index 0.
        addFilter(new ItemsFilter(p.itemsFilterParameters));

        final List<ProductFilters.Type> types = ProductFilters.getFilterTypes(document);
        for (ProductFilters.Type type : types) {
            if (type == ProductFilters.Type.Document) {
                if (type.isAvailable(document)) {
                    List<IValue> values = new ArrayList<IValue>();
                                for (DocumentPredicate.Values value : DocumentPredicate.Values.values()) {
                                        values.add(value);
                                }

                    EnumerableFilter filter = 
                                    new EnumerableFilter(OptimumApplication.app().getString(R.string.filter_document),values);
                    _accessEnumerable.put(type, filter);
                    // For a document that already exists, the filter starts at InDocument, so
                    // documentFiltration() returns true until the user changes it.
                    if (!document.isNew()) {
                        filter.setValue(DocumentPredicate.Values.InDocument);
                    }

                    addFilter(filter);
                }
            } else {            
                // Every switch starts off and is named by the type's toString().
                final BooleanFilter filter = new BooleanFilter(type.toString(), false);
                                final IProductFilter predicate;
                                // A supplied van stands in as the Van predicate; for all other
                                // types the predicate comes from the document, and it may be null.
                                if (van != null && type == ProductFilters.Type.Van) {
                                        predicate = van;
                                } else {
                                        predicate = type.createInstance(document);
                                }

                _access.put(type, filter);
                                if (predicate != null) {
                                        _predicates.put(type, predicate);
                                }

                addFilter(filter);
            }
        }

        // Must stay the last child because getAttributeFilter reads the last index; adding a
        // filter after it would break that cast.
        addFilter(new AttributesFilter(p.attributesFilter));
    }

    public int getAttribute() {
        return getAttributeFilter().getAttribute();
    }

    public int getAttributeValue() {
        return getAttributeFilter().getAttributeValue();
    }

    public TreePath<ProductTreeNode> getPath() {
        return getItemsFilter().getValue();
    }

    public boolean isDefaultPath() {
        return getItemsFilter().isDefault();
    }

    public boolean documentFiltration() {
        EnumerableFilter filter = _accessEnumerable.get(ProductFilters.Type.Document);
        // False when the Document filter was never created, for example when the type is
        // unavailable.
        return filter != null && DocumentPredicate.Values.InDocument.equals(filter.getValue());
    }

    public boolean amountFiltration() {
        // True when either the Van or the Warehouse switch is on.
        return match(ProductFilters.Type.Van) ||
               match(ProductFilters.Type.Warehouse);
    }
    
    /**
     * Types without a switch, such as Document or types not reported for this document, are
     * ignored.
     */
    private void setBooleanFilterEnabled(ProductFilters.Type type, boolean value) {
        BooleanFilter filter = _access.get(type);
        if (filter != null) {
            filter.setValue(value);
        }
    }

    private AttributesFilter getAttributeFilter() {
        return (AttributesFilter) getFilterAt(getFilters().size() - 1);
    }

        private ItemsFilter getItemsFilter() {
                return (ItemsFilter)getFilterAt(0);
        }

    @Override
    public boolean loadState(StringBuilder sb) {
        // With empty state only the Warehouse switch is set, from the default; the other children
        // keep their current values.
        if (sb.length() == 0) {
            setBooleanFilterEnabled(ProductFilters.Type.Warehouse, _defaultAmountFiltration);
        } else {
                        // The items filter is always given the builder first, in both the pattern
                        // form and the name form.
                        getItemsFilter().loadState(sb);
                        // The pattern expects one digit from 0 to 2, three 0/1 flags, two signed
                        // integers each ending in ';' (the attribute state), then a last 0/1 flag.
                        // For "1;1;0;0;5;-1;1", Document is set to values()[1], Warehouse and Van
                        // go on, Mml and Focus are left alone, the attributes load from "5;-1;",
                        // and Matrix goes on.
                        final Pattern p = Pattern.compile("([0-2])[;]([0-1])[;]([0-1])[;]([0-1])[;](-?\\d+[;]-?\\d+[;])([0-1])");
                        final Matcher m = p.matcher(sb.toString());
            if (m.find()){     
                getAttributeFilter().loadState(new StringBuilder(m.group(5)));
                                // Group 1 is used as an index into DocumentPredicate.Values.
                                int attr = Convert.toInteger(m.group(1));
                                EnumerableFilter eFilter = _accessEnumerable.get(ProductFilters.Type.Document);
                                if (eFilter != null ) {
                                        eFilter.setValue(DocumentPredicate.Values.values()[attr]);
                                }
                // In this form a flag can only turn switches on; a 0 keeps the current value,
                // unlike the name form below, which sets every switch.
                if (Convert.toInteger(m.group(2)) == 1) {
                    setBooleanFilterEnabled(ProductFilters.Type.Warehouse, true);
                    setBooleanFilterEnabled(ProductFilters.Type.Van, true);
                }
                if (Convert.toInteger(m.group(3)) == 1) {
                    setBooleanFilterEnabled(ProductFilters.Type.Mml, true);
                }
                if (Convert.toInteger(m.group(4)) == 1) {
                    setBooleanFilterEnabled(ProductFilters.Type.Focus, true);
                }
                if (Convert.toInteger(m.group(6)) == 1) {
                    setBooleanFilterEnabled(ProductFilters.Type.Matrix, true);
                }
            } else{
                                // Name form: each enumerable entry is written as the type name
                                // followed by a number and ';'.
                                getAttributeFilter().loadState(sb);
                                Iterator<Map.Entry<ProductFilters.Type, EnumerableFilter>> it = _accessEnumerable.entrySet().iterator();

                                while (it.hasNext()) {
                                        Map.Entry<ProductFilters.Type, EnumerableFilter> e = it.next();
                                        ProductFilters.Type type = e.getKey();
                                        // For example, "Document1;" yields "1". That integer goes
                                        // to setValue, which EnumerableFilter takes as a list
                                        // index; text that is not a number becomes 0, the first
                                        // value.
                                        int i = sb.indexOf(type.name());
                                        if (i != -1) {
                                                int j  = sb.indexOf(";", i);
                                                String stringValue = sb.substring(
                                                                type.name().length() + i, j);
                                                int val;
                                                try {
                                                        val = Integer.parseInt(stringValue);
                                                } catch (NumberFormatException ex) {
                                                        val = 0;
                                                }
                                                e.getValue().setValue(val);
                                        }
                                }
                Iterator<Map.Entry<ProductFilters.Type, BooleanFilter>> it2 = _access.entrySet().iterator();                
                while (it2.hasNext()) {
                    Map.Entry<ProductFilters.Type, BooleanFilter> e = it2.next();
                    ProductFilters.Type key = e.getKey();
                    // A switch is on exactly when its type name occurs anywhere in the builder,
                    // and off otherwise.
                    boolean value = sb.indexOf(key.name()) != -1;
                    e.getValue().setValue(value);
                }
                        }
        }
                // Returns true on every path, whichever form was read.
                return true;
        }

        public EnumerableFilter getInDocumentFilter(){
                // Returns null when the Document filter was never created.
                return _accessEnumerable != null ?
                                _accessEnumerable.get(ProductFilters.Type.Document) :
                                        null;
        }
        
    @Override
    public void saveState(StringBuilder sb) {
                // The order written here is items state, attributes state, each enumerable as its
                // type name plus that filter's own state, then the names of the switched-on types,
                // each followed by ';', for example "...Document1;Warehouse;Van;".
                getItemsFilter().saveState(sb);
        getAttributeFilter().saveState(sb);
        Iterator<ProductFilters.Type> it = _accessEnumerable.keySet().iterator();

        while (it.hasNext()) {
                ProductFilters.Type type = it.next();
                sb.append(type.name());
                EnumerableFilter enumFilter = _accessEnumerable.get(type);
                enumFilter.saveState(sb);
        }
                
        // Walks the switch types with this object's match() as the predicate.
        Iterator<ProductFilters.Type> selection =
                        new PredicativeIterator<ProductFilters.Type>(_access.keySet(), this);   

        while (selection.hasNext()) {
            ProductFilters.Type key = selection.next();
            sb.append(key.name());
            sb.append(";");
        }
    }

    @Override
    public boolean match(ProductFilters.Type value) {
        BooleanFilter filter = _access.get(value);
        return filter == null ?
                false :
                        filter.getValue().booleanValue();
    }

        @Override
        public Iterator<IProductFilter> iterator() {
                return new EnabledFiltersIterator();
        }
        
        /**
         * Returns the Mml predicate whatever its switch says; it is null when none was created.
         */
        public IProductFilter mml() {
                return _predicates.get(ProductFilters.Type.Mml);
        }
        
        public IProductFilter focus() {
                return _predicates.get(ProductFilters.Type.Focus);
        }
}
