/*
 * Builds the filters for viewing a document's realogram. There is a yes/no filter for missing
 * price tags, and template and quick filters from DocumentFilterCreator when the document is
 * merchandising. A multi-choice product filter is filled from a database query. setProduct lets
 * callers select a product together with every product of its pack.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.filters.base.Filter;
import ru.pelraro.android.optimum.baseui.filters.simple.BooleanFilter;
import ru.pelraro.android.optimum.baseui.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.IntegerValue;
import ru.pelraro.android.optimum.core.filters.base.CommonCompositeFilter;
import ru.pelraro.android.optimum.core.filters.creator.DocumentFilterCreator;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations;

public class RealogramViewFilter extends CommonCompositeFilter{
	
	public static final String KEY_FILTER_PRODUCT = "KEY_FILTER_PRODUCT";
	public static final String KEY_FILTER_NO_PRICETAG = "KEY_FILTER_NO_PRICETAG";
	
	private MultiEnumerableFilter _productFilter;
	private ComplexDocument _document;
	
	public RealogramViewFilter(Context context, Bundle filterState, ComplexDocument doc) {
        // The document is stored before init, so it is already set if init leads to createFilters,
        // which reads _document.
        _document = doc;
		init(context, filterState);
	}
	
	@Override
	protected void createFilters(Context context){
		
		BooleanFilter noPriceTagFilter = new BooleanFilter(
                context.getString(R.string.filter_realogram_view_no_price_tags),
                false,
                context.getString(R.string.btn_yes),
                context.getString(R.string.btn_no));
			addFilter(KEY_FILTER_NO_PRICETAG, noPriceTagFilter);
			
		// Both filters stay null for a non-merchandising document, so only the price-tag filter
		// can receive the divider there.
		Filter scriptFilter = null;
		Filter quickFilter = null;
		if(_document.isMerchandising()){
			DocumentFilterCreator fc = new DocumentFilterCreator(_document);
			scriptFilter = fc.createTemplateFilters(context, this);
			quickFilter = fc.createQuickFilters(context, this, _document.getType());
		}
        
		(scriptFilter != null ? scriptFilter : noPriceTagFilter).setHasSpecificDivider(true);
		if (quickFilter != null)
			quickFilter.setHasSpecificDivider(true);

        // Each row from the products query adds one value, with the id from the first column and
        // the label from the second.
        final ArrayList<IValue> productsList = new ArrayList<IValue>();
        PersistentFacade.getInstance().execQuery(new QueryMapper() {
            @Override
            protected DbOperation getQuery() {
                return RecognitionDbOperations.getRealogramProductsFilter();
            }

            @Override
            protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
                productsList.add(new EnumerableValue(cursor.getInt(0), cursor.getString(1)));
                return true;
            }
        });

		// The product filter is created only after the query has filled productsList, so it starts
		// with the complete product list.
		_productFilter = new MultiEnumerableFilter(context,
                context.getString(R.string.filter_realogram_view_product), productsList, false);
		addFilter(KEY_FILTER_PRODUCT, _productFilter);
	}
	
	/**
	 * The empty override means this class restores no saved values into its filters.
	 */
	@Override
	protected void restoreValues(Bundle savedState){
	}

    /**
     * Выбирает в фильтре продукт и все продукты его набора.
     */
    public void setProduct(ProductTreeItem product){
        // Clearing first leaves only this product and its pack selected, rather than adding them
        // to an earlier choice.
        _productFilter.clearSelection();
        _productFilter.setValue(product);
        // хак, который позволяет найти в фильтре все продукты набора
        ArrayList<Integer> fromSet = PersistentFacade.getInstance().getCollection(Integer.class,
                RecognitionDbOperations.getProductsOfPack(product.id()));
        // When the pack query returns null, only the product itself stays selected.
        if(fromSet != null) {
            // A single IntegerValue is reused and only its id changes between setValue calls. This
            // works only while setValue selects by id and does not keep the instance.
            final IntegerValue iv = new IntegerValue(-1);
            for(Integer integer : fromSet) {
                iv.setId((integer));
                _productFilter.setValue(iv);
            }
        }
    }
	
}
