package ru.pelraro.android.optimum.baseui.keyboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * On-screen numeric keyboard with an optional measure units spinner.
 */
public interface IKeyboard {

    /**
     * Called when the enter button is pressed; without a listener the button is hidden.
     */
    interface OnEnterClickListener {
        void onEnterClick();
    }

    /**
     * Receives a bundle on each text edit, and an empty bundle when the unit changes.
     */
    interface OnValueChangeListener {
        void onValueChange(Bundle value);
    }

    /**
     * Inflate keyboard to {@code parentView}
     * @param inflater      {@code LayoutInflater}
     * @param parentView    Parent view
     */
    View inflateKeyboard(LayoutInflater inflater, ViewGroup parentView);

    /**
     * Set keyboard text value
     * @param value Text
     */
    void setValue(String value);

    /**
     * Set units spinner visibility
     */
    void setSpinnerVisibility(boolean visible);

    /**
     * Updates measure units spinner
     * @param values Measure units values
     * @param selectPos Selected unit position
     */
    void updateSpinner(String[] values, int selectPos);
}
