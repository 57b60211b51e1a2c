/*
 * Column contract plus the Type enum that decides how a column's values are rendered as text. Each
 * Type formats both an AttributeValue and a raw double. Text-like kinds return null for a double,
 * and Null always returns "". Type.convert turns a stored type code into a constant by position,
 * folding some codes into Text.
 */
package ru.pelraro.android.optimum.logic.document;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public interface IColumn extends IValue
{
	/**
	 * Declaration order is part of the contract: convert indexes values() by code, so reordering
	 * or inserting constants changes which code maps to which type.
	 */
	public enum Type
	{
		Text {
			@Override
			public String format(AttributeValue x) {
				return x.getText();
			}

			@Override
			public String format(double x) {
				return null;
			}
		},
		Enumerable {
			@Override
			public String format(AttributeValue x) {
				return x.getText();
			}

			@Override
			public String format(double x) {
				return null;
			}
		},
		Integer {
			@Override
			public String format(double x) {
				// The cast truncates toward zero, e.g. 3.7 gives "3" and -3.7 gives "-3".
				return String.valueOf((int)x);
			}
			@Override
			public String format(AttributeValue x) {
				return String.valueOf(x.getInteger());
			}
		},
		Boolean {
			@Override
			public String format(AttributeValue x) {
				// True shows one fixed character and false an empty string.
				return x.getBoolean() ? Character.toString((char)0x2714) : "";
			}

			@Override
			public String format(double x) {
				return null;
			}
		},
		Date {
			@Override
			public String format(double x) {
				return ToString.date(DateUtils.from(x));
			}
			@Override
			public String format(AttributeValue x) {
				return ToString.date(x.getDate());
			}
		},
		DateTime {
			@Override
			public String format(double x) {
				return ToString.dateTimeShort(DateUtils.from(x));
			}
			@Override
			public String format(AttributeValue x) {
				return ToString.dateTimeShort(x.getDate());
			}
		},
		Money {
			@Override
			public String format(double x) {
				return RounderUtils.money(x);
			}
			@Override
			public String format(AttributeValue x) {
				return format(x.getDouble());
			}
		},
		Amount {
			@Override
			public String format(double x) {
				return ToString.amount(x);
			}
			@Override
			public String format(AttributeValue x) {
				return format(x.getDouble());
			}
		},
		Double {
			@Override
			public String format(double x) {
				return ToString.amount(x);
			}
			@Override
			public String format(AttributeValue x) {
				// Empty values render as "", unlike Amount, which formats whatever getDouble
				// returns.
				return x.isEmpty() ? "" : format(x.getDouble());
			}
		},
		Null {
			@Override
			public String format(double x) {
				return "";
			}
			@Override
			public String format(AttributeValue x) {
				return "";
			}
		},
		Attachment {
			@Override
			public String format(double x) {
				return null;
			}
			@Override
			public String format(AttributeValue x) {
				return x.getText();
			}
		},

		;

		/**
		 * Money and Amount also count as numeric, which enables units and custom input in
		 * attribute columns.
		 */
		public boolean isNumeric() {
			switch (this) {
			case Integer:
			case Double:
			case Money:
			case Amount:
				return true;
			default:
				return false;
			}
		}

		abstract public String format(double x);

		abstract public String format(AttributeValue x);

		/**
		 * Code 6 and codes 9 to 11 become Text, code 14 becomes Attachment, and any other code is
		 * used as the ordinal, e.g. 8 gives Double and 7 gives Amount. A code outside 0 to 10
		 * after folding, such as 12, makes the array index throw.
		 */
		public static Type convert(int value)
		{
			if(value == 6)
				value = 0;
			if(value == 14)
				return Attachment;
			if(value == 9 || value == 10 || value == 11)
				value = 0;
			return values()[value];
		}
	}

	String toString();

	String format(AttributeValue e);

	String format(double x);

	Type type();
}
