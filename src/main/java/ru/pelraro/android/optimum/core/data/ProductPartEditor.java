/*
 * Edits document amounts for product parts. Each tree item passed in is a part, and its parent
 * node's data is the product item that the wrapped ProductEditor handles. Creation, lookup,
 * prices, limits and non-warehouse stock are all delegated to that editor. This class keeps a
 * per-part amount on the parent's DocumentItem and folds it into that item's total. toggle hands
 * back the product editor to switch modes, and the manager's document is cast to ItemsDocument in
 * several places, so it must be one.
 */
package ru.pelraro.android.optimum.core.data;

import ru.pelraro.android.optimum.logic.Storage;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.Warehouse;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.document.IDocumentItemsEditor;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class ProductPartEditor implements IDocumentItemsEditor {
	private final ProductEditor _productsEditor;

	private final IProductFilter _documentsFilter;

	private final DocumentContentManager _manager;

	/**
	 * Maps a part to its product: the data of the part's parent node, so every part must have a
	 * parent node.
	 */
	private ProductTreeItem item(ProductTreeItem item) {
		return item.node().getParent().getData();
	}

	ProductPartEditor(DocumentContentManager manager,
			ProductEditor productsEditor) {
		_manager = manager;
		_productsEditor = productsEditor;
		// Built once from the document held at construction time.
		_documentsFilter = ProductFilters.documentPartsFilter((ItemsDocument) _manager
				.getDocument());
	}

	// @param item - parent
	@Override
	public DocumentItem create(ProductTreeItem item) {
		return _productsEditor.create(item(item));
	}

	// @param item - parent
	@Override
	public DocumentItem get(ProductTreeItem item) {
		return _productsEditor.get(item(item));
	}

	@Override
	public boolean setInputtedAmount(ProductTreeItem item, double inputAmount) {

		Unit unit = _manager.getCurrentUnitForProductItem(item);

		// Converts the typed amount to base units, e.g. 2 entered in a unit of rate 12 gives 24.
		double dAmount = inputAmount * unit.rate();

		double amount;
		double oldAmount;

		DocumentItem it = get(item);
		// With no item yet, one is created for the parent product in the current unit; with an
		// existing item, an unchanged part amount returns false without touching the document.
		if (it == null) {
			it = _productsEditor.create(item(item), unit);
			if (it == null)
				return false;
		} else {
			oldAmount = it.getPartialAmount(item.id());
			if (dAmount == oldAmount)
				return false;
		}

		// The total is rebuilt by swapping this part's old share for the new one: a total of 30
		// with this part at 6 and a new value of 24 gives 30 - 6 + 24 = 48.
		amount = it.getAmount() - it.getPartialAmount(item.id());
		it.setPartialAmount(item.id(), dAmount);
		amount += dAmount;
		it.setAmount(amount);
		it.setUnitID(unit.id());

		ItemsDocument document = (ItemsDocument) _manager.getDocument();
		// The recommended amount is refreshed only for recommended documents.
		if (document.isRecommended()) {
			it.setRecommendedAmount(_manager.getProductContentInfo(item)
					.getRecommendedAmount());
		}

		DocumentItemsCollection items = _manager.getDocumentItems();
		items.set(it);
		// The item is stored first and then removed again if its total is zero or less, the
		// document allows removing empty items, and nothing is reserved on it.
		if (amount <= 0.0 && document.canRemoveEmptyItems()) {
			// Only when the item total is empty and empty positions deleted.
			if (it.getReservedAmount() == 0.0) {
				items.remove(it.getItemId());
			}
		}

		return true;
	}

	@Override
	public double getAmount(ProductTreeItem item) {
		DocumentItem doc = get(item);
		if (doc == null)
			return 0.0;
		return doc.getPartialAmount(item.id());
	}

	@Override
	public void setLimitedAmount(ProductTreeItem item, double max) {
		DocumentItem doc = get(item);

		// The excess of the item total over max is taken off this part's own share before the
		// product editor applies the limit: a total of 50, max 40 and part 15 gives the part 5.
		double change = doc.getAmount() - max;
		double partialChange = 0;
		if (change > 0) {
			double partialAmount = doc.getPartialAmount(item.id());
			double newValue = partialAmount - change;
			partialChange = newValue;
		}

		doc.setPartialAmount(item.id(), partialChange);

		_productsEditor.setLimitedAmount(doc, max);
	}

	@Override
	public double getStoreAmount(ProductTreeItem item) {
		Storage storage = _manager.getStorage();
		// A Warehouse storage reports stock per part; any other storage falls back to the parent
		// product's stock.
		if (storage instanceof Warehouse)
			return ((Warehouse) storage).partialAmount(item.id());
		return _productsEditor.getStoreAmount(item(item));
	}

	@Override
	public double getProductPrice(ProductTreeItem item) {
		return _productsEditor.getProductPrice(item(item));
	}

	@Override
	public IDocumentItemsEditor toggle() {
		return _productsEditor;
	}

	@Override
	public IProductFilter documentFilter() {
		return _documentsFilter;
	}

	@Override
	public void setUnit(ProductTreeItem item, Unit unit) {
		DocumentItem doc = get(item);
		if (doc == null) {
			doc = _productsEditor.create(item(item), unit);
			if (doc == null)
				return;
		} else {
			// The same unit saves nothing; a different unit is also recorded in the document's
			// units cache under the part item, not the product.
			if (unit.id() == doc.getUnitID()) {
				return;
			}
		}

		doc.setUnitID(unit.id());
		((ItemsDocument) _manager.getDocument()).getUnitsCache()
				.putModifiedUnit(item, unit);
		_manager.getDocumentItems().set(doc);
	}

	@Override
	public boolean isPartial() {
		return true;
	}
}
