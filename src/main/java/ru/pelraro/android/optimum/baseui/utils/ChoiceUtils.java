/*
 * Resolves a single drawable from the context's current theme by its attribute id.
 */
package ru.pelraro.android.optimum.baseui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.AttrRes;

public class ChoiceUtils {

    @SuppressLint("ResourceType")
    public static Drawable getListChoiceIndicatorDrawable(Context context, @AttrRes int attr) {

        final int[] attrs = {
                attr
        };

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs);
        Drawable drawable = a.getDrawable(0);
        // The drawable is read before recycle, because the TypedArray must not be used after it is
        // returned.
        a.recycle();
        return drawable;
    }
}
