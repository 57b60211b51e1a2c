package ru.pelraro.android.optimum.baseui.utils;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

import org.apache.commons.text.StringEscapeUtils;

public class HtmlUtil
{
    /*
        Преобразует строку, содержащую html разметку в отображаемый Spanned.
        Подставляет картинки в зависимости от размеров отображения.
     */
    public static Spanned toHtml(String source, Context context, TextView textView, boolean fitImageVertical) {
        // The flags overload exists only from API 24; older devices use the legacy parser.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source,
                    Html.FROM_HTML_MODE_COMPACT,
                    new SelectableImageGetter(context, textView, fitImageVertical),
                    null);
        } else {
            return Html.fromHtml(source, new SelectableImageGetter(context, textView, fitImageVertical), null);
        }
    }

    /*
        Преобразует строку, содержащую html разметку в Spanned без учета изображений.
     */
    public static Spanned fromHtml(String source) {
        // Null passes through as null instead of reaching the framework parser.
        if (source == null) {
            return null;
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * Html.toHtml ends paragraphs with a newline; it is trimmed, then entities are turned back
     * into characters, so "&amp;" becomes "&".
     */
    public static String toHtmlWithoutTrailingNewline(Spanned text)
    {
        return StringEscapeUtils.unescapeHtml4(removeTrailingNewlines(Html.toHtml(text)).toString());
    }

    /**
     * A null text gives null from fromHtml, and the trimming step then throws
     * NullPointerException.
     */
    public static Spanned fromHtmlWithoutTrailingNewline(String text)
    {
        Spanned result = fromHtml(text);
        return new SpannableStringBuilder(removeTrailingNewlines(result));
    }

    /**
     * Strips only '\n' characters at the end, so "a\n\n" becomes "a"; spaces and '\r' stay.
     */
    private static CharSequence removeTrailingNewlines(CharSequence str)
    {
        while (str.length() > 0 && str.charAt(str.length() - 1) == '\n')
            str = str.subSequence(0, str.length() - 1);
        return str;
    }
}
