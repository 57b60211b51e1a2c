/*
 * Turns a typed value into the unsigned byte values that Command.create copies into a frame, each
 * followed by a delimiter. Only the string types are encoded: text becomes cp-1251 bytes held as
 * ints from 0 to 255. A Parameter whose data is null is skipped entirely by Command.
 */
package ru.pelraro.android.optimum.printing.printers.text.datecscmp10;

import java.io.UnsupportedEncodingException;

public class Parameter {

	public enum Type {
		String,
		StringFixed,
		StringExtended,
		Number,
		Money,
		Quantity,
		Hex,
		Percent,
		Date,
		Time,
	};


	protected Type _type = null;
	protected int[] _data = null;
	
	public Parameter(Type type, int[] data) {
		_type = type;
		_data = data;
	}

	public static Parameter create(Type type, Object value) throws UnsupportedOperationException {
		Parameter result = null;
		if (type != null && value != null) {
			switch (type) {
			case String:
			case StringExtended:
				// A non-String value is passed on as null, so the resulting Parameter has null
				// data and adds nothing to the frame.
				result = (value instanceof String)?create(type, (String)value):create(type, (String)null);
				break;
			default:
				throw new UnsupportedOperationException("Not supported type : "+type.toString());
			}
		}
		return result;
	}
	
	public static Parameter create(Type type, String value) {
		int[] data = null;
		
		if (value != null) {
			try {
				byte[] bin = value.getBytes("cp-1251");
				data = new int[bin.length];
				for (int i = 0; i < data.length; ++i) {
					// The mask keeps bytes above 127 positive, so a byte of -16 is stored as 240.
					data[i] = ((int)bin[i])&0xFF;
				}
			} catch (UnsupportedEncodingException e) {
				// ignore it
			}
		}
		
		return new Parameter(type, data);
	}
	
	public Type getType() {
		return _type;
	}
	
	public void setType(Type value) {
		_type = value;
	}
	
	public int [] getData() {
		return _data;
	}
	
	public void setData(int[] value) {
		_data = value;
	}
}
