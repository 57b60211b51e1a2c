/*
 * Message composer dialog: the caller passes a title and lists of IValue clients and message
 * types, and the user picks one of each from spinners and types text. OK stays disabled while the
 * text is blank, set first by the show listener and afterwards by the text watcher. On OK, the
 * chosen positions and the trimmed text go to the target fragment's onActivityResult in a new
 * Bundle under "KEY_BUNDLE"; Cancel sends RESULT_CANCELED with an empty Bundle. Selections, text
 * and request code are saved and merged back into the arguments when the dialog is recreated.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.R;

/**
 * Диалог создания сообщения с возможностью выбора типа сообщения и получателя.
 */
public class MessageCreateDialogFragment extends DialogFragment {

    /**
     * A caller fills the input keys: title, title resource id, and the client and type lists.
     * KEY_TYPE, KEY_CLIENT and KEY_MESSAGE name the result values that sendResult writes.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_TITLE_RESID = "title_resid";
    public static final String KEY_CLIENTS = "clients";
    public static final String KEY_TYPES = "types";
    public static final String KEY_TYPE = "type";
    public static final String KEY_CLIENT = "client";
    public static final String KEY_MESSAGE = "message";

    public static MessageCreateDialogFragment newInstance(Bundle data) {
        MessageCreateDialogFragment frag = new MessageCreateDialogFragment();
        Bundle args = data;
        frag.setArguments(args);
        return frag;
    }

    /**
     * Создание диалога
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();

        // Saved keys are copied into the arguments, so parseArguments sees the restored
        // selections, text and request code alongside the caller's original keys.
        if (savedInstanceState != null) {
            bundle.putAll(savedInstanceState);
        }

        parseArguments(bundle);

        LayoutInflater infl = LayoutInflater.from(getActivity());
        View view = infl.inflate(R.layout.dialog_create_message, null);
        _spinnerClients =
                (Spinner) view.findViewById(R.id.create_message_client);
        _spinnerTypes = (Spinner) view.findViewById(R.id.create_message_type);
        _editText = (EditText) view.findViewById(R.id.create_message_text);

        // The adapters use the lists that parseArguments builds, in the order the caller gave, so
        // a selected position maps straight back to an index in the caller's list.
        _adapterClients =
                new ArrayAdapter<IValue>(getActivity(),
                        android.R.layout.simple_list_item_1, _clients);
        _spinnerClients.setAdapter(_adapterClients);

        _adapterTypes = new ArrayAdapter<IValue>(
                getActivity(), android.R.layout.simple_list_item_1, _types);

        _spinnerTypes.setAdapter(_adapterTypes);

        // The watcher returns early whenever no dialog or positive button is available yet, so the
        // initial enabled state is set by _onShowListener.
        _editText.addTextChangedListener(_textWatcher);

        // A value of -1 means no saved selection, and the first entry is chosen instead.
        if (_selectedClient != -1) {
            _spinnerClients.setSelection(_selectedClient);
        } else {
            _spinnerClients.setSelection(0);
        }

        if (_selectedType != -1) {
            _spinnerTypes.setSelection(_selectedType);
        } else {
            _spinnerTypes.setSelection(0);
        }

        if (_enteredMessage != null) {
            _editText.setText(_enteredMessage);
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        builder.setTitle(_title);
        builder.setView(view);

        // 2 buttons
        builder.setNegativeButton(R.string.btn_cancel, _onNegativeClick);
        builder.setPositiveButton(R.string.btn_ok, _onPositiveClick);

        AlertDialog dia = builder.create();
        // The positive button exists only once the dialog is shown, so the initial disabling has
        // to happen in this listener.
        dia.setOnShowListener(_onShowListener);

        return dia;
    }

    // отправка сообщения, если задан текст и выбраны получатель и тип
    private DialogInterface.OnClickListener _onPositiveClick =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String msg = _editText.getText().toString().trim();
                    int iClient = _spinnerClients.getSelectedItemPosition();
                    int iType = _spinnerTypes.getSelectedItemPosition();

                    // A Spinner reports -1 when its list is empty. With no clients, no types or
                    // blank text, no result is sent.
                    if (msg.length() > 0 && (iType != -1) && (iClient != -1)) {
                        sendResult(iClient, iType, msg, Activity.RESULT_OK);
                    }
                }
            };

    // отмена создания сообщения
    private DialogInterface.OnClickListener _onNegativeClick =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    sendResult(-1, -1, null, Activity.RESULT_CANCELED);
                }
            };

    /**
     * Обработчик включения диалога
     */
    private DialogInterface.OnShowListener _onShowListener =
            new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Only absent or blank restored text disables OK; a non-empty restored message
                    // leaves the button in its default enabled state.
                    if (_enteredMessage == null ||
                            _enteredMessage.length() == 0) {
                        AlertDialog aDlg =
                                (AlertDialog) getDialog();
                        if (aDlg == null) {
                            return;
                        }
                        Button bPositive = aDlg.
                                getButton(DialogInterface.BUTTON_POSITIVE);
                        if (bPositive != null) {
                            bPositive.setEnabled(false);
                        }
                    }
                }
            };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The untrimmed text is saved only when it has non-space content. Blank text is not saved,
        // so after recreation OK starts disabled again.
        String message = _editText.getText().toString();

        if (message != null && message.trim().length() > 0) {
            outState.putString(SAVED_ENTERED_MESSAGE, message);
        }

        // Positions are saved only when valid; otherwise the -1 defaults in parseArguments apply.
        int selectedType = _spinnerTypes.getSelectedItemPosition();
        if (selectedType != -1) {
            outState.putInt(SAVED_SELECTED_TYPE, selectedType);
        }

        int selectedClient = _spinnerClients.getSelectedItemPosition();
        if (selectedClient != -1) {
            outState.putInt(SAVED_SELECTED_CLIENT, selectedClient);
        }

        // The request code is saved on its own so parseArguments can restore it with the restored
        // target after recreation.
        outState.putInt(SAVED_REQUEST_CODE, this.getTargetRequestCode());

        super.onSaveInstanceState(outState);
    }

    private void parseArguments(Bundle bundle) {
        // A title resource id wins over a literal title.
        if (bundle.containsKey(KEY_TITLE_RESID)) {
            int res = bundle.getInt(KEY_TITLE_RESID);
            _title = getActivity().getResources().getString(res);
        } else if (bundle.containsKey(KEY_TITLE)) {
            _title = bundle.getString(KEY_TITLE);
        }

        _clients = new ArrayList<IValue>();
        if (bundle.containsKey(KEY_CLIENTS)) {
            // The stored value is cast without a type check, so it must be a List of IValue. Its
            // entries are copied into a new list each time this runs.
            List<IValue> clients =
                    (List<IValue>) bundle.get(KEY_CLIENTS);
            _clients.addAll(clients);
        }

        _types = new ArrayList<IValue>();
        if (bundle.containsKey(KEY_TYPES)) {
            List<IValue> types =
                    (List<IValue>) bundle.get(KEY_TYPES);
            _types.addAll(types);
        }

        // Change of orientation.
        _selectedClient = bundle.getInt(SAVED_SELECTED_CLIENT, -1);
        _selectedType = bundle.getInt(SAVED_SELECTED_TYPE, -1);
        _enteredMessage = bundle.getString(SAVED_ENTERED_MESSAGE);

        if (bundle.containsKey(SAVED_REQUEST_CODE)) {
            // The restored target is kept together with the saved request code.
            this.setTargetFragment(this.getTargetFragment(), bundle.getInt(SAVED_REQUEST_CODE));
        }
    }

    /**
     * After the merge in onCreateDialog, these private keys share the arguments Bundle with the
     * caller's keys, so their string values must stay distinct from KEY_TITLE and the rest.
     */
    private static final String SAVED_SELECTED_CLIENT = "saved_selected_client";

    private static final String SAVED_SELECTED_TYPE = "saved_selected_type";

    private static final String SAVED_ENTERED_MESSAGE = "saved_entered_message";

    private static final String SAVED_REQUEST_CODE = "saved_request_code";

    private String _title;
    private List<IValue> _clients;
    private List<IValue> _types;
    /**
     * The value -1 marks "no restored selection" for both spinners.
     */
    private int _selectedClient = -1;
    private int _selectedType = -1;
    private String _enteredMessage;

    private ArrayAdapter<IValue> _adapterTypes;
    private ArrayAdapter<IValue> _adapterClients;

    private Spinner _spinnerClients;
    private Spinner _spinnerTypes;
    private EditText _editText;

    private TextWatcher _textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            AlertDialog aDlg =
                    (AlertDialog) getDialog();
            if (aDlg == null) {
                return;
            }
            Button bPositive = aDlg.
                    getButton(DialogInterface.BUTTON_POSITIVE);
            if (bPositive == null) {
                return;
            }
            // For example, "  " trims to length 0, so OK is disabled and the hint string shows as
            // an error on the field. Typing "Hi" enables OK and clears the error.
            if (s.toString().trim().length() > 0) {
                bPositive.setEnabled(true);
                _editText.setError(null);
            } else {
                bPositive.setEnabled(false);
                Resources res =
                        MessageCreateDialogFragment.this.getActivity().getResources();
                _editText.setError(res.getString(R.string.hint_enter_message_text));
            }
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            // nothing to do
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // nothing to do
        }
    };

    private void sendResult(int iClient, int iType, String msg,
                            int code) {
        Fragment target = this.getTargetFragment();
        if (target == null) {
            return;
        }
        Intent i = new Intent();
        // Unlike DoubleEditDialogFragment and FilesListDialogFragment, which return their
        // arguments Bundle, this result Bundle starts empty and is filled only for RESULT_OK.
        // Choosing the second client, the first type and text " Hi " gives KEY_CLIENT 1, KEY_TYPE
        // 0 and KEY_MESSAGE "Hi".
        Bundle value = new Bundle();
        if (code == Activity.RESULT_OK) {
            if (iClient != -1) {
                value.putInt(KEY_CLIENT, iClient);
            }
            if (iType != -1) {
                value.putInt(KEY_TYPE, iType);
            }
            if (msg != null) {
                value.putString(KEY_MESSAGE, msg);
            }
        }
        i.putExtra("KEY_BUNDLE", value);
        target.onActivityResult(this.getTargetRequestCode(), code, i);
    }
}
