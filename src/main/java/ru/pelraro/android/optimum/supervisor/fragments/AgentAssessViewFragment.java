/*
 * Shows an agent's documents in a list and hides the inherited info string. The add action opens a
 * single-choice dialog of document types from AgentAssessViewData. When that dialog returns OK, it
 * creates an agent-related document of the chosen type. _data is assigned only in createData, so
 * the menu and result handlers depend on it having run first.
 */
package ru.pelraro.android.optimum.supervisor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.fragments.DocumentsListFragment;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.supervisor.data.AgentAssessViewData;

public class AgentAssessViewFragment extends DocumentsListFragment {

    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_DATE_PERIOD = "key_date_period";
    public static final String KEY_DOC_TYPE = "key_doc_type";
    /**
     * The same request code opens the type dialog and later identifies its result in
     * onActivityResult.
     */
    public static final int DIALOG_CHOOSE_DOCUMENT_TYPES = 101;

    private AgentAssessViewData _data;

    public static AgentAssessViewFragment getInstance(Bundle args) {
        AgentAssessViewFragment fragment = new AgentAssessViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        _viewInfoString.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this flag the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
        // calls.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_agent_assess_view, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            Bundle bundle = new Bundle();
            // The dialog gets the document type list itself. The position it returns indexes back
            // into that same list, so the list must not change order while the dialog is open.
            bundle.putSerializable("string_list", _data.getDocumentTypes());
            bundle.putBoolean("has_choice_mode", false);
            DialogsFragment.singleChoiceDialog(this, DIALOG_CHOOSE_DOCUMENT_TYPES, bundle);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, or a cancelled type dialog, is passed to the superclass unchanged.
        if (requestCode == DIALOG_CHOOSE_DOCUMENT_TYPES && resultCode == Activity.RESULT_OK) {
            Bundle res = data.getExtras();
            // The selection comes back nested: extras, then the KEY_BUNDLE bundle, then
            // selected_position.
            Bundle bundle = res.getBundle("KEY_BUNDLE");
            int pos = bundle.getInt("selected_position");
            // For example, position 2 picks the third document type, and its id becomes the new
            // document's type.
            DocumentType type = _data.getDocumentTypes().get(pos);
            DocumentRunner
                    .createAgentRelated((BaseActivity) getActivity(), _data.getAgentId(), type.id());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected AgentAssessViewData createData() {
        _data = new AgentAssessViewData();
        return _data;
    }
}
