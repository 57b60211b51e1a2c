package ru.pelraro.android.optimum.logic;

/**
 * Типы фильтров при чтении из базы данных долгов
 */
public class DebtType {
	/** Колонка долга типа {@link #DEBT_HAVE} */
	public final static int DEBT_HAVE = 1;
	/** Колонка просроченной задолженности типа {@link #DEBT_OVER} */
	public final static int DEBT_OVER = 2;
	/** Колонка задолженности на чек типа {@link #DEBT_TODAY} */
	public final static int DEBT_TODAY = 4;
	/**
	 * Filter value that is not a separate flag bit: it equals DEBT_HAVE | DEBT_OVER.
	 */
	public final static int DEBT_NO = 3;
	/** Все неоплаченные документы типа {@link #DEBT_ALL} */
	public final static int DEBT_ALL = 0;
}
