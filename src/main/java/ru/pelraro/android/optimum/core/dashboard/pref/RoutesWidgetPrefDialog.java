/*
 * Builds the settings dialog for the routes dashboard card, where one checkbox sets the
 * "highlight_not_effective" boolean in a DashboardCardPrefs created in onCreate. createView
 * attaches a listener that stores each change, then shows the stored value, true when unset. save
 * calls _prefs.save().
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

public class RoutesWidgetPrefDialog extends BasePrefDialogFragment {

    /**
     * Created in onCreate and used by createView, the listener and save afterwards.
     */
    private DashboardCardPrefs _prefs;

    public static RoutesWidgetPrefDialog newInstance() {
        return new RoutesWidgetPrefDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _prefs = new DashboardCardPrefs(5003);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.dashboard_route_title);
    }

    @Override
    protected void save() {
        _prefs.save();
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_routes_widget_pref, null);
        final CheckBox checkbox = (CheckBox) view.findViewById(R.id.check_route_card_highlight);
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _prefs.setBoolean("highlight_not_effective", isChecked);
            }
        });
        // Because the listener is already attached, a change of state here also writes the loaded
        // value back to _prefs.
        checkbox.setChecked(_prefs.getBoolean("highlight_not_effective", true));
        return view;
    }
}
