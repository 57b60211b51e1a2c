/*
 * Recommended amounts whose per-product stock can come from merchandising documents instead of the
 * loaded rows. The constructor turns a comma-separated code list into integers and keeps only the
 * documents that carry at least one of those codes. Each item's stock is then the sum of those
 * codes' values across the kept documents. While a calculation listener is set, this object
 * listens to those documents, and a change to a cached item recalculates only that item.
 */
package ru.pelraro.android.optimum.logic.recommended;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.IDocumentsCollection;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.recommended.allocation.AllocationAlgorithm;
import ru.pelraro.android.optimum.logic.common.Attributes;

abstract class MerchandisingBasedRecommendedAmounts extends RecommendedAmounts
		implements Merchandising.MerchItemsListener {

	@Override
	public void onChange(Document doc, ObjAttributeKey item, AttributeValue value) {
		// _items stays null until getItemsIterator has loaded items through the document path, so
		// earlier changes are ignored.
		if (_items == null)
			return;

		// Finds the changed product by its ObjId; binarySearch gives a defined result only if
		// _items is sorted by id.
		final int index = Collections.binarySearch(_items, item.getObjId());
		if (index >= 0)
			recalculate( calculateStock(_items.get(index)) );
	}

	@Override
	public void onRemove(Document doc, ObjAttributeKey key) {}

	/**
	 * With the stock filter, the default is the single code 702. A non-empty agent attribute
	 * replaces it whatever the flag, e.g. "5, 7" gives "5, 7".
	 */
	static String distributionFields(boolean withStockFilter) {
        String fields = null;
        if (withStockFilter)
            fields = Integer.toString(702);

        AttributeValue value = Persons.getAgentAttribute(Attributes.ID.ATTR_RECOM_MERCH_ATTR_LIST);
        if ((value != null) && (value.getText().length() != 0))
            fields = value.getText();

        return fields;
    }

	// region Internals
	MerchandisingBasedRecommendedAmounts(Properties props,
	                                     AllocationAlgorithm allocator,
	                                     boolean canBeRecalculated,
	                                     String fields) {
		super(props, allocator, canBeRecalculated);

		if (fields == null) {
			_fields = null;
			_documents = null;
		}
		else {
			// "5, 7" becomes {5, 7}; a non-numeric entry throws NumberFormatException here.
			final int[] _stringCodes = parseDistributionFields(fields);

			final List<Merchandising> docs = props.getAssociatedDocuments();

			if (docs.size() > 0) {
				// check whether order used distribution field

				final Map<DocumentType, List<Attribute>> associations = 
						props.getType().getAssociations();

				// The labelled continue keeps a document as soon as one code is among its type's
				// associated attributes; a document matching none is removed through the list's
				// iterator.
				DOCS: for (Iterator<Merchandising> it = docs.iterator(); it.hasNext();) {
					final Merchandising doc = it.next();

					final List<Attribute> attributes = associations.get(doc.type());

					for (int stringCode : _stringCodes) {
						final boolean foundField = CollectionUtil.isExists(attributes,
								stringCode);

						if (foundField)
							continue DOCS;
					}
					
					// field has not found. Remove document from the list
					it.remove();
				}
			} else {
				// check the whole document collection when no associated documents are given
				final IDocumentsCollection coll = props.getDocumentCollection();

				if (coll != null) {
					for (Document doc : coll) {
						if (doc instanceof Merchandising) {
							final Merchandising merch = (Merchandising) doc;
							final List<Attribute> stringCodes = merch.type().getAttributesToMerchandise();

							for (int stringCode : _stringCodes) {
								if (CollectionUtil.isExists(stringCodes, stringCode)) {
									docs.add(merch);
									// Stops at the first matching code so a document is added only
									// once.
									break;
								}
							}
						}
					}
				}
			}

			// If no document qualifies, both fields are null, and the type behaves as if no
			// distribution fields were configured.
			_documents = docs.isEmpty() ? null : docs;
			// distribution fields are used only when merch documents are found
			_fields = docs.isEmpty() ? null : _stringCodes;
		}
	}

	@Override
	Iterator<? extends RecommendedItem> getItemsIterator(int agentId, int clientId) {
		if (_documents == null)
			return super.getItemsIterator(agentId, clientId);

		// Items are loaded once and reused on later calls; only their stock is recomputed.
		if (_items == null)
			_items = getRecommendedItems(agentId, clientId);

		return new Iterator<RecommendedItem>() {
			private final Iterator<? extends RecommendedItem> it =
					_items.iterator();

			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public RecommendedItem next() {
				// Stock is recomputed on every next(), so each pass reflects the documents'
				// current values.
				return calculateStock( it.next() );
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * A null listener unregisters this object from every document, and a non-null one registers
	 * it, before the base class stores the listener.
	 */
	public void setCalculationListener(CalculationListener listener) {
		if (_documents != null) {
			for (Merchandising document : _documents) {
				if (listener == null)
					document.removeMerchItemsListener(this);
				else
					document.addMerchItemsListener(this);
			}
		}
		
		super.setCalculationListener(listener);
	}

	/**
	 * Overwrites the item's stock. With codes {5, 7}, where one document has 2 under code 5 for
	 * the item and another has 3 under code 7, the stock is 5. Values missing from a document add
	 * nothing.
	 */
	private RecommendedItem calculateStock(RecommendedItem item) {
		double stock = 0;

		for (Merchandising document : _documents) {
			for (int code : _fields) {
				final AttributeValue value = document.getItems().getFirstValue(code, item.id());

				if (value != null)
					stock += value.getDouble();
			}
		}

		item.setStock(stock);

		return item;
	}

	private int[] parseDistributionFields(String distributionFields) {
		final String[] fields = distributionFields.split(",");
		int[] ret = new int[fields.length];

		for (int i = 0; i < fields.length; i++)
			ret[i] = Integer.parseInt(fields[i].trim());

		return ret;
	}

	/**
	 * Cached loaded items, searched by onChange; null until first loaded.
	 */
	private List<? extends RecommendedItem> _items;
	private final List<Merchandising> _documents;
	private final int[] _fields;
	// endregion

	public static interface Properties extends RecommendedAmounts.Properties {
		/**
		 * The list is raw; the constructor treats its elements as Merchandising.
		 */
		List getAssociatedDocuments();
		IDocumentsCollection getDocumentCollection();
		DocumentType getType();
	}
}
