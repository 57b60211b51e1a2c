/*
 * Builds the settings dialog for the events-list dashboard card. It is a number picker, limited to
 * 1 through 10, that edits the "count_of_docs" setting held in a DashboardCardPrefs. onCreate
 * creates that prefs object. createView loads the stored count, or 5 when none is stored, into the
 * picker and sends each change back through setInt, and save calls _prefs.save().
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

public class DocsListWidgetPrefDialog extends BasePrefDialogFragment {

    /**
     * Assigned in onCreate; createView and save both dereference it, so they rely on onCreate
     * having run first.
     */
    private DashboardCardPrefs _prefs;

    public static DocsListWidgetPrefDialog newInstance() {
        return new DocsListWidgetPrefDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _prefs = new DashboardCardPrefs(5011);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.recent_docs_title);
    }

    @Override
    protected void save() {
        _prefs.save();
    }

    @Override
    protected View createView() {
        View enclosingLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_docs_list_widget_pref, null);
        ClickNumberPickerView countPicker = (ClickNumberPickerView) enclosingLayout.findViewById(R.id.edit);
        countPicker.setMinValue(1);
        countPicker.setMaxValue(10);
        // The stored value is loaded before the listener is attached, so setting the initial value
        // cannot reach setInt.
        countPicker.setPickerValue(_prefs.getInt("count_of_docs", 5));
        countPicker.setClickNumberPickerListener(new ClickNumberPickerView.ClickNumberPickerListener() {
            @Override
            public void onValueChange(int value) {
                _prefs.setInt("count_of_docs", value);
            }
        });
        return enclosingLayout;
    }
}
