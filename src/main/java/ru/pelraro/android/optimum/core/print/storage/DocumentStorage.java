/*
 * Print storage that resolves named values for a single document. getValue first checks two name
 * forms that carry a parameter: "Attr" followed by an attribute id, and "SumWhereNDS" followed by
 * a VAT rate. Otherwise it matches the name, ignoring case, against the Fields enum. Each field
 * builds its Value from a Data holder with the document, a numeric parameter and the language, and
 * only SumWhereNDS reads the parameter. Sums over items come only from ItemsDocument instances;
 * other documents give zero or empty values.
 */
package ru.pelraro.android.optimum.core.print.storage;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentNumber;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.PriceListInfo;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.tradeconditions.ConditionObject;
import ru.pelraro.android.optimum.logic.tradeconditions.IRule;
import ru.pelraro.android.optimum.printing.printing.form.Functions;
import ru.pelraro.android.optimum.printing.printing.storage.IStorage;
import ru.pelraro.android.optimum.printing.printing.storage.Value;

public final class DocumentStorage implements IStorage {
    private static final String TAG = "DocumentStorage";

    protected Document _doc = null;
    private String _language = null;

    public static final String ATTR = "Attr";
    /**
     * VAT rate used when the suffix of a SumWhereNDS name cannot be parsed.
     */
    public static final double DEFAULT_VAT = 18D;

    /**
     * Package-private, so instances can only be made from within this package.
     */
    DocumentStorage(Document doc, String language) {
        _doc = doc;
        _language = language;
    }

    @Override
    public Value getValue(String name, Value.Type type) {
        // With no document, every name resolves to null.
        if (_doc == null)
            return null;

        // The check uses contains, but the id is taken as everything after the first four
        // characters, so only names starting with "Attr" work: "Attr12" reads attribute 12. A
        // suffix that is not an integer, or any exception while reading the attribute, falls
        // through to the field loop, which usually finds no match and returns null.
        if (name.contains(ATTR)) {
            if (name.length() > ATTR.length()) {
                String id = name.substring(ATTR.length());
                try {
                    int x = Integer.parseInt(id);
                    return new Value(Value.Type.String, getAttribute(x));
                } catch (Exception e) {
                    // not an attribute id, fall through to the field lookup
                }
            }
        } else if (name.contains(Fields.SumWhereNDS.name())) {
            // "SumWhereNDS10" parses 10.0 and sums the items whose product VAT equals 10.0.
            // "SumWhereNDSx" falls back to 18. The bare name "SumWhereNDS" skips this branch and
            // reaches the field loop with parameter 0, so it sums the items with zero VAT.
            int length = Fields.SumWhereNDS.name().length();
            if (name.length() > length) {
                Double vat = DEFAULT_VAT;
                try {
                    vat = Double.parseDouble(name.substring(length));
                } catch (NumberFormatException e) {
                    // keep the default VAT
                }
                return Fields.SumWhereNDS.value(new Data(_doc, vat, _language));
            }
        }

        // Every other name is compared, ignoring case, with the enum constant names; no match
        // gives null.
        for (Fields field : Fields.values()) {
            String fieldName = field.name();
            if (fieldName.equalsIgnoreCase(name)) {
                return field.value(new Data(_doc, 0, _language));
            }
        }

        return null;
    }

    /**
     * Returns the text of the attribute's first value, formatted as a date or a short date-time
     * when the attribute kind says so. It returns null when the document has no attributes, the
     * attribute has no values, or the first value is null.
     */
    protected String getAttribute(int AttrId) {
        DocumentAttributes attributes = _doc.getAttributes();
        if (attributes == null)
            return null;

        List<AttributeValue> values = attributes.valuesOf(AttrId);
        Attribute attr = Attribute.create(AttrId);

        if (values != null && values.size() > 0) {
            AttributeValue value = values.get(0);
            if (value != null) {
                if (attr.isDate()) {
                    return ToString.date(value.getDate());
                } else if (attr.isDateTime()) {
                    return ToString.dateTimeShort(value.getDate());
                } else {
                    return value.getText();
                }
            }
        }

        return null;
    }

    /**
     * One constant per printable field; each overrides value() to build its Value from the Data
     * holder.
     */
    public enum Fields {
        Number() {
            public Value value(Data data) {
                DocumentNumber number = (data.doc).getDocumentNumber();
                String numberString = new String();

                // The DocumentNumber object itself is passed as the value; when there is none, an
                // empty string is returned.
                if (number != null) {
                    return new Value(Value.Type.String, number);
                }

                return new Value(Value.Type.String, numberString);
            }
        },
        Date() {
            public Value value(Data data) {
                Date cal = data.doc.acceptDate();
                // Day, month and four-digit year joined with dots, all taken from the same
                // acceptance date.
                return new Value(Value.Type.String, String.format("%td.%tm.%tY", cal, cal, cal));
            }
        },
        DateMonthInWords() {
            public Value value(Data data) {
                // Calendar is used only to get the month, which is zero-based (January is 0). That
                // index and the language go to Functions.getMonth for the word placed between the
                // day and the year.
                Calendar cal = Calendar.getInstance();
                cal.setTime(data.doc.acceptDate());
                Date date = data.doc.acceptDate();
                return new Value(
                        Value.Type.String,
                        String.format("%td %s %tY", date,
                                getMonth(cal.get(Calendar.MONTH), data.language), date));
            }
        },
        ItemCount() {
            public Value value(Data data) {
                // Counts item lines, not quantities; ItemsAmountSum adds up quantities.
                if (data.doc instanceof ItemsDocument) {
                    return new Value(Value.Type.Integer,
                            ((ItemsDocument) data.doc).getItems().size());
                }
                return new Value(Value.Type.Integer, 0);
            }
        },
        Sum() {
            public Value value(Data data) {
                // The document total in roubles, rounded as currency.
                return new Value(Value.Type.Currency, Double.valueOf(RounderUtils.roundCurrency(data.doc.getSumRoubles())));
            }
        },
        SumNonNDS() {
            public Value value(Data data) {
                double sumNDS = 0.0;
                if (data.doc instanceof ItemsDocument) {
                    for (DocumentItem item : ((ItemsDocument) data.doc).getItems()) {
                        Product product = item.product();
                        // Removes VAT from each line's sum using its product's rate: 118 at 18%
                        // gives 118 / 1.18 = 100. Lines are added unrounded, and only the total is
                        // rounded.
                        sumNDS += item.getSumRoubles() / (product.getValueAddedTax() / 100.0 + 1);
                    }
                    return new Value(Value.Type.Currency, Double.valueOf(RounderUtils.roundCurrency(sumNDS)));
                }

                return new Value(Value.Type.Currency, Double.valueOf(RounderUtils.roundCurrency(0.0)));
            }
        },
        SumNDS() {
            public Value value(Data data) {
                double sumNDS = 0.0;
                double sum = 0.0;
                if (data.doc instanceof ItemsDocument) {
                    for (DocumentItem item : ((ItemsDocument) data.doc).getItems()) {
                        Product product = item.product();
                        sumNDS += item.getSumRoubles() / (product.getValueAddedTax() / 100.0 + 1);
                        sum += item.getSumRoubles();
                    }
                    // VAT is the gross total minus the net total: lines of 118 at 18% and 110 at
                    // 10% give gross 228, net 200 and VAT 28.
                    return new Value(Value.Type.Currency, Double.valueOf(RounderUtils.roundCurrency(sum - sumNDS)));
                }

                return new Value(Value.Type.Currency, Double.valueOf(RounderUtils.roundCurrency(0.0)));
            }
        },
        SumWhereNDS() {
            public Value value(Data data) {
                double sum = 0.0;
                if (data.doc instanceof ItemsDocument) {
                    for (DocumentItem item : ((ItemsDocument) data.doc).getItems()) {
                        Product product = item.product();
                        // Exact double comparison of the product's rate with the parsed parameter,
                        // so a rate of 18 matches "SumWhereNDS18".
                        if (product.getValueAddedTax() == data.param) {
                            sum += item.getSumRoubles();
                        }
                    }
                    return new Value(Value.Type.Currency, Double.valueOf(RounderUtils.roundCurrency(sum)));
                }

                return new Value(Value.Type.Currency, Double.valueOf(RounderUtils.roundCurrency(0.0)));
            }
        },
        DiscountSum() {
            public Value value(Data data) {
                Document doc = data.doc;
                return new Value(
                    Value.Type.Currency,
                    Double.valueOf(RounderUtils.roundCurrency(doc.getSum() - doc.getSumRoubles())));
            }
        },

        DiscountPTypeSum() {
            public Value value(Data data) {
                // Always an empty string.
                return new Value(Value.Type.String, new String());
            }
        },

        PriceList() {
            public Value value(Data data) {
                Value value = null;

                if (data.doc instanceof ItemsDocument) {
                    ItemsDocument itemsDoc = (ItemsDocument) data.doc;
                    PriceManager manager = itemsDoc.getPriceListManager();

                    if (manager != null) {
                        PriceListInfo price = manager.getCurrentPriceList();
                        if (price != null) {
                            // String.valueOf turns a null name into the text "null".
                            value = new Value(Value.Type.String, String.valueOf(price.name()));
                        }
                    }
                }
                // A document without items, a missing price manager or no current price list all
                // give an empty string and a warning.
                if (value == null) {
                    value = new Value(Value.Type.String, "");
                    Logger.warn(TAG, "Could not retrieve PriceList's name.");
                }
                return value;
            }
        },

        PriceListExid() {
           public Value value(Data data) {
                Value value = null;

                if (data.doc instanceof ItemsDocument) {
                    ItemsDocument itemsDoc = (ItemsDocument) data.doc;
                    PriceManager manager = itemsDoc.getPriceListManager();

                    if (manager != null) {
                        PriceListInfo price = manager.getCurrentPriceList();
                        if (price != null) {
                            // The exid is passed on as it is, so a null exid still yields a Value
                            // and does not reach the empty fallback.
                            String exid = price.getExid();
                            value = new Value(Value.Type.String, exid);
                        }
                    }
                }
                if (value == null) {
                    value = new Value(Value.Type.String, "");
                    Logger.warn(TAG, "Couldn't retrieve Exid of price list");
                }
                return value;
            }
        },

        PaymentTypeName() {
            public Value value(Data data) {
                if (data.doc instanceof ItemsDocument) {
                    ItemsDocument itemsDoc = (ItemsDocument) data.doc;
                    PaymentType type = itemsDoc.paymentType();

                    if (type != null) {
                        return new Value(Value.Type.String, String.valueOf(type.name()));
                    }
                }

                // A document without items, or one with no payment type, gives an empty string.
                return new Value(Value.Type.String, "");
            }
        },

        ItemsAmountSum() {
            public Value value(Data data) {
                double sum = 0.0;
                if (data.doc instanceof ItemsDocument) {
                    for (DocumentItem item : ((ItemsDocument) data.doc).getItems()) {
                        sum += item.getAmount();
                    }
                }
                // The sum of item amounts, rounded with the currency rounder and typed as Double.
                return new Value(Value.Type.Double, RounderUtils.roundCurrency(sum));
            }
        },

        IsActionsAvail() {
            public Value value(Data data) {
                // A new manager is built on each call. The result is the number of actions, or
                // null when there are none or no manager could be made.
                SaleActionsManager manager = SaleActionsManager.create(data.doc);
                if (manager != null) {
                    List<IRule<? extends ConditionObject>> actions = manager.getActions();
                    if (actions != null && !actions.isEmpty()) {
                        return new Value(Value.Type.Integer, actions.size());
                    }
                }
                return null;
            }
        },

        ActionName() {
            public Value value(Data data) {
                // Null when the document is not a sale action; otherwise the text is the name of
                // the action's rule.
                SaleAction action = SaleAction.cast(data.doc);
                return action == null ? null : new Value(Value.Type.String, action.rule().name());
            }
        };

        private static String getMonth(int i, String language) {
            return Functions.getMonth(i, language);
        }

        public abstract Value value(Data data);
    }

    /**
     * Arguments for one Fields.value call; param carries the VAT rate for SumWhereNDS and is 0 for
     * every other field.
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
}
