/*
 * Tracks which grouping choices are ticked for one document type. Slot 0 of the selection array
 * means grouping by payment type, and slot i+1 means the i-th enumerable attribute of that type.
 * setAttributes has to run before the selection is read. getStringValues gives labels in the same
 * slot order, and getBundle packs the choices under the keys DocGroupingReportView reads.
 */
package ru.pelraro.android.optimum.core.reports.docgroup;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.docs.Documents;

public class DocGroupingManager {
    public static final String KEY_IS_PAYMENT = "key_is_payment";
    public static final String KEY_ATTRIBUTES = "key_attributes";

    /**
     * -1 makes the first setAttributes call with any other type load the attributes.
     */
    private int _docTypeID = -1;
    private boolean[] _selected;
    private ArrayList<Attribute> _attributes;

    public DocGroupingManager() {
        _attributes = new ArrayList<Attribute>();
    }

    public void setAttributes(int docTypeID) {
        // The same type keeps the current attributes and selection; a new type reloads the
        // attributes and resets every slot to false.
        if (_docTypeID != docTypeID) {
            _docTypeID = docTypeID;
            _attributes.clear();

            ArrayList<Attribute> attrs = Documents
                    .getDocumentTypeEnumerableAttributes(_docTypeID);
            if (attrs != null)
                _attributes.addAll(attrs);

            // slot 0 is the payment type, the attributes follow
            _selected = new boolean[_attributes.size() + 1];
        }
    }

    public boolean byPayment() {
        // Returns false while no attributes have been set yet.
        return _selected != null ? _selected[0] : false;
    }

    public ArrayList<Attribute> activeGroupingAttributes() {
        ArrayList<Attribute> result = new ArrayList<Attribute>();

        // Example: with attributes A and B and a selection of {false, true, false}, only A is
        // returned.
        for (int i = 0; i < _attributes.size(); i++)
            if (_selected[i + 1])
                result.add(_attributes.get(i));

        return result;
    }

    public boolean[] getSelected() {
        return _selected;
    }

    public void setSelected(boolean[] values) {
        _selected = values;
    }

    public String[] getStringValues(Context context) {
        String[] values = new String[_attributes.size() + 1];
        
        values[0] = context.getString(R.string.payment_type);

        for (int i = 0; i < _attributes.size(); i++)
            values[i + 1] = _attributes.get(i).name();

        return values;
    }

    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(DocGroupingManager.KEY_IS_PAYMENT, byPayment());
        bundle.putSerializable(DocGroupingManager.KEY_ATTRIBUTES,
                activeGroupingAttributes());

        return bundle;
    }

}
