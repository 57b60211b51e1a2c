/*
 * Keeps per-object maximal amounts derived from promo sale rules and enforces them on a document's
 * items. updateAmounts rebuilds the table from how many times each rule fits the document. The
 * manager listens to the document, so every item change or removal can refresh the table and then
 * clamp or remove the other items. match and isEditable expose the table to product lists and
 * editors, and an optional Listener is told after each rebuild.
 */
package ru.pelraro.android.optimum.logic;

import android.util.SparseArray;

import java.util.Collections;
import java.util.List;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.IRule;
import ru.pelraro.android.optimum.logic.tradeconditions.PromoSaleRule;

/**
 * Класс-обработчик для предотвращения заказа акционных товаров/продаж в количестве, превышающем действующее ограничение.
 * Если посмотреть на выходную структуру, то это коллекция actionObject/maxAllowAmount.
 */
public class PromoProductsManager implements ItemsDocument.ItemsListener, IProductFilter 
{
	public interface Listener 
	{
		void onPromoProductsChanged(PromoProductsManager manager);
	}

	/**
	 * Rules loaded by create; never empty.
	 */
	private final List<PromoSaleRule> _conditions;
	/**
	 * Maximal amount per condition object id; a missing key means no limit.
	 */
	private final SparseArray<Double> _maximalAmounts;
	private ItemsDocument _doc;
	private Listener _listener;

	private PromoProductsManager(ItemsDocument doc, List<PromoSaleRule> conditions) 
	{
		_conditions = conditions;
		_doc = doc;
		_maximalAmounts = new SparseArray<Double>();
		updateAmounts(doc);
	}

	/**
	 * Each rule's object limit is multiplied by how many times the rule fits and then summed
	 * across rules. For example, a rule fitting twice with max 3 gives 6, and another rule fitting
	 * once with max 4 for the same object raises it to 10. The listener is still null during
	 * construction, so the first fill notifies nobody.
	 */
	private void updateAmounts(ItemsDocument doc) 
	{
		_maximalAmounts.clear();
		for (PromoSaleRule cond : _conditions) 
		{
			int k = cond.howManyIn(doc);
			if (k > 0) 
			{
				// дополняем структуру результатов
				for (ConditionObject obj : cond.objects()) 
				{					
					double maxValue = obj.max();
					
					double newValue = k * maxValue;
					
					Double prevValue = _maximalAmounts.get(obj.id());
					if (prevValue == null)
						prevValue = newValue;
					else
						prevValue += newValue;
					
					_maximalAmounts.put(obj.id(), prevValue);
				}
			}
		}
		
		if (_listener != null) 
		{
			_listener.onPromoProductsChanged(this);
		}
	}

	private void onItemsChanged(ItemsDocument doc, DocumentItem item) 
	{
		// An item with no table entry may have made new rules apply, so the table is rebuilt
		// before the other items are checked.
		if (amount(item.getItemId()) == null) 
		{
			updateAmounts(doc);
		}
		
		DocumentItemsCollection items = doc.getItems();
		// Walks backwards so that removing an item does not shift the positions still to be
		// visited.
		for (int i = items.size() - 1; i >= 0; --i) 
		{
			DocumentItem carItem = items.get(i);
			Double maxValue = amount(carItem.getItemId());
			if (carItem.equals(item))
				continue;
			
			// Items with a limit above zero are clamped down to it; items whose limit is zero or
			// below are dropped.
			if (isEditable(carItem.getItemId())) 
			{
				if (maxValue != null && carItem.getAmount() > maxValue) 
				{
					carItem.setAmount(maxValue);
					items.set(carItem);
				}
			} 
			else 
			{
				// The manager detaches itself around the removal, so a removal notice, if the
				// collection sends one, does not re-enter this method.
				doc.removeItemsListener(this);
				items.remove(carItem.getItemId());
				doc.addItemsListener(this);
			}
		}
	}

	/**
	 * Returns null for document types that cannot be recommended or when no promo conditions
	 * exist. Otherwise the new manager is already registered as the document's items listener.
	 */
	public static PromoProductsManager create(ItemsDocument doc) 
	{
		// проверка возможности
		if (!doc.type().canBeRecommended())
		{
			return null;
		}
		
		// просто берем все существующие акционные условия и пихаем их в менеджер
		List<PromoSaleRule> al = 
				PersistentFacade.getInstance().getCollection(
						PromoSaleRule.class, 
						DbOperations.getPromoConditions());
		
		if (al.isEmpty()) 
		{
			return null;
		}
		
		PromoProductsManager manager = new PromoProductsManager(doc, al);
		doc.addItemsListener(manager);
		return manager;
	}

	public void setListener(Listener listener) 
	{
		_listener = listener;
	}

	@Override
	public void onChange(ItemsDocument doc, DocumentItem item) 
	{
		onItemsChanged(doc, item);
	}

	@Override
	public void onRemove(ItemsDocument doc, DocumentItem item) 
	{
		onItemsChanged(doc, item);
	}

	@Override
	public void onClean(ItemsDocument doc) {}

	@Override
	public boolean match(ProductTreeNode node) 
	{
		ProductTreeItem item = node.getData();
		// Only items with dictId 1 and an entry in the table match.
		if (item.dictId() != 1)
			return false;
		
		return (amount(item.id()) != null);
	}
	
	/**
	 *  выводит, редактируемое ли количество (значения в таблице нет или оно > 0)
	 */
	public boolean isEditable(int id) 
	{
		Double value = amount(id);
		return value == null || value > 0;
	}
	
	/**	
	* @param id
	* @return возвращает значение в таблице для хранения акционных товаров
	*/
	public Double amount(int id)
	{
		return _maximalAmounts.get(id);
	}

	public List<IRule<? extends ConditionObject>> getActions() {
		return Collections
				.<IRule<? extends ConditionObject>> unmodifiableList(_conditions);
	}
}
