package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.common.util.SparseArrayIterator;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.database.log.Logger;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DiscountAmountManager;
import ru.pelraro.android.optimum.logic.DiscountManager;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentAttachmentsCollection;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentUnitsCache;
import ru.pelraro.android.optimum.logic.FocusMarkPredicate;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.ProductGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.RecommendedAmountNodeIterator;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.common.PredicativeIterator;
import ru.pelraro.android.optimum.core.logic.MerchViewTemplateManager;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.PosmDocument;
import ru.pelraro.android.optimum.logic.document.IDocumentItemsEditor;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.infostring.IStorage;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.recommended.AllocationConstraints;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Value;
import ru.pelraro.android.optimum.logic.tree.INode;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Класс, хранящий данные табличной части документа, а также логику доступа к ним и их изменения.
 * <p/>
 * Класс позволяет иметь общую логику доступа к данным содержимого документа.
 * <p/>
 * - Управление контекстом документа.
 * Хранение данных, логики загрузки и взаимодействия с объектом {@link ComplexDocument}
 */
public abstract class DocumentContentData extends InitableImpl implements RecommendedAmounts.CalculationListener, DiscountAmountManager.Listener
{
	/**
	 * Интерфейс для реализации наблюдателей за объектом DocumentContentData
	 */
	public interface DataChangeListener
	{
        /**
         * Уведомление о том что нужно обновить отображение
         */
        void updateVisibleViews();

		/**
		 * Уведомление о том что нужно обновить изображения строк
		 *
		 * @param items массив изменённых строк.
		 */
		void updateVisibleViews(ProductTreeItem... items);

		/**
		 * Изменено авто бонусное количество товара.
		 *
		 * @param changedItems список измененных элементов документа
		 */
		void onDiscountAmountChanged(List<DocumentItem> changedItems);
	}

	/**
	 * Класс для определения диапазона скидки на весь документ.
	 */
	public class DiscountRange
	{
		public double def;
		public double max;
		public double min;

		/**
		 * Конструктор
		 *
		 * @param min минимальная скидка
		 * @param max максимальная скидка
		 * @param def скидка по умолчанию
		 */
		DiscountRange(double min, double max, double def)
		{
			this.min = min;
			this.max = max;
			this.def = def;
		}
	}

	protected Context _context;

    private DataChangeListener             _listener;
    private Handler                        _handler;

    protected IEditableColumn _choosenColumn;
    /**
     * Товар, на котором можно вызвать контекстное меню
     */
    protected ProductTreeItem _contextMenuItem;
    /**
     * Внутренний объект.
     * Контекст табличной части.
     */
    protected DocumentContentManager _contentManager;
    /**
     * Выбранная строка
     */
    protected ProductTreeItem       _choosenProductItem;

    private boolean _itemsWasLimited = false;
    private boolean _pointsWasLimited = false;
    private boolean _showAutoNoData = true;
    private boolean _isReadOnly = false;
    private DiscountRange _currDiscountRange;
    private SparseArray<Value> _cacheItemValue = new SparseArray<Value>();

	/**
	 * Конструктор
	 *
	 * @param context  контекст
	 * @param listener получатель событий
	 */
	public DocumentContentData(Context context, DataChangeListener listener)
    {
        _context = context;
        _listener = listener;
        _contentManager = new DocumentContentManager(_context);
        _handler = new Handler();
    }

	@Override
    public void init(Bundle arguments)
    {
	    _itemsWasLimited = false;
	    _pointsWasLimited = false;
	    _isReadOnly = _contentManager.isReadOnly();

	    // Recommended-amount calculation only starts when the product list is non-empty. Its
	    // callback onCalculate may clear and refill the document lines.
	    if (getDocument().isItemsDocument())
	    {
		    if (!_contentManager.getProductsList().getProducts().isEmpty())
		    {
			    RecommendedAmounts recAmounts = _contentManager.getRecommendedAmounts();
			    if (recAmounts != null)
			    {
				    recAmounts.setCalculationListener(this);
				    recAmounts.calculate();
			    }
		    }

		    ItemsDocument doc = (ItemsDocument) getDocument();
            // Listeners and amount limiting apply only to editable documents, because they modify
            // the document on open.
            if (!isReadOnly())
            {
	            DiscountAmountManager daManager = doc.getDiscountAmountManager();
	            if (daManager != null)
	            {
		            daManager.setListener(this);
	            }
            }

            //Проверка ограничений количества введённых товаров
            if (!isReadOnly())
            {
                _itemsWasLimited = checkAmountLimitForInputtedItems();
            }
	    }
	    // Removing values for points outside the route only applies to editable merchandising
	    // where points act as items.
	    if (!isReadOnly() && getDocument().isMerchandising()
		    && getDocument().type().isPointAsItems())
	    {
		    //Удаление значений для точек, отсутствующих в маршруте
		    _pointsWasLimited = checkPointsExistsForInputtedValues();
	    }
	    // Runs last, after limits and point removal, so autosubstitution sees the corrected
	    // content.
	    recalculateAutosubstitutions();
    }

	/**
	 * Возвращает активную строку в табличной части.
	 *
	 * @return {@link ProductTreeItem}
	 */
	public ProductTreeItem getChoosenProductItem()
    {
        return _choosenProductItem;
    }

	/**
	 * Возвращает активную колонку в табличной части.
	 *
	 * @return {@link IEditableColumn}
	 */
	public IEditableColumn getChoosenColumn()
    {
        return _choosenColumn;
    }

	/**
	 * Проверяет, является ли переданная строка в табличной части активной
	 *
	 * @param rowItem проверяемая строка
	 * @return true, если это так
	 */
	public boolean isChoosenRow(ProductTreeItem rowItem)
    {
        // Both must be non-null. Comparison uses equals, not identity.
        if(_choosenProductItem != null && rowItem != null){
            return rowItem.equals(_choosenProductItem);
        }else{
            return false;
        }
    }

	/**
	 * Проверяет, является ли переданный столбец в табличной части активным
	 *
	 * @param rowItem проверяемая строка
	 * @param field проверяемый редактор
	 * @return true если это так
	 */
	public boolean isChoosenEditor(ProductTreeItem rowItem, IField field)
    {
		if(_choosenProductItem != null &&  _choosenColumn != null && rowItem != null && field != null)
		{
			return rowItem.equals(_choosenProductItem)&&field.column().equals(_choosenColumn);
		}
		else
		{
			return false;
		}
    }

	/**
	 * Изменяет активный редактор
	 *
	 * @param productTreeItem товар для активного редактора
	 * @param column          активный редактор на строке товара
	 */
	public void setChoosenEditor(ProductTreeItem productTreeItem, IEditableColumn column)
    {
        this._choosenProductItem = productTreeItem;
        this._choosenColumn = column;
    }

	/**
	 * Устанавливает товар, для которого будет вызвано контекстное меню
	 *
	 * @param productTreeItem товар для контекстного меню
	 */
	public void setContextMenuItem(ProductTreeItem productTreeItem)
    {
        this._contextMenuItem = productTreeItem;
    }

	/**
	 * Возвращает товар, для которого вызвано контекстное меню
	 *
	 * @return {@link ProductTreeItem} товар контекстного меню
	 */
	public ProductTreeItem getContextMenuItem()
    {
        return this._contextMenuItem;
    }

	/**
	 * Проверяет, есть ли у данного товара изображения
	 *
	 * @param productTreeItem товар для проверки
	 * @return true, если есть
	 */
	public boolean isItemHasPresentation(ProductTreeItem productTreeItem)
    {
        ObjectImagesCollection imges = productTreeItem.getImages();
        return imges != null && imges.size() > 0 ;
    }

	/**
	 * Проверяет, есть ли исторические данные мерчандайзинга
	 *
	 * @return true если есть
	 */
	public boolean isHistoryValuesExists()
    {
	    return this._contentManager.getHistoryMerch() != null;
    }

	/**
	 * Возвращает информацию о товаре
	 *
	 * @param productTreeItem товар
	 * @return {@link ProductContentInfo}
	 */
	public ProductContentInfo getProductContentInfo(ProductTreeItem productTreeItem)
    {
        return _contentManager.getProductContentInfo(productTreeItem);
    }

	public ProductContentInfo getProductContentInfo(ProductTreeItem productTreeItem, boolean removeNotEditableColumn)
	{
		return _contentManager.getProductContentInfo(productTreeItem, removeNotEditableColumn);
	}

	/**
	 * Data may be shown only after it was initialised.
	 */
	public boolean isActive()
	{
		return isInitialized();
	}

	public boolean isFieldReadOnly(int columnId)
	{
		return _contentManager.isFieldReadOnly(columnId);
	}

	private MerchViewTemplateManager _merchViewTemplate;

	/**
	 * Colour templates, images and required columns of the rows; built on first use.
	 */
	public synchronized MerchViewTemplateManager getMerchViewTemplate()
	{
		if (_merchViewTemplate == null && getDocument() != null)
			_merchViewTemplate = new MerchViewTemplateManager(getDocument(), getEditableColumns(), _contentManager.getReadOnlyFields());
		return _merchViewTemplate;
	}

	/**
	 * Возвращает описаний колонок табличной части
	 *
	 * @return {@link IEditableColumn}
	 */
	public IEditableColumn[] getEditableColumns()
    {
        return _contentManager.getEditableColumns();
    }

	/**
	 * Передаёт введённое значение
	 *
	 * @param productTreeItem строка табличной части
	 * @param column          редактор на строке табличной части
	 * @param value           введённое значение
	 * @return значение валидно или нет
	 */
	/**
	 * Sets the value of the editable column with the given attribute id; false if there is none.
	 */
	public boolean setValue(ProductTreeItem productTreeItem, int columnId, Bundle value)
	{
		for (IEditableColumn column : getEditableColumns())
			if (column.id() == columnId)
				return setValue(productTreeItem, column, value);
		return false;
	}

	public boolean setValue(ProductTreeItem productTreeItem, IEditableColumn column, Bundle value)
    {
		workaroundForWorksheet(productTreeItem);
        return this._contentManager.setValue(productTreeItem, column, value);
    }

	/**
	 * Для рабочего листа заранее запрашивает информацию о товаре
	 *
	 * @param productTreeItem товар
	 */
	public void workaroundForWorksheet(ProductTreeItem productTreeItem)
	{
		if (isWorksheetDocument())
		{
			getProductContentInfo(productTreeItem);
		}
	}

	/**
	 * Возвращает редактируемый документ.
	 *
	 * @return {@link ComplexDocument}
	 */
	protected ComplexDocument<?> getDocument()
    {
        return _contentManager.getDocument();
    }

	/**
	 * Проверяет, является ли документ рабочим листом мерчандайзинга.
	 *
	 * @return true, если является
	 */
	public final boolean isWorksheetDocument()
    {
	    return getDocument().type().isMerchandisingWorksheet();
    }

	public boolean canCreateEvent()
	{
		return isMerchandising() && !getDocument().type().isAgentRelated() && Services.getTabsManager().isTabVisible(TabType.Events);
	}

	/**
	 * Возвращает клиента, который открыт в данном момент
	 *
	 * @return {@link Person}
	 */
	public DocumentContentManager getDocumentContentManager()
	{
		return _contentManager;
	}

	public Person getDocumentClient()
	{
		return getDocument().getClient();
	}

	/**
	 * Проверяет, является ли документ товарным документом.
	 *
	 * @return true, если является
	 */
	public boolean isItemsDocument()
    {
        return _contentManager.isItemsDocument();
    }

	/**
	 * Проверяет, является ли вышестоящий документ документом мерчандайзинга.
	 *
	 * @return true, если документом
	 */
	public boolean isMerchandising()
    {
        return _contentManager.isMerchandising();
    }

	public boolean isPosmDocument(){
		return getDocument() instanceof PosmDocument;
	}

	/**
	 * Проверяет, открыт ли документ только для чтения
	 */
	public boolean isReadOnly()
    {
        return _isReadOnly;
    }

	/**
	 * Проверяет, стоит ли ограничить количество выбранного товара
	 *
	 * @param productTreeItem выбранный товар
	 * @return null, если ограничений нет и строку с сообщением, если ограничения есть
	 *         и количество нужно скорректировать.
	 */
	public String limitAmount(ProductTreeItem productTreeItem)
    {
        return _contentManager.limitAmount(productTreeItem);
    }

	/**
	 * Устанавливает текущий список товаров для документа
	 *
	 * @param prList      основной список товаров
	 * @param notEmptyPr  список товаров, если табличная часть документа не пуста
	 * @param treeContent текущий список товаров с учетом основого и выбранного товара.
	 */
	public void setProductList(IProductsList prList, IProductsList notEmptyPr, List<ProductTreeItem> treeContent)
    {
        _contentManager.setProductList(prList, notEmptyPr, treeContent);
    }

	/**
	 * Возвращает список всех товаров, который должны отображаться
	 *
	 * @return список всех товаров
	 */
	public List<ProductTreeItem> getList()
    {
        return _contentManager.getProducts();
    }

	/**
	 * Устанавливает провайдер графических атрибутов
	 *
	 * @param predProvider провайдер графических атрибутов
	 */
	public void setPredicateProvider(ProductGraphicalAttributesProvider.PredicateProvider predProvider)
    {
        _contentManager.setPredicateProvider(predProvider);
    }

	/**
	 * Возвращает хранилище значений для справочной информации о документе
	 *
	 * @param productContentInfo строка табличной чати
	 * @param column             редактируемая колонка
	 * @return {@link IStorage}
	 */
	public IStorage getDocumentInfoStorage(ProductContentInfo productContentInfo, IEditableColumn column)
    {
        return _contentManager.getDocumentInfoStorage(productContentInfo, column);
    }

	/**
	 * Проверяет, должно ли отображаться контекстное меню для распределения рекомендумых товаров
	 *
	 * @return true, если должно
	 */
	public boolean showAssignRecommendedMenuItem()
    {
		return _contentManager.getRecommendedAmounts() != null && !isReadOnly();
    }

	public boolean isUsingDiscount()
	{
		ComplexDocument<?> doc = getDocument();
		return doc instanceof ItemsDocument && ((ItemsDocument) doc).getDiscountManager() != null;
	}

	/**
	 * Проверяет, должно ли отображаться контекстное меню для просмотра диапазона скидок
	 *
	 * @return true, если должно
	 */
	public boolean isShowingDiscountMenuItem()
	{
		DocumentItemsCollection items = _contentManager.getDocumentItems();
		ComplexDocument<?> doc = getDocument();

		if (!isUsingDiscount() || items == null)
			return false;

		DiscountManager manager = ((ItemsDocument) doc).getDiscountManager();

		for (DocumentItem item : items)
		{
			Value value = manager.calcDiscountCost(item);
			// The menu only appears if some line has a non-empty discount range with a non-zero
			// maximum.
			if (value != null && value.min() < value.max() && value.max() != 0)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Очищает состояние документа от введёных значений
	 */
	public void clearDocument()
    {
        _contentManager.cleanDocument();
    }

	/**
	 * Распределяет рекомендумое количество
	 */
	public void assignRecommendedAmounts()
    {
        Iterator<Map.Entry<ObjId, Double>> iter = _contentManager.getRecommendedAmounts().iterator();
        assignRecommendedAmounts(iter);
    }

	/**
	 * Распределяет рекомендумое количество
	 *
	 * @param iter итератор по коллекции рекомендумого количества
	 * @return true, если изменилось количество позиций документа
	 */
	private boolean assignRecommendedAmounts(Iterator<Map.Entry<ObjId, Double>> iter)
	{
		DocumentItemsCollection items = this._contentManager.getDocumentItems();
		ProductsTree tree = this._contentManager.getProductsTree();
		IDocumentItemsEditor editor = this._contentManager.getEditor();
		int beg = items.size();
		while (iter.hasNext())
		{
			Map.Entry<ObjId, Double> entry = iter.next();
			ProductTreeNode node = tree.find(entry.getKey());
			DocumentItem item = null;
			if (node != null)
			{
				if (node != null)
				{
					item = editor.create(node.getData());
				}
			}
			if (item != null)
			{
				// A null amount means the product is removed from the document rather than set.
				boolean removeItem = (entry.getValue() == null);
				if (removeItem)
				{
					items.remove(item.getItemId());
				}
				else
				{
					// Amount, ordered amount and recommended amount all receive the same value.
					item.setAmount(entry.getValue());
					item.setOrderedAmount(entry.getValue());
					item.setRecommendedAmount(entry.getValue());
					items.set(item);
					// при расчете рекомендумых объемов выполнить также ограничение количества
					this._contentManager.limitAmount(node.getData());
				}
			}
		}
		// Reports a change only when the line count differs, so replacing amounts on existing
		// lines returns false.
		return beg != items.size();
	}

	/**
	 * Возвращает диспетчер прайс-лист данного документа
	 *
	 * @return {@link PriceManager}
	 */
	public PriceManager getPriceListManager()
	{
		if (getDocument() instanceof ItemsDocument)
			return ((ItemsDocument) getDocument()).getPriceListManager();
		return null;
	}

	/**
	 * Проверяет, используется ли для данного документа прайс-лист для позиций документа,
	 * или один общий для всего документа?
	 *
	 * @return true если используется для позиций документа
	 */
	public boolean isPriceListForItemUses()
	{
		PriceManager manager = getPriceListManager();
		if (manager != null)
		{
			// The summary flag of the current price list decides this. A document without a price
			// manager reports false.
			return manager.getCurrentPriceList().isSummaryFlag();
		}
		return false;
	}

	/**
	 * Проверяет, заполнена ли строка в табличной части
	 *
	 * @param productTreeItem строка табличной части
	 * @return true если заполнена
	 */
	public boolean isDocItemExistAndNotEmpty(ProductTreeItem productTreeItem)
	{
		DocumentItemsCollection docItems = _contentManager.getDocumentItems();
		if (docItems == null)
		{
			return false;
		}
		// productTreeItem.id() is used as the key, so the item must be a product line.
		return docItems.contains(productTreeItem.id()) && docItems.getById(productTreeItem.id()).getAmount() > 0;
	}

	/**
	 * Возвращает кэш пересчётных коэффицентов данного документа
	 *
	 * @return {@link DocumentUnitsCache}
	 */
	public DocumentUnitsCache getUnitsCache()
    {
	    return getDocument().getUnitsCache();
    }

	/**
	 * Возвращает позицию документа по ИД
	 *
	 * @param itemId ИД
	 * @return {@link DocumentItem}
	 */
	public DocumentItem getDocumentItem(int itemId)
	{
		return _contentManager.getDocumentItems().getById(itemId);
	}

	/**
	 * Возвращает диапазон скидок на весь документ
	 *
	 * @return {@link DiscountRange}
	 */
	public DiscountRange getDiscountRange()
	{
		if (!isUsingDiscount())
			return null;

		ItemsDocument doc = (ItemsDocument) getDocument();
		DiscountManager discountManager = doc.getDiscountManager();
		double totalSum = 0, totalCost = 0, totalCostRoubles = 0, min = 0, max = 0;

		for (DocumentItem item : _contentManager.getDocumentItems())
		{
			Value v = discountManager.calcDiscountCost(item);

			if (v == null)
				continue;

			totalCostRoubles += item.getCostRoubles() * item.getAmount();
			totalSum += item.getSum();
			// Per-item discount limits are cached for setDocumentDiscount. append skips ordering
			// checks, and entries from earlier calls are never cleared, so items dropped from the
			// range keep their old values.
			_cacheItemValue.append(item.getItemId(), v);
			totalCost += item.getCost() * item.getAmount();
			min += (item.getCost() - v.min()) * item.getAmount();
			max += (item.getCost() - v.max()) * item.getAmount();
		}

		// Bounds are percent discounts relative to the full cost: cost total 200 with v.min() 20
		// per unit and amount 1 gives min 180, so 100 - 90 = 10 percent. An empty or zero-cost
		// document gives 0 for both bounds.
		double realTotalMin = totalCost == 0? 0 : 100d - (min * 100d / totalCost);
		double realTotalMax = totalCost == 0? 0 : 100d - (max * 100d / totalCost);

		// Default discount is the percent cut from the list sum to the current cost in roubles:
		// sum 200, costRoubles total 150 gives 100 - 150 / 2 = 25. A zero totalSum gives a
		// division by zero and a non-finite default.
		return new DiscountRange(realTotalMin, realTotalMax, 100 - totalCostRoubles / (totalSum / 100));
	}

	/**
	 * Сохраняет скидку на весь документ
	 *
	 * @param perc скидка
	 * @param def  применить скидку по умолчанию
	 */
	public void setDocumentDiscount(double perc, boolean def)
	{
		DocumentItemsCollection items = _contentManager.getDocumentItems();
		boolean isOutOfRange = false;

		for (DocumentItem item : items)
		{
			Value value = _cacheItemValue.get(item.getItemId());

			if (value == null)
				continue;

			// One item rejecting the percent switches all items to proportional mapping, not just
			// that item.
			if (perc < value.min() || perc > value.max())
			{
				isOutOfRange = true;
				break;
			}
		}

		// The document range is computed once and reused. It also fills _cacheItemValue, which the
		// first loop above reads before this point.
		if (_currDiscountRange == null)
		{
			_currDiscountRange = getDiscountRange();
		}

		for (DocumentItem item : items)
		{
			Value value = _cacheItemValue.get(item.getItemId());
			double discount;

			if (value == null)
				continue;

			discount = item.getCost();

			// def applies the maximum per-item discount and ignores perc.
			if (def)
				discount -= value.max();
			else
				if (!isOutOfRange)
				{
					// Every item is within its own limits here, so the same percent is applied to
					// each cost: cost 100 and perc 15 give 85.
					discount *= 1 - perc / 100d;
				}
				else
				{
					// Out of range, the percent is mapped linearly from the document range onto
					// the item's own min..max. Perc at the document min gives value.min(), and at
					// the document max gives value.max(). Equal document bounds divide by zero.
					discount -= value.min() +
						((perc - _currDiscountRange.min) * (value.max() - value.min()) /
							(_currDiscountRange.max - _currDiscountRange.min));
				}

			item.setCostRoubles(discount);
		}
	}

	/**
	 * Возвращает значение для выбранного товара
	 *
	 * @return значение для выбранного товара
	 */
	public String getValueForChoosenItem()
	{
		String result = null;

		ProductContentInfo productContentInfo = getProductContentInfo(getChoosenProductItem());

		for (IField field : productContentInfo.getFields())
		{
			// The last matching field wins. It needs a chosen row and column set, or this throws.
			if (field.column().id() == getChoosenColumn().id())
			{
				result = field.toString();
			}
		}

		return result;
	}

	@Override
	public AllocationConstraints onQueryConstraints()
	{
		ItemsDocument doc = (ItemsDocument) getDocument();

		PriceManager priceManager = doc.getPriceListManager();
		return new AllocationConstraints(_contentManager.getProductsTree()
			, _contentManager.getStorage(), priceManager);
	}

	@Override
	public void onCalculate(ObjId itemId)
	{
		ItemsDocument doc = (ItemsDocument) getDocument();

		if (doc.isRecommended())
		{
			// A restored document keeps its saved lines on the first calculation. The flag is then
			// cleared so later calculations do apply.
			if (!doc.isRestored())
			{
				if (itemId == null)
				{
					// A full recalculation (null id) wipes all lines before assigning, limited to
					// focus-marked products when a predicate exists.
					this._contentManager.getDocumentItems().clear();
					assignRecommendedAmounts(getRecommendedAmountsIterator(null));
				}
				else
				{
					Collection<ProductTreeItem> items = getRecommendedItems(itemId);
					if (items != null)
					{
						assignRecommendedAmounts(getRecommendedAmountsIterator(items));
					}
				}
			}
			doc.setRestored(false);
		}
		else if (itemId != null)
		{
			// For documents without recommendations, the result is discarded. Only the filter
			// traversal runs.
			getRecommendedItems(itemId);
		}

		if (_listener != null)
		{
			_listener.updateVisibleViews();
		}
	}

	/**
	 * Возвращает товары узла дерева, подходящие под фильтр документа
	 *
	 * @param itemId ИД узла
	 * @return товар или дочерние товары узла, либо null
	 */
	private Collection<ProductTreeItem> getRecommendedItems(ObjId itemId)
	{
		ProductsTree tree = _contentManager.getProductsTree();
		ProductTreeNode node = tree.find(itemId);
		IDocumentItemsEditor editor = _contentManager.getEditor();
		Collection<ProductTreeItem> items = null;
		if (node != null)
		{
			if (editor.documentFilter().match(node))
			{
				int dictType = node.getData().dictId();
				// Dictionary 1 is a single product and is returned alone. Other nodes yield their
				// direct children that match the filter, or null if none match.
				if (dictType == 1)
				{
					items = Arrays.asList(node.getData());
				}
				else
				{
					int cnt = node.getNumberOfChildren();
					if (cnt > 0)
					{
						for (INode<ProductTreeItem> child : node.getChildren())
						{
							ProductTreeNode treeNode = (ProductTreeNode) child;
							if (editor.documentFilter().match(treeNode))
							{
								if (items == null)
								{
									items = new HashSet<ProductTreeItem>(cnt);
								}
								items.add(treeNode.getData());
							}
						}
					}
				}
			}
		}

		return items;
	}

    /**
     * Получает итератор по коллекции рекомендумого количества
     * заданных в конкретном узле!
     * @param items элемент для которого запрашивается итератор
     * @return итератор
     */
	private Iterator<Map.Entry<ObjId, Double>> getRecommendedAmountsIterator(Collection<ProductTreeItem> items)
	{
		RecommendedAmounts recommendedAmounts = this._contentManager.getRecommendedAmounts();
		Iterator<Map.Entry<ObjId, Double>> iter;
		if (items == null)
		{
			IPredicate pred = FocusMarkPredicate.create(this._contentManager.getProductsTree());
			if (pred == null)
			{
				iter = recommendedAmounts.iterator();
			}
			else
			{
				iter = new PredicativeIterator<Map.Entry<ObjId, Double>>(recommendedAmounts.iterator(), pred);
			}
		}
		else
		{
			iter = new RecommendedAmountNodeIterator(recommendedAmounts, items);
		}
		return iter;
	}

	@Override
	public void onBonusAmountChanged(SparseArray<Double> data)
	{
		List<DocumentItem> items = new ArrayList<DocumentItem>();
		DocumentItemsCollection documentItems = _contentManager.getDocumentItems();
		for (DocumentItem item : documentItems)
		{
			// A null map or a missing entry resets the bonus amount to 0, so items no longer
			// granted a bonus lose it.
			Double amount = data == null ? null : data.get(item.getItemId());
			if (item.setDiscountAmount(amount == null ? 0 : amount))
			{
				items.add(item);
			}
			// Lines left with zero amount after the bonus update are dropped from the document.
			if (item.getAmount() == 0)
				documentItems.remove(item.getItemId());
			// Ids already present in the document are removed from data, so the loop below only
			// creates lines for bonus-only products. This mutates the caller's array.
			if (data != null)
				data.remove(item.getItemId());
		}
		ProductsTree productsTree = _contentManager.getProductsTree();
		IDocumentItemsEditor editor = _contentManager.getEditor();
		if (data != null && data.size() > 0)
		{
			for(Iterator<Map.Entry<Integer, Double>> iter = new SparseArrayIterator<Double>(data); iter.hasNext();)
			{
				Map.Entry<Integer, Double> entry = iter.next();
				// Keys are item ids. Only nodes of dictionary 1 are looked up, and ids missing
				// from the tree are ignored.
				ProductTreeNode n = productsTree.find(new ObjId(1, entry.getKey()));
				ProductTreeItem prod = n == null ? null : n.getData();
				if (prod != null)
				{
					DocumentItem item = editor.create(prod);
					documentItems.set(item);
					if (item.setDiscountAmount(entry.getValue()))
					{
						items.add(item);
					}
				}
			}
		}
		// Called unconditionally, so _listener must be non-null here, unlike onCalculate, which
		// checks it.
		this._listener.onDiscountAmountChanged(items);
	}

	/**
	 * Сравнивает количество товара с выставленным ограничением
	 *
	 * @return true - если товары из документа не соответствуют требованиям по кол-ву
	 */
    private boolean checkAmountLimitForInputtedItems()
    {
	    boolean wasLimitedDocument = false;
	    ItemsDocument doc = (ItemsDocument) getDocument();
	    DocumentItemsCollection items = doc.getItems();
	    ArrayList<Integer> itemPositions = items.getKeys();
	    // Walked from the last key backwards. limitAmount may change items while the loop runs,
	    // and the keys were snapshotted before it.
	    for (ListIterator<Integer> iter = itemPositions.listIterator(itemPositions.size()); iter.hasPrevious();)
	    {
		    DocumentItem docItem = items.getById(iter.previous());
		    ObjId id = new ObjId(1, docItem.getItemId());
		    ProductTreeNode node = this._contentManager.getProductsTree().find(id);
		    if (node != null)
		    {
			    String errorMessage = this._contentManager.limitAmount(node.getData());
			    boolean wasAmountLimited = errorMessage != null;
			    wasLimitedDocument |= wasAmountLimited;
		    }
	    }
	    return wasLimitedDocument;
    }

	/**
	 * Удаляет введённые значения для точек, отсутствующих в маршруте клиента на дату документа
	 *
	 * @return true если были удаления
	 */
	private boolean checkPointsExistsForInputtedValues()
	{
		Merchandising doc = (Merchandising) getDocument();
		DocumentAttributes attributes = doc.getAttributes();
		boolean wasDeleted = false;
		// Without attribute 1933 nothing is removed. With it, a missing route on that date removes
		// every entry.
		if (attributes.contains(Attributes.ID.ATTR_DOC_WITH_ROUTE_DATE))
		{
			AttributeValue pointAttribute = attributes.getActualValue(Attributes.ID.ATTR_DOC_WITH_ROUTE_DATE);
			Route userRoute = Routes.getRouteAtDate(pointAttribute.getDate(), doc.getClient().id());
			MerchendisingItemsCollection items = doc.getItems();
			List<ObjAttributeKey> removedList = new ArrayList<ObjAttributeKey>();
			// Keys are collected first and removed afterwards, so the collection is not changed
			// during iteration.
			for (Map.Entry<ObjAttributeKey, AttributeValue> entry : items)
			{
				ObjAttributeKey key = entry.getKey();
				if (userRoute != null && userRoute.getPoints().isExists(key.getObjId().getId()))
					continue;

				wasDeleted = true;
				removedList.add(key);
			}
			for (ObjAttributeKey key : removedList)
			{
				items.remove(key);
			}
		}

		return wasDeleted;
	}

	/**
	 * Проверяет, потребуется ли ограничить (изменить ранее введенное)количество товара,
	 * затем уведомляет пользователя.
	 *
	 * @return true - если у хотя бы одного товара из документа было изменено количество.
	 */
	public boolean isAmountLimitForInputtedItems()
    {
        return _itemsWasLimited;
    }

	/**
	 * Проверяет, были ли удалены введенные точки при открытии документа
	 *
	 * @return true - если хотя бы одна точка была удалена
	 */
	public boolean isPointsExistsForInputtedValues()
	{
		return _pointsWasLimited;
	}

	/**
	 * Копирует данные документа из предыдущего.
	 *
	 * @return true - если хотя бы один элемент был скопирован
	 */
	public boolean copyDocumentContentFromPrevious()
	{
		ComplexDocument<?> doc = getDocument();
		int clientId = doc.getClient().id();
		Document previous = Documents.getPreviousDocument(clientId, doc.getType());
		int count = 0;
		if (previous != null)
		{
			ProductsTree tree = this._contentManager.getProductsTree();
			List<ProductTreeItem> items = _contentManager.getProductsListFull().getProducts();
			if (doc instanceof ItemsDocument)
			{
				ItemsDocument source = (ItemsDocument) previous;
				ItemsDocument dest = (ItemsDocument) doc;
				DocumentItemsCollection oldItems = source.getItems();
				DocumentItemsCollection newItems = dest.getItems();
				IDocumentItemsEditor editor = _contentManager.getEditor();
				for (DocumentItem oldItem : oldItems)
				{
					DocumentItem newItem = newItems.getById(oldItem.getItemId());
					// Only lines that are absent or zero in the current document are copied.
					// Filled lines are kept as they are.
					if (newItem == null || newItem.getAmount() == 0)
					{
						ProductTreeNode node = tree.find(new ObjId(1, oldItem.getItemId()));
						// Products must still be in the full list. An id missing from the tree is
						// skipped.
						if(node != null && items.contains(node.getData())){
							DocumentItem item = editor.create(node.getData());
							item.setAmount(oldItem.getAmount());
							item.setOrderedAmount(oldItem.getOrderedAmount());
							newItems.set(item);
							count++;
						}
					}
				}
			}
			else if (doc instanceof Merchandising)
			{
				Merchandising dest = (Merchandising) doc;
				Merchandising source = (Merchandising) previous;
				MerchendisingItemsCollection oldItems = source.getItems();
				MerchendisingItemsCollection newItems = dest.getItems();
				Iterator<IAttributesCollection.Item<ObjAttributeKey>> iter = oldItems.entries();
				SparseArray<Attribute> cache = new SparseArray<Attribute>();
				while (iter.hasNext())
				{
					IAttributesCollection.Item<ObjAttributeKey> entry = iter.next();
					ObjAttributeKey key = entry.key();
					AttributeValue newValue = entry.value();
					AttributeValue value = newItems.getFirstValue(key.getAttrId(), key.getObjId());
					ProductTreeNode node = tree.find(key.getObjId());
					if (value == null && node != null && items.contains(node.getData()))
					{
						Attribute attr = cache.get(key.getAttrId());
						if (attr == null)
						{
							attr = Attribute.create(key.getAttrId());
							if (attr != null)
							{
								cache.put(key.getAttrId(), attr);
							}
							else
							{
								continue;
							}
						}
						// атрибут-вложения: копируются файлы вложений
						if (attr.getType() == 14)
						{
							String[] ids = newValue.getText().split(",");
							if (ids == null || ids.length == 0)
								continue;

							DocumentAttachmentsCollection attachments = source.getAttachments();
							StringBuilder builder = new StringBuilder();
							DocumentAttachment attachment;
							int itemId = 0;

							for(String id : ids)
							{
								String fileName = copyAttachment(attachments.get(Convert.toInteger(id)));
								if (fileName != null)
								{
									attachment = dest.addAttachment(fileName, attr.id());
									builder.append(attachment.getItemID()).append(',');
									if (itemId <= 0)
									{
										itemId = attachment.getItemID();
									}
								}
							}

							// If no file could be copied, the attribute is skipped entirely rather
							// than copied with stale ids.
							if (builder.length() <= 0)
								continue;

							key.setDefaultValue(itemId);
							// Drops the trailing comma added after each id.
							newValue.setText(builder.substring(0, builder.length() - 1));
						}
						newItems.setValue(key, newValue);
						count++;
					}
				}
			}

			Logger.info(getClass().getSimpleName(), "Copy data from previous doc ("
				+ previous.getId() + "): " + count + " items");

			return count > 0;
		}
		return false;
	}

	/**
	 * Скопировать приложение под новым именем
	 *
	 * @return полный путь к созданному файлу
	 */
	private String copyAttachment(DocumentAttachment attachment)
	{
		if (attachment == null)
			return null;

		File file = new File(attachment.getFullFileName());

		if (!file.exists())
			return null;

		File oldFile = file;
		int pos;
		String fileName = file.getName();
		String newName;

		// The extension is stripped only when the dot is not the first character, so hidden-style
		// names keep their full name.
		if ((pos = fileName.lastIndexOf('.')) > 0)
			fileName = fileName.substring(0, pos);

		// имя вида "name (N)" получает следующий номер, иначе добавляется " (2)"
		if (fileName.endsWith(")") && (pos = fileName.indexOf("(")) >= 0)
		{
			// An unparsable number falls back to 1, giving "(2)": "photo (3).jpg" becomes "photo
			// (4).jpg" and "photo.jpg" becomes "photo (2).jpg". An existing target name is not
			// checked.
			int iNum = Convert.toInteger(fileName.substring(pos + 1, fileName.length() - 1), 1);
			newName = fileName.substring(0, pos + 1) + (iNum + 1) + ")";
		}
		else
			newName = null;

		if (newName == null)
			newName = fileName + " (2)";

		fileName = new File(oldFile.getParent(), newName + "."
			+ FileUtils.getExtension(oldFile.getAbsolutePath())).getAbsolutePath();

		if (!FileUtils.copyFile(attachment.getFullFileName(), fileName))
		{
			Logger.error(getClass().getSimpleName(), "Cannot copy photo %s to %s", oldFile.getAbsolutePath(), fileName);
		}
		else
		{
			return fileName;
		}

		return null;
	}

	/**
	 * Возвращает GUID связанного документа Perfect Store из атрибутов типа документа
	 *
	 * @return GUID или null
	 */
	public Integer getPerfectStoreLinkedGuid(){
		ComplexDocument doc = _contentManager.getDocument();
		if (doc != null){
			AttributeValue value = doc.type().attributes().getFirstValue(Attributes.ID.ATTR_PS_LINKED_IMAGE_NODE_GUID);
			return value != null ? value.getInteger() : null;
		}
		return null;
	}

	public void onPropertiesChanged()
	{
		recalculateAutosubstitutions();
	}

	private void recalculateAutosubstitutions()
	{
		if (_contentManager != null)
		{
			// null means autosubstitution does not apply, which also suppresses the next "no data"
			// toast.
			Boolean autosubstituted = _contentManager.recalculateAutosubstitutions();
			if (autosubstituted != null && !isReadOnly())
			{
				if (autosubstituted)
				{
					// Toasts are posted to the handler from the constructing thread, because this
					// may run on a loader thread.
					_handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toaster.showShortToast(_context, R.string.autosubstitution);
						}
					});
					_showAutoNoData = true;
				}
				else if (_showAutoNoData)
				{
					_handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Toaster.showShortToast(_context, R.string.autosubstitution_no_data);
						}
					});
					_showAutoNoData = false;
				}
			}
			else
			{
				_showAutoNoData = false;
			}
		}
	}
	public int getFilledCount(IEditableColumn col){
		return _contentManager.getFilledCount(col);
	}
}
