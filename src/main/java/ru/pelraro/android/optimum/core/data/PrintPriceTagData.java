/*
 * Holds the product and price for printing a price tag, both read from init's extras. init stops
 * early when the price is zero, the id key is missing or the product is not in the product
 * hierarchy, and item then stays null. The price is stored even then.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public class PrintPriceTagData extends InitableImpl {

	public static final String KEY_ID = "key_id";
	public static final String KEY_PRICE = "key_price";
	private static final String TAG = "PrintPriceTagData";
	private ProductTreeItem item;
	private double price;
	
	@Override
	public void init(Bundle extras) {
		price = extras.getDouble(KEY_PRICE, 0);
		if (price == 0) return;
		
		int productId = extras.getInt(KEY_ID, -1);
		if (productId == -1) return;
		
		ProductTreeNode node = Products.getProductHierarchy().find(new ObjId(1, productId));
		if (node == null) return;
		
		item = node.getData();
	}

	public ProductTreeItem getItem() {
		return item;
	}

	public double getPrice() {
		return price;
	}
}
