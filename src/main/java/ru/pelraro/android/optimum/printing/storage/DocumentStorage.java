/*
 * Resolves template field keys against one document and returns each as a Value. getValue handles
 * two keys with a suffix first: "Attr" followed by a number reads a document attribute, and
 * "SumWhereNDS" followed by a rate sums the items at that VAT rate. Any other key is matched
 * case-insensitively to a Fields constant. Each lookup builds a fresh Data holding the document,
 * the numeric parameter and the language that constant needs.
 */
package ru.pelraro.android.optimum.printing.storage;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentNumber;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.IRule;
import ru.pelraro.android.optimum.printing.form.Functions;

final public class DocumentStorage implements IStorage {

	public static final double DEFAULT_VAT = 18;

	/**
	 * ATTRIBUTE FIELD PREFIX
	 * */
	public static final String ATTR = "Attr";

	/**
	 * Per-lookup input for a Fields constant; param is read only by SumWhereNDS as the VAT rate to
	 * match, and language only by the month-name field.
	 */
	private static class Data {

		public final Document doc;
		final double param;
		final String language;

		public Data(Document doc, double param, String language) {
			this.doc = doc;
			this.param = param;
			this.language = language;
		}
	}

	public enum Fields {
		Number {
			@Override
			public Value value(Data data) {
				// When there is a number, the Value wraps the DocumentNumber object itself rather
				// than a string; otherwise it wraps an empty string.
				DocumentNumber num = data.doc.getDocumentNumber();
				String numStr = new String();
				return (num != null) ? new Value(Value.Type.String, num)
						: new Value(Value.Type.String, numStr);
			}
		},
		Date {
			@Override
			public Value value(Data data) {
				Date d = data.doc.acceptDate();
				// Two-digit day and month and four-digit year, joined by dots.
				return new Value(Value.Type.String, String.format("%td.%tm.%tY", d, d, d));
			}
		},
		DateMonthInWords {
			@Override
			public Value value(Data data) {
				Calendar cal = Calendar.getInstance();
				// Calendar.MONTH is zero-based, so January reaches Functions.getMonth as 0.
				cal.setTime(data.doc.acceptDate());
				Date d = data.doc.acceptDate();
				return new Value(Value.Type.String, String.format("%td %s %tY", d, getMonth(cal.get(Calendar.MONTH), data.language), d));
			}
		},
		ItemCount {
			@Override
			public Value value(Data data) {
				// Documents without items report 0 rather than null.
				return (data.doc instanceof ItemsDocument) ? new Value(Value.Type.Integer,
						((ItemsDocument) data.doc).getItems().size()) : new Value(Value.Type.Integer, 0);
			}
		},
		Sum {
			@Override
			public Value value(Data data) {
				return new Value(Value.Type.Currency, data.doc.getSumRoubles());
			}
		},
		SumNonNDS {
			@Override
			public Value value(Data data) {
				if (data.doc instanceof ItemsDocument) {
					DocumentItemsCollection items = ((ItemsDocument) data.doc).getItems();
					double sumNonNDS = 0;
					for (DocumentItem item : items) {
						Product product = item.product();
						// Removes VAT from each item's gross sum: a sum of 118 at a rate of 18
						// gives 118 / 1.18 = 100.
						sumNonNDS += item.getSumRoubles() / (1 + product.getValueAddedTax() / 100);
					}
					return new Value(Value.Type.Currency, sumNonNDS);
				} else {
					return new Value(Value.Type.Currency, 0);
				}
			}
		},
		SumNDS {
			@Override
			public Value value(Data data) {
				if (data.doc instanceof ItemsDocument) {
					DocumentItemsCollection items = ((ItemsDocument) data.doc).getItems();
					double sum = 0;
					double sumNDS = 0;
					for (DocumentItem item : items) {
						Product product = item.product();
						sum += item.getSumRoubles() / (1 + product.getValueAddedTax() / 100);
						sumNDS += item.getSumRoubles();
					}
					// Gross minus net, so a single item of 118 at 18% yields 18.
					return new Value(Value.Type.Currency, sumNDS - sum);
				} else {
					return new Value(Value.Type.Currency, 0);
				}
			}
		},
		SumWhereNDS {
			@Override
			public Value value(Data data) {
				if (data.doc instanceof ItemsDocument) {
					DocumentItemsCollection items = ((ItemsDocument) data.doc).getItems();
					double sumNDS = 0;
					for (DocumentItem item : items) {
						Product product = item.product();
						// Exact double equality against the requested rate. A plain "SumWhereNDS"
						// lookup passes 0, so it sums only the items with a zero rate.
						if (product.getValueAddedTax() == data.param) {
							sumNDS += item.getSumRoubles();
						}
					}
					return new Value(Value.Type.Currency, sumNDS);
				} else {
					return new Value(Value.Type.Currency, 0);
				}
			}
		},
		DiscountSum {
			@Override
			public Value value(Data data) {
				Document doc = data.doc;
				// The discount is the difference between the two document totals, getSum and
				// getSumRoubles.
				return new Value(Value.Type.Currency, doc.getSum() - doc.getSumRoubles());
			}
		},
		DiscountPTypeSum {
			@Override
			public Value value(Data data) {
				// Always an empty string, whatever the document holds.
				return new Value(Value.Type.String, new String());
			}
		},
		PaymentTypeName {
			@Override
			public Value value(Data data) {
				if (data.doc instanceof ItemsDocument) {
					PaymentType pTypeName = ((ItemsDocument) data.doc).paymentType();
					if (pTypeName != null) {
						return new Value(Value.Type.String, String.valueOf(pTypeName.name()));
					}
				}
				// Returned for documents without items and when no payment type is set.
				return new Value(Value.Type.String, "");
			}
		},
		ItemsAmountSum {
			@Override
			public Value value(Data data) {
				double sum = 0;
				if (data.doc instanceof ItemsDocument) {
					ItemsDocument docItems = (ItemsDocument) data.doc;
					for (DocumentItem item : docItems.getItems()) {
						sum += item.getAmount();
					}
				}

				// Adds up item amounts, not money, and is typed Double; it is 0 for documents
				// without items.
				return new Value(Value.Type.Double, sum);
			}
		},
		IsActionsAvail {
			@Override
			public Value value(Data data) {
				Value result = null;
				final SaleActionsManager sam = SaleActionsManager.create(data.doc);
				final List<IRule<? extends ConditionObject>> rules = sam != null ? sam.getActions()
						: null;

				// No manager or an empty rule list gives null instead of 0, so absence and a count
				// of actions can be told apart.
				if (rules != null && !rules.isEmpty()) {
					result = new Value(Value.Type.Integer, rules.size());
				}

				return result;
			}
		},
		ActionName {
			@Override
			public Value value(Data data) {
				final SaleAction action = SaleAction.cast(data.doc);
				// Null when SaleAction.cast yields null; otherwise the rule's name.
				return action == null ? null : new Value(Value.Type.String, action.rule().name());
			}
		};

		private static String getMonth(int month, String language) {
			return Functions.getMonth(month, language);
		}

		public abstract Value value(Data data);
	}

	protected Document _doc = null;
	private String _language = null;

	/**
	 * Package-private, so only code in the storage package can build one.
	 */
	DocumentStorage(Document doc, String language) {
		_doc = doc;
		_language = language;
	}

	@Override
	public Value getValue(String key, Value.Type type) {
		if (_doc != null) {
			// The test is contains, but the suffix is cut at ATTR's length: "Attr12" gives id 12.
			// If parsing or the attribute read throws, the exception is swallowed and the key
			// falls through to the name loop.
			if (key.contains(ATTR)) {
				if (key.length() > ATTR.length()) {
					String s = key.substring(ATTR.length());
					try {
						int id = Integer.parseInt(s);
						return new Value(Value.Type.String, getAttribute(id));
					} catch (Exception e) {
					}
				}
			} else {
				// "SumWhereNDS10" gives rate 10. A suffix that fails to parse falls back to 18.
				// The bare name with no suffix skips this branch and reaches the loop with a rate
				// of 0.
				if (key.contains(Fields.SumWhereNDS.name())) {
					int start = Fields.SumWhereNDS.name().length();
					if (key.length() > start) {
						double d = 18;
						try {
							d = Double.parseDouble(key.substring(start));
						} catch (NumberFormatException e1) {
						}
						return Fields.SumWhereNDS.value(new Data(_doc, d, _language));
					}
				}
			}
			for (Fields item : Fields.values()) {
				if (item.name().equalsIgnoreCase(key)) {
					return item.value(new Data(_doc, 0, _language));
				}
			}
		}
		// A null document or a key that matches no field gives null.
		return null;
	}

	protected String getAttribute(int id) {
		// Only the first value recorded for the attribute id is used; null when there are none.
		String result = null;
		DocumentAttributes docAttr = _doc.getAttributes();
		if (docAttr != null) {
			List<AttributeValue> attributes = docAttr.valuesOf(id);
			if (attributes != null && attributes.size() > 0) {
				result = attributes.get(0).getText();
			}
		}
		return result;
	}
}
