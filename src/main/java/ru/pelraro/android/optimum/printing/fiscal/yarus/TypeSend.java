/*
 * Turns a parameter into value bytes for Tags.getBytes: isType picks the constant that accepts the
 * Java type, and get encodes it. Int reuses Text on the decimal string and Float reuses Int on the
 * scaled integer, so every number reaches the fiscal Utils.getString as text.
 */
package ru.pelraro.android.optimum.printing.fiscal.yarus;

import java.util.List;

/**
 * Encodes a value for a tag. Numbers are sent as decimal text, not as binary.
 */
enum TypeSend {
	Text { 
		@Override
		public boolean isType(Object object) {
			return object instanceof String;
		}

		@Override
		public List<Byte> get(Object object) {
			byte[] data = ru.pelraro.android.optimum.printing.fiscal.Utils.getString((String) object);
			return ru.pelraro.android.optimum.printing.fiscal.Utils.copy(null, data);
		}
	},
	Int {
		@Override
		public boolean isType(Object object) {
			return object instanceof Integer;
		}

		@Override
		public List<Byte> get(Object object) {
			// Negative numbers keep their sign, so -5 is sent as the text "-5".
			return TypeSend.Text.get(((Integer)object).toString());
		}
	},
	Float {
		@Override
		public boolean isType(Object object) {
			return object instanceof java.lang.Float || object instanceof java.lang.Double;
		}

		@Override
		public List<Byte> get(Object object) {
			double value = 0l;
			// value is only used to catch NaN and infinity, which BigDecimal cannot parse; casting
			// them gives 0 and Integer.MAX_VALUE. The finite path parses object.toString(), so a
			// Float 0.1f scales as "0.1" rather than as its wider double value.
			if (object instanceof java.lang.Float) {
				value = ((java.lang.Float)object).floatValue();
			} else if (object instanceof java.lang.Double) {
				value = ((java.lang.Double)object).doubleValue();
			}
			// Floating-point amounts are scaled to hundredths and truncated toward zero, so 12.349
			// becomes 1234, which is sent as the text "1234".
			int valueInt = java.lang.Double.isNaN(value) || java.lang.Double.isInfinite(value) ? (int) (value * 100)
					: new java.math.BigDecimal(object.toString()).setScale(2, java.math.RoundingMode.DOWN).movePointRight(2).intValue();
			return Int.get(valueInt);
		}
	};
	
	public abstract boolean isType(Object object);
	public abstract List<Byte> get(Object object);
}
