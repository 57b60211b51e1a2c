/*
 * Builds the settings dialog for the events-list dashboard card. It is a number picker, limited to
 * 1 through 10, that edits the "key_count" setting of a DashboardCardPrefs created in onCreate.
 * createView loads the stored count, or 3 when none is stored, and sends each picker change back
 * through setInt. save calls _prefs.save().
 */
package ru.pelraro.android.optimum.core.dashboard.pref;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.ClickNumberPickerView;
import ru.pelraro.android.optimum.core.dashboard.pref.base.BasePrefDialogFragment;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;

public class EventsListWidgetPrefDialog extends BasePrefDialogFragment {

    /**
     * Set in onCreate and used by createView, the picker listener and save, so those need onCreate
     * to have run first.
     */
    private DashboardCardPrefs _prefs;

    public static EventsListWidgetPrefDialog newInstance() {
        return new EventsListWidgetPrefDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _prefs = new DashboardCardPrefs(5010);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.dashboard_card_events_list_title);
    }

    @Override
    protected void save() {
        _prefs.save();
    }

    @Override
    protected View createView() {
        View enclosingLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_events_list_widget_pref, null);
        ClickNumberPickerView countPicker = (ClickNumberPickerView) enclosingLayout.findViewById(R.id.edit);
        countPicker.setMinValue(1);
        countPicker.setMaxValue(10);
        // Loaded before the listener is attached, so showing the initial value does not call
        // setInt.
        countPicker.setPickerValue(_prefs.getInt("key_count", 3));
        countPicker.setClickNumberPickerListener(new ClickNumberPickerView.ClickNumberPickerListener() {
            @Override
            public void onValueChange(int value) {
                _prefs.setInt("key_count", value);
            }
        });
        return enclosingLayout;
    }
}
