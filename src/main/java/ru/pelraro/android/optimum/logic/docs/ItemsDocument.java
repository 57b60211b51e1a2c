/*
 * Extends the complex document with a list of product lines and a merchandising list, plus their
 * trading context: payment type, price list, store and shipping dates. Events from the item and
 * merchandising collections reach this class through the listener interfaces it implements. It
 * forwards them to its own listener lists, each dispatched over an array copy. The payment,
 * price-list and store setters mark the document changed and notify listeners of the nested
 * PropertyChangeListener type. Price, payment-type, discount, promo and last-sales helpers are
 * created lazily on first request, and the price and payment managers are wired to each other.
 * setDefaultValue, accept, sample and calcPaymentSum build on these values.
 */
package ru.pelraro.android.optimum.logic.docs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DiscountAmountManager;
import ru.pelraro.android.optimum.logic.DiscountManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.PaymentTypesManager;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PriceListInfo;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.ProductLastSales;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.PromoProductsManager;
import ru.pelraro.android.optimum.logic.Storage;
import ru.pelraro.android.optimum.logic.StoreInfo;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraint;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.docs.constraints.ShippingDateConstraint;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.traderestrictions.TradeRestrictionManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class ItemsDocument extends ComplexDocument<DocumentItemsCollection>
        implements DocumentItemsCollection.Listener, MerchendisingItemsCollection.Listener, IProductFilter
{
    private static final long serialVersionUID = 1L;

	public interface ItemsListener
    {
        public void onChange(ItemsDocument doc, DocumentItem item);

        public void onRemove(ItemsDocument doc, DocumentItem item);

        public void onClean(ItemsDocument doc);
    }

    public interface DiscountTouchListener
    {
        void onTouchItemDiscount(ItemsDocument doc);
    }

    public enum BalanceChecking
    {
        No, WarnOverdraft, DenyAccept, ChangePaymentTypeOnAccept, CreatePaymentDocument;

        /**
         * Maps a stored integer back to a constant by its declaration position; for example 2
         * gives DenyAccept, and any value with no matching ordinal, such as 7 or -1, falls back to
         * No.
         */
        public static BalanceChecking toEnum(int val)
        {
            BalanceChecking[] list = BalanceChecking.values();
            for (BalanceChecking type : list)
                if (val == type.ordinal())
                    return type;
            return No;
        }
    }

    // Created on first registration only, so every dispatch and removal method checks it for null
    // first.
    private List<ItemsListener> _itemsListeners;
    private List<Merchandising.MerchItemsListener> _merchItemsListeners;
    private List<DiscountTouchListener> _discountTouchListeners;
    private MerchendisingItemsCollection _merch;
    // -1 means no payment type is chosen; paymentType() returns null while it stays -1, and
    // setDefaultValue treats -1 as a slot to fill.
    private int _paymentTypeId = -1;
    private Date _shippingDate;
    private Date _shippingDateEnd;
    // Cache of the loaded payment type, held softly so the garbage collector may drop it;
    // setPaymentTypeId clears it so the next paymentType() call reloads by the new id.
    private SoftReference<PaymentType> _paymentType;
    private SoftReference<DocumentType> _documentTypeGroup;
    private PaymentTypesManager _paymentTypesManager;
    private PriceManager _priceListManager;

    // -1 means no store; setDefaultValue replaces -1 with the first store when the document type
    // uses a warehouse.
    protected int _storeId = -1;
    // Cached storage, kept only while its id equals _storeId; storage() reloads it after the store
    // id changes.
    protected Storage _storage;
    // Store list loaded once by getStores and kept for the life of the document; it is never
    // refreshed.
    private ArrayList<StoreInfo> _stocks;
    private DiscountManager _discountsManager;
    private DiscountAmountManager _discountsAmountManager;
    private ProductLastSales _productLastSales;
    private PromoProductsManager _promoProductsManager;
    private boolean _isRecommended;

    // Creates and attaches an empty collection on first access, so callers never see a null item
    // list.
    @Override
    public DocumentItemsCollection getItems()
    {
        if (super.getItems() == null)
            setItems(new DocumentItemsCollection());
        return super.getItems();
    }

    // Registers this document as the collection's listener before storing it, so item changes are
    // forwarded to ItemsListener objects; a null collection fails at once.
    @Override
    public void setItems(DocumentItemsCollection c)
    {
        c.addListener(this);
        super.setItems(c);
    }

    // Duplicates are ignored, so a listener added twice is notified once and removed by one call.
    public void addItemsListener(ItemsListener listener)
    {
        if (_itemsListeners == null)
            _itemsListeners = new ArrayList<>(2);

        if (!_itemsListeners.contains(listener))
            _itemsListeners.add(listener);
    }

    public void removeItemsListener(ItemsListener listener)
    {
        if (_itemsListeners != null)
            _itemsListeners.remove(listener);
    }

    // Snapshot of the listener list, so a listener that adds or removes listeners while being
    // notified does not disturb the loop in progress.
    private ItemsDocument.ItemsListener[] itemsListeners()
    {
        ItemsDocument.ItemsListener[] list = new ItemsDocument.ItemsListener[_itemsListeners.size()];
        _itemsListeners.toArray(list);
        return list;
    }

    // Called by the item collection; forwards the change to every registered ItemsListener with
    // this document as source.
    public void onChange(DocumentItem item)
    {
        if (_itemsListeners != null) {
            ItemsListener[] list = itemsListeners();
            for (ItemsListener listener : list)
                listener.onChange(this, item);
        }
    }

    public void onRemove(DocumentItem item)
    {
        if (_itemsListeners != null) {
            ItemsListener[] list = itemsListeners();
            for (ItemsListener listener : list)
                listener.onRemove(this, item);
        }
    }

    public void onClean()
    {
        if (_itemsListeners != null) {
            ItemsListener[] list = itemsListeners();
            for (ItemsListener listener : list)
                listener.onClean(this);
        }
    }

    /* Abstract methods **************************************** */

    /**
     * Есть ли ограничение на количество в строке
     */
    public abstract boolean isAmountLimitationUses();

    /**
     * Можно ли удалять нулевые позиции документа
     */
    public boolean canRemoveEmptyItems() {
        return true;
    }

    /**
     * Использует ли документ скидки
     */
    public boolean useDiscounts() {
        return false;
    }
    
    /**
     * Используется ли механизм проверки ограничения обрезки количеств.
     */
    public abstract boolean isTrimmingUses();

    /**
     * Проверка баланса при принятии.
     */
    public abstract BalanceChecking useBalanceChecking();

    public abstract boolean isRequiresPayment();

    /* *********************************************************** */

    /* Override Document */

    @Override
    public boolean isItemsDocument()
    {
        return true;
    }

    @Override
    public boolean isMerchandising()
    {
        return false;
    }

    @Override
    public boolean isPricing()
    {
        return true;
    }

    /**
     * ПоляЧисло объектно-аттрибутный
     */
    @PersistentObjectMethod(column = "ptID", type = Integer.class)
    public int getPaymentTypeId()
    {
        return _paymentTypeId;
    }

    /**
     * ПоляЧисло объектно-аттрибутный
     */
    @PersistentObjectMethod(column = "plID", type = Integer.class)
    public int getPriceListId()
    {
        // Reads the id through the price manager's current price list rather than a field, so the
        // value always matches what the manager uses; -1 is returned when the document is not
        // priced and no manager exists.
        PriceManager priceListManager = getPriceListManager();
        if (priceListManager != null) {
            return priceListManager.getCurrentPriceList().id();
        } else {
            return -1;
        }
    }

    /**
     * ПоляЧисло объектно-аттрибутный
     */
    @PersistentObjectMethod(column = "StoreID", type = Integer.class)
    public int getStoreId()
    {
        return _storeId;
    }

    @PersistentObjectMethod(column = "orShippingDate", type = Date.class)
    public Date getShippingDate()
    {
        return _shippingDate;
    }

    @PersistentObjectMethod(column = "orShippingDateEnd", type = Date.class)
    public Date getShippingDateEnd()
    {
        return _shippingDateEnd;
    }

    /**
     * ПоляЧисло объектно-аттрибутный
     */
    @PersistentObjectMethod(column = "ptID", type = Integer.class)
    public void setPaymentTypeId(int value)
    {
        // Setting the same id again does nothing: the document is not marked changed and no
        // listener is called.
        if (_paymentTypeId != value) {
            int old = _paymentTypeId;
            _paymentTypeId = value;
            // Drops the cached PaymentType so paymentType() loads the object for the new id.
            _paymentType = null;
            setChanged();

            // notify listeners
            Document.PropertyChangeListener[] list = listeners();
            for (Document.PropertyChangeListener listener : list) {
                // Only listeners of the nested PropertyChangeListener type receive this event;
                // plain Document listeners in the same list are skipped.
                if (listener instanceof PropertyChangeListener)
                    ((PropertyChangeListener) listener).onChangePayment(this, old);
            }

            // PaymentTypesManager и PriceManager связаны:
            // при смене типа оплаты обновляем менеджер цен.
            PriceManager priceManager = getPriceListManager();
            PaymentTypesManager paymentManager = getPaymentTypesManager();
            // Runs after listeners are told, so the price manager recalculates with the new
            // payment type already stored in the document.
            if (priceManager != null && paymentManager != null)
                priceManager.onPaymentTypesChanged(paymentManager);

        }
    }

    /**
     * ПоляЧисло объектно-аттрибутный
     */
    @PersistentObjectMethod(column = "plID", type = Integer.class)
    public void setPriceListId(int value)
    {
        // The old id comes from the price manager, so with no manager it reads as -1.
        int old = getPriceListId();
        if (old != value) {
            // The new id is stored only inside the price manager; this class keeps no price-list
            // field of its own.
            setCurrentPriceListId(value);

            setChanged();

            // notify listeners
            Document.PropertyChangeListener[] list = listeners();
            for (Document.PropertyChangeListener listener : list) {
                if (listener instanceof PropertyChangeListener)
                    ((PropertyChangeListener) listener).onChangePriceList(this, old);
            }
        }
    }

    /**
     * ПоляЧисло объектно-аттрибутный
     */
    @PersistentObjectMethod(column = "StoreID", type = Integer.class)
    public void setStoreId(int value)
    {
        // Same pattern as the payment setter: no change, no notification. The storage cache is not
        // touched here; storage() detects the new id lazily.
        if (_storeId != value) {
            int old = _storeId;
            _storeId = value;

            setChanged();

            // notify listeners
            Document.PropertyChangeListener[] list = listeners();
            for (Document.PropertyChangeListener listener : list) {
                if (listener instanceof PropertyChangeListener)
                    ((PropertyChangeListener) listener).onChangeStore(this, old);
            }
        }
    }

    public void setStorage(Storage storage)
    {
        // Only the storage id is recorded; the object itself is loaded again later by storage().
        setStoreId(storage.id());
    }

    public Storage storage()
    {
        // Example: the cached storage has id 3 and setStoreId(4) was called, so the ids differ and
        // the storage is fetched again for store 4.
        if (_storage == null || _storage.id() != getStoreId())
            _storage = Products.getStorage(this);
        return _storage;
    }

    @PersistentObjectMethod(column = "orShippingDate", type = Date.class)
    public void setShippingDate(Date date)
    {
        Date old = _shippingDate;
        // checkChange returns the value to keep. The comparison below is by reference, so
        // listeners fire only when a different Date object ends up stored.
        _shippingDate = checkChange(_shippingDate, date);
        if (_shippingDate != old) {
            Document.PropertyChangeListener[] list = listeners();
            for (Document.PropertyChangeListener listener : list) {
                if (listener instanceof PropertyChangeListener)
                    ((PropertyChangeListener) listener).onChangeShippingDate(this, old);
            }
        }
    }

    @PersistentObjectMethod(column = "orShippingDateEnd", type = Date.class)
    public void setShippingDateEnd(Date date)
    {
        Date old = _shippingDateEnd;
        // Same flow as setShippingDate, for the end of the shipping period, with
        // onChangeShippingDateEnd as the event.
        _shippingDateEnd = checkChange(_shippingDateEnd, date);
        if (_shippingDateEnd != old) {
            Document.PropertyChangeListener[] list = listeners();
            for (Document.PropertyChangeListener listener : list) {
                if (listener instanceof PropertyChangeListener)
                    ((PropertyChangeListener) listener).onChangeShippingDateEnd(this, old);
            }
        }
    }

    @Override
    public void accept(IConstraint constraint) throws AcceptException
    {
        // Lines with zero amount are dropped before the base acceptance runs, whatever
        // canRemoveEmptyItems returns, so an accepted document keeps only lines with a quantity.
        DocumentItemsCollection items = getItems();
        for (DocumentItem item : items) {
            if (item.getAmount() == 0)
                items.remove(item.getItemId());
        }

        super.accept(constraint);
    }

    @Override
    public void unaccept(IConstraint constraint) throws AcceptException
    {
        // Unlike accept, zero-amount lines are removed here only when the subclass allows it
        // through canRemoveEmptyItems.
        if (canRemoveEmptyItems()) {
            DocumentItemsCollection items = getItems();
            for (DocumentItem item : items) {
                if (item.getAmount() == 0)
                    items.remove(item.getItemId());
            }
        }

        super.unaccept(constraint);
    }

    // Plain double sum of line sums; with no lines it returns 0.
    public double getSum()
    {
        double sum = 0;
        DocumentItemsCollection col = getItems();
        for (DocumentItem item : col) {
            sum += item.getSum();
        }
        return sum;
    }

    public boolean isEffectOnStorage()
    {
        // True whenever the document type adjusts amounts, whether upward or downward.
        return ((type().amountAdjustment() != 0) ? true : false);
    }


    public double getSumRoubles()
    {
        // Each line sum goes through its decimal string, so binary rounding does not pile up: 0.1
        // plus 0.2 gives 0.3 here, while adding the doubles directly gives 0.30000000000000004.
        BigDecimal sum = BigDecimal.ZERO;
        DocumentItemsCollection col = getItems();
        for (DocumentItem item : col) {
            sum = sum.add(new BigDecimal(String.valueOf(item.getSumRoubles())));
        }
        return sum.doubleValue();
    }

    public boolean isWarehouseUses()
    {
        DocumentType docType = type();
        return docType.isWarehouseUses();
    }

    public boolean isTrimmingDocument() {
        return isTrimmingUses();
    }

    public ArrayList<StoreInfo> getStores()
    {
        // Stores are loaded only for warehouse document types; for other types the method keeps
        // returning null.
        if (_stocks == null && isWarehouseUses()) {
            _stocks = Products.getStores(getClient(), null);
        }

        return _stocks;
    }

    public void setCurrentPriceListId(int listId)
    {
        PriceManager priceListManager = getPriceListManager();
        if (priceListManager != null) {
            priceListManager.setCurrentPriceListById(listId);
        }
    }

    public PriceManager getPriceListManager()
    {
        // The price manager exists only when isPricing() is true; it listens to the document, and
        // the payment types manager is told to notify it.
        if (_priceListManager == null && isPricing()) {
            _priceListManager = new PriceManager(this);
            addListener(_priceListManager);
            // Calling getPaymentTypesManager here also creates that manager if needed, so the pair
            // is always wired together on first access.
            if (getPaymentTypesManager() != null)
                getPaymentTypesManager().setListener(_priceListManager);
        }

        return _priceListManager;
    }

    public PaymentTypesManager getPaymentTypesManager()
    {
        // Created only for priced documents and registered as a document listener; otherwise null
        // is returned.
        if (_paymentTypesManager == null && isPricing()) {
            _paymentTypesManager = new PaymentTypesManager(this);
            addListener(_paymentTypesManager);
        }
        return _paymentTypesManager;
    }

    public DiscountManager getDiscountManager()
    {
        if (_discountsManager == null) {
            // Built once per document through the manager's factory and reused afterwards.
            _discountsManager = DiscountManager.create(this);
        }
        return _discountsManager;
    }

    public DiscountAmountManager getDiscountAmountManager()
    {
        if (_discountsAmountManager == null) {
            _discountsAmountManager = DiscountAmountManager.create(this);
        }
        return _discountsAmountManager;
    }

    public ProductLastSales getProductLastSales()
    {
        if (_productLastSales == null) {
            _productLastSales = Products.getLastSales(this);
        }
        return _productLastSales;
    }

    public PromoProductsManager getPromoProductsManager()
    {
        if (_promoProductsManager == null) {
            _promoProductsManager = PromoProductsManager.create(this);
        }
        return _promoProductsManager;
    }


    @Override
    public DocumentType documentTypeGroup()
    {
        // Soft-reference cache of the group type, the fixed type id 225; when the reference was
        // never set or has been cleared, the type is fetched again and cached anew.
        DocumentType result = null;
        if (_documentTypeGroup != null)
            result = _documentTypeGroup.get();
        // GC Может уничтожить слабую ссылку!
        if (result == null) {
            result = DocumentType.get(225);
            _documentTypeGroup = new SoftReference<>(result);
        }
        return result;
    }

    /**
     * Создаем копию документа для вторичного использования.
     */
    @Override
    public ItemsDocument sample(Person agent, Person client)
    {
        // Builds a reusable copy from the base sample and carries over payment type, price list,
        // store, future shipping dates and a cloned set of lines.
        ItemsDocument sample = (ItemsDocument) super.sample(agent, client);
        sample._paymentTypeId = _paymentTypeId;

        // The price list is set through the sample's own price manager, since the id is not held
        // in a field.
        sample.setCurrentPriceListId(getPriceListId());

        sample._storeId = _storeId;

        // A shipping date is copied only if it is now or later; a past date, such as yesterday,
        // leaves the sample's date null. Copying into a new Date keeps the two documents from
        // sharing one mutable object.
        if (_shippingDate != null && !_shippingDate.before(DateUtils.now()))
            sample._shippingDate = new Date(_shippingDate.getTime());
        else
            sample._shippingDate = null;

        if (_shippingDateEnd != null && !_shippingDateEnd.before(DateUtils.now()))
            sample._shippingDateEnd = new Date(_shippingDateEnd.getTime());
        else
            sample._shippingDateEnd = null;

        DocumentItemsCollection col = getItems();
        sample.setItems(col.clone());

        // A separate discount manager checks the copied lines against current discounts and is
        // then detached, so it does not stay attached to the sample.
        DiscountManager discMan = DiscountManager.create(sample);
        if (discMan != null) {
            discMan.checkDiscounts(sample);
            discMan.detach(sample);
        }

        return sample;
    }

    public PaymentType paymentType()
    {
        PaymentType pt = null;
        // Returns null when no payment type id is set; otherwise it loads the type through the
        // persistence facade whenever the soft cache is empty.
        if (_paymentType != null)
            pt = _paymentType.get();
        // GC Может уничтожить слабую ссылку!
        if (pt == null && _paymentTypeId != -1) {
            pt = PersistentFacade.getInstance().get(PaymentType.class, _paymentTypeId);
            _paymentType = new SoftReference<>(pt);
        }

        return pt;
    }

    @Override
    public MerchendisingItemsCollection getMerch()
    {
        return merch();
    }

    // Creates an empty merchandising collection on first use. Unlike setMerch, it does not
    // register this document as its listener.
    public MerchendisingItemsCollection merch()
    {
        if (_merch == null)
            _merch = new MerchendisingItemsCollection();
        return _merch;
    }

    /**
     * Устанавливает набор позиций мерчандайзинга.
     *
     * @param merch - коллекция позиций.
     */
    public void setMerch(MerchendisingItemsCollection merch)
    {
        // The argument must not be null, since this document is added as its listener straight
        // away; merchandising changes then reach MerchItemsListener objects.
        this._merch = merch;
        this._merch.addListener(this);
    }

    /**
     * Рекомендованный документ для
     * документов-оснований.
     * (см. {@link Documents})
     */
    public void setRecommended(boolean recommended)
    {
        _isRecommended = recommended;
    }

    /**
     * @return true если в основании
     * лежит рекомендованный документ.
     */
    public boolean isRecommended()
    {
        // True either from the explicit flag or when any line carries a positive recommended
        // amount; an empty document without the flag gives false.
        if (_isRecommended)
            return true;

        for (DocumentItem docItem : getItems()) {
            if (docItem.getRecommendedAmount() > 0.0)
                return true;
        }

        return false;
    }

    @Override
    public IConstraint getValidationConstraint()
    {
        // The base constraint must be a Constraint so that extra checks can be added to it.
        // Shipping-date and trade-restriction checks are added only when the document type enables
        // them.
        Constraint c = (Constraint) super.getValidationConstraint();

        if (type().isShippingDatesUses()) {
            c.add(new ShippingDateConstraint());
        }

        if (type().isPersonalTradeRestrictionUses()
                && TradeRestrictionManager.isTradeRestricted(getClient())) {
            c.add(TradeRestrictionManager.getTradeRestriction());
        }

        return c;
    }

    /**
     * Получить условия расчета из аттрибутов заказа
     */
    public AttributeValue getCreditCondition()
    {
        // Reads the first value stored under attribute key -7; the result is whatever
        // getFirstValue returns when that attribute is absent.
        return getAttributes().getFirstValue(-7);
    }

    public interface PropertyChangeListener extends Document.PropertyChangeListener
    {
        public void onChangePriceList(ItemsDocument sender, int oldId);

        public void onChangePayment(ItemsDocument sender, int oldId);

        public void onChangeStore(ItemsDocument sender, int oldId);

        /**
         * Shipping date changed.
         */
        public void onChangeShippingDate(ItemsDocument sender, Date oldShippingDate);

        /**
         * Shipping end date changed.
         */
        public void onChangeShippingDateEnd(ItemsDocument sender, Date oldShippingDate);
    }

    // Lets discount editing on a line be signalled to interested views; same copy-then-dispatch
    // pattern as the item listeners.
    public void notifyDiscountTouch()
    {
        if (_discountTouchListeners != null) {
            DiscountTouchListener[] list = discountTouchListeners();
            for (DiscountTouchListener listener : list)
                listener.onTouchItemDiscount(this);
        }
    }

    public void addDiscountTouchListener(DiscountTouchListener listener)
    {
        if (_discountTouchListeners == null)
            _discountTouchListeners = new ArrayList<>(2);

        if (!_discountTouchListeners.contains(listener))
            _discountTouchListeners.add(listener);
    }

    public void removeDiscountTouchListener(DiscountTouchListener listener)
    {
        if (_discountTouchListeners != null)
            _discountTouchListeners.remove(listener);
    }

    private DiscountTouchListener[] discountTouchListeners()
    {
        DiscountTouchListener[] list = new DiscountTouchListener[_discountTouchListeners.size()];
        _discountTouchListeners.toArray(list);
        return list;
    }


    public void addMerchItemsListener(Merchandising.MerchItemsListener listener)
    {
        if (_merchItemsListeners == null)
            _merchItemsListeners = new ArrayList<Merchandising.MerchItemsListener>(2);

        if (!_merchItemsListeners.contains(listener))
            _merchItemsListeners.add(listener);
    }

    public void removeMerchItemsListener(Merchandising.MerchItemsListener listener)
    {
        if (_merchItemsListeners != null)
            _merchItemsListeners.remove(listener);
    }

    private Merchandising.MerchItemsListener[] merchItemsListeners()
    {
        Merchandising.MerchItemsListener[] list = new Merchandising.MerchItemsListener[_merchItemsListeners.size()];
        _merchItemsListeners.toArray(list);
        return list;
    }

    // Merchandising collection callback: forwards the attribute change to every MerchItemsListener
    // with this document as sender.
    @Override
    public void onChange(ObjAttributeKey document, AttributeValue item)
    {
        if (_merchItemsListeners != null) {
            Merchandising.MerchItemsListener[] list = merchItemsListeners();
            for (Merchandising.MerchItemsListener listener : list)
                listener.onChange(this, document, item);
        }
    }

    @Override
    public void onRemove(ObjAttributeKey document)
    {
        if (_merchItemsListeners != null) {
            Merchandising.MerchItemsListener[] list = merchItemsListeners();
            for (Merchandising.MerchItemsListener listener : list) {
                listener.onRemove(this, document);
            }
        }
    }

    // A tree node matches when either the lines or the merchandising entries match it. The field
    // is read directly, so a document whose merchandising collection was never created does not
    // create one here.
    public boolean match(ProductTreeNode node) {
        DocumentItemsCollection items = getItems();
        boolean ret = items.match(node);
        if (ret) return true;
        if (_merch == null)
            return false;
        else return _merch.match(node);
    }

    @Override
    public void removeListeners() {
        // Empties all three local listener lists in addition to the base listeners; the lists stay
        // allocated, so later registrations reuse them.
        super.removeListeners();
        if (_itemsListeners != null)
            _itemsListeners.clear();
        if (_merchItemsListeners != null)
            _merchItemsListeners.clear();
        if (_discountTouchListeners != null)
            _discountTouchListeners.clear();
    }

    // Collects documents from the same collection whose type is a key of this type's association
    // map, cast to Merchandising. Never returns null: with no collection or no associations the
    // list is empty.
    public List<Merchandising> getAssociatedDocuments() {
        List<Merchandising> ret;
        if (collection() != null) {
            Collection<DocumentType> assoc = type().getAssociations().keySet();
            if (assoc.size() > 0) {
                ret = new ArrayList<Merchandising>(assoc.size());
                IDocumentsCollection col = collection();
                for (Document doc : col) {
                    if (assoc.contains(doc.type()))
                        ret.add((Merchandising) doc);
                }
            } else
                ret = new ArrayList<>();
        } else
            ret = new ArrayList<>();

        return ret;
    }

    @Override
    public boolean isEmpty() {
        // True only when there are no lines and no merchandising entries; calling merch() creates
        // an empty merchandising collection if none exists.
        return (getItems().size() == 0 && merch().getCount() == 0);
    }

    @Override
    public void setDefaultValue() {
        super.setDefaultValue();
        // Defaults are filled in order: store, then price list, then payment type. Each step runs
        // only when its value is still -1, so values already set are kept.
        if (isWarehouseUses() && getStoreId() == -1) {
            ArrayList<StoreInfo> stocks = getStores();
            if(stocks.size() > 0)
                setStoreId(stocks.get(0).id());
        }
        if (isPricing()) {
            // Both managers are non-null inside this branch, because their getters create them
            // whenever isPricing() is true.
            PriceManager priceMan = getPriceListManager();
            PaymentTypesManager payMan = getPaymentTypesManager();

            if (getPriceListId() == -1 && !priceMan.isEmpty()) {
                // With no price list chosen, the first one from the manager's list becomes
                // current, and the payment manager is told directly, since setCurrentPriceListId
                // sends no change event.
                int id = priceMan.getAllPriceLists().get(0).id();

                setCurrentPriceListId(id);
                if (payMan != null && payMan instanceof ItemsDocument.PropertyChangeListener)
                    payMan.onChangePriceList(this, id);
            }
            if (getPaymentTypeId() == -1 && !payMan.isEmpty()) {
                int type = -1;
                // The default payment-type code comes from the client's attribute, or from the
                // agent's attribute when the client has none.
                AttributeValue attr = getClient().attributes().getFirstValue(Attributes.ID.OFID_DEFAULTPAYMENTTYPE);
                if (attr != null)
                {
                    type = attr.getInteger();
                }
                else 
                {
                	type = Persons.getAgentAttributeInteger(Attributes.ID.OFID_DEFAULTPAYMENTTYPE); 
                }

                if (type != -1) {
                    // Code 0 selects the first allowed payment type; a positive code selects the
                    // type with that id if it is in the allowed list. Example: code 5 with no type
                    // 5 in the list leaves the payment type unset.
                    List<PaymentType> list = payMan.getPaymentTypes();

                    // 0 - первый возможный тип оплаты
                    if (type == 0)
                        setPaymentTypeId(list.get(0).id());

                    // > 0 - тип оплаты из справочника
                    if (type > 0) {
                        PaymentType payType = CollectionUtil.find(list, type);
                        if (payType != null)
                            setPaymentTypeId(payType.id());
                    }
                }
            }
        }
    }

    public boolean checkTrimmingConflicts() {
        return false;
    }

    public ArrayList<DocumentItem> getItemsWithTrimmingConflicts() {
        return null;
    }

    /**
     * Сумма для ввода оплаты
     *
     * @return неоплаченный остаток по документу или null
     */
    public Double calcPaymentSum(ClientContext clientContext)
    {
        // Remaining amount to pay: the order total in roubles minus payments already recorded.
        // Example: order 1000 and payments 600 give 400; payments of 1000 or more give null, and
        // so does a credit invoice in the client context.
        double invSumm = calculatePayedSummForInvoice();
        double orderSumm = getSumRoubles();

        if (invSumm >= orderSumm)
            return null;

        if (haveCreditInvoicePayment(clientContext))
            return null;

        return (orderSumm - invSumm);

    }

    /**
     * посчитать оплаченную сумму на текущий момент
     */
    private double calculatePayedSummForInvoice() {
        // Runs the payments query for this document's id and agent, summing the totals of all
        // returned rows.
        PaymentsQueryMapper qMapper = new PaymentsQueryMapper(this);
        PersistentFacade.getInstance().execQuery(qMapper);
        return qMapper.getSumm();
    }

    /**
     * Определяет тип оплаты в клиентском контексте - Кредит-инвойс
     */
    private boolean haveCreditInvoicePayment(ClientContext clientContext)
    {
        // Without a client context no invoices can be loaded, so the answer is false.
        if (clientContext == null) {
            return false;
        }
        IDocumentsCollection invoices = Documents.loadSessionFor(clientContext, this, false);

        for (Document doc : invoices) {
            // Looks for a document of type 56 whose master document is a different document from
            // this one.
            if (doc.getType() == 56
                    && doc.getMasterDocumentId().id() != getId().id()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Внутренний класс
     * для выполнения запроса по заказу
     * к БД.
     */
    private class PaymentsQueryMapper extends QueryMapper
    {

        /**
         * The query is built once in the constructor from the document id and agent id and
         * returned on every getQuery call.
         */
        private DbOperation _dbo;
        private StringBuilder _docs;
        /**
         * Running total of column 0 across all handled rows; it starts at 0, so no rows give a sum
         * of 0.
         */
        private double _summ;
        private String _caption;

        public PaymentsQueryMapper(ItemsDocument doc)
        {
            _dbo = DbOperations.getAllPaymentsFor(doc.getId().id(), doc.getId().agentId());
            _docs = new StringBuilder();
            _summ = 0;
            // Format for one text line per payment: the first %s takes the document number and the
            // second the total.
            _caption = "\"\u2116: %s Total: %s\"";
        }


        @Override
        protected DbOperation getQuery()
        {
            return _dbo;
        }


        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
        {
            // Column 0 holds the payment total and column 1 the document number, as the query
            // returns them.
            double total = cursor.getDouble(0); // payments total
            String docNumber = cursor.getString(1);   // document number
            String s = String.format(_caption, docNumber, total);
            _summ += total;
            // Each row adds one formatted line to the list returned by getDocs, in the order the
            // cursor returns them.
            _docs.append(s);
            _docs.append("\n");
            return true;
        }

        public double getSumm()
        {
            return _summ;
        }

        public String getDocs()
        {
            return _docs.toString();
        }
    }

}
