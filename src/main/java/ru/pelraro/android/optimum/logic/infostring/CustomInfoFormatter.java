/*
 * Splits a template into title/value pairs, resolving each placeholder through an IStorage.
 */
package ru.pelraro.android.optimum.logic.infostring;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomInfoFormatter {

    private static final String FUNCTION_LIST = "@LIST";

    private static final Pattern PATTERN_PARSE = Pattern.compile(
            "(.+?)([$]|"
                    + FUNCTION_LIST
                    + "\\(\\$)(.+?)([)])?([;]|\\Z)");

    /**
     * Immutable title, resolved value and client-name flag for one placeholder.
     */
    public final static class Pair {
        public final String title;
        public final String value;
        public final boolean isClientName;

        public Pair(String title, String value) {
            this(title, value, false);
        }

        public Pair(String title, String value, boolean clientName) {
            super();
            this.title = title;
            this.value = value;
            isClientName = clientName;
        }
    }

    public static List<Pair> parse(String text, IStorage storage) {
        List<Pair> result = new ArrayList<Pair>();

        Matcher matcher = PATTERN_PARSE.matcher(text);
        while (matcher.find()) {
            String title = matcher.group(1);
            String type = matcher.group(2);
            String key = matcher.group(3);

            Pair item;
            // Flags the pair only when the key is exactly ClientShortName; storages are queried
            // with null params.
            boolean iSClientName = ClientStorage.Fields.ClientShortName
                    .name().equals(key);
            if (type.contains(FUNCTION_LIST)) {
                String value = storage.getValueList(key, null);
                item = new Pair(title, value, iSClientName);
            } else {
                String value = storage.getValue(key, null);
                item = new Pair(title, value, iSClientName);
            }

            result.add(item);
        }

        return result;
    }

}
