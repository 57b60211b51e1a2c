/*
 * Holds one command parameter as unsigned byte values. Only String and StringExtended can be built
 * from an object; other types throw UnsupportedOperationException, and a null type or null data
 * returns null instead of a Parameter. Strings are encoded with the charset named cp-1251, and if
 * that charset is unavailable the data stays null.
 */
package ru.pelraro.android.optimum.printing.printers.datecscmp10;

import java.io.UnsupportedEncodingException;

public class Parameter {
	public static enum Type {
		String, StringFixed, StringExtended, Number, Money, Quantity, Hex, Percent, Date, Time
	}

	protected Type _type = null;
	protected int[] _data = null;

	public Parameter(Type type, int[] data) {
		_type = type;
		_data = data;
	}

	public static Parameter create(Type type, Object data)
			throws UnsupportedOperationException {
		Parameter param = null;
		if (type != null && data != null) {
			switch (type) {
			case String:
			case StringExtended:
				if (data instanceof java.lang.String) {
					param = Parameter.create(type, (String) data);
				} else
					param = Parameter.create(type, (String) null);
				break;
			default:
				throw new UnsupportedOperationException("Not supported type : "
						+ type.toString());
			}
		}
		return param;
	}

	public static Parameter create(Type type, String s) {
		int[] bData = null;
		if (s != null) {
			try {
				byte[] bin;
				bin = s.getBytes("cp-1251");

				bData = new int[bin.length];
				// Masking turns a negative byte such as -56 into 200, keeping every value within
				// 0..255.
				for (int i = 0; i < bData.length; i++)
					bData[i] = bin[i] & 0xFF; // conversion from byte to int
			} catch (UnsupportedEncodingException e) {
			}
		}

		return new Parameter(type, bData);
	}

	public Type getType() {
		return _type;
	}

	public void setType(Type type) {
		this._type = type;
	}

	public int[] getData() {
		return _data;
	}

	public void setData(int[] data) {
		this._data = data;
	}

}
