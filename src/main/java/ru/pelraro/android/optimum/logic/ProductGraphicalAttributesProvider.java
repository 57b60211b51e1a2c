/*
 * Decides how product tree items are drawn: bold for items that match the MML predicate, a colour
 * from the first painter in a priority list that yields one, and a set of icon ids per product.
 * The constructor builds the painters and the icon lists once, from predicate providers and
 * database queries. Their results are cached in maps keyed by the packed (dictId, id) pair of an
 * item, so the style methods afterwards only read those maps.
 */
package ru.pelraro.android.optimum.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ProductGraphicalAttributesProvider implements
		IGraphicalAttributesProvider<ProductTreeItem> {

	/**
	 * Predicate for the MML type; when it is null, no item is drawn bold.
	 */
	private final IProductFilter _boldPredicate;
	
	/**
	 * Painters in priority order; colorFor stops at the first one that returns a colour.
	 */
	private final ArrayList<ProductPainter> _painters;
	/**
	 * Null when no attributes of type 10 exist, in which case iconsFor returns null.
	 */
	private final ProductIconListBuilder _iconListBuilder;
	/**
	 * Orders attribute values by ascending sortIndex, and that order sets painter priority.
	 */
	private final Comparator<AttributeValue> _comparator;

	/**
	 * An attribute value id minus EDITABLE gives a PredicateProvider type: RECOMMENDED gives
	 * 40000096 - 40000094 = 2, which matches PredicateProvider.RECOMMENDED.
	 */
	private static final int EDITABLE = 40000094;
	private static final int RECOMMENDED = 40000096;
	/**
	 * The value with this id adds an AttributesPainter instead of a predicate painter.
	 */
	private static final int COLOR_ATTRIBUTE = 40000100;
	
	private Context _context; 
	
	/**
	 * Represents logical predicate ids associated with such attributes.
	 */
	public interface PredicateProvider {
		/**
		 * Represents editable products.
		 */
		static final int EDITABLE = 0;
		/**
		 * Represents trimmed product.
		 */
		static final int TRIMMED = 1;
		/**
		 * Represents products in recommended set.
		 */
		static final int RECOMMENDED = 2;
		/**
		 * Represents products with 'Max No Ship' indicator.
		 */
		static final int AMOUNT_EXECEEDED = 3;
		/**
		 * Represents products which have positive and not trimmed amount.
		 */
		static final int AMOUNT_POSITIVE = 4;
		/**
		 * Represents products that can be sold when power period expired.
		 */
		static final int POWER_PERIOD = 5;
		/**
		 * Matches products with MML set.
		 */
		static final int MML = 6;
		
		static final int SHIPPED = 7;
		
		static final int TRIMMED_NOT_IN_STORE = 248;
		
		/**
		 * Represents recommended products that member doesn't have now.
		 */
		static final int RECOMMENDED_DIVERGENCE = 249;
		
		IProductFilter predicateByType(int type);
		Integer getPerfectStoreLinkedGuid();
	}

	/**
	 * Represents a functional feature for product tree item.
	 */
	private interface ProductPainter {
		/**
		 * Returns a color that should be applied to this item or null
		 * if it is not valid for this attributes painter.
		 * @param item item.
		 */
		Integer getColor(ProductTreeItem item);
	}

	/**
	 * _context and _comparator are assigned before createPainters runs, because it reads resources
	 * through _context and sorts with _comparator.
	 */
	public ProductGraphicalAttributesProvider(Context context,
			PredicateProvider predicateProvider, Person client) {
		_context = context;

		_boldPredicate = predicateProvider.predicateByType(PredicateProvider.MML);
		
		_comparator = new Comparator<AttributeValue>() {

			@Override
			public int compare(AttributeValue o1, AttributeValue o2) {
				return (o1 == o2) ? 0 : o1.sortIndex() - o2.sortIndex();
			}
			
		};

		// Mask 2 tests one bit of the agent attribute; without that bit the recommended value is
		// skipped when painters are built.
		boolean hasRecommendedSet = (Persons.getAgentAttributeInteger(Attributes.ID.OFID_DOC_SHOW_RECOM) & 2) > 0;

		_painters = createPainters(predicateProvider, client, hasRecommendedSet);
		ArrayList<Integer> attributeIds = attributesByType(10);
		_iconListBuilder = attributeIds.isEmpty() ? null :
			new ProductIconListBuilder(attributeIds, client);
	}
	
	/**
	 * Returns null when no type 11 attributes exist, so the colour attribute value then adds
	 * nothing.
	 */
	private ProductPainter attributePainter(Person client) {
		ArrayList<Integer> attributeIds = attributesByType(11);
		return attributeIds.isEmpty() ? null : new AttributesPainter(attributeIds, client);
	}
	
	@Override
	public boolean boldStyleFor(ProductTreeItem object) {
		return (_boldPredicate != null) && (_boldPredicate.match(object.node()));
	}

	@Override
	public boolean italicStyleFor(ProductTreeItem object) {
		return false;
	}

	/**
	 * Returns null if there are no painters or none of them matches the item.
	 */
	@Override
	public Integer colorFor(ProductTreeItem object) {
		Integer result = null;
		for (ProductPainter painter : _painters) {
			result = painter.getColor(object);
			if (result != null)
				break;
		}
		return result;
	}
	
	@Override
	public int[] iconsFor(ProductTreeItem object) {
		return (_iconListBuilder == null) ? null : _iconListBuilder.iconsFor(object);
	}
	
	private ArrayList<Integer> attributesByType(int type) {
		return PersistentFacade.getInstance().getCollection(
				Integer.class, DbOperations.getItemAttributesByType(type));
	}

	/**
	 * Builds painters in priority order: perfect store assortment colours when a linked guid
	 * exists, then the shipped predicate in light green, then one painter per value of attribute
	 * 1313 in sortIndex order.
	 */
	private ArrayList<ProductPainter> createPainters(PredicateProvider predicateProvider,
					Person client, boolean hasRecommendedSet) {
		ArrayList<ProductPainter> list = new ArrayList<ProductPainter>(10);
		
		Integer linkedGuid = predicateProvider.getPerfectStoreLinkedGuid();
		if (linkedGuid != null)
			list.add(new PSAssortmentPainter(linkedGuid.intValue()));
		
		// shipped color
		IProductFilter predicate = predicateProvider.predicateByType(
				PredicateProvider.SHIPPED);
		if (predicate != null) {
			list.add(createPainter(predicate, _context.getResources().getColor(
					R.color.green_light)));
		}

		Attribute attribute = PersistentFacade.getInstance().get(
				Attribute.class, 1313);
		if (attribute != null) {
			Collections.sort(attribute.values(), _comparator);

			for (AttributeValue av : attribute.values()) {
				// The recommended painter is only added when the agent has the recommended set
				// flag.
				if (av.id() == RECOMMENDED && !hasRecommendedSet)
					continue;
				
				if (av.id() == COLOR_ATTRIBUTE) { 
					ProductPainter p = attributePainter(client);
					if (p != null)
						list.add(p);
						
				} else {
					// A value adds no painter if the provider returns a null predicate for its
					// type or if it has no colour values.
					predicate = predicateProvider.predicateByType(
							av.id() - EDITABLE);
					if (predicate != null) {
						List<AttributeValue> colors = av.attributes().valuesOf(Attributes.ID.ATTR_COLOR_ATTRIBUTE_VALUES);
						if (colors.size() > 0) {
							// Only the first colour value is used, converted with
							// Convert.bgrToRgb.
							int color = Convert.bgrToRgb(colors.get(0).getInteger());
							list.add(createPainter(predicate, color));
						}
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * The painter returns the fixed colour for matching items and null otherwise, so colorFor
	 * falls through to later painters.
	 */
	private ProductPainter createPainter(final IProductFilter predicate, final int color) {
		return new ProductPainter() {
			@Override
			public Integer getColor(ProductTreeItem object) {
				return predicate.match(object.node()) ? Integer.valueOf(color) : null;
			}
		};
	}
	
	/**
	 * Loads the colours for the linked guid once, in its constructor; getColor then only looks up
	 * the cache by the packed (dictId, id) key and returns null for products missing from the
	 * result.
	 */
	private class PSAssortmentPainter extends QueryMapper implements ProductPainter {

		private final HashMap<Long, Integer> _colorCache;
		private int _linkedGuid;
		
		PSAssortmentPainter(int linked) {
			_colorCache = new HashMap<Long, Integer>();
			
			_linkedGuid = linked;
			PersistentFacade.getInstance().execQuery(this);
		}
		
		@Override
		public Integer getColor(ProductTreeItem item) {
			long key = Convert.packIntPairToLong(item.dictId(), item.id());
			return _colorCache.get(Long.valueOf(key));
		}

		@Override
		protected DbOperation getQuery() {
			return DbOperations.getPSProductColorAttributes(_linkedGuid);
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			// Columns 0 and 1 form the same packed key that getColor builds from the item; column
			// 2 holds the colour.
			long key = Convert.packIntPairToLong(c.getInt(0), c.getInt(1));
			Integer color = Integer.valueOf(Convert.bgrToRgb(c.getInt(2)));
			
			_colorCache.put(Long.valueOf(key), color);
			return true;
		}
	}
	
	/**
	 * Collects icon ids per product from two queries run in the constructor; _operation holds the
	 * query for the current execQuery call, because getQuery returns it.
	 */
	private class ProductIconListBuilder extends QueryMapper {
		
		private List<Integer> _attributes;
		private int _clientId;
		private DbOperation _operation;
		
		private final HashMap<Long, int[]> _iconsCache;
		
		public ProductIconListBuilder(List<Integer> valueIds, Person client) {
			_iconsCache = new HashMap<Long, int[]>();
			_attributes = valueIds;
			// A null client becomes id 0. The document-type query runs for any id except -1, and
			// its icons are capped at one per product before the general query appends all of its
			// rows.
			_clientId = (client == null) ? 0 : client.id();
			
			if (_clientId != -1) {
				loadIcons(DbOperations.getProductsIconsByDocumentType(_attributes, _clientId), 1);
			}
			loadIcons(DbOperations.getProductsIcons(_attributes, _clientId));
		}
		
		public int[] iconsFor(ProductTreeItem item) {
			if (item == null)
				return null;
			
			long key = Convert.packIntPairToLong(item.dictId(), item.id());
			return _iconsCache.get(Long.valueOf(key));
		}
		
		@Override
		protected DbOperation getQuery() {
			return _operation;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			// Each row appends one icon by copying the product's array into a new one that is one
			// element longer, so icons keep row order.
			long key = Convert.packIntPairToLong(c.getInt(0), c.getInt(1));
			int[] array = _iconsCache.get(Long.valueOf(key));
			int[] expanded;
			if (array == null) {
				expanded = new int[1];
			} else {
				expanded = new int[array.length + 1];
				System.arraycopy(array, 0, expanded, 0, array.length);
			}
			expanded[expanded.length - 1] = c.getInt(2);
			_iconsCache.put(Long.valueOf(key), expanded);
			
			return true;
		}

		private void loadIcons(DbOperation operation) {
			_operation = operation;
			PersistentFacade.getInstance().execQuery(this);
		}
		
		// Loads icons, keeping at most "amount" new icons per product on top of those already cached
		private void loadIcons(DbOperation operation, int amount) {
			// Records, for each product already cached, the length it may reach once this query
			// has appended its rows.
			HashMap<Long, Integer> initialLenght = new HashMap<Long, Integer>();
			for (Map.Entry<Long, int[]> entry : _iconsCache.entrySet()) {
				initialLenght.put(entry.getKey(), entry.getValue().length + amount);
			}
			
			loadIcons(operation);
			for (Map.Entry<Long, int[]> entry : _iconsCache.entrySet()) {
				Long id = entry.getKey();
				int[] array = entry.getValue();
				// Example with amount 1: a product cached with 2 icons may end with 3, while a
				// product first seen in this query with 3 rows keeps only the first.
				int length = initialLenght.containsKey(id) ? initialLenght.get(id) : amount;
				if (array.length > length) {
					_iconsCache.put(id, Arrays.copyOf(array, length));
				}
			}
		}
	}
	
	/**
	 * Loads product colours for the given attribute ids and client (0 when the client is null)
	 * once, in its constructor; lookups by packed (dictId, id) return null for products without a
	 * colour.
	 */
	private class AttributesPainter extends QueryMapper implements ProductPainter {

		private List<Integer> _attributes;
		private int _clientId;
		private final HashMap<Long, Integer> _colorCache;
		
		AttributesPainter(List<Integer> attributes, Person member) {
			_colorCache = new HashMap<Long, Integer>();
			
			_attributes = attributes;
			_clientId = (member == null) ? 0 : member.id();
			PersistentFacade.getInstance().execQuery(this);
		}
		
		@Override
		public Integer getColor(ProductTreeItem item) {
			long key = Convert.packIntPairToLong(item.dictId(), item.id());
			return _colorCache.get(Long.valueOf(key));
		}

		@Override
		protected DbOperation getQuery() {
			return DbOperations.getProductsColors(_attributes, _clientId);
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			long key = Convert.packIntPairToLong(c.getInt(0), c.getInt(1));
			Integer color = Integer.valueOf(Convert.bgrToRgb(c.getInt(2)));
			
			_colorCache.put(Long.valueOf(key), color);
			return true;
		}
	}
	
	/*
	 * @return true if there is at least one item with attached icon(s)
	 */
	public boolean isIconsPresent() {
		// Also false when icon attributes exist but no product received an icon.
		return _iconListBuilder != null && !_iconListBuilder._iconsCache.isEmpty();
	}
}
