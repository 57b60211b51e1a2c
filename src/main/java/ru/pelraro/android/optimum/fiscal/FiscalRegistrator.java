package ru.pelraro.android.optimum.fiscal;

import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;

/**
 * Операции для работы с фискальным регистратором
 */
public class FiscalRegistrator {

	private static FiscalRegistrator _instance = new FiscalRegistrator();

	/**
	 * Yarus is the default device until setDevice replaces it.
	 */
	private IFiscalDevice _device = FiscalDevices.YARUS.createDevice();
	private IListener _listener = null;

	private FiscalRegistrator() {

	}

	public static FiscalRegistrator getInstance() {
		return _instance;
	}

	/**
	 * @param listener задает слушатель операций на фискальном регистраторе
	 */
	public void setListener(IListener listener) {
		_listener = listener;
		if (_device != null) {
			_device.setListener(_listener);
		}
	}

	/**
	 * @return true если в данный момент идет печать документов на фискальном
	 *         регистраторе
	 */
	public boolean isRunning() {
		boolean result = false;
		if(_device != null) {
			result = _device.isRunning();
		}
		return result;
	}

	/**
	 * Регистрирует пользователя
	 */
	public void register() {
		_device.registerUser();
	}

	/**
	 * @param device задает устройство фискального регистратора
	 */
	protected void setDevice(IFiscalDevice device) {
		if (_device != null) {
			// The old device is detached first so its late callbacks cannot reach the shared
			// listener.
			_device.setListener(null);
		}
		this._device = device;
		_device.setListener(_listener);
	}

	/**
	 * Подключает фискальный регистратор
	 */
	public void connect() {
		_device.connect();
	}

	/**
	 * Отключает фискальный регистратор
	 */
	public void disconnect() {
		_device.disconnect();
	}

	/**
	 * Команда на фискальном регистраторе, отменяющая текущий чек
	 */
	public void billCancel() {
		_device.billCancel();
	}

	/**
	 * Команда на фискальном регистраторе, исполняющая текущий чек
	 */
	public void billComplete() {
		_device.billComplete();
	}

	/**
	 * Отправляет данные документа на фискальный регистратор для печати фискальным чеком
	 * @param collection данные документа
	 */
	public void sellDocument(DocumentItemsCollection collection) {
		// Locking the device keeps items, bill start and sales of one receipt from interleaving
		// with another caller's receipt.
		synchronized (_device) {
			// All items are added before billStart, and sold only after it; this order is kept for
			// every receipt.
			for (int i = 0; i < collection.size(); ++i) {
				final DocumentItem item = collection.get(i);
				_device.add(item);
			}

			_device.billStart();

			for (int i = 0; i < collection.size(); ++i) {
				final DocumentItem item = collection.get(i);
				_device.sell(item);
			}
		}
	}

	/**
	 * Формирует чек для печати на фискальном регистраторе
	 * @param paymentSum сумма к оплате
	 */
	public void sellPayment(double paymentSum) {
		synchronized (_device) {
			_device.addPaymentItem(OptimumApplication.app().getString(R.string.fiscal_payment_text), paymentSum);

			_device.billStart();
			// The payment line is sold as one unit under PAYMENT_ID.
			_device.sell(IFiscalDevice.PAYMENT_ID, paymentSum, 1);
		}
	}

	/**
	 * Печатает различные отчеты на фискальном регистраторе
	 * @param report тип отчета
	 */
	public void report(IFiscalDevice.Report report) {
		_device.report(report);
	}

	/**
	 * Печатает различные типы отчетов на фискальном регистраторе
	 * @param report тип отчета
	 * @param from дата начала периода
	 * @param to дата конца периода
	 */
	public void report(IFiscalDevice.Report report, Date from, Date to) {
		_device.report(report, from, to);
	}

	/**
	 * Выемка денежных средств из фискального регистратора
	 * @param sum сумма выемки
	 */
	public void moneyPull(double sum) {
		_device.moneyPull(sum);
	}

	/**
	 * Внесение денежных средств в фискальный регистратор
	 * @param sum сумма внесения
	 */
	public void moneyPush(double sum) {
		_device.moneyPush(sum);
	}

}
