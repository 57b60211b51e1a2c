/*
 * Holds a text value for an attribute together with the record it belongs to, and offers two ways
 * to edit it. action starts the camera scanner and stringDialog opens a text edit dialog. Both
 * requests carry "key_id" and "key_record_id" so the result can be matched back to this item and
 * record. Both return without doing anything when the item is not editable, and a null value is
 * stored as an empty string.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.fragments.ScannerCameraFragment;

/**
 * Barcode Property item
 */
public class BarcodePropertyItem extends PropertyItem {

    private String _value;
    /**
     * Defaults are manual input on and multi-scanning off; of the two, action reads only the
     * multi-scan flag.
     */
    private boolean _isManualInputEnable = true;
    private boolean _multiScaning = false;

    /**
     *
     * @param id        attribute item
     * @param recordId  attribute value id
     * @param name      attribute name
     * @param value     attribute value
     */
    public BarcodePropertyItem(int id, int recordId, String name, String value) {
        super(id, recordId, name);
        _value = value == null ? "" : value;
    }

    public BarcodePropertyItem(int id, String name, String value) {
        super(id, name);
        _value = value == null ? "" : value;
    }

    @Override
    public String getValue() {
        return _value;
    }

    @Override
    public void action(Fragment fragment) {

        if (!isEditable()) {
            return;
        }

        Bundle scannerParams = new Bundle();
        scannerParams.putInt("key_id", id());
        scannerParams.putInt("key_record_id", getRecordId());

        // The scanner receives the negation of the multi-scan flag, so with the default false it
        // gets true.
        ScannerCameraFragment.startScan(fragment, scannerParams, !_multiScaning);
    }

    public void stringDialog(Fragment fragment) {
        if (!isEditable()) {
            return;
        }

        Bundle params = new Bundle();
        params.putString("title", name());
        params.putString("string_value", getValue());
        params.putInt("key_id", id());
        params.putInt("key_record_id", getRecordId());

        // The current text goes in as "string_value", the key AttributeItemFactory.parseResult
        // reads for non-listed types.
        DialogsFragment.stringEditDialog(fragment, id(), params);
    }

    public void setManualInputEnable(boolean manualInputEnable) {
        _isManualInputEnable = manualInputEnable;
    }

    public boolean isManualInputEnable() {
        return _isManualInputEnable;
    }

    public void setMultiScaning(boolean multiScaning) {
        _multiScaning = multiScaning;
    }

    public boolean isMultiScaning() {
        return _multiScaning;
    }

    @Override
    public Type getType() {
        return Type.Barcode;
    }
}
