/*
 * Builds the settings dialog for the messages-chart dashboard card, where a spinner picks one
 * message type and stores its id under "key_type" in a DashboardCardPrefs created in onCreate.
 * createView loads the type values and sorts them by id. It binds them to the spinner and attaches
 * a listener that writes the id of each selected type. Only then does it select the stored type.
 * save calls _prefs.save().
 */
package ru.pelraro.android.optimum.core.dashboard.pref;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.pref.base.BasePrefDialogFragment;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class MessagesChartWidgetPrefDialog extends BasePrefDialogFragment {

    private DashboardCardPrefs _prefs;

    public static MessagesChartWidgetPrefDialog newInstance() {
        return new MessagesChartWidgetPrefDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _prefs = new DashboardCardPrefs(5007);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.dashboard_messages_title);
    }

    @Override
    protected void save() {
        _prefs.save();
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_messages_chart_widget_pref, null);

        // Sorted ascending by id so the spinner order is stable; the list is sorted in place, and
        // the listener reads types by the same position the adapter shows.
        final List<AttributeValue> types = Attribute.create(Attributes.ID.OFID_MESSAGE_TYPES).values();
        Collections.sort(types, new Comparator<AttributeValue>() {
            @Override
            public int compare(AttributeValue a, AttributeValue b) {
                // Subtraction gives the ordering sign; for ids 3 and 1 it returns 2, so 1 sorts
                // first.
                return a.id() - b.id();
            }
        });

        ArrayAdapter<AttributeValue> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, types);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner_dashboard_messages_pref_type);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list given to the adapter, so it maps directly to
                // the shown type.
                _prefs.setInt("key_type", types.get(i).id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The stored id is looked up in the sorted list, and -1 is used when nothing is stored.
        // Any negative result is treated as not found and falls back to the first entry. Because
        // the listener is already attached, the selection the spinner reports then stores that
        // entry's id in place of the missing one.
        int position = CollectionUtil.indexOf(types, _prefs.getInt("key_type", -1));
        if(position < 0) {
            position = 0;
        }
        spinner.setSelection(position);

        return view;
    }
}
