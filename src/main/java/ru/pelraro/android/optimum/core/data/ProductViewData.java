/*
 * Builds a read-only list of property rows for one product: name, short name, id and external id,
 * followed by rows for the product's attributes. init takes the product from the "key_id"
 * argument, with the dictionary id defaulting to 1. When that key is absent it uses a blank
 * Product, and getId then returns null. buildItemList can be called again to rebuild the rows in
 * place, since it clears the same list that getItems returns.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.StringPropertyItem;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.Products;

public class ProductViewData extends InitableImpl {
	
	/**
	 * Row ids for the fixed rows; attribute rows use the attribute's own id instead.
	 */
	public static final int PROP_ID = 0;
	public static final int PROP_EX_ID = 20;
	public static final int PROP_NAME = 5;
	public static final int PROP_SHORT_NAME = 10;
	public static final int PROP_AMOUNTS = 30;
	public static final int PROP_ACTIVITIES = 40;
	public static final int PROP_PRICES = 50;
	public static final int PROP_PRESENTATION = 60;

	private Product _product;
	private ArrayList<PropertyItem> _items;
	private ObjId _id;
	
	@Override
	public void init(Bundle args) {
		if (args.containsKey("key_id")) {
			int id = args.getInt("key_id");
			int dictId = args.getInt("key_dictid", 1);
			_id = new ObjId(dictId, id);
			_product = Products.getProduct(id);
		} else {
			_product = new Product();
		}
		
		_items = new ArrayList<PropertyItem>();
		buildItemList(true);
	}
	
	public void buildItemList(boolean showWithoutValue) {
		_items.clear();
		
		// Null text fields are shown as empty strings, and every fixed row is marked not editable.
		String value = (_product.name() != null)? _product.name() : "";
		StringPropertyItem name = 
			new StringPropertyItem(PROP_NAME, getString(R.string.item_name), value);
		name.setEditable(false);
		_items.add(name);

		String shName = (_product.getShortName() != null)? 
				_product.getShortName() : "";
		StringPropertyItem shortName = 
			new StringPropertyItem(PROP_SHORT_NAME, getString(R.string.item_short_name), shName);
		shortName.setEditable(false);
		_items.add(shortName);

		int id = _product.id();
		StringPropertyItem productId = 
			new StringPropertyItem(PROP_ID, getString(R.string.item_id), String.valueOf(id));
		productId.setEditable(false);
		_items.add(productId);
		
		String exId = (_product.exId() != null)? 
				_product.exId() : "";
		StringPropertyItem exProductId = 
			new StringPropertyItem(PROP_EX_ID, getString(R.string.item_ex_id), exId);
		exProductId.setEditable(false);
		_items.add(exProductId);	
		
		_items.addAll(attributesList(showWithoutValue));		
	}

	/**
	 * Each attribute entry on the product is matched by id against the product's attribute
	 * definitions and becomes a non-editable, auto-linked row labelled with the attribute's short
	 * name. Entries with no matching definition are dropped.
	 */
	public ArrayList<PropertyItem> attributesList(boolean showWithoutValue) {
		ArrayList<Attribute> all = Products.getProductAttributes(_product);
    	
    	ArrayList<PropertyItem> items = new ArrayList<PropertyItem>();
    	
    	ArrayList<Attribute> list = Products.getProductAttributes(_product);
    	
    	for (Map.Entry<AttributeKey, AttributeValue> e : _product.attributes()) {
    		int attrID = e.getKey().getAttrId();
   	
    		for (Attribute a : list) {
    			if (a.id() == attrID) {
    				StringPropertyItem attr;
    				attr = new StringPropertyItem(a.id(), 
    						a.getShortName(), e.getValue().toString());
    				
    				attr.setEditable(false);	
    				attr.setAutoLinked(true);
   					items.add(attr);
   					break;
   				}
    		}
    	}
    	
    	// Sorted by PropertyItem's natural order before any further rows are appended.
    	Collections.sort(items);
    	
    	if (!showWithoutValue) {
    		for (Attribute a : all) {
    			if (CollectionUtil.indexOf(items, a.id()) == -1) {
    				StringPropertyItem attr;
    				attr = new StringPropertyItem(a.id(), 
    						a.getShortName(), "");
    				
    				attr.setEditable(false);	
    				attr.setAutoLinked(true);
   					items.add(attr);
    			}
    		}
    	}
    	
    	return items;
	}
	
	/**
	 * Resolves string resources through the context that InitableImpl supplies.
	 */
	private String getString(int id) {
		return getContext().getString(id);
	}
	
	public List<PropertyItem> getItems() {
		return _items;
	}
	
	public ObjId getId() {
		return _id;
	}
}
