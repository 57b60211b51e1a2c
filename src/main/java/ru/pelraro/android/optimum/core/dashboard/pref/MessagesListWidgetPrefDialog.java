/*
 * Builds the settings dialog for the messages-list dashboard card. It is a number picker, limited
 * to 1 through 10, that edits "key_count" in a DashboardCardPrefs created in onCreate. createView
 * inflates the layout and hands it to populateMessageCountPicker, which loads the stored count, or
 * 3 when none is stored, and writes each change back through setInt. save calls _prefs.save().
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

public class MessagesListWidgetPrefDialog extends BasePrefDialogFragment {

    /**
     * Created in onCreate; createView, the picker listener and save all dereference it.
     */
    private DashboardCardPrefs _prefs;

    public static MessagesListWidgetPrefDialog newInstance() {
        return new MessagesListWidgetPrefDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _prefs = new DashboardCardPrefs(5008);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.dashboard_messages_list_title);
    }

    @Override
    protected void save() {
        _prefs.save();
    }

    @Override
    protected View createView() {
        View enclosingLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_messages_list_widget_pref, null);
        populateMessageCountPicker(enclosingLayout);
        return enclosingLayout;
    }

    /**
     * Expects the inflated layout to contain a ClickNumberPickerView with id R.id.edit; the cast
     * fails for any other view type.
     */
    private void populateMessageCountPicker(View enclosingLayout) {
        ClickNumberPickerView countPicker = (ClickNumberPickerView) enclosingLayout.findViewById(R.id.edit);
        countPicker.setMinValue(1);
        countPicker.setMaxValue(10);
        // Set before the listener is attached, so loading the initial value does not call setInt.
        countPicker.setPickerValue(_prefs.getInt("key_count", 3));
        countPicker.setClickNumberPickerListener(new ClickNumberPickerView.ClickNumberPickerListener() {
            @Override
            public void onValueChange(int value) {
                _prefs.setInt("key_count", value);
            }
        });
    }
}
