package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.common.util.Convert;

/**
 * A number is a prefix followed by a serial; the static capacity sets serial width for both
 * building and parsing.
 */
public final class DocumentNumber implements IChangeable {

	private String _prefix;
	private String _serial;
	private String _number;
	
	private boolean _isChanged;
	
	private static int _capacity;
	
	/**
	 * Shared by all instances; set it before creating or parsing numbers, as it governs both.
	 */
	public static void setCapacity(int serialCapacity)
	{
		_capacity = serialCapacity;
	}
	
	/**
	 * Создает номер документа
	 * @param prefix Префикс номера документа. Обычно идентифицирует страну, фирму и т.д.
	 * @param serial Порядковый номер документа. Должен уникально идентифицировать документ
	 * 				внутри небольшого числового диапазона. 
	 */
	public DocumentNumber(String prefix, int serial) {
		_prefix = prefix;
		// With capacity 4, serial 7 becomes "0007"; a longer serial is not cut down.
		_serial = _capacity > 0 
				? String.format("%0" + _capacity + "d", serial)
				: String.valueOf(serial);
		_isChanged = true;
	}
	/**
	 * Создает номер документа из строки
	 * @param number Номер документа, из которого будет выделены серийный номер и префикс.
	 * 				При неверном формате префикс и серийный номер не задаются.
	 */
	public DocumentNumber(String number){
		_number = number;
		// The last capacity characters form the serial: with capacity 4, "AB0012" gives "AB" and
		// "0012". A capacity of 0 or one longer than the string leaves both unset.
		int separatorPos = _number.length() - _capacity;
		if(separatorPos >= 0 && separatorPos < _number.length()) {
			_prefix = _number.substring(0, separatorPos);
			_serial = _number.substring(separatorPos);
			_isChanged = false;
		} else {
			_isChanged = false;
		}
	}
	
	public final String prefix() {
		return _prefix;
	}
	
	public final int serial() {
		return Convert.toInteger(_serial);
	}
	
	/**
	 * Возвращает номер документа, собранный из префикса и серийного номера
	 * @return строковое представление номера документа
	 */
	@Override
	public final String toString() {
		// Built once and cached; later prefix changes would not show.
		if(_number == null)
			_number = _prefix + _serial;
		return _number;
	}

	@Override
	public boolean isChanged() {
		return _isChanged;
	}

	@Override
	public void setUnchanged() {
		_isChanged = false;
	}
	
}
