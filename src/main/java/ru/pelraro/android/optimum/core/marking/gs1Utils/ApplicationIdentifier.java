/*
 * Lookup table that ElementStrings uses to split a GS1 code. find picks the identifier whose
 * prefix starts at a position, and the length and fixedLength fields tell the parser where that
 * identifier's data ends.
 */
package ru.pelraro.android.optimum.core.marking.gs1Utils;

/**
 * GS1 application identifiers met in marking codes: each with its prefix and the length of its
 * data, fixed or (for variable ones) the maximum, a variable field ending at a group separator.
 */
public enum ApplicationIdentifier {
    SSCC("00", 18, true),
    GTIN("01", 14, true),
    CONTENT("02", 14, true),
    BATCH_NUMBER("10", 20, false),
    PRODUCTION_DATE("11", 6, true),
    PACKAGING_DATE("13", 6, true),
    BEST_BEFORE_DATE("15", 6, true),
    EXPIRATION_DATE("17", 6, true),
    SERIAL_NUMBER("21", 20, false),
    ADDITIONAL_ID("240", 30, false),
    CUSTOMER_PART_NUMBER("241", 30, false),
    VARIABLE_COUNT("30", 8, false),
    COUNT("37", 8, false),
    NET_WEIGHT_KG("310", 7, true),
    PRICE_PER_UNIT("8005", 6, true),
    COMPANY_INTERNAL_1("91", 90, false),
    COMPANY_INTERNAL_2("92", 90, false),
    COMPANY_INTERNAL_3("93", 90, false);

    final String prefix;
    /**
     * Counts data characters only, not the prefix; for NET_WEIGHT_KG the 7 includes the leading
     * decimals digit.
     */
    final int length;
    final boolean fixedLength;

    ApplicationIdentifier(String prefix, int length, boolean fixedLength) {
        this.prefix = prefix;
        this.length = length;
        this.fixedLength = fixedLength;
    }

    /**
     * The identifier the text starts with at the position, longest prefix first, or null.
     */
    static ApplicationIdentifier find(String text, int position) {
        ApplicationIdentifier found = null;
        for (ApplicationIdentifier ai : values()) {
            // When several prefixes match, the longer one wins. For example, "0104…" at position 0
            // gives GTIN.
            if (text.startsWith(ai.prefix, position)
                    && (found == null || ai.prefix.length() > found.prefix.length())) {
                found = ai;
            }
        }
        return found;
    }
}
