/*
 * Builds the settings dialog for the next-route dashboard card. It has five checkboxes, and each
 * toggles one boolean setting in a DashboardCardPrefs created in onCreate. createView holds two
 * maps keyed by checkbox view id, one for the setting key and one for its default. It walks the
 * first map to attach a listener to each checkbox and then set its stored state. save calls
 * _prefs.save().
 */
package ru.pelraro.android.optimum.core.dashboard.pref;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.pref.base.BasePrefDialogFragment;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;

public class NextRouteWidgetPrefDialog extends BasePrefDialogFragment {

    private DashboardCardPrefs _prefs;

    public static NextRouteWidgetPrefDialog newInstance() {
        return new NextRouteWidgetPrefDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _prefs = new DashboardCardPrefs(5005);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.dashboard_route_next_title);
    }

    @Override
    protected void save() {
        _prefs.save();
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_next_route_widget_pref, null);

        // Maps each checkbox id to the key its state is stored under; adding a checkbox needs an
        // entry here and in prefsDefaults.
        Map<Integer, String> viewPrefMap = new HashMap<>();
        viewPrefMap.put(R.id.check_route_next_card_time, "show_time_next_visit");
        viewPrefMap.put(R.id.check_route_next_card_debt, "show_debt");
        viewPrefMap.put(R.id.check_route_next_card_sum, "show_sum");
        viewPrefMap.put(R.id.check_route_next_card_prev_visit_date, "show_date_prev_visit");
        viewPrefMap.put(R.id.check_route_next_card_prev_visit_result, "show_result_prev_visit");

        // Every id in viewPrefMap must also be here, because get would return null and unboxing it
        // for getBoolean would throw. All five defaults are currently true.
        Map<Integer, Boolean> prefsDefaults = new HashMap<>();
        prefsDefaults.put(R.id.check_route_next_card_time, true);
        prefsDefaults.put(R.id.check_route_next_card_debt, true);
        prefsDefaults.put(R.id.check_route_next_card_sum, true);
        prefsDefaults.put(R.id.check_route_next_card_prev_visit_date, true);
        prefsDefaults.put(R.id.check_route_next_card_prev_visit_result, true);

        // HashMap iteration order is unspecified, but each checkbox is handled on its own, so the
        // order does not matter.
        for (Map.Entry<Integer, String> entry : viewPrefMap.entrySet()) {
            Integer viewId = entry.getKey();
            // Declared final so the anonymous listener can capture the key for this checkbox.
            final String prefKey = entry.getValue();
            CheckBox view_tmp = (CheckBox) view.findViewById(viewId);
            view_tmp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    _prefs.setBoolean(prefKey, isChecked);
                }
            });

            // The listener is attached first. If the loaded value differs from the layout's
            // initial state, setChecked fires it and writes that same value back, so an unset key
            // gets its default stored.
            view_tmp.setChecked(_prefs.getBoolean(prefKey, prefsDefaults.get(viewId)));
        }

        return view;
    }
}
