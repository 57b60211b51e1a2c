/*
 * Static helpers that show an Android Toast right away, from either a string resource id or text,
 * for a long or short duration. The extended variant builds a small HTML fragment and sends it
 * through the long-toast path.
 */
package ru.pelraro.android.optimum.core.util;

import android.content.Context;
import android.text.Html;
import android.widget.Toast;

public class Toaster
{
    public static void showLongToast(Context context, int resid)
    {
        Toast.makeText(context, resid, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, CharSequence messageText)
    {
        Toast.makeText(context, messageText, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, int resid)
    {
        Toast.makeText(context, resid, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, CharSequence messageText)
    {
        Toast.makeText(context, messageText, Toast.LENGTH_SHORT).show();
    }

    public static void showExtendedToast(Context context, String boldTitle, CharSequence message)
    {
        // The title is wrapped in a bold paragraph before the message, and each newline is
        // replaced with a br tag, because HTML rendering would otherwise collapse line breaks.
        showLongToast(context, Html.fromHtml(new StringBuffer().append("<p><b>").append(boldTitle)
            .append("</b></p>").append(message).toString().replace(
                "\n", "<br />")));
    }
}
