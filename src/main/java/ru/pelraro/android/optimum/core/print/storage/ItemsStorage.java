/*
 * Serves per-row values of a document's item list to a print template through IStorageTable. The
 * constructor copies the document's items and sorts them by an agent setting. getValue then maps a
 * template field name either to a numbered product attribute ("Attr" plus a number) or to a Fields
 * constant, whose value method reads the item at the mapped row. Row counting and row-to-item
 * mapping share the _size cache and the _isPartsMode flag. The first request for a detail field
 * switches the storage into parts mode, where each part of an item is its own row, and it stays in
 * that mode for later calls.
 */
package ru.pelraro.android.optimum.core.print.storage;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.Part;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.ProductUnitsLoader;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemDetailsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.printing.printing.storage.IStorageTable;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ItemsStorage implements IStorageTable {
	protected ItemsDocument _doc = null;
	protected List<DocumentItem> _items = null;
	/**
	 * Cached row count. The value -1 means not yet computed, so getRowCount recounts on its next
	 * call.
	 */
	protected int _size = -1;
	protected int _index = 0;

	/**
	 * Once set by startPartMode it is never cleared, so every later row count and row mapping uses
	 * one row per part.
	 */
	protected boolean _isPartsMode = false;

	public ItemsStorage(ItemsDocument doc) {
		_doc = doc;

		if (_doc != null && _doc.getItems() != null) {
			// Copied into a separate list so the sort below reorders only this storage's view.
			// getRowCount still counts through _doc.getItems(), which gives the same totals.
			_items = new ArrayList<DocumentItem>();
			for (DocumentItem item : _doc.getItems())
				_items.add(item);

			// When the agent has no value for the sort attribute, 5730000 is used, which orders by
			// product sort index and then short name.
			final int sortOrder = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DOC_ITEMS_SORT,
					5730000);
			// The value 5730001 leaves the document order as it is.
			if (sortOrder != 5730001) {
				Collections.sort(_items,
						new Comparator<DocumentItem>() {
							public int compare(DocumentItem o1,
									DocumentItem o2) {
								Product p1 = o1.product();
								Product p2 = o2.product();
								// 5730002 compares short names and 40000219 compares full names.
								// Any other code makes every pair equal, and since
								// Collections.sort is stable, the document order is kept.
								switch (sortOrder) {
								case 5730002:
									return p1.getShortName().compareTo(p2.getShortName());
								case 40000219:
									return p1.name().compareTo(p2.name());
								case 5730000:
									// A lower sort index comes first, and equal indexes fall back
									// to short name. For example, indexes 3 and 7 give -1, while 3
									// and 3 compare the short names.
									if (p1.sortIndex() == p2.sortIndex())
										return p1.getShortName().compareTo(p2.getShortName());
									else if (p1.sortIndex() < p2.sortIndex())
										return -1;

									return 1;
								}
								return 0;
							}
						});
			}
		}

	}

	private void startPartMode(int tableId) {
		_isPartsMode = true;
		// Resetting the cache before recounting makes getRowCount count parts instead of returning
		// an item count it may have cached.
		_size = -1;
		_size = getRowCount(tableId);
	}

	@Override
	public Value getValue(String name, Value.Type type) {
		if (_doc == null)
			return null;

		return null;
	}

	@Override
	public Value getValue(String name, Value.Type type, int tableId, int row)
			throws IndexOutOfBoundsException {
		if (_doc == null)
			return null;

		// The bound is checked against the row count current at this moment, before any switch to
		// parts mode further down.
		if (row >= getRowCount(tableId))
			throw new IndexOutOfBoundsException();

		// A name that contains "Attr" and is longer than it is read as an attribute request: the
		// text after the first four characters is parsed. For example, "Attr15" returns attribute
		// 15 of the row's product as a string. A non-numeric suffix or any exception in the lookup
		// gives null.
		if (name.contains(ATTR)) {
			if (name.length() > ATTR.length()) {
				String index = name.substring(ATTR.length());
				int tmp;
				try {
					tmp = Integer.parseInt(index);
					return new Value(Value.Type.String, getAttribute(tmp,
							getIndex(_items, row, _isPartsMode).getIndexItem()));
				} catch (Exception ex) {
					return null;
				}
			}
		}

		Fields[] fields = Fields.values();
		for (Fields field : fields) {
			// Matching is case-insensitive against the enum constant names, and an unknown name
			// returns null.
			if (field.name().equalsIgnoreCase(name)) {
				// Requesting any detail field switches the storage to parts mode before the row is
				// mapped, so the row is then read as a part row.
				if (field == Fields.DetailAmount
						|| field == Fields.DetailName
						|| field == Fields.DetailShortName)
					startPartMode(tableId);
				PartIndex index = getIndex(_items, row, _isPartsMode);
				return field.value(new Data(_items, index, type));
			}
		}

		return null;
	}

	@Override
	public int getRowCount(int tableId) {
		if (_doc == null)
			return 0;
		// The count is computed once and cached until startPartMode resets it.
		if (_size == -1) {
			if (_isPartsMode) {
				int i = 0;
				for (DocumentItem item : _doc.getItems()) {
					ItemDetailsCollection c = item.details();
					int s = (c != null) ? c.getParts().size() : 0;
					// An item with no parts still takes one row. For example, part counts 2, 0 and
					// 3 give 6 rows.
					if ( s == 0) s++;
					i += s;
				}
				_size = i;
			} else {
				_size = _doc.getItems().size();
			}
		}

		return _size;
	}

	/**
	 * Returns the text of the first value of the attribute on the product at itemIndex in the
	 * sorted list. Returns null when the index is past the end or the product has no such value.
	 */
	protected String getAttribute(int attrID, int itemIndex) {
		if (_items == null || itemIndex >= _items.size())
			return null;

		DocumentItem item = _items.get(itemIndex);
		EntityAttributesCollection c = item.product().attributes();
		if (c != null) {
			List<AttributeValue> a = c.valuesOf(attrID);
			if (a != null && a.size() > 0)
				return a.get(0).getText();
		}

		return null;
	}

	public static final String ATTR = "Attr";

	/**
	 * Position of a row: the item in the sorted list and, in parts mode, the position of the part
	 * in that item's parts array. A part index of -1 means no part.
	 */
	private static class PartIndex {
		private int _indexPart = -1;
		private int _indexItem = -1;

		public PartIndex(int indexItem, int indexPart) {
			_indexItem = indexItem;
			_indexPart = indexPart;
		}

		public PartIndex(int indexItem) {
			this(indexItem, -1);
		}

		public int getIndexPart() {
			return _indexPart;
		}

		public int getIndexItem() {
			return _indexItem;
		}
	}

	/**
	 * Bundles the list, the mapped row and the requested type so each Fields constant takes a
	 * single argument.
	 */
	private static class Data {
		List<DocumentItem> items;
		PartIndex index;
		Value.Type type;

		public Data(List<DocumentItem> items, PartIndex index, Value.Type type) {
			super();
			this.items = items;
			this.index = index;
			this.type = type;
		}
	}

	/**
	 * Maps a row to an item and part. In part mode, each item's part count (at least 1) is
	 * subtracted until the remainder drops below zero, and the part index is then the count plus
	 * that remainder. For example, with parts 2 and 3, row 3 becomes 1 after the first item and -2
	 * after the second, giving item 1, part 1. An item with no parts takes one row, with no part.
	 * If no item is reached, null is returned.
	 */
	private static PartIndex getIndex(List<DocumentItem> items, int index, boolean isPartMode) {

		if(!isPartMode)
			return new PartIndex(index);
		else {
			int s = items.size();
			for(int i = 0; i < s; i++) {
				DocumentItem item = items.get(i);
				ItemDetailsCollection c = item.details();
				SparseArray<Double> parts = c != null ? c.getParts() : null;
				int ps = parts != null ? parts.size() : 0;
				index -= ps == 0 ? 1 : ps;
				if(index < 0)
					return new PartIndex(i, ps != 0 ? ps + index : -1);
			}
			// Reached only when the row is at or past the total number of part rows.
			Logger.error("ItemsSotrage Part Modex", "Something gose wrong!");
			return null;
		}
	}

	/**
	 * Field names a template can request per row. Each constant reads the item at data.index, and
	 * most return null when the product, unit or part they need is not found.
	 */
	public static enum Fields {
		Name {
			@Override
			public Value value(Data data) {
				Product product = getProduct(data.items, data.index.getIndexItem());
				if (product != null)
					return new Value(Value.Type.String, product.name());
				return null;
			}
		},
		ShortName {
			@Override
			public Value value(Data data) {
				Product product = getProduct(data.items, data.index.getIndexItem());
				if (product != null)
					return new Value(Value.Type.String, product.getShortName());
				return null;
			}
		},
		UnitSign {
			@Override
			public Value value(Data data) {
				Unit unit = getUnitCurrent(data.items, data.index.getIndexItem());
				if (unit != null)
					return new Value(Value.Type.String, unit.signature());
				return null;
			}
		},
		UnitName {
			@Override
			public Value value(Data data) {
				Unit unit = getUnitCurrent(data.items, data.index.getIndexItem());
				if (unit != null)
					return new Value(Value.Type.String, unit.name());
				return null;
			}
		},
		UnitGostName {
			@Override
			public Value value(Data data) {
				// Gives the same value as UnitGost.
				return UnitGost.value(data);
			}
		},
		UnitGost {
			@Override
			public Value value(Data data) {
				Unit unit = getUnitCurrent(data.items, data.index.getIndexItem());
				if (unit != null)
					return new Value(Value.Type.String, unit.gost());
				return null;
			}
		},
		/**
		 * UnitName1, UnitName2 and the Rate1, Rate2, Amount1 and Amount2 fields use the product's
		 * unit at level 1 or 2, not the unit chosen on the item.
		 */
		UnitName1 {
			@Override
			public Value value(Data data) {
				Unit unit = getUnitByLevel(data.items, data.index.getIndexItem(),
						1);
				if (unit != null)
					return new Value(Value.Type.String, unit.name());
				return null;
			}
		},
		UnitName2 {
			@Override
			public Value value(Data data) {
				Unit unit = getUnitByLevel(data.items, data.index.getIndexItem(),
						2);
				if (unit != null)
					return new Value(Value.Type.String, unit.name());
				return null;
			}
		},
		Rate {
			@Override
			public Value value(Data data) {
				Unit unit = getUnitCurrent(data.items, data.index.getIndexItem());
				// The unit's rate is rounded with currency rounding, as the other numeric fields
				// are.
				if (unit != null)
					return new Value(Value.Type.Double, RounderUtils
							.roundCurrency(unit.rate()));
				return null;
			}
		},
		Rate1 {
			@Override
			public Value value(Data data) {
				Unit unit = getUnitByLevel(data.items, data.index.getIndexItem(),
						1);
				if (unit != null)
					return new Value(Value.Type.Double, RounderUtils
							.roundCurrency(unit.rate()));
				return null;
			}
		},
		Rate2 {
			@Override
			public Value value(Data data) {
				Unit unit = getUnitByLevel(data.items, data.index.getIndexItem(),
						2);
				if (unit != null)
					return new Value(Value.Type.Double, RounderUtils
							.roundCurrency(unit.rate()));
				return null;
			}
		},
		Amount {
			@Override
			public Value value(Data data) {
				// The caller's requested type replaces Double when one is given.
				return new Value(getType(Value.Type.Double, data),
						RounderUtils.roundCurrency(getAmountInCurrentUnits(
								data.items, data.index.getIndexItem())));
			}
		},
		Amount1 {
			@Override
			public Value value(Data data) {
				// The raw item amount is divided by the level-1 unit's rate. For example, amount
				// 10 and rate 5 give 2.
				double dAmount = getAmount(data.items, data.index.getIndexItem());
				Unit unit = getUnitByLevel(data.items, data.index.getIndexItem(),
						1);
				if (unit != null)
					return new Value(getType(Value.Type.Double, data),
							RounderUtils.roundCurrency(dAmount / unit.rate()));
				return null;
			}
		},
		Amount2 {
			@Override
			public Value value(Data data) {
				double dAmount = getAmount(data.items, data.index.getIndexItem());
				Unit unit = getUnitByLevel(data.items, data.index.getIndexItem(),
						2);
				if (unit != null)
					return new Value(getType(Value.Type.Double, data),
							RounderUtils.roundCurrency(dAmount / unit.rate()));
				return null;
			}
		},
		Cost {
			@Override
			public Value value(Data data) {
				// Cost is the item's stored rouble cost, not a value derived from sum and amount.
				if (data.items == null || data.index.getIndexItem() >= data.items.size())
					return null;
				DocumentItem item = data.items.get(data.index.getIndexItem());
				return new Value(Value.Type.Currency,
						RounderUtils.roundCurrency(item.getCostRoubles()));
			}
		},
		CostNonNds {
			@Override
			public Value value(Data data) {
				// Net price per level-1 unit. For example, Sum 118 at 18% VAT gives SumNonNds 100,
				// and with Amount1 of 2 the result is 50. A missing value, or an amount whose
				// integer value is not positive, gives null.
				Value amount = Amount1.value(data);
				Value sum = SumNonNds.value(data);
				if (null == sum || null == amount || amount.getInteger() <= 0)
					return null;
				return new Value(sum.getType(), RounderUtils.roundCurrency(sum
						.getDouble() / amount.getDouble()));
			}
		},
		CostNonNdsU {
			@Override
			public Value value(Data data) {
				// Gives the same value as CostNonNds.
				return CostNonNds.value(data);
			}
		},
		Sum {
			@Override
			public Value value(Data data) {
				return new Value(Value.Type.Currency, RounderUtils
						.roundCurrency(getSum(data.items, data.index.getIndexItem())));
			}
		},
		SumNonNds {
			@Override
			public Value value(Data data) {
				Product product = getProduct(data.items, data.index.getIndexItem());
				if (product != null) {
					// VAT is treated as a percentage included in the sum. For example, 118 / (1 +
					// 18 / 100) = 100.
					double sum = Sum.value(data).getDouble()
							/ (1 + product.getValueAddedTax() / 100.0);
					return new Value(Value.Type.Currency, RounderUtils
							.roundCurrency(sum));
				}
				return null;
			}
		},
		Nds {
			@Override
			public Value value(Data data) {
				Product product = getProduct(data.items, data.index.getIndexItem());
				if (product != null)
					return new Value(Value.Type.Double,
							RounderUtils.roundCurrency(product
									.getValueAddedTax()));
				return null;
			}
		},
		SumNds {
			@Override
			public Value value(Data data) {
				if (null != getProduct(data.items, data.index.getIndexItem())) {
					// The VAT part is taken as the difference between sum and net sum. For
					// example, 118 - 100 = 18.
					double s = Sum.value(data).getDouble();
					double sn = SumNonNds.value(data).getDouble();
					return new Value(Value.Type.Currency, RounderUtils
							.roundCurrency(s - sn));
				}
				return null;
			}
		},
		Country {
			@Override
			public Value value(Data data) {
				AttributeValue a = getAttribute(data.items, data.index.getIndexItem(),
						Attributes.ID.OFID_ITEMCOUNTRY);
				return a == null ? null : new Value(Value.Type.String, a
						.getText());
			}
		},
		Gtd {
			@Override
			public Value value(Data data) {
				AttributeValue a = getAttribute(data.items, data.index.getIndexItem(),
						Attributes.ID.OFID_ITEMGTD);
				return a == null ? null : new Value(Value.Type.String, a
						.getText());
			}
		},
		Exid {
			@Override
			public Value value(Data data) {
				Product product = getProduct(data.items, data.index.getIndexItem());
				if (product != null)
					return new Value(Value.Type.String, product.exId());
				return null;
			}
		},
		Weight {
			@Override
			public Value value(Data data) {
				Product product = getProduct(data.items, data.index.getIndexItem());
				if (product != null)
					return new Value(Value.Type.Double,
							RounderUtils.roundCurrency(product.getWeigth()));
				return null;
			}
		},
		Id {
			@Override
			public Value value(Data data) {
				Product product = getProduct(data.items, data.index.getIndexItem());
				if (product != null)
					return new Value(Value.Type.String, product.id());
				return null;
			}
		},
		DetailName {
			@Override
			public Value value(Data data) {
				// Only rows mapped to a real part have a detail. The key at the part position
				// identifies the part passed to Part.create.
				if (data.index.getIndexPart() != -1) {
					Part p = Part.create(data.items.get(data.index.getIndexItem()).details()
							.getParts().keyAt(data.index.getIndexPart()));

					if (p != null)
						return new Value(Value.Type.String, p.name());
				}
				return null;
			}
		},
		DetailShortName {
			@Override
			public Value value(Data data) {
				if (data.index.getIndexPart() != -1) {
					Part p = Part.create(data.items.get(data.index.getIndexItem()).details()
							.getParts().keyAt(data.index.getIndexPart()));

					if (p != null)
						return new Value(Value.Type.String, p.shortName());
				}
				return null;
			}
		},
		DetailAmount {
			@Override
			public Value value(Data data) {
				// Reads the quantity stored for the part at that position, with a bounds check on
				// the parts array.
				if (data.index.getIndexPart() != -1) {
					ItemDetailsCollection c = data.items.get(data.index.getIndexItem())
							.details();
					if (c != null) {
						SparseArray<Double> parts = c.getParts();
						if (parts != null && parts.size() > data.index.getIndexPart())
							return new Value(
									Value.Type.Double,
									RounderUtils.roundCurrency(parts.valueAt(
											data.index.getIndexPart()).doubleValue()));
					}
				}
				return null;
			}
		};

		private static Product getProduct(List<DocumentItem> items, int index) {
			if (items == null || index >= items.size())
				return null;
			return items.get(index).product();
		}

		/**
		 * A null product gives null units, which in turn makes the unit-based fields return null.
		 */
		private static ProductUnits getUnits(Product product) {
			if (product != null)
				return new ProductUnitsLoader().getProductUnits(product.id());
			return null;
		}

		private static Unit getUnitByLevel(List<DocumentItem> items, int index,
				int level) {
			ProductUnits units = getUnits(getProduct(items, index));
			if (units != null)
				return units.getSafeUnitByLevel(level);
			return null;
		}

		/**
		 * Picks the unit whose id the item stores. getUnitByLevel, by contrast, asks
		 * getSafeUnitByLevel for a level.
		 */
		private static Unit getUnitCurrent(List<DocumentItem> items, int index) {
			ProductUnits units = getUnits(getProduct(items, index));
			if (units != null)
				return units.getUnitById(items.get(index).getUnitID());
			return null;
		}

		/**
		 * Converts the stored amount into the item's chosen unit. For example, amount 12 with unit
		 * rate 6 gives 2. Without a unit, the raw amount is returned.
		 */
		private static double getAmountInCurrentUnits(List<DocumentItem> items,
				int index) {
			if (items == null || index >= items.size())
				return 0;
			DocumentItem item = items.get(index);
			Unit unit = null;
			ProductUnits units = getUnits(item.product());
			if (units != null)
				unit = units.getUnitById(item.getUnitID());
			if (item != null)
				return unit != null ? item.getAmount() / unit.rate() : item
						.getAmount();
			return 0;
		}

		private static double getAmount(List<DocumentItem> items, int index) {
			if (items == null || index >= items.size())
				return 0;
			DocumentItem item = items.get(index);
			return item != null ? item.getAmount() : 0.0;
		}

		private static double getSum(List<DocumentItem> items, int index) {
			if (items == null || index >= items.size())
				return 0;
			DocumentItem item = items.get(index);
			return item != null ? item.getSumRoubles() : 0.0;
		}

		/**
		 * Looks on the product first, then falls back to the agent's value of the same attribute.
		 * With no product the result is null.
		 */
		private static AttributeValue getAttribute(List<DocumentItem> items,
				int index, int attrID) {
			Product product = getProduct(items, index);
			AttributeValue a = null;
			if (product != null) {
				a = product.attributes().getFirstValue(attrID);
				if (a == null)
					a = Persons.getAgentAttribute(attrID);
			}

			return a;
		}

		/**
		 * Only the Amount fields use this override.
		 */
		private static Value.Type getType(Value.Type pType, Data data) {
			return data.type == null ? pType : data.type;
		}

		public abstract Value value(Data data);
	}

}
