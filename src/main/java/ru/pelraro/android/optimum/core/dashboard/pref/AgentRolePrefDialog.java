/*
 * Builds a preference dialog with a spinner of agent roles and stores the chosen role's id in the
 * dialog's _prefs under KEY_AGENT_ROLE_ID. createView loads the available roles and puts an extra
 * entry with id -1, labelled "all", at the head of the list. Each selection writes that item's id
 * straight to the preferences, and at the end the entry whose id is already stored is selected.
 * The base class supplies _prefs and gets the dialog's title and content through getTitle and
 * createView.
 */
package ru.pelraro.android.optimum.core.dashboard.pref;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.pref.base.BasePrefDialogFragment;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AgentRole;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class AgentRolePrefDialog extends BasePrefDialogFragment {
    public static final String KEY_AGENT_ROLE_ID = "key_agent_role_id";

    public static AgentRolePrefDialog newInstance(Bundle args) {
        AgentRolePrefDialog dialog = new AgentRolePrefDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.agent_role_title);
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View result = inflater.inflate(R.layout.dialog_agent_role_pref, null);

        final List<AgentRole> agentRoles = PersistentFacade.getInstance()
                .getCollection(
                        AgentRole.class,
                        DbOperations.getAvailableAgentRoles());
        // Inserted at index 0 so it heads the spinner; its -1 id is the same default used when the
        // preference is read below, so with nothing stored this is the entry selected.
        agentRoles.add(0, new AgentRole(-1, getString(R.string.all)));
        final ArrayAdapter<AgentRole> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_dropdown_item, agentRoles);

        Spinner spinner = (Spinner) result.findViewById(R.id.agent_role);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AgentRole role = agentRoles.get(position);
                _prefs.setInt(KEY_AGENT_ROLE_ID, role.id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        int value = _prefs.getInt(KEY_AGENT_ROLE_ID, -1);
        // Looks the stored id up among the loaded roles; for example a stored 5 selects the role
        // with id 5, which sits one position later than in the loaded list because of the entry
        // added at index 0.
        AgentRole role = CollectionUtil.find(agentRoles, inObj -> inObj.id() == value);
        int index = agentRoles.indexOf(role);
        spinner.setSelection(index);

        return result;
    }
}
