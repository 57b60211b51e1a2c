/*
 * Supplies info-string values for merchandising: getValue matches a tag against the Fields
 * constants, each computing its text from the InputData built in the constructor. Fields format
 * attribute results of the collected items, count product-tree nodes, or forward to
 * ItemsDocumentStorage.Fields through a converted input. Counts of entered and PP-filtered nodes
 * are cached in static fields shared by every instance. These are computed on first use and
 * cleared only when a new storage is constructed, so they reflect the data seen at first use until
 * then.
 */
package ru.pelraro.android.optimum.logic.infostring;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class MerchandisingStorage extends Storage<MerchandisingStorage.InputData> {

	private static final char DELIMITER =  ':';
	private static final char SPACE = ' ';

	/**
	 * Holds everything the fields read; all members are fixed except params, which getValue and
	 * createParams overwrite before evaluation.
	 */
	public static class InputData {
		public final Document document;
		public final Attribute attribute;
		public final ProductTreeItem item;
		public final List<Attribute> list;
		public final MerchendisingItemsCollection items;
		public final IProductsList productList;
		public final ProductsTree tree;
		public String[] params;

		public InputData(Document document, Attribute attribute, ProductTreeItem item, List<Attribute> list,
				MerchendisingItemsCollection items, IProductsList productList, ProductsTree tree) {
			this.document = document;
			this.attribute = attribute;
			this.item = item;
			this.list = list;
			this.items = items;
			this.productList = productList;
			this.tree = tree;
		}
	}

	/**
	 * Each constant pairs an info-string tag with its evaluation; tags are compared with equals,
	 * so case matters.
	 */
	private static enum Fields implements EvaluableField<InputData> {

		MerchandisingResult("Item.MerResults") {
			@Override
			public String evaluate(InputData o) {
				// Lists, for the current item, each attribute in list that has a value as
				// "ShortName: text " and skips the rest. Example: A=5 and B=yes give "A: 5 B: yes
				// ".
				if (o.list == null) {
					return "";
				}

				StringBuilder builder = new StringBuilder();

				for (Attribute attribute : o.list) {
					ObjAttributeKey key = new ObjAttributeKey(attribute.id(),
							o.item.objectId());

					AttributeValue value = o.items.getValue(key);

					if (value != null) {

						builder.append(attribute.getShortName());
						builder.append(DELIMITER);
						builder.append(SPACE);
						builder.append(value.getText());
						builder.append(SPACE);
					}
				}

				return builder.toString();
			}
		},
		MerchandisingResultTotal("Doc.MerResultsTotal") {
			@Override
			public String evaluate(InputData o) {
				// Totals each boolean, integer or float attribute over all items by summing
				// getDouble of every stored value, with an extra space before each entry after the
				// first. Example: values 1.0, 2.0 and 0.5 of a type-2 attribute sum to 3.5 and are
				// written as "3", since the cast truncates.
				if (o.list == null) {
					return "";
				}

				StringBuilder builder = new StringBuilder();

				for (Attribute attribute : o.list) {
						double value = 0d;
						if (attribute.isBoolean()
								|| attribute.isInteger()
								|| attribute.isFloat()) {
							if (builder.length() > 0)
								builder.append(SPACE);

							Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> iter = 
									o.items.iteratorValuesOf(attribute.id());
									while (iter.hasNext()) {
										Map.Entry<ObjAttributeKey, AttributeValue> v = iter.next();
										value += v.getValue().getDouble();
									}

									String text = null;
									// Типы атрибутов по их числовым кодам
									switch (attribute.getType()) {
									case 2:
									case 3:
										text = String.valueOf((int) value);
										break;

									case 8:
										text = RounderUtils.money(value);
										break;

									default:
										break;
									}

									builder.append(attribute.getShortName());
									builder.append(DELIMITER);
									builder.append(SPACE);
									builder.append(text);
									builder.append(SPACE);
						}
				}

				return builder.toString();
			}
		},
		ItemLastDistr ("Item.LastDistr") {
			@Override
			public String evaluate(InputData o) {
				// Forwards to ItemsDocumentStorage's ItemLastDistr field; the other constants that
				// call getValueForItem work the same way with the field they name.
				return getValueForItem(ItemsDocumentStorage.Fields.ItemLastDistr, o);
			}
		}, ItemLastDistrDoc ("Item.LastDistr.Doc") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.ItemLastDistrDoc, o);
			}
		}, ItemMerHistoryFrom ("Item.MerHistoryFrom") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.MerHistoryFrom, o);
			}
		}, LastMerResult ("LastMerResult") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.LastMerResult, o);
			}
		}, IIDText ("Item.IIDText") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.IIDText, o);
			}
		}, DCNC ("D.CNC") {
			@Override
			public String evaluate(InputData o) {
				// Product-list nodes not yet entered in the document: the list size minus
				// getInputedCount, e.g. 10 listed and 4 entered give "6". Any document that is not
				// Merchandising gives "0".
				return String.valueOf(o.document instanceof Merchandising ? (o.productList.getNodes().size() - getInputedCount(o)) : 0);
			}
		}, DCCPP ("D.CCPP") {
			@Override
			public String evaluate(InputData o) {
				// Counts PP-filtered document nodes that also appear in the current product list,
				// matched by equals; the break stops one node from counting twice.
				int res = 0;
				List<ProductTreeNode> nodes = getOrderedPPNodes(o);
				List<ProductTreeNode> nodes2 = o.productList.getNodes();
				for (ProductTreeNode node : nodes) {
					for (ProductTreeNode node2 : nodes2) {
						if (node.equals(node2)) {
							res++;
							break;
						}
					}
				}
				return String.valueOf(res);
			}
		}, DCPP ("D.CPP") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.DCPP, o);
			}
		}, DC ("D.C") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.DC, o);
			}
		}, DCC ("D.CC") {
			@Override
			public String evaluate(InputData o) {
				return String.valueOf(getInputedCount(o));
			}
		}, DCIO ("D.CIO") {
			@Override
			public String evaluate(InputData o) {
				// Starts from the number of PP-filtered document nodes and subtracts one for each
				// id, from the last-extension-document query for the document's client, that
				// equals a node's data id. Example: 5 filtered nodes and a query returning the ids
				// of 2 of them give "3". With no filtered nodes the query is not run.
				List<ProductTreeNode> orderedPPNodes = getOrderedPPNodes(o);
				int res;
				if (orderedPPNodes.size() > 0) {
					res = orderedPPNodes.size();
					DbOperation dbOperation = DbOperations.getLastExtensionDocumentItems(o.document.getClient().id());
					for (Integer id : PersistentFacade.getInstance().getCollection(Integer.class, dbOperation)) {
						for (ProductTreeNode node : orderedPPNodes) {
							if (id.intValue() == node.getData().id()) {
								--res;
								break;
							}
						}
					}
				} else {
					res = 0;
				}
				return String.valueOf(res);
			}
		}, DTP ("D.TP") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.DTP, o);
			}
		}, DTF ("D.TF") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.DTF, o);
			}
		}, DTR ("D.TR") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.DTR, o);
			}
		}, DTFP ("D.TFP") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.DTFP, o);
			}
		}, DTFF ("D.TFF") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.DTFF, o);
			}
		}, DTFR ("D.TFR") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.DTFR, o);
			}
		}, ItemAttrText ("Item.AttrText") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.ItemAttrText, o);
			}
		}, DocAttrText ("Doc.AttrText") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.DocAttrText, o);
			}
		}, DocTotalScoreColor ("Doc.TotalScoreColor") {
			@Override
			public String evaluate(InputData o) {
				return getValueForItem(ItemsDocumentStorage.Fields.DocTotalScoreColor, o);
			}
		},;

		private final String _tag;

		private Fields(String tag) {
			_tag = tag;
		}

		@Override
		public String tag() {
			return _tag;
		}

		/**
		 * Rebuilds the input as ItemsDocumentStorage.InputData with null third and fourth
		 * arguments and copies params, so the delegated field sees the same call parameters.
		 */
		protected String getValueForItem(ItemsDocumentStorage.Fields field, InputData o) {
			ItemsDocumentStorage.InputData input = new ItemsDocumentStorage.InputData(o.document, o.item, null, null, o.productList);
			input.params = o.params;
			return field.evaluate(input);
		}

		protected IProductFilter getPPFilter(InputData o) {
			ItemsDocumentStorage.InputData input = new ItemsDocumentStorage.InputData(o.document, o.item, null, null, o.productList);
			input.params = o.params;
			return ItemsDocumentStorage.Fields.getPPFilter(input);
		}

		/**
		 * Static caches shared by all constants and all storage instances; null and
		 * Integer.MIN_VALUE mean "not computed yet".
		 */
		private static List<ProductTreeNode> _orderedPPnodes = null;
		private static int _count = Integer.MIN_VALUE;

		/**
		 * Also clears the caches of ItemsDocumentStorage.Fields, to which several fields here
		 * delegate.
		 */
		public static void clearCache() {
			_orderedPPnodes = null;
			_count = Integer.MIN_VALUE;

			ItemsDocumentStorage.Fields.clearCache();
		}

		/**
		 * Counts document items whose tree node exists and equals a node of the product list;
		 * items not found in the tree are skipped. The result, 0 for a non-Merchandising document,
		 * is cached and returned on later calls whatever InputData is passed.
		 */
		protected int getInputedCount(InputData o) {
			if (_count == Integer.MIN_VALUE) {
				_count = 0;
				if (o.document instanceof Merchandising) {
					Merchandising docMerch = (Merchandising) o.document;
					List<ProductTreeNode> nodes = o.productList.getNodes();
					for (final ObjId id : docMerch.getItems().getObjectIds()) {
						ProductTreeNode node = o.tree.find(id);
						if (node == null) {
							continue;
						}
						for (ProductTreeNode productTreeNode : nodes) {
							if (node.equals(productTreeNode)) {
								_count++;
								break;
							}
						}
					}
				}
			}
			return _count;
		}

		/**
		 * Collects, in the order of the document's object ids, the tree nodes that pass the PP
		 * filter obtained from ItemsDocumentStorage. The list is cached like the count above and
		 * stays empty for a non-Merchandising document.
		 */
		protected List<ProductTreeNode> getOrderedPPNodes(InputData o) {
			if (_orderedPPnodes == null) {
				_orderedPPnodes = new ArrayList<ProductTreeNode>();
				if (o.document instanceof Merchandising) {
					Merchandising docMerch = (Merchandising) o.document;
					IProductFilter filter = getPPFilter(o);
					for (final ObjId id : docMerch.getItems().getObjectIds()) {
						ProductTreeNode node = o.tree.find(id);
						if (node != null && filter.match(node)) {
							_orderedPPnodes.add(node);
						}
					}
				}
			}
			return _orderedPPnodes;
		}
	}

	private InputData _data;

	public MerchandisingStorage(Document document, ProductTreeItem item, Attribute attribute,
			List<Attribute> list, MerchendisingItemsCollection items,
			IProductsList productList, ProductsTree tree) {

		// Resets the static caches so the counts are recomputed for this storage's data instead of
		// reused from an earlier instance.
		Fields.clearCache();

		_data = new InputData(document, attribute, item, list, items, productList, tree);
	}

	@Override
	public String getValue(String tag, String[] params) {
		if (tag == null) {
			return new String();
		}

		// params is stored on the shared InputData, so it persists into later calls until
		// overwritten.
		_data.params = params;

		// Linear scan over every constant; an unknown tag or a null result yields an empty string.
		for (Fields info : Fields.values()) {
			if (info.tag().equals(tag)) {
				String result;
				result = info.evaluate(_data);
				return result == null ? new String() : result;
			}
		}
		return new String();
	}

	@Override
	public String getValueList(String tag, String[] params) {
		return getValue(tag, params);
	}

	@Override
	protected EvaluableField<InputData>[] createItems() {
		return Fields.values();
	}

	@Override
	protected InputData createParams(String[] params) {
		// Returns the shared InputData itself, not a copy, with its params replaced.
		InputData res = _data;
		res.params = params;
		return res;
	}

	@Override
	public boolean checkConditions(String[] params) {
		// No condition is ever true here, so in InfoStringFormatter an Is call against this
		// storage yields its FALSE text, and the legacy block is dropped.
		return false;
	}
}
