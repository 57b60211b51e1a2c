/*
 * Shipment document whose master is an Invoice; an item counts as shipped when its amount equals
 * the invoice amount for the same item id. The shipment is fully shipped when every item is, which
 * an empty shipment always is. A product-tree filter built on the same test shows only shipped
 * items, and setFullyShipped sets the shipment-state attribute when the shipped value is found.
 */
package ru.pelraro.android.optimum.logic.docs;

import java.util.List;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class Shipment extends ItemsDocument {

	public static Shipment cast(Document doc) {
		return (doc instanceof Shipment) ? (Shipment) doc : null;
	}

	private static final long serialVersionUID = 1L;

	@Override
	public Invoice master() {
		// Because of the cast, the master must be an Invoice or null.
		return (Invoice) super.master();
	}

	@Override
	public BalanceChecking useBalanceChecking() {
		return null;
	}

	@Override
	public boolean isPricing() {
		return false;
	}

	@Override
	public boolean isRequiresPayment() {
		return false;
	}

	@Override
	public boolean isTrimmingUses() {
		return false;
	}

	@Override
	public boolean isAmountLimitationUses() {
		return false;
	}

	public IProductFilter getShippedItemsFilter() {
		return new IProductFilter() {
			@Override
			public boolean match(ProductTreeNode node) {
				// Reads the current items on each match, so the filter reflects later changes to
				// the document.
				DocumentItem shipmentItem = getItems().getById(
						node.getData().id());
				return (shipmentItem != null) && isShipped(shipmentItem);
			}
		};
	}

	private boolean isShipped(DocumentItem shipmentItem) {
		Invoice invoice = master();

		if (invoice == null)
			return false;

		DocumentItem invoiceItem = invoice.getItems().getById(
				shipmentItem.getItemId());

		// Amounts must be exactly equal: an invoice amount of 10 with a shipment amount of 10
		// counts as shipped, while 9 does not; a missing invoice or invoice item also gives false.
		return (invoiceItem != null)
				&& (shipmentItem.getAmount() == invoiceItem.getAmount());
	}

	public boolean isFullyShipped() {
		for (DocumentItem item : getItems()) {
			if (!isShipped(item))
				return false;
		}

		return true;
	}

	public void setFullyShipped() {
		Attribute referenceAttribute = new Attribute(
				1104, 1,
				null, null);
		List<AttributeValue> list = referenceAttribute.values();

		AttributeValue found = CollectionUtil.find(list,
				Attributes.Value.ATTRV_SHIPMENT_STATE_SHIPPED);
		// When the shipped value is not among the attribute's values, nothing is set.
		if (found != null)
			getAttributes().setValue(
					new AttributeKey(Attributes.ID.ATTR_SHIPMENT_STATE), found);
	}
}
