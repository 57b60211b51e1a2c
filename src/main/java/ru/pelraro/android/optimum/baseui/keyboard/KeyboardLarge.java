/*
 * Large variant of the numeric on-screen keyboard: it only supplies its layout resource, and
 * inflation, input filtering and listeners all come from ScreenKeyboard.
 */
package ru.pelraro.android.optimum.baseui.keyboard;

import android.content.Context;

import ru.pelraro.android.optimum.baseui.R;

/**
 * Large on-screen keyboard
 */
public class KeyboardLarge extends ScreenKeyboard {

    public KeyboardLarge(Context context, OnValueChangeListener valueListener,
                         OnEnterClickListener enterListener) {
        super(context, valueListener, enterListener);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.baseui_keyboard_large;
    }
}
