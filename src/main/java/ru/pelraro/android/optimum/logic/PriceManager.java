/*
 * Chooses which price lists apply to an items document and prices the document's products from the
 * selected list. The static owner strategy picks the person whose lists are loaded. getPriceLists
 * builds the candidate lists from the payment type or agent settings. setCurrentPriceList picks
 * one list, drops the cache and re-prices or removes document items. PriceList objects are loaded
 * lazily per PriceListInfo into _pricesCache and reused by the price, membership and product-tree
 * filter queries. The payment type and juridical person callbacks rebuild the candidates and keep
 * the current selection if it is still offered, else take the first list.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PriceManager  implements IProductFilter, IChangeable, Document.PropertyChangeListener, PaymentTypesManager.Listener {

	private static final String TAG = "PriceManager";
	
	/**
	 * Shared by all instances; must be set through setPriceOwnerType before any PriceManager is
	 * built, because the constructor dereferences it via getPriceLists.
	 */
	private static PriceOwner owner;
	public static void setPriceOwnerType(int mode) {
		owner = PriceOwner.toEnum(mode);
	}
	
	/**
	 * Id -1 with an empty name means no price list is selected; prices() yields an empty list for
	 * it.
	 */
	private PriceListInfo _current = new PriceListInfo(-1, "");
	
	private ArrayList<PriceListInfo> _priceLists;
	/**
	 * Loaded PriceList objects per selection: one entry for a simple list, all top-priority group
	 * lists for a summary one; cleared on every selection change.
	 */
	private Map<PriceListInfo, ArrayList<PriceList>> _pricesCache;
	private ItemsDocument _document;
	private Person _owner;
	/**
	 * Payment-type restrictions passed into the price group query; stays null until
	 * onPaymentTypesChanged runs.
	 */
	private Collection<ObjId> _restrictions;

	public PriceManager(ItemsDocument document) {
		_document = document;
		_pricesCache = new  HashMap<PriceListInfo, ArrayList<PriceList>>();
		getPriceLists();
	}
	
	private void getPriceLists() {
		
		// With no owner person the method returns early, clearing _priceLists to null and the
		// selection to "none", so callers must check for null.
		_owner = owner.getPerson(_document);
		if (_owner == null) {
			_priceLists = null;
			_current = new PriceListInfo(-1, "");
			return;
		}

		// The payment type's attribute overrides the agent-wide setting, which defaults to 0
		// (simple lists).
		PaymentType paymentType = _document.paymentType();
		AttributeValue a = paymentType != null ? paymentType
				.attributes().getFirstValue(Attributes.ID.ATTR_SUMMARY_DOC) : null;
		
		// 0 - simple price lists, 1 - summary (price group) lists, 2 - both
		int priceListType = a != null ? a.getInteger() :
			Persons.getAgentAttributeInteger(Attributes.ID.ATTR_SUMMARY_DOC, 0);
		// Any other value leaves _priceLists as it was. In mode 2 the simple and summary results
		// are concatenated, so one id can appear twice; getAllPriceLists removes such duplicates.
		switch (priceListType) {
		case 0:
			_priceLists = getSimplePriceLists(_owner);
			break;
		case 1:
			_priceLists = getSummaryPriceLists(_owner);
			break;
		case 2:
			_priceLists = getSimplePriceLists(_owner);
			_priceLists.addAll(getSummaryPriceLists(_owner));
			break;
		}
		// A selection no longer offered is reset to none, but only the field changes here; the
		// cache and document items are refreshed by the caller's setCurrentPriceList.
		if (!CollectionUtil.isExists(_priceLists, _current.id())) {
			_current = new PriceListInfo(-1, "");
		}
	}
	
	@Override
	public void onPaymentTypesChanged(PaymentTypesManager manager) {
		IPredicate<PriceListInfo> filter =  manager.getPriceListsFilter(_document.paymentType());
		_restrictions =  manager.paymentTypeRestrictions(_document.paymentType());
		getPriceLists();
		
		// Iterating backwards means remove(i) only shifts entries that were already checked.
		if (filter != null && _priceLists != null) {
			for (int i = _priceLists.size() - 1; i >=0; i--) {
				if (!filter.match(_priceLists.get(i)))
					_priceLists.remove(i);
			}
		}
		
		// Keeps the previous selection if it survived filtering, else falls back to index 0; with
		// no lists, setCurrentPriceList selects none. _restrictions was stored first, so the
		// cleared cache reloads group lists under the new restrictions.
		int idx = _priceLists != null ? CollectionUtil.indexOf(_priceLists, _current.id()) : -1;
		setCurrentPriceList( idx == -1 ? 0 : idx);
	}
	
	public double getProductPrice(int productId, PriceListInfo pi) {
		
		// Looks up pi's id among the lists loaded for the current selection, not pi's own lists,
		// so a list outside the current selection gives 0.
		PriceList pl = CollectionUtil.find(prices(), pi.id());
		return pl == null ? 0 : pl.getProductPrice(productId);
	}
	
	/**
	 * Returns the lists of the current selection that contain the product, as fresh id-and-name
	 * pairs.
	 */
	public List<PriceListInfo> getItemPriceLists(int productId) {
		ArrayList<PriceList> prices = prices();
		if (prices.isEmpty()) {
			return Collections.emptyList();
		}
		ArrayList<PriceListInfo> l = new ArrayList<PriceListInfo>(prices.size());
		for (PriceList pl : prices) {
			if (pl.isExists(productId)) {
				l.add(new PriceListInfo(pl.id(), pl.name()));
			}
		}
		return l;
	}
	
	/*
	 * calculate price for item. Method picks the first price list in which this product is found
	 */
	public double getProductPrice(int itemId) {
		
		ArrayList<PriceList> prices = prices();
		if (prices.isEmpty())
			return 0;
		
		// For a summary selection several lists may hold the product; the first one in load order
		// after priority pruning wins.
		for (PriceList priceList : prices) {
			if (priceList.isExists(itemId)) {
				return priceList.getProductPrice(itemId);
			}
		}
		return 0;
	}

	public ArrayList<PriceListInfo> getAllPriceLists() {
		// Shallow copy, so callers can edit the returned list without touching _priceLists; null
		// when _priceLists is null.
		ArrayList<PriceListInfo> clone = _priceLists != null ? (ArrayList<PriceListInfo>) _priceLists.clone() : null;
		if (clone != null) {
			List<Integer> idsAdded = new ArrayList<Integer>(_priceLists.size());
			// Keeps the first entry per id: ids 5, 7, 5 give 5, 7.
			for (Iterator<PriceListInfo> iter = clone.iterator(); iter.hasNext();) {
				PriceListInfo pli = iter.next();
				if (idsAdded.contains(pli.id())) {
					iter.remove();
				} else {
					idsAdded.add(pli.id());
				}
			}
		}
		return clone;
	}

	public boolean isItemInPriceList(int productId, PriceListInfo priceListInfo) {
		
		// Unlike the methods above, loads and caches the given list's own PriceList objects rather
		// than the current selection's.
		ArrayList<PriceList> prices = prices(priceListInfo);
		if (prices.isEmpty())
			return false;
		
		for (PriceList priceList : prices) {
			if (priceList.isExists(productId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Brings document items in line with the current selection. An item whose price list is still
	 * loaded stays as is. Otherwise it moves to the first loaded list containing it and takes that
	 * list's price as both price and cost. Items no list contains are removed after the loop, so
	 * the iterator is not disturbed.
	 */
	private DocumentItemsCollection getDocItems() {
		
		DocumentItemsCollection items = _document.getItems();
		
		if (items != null && items.size() > 0) {
			Iterator<DocumentItem> iter = items.iterator();
			List<Integer> toRemove = new ArrayList<Integer>();
			ArrayList<PriceList> prices = prices();
			while(iter.hasNext()) {
				DocumentItem item = iter.next();
				boolean found = false;
				if (prices != null) {
					if (CollectionUtil.isExists(prices, item.getPriceListId())) {
						continue;
					}
					else {
						for (PriceList priceList : prices) {
							if (priceList.isExists(item.getItemId())) {
								found = true;
								double price = priceList.getProductPrice(item.product().id());
								item.setPriceList(priceList.id(), price);
								item.setCostRoubles(price);
								items.set(item);
								break;
							}
						}
					}
				}
				if (!found)
					toRemove.add(item.getItemId());
			}
			for (Integer id : toRemove) {
				items.remove(id);
			}
		}
		return items;
	}

	/**
	 * Does nothing when no lists are available, and only logs a warning when the id is not
	 * offered, keeping the current selection.
	 */
	public void setCurrentPriceListById(int currentPriceListId) {
		if (_priceLists != null) {
			int index = CollectionUtil.indexOf(_priceLists, currentPriceListId);

			if (index != -1)
				setCurrentPriceList(index);
			else
				Logger.warn(TAG, "Price list %d could not be found",
						currentPriceListId);
		}
	}

	/**
	 * An index at or past the end, or no lists at all, selects none. The cache is cleared so the
	 * next lookup reloads under the current owner and restrictions. Items are then re-priced; with
	 * no selection prices() is empty, so every item is removed.
	 */
	public void setCurrentPriceList(int index) {
		if (_priceLists != null && index < _priceLists.size()) {
			_current = _priceLists.get(index);
		} else {
			_current = new PriceListInfo(-1, "");
		}
		_pricesCache.clear();
		getDocItems();
		_wasChanged = true;
	}

	public PriceListInfo getCurrentPriceList() {
		return _current;
	}

	public String getNamePrice() {
		return _current.name();
	}

	@Override
	public boolean match(ProductTreeNode node) {
		
		// Only nodes whose data has dictId 1, the code Product.type() returns, are tested; other
		// nodes never match. A node passes when any list of the current selection matches it.
		if (node.getData().dictId() == 1) {

			ArrayList<PriceList> priceLists = prices();
			for (PriceList priceList : priceLists) {
				if (priceList.match(node))
					return true;
			}
		}
		return false;
	}

	public boolean isEmpty() {
		return _priceLists == null || _priceLists.isEmpty();
	}

	/**
	 * Set by every setCurrentPriceList call, even when the selection is unchanged; cleared only by
	 * setUnchanged.
	 */
	private boolean _wasChanged;
	@Override
	public boolean isChanged() {
		return _wasChanged;
	}

	@Override
	public void setUnchanged() {
		_wasChanged = false;
	}

	private ArrayList<PriceList> prices() {
		return prices(_current);
	}
	
	/**
	 * On a cache miss, a summary entry loads all top-priority lists of its price group for the
	 * owner and restrictions. A simple entry loads its single list, or nothing for id -1. The
	 * result is cached even when empty.
	 */
	private ArrayList<PriceList> prices(PriceListInfo pli) {
		ArrayList<PriceList> priceLists = _pricesCache.get(pli);
		if (priceLists == null) {
			if (pli.isSummaryFlag()) {
				priceLists = getPriceGroupPriceLists(_owner, pli.id(), _restrictions);
			} else {
				priceLists = new ArrayList<PriceList>();
				if (pli.id() != -1) {
					priceLists.add(Products.getPriceList(pli.id()));
				}
			}
			_pricesCache.put(pli, priceLists);
		}
		return priceLists;
	}

	public static Person getPriceListOwner(ItemsDocument doc) {
		return owner.getPerson(doc);
	}
	
	private static ArrayList<PriceListInfo> getSimplePriceLists(Person person) {
		
		int agentId = Persons.getAgentId();
		DbOperation operation;
		// Without individual price lists a general query is used; with them, the agent-client flag
		// picks a query by client and agent or one by client alone.
		if (!Persons.getAgentAttributeBoolean(Attributes.ID.OFID_PRICELISTINDIVIDUAL)) {
			operation = DbOperations.getPriceLists();
		} else {
			if (Persons.getAgentAttributeBoolean(Attributes.ID.OFID_AGENTCLIENTPRICES)) {
				operation = DbOperations.getExpletivePriceLists(person.id(), agentId);
			} else {
				operation = DbOperations.getExcludingPriceLists(person.id());
			}
		}
		ArrayList<PriceListInfo> priceListsInfo = PersistentFacade.getInstance().getCollection(PriceListInfo.class, operation);
		
		// keep only the lists with the top priority of each price object
		Iterator<PriceListInfo> iter = priceListsInfo.iterator();
		// Relies on rows grouped by price object and ordered by falling priority. The first entry
		// of each run sets the bar and later lower ones are dropped: priorities 3, 3, 1 for one
		// object keep both 3s.
		ObjId prevId = null;
		Integer prevPrior = null;
		while (iter.hasNext()) {
			PriceListInfo entry =iter.next();
			ObjId objectId = entry.getPriceObjectId();
			if (prevId == null || !prevId.equals(objectId)) {
				prevPrior = entry.getPriority();
				prevId = objectId;
			}
			if (entry.getPriority() < prevPrior) {
				iter.remove();
			}
		}
		
		return priceListsInfo; 
	}
	
	
	private ArrayList<PriceListInfo> getSummaryPriceLists(Person person) {
		return PersistentFacade.getInstance().getCollection(PriceListInfo.class, 
		DbOperations.getSummaryPriceLists(person.id(), person.gethId()));
	}
	
	private ArrayList<PriceList> getPriceGroupPriceLists(Person person,
			int priceGroupId, Collection<ObjId> restrictions) {
		ArrayList<PriceList> priceLists = PersistentFacade.getInstance()
		.getCollection(PriceList.class, DbOperations.getPriceGroupPriceLists(person.id(),
				priceGroupId, restrictions));

		// Keeps every list that shares the highest priority: priorities 2, 5, 5 leave the two
		// lists with 5. An empty result is returned as is.
		if(priceLists.size() > 0){
			PriceList pl= Collections.max(priceLists, new Comparator<PriceList>() {
				@Override
				public int compare(PriceList lhs, PriceList rhs) {
					if (lhs.priority() == rhs.priority())
						return 0;
					return lhs.priority() < rhs.priority() ? -1 : 1;
				}
			});
			
			for (Iterator<PriceList> iterator = priceLists.iterator(); iterator.hasNext();) {
				PriceList priceList = iterator.next();
				if (priceList.priority() < pl.priority()) {
					iterator.remove();
				}
			}
		}
		return priceLists;
	}	

	/**
	 * Only juridical person changes affect prices; the other document events are ignored.
	 */
	@Override
	public void onChangeOwnFirm(Document doc, Person firm) {
	}

	@Override
	public void onChangeJuridicalPerson(Document doc, Person jurPerson) {
		// Rebuilds the candidates for the new person and keeps the current selection if still
		// offered, else picks the first list.
		if (doc instanceof ItemsDocument) {
			getPriceLists();
			int idx = _priceLists != null ? CollectionUtil.indexOf(_priceLists, _current.id()) : -1;
			setCurrentPriceList( idx == -1 ? 0 : idx);
		}
	}

	@Override
	public void onChangeState(Document doc, int state1, int state2) {
	}
	
	@Override
	public void onChangeAttribute(Document doc, AttributeKey key,
			AttributeValue value) {
	}	

	@Override
	public void onChangeComment(Document doc, String comment) {
	}

	/**
	 * Chooses whose price lists apply: the client's owner, the client, or the document's juridical
	 * person.
	 */
	private enum PriceOwner {
		Owner {
			@Override
			public Person getPerson(ItemsDocument doc) {
				return doc.getClient().getOwner();
			}
		},
		Client {
			@Override
			public Person getPerson(ItemsDocument doc) {
				return doc.getClient();
			}
		},
		LegalPerson {
			@Override
			public Person getPerson(ItemsDocument doc) {
				return doc.getJuridicalPerson();
			}
		};	 	
		
		public abstract Person getPerson(ItemsDocument doc);
		
		/**
		 * Codes 0, 1 and 2 map to Owner, Client and LegalPerson; any other code falls back to
		 * Owner.
		 */
		public static PriceOwner toEnum(int priceType) {
			
			switch (priceType) {
			case 0:
				return Owner;
			case 1:
				return Client;
			case 2:
				return LegalPerson;
			default:
				return Owner;
			}
		}
	}	
}
