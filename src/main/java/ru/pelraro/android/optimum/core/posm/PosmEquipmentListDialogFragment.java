/*
 * Shows a non-cancelable alert with an optional message and a list of POSM documents, and reports
 * the user's choice to the target fragment through onActivityResult. The message and the item list
 * come from the "message" and KEY_DOCUMENTS_INFO arguments. Tapping a row sends
 * AlertDialog.BUTTON_POSITIVE (-1, the same value as Activity.RESULT_OK) with that row's document
 * id. The OK button sends RESULT_CANCELED with no id. When no target fragment is set, nothing is
 * delivered, but the dialog is still dismissed.
 */
package ru.pelraro.android.optimum.core.posm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import ru.pelraro.android.optimum.baseui.dialog.BaseDialogFragment;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.posm.PosmDocumentDialogItem;

public class PosmEquipmentListDialogFragment extends BaseDialogFragment {
    public static final String KEY_DOCUMENTS_INFO = "key_docsuments_info";
    public static final String RESULT_DOC_ID = "result_doc_id";

    private String _message = null;
    private ArrayList<PosmDocumentDialogItem> _items;
    private ListView _listView;

    public static PosmEquipmentListDialogFragment newInstance(Bundle args) {
        PosmEquipmentListDialogFragment frag = new PosmEquipmentListDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        // Saved state is merged into the arguments bundle itself, so saved values replace argument
        // values with the same key.
        if (savedInstanceState != null) {
            bundle.putAll(savedInstanceState);
        }

        // Must run before the adapter is built, because the adapter reads _items, which is set
        // only when the arguments carry KEY_DOCUMENTS_INFO.
        parseArguments(bundle);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_posm_equipment_docs, null);

        _listView = view.findViewById(R.id.listView);

        final PosmEquipmentListAdapter adapter = new PosmEquipmentListAdapter(getContext(), _items);
        _listView.setAdapter(adapter);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // A row tap returns the tapped document's id and closes the dialog.
                sendResult(AlertDialog.BUTTON_POSITIVE, adapter.getItem(position).getDocumentId());
            }
        });

        if (_message != null) {
            builder.setMessage(_message);
        }
        builder.setView(view);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The only button reports RESULT_CANCELED without a document, so only a row tap
                // yields a document id.
                sendResult(Activity.RESULT_CANCELED, null);
            }
        });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Sends the cancel result without calling dismiss, since the dialog is already closing at
        // this point.
        setResult(Activity.RESULT_CANCELED, null);
    }

    protected void parseArguments(Bundle args) {
        if (args.containsKey("message")) {
            _message = args.getString("message");
        }

        if (args.containsKey(KEY_DOCUMENTS_INFO)) {
            _items = (ArrayList<PosmDocumentDialogItem>) args.getSerializable(KEY_DOCUMENTS_INFO);
        }
    }

    /**
     * Writes the document id into the fragment's own arguments bundle and sends that whole bundle
     * under "KEY_BUNDLE". The receiver therefore also gets the message and the item list along
     * with RESULT_DOC_ID.
     */
    protected void setResult(int result, Document.ID docId) {
        if (null == getTargetFragment()) {
            return;
        }

        Intent intent = new Intent();
        Bundle args =  getArguments();
        if (docId != null) {
            args.putSerializable(RESULT_DOC_ID, docId);
        }
        intent.putExtra("KEY_BUNDLE", args);
        getTargetFragment().onActivityResult(getTargetRequestCode(), result, intent);
    }

    /**
     * Delivers the result first and then dismisses the dialog.
     */
    protected void sendResult(int result, Document.ID docId) {
        setResult(result, docId);
        dismiss();
    }
}
