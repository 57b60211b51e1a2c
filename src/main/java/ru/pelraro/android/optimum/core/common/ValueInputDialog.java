/*
 * Shows an AlertDialog with one text field whose value a ValueWatcher checks as it is typed. Each
 * edit sets or clears the field's error text and enables OK only for valid input, and onStart
 * applies the same check to the starting text once the buttons exist. Pressing OK passes the text
 * to the watcher's onDone, while Cancel closes the dialog with no callback. The setValue overloads
 * pick a keyboard type to match the value before filling the field.
 */
package ru.pelraro.android.optimum.core.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import ru.pelraro.android.optimum.core.R;

public class ValueInputDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final EditText _editText;
    private ValueWatcher _watcher;

    public interface ValueWatcher {
        boolean isValid(String value);
        String getErrorDescription();
        void onDone(String value);
    }

    public ValueInputDialog(Context context, String titleText, final ValueWatcher watcher) {
        super(context);
        _watcher = watcher;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must contain an EditText with the id dialog_value, which is looked up below.
        View v = inflater.inflate(R.layout.dialog, null);

        setView(v);
        setTitle(titleText);
        setButton(AlertDialog.BUTTON_POSITIVE, context.getText(R.string.btn_ok), this);
        // A null listener makes Cancel only dismiss the dialog.
        setButton(AlertDialog.BUTTON_NEGATIVE, context.getText(R.string.btn_cancel), (OnClickListener) null);

        _editText = (EditText) v.findViewById(R.id.dialog_value);
        _editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {
                // Without a watcher, edits are not checked and OK stays enabled.
                if (_watcher != null) {
                    boolean isValid = _watcher.isValid(s.toString());
                    _editText.setError(isValid ? null : _watcher.getErrorDescription());

                    // Null until the dialog is shown; onStart then sets OK from the current text.
                    Button btnOk = getButton(DialogInterface.BUTTON_POSITIVE);
                    if (btnOk != null) {
                        btnOk.setEnabled(isValid);
                    }
                }
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (_watcher != null) {
            Button btnOk = getButton(DialogInterface.BUTTON_POSITIVE);
            if (btnOk != null) {
                // Needed because text set before the dialog is shown caused no button update; for
                // example, an empty starting value that the watcher rejects leaves OK disabled at
                // first.
                btnOk.setEnabled(_watcher.isValid(_editText.getText().toString()));
            }
        }
    }

    /**
     * Only OK is wired to this listener; with no watcher the click just closes the dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (_watcher != null) {
            _editText.clearFocus();

            if (which == DialogInterface.BUTTON_POSITIVE) {
                _watcher.onDone(_editText.getText().toString());
            }
        }
    }

    public void setWatcher(ValueWatcher watcher) {
        _watcher = watcher;
    }

    /**
     * Setting the text fires the text watcher, so a watcher already set checks the new value at
     * once.
     */
    public void setValue(String s) {
        setInputTypeString();
        _editText.setText(s);
    }

    public void setValue(int i) {
        setInputTypeInteger();
        _editText.setText(Integer.toString(i));
    }

    public void setValue(double val) {
        setInputTypeDouble();
        // Double.toString can give exponent form, for example 1.0E7 for ten million, which the
        // watcher then has to accept.
        _editText.setText(Double.toString(val));
    }

    public void setInputTypeString() {
        _editText.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    public void setInputTypeInteger() {
        // The signed flag allows a leading minus sign.
        _editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    public void setInputTypeDouble() {
        _editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

}
