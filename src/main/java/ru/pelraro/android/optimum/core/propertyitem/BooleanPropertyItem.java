/*
 * A toggle item that opens no dialog. action builds the toggled value as a result and hands it
 * straight to the fragment's onActivityResult, as if an editor had returned. getValue shows one of
 * two summaries; with the three-argument constructor both are empty, so it shows "" in either
 * state.
 */
package ru.pelraro.android.optimum.core.propertyitem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

public class BooleanPropertyItem extends PropertyItem {

    private boolean _value;
    private String _checkedSummary;
    private String _uncheckedSummary;

    public BooleanPropertyItem(int id, String name, boolean value) {
        super(id, name);

        _value = value;
        _checkedSummary = "";
        _uncheckedSummary = "";
    }

    public BooleanPropertyItem(int id, String name, boolean value, String checkSummary,
            String unCheckSummary) {
        super(id, name);

        _value = value;
        _checkedSummary = checkSummary;
        _uncheckedSummary = unCheckSummary;
    }

    @Override
    public String getValue() {
        return _value ? _checkedSummary : _uncheckedSummary;
    }

    @Override
    public void action(Fragment fragment) {
        if (!isEditable()) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The toggled value goes under "boolean_value", the key parseResult reads for type 3. This
        // item's own _value stays unchanged; it is only set in the constructors.
        bundle.putBoolean("boolean_value", !isChecked());
        intent.putExtra("KEY_BUNDLE", bundle);
        // id() serves as the request code, and the bundle is wrapped in the "KEY_BUNDLE" extra, so
        // the fragment handles this like any dialog result.
        fragment.onActivityResult(id(), Activity.RESULT_OK, intent);
    }

    @Override
    public Type getType() {
        return Type.Boolean;
    }

    public boolean isChecked() {
        return _value;
    }

}
