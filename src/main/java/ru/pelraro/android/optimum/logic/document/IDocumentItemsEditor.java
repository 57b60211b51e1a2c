/*
 * Contract for editing a document's items through product tree entries: finding or creating the
 * item, reading its amount, price and store amount, and setting its unit, a limited amount or an
 * inputted amount.
 */
package ru.pelraro.android.optimum.logic.document;

import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public interface IDocumentItemsEditor
{
	boolean isPartial();
	IProductFilter documentFilter();

	DocumentItem get(ProductTreeItem item);

	IDocumentItemsEditor toggle();

	DocumentItem create(ProductTreeItem item);

	double getAmount(ProductTreeItem item);

	double getProductPrice(ProductTreeItem item);

	double getStoreAmount(ProductTreeItem item);

	void setLimitedAmount(ProductTreeItem item, double amount);

	void setUnit(ProductTreeItem item, Unit unit);

	boolean setInputtedAmount(ProductTreeItem item, double amount);
}
