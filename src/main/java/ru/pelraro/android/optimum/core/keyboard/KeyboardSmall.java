/*
 * ScreenKeyboard variant that inflates the keyboard_small layout; ScreenKeyboard.create returns it
 * for every input method other than ExtendedKeyboard.
 */
package ru.pelraro.android.optimum.core.keyboard;

import android.content.Context;

import ru.pelraro.android.optimum.core.R;

public class KeyboardSmall extends ScreenKeyboard {

    public KeyboardSmall(Context context, OnValueChangeListener valueListener,
                         OnEnterClickListener enterListener) {
        super(context, valueListener, enterListener);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.keyboard_small;
    }

}
