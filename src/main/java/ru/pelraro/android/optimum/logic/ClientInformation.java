package ru.pelraro.android.optimum.logic;

/**
 * Клиентские сведения
 * от {@link ClientSaleRule} отличается только ID
 */
public class ClientInformation extends ClientSaleRule {
	/**
	 * Тип записи для клиентской сведения
	 */
	public static final int TYPE_ID = 40000766;
}
