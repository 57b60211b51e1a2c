/*
 * Builds the settings dialog for the routes-chart dashboard card, where one checkbox sets the
 * "key_show_unsuccessful" boolean in a DashboardCardPrefs created in onCreate. createView attaches
 * a listener that writes each change, then shows the stored value, defaulting to true. save calls
 * _preferences.save().
 */
package ru.pelraro.android.optimum.core.dashboard.pref;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.pref.base.BasePrefDialogFragment;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;

public class RoutesChartWidgetPrefDialog extends BasePrefDialogFragment {

    /**
     * Created in onCreate; createView, the checkbox listener and save rely on it being set.
     */
    private DashboardCardPrefs _preferences;

    public static RoutesChartWidgetPrefDialog newInstance() {
        return new RoutesChartWidgetPrefDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _preferences = new DashboardCardPrefs(5004);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.route_graph_title);
    }

    @Override
    protected void save() {
        _preferences.save();
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_routes_chart_widget_pref, null);
        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.show_unsuccessful);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _preferences.setBoolean("key_show_unsuccessful", isChecked);
            }
        });
        // Runs after the listener is attached. When the loaded value differs from the layout's
        // initial state, the listener fires and stores it, which writes the default true for an
        // unset key.
        checkbox.setChecked(_preferences.getBoolean("key_show_unsuccessful", true));
        return view;
    }
}
