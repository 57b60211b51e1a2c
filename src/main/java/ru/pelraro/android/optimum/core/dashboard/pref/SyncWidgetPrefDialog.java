/*
 * Builds the settings dialog for the sync dashboard card, where a spinner chooses an hour
 * threshold stored under "diff_in_hours" in a DashboardCardPrefs created in onCreate. createView
 * fills the spinner from getValues, a fixed list of id and label pairs. It selects the entry whose
 * id equals the stored value and then attaches a listener that writes the id of each selected
 * entry. The first entry carries -1, the same value onNothingSelected stores. save calls
 * _prefs.save().
 */
package ru.pelraro.android.optimum.core.dashboard.pref;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.pref.base.BasePrefDialogFragment;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;

public class SyncWidgetPrefDialog extends BasePrefDialogFragment {

    private DashboardCardPrefs _prefs;
    /**
     * Kept as fields so the selection listener, attached after createView's loop, can map a
     * position back to an id.
     */
    private Spinner _spinner;
    private ArrayList<IValue> _values;

    public static SyncWidgetPrefDialog newInstance() {
        return new SyncWidgetPrefDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _prefs = new DashboardCardPrefs(5001);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.sync_activity_header);
    }

    @Override
    protected void save() {
        _prefs.save();
    }

    @Override
    protected View createView() {
        View enclosingLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sync_widget_pref, null);

        _values = getValues();

        _spinner = (Spinner) enclosingLayout.findViewById(R.id.hours);
        ArrayAdapter<IValue> adapter =
                new ArrayAdapter<IValue>(getActivity(), android.R.layout.simple_spinner_dropdown_item, _values);
        _spinner.setAdapter(adapter);

        // Read with no default argument, so the result for an unset key comes from
        // DashboardCardPrefs itself.
        int value = _prefs.getInt("diff_in_hours");

        // Finds the position whose id equals the stored value; for a stored 5 the loop stops at i
        // = 3. If nothing matches, setSelection is never called and the spinner keeps its first
        // entry, the -1 option.
        for (int i = 0; i < _values.size(); i++) {
            IValue val = _values.get(i);
            if (val.id() == value) {
                _spinner.setSelection(i);
                break;
            }
        }

        // Attached after the initial selection, and it reads _values by position, which matches
        // the adapter because both use the same list.
        _spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                _prefs.setInt("diff_in_hours", _values.get(i).id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                _prefs.setInt("diff_in_hours", -1);
            }
        });


        return enclosingLayout;
    }

    /**
     * Builds the choices in display order: -1 first, then 1, 3, 5 and 8. The ids are the numbers
     * stored under "diff_in_hours", and the labels are string resources, so this needs an attached
     * context.
     */
    private ArrayList<IValue> getValues() {

        ArrayList<IValue> list = new ArrayList<IValue>();
        list.add(new Value(-1, getString(R.string.sync_card_not_highlight)));
        list.add(new Value(1, getString(R.string.sync_card_one_hour)));
        list.add(new Value(3, getString(R.string.sync_card_three_hours)));
        list.add(new Value(5, getString(R.string.sync_card_five_hours)));
        list.add(new Value(8, getString(R.string.sync_card_eight_hours)));

        return list;
    }

    /**
     * Immutable id and label pair used as spinner items; the adapter shows the label.
     */
    private static class Value implements IValue {

        private int _id;
        private String _name;

        public Value(int id, String name) {
            _id = id;
            _name = name;
        }

        @Override
        public int id() {
            return _id;
        }

        @Override
        public String name() {
            return _name;
        }

        @Override
        public String toString() {
            // ArrayAdapter uses toString method.
            return name();
        }
    }
}
