package ru.pelraro.android.optimum.fiscal;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.fiscal.exceptions.HandlingException;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;

/**
 * Базовый интерфейс, который должны реализовать все фискальные регистраторы.
 */
public interface IFiscalDevice {
	/**
	 * ИД позиции оплаты в чеке
	 */
	public final static int PAYMENT_ID = Integer.MIN_VALUE;

	/**
	 * Тип отчета, распечатываемого фискальным регистратором
	 */
	public enum Report {
		X,
		XLog,
		Z,
		FisacalReport
	}

	/**
	 * добавляет, предоставляемую документом, позицию к отправке на
	 * фискальный регистратор
	 * 
	 * @param item позиция для отправки на фискальный регистратор
	 */
	public void add(DocumentItem item);

	/**
	 * добавляет информацию об оплате и чтоб напечтать счет об оплате
	 * 
	 * @param name наименование услуги
	 * @param cost цена услуги
	 */
	public void addPaymentItem(String name, double cost);

	/**
	 * Начинает связь с фискальным регистратором
	 */
	public void connect();

	/**
	 * Заканчивает связь с фискальным регистратором
	 */
	public void disconnect();

	/**
	 * Регистрирует пользователя
	 */
	public void registerUser();

	/**
	 * Начинает выписывать счет
	 */
	public void billStart();

	/**
	 * Отменяет текущий счет
	 */
	public void billCancel();

	/**
	 * Заканчивает выписывать счет
	 */
	public void billComplete();

	public void sell(int id, double cost, double amount);

	public void sell(DocumentItem item);

	public void report(Report report, Date from, Date to);
	
	public void report(Report report);

	public void moneyPull(double sum);

	public void moneyPush(double sum);

	public boolean isRunning();

	public void setListener(IListener listener);

	/**
	 * Gets the shared buffer of unparsed bytes on every poll, including polls with no new input,
	 * and may throw HandlingException whose Warn level is not logged.
	 */
	public List<Byte> handleResponse(List<Byte> bytesRead) throws HandlingException;
}
