/*
 * Lets the user choose which targets a dashboard list card shows. The choice is stored in card
 * preferences as two parallel integer lists, one of target ids and one of detail ids. createView
 * builds a type spinner, a checkable target list and OK/Cancel buttons; picking a type records it
 * on the shared data object and reloads. updateView checks each loaded target whose id pair is in
 * the stored lists, and setResult writes the checked items back in the same paired form on OK.
 * Either button and cancelling report to the target fragment.
 */
package ru.pelraro.android.optimum.core.dashboard.pref;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.pref.adapter.TargetsListWidgetPrefAdapter;
import ru.pelraro.android.optimum.core.dashboard.pref.base.MultilineSpinnerAdapter;
import ru.pelraro.android.optimum.core.dashboard.pref.data.TargetsListWidgetPrefData;
import ru.pelraro.android.optimum.core.dialogs.BaseProgressDialogFragment;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;
import ru.pelraro.android.optimum.logic.targets.Target;

public class TargetsListWidgetPrefDialog extends BaseProgressDialogFragment {

    private TargetsListWidgetPrefAdapter _adapter;
    private DashboardCardPrefs _prefs;

    public static TargetsListWidgetPrefDialog newInstance() {
        return new TargetsListWidgetPrefDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened here, before any view exists, because both updateView and setResult read or write
        // these preferences.
        _prefs = new DashboardCardPrefs(5006);
    }

    @Override
    protected View createView() {
        getDialog().setTitle(getString(R.string.dashboard_card_targets_title));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.dialog_targets_list_widget_pref, null);

        // Position 0 is an extra "all" entry with id -1, so spinner positions are one ahead of the
        // types from TargetsListWidgetPrefData. The listener maps a position back through this
        // same list.
        final List<AttributeValue> values = new ArrayList<>();
        values.add(new AttributeValue(-1, getString(R.string.all)));
        values.addAll(TargetsListWidgetPrefData.getTargetTypes());

        Spinner spinner = (Spinner) layout.findViewById(R.id.spinner);
        MultilineSpinnerAdapter adapter = new MultilineSpinnerAdapter(
                getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, values);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Example: position 0 stores -1, and position 2 stores the id of the second target
                // type.
                getData().setSelectedTypeId(values.get(pos).id());
                reload();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ListView list = (ListView) layout.findViewById(android.R.id.list);

        _adapter = new TargetsListWidgetPrefAdapter(getContext());
        list.setAdapter(_adapter);
        list.setItemsCanFocus(false);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Flips the flag on the item object itself, which is the object setResult later
                // reads. Handing the clicked row's view back to getView rebinds that row so its
                // checkbox shows the new state.
                TargetsListWidgetPrefData.TargetItem item = _adapter.getItem(position);
                item.setSelected(!item.isSelected());

                _adapter.getView(position, v, parent);
            }
        });
        list.setEmptyView(layout.findViewById(android.R.id.empty));

        layout.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(Activity.RESULT_OK);
            }
        });
        layout.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(Activity.RESULT_CANCELED);
            }
        });

        return layout;
    }

    @Override
    protected void updateView() {
        ArrayList<Target.ID> selectedTargets = new ArrayList<>();

        ArrayList<Integer> ids1 = _prefs.getIntegerList("key_available_ids_first");
        ArrayList<Integer> ids2 = _prefs.getIntegerList("key_available_ids_second");

        // Pairs are kept only when both lists exist and have equal length, and entries with a null
        // on either side are skipped. Example: first [3, 7] and second [0, 2] give (3, 0) and (7,
        // 2); lists of sizes 2 and 3 select nothing.
        if (ids1 != null && ids2 != null && ids1.size() == ids2.size()) {
            for (int i = 0; i < ids1.size(); i++) {
                if (ids1.get(i) != null && ids2.get(i) != null) {
                    selectedTargets.add(new Target.ID(ids1.get(i), ids2.get(i)));
                }
            }
        }

        ArrayList<TargetsListWidgetPrefData.TargetItem> _targets = getData().getTargetList();
        for (TargetsListWidgetPrefData.TargetItem target : _targets) {
            // Each target is cleared first, so every run rebuilds the checks from the stored pairs
            // alone. Unsaved toggles are replaced by the stored state.
            target.setSelected(false);
            for (Target.ID id : selectedTargets) {
                if (target.getId() == id.getTargetId() && target.getDetailId() == id.getDetailId()) {
                    target.setSelected(true);
                    break;
                }
            }
        }

        _adapter.setList(_targets);
    }

    @Override
    protected TargetsListWidgetPrefData createData() {
        return new TargetsListWidgetPrefData();
    }

    @Override
    protected TargetsListWidgetPrefData getData() {
        return (TargetsListWidgetPrefData) super.getData();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press or a touch outside reports RESULT_CANCELED and writes nothing.
        setResult(Activity.RESULT_CANCELED);
    }

    protected void setResult(int resultCode) {
        // Without a target fragment the method returns at once, so even OK neither saves nor
        // reports.
        if (getTargetFragment() == null)
            return;

        if (resultCode == Activity.RESULT_OK) {
            ArrayList<Target.ID> selectedTargets = new ArrayList<>();

            for (TargetsListWidgetPrefData.TargetItem target : getData().getTargetList()) {
                if (target.isSelected()) {
                    selectedTargets.add(new Target.ID(target.getId(), target.getDetailId()));
                }
            }

            // The two lists are filled in step and pair up by position, the layout updateView
            // reads back. With nothing checked, both are stored empty.
            ArrayList<Integer> targetIds1 = new ArrayList<>();
            ArrayList<Integer> targetIds2 = new ArrayList<>();

            for (Target.ID targetId : selectedTargets) {
                targetIds1.add(targetId.getTargetId());
                targetIds2.add(targetId.getDetailId());
            }

            _prefs.setIntegerList("key_available_ids_first", targetIds1);
            _prefs.setIntegerList("key_available_ids_second", targetIds2);

            _prefs.save();
        }

        Intent intent = new Intent();
        // The fragment's arguments go back unchanged under KEY_BUNDLE, together with the target
        // request code.
        intent.putExtra("KEY_BUNDLE", getArguments());

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    protected void sendResult(int resultCode) {
        setResult(resultCode);
        dismiss();
    }
}
