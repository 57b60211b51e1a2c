/*
 * Holds a parameter's type and its bytes as ints from 0 to 255. The String factory encodes text in
 * cp-1251. A parameter whose data is null adds no bytes or delimiter to a Command.
 */
package ru.pelraro.android.optimum.printing.printing.printers.text.datecscmp10;

import java.io.UnsupportedEncodingException;

/**
 * Represents Type and data of parameter in Command to be sent to the printer
 * 
 */
public class Parameter
{
	public enum Type {
		String, StringFixed, StringExtended, Number, Money, Quantity, Hex, Percent, Date, Time
	};

	protected Type _type = null;
	protected int[] _data = null;

	public Parameter(Type type, int[] data)
	{
		_type = type;
		_data = data;
	}

	/**
	 * Only String and StringExtended are handled. A non-String value yields a Parameter with null
	 * data, a null type or value returns null, and other types throw.
	 */
	public static Parameter create(Type type, Object value)	throws UnsupportedOperationException
	{
		if (type != null && value != null) {
			switch (type) {
			case StringExtended:
			case String:
				if (value instanceof java.lang.String)
					return Parameter.create(type, (String) value);
				return Parameter.create(type, (String)null);

			default:
				throw new UnsupportedOperationException("Not supported type : "
						+ type.toString());
			}
		} else {
			return null;
		}
	}

	public static Parameter create(Type type, String value)
	{
		int[] data = null;
		if (value != null) {
			try {
				// If the charset is unavailable, data stays null.
				byte[] binaryValue = value.getBytes("cp-1251");
				data = new int[binaryValue.length];
				for (int i = 0; i < data.length; i++) {
					// Masking makes bytes unsigned; for example, byte -64 becomes 192.
					data[i] = binaryValue[i] & 0xFF;
				}
			} catch (UnsupportedEncodingException ex) {
				data = null;				
			}
		} 
		return new Parameter(type, data);
	}

	@SuppressWarnings("unused")
	public Type getType()
	{
		return _type;
	}

	@SuppressWarnings("unused")
	public void setType(Type type)
	{
		this._type = type;
	}

	public int[] getData()
	{
		return _data;
	}

	@SuppressWarnings("unused")
	public void setData(int[] data)
	{
		this._data = data;
	}

}
