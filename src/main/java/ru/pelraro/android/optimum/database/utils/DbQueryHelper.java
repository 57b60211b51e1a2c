/*
 * Builds pieces of SQL text: parenthesized lists of ? placeholders sized from a count, a
 * collection or an array, and comma-separated id lists that are written straight into the text.
 */
package ru.pelraro.android.optimum.database.utils;

import java.util.Collection;

public class DbQueryHelper {

    /**
     * Counting down puts a comma after every placeholder but the last: 3 gives (?,?,?). A count of
     * 0, or a negative count, gives ().
     */
    public static void appendParams(StringBuilder builder, int paramCount) {
        builder.append('(');
        for (int i = paramCount - 1; i >= 0; i--) {
            builder.append('?');
            if (i > 0) {
                builder.append(',');
            }
        }
        builder.append(')');
    }

    public static void appendParams(StringBuilder builder, Collection<?> list) {
        appendParams(builder, list.size());
    }

    public static <T> void appendParams(StringBuilder builder, T[] array) {
        appendParams(builder, array.length);
    }

    /**
     * Adds spaces on both sides of IN, so a count of 2 appends " IN (?,?)" with no need for a
     * space before the call.
     */
    public static void appendIn(StringBuilder builder, int paramCount) {
        builder.append(" IN ");
        appendParams(builder, paramCount);
    }

    public static void appendIn(StringBuilder builder, Collection<?> list) {
        appendIn(builder, list.size());
    }

    public static <T> void appendIn(StringBuilder builder, T[] array) {
        appendIn(builder, array.length);
    }

    /**
     * Joins ids with ", " and adds no brackets: ids 1, 2, 3 give "1, 2, 3". An empty iterable
     * gives "", and a null element is written as "null".
     */
    public static String getInString(Iterable<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(id);
        }
        return sb.toString();
    }

}
