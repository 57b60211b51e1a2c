/*
 * Lookup contract mapping template field names to display text for formatters.
 */
package ru.pelraro.android.optimum.logic.infostring;

public interface IStorage {
    String getValue(String field, String[] params);
    String getValueList(String field, String[] params);
    boolean checkConditions(String[] conditions);
}
