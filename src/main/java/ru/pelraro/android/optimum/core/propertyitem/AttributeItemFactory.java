/*
 * Turns an Attribute and its current AttributeValue into the PropertyItem subclass that edits it,
 * chosen by the attribute's numeric type. parseResult does the reverse: it turns an editor's
 * result Bundle back into an AttributeValue. Both directions use the same grouping: types 1, 10,
 * 11 and 14 become single-choice lists, 3 boolean, 2 integer, 8 double, and 4 and 5 dates. Any
 * other type becomes a barcode or plain string item. For optional choice attributes create puts a
 * "not set" entry first, so a position read back in parseResult is shifted by one.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttribute;

public class AttributeItemFactory {
    /**
     * Used only to look up the label of the "not set" choice entry.
     */
    private Context _context;

    public AttributeItemFactory(Context context) {
        _context = context;
    }

    public PropertyItem create(Attribute attribute, AttributeValue value) {
        // The key carries only the attribute id; use the three-argument overload when a barcode
        // item needs a specific record.
        AttributeKey key = new AttributeKey(attribute.id());

        return create(key, attribute, value);
    }

    public PropertyItem create(AttributeKey key, Attribute attribute, AttributeValue value) {
        PropertyItem item = null;
        int attributeType = attribute.getType();
        switch (attributeType) {
            // choice-like attribute types
            case 1:
            case 10:
            case 11:
            case 14:
                // A fresh list is built on each call, so adding the placeholder never changes
                // attribute.values().
                ArrayList<AttributeValue> values = new ArrayList<>();
                int position = -1;
                if (!attribute.isRequired()) {
                    String valueName = _context.getString(R.string.not_set);
                    // The placeholder has id -1 and always sits at index 0, ahead of the real
                    // values.
                    values.add(new AttributeValue(-1, valueName));
                }
                values.addAll(attribute.values());
                if (value != null) {
                    // indexOf relies on AttributeValue.equals. For an optional attribute with
                    // values [A, B] the list is [not set, A, B], and value B gives position 2. A
                    // null or unmatched value leaves -1, meaning nothing is selected, not the "not
                    // set" entry.
                    position = values.indexOf(value);
                }

                item = new SingleChoicePropertyItem(
                        attribute.id(), attribute.getShortName(), values,
                        position);
                break;
            // For types 3, 2, 8, 4 and 5, a null or empty value gives the item's unset state:
            // false for boolean, null for the others.
            case 3:
                boolean flag = false;
                if (value != null && !value.isEmpty()) {
                    flag = value.getBoolean();
                }
                item = new BooleanPropertyItem(attribute.id(), attribute.getShortName(), flag);
                break;
            case 2:
                Integer intVal = null;
                if (value != null && !value.isEmpty()) {
                    intVal = value.getInteger();
                }

                item = new NumberPropertyItem(attribute.id(), attribute.getShortName(), intVal);
                break;
            case 8:
                Double dblVal = null;
                if (value != null && !value.isEmpty()) {
                    dblVal = value.getDouble();
                }

                item = new DoublePropertyItem(attribute.id(), attribute.getShortName(), dblVal);
                break;
            case 4:
                Date date = null;
                if (value != null && !value.isEmpty()) {
                    date = value.getDate();
                }

                item = new DatePropertyItem(attribute.id(), attribute.getShortName(), date);
                break;
            case 5:
                Date dateTime = null;
                if (value != null && !value.isEmpty()) {
                    dateTime = value.getDate();
                }

                item = new DatePropertyItem(attribute.id(), attribute.getShortName(), dateTime);
                ((DatePropertyItem) item).setWithTime(true);
                break;
            default:
                // Only a DocumentAttribute flagged for scanner input gets a barcode item; all
                // other unlisted types fall through to the string item below.
                if (attribute instanceof DocumentAttribute
                    && ((DocumentAttribute) attribute).isBarcodeScannerInput()) {

                    String barcodeValue = null;
                    if (value != null && !value.isEmpty()) {
                        barcodeValue = value.getText();
                    }
                    // key.getId() becomes the item's record id, which BarcodePropertyItem sends
                    // with its scanner and text dialog requests.
                    item = new BarcodePropertyItem(key.getAttrId(), key.getId(), attribute.getShortName(), barcodeValue);
                }
                // item is still null here exactly when the barcode branch did not apply.
                if (item == null) {
                    String strVal = null;
                    if (value != null && !value.isEmpty()) {
                        strVal = value.getText();
                    }
                    item = new StringPropertyItem(attribute.id(), attribute.getShortName(), strVal);
                }
        }
        // Every branch assigns an item, so the sort index is applied to each result.
        item.setSort(attribute.sortIndex());
        return item;
    }

    /**
     * Reads the Bundle key that matches the attribute's type group. It returns null when that key
     * is missing or holds no usable value, so callers can treat null as "no result".
     */
    public static AttributeValue parseResult(Attribute attribute, Bundle bundle) {
        String key;

        switch (attribute.getType()) {
            case 1:
            case 10:
            case 11:
            case 14:
                // With a required attribute and no "selected_position" key, pos is -1 and the
                // result is null.
                int pos = bundle.getInt("selected_position", -1);
                if (!attribute.isRequired()) {
                    // position 0 is the "not set" entry
                    if (pos > 0) {
                        // Example: pos 2 gives values().get(1). pos 0 matches neither branch, so
                        // picking "not set" returns null.
                        return attribute.values().get(pos - 1);
                    }
                } else if (pos >= 0) {
                    return attribute.values().get(pos);
                }
                break;
            case 3:
                key = "boolean_value";
                if (bundle.containsKey(key)) {
                    return new AttributeValue(bundle.getBoolean(key));
                }
                break;
            case 2:
                key = "number_value";
                if (bundle.containsKey(key)) {
                    return new AttributeValue(bundle.getInt(key));
                }
                break;
            case 8:
                key = "double_value";
                if (bundle.containsKey(key)) {
                    return new AttributeValue(bundle.getDouble(key));
                }
                break;
            case 4:
            case 5:
                // A missing key yields -1. Because the test is ms > 0, a stored 0 also counts as
                // no date, which matches DatePropertyItem.timeMillis returning 0 for an empty
                // date.
                long ms = bundle.getLong("date_value", -1);
                if (ms > 0) {
                    return new AttributeValue(
                            new Date(ms));
                }
                break;
            default:
                // Barcode items also land here; BarcodePropertyItem.stringDialog sends its text
                // under this same key.
                key = "string_value";
                if (bundle.containsKey(key)) {
                    return new AttributeValue(bundle.getString(key));
                }
                break;
        }
        return null;
    }

}
