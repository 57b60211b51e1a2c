package ru.pelraro.android.optimum.logic.docs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Storage;
import ru.pelraro.android.optimum.logic.Warehouse;
import ru.pelraro.android.optimum.logic.docs.constraints.IConstraint;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Класс для заказа
 */
public class Order extends ItemsDocument {
	private static final long serialVersionUID = 1L;

	/**
	 * Устанавливает, влияет ли заказ на баланс клиента
	 * 
	 * @param affectOnBalance
	 *            - true - заказ влияет на баланс
	 */
	public static void setAffectOnBalance(boolean affectOnBalance) {
		Order.affectOnBalance = affectOnBalance;
	}

	/**
	 * Устанавливает режим обрезки заказа
	 * 
	 * @param value
	 *            {@link ru.pelraro.android.optimum.logic.voc.TrimmingMode#NONE},
	 *            {@link ru.pelraro.android.optimum.logic.voc.TrimmingMode#AFFECT},
	 *            {@link ru.pelraro.android.optimum.logic.voc.TrimmingMode#BLOCK}
	 */
	public static void setTrimmingMode(int value) {
		trimmingMode = value;
	}

	/**
	 * Возвращает текущий режим обрезки заказа
	 * 
	 * @return см.
	 *         {@link ru.pelraro.android.optimum.logic.docs.Order#setTrimmingMode(int)}
	 */
	public static int getTrimmingMode() {
		return trimmingMode;
	}

	/**
	 * Определяет режим использования скидок
	 * 
	 * @param value
	 *            - true - использование скидок
	 */
	static public void useDiscounts(boolean value) {
		useDiscounts = value;
	}

	@Override
	public boolean useDiscounts() {
		return useDiscounts;
	}

	/**
	 * Устанавливает способ проверки текущего запаса, следует
	 * заказывать не больше чем остаток на складе или нет
	 * 
	 * @param value
	 *            - true - количество заказываемого продукта не может
	 *            превышать текущий остаток на складе
	 */
	static public void useAmountLimitation(boolean value) {
		amountLimitation = value;
	}

	/**
	 * Флаг определяет, очищается ли заказ при смене склада
	 */
	static public void enableCleanDocumentOnWarehouseChange(boolean value) {
		cleanDocumentOnWarehouseChange = value;
	}

	public static void setBalanceChecking(BalanceChecking value) {
		checkingType = value;
	}

	/**
	 * Включает механизм OOS
	 * 
	 * @param value
	 *            - больше 0 - механизм используется
	 */
	public static void useOos(int value) {
		useOos = (value > 0);
	}

	@Override
	public boolean isTrimmingUses() {
		// Trimming is on only in mode 1, whatever other values were set.
		return (trimmingMode == 1);
	}

	/**
	 * Имеет ли документ влияние на остаток клиента
	 */
	public static boolean affectsOnBalance() {
		return affectOnBalance;
	}

	private OosValuesManager getOosValuesManager() {
		// Recommendations are computed once and cached until accept clears them. Returns null when
		// OOS is off.
		if (isOosUsed() && _oosValues == null) {
			_oosValues = OosValuesManager.create(this);
		}
		return _oosValues;
	}

	public boolean isOosUsed() {
		// OOS applies only to document types 0 and 15.
		return useOos
				&& (getType() == 0 || getType() == 15);
	}

	private void updateDocAttributes(Document doc) {

		// Any old 1471 value at index 1 is removed before 1471 is set to true, then the document
		// is saved.
		if (doc.getAttributes().contains(Attributes.ID.ATTR_DOC_BASE)) {
			AttributeKey key = new AttributeKey(Attributes.ID.ATTR_DOC_BASE, 1);
			doc.getAttributes().remove(key);
		}

		doc.getAttributes().setValue(
				new AttributeKey(Attributes.ID.ATTR_DOC_BASE),
				new AttributeValue(true));

		Documents.updateDocument(doc);
	}

	@Override
	public BalanceChecking useBalanceChecking() {
		return checkingType;
	}

	/**
	 * Установить склад. Если при этом заказ не пуст, выполняется его
	 * модификация с проверкой ограничений
	 * 
	 * @param storage
	 *            новый склад
	 */
	@Override
	public final void setStorage(Storage storage) {
		// Compare before calling super, because afterwards storage() already returns the new
		// value.
		boolean changedStore = !storage.equals(storage());
		super.setStorage(storage);

		// Clearing on a warehouse change takes priority. Otherwise, with the amount limit on,
		// items missing from the new warehouse are dropped and larger amounts are cut to its
		// balance.
		if (cleanDocumentOnWarehouseChange) {
			if (changedStore) {
				getItems().clear();
			}
		} else if (amountLimitation && changedStore) {
			Iterator<DocumentItem> iterator = getItems().iterator();

			while (iterator.hasNext()) {
				DocumentItem item = iterator.next();
				double balance = storage.amount(item.getItemId());

				if (balance == 0.0) {
					iterator.remove();
				} else if (item.getAmount() > balance) {
					item.setAmount(balance);
				}
			}
		}
	}

	/**
	 * Возвращает склад документа, в случае если сменился магазин, то
	 * выбирается склад соответсующий новому магазину
	 */
	@Override
	public Warehouse storage() {
		Warehouse storage = (Warehouse) super.storage();

		// The cached warehouse is replaced whenever its id no longer matches the store id, so a
		// store change takes effect on the next read.
		if (storage == null || storage.id() != getStoreId()) {
			storage = PersistentFacade.getInstance().get(Warehouse.class,
					getStoreId());
			super.setStorage(storage);
		}

		return storage;
	}

	/**
	 * Параметр фильтрации заказываемого количества
	 * 
	 * @return - true - фильтруем количество по доступным остаткам на складе
	 */
	@Override
	public boolean isAmountLimitationUses() {
		return amountLimitation;
	}

	@Override
	public boolean isAccepted() {
		if (super.isAccepted()) {
			return true;
		} else if (isTrimmingUses()) {
			// With trimming, state 19, which accept sets, also counts as accepted.
			return (getState() == 19);
		} else {
			return false;
		}
	}

	/**
	 * Проведение документа
	 */
	@Override
	public void accept(IConstraint invoiceConstraint) throws AcceptException {
		super.accept(invoiceConstraint);

		if (isTrimmingUses()) {
			setState(19);
		}

		OosValuesManager lastOosManager = getOosValuesManager();

		// Every source document whose recommendation led to a positive amount in the order is
		// marked with 1471 and saved. Then the cache is dropped so the next use recomputes it.
		if (lastOosManager != null) {
			for (DocumentItem item : getItems()) {
				Document doc = lastOosManager.getDependDocument(item
						.getItemId());
				if (item.getAmount() > 0.0 && doc != null) {
					// если в заказе участвуют элементы на значение которых мы
					// опирались при расчете. Нужно зафиксировать документ.
					updateDocAttributes(doc);
				}
			}
			_oosValues = null;
		}

	}

	public boolean isTrimmingFilterAvailable() {
		if (isTrimmingUses()) {
			switch (getState()) {
			case 19:
			case 20:
				return true;
			default:
				break;
			}
		}

		return false;
	}

	@Override
	public final boolean isAffectsOnBalance() {
		if (affectsOnBalance()) {
			PaymentType paymentType = this.paymentType();

			if (paymentType != null) {
				// Only non-cash payments affect the balance; with no payment type the order does
				// not.
				return !paymentType.isCash();
			}
		}

		return false;
	}

	@Override
	public boolean isChanged() {
		return super.isChanged() || merch().isChanged();
	}

	// #region public functions

	public double getOosValue(int itemId) {
		OosValuesManager manager = getOosValuesManager();
		return (manager == null) ? 0 : manager.getValueFor(itemId);
	}

	@Override
	public boolean isTrimmingDocument() {
		return Persons.getAgentAttributeBoolean(Attributes.ID.OFID_USE_TRIM_ORDERS)
				&& isTrimmingUses() && getState() == 20;
	}

	@Override
	public boolean checkTrimmingConflicts() {
		if (isTrimmingDocument()) {
			for (DocumentItem item : getItems()) {
				// A conflict is an ordered amount above the reserved amount, and it is checked
				// only on documents in state 20.
				if (item._amount > item._reservedAmount)
					return false;
			}
		}
		return true;
	}

	@Override
	public ArrayList<DocumentItem> getItemsWithTrimmingConflicts() {
		if (isTrimmingDocument()) {
			ArrayList<DocumentItem> items = new ArrayList<DocumentItem>();
			for (DocumentItem item : getItems()) {
				if (item._amount > item._reservedAmount)
					items.add(item);
			}
			return items;
		}
		return null;
	}

	@Override
	public void setDefaultValue() {
		super.setDefaultValue();

		if (type().isShippingDatesUses()) {
			// A non-zero agent attribute 135 leaves both shipping dates empty.
			final boolean shippingByDirector = (Persons
					.getAgentAttributeInteger(Attributes.ID.OFID_CLEARDELIVERYTIME) != 0);

			if (shippingByDirector) {
				setShippingDate(null);
				setShippingDateEnd(null);
			} else {
				// The default date is today plus the agent's attribute 1116 days, e.g. shift 2
				// gives the day after tomorrow.
				final int dateShift = Persons
						.getAgentAttributeInteger(Attributes.ID.ATTR_SHIPPING_DATE_OFFSET);
				Date shippingDate = DateUtils.addDays(DateUtils.now(),
						dateShift);

				// проверка на то, что в день отгрузки клиент не выходной
				ArrayList<Integer> allowedDaysOfWeek = getAllowedDaysOfWeek();

				// An empty or missing day list allows any day. A start date on a disallowed day is
				// left unset, but the end date is still set.
				boolean dayOffRespected = (allowedDaysOfWeek == null || allowedDaysOfWeek
						.isEmpty()) || allowedDaysOfWeek.contains(Integer.valueOf(getDayOfTheWeek(shippingDate)));

				if (getShippingDate() == null && dayOffRespected) {
					setShippingDate(shippingDate);
				}

				if (getShippingDateEnd() == null) {
					setShippingDateEnd(shippingDate);
				}
			}
		}
	}

	// Возвращает разрешенные для заказа клиента дни недели
	private ArrayList<Integer> getAllowedDaysOfWeek() {
		Person client = getClient();

		if (client != null) {
			ArrayList<Integer> allowedDaysOfWeek = PersistentFacade
					.getInstance().getCollection(
							Integer.class,
							DbOperations.getAllowedDaysOfWeek(client.id()));

			// преобразуем значения в номера дней недели Calendar
			Map<Integer, Integer> map = getDaysOfWeekMap();
			// Day values with no entry in the map become null and are removed below, leaving only
			// Calendar constants.
			for (int i = 0; i < allowedDaysOfWeek.size(); i++) {
				allowedDaysOfWeek.set(i, map.get(allowedDaysOfWeek.get(i)));
			}

			Iterator<Integer> iterator = allowedDaysOfWeek.iterator();
			while (iterator.hasNext()) {
				Integer item = iterator.next();
				if (item == null) {
					iterator.remove();
				}
			}

			return allowedDaysOfWeek;
		}

		return null;
	}

	// Возвращает соответствие значений дней недели и значений
	// Calendar.DAY_OF_WEEK
	private Map<Integer, Integer> getDaysOfWeekMap() {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		map.put(Attributes.Value.ATTR_DAY_OF_WEEK_MONDAY, Calendar.MONDAY);
		map.put(Attributes.Value.ATTR_DAY_OF_WEEK_TUESDAY, Calendar.TUESDAY);
		map.put(Attributes.Value.ATTR_DAY_OF_WEEK_WEDNESDAY, Calendar.WEDNESDAY);
		map.put(Attributes.Value.ATTR_DAY_OF_WEEK_THURSDAY, Calendar.THURSDAY);
		map.put(Attributes.Value.ATTR_DAY_OF_WEEK_FRIDAY, Calendar.FRIDAY);
		map.put(Attributes.Value.ATTR_DAY_OF_WEEK_SATURDAY, Calendar.SATURDAY);
		map.put(Attributes.Value.ATTR_DAY_OF_WEEK_SUNDAY, Calendar.SUNDAY);
		return map;
	}

	// Возвращает номер дня недели
	private int getDayOfTheWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	@Override
	public boolean canRemoveEmptyItems() {
		return true;
	}

	@Override
	public final boolean isRequiresPayment() {
		return false;
	}

	private OosValuesManager _oosValues;

	private static int trimmingMode;
	private static boolean affectOnBalance = false;

	private static BalanceChecking checkingType = BalanceChecking.No;

	private static boolean cleanDocumentOnWarehouseChange = false;
	private static boolean useOos = false;
	private static boolean useDiscounts = false;

	private static boolean amountLimitation = false;
}
