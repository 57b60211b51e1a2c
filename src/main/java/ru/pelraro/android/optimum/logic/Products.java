/*
 * Static helpers over the product catalogue: loaders that fetch the product tree, attributes,
 * price lists, stores and warehouses through the PersistentFacade singleton, plus builders of
 * filtered tree iterators, comparators and filter predicates. Tree walks run through a
 * LevelIterator wrapped in a PredicativeIterator. itemsIterator chooses the level filter and the
 * node predicate from the document, and getRequiredProducts and getProductNodes only collect its
 * output. Several predicate factories return null when the document does not use the feature, so
 * callers must check before combining them.
 */
package ru.pelraro.android.optimum.logic;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.PredicativeIterator;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.MoneybackOrder;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.productfilter.CompositeProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.MerchReqObjectsFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.tree.LevelIterator;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class Products
{
	/**
	 * Comparator for product tree items that also carries change tracking; both factories below
	 * never report a change.
	 */
	public interface IProductComparator extends Comparator<ProductTreeItem>, IChangeable {}
	
	public static ProductsTree getProductHierarchy(int personId) {
		return PersistentFacade.getInstance().get(ProductsTree.class, personId);
	}
	
	public static ProductsTree getProductHierarchy() {
		return getProductHierarchy(1);
	}
	
	/**
	 * True when the count query for product parts yields a positive number.
	 */
	public static boolean isProductPartsExists() {
		return PersistentFacade.getInstance().get(
				Integer.class, 
				DbOperations.getProductPartsCount()) > 0;
	}
	
	
	public static ArrayList<Attribute> getProductAttributes(Product product) {
		return PersistentFacade.getInstance().getCollection(
				Attribute.class, 
				DbOperations.getProductAttributes(product.id()));
	}
	
	/**
	 * A null master is sent to the query as id 0.
	 */
	public static ArrayList<Attribute> getAttributesForFilter(Person master) {
		int masterId = (master != null) ? master.id() : 0;
		
		return PersistentFacade.getInstance().getCollection(
				Attribute.class, 
				DbOperations.getProductsAttributesForFilter(masterId));
	}
	
	public static Product getProduct(int id) {
		return PersistentFacade.getInstance().get(Product.class, id);
	}
	
	public static ArrayList<PriceListInfo> getPriceLists() {
		return PersistentFacade.getInstance().getCollection(
				PriceListInfo.class, 
				DbOperations.getPriceLists());
	}
	
	public static PriceList getPriceList(int id) {
		return PersistentFacade.getInstance().get(PriceList.class, id);
	}
	
	/**
	 * Collects the merchandising-required products under the tree root in iteration order,
	 * unsorted because no comparator is passed. Non-merchandising documents get an empty list
	 * without touching the tree.
	 */
	public static List<ProductTreeItem> getRequiredProducts(ProductsTree products, 
			ComplexDocument<?> doc, IProductFilter productFilter) {
		ArrayList<ProductTreeItem> result = new ArrayList<ProductTreeItem>();
		if (!doc.isMerchandising()) {
			return result;
		}
		
		// The caller's filter, when given, is added alongside one built from the document's
		// merchandising required objects; a null caller filter leaves only the latter.
		CompositeProductFilter filter = new CompositeProductFilter();
		if (productFilter != null) {
			filter.add(productFilter);
		}
		filter.add(new MerchReqObjectsFilter(doc));
		
		return getProducts(itemsIterator(products.getRootElement(), doc, filter, null), null);
	}
	
	public static List<ProductTreeNode> getProductNodes(ComplexDocument<?> doc, 
			ProductTreeNode currentNode, IProductFilter filter, 
			IProductFilter additionalFilter) {
		return getNodes(itemsIterator(currentNode, doc, filter, additionalFilter));
	}
	
	private static List<ProductTreeNode> getNodes(Iterator<ProductTreeNode> it) {
		List<ProductTreeNode> prods = new ArrayList<ProductTreeNode>();
		
		while (it.hasNext()) {
			prods.add(it.next());
		}
		
		return prods;
	}
	
	/**
	 * Unwraps each node to its item and sorts only when a comparator is supplied.
	 */
	private static List<ProductTreeItem> getProducts(Iterator<ProductTreeNode> it, 
			Comparator<ProductTreeItem> comparator) {
		List<ProductTreeItem> prods = new ArrayList<ProductTreeItem>();
		
		while (it.hasNext()) {
			prods.add(it.next().getData());
		}	
		
		if (comparator != null) {
			Collections.sort(prods, comparator);
		}
	
		return prods;
	}
	

	/**
	 * Promotion documents walk the level with no level filter and test only the given filter.
	 * Every other document, including a null one, walks with the document type filter and a
	 * combined predicate; on that path filter must be non-null, because its match runs for every
	 * visited node.
	 */
	public static Iterator<ProductTreeNode> itemsIterator(ProductTreeNode currentNode, 
			ComplexDocument<?> doc, final IProductFilter filter, 
			final IProductFilter additionalFilter) {
		if (doc != null && doc.type().isPromotion()){
			return new PredicativeIterator<ProductTreeNode>(
					new LevelIterator<ProductTreeNode>(currentNode, null),
					filter);
		}
		else
		{
			final IProductFilter docItemFilter = ProductFilters.documentItemFilter(doc);
			
			IPredicate<ProductTreeNode> compositeFilter = null;
			
			// Without an additional filter a node must pass both the document item filter and
			// filter; with one, passing either the document item filter or the additional filter
			// is enough before filter is applied.
			if (additionalFilter == null)
			{
				compositeFilter = new IProductFilter()
				{
					@Override
					public boolean match(ProductTreeNode object) 
					{
						return docItemFilter.match(object) && filter.match(object);
					}
				};
			} else {
				compositeFilter = new IProductFilter()
				{
					@Override
					public boolean match(ProductTreeNode object) 
					{
						return (docItemFilter.match(object)
								|| additionalFilter.match(object))
								&& filter.match(object);
					}
				};
			}
			return new PredicativeIterator<ProductTreeNode>(
					new LevelIterator<ProductTreeNode>(currentNode, 
							ProductFilters.documentTypeFilter(doc)),
					compositeFilter);
		}
	}
	
	
	/**
	 * When the query finds no stores, one placeholder with id -1 and the same name is returned, so
	 * the list is never empty.
	 */
	public static ArrayList<StoreInfo> getStores(String storageName) {
		ArrayList<StoreInfo> result = PersistentFacade.getInstance().getCollection(
				StoreInfo.class, 
				DbOperations.getStores(storageName));
		
		if (result.size() == 0) {
			result.add(new StoreInfo(-1, storageName));
		}
		
		return result;
	}
	
	/**
	 * Tries the owner's stores, then the agent's stores, and finally one placeholder with id -1
	 * and no name. owner must be non-null.
	 */
	public static ArrayList<StoreInfo> getStores(Person owner, String storageName) {
		ArrayList<StoreInfo> result = PersistentFacade.getInstance().getCollection(
				StoreInfo.class, 
				DbOperations.getStores(owner.id()));
		
		if (result.size() == 0) {
			int agentId = Persons.getAgentId();
			result = PersistentFacade.getInstance().getCollection(
					StoreInfo.class, 
					DbOperations.getStores(agentId));
		}
		
		if (result.size() == 0) {
			result.add(new StoreInfo(-1, null));
		}
		
		return result;
	}
	
	/**
	 * The warehouse check comes first, so a moneyback order that uses warehouses gets its
	 * warehouse rather than MoneybackAmounts. Documents matching neither case get the van object
	 * loaded with key -1.
	 */
	public static Storage getStorage(ItemsDocument doc) {
		Storage result = null;
		if (doc.isWarehouseUses()) {
			result = getWarehouse(doc.getStoreId());
		} else if (doc instanceof MoneybackOrder) {
			result = new MoneybackAmounts((MoneybackOrder) doc);
		} else {
			result = PersistentFacade.getInstance().get(Van.class, -1);
		}
		
		return result;
	}
	
	public static ArrayList<String> getMainStorages()
	{
		return PersistentFacade.getInstance().getCollection(
				String.class,
				DbOperations.getMainStore()); 
	}
		
	/**
	 * Orders by sortIndex ascending, then by visible name ignoring case. For example, indexes 3
	 * and 5 give -2, so the first item sorts first; equal indexes fall through to the names.
	 */
	public static IProductComparator defaultComparator() {
		return new IProductComparator() {

			// Holds no state, so there is nothing to reset.
			@Override
			public void setUnchanged() {}
			
			@Override
			public boolean isChanged() {
				return false;
			}
			
			@Override
			public int compare(ProductTreeItem object1,
					ProductTreeItem object2) {
				int result = object1.sortIndex() - object2.sortIndex();
				if (result == 0) {
					result = object1.visibleName().compareToIgnoreCase(object2.visibleName());
				}
				return result;
			}
		};
	}
	
	/**
	 * Orders by objectId; the same instance compares equal without calling compareTo.
	 */
	public static IProductComparator entityComparator() {
		return new IProductComparator() {

			@Override
			public void setUnchanged() {}
			
			@Override
			public boolean isChanged() {
				return false;
			}
			
			@Override
			public int compare(ProductTreeItem object1,
					ProductTreeItem object2) {
				if (object1 == object2) {
					return 0;
				}
				
				return object1.objectId().compareTo(object2.objectId());
			}
		};
	}
	
	/**
	 * Matches nodes whose item objectId has a non-null recommended amount in ra.
	 */
	public static IProductFilter recommendedAmountsPredicate(final RecommendedAmounts ra) {
		return new IProductFilter() {
			@Override
			public boolean match(ProductTreeNode object) {
				return (ra.valueFor(object.getData().objectId()) != null);
			}
		};
	}
	
	/**
	 * Matches document items ordered below their recommended amount by more than the agent's
	 * allowed divergence percentage.
	 */
	public static IProductFilter recommendedAmountsDivergencePredicate(final ItemsDocument doc) {
		return new IProductFilter() {
			
			// Read once when the filter is created, so a later attribute change needs a new
			// filter. A percentage of 20 gives 0.8. A percentage of 0 gives 1.0, which switches
			// the filter off.
			private final double DEVIRGENCE = 1.0 
					- (Persons.getAgentAttributeDouble(Attributes.ID.ATTR_RECOMMENDED_DIVERGENCE) / 100);
			
			@Override
			public boolean match(ProductTreeNode node) {
				if (DEVIRGENCE != 1.0) {
					DocumentItem item = doc.getItems().getById(node.getData().id());
					if (item != null) {					
						double recomAmount = item.getRecommendedAmount();
						double amount = item.getAmount();
							
						// Zero amounts are skipped, which also avoids dividing by zero. With
						// recommended 10 and amount 7, the ratio 0.7 is below 0.8 and the node
						// matches; an amount of 9 gives 0.9 and does not match.
						if (recomAmount != 0 && amount != 0
							&& amount / recomAmount < DEVIRGENCE) {
							return true;
						}
					}
				}
				
				return false;
			}
		};
	}
	
	
	/**
	 * Matches products whose document amount exceeds what the storage holds for them. For sale
	 * actions, the action's own amounts serve as the storage.
	 */
	public static IProductFilter amountsExeededPredicate(final ItemsDocument doc) {
		final Storage store;
		
		final SaleAction action = SaleAction.cast(doc);

		if (action == null) {
			store = doc.storage();
		} else {
			store = action.amounts();
		}
		
		// Callers get null instead of a filter when no storage is available.
		if (store == null)
			return null;
		
		return new IProductFilter() {
			@Override
			public boolean match(ProductTreeNode object) {
				int productId = object.getData().id();
				DocumentItem item = doc.getItems().getById(productId);
				return (item != null 
						&& item.getAmount() > store.amount(productId));
			}
		};
	}
	
	/**
	 * Null when the order does not use trimming. Otherwise a product matches when its order item
	 * exists and trimMe(false) is true.
	 */
	public static IProductFilter itemTrimmedPredicate(final Order doc) {
		return doc.isTrimmingUses() ? new IProductFilter() {
			@Override
			public boolean match(ProductTreeNode object) {
				int productId = object.getData().id();
				DocumentItem item = doc.getItems().getById(productId);
				return item != null ? item.trimMe(false) : false;
			}
		} : null;
	}
	
	/**
	 * Like itemTrimmedPredicate but asks trimMe(true).
	 */
	public static IProductFilter itemTrimmedNotInStorePredicate(final Order doc) {
		return doc.isTrimmingUses() ? new IProductFilter() {
			@Override
			public boolean match(ProductTreeNode object) {
				int productId = object.getData().id();
				DocumentItem item = doc.getItems().getById(productId);
				return item != null ? item.trimMe(true) : false;
			}
		} : null;
	}
	
	/**
	 * Each semicolon-separated part of the agent attribute that contains $ItemLastDocAmount adds
	 * one to the limit, so two such parts give a limit of 2. With a limit of 0 nothing is loaded
	 * and null is returned.
	 */
	public static ProductLastSales getLastSales(Document doc) {
		ProductLastSales result = null;
		
		int limit = 0;
		String attr = Persons.getAgentAttributeString(Attributes.ID.ATTR_ITEMS_EXTRA_FILEDS);
		
		String[] params = attr.split(";");
		for (String p : params) {
			if (p.contains("$ItemLastDocAmount")) {
				++limit;
			}
		}
		
		if (limit > 0) {
			result = PersistentFacade.getInstance().get(ProductLastSales.class, doc);
			if (result != null) {
				result.setLimit(limit);
			}
		}
		return result;
	}

	public static Warehouse getWarehouse(int id)
	{
		return PersistentFacade.getInstance().get(Warehouse.class, id);  
	}
	
	/**
	 * Loads one warehouse per store of the given storage name; when no stores exist, the
	 * placeholder id -1 from getStores is looked up as well.
	 */
	public static List<Warehouse> getAllWarehouses(Context context, String storageName)
	{
		List<StoreInfo> stores = getStores(storageName);
		
		List<Warehouse> result = new ArrayList<Warehouse>();

		for (StoreInfo info: stores)
		{
			result.add(getWarehouse(info.id()));
		}
		
		return result;
	}
	
	public static List<ProductTreeNode> getProductNodesAll(ProductTreeNode currentNode, IProductFilter filter)
	{
		return getNodes(itemsIteratorAll(currentNode, filter));
	}

	/**
	 * Uses the single-argument LevelIterator with no document type filter and tests only filter.
	 */
	public static Iterator<ProductTreeNode> itemsIteratorAll(ProductTreeNode currentNode, final IProductFilter filter)
	{
		return new PredicativeIterator<ProductTreeNode>(
				new LevelIterator<ProductTreeNode>(currentNode),
				filter);
	}
}
