/*
 * Holds bold, underline and italic markup: literal tags for writing, and patterns that also accept
 * spaces inside the brackets, such as "< b >", for stripping.
 */
package ru.pelraro.android.optimum.printing.form;

import java.util.regex.Pattern;

public enum Tags {
    BOLD("b", 1),
    UNDERLINE("u", 2),
    ITALIC("i", 4);

    public final String end;

    public final String begin;

    public final Pattern pbegin;

    public final Pattern pend;

    /**
     * Values 1, 2 and 4 are separate bits, so styles combine by OR.
     */
    public final int style;

    Tags(String tag, int style) {
        this.begin = "<" + tag + ">";
        this.end = "</" + tag + ">";
        this.pbegin = Pattern.compile("<\\s*?" + tag + "\\s*?>");
        this.pend = Pattern.compile("</\\s*?" + tag + "\\s*?>");
        this.style = style;
    }
}
