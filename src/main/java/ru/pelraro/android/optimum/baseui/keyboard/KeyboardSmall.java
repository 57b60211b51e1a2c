/*
 * Small variant of the numeric on-screen keyboard: it only supplies its layout resource, and
 * inflation, input filtering and listeners all come from ScreenKeyboard.
 */
package ru.pelraro.android.optimum.baseui.keyboard;

import android.content.Context;

import ru.pelraro.android.optimum.baseui.R;

/**
 * Small on-screen keyboard
 */
public class KeyboardSmall extends ScreenKeyboard {

    public KeyboardSmall(Context context, OnValueChangeListener valueListener,
                         OnEnterClickListener enterListener) {
        super(context, valueListener, enterListener);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.baseui_keyboard_small;
    }
}
