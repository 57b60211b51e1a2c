package ru.pelraro.android.optimum.logic.prefs;

/**
 * Описатель доступных методов ввода.
 */
public enum InputMethod {

	/**
	 * Стандартный ввод с клавиатуры.
	 */
	Keyboard,
	
	/**
	 * Расширенный ввод с клавиатуры.
	 */
	ExtendedKeyboard,
	
	/**
	 * Нумерованый ввод.
	 */
	Numpad;
	
	/**
	 * Возвращает InputMethod по его ordinal в множестве.
	 * 
	 * @param ordinal ordinal
	 * 
	 * @return полученный способ ввода.
	 */
	public static InputMethod getByOrdinal(int ordinal) {
		
		// A linear search, so an ordinal outside 0..2 gives null instead of the exception an array
		// index would throw.
		InputMethod[] vals = InputMethod.values();
		
		for (InputMethod e : vals) {
			if (e.ordinal() == ordinal)
				return e;
		}
		
		return null;
	}
}
