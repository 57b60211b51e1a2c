/*
 * Edits one top-products card setting: whether the rating is by quantity or by cost, chosen in a
 * two-item spinner. The choice is kept as a boolean in card preferences opened in onCreate. Those
 * preferences are written out by the overridden save(), which the base dialog calls only on OK.
 */
package ru.pelraro.android.optimum.core.dashboard.pref;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.pref.base.BasePrefDialogFragment;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;

public class TopProductWidgetPrefDialog extends BasePrefDialogFragment {
    public static TopProductWidgetPrefDialog newInstance() {
        return new TopProductWidgetPrefDialog();
    }

    private DashboardCardPrefs _preferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _preferences = new DashboardCardPrefs(5013);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.top_products_title);
    }

    @Override
    protected void save() {
        _preferences.save();
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.dialog_top_products_widget_pref, null);

        // Item order matters: position 0 means by quantity and any other position means by cost.
        // Both the listener and the restore below rely on this order.
        List<String> items = Arrays.asList(
                getString(R.string.top_products_by_quantity),
                getString(R.string.top_products_by_cost));

        ArrayAdapter<String> sAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, items);

        Spinner ratingType = (Spinner) layout.findViewById(R.id.rating_type);
        ratingType.setAdapter(sAdapter);
        ratingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean by_cost = position != 0;
                // The pick is only staged here; nothing is written out until save() runs on OK.
                _preferences.setBoolean("key_rating_by_cost", by_cost);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The stored flag, false when absent, picks the starting item. It is read after the
        // listener is attached, so a selection callback only writes back the same value.
        boolean by_cost = _preferences.getBoolean("key_rating_by_cost", false);
        ratingType.setSelection(by_cost ? 1 : 0);

        return layout;
    }

}
