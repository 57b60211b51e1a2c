/*
 * ScreenKeyboard variant that inflates the keyboard_large layout; ScreenKeyboard.create picks it
 * when the input method setting is ExtendedKeyboard.
 */
package ru.pelraro.android.optimum.core.keyboard;

import android.content.Context;

import ru.pelraro.android.optimum.core.R;

public class KeyboardLarge extends ScreenKeyboard {

    public KeyboardLarge(Context context, OnValueChangeListener valueListener,
                         OnEnterClickListener enterListener) {
        super(context, valueListener, enterListener);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.keyboard_large;
    }
}
