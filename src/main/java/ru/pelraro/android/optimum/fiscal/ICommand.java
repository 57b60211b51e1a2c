package ru.pelraro.android.optimum.fiscal;

/**
 * Интерфейс, который должны реализовать команды фискального регистратора.
 */
public interface ICommand {

	/**
	 * @return название команды
	 */
	public String getName();

	/**
	 * @return идентификационные байты комманды
	 */
	public byte[] getId();

	/**
	 * @return байты комманды, предназначеннные для фискального регистратора
	 * @param args аргументы, требуемые для комманды
	 */
	public byte[] getBytes(byte[]... args);
}
