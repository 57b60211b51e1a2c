/*
 * Splits a GS1 code string into a map from identifier to data. parse walks the string once: it
 * skips separators, asks ApplicationIdentifier.find what starts at the position, cuts out that
 * identifier's data and moves past it. Callers then read values with getString. A null code gives
 * an empty result.
 */
package ru.pelraro.android.optimum.core.marking.gs1Utils;

import java.util.EnumMap;
import java.util.Map;

/**
 * The element strings of a GS1 code: application identifier followed by its data, a variable
 * length field ended by a group separator (0x1D) or the end of the code. NET_WEIGHT_KG ("310n")
 * keeps its decimals digit as the first character of the data. Parsing stops at an identifier it
 * does not know; what was read before it is kept.
 */
public class ElementStrings {

    private static final char GROUP_SEPARATOR = '\u001D';

    private final Map<ApplicationIdentifier, String> elements = new EnumMap<>(ApplicationIdentifier.class);

    public static ElementStrings parse(String code) {
        ElementStrings result = new ElementStrings();
        if (code == null) {
            return result;
        }
        int position = 0;
        while (position < code.length()) {
            // Separators between fields are skipped, including several in a row or one at the very
            // start.
            if (code.charAt(position) == GROUP_SEPARATOR) {
                position++;
                continue;
            }
            ApplicationIdentifier ai = ApplicationIdentifier.find(code, position);
            if (ai == null) {
                break;
            }
            int start = position + ai.prefix.length();
            int end;
            if (ai.fixedLength) {
                end = start + ai.length;
                // Too little data left for a fixed-length field ends parsing; earlier fields
                // remain.
                if (end > code.length()) {
                    break;
                }
            } else {
                end = code.indexOf(GROUP_SEPARATOR, start);
                if (end < 0) {
                    end = code.length();
                }
                // Data longer than the maximum is cut there, and reading goes on from the cut as
                // if a new identifier began. For example, "21ABC" then a separator gives
                // SERIAL_NUMBER "ABC".
                end = Math.min(end, start + ai.length);
            }
            // A repeated identifier replaces its earlier value.
            result.elements.put(ai, code.substring(start, end));
            position = end;
        }
        return result;
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    /**
     * The data of the identifier, or null if the code has none.
     */
    public String getString(ApplicationIdentifier ai) {
        return elements.get(ai);
    }
}
