/*
 * Static theme helpers: a fixed palette for graphs, the pictogram resource ids listed in a
 * resource array, and a color lookup that accepts either a color resource or a theme attribute.
 */
package ru.pelraro.android.optimum.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import ru.pelraro.android.optimum.core.R;

public class ThemeResources {

    /**
     * Twenty-six fixed colors; Color.rgb makes each one fully opaque.
     */
    public static final int[] GRAPH_COLORS =
            new int[]{
                    Color.rgb(0, 117, 220),
                    Color.rgb(153, 63, 0),
                    Color.rgb(76, 0, 92),
                    Color.rgb(25, 25, 25),
                    Color.rgb(0, 92, 49),
                    Color.rgb(43, 206, 72),
                    Color.rgb(255, 204, 153),
                    Color.rgb(128, 128, 128),
                    Color.rgb(148, 255, 181),
                    Color.rgb(143, 124, 0),
                    Color.rgb(157, 204, 0),
                    Color.rgb(194, 0, 136),
                    Color.rgb(0, 51, 128),
                    Color.rgb(255, 164, 5),
                    Color.rgb(255, 168, 187),
                    Color.rgb(66, 102, 0),
                    Color.rgb(255, 0, 16),
                    Color.rgb(94, 241, 242),
                    Color.rgb(0, 153, 143),
                    Color.rgb(224, 255, 102),
                    Color.rgb(116, 10, 255),
                    Color.rgb(153, 0, 0),
                    Color.rgb(255, 255, 128),
                    Color.rgb(255, 255, 0),
                    Color.rgb(255, 80, 5),
                    Color.rgb(240, 163, 255)
            };

    public static int[] getPictograms(Context context) {
        Resources res = context.getResources();

        TypedArray pictogramsArray = res.obtainTypedArray(R.array.pictograms);
        int[] result = new int[pictogramsArray.length()];

        for (int i = 0; i < result.length; i++) {
            // An entry that is not a resource reference yields the default of 0.
            result[i] = pictogramsArray.getResourceId(i, 0);
        }

        // The TypedArray is recycled only after every id has been copied out, since it must not be
        // read afterwards.
        pictogramsArray.recycle();

        return result;
    }

    public static int getColor(Context context, int resId) {
        try {
            return context.getResources().getColor(resId);
        } catch (Resources.NotFoundException e) {
            // If resId is not a color resource, it is treated as a theme attribute. Resolving
            // references yields the color's resource id, but an unresolved attribute leaves it at
            // 0, so getColor throws NotFoundException again.
            TypedValue typedvalueattr = new TypedValue();
            context.getTheme().resolveAttribute(resId, typedvalueattr, true);
            return context.getResources().getColor(typedvalueattr.resourceId);
        }
    }
}
