/*
 * Defines the five comparison operators that a restriction can use, each tied to its textual
 * symbol. Every constant parses both operands as decimal numbers through MathUtils and compares
 * them with compareTo. Any failure returns false instead of throwing. bySymbol maps a symbol
 * string back to its constant.
 */
package ru.pelraro.android.optimum.logic.restriction;

import java.math.BigDecimal;

import ru.pelraro.android.optimum.common.util.MathUtils;

public enum Comprasion {
    EQUALLY("=") {
        @Override
        public boolean compare(String left, String right) {
            try {
                BigDecimal valLeft = MathUtils.parseBigDecimal(left);
                BigDecimal valRight = MathUtils.parseBigDecimal(right);
                // compareTo ignores scale, so "1.0" and "1" are treated as equal here, unlike
                // BigDecimal.equals.
                return valLeft.compareTo(valRight) == 0;
            } catch (Exception e) {
                // Any exception from parsing or comparing, such as a non-numeric operand, is
                // reported as an unmet comparison.
                return false;
            }
        }
    },

    MORE(">") {
        @Override
        public boolean compare(String left, String right) {
            try {
                BigDecimal valLeft = MathUtils.parseBigDecimal(left);
                BigDecimal valRight = MathUtils.parseBigDecimal(right);
                return valLeft.compareTo(valRight) > 0;

            } catch (Exception e) {
                return false;
            }
        }
    },

    MORE_EQUAL(">=") {
        @Override
        public boolean compare(String left, String right) {
            try {
                BigDecimal valLeft = MathUtils.parseBigDecimal(left);
                BigDecimal valRight = MathUtils.parseBigDecimal(right);
                return valLeft.compareTo(valRight) >= 0;

            } catch (Exception e) {
                return false;
            }
        }
    },

    LESS("<") {
        @Override
        public boolean compare(String left, String right) {
        	try {
        		BigDecimal valLeft = MathUtils.parseBigDecimal(left);
        		BigDecimal valRight = MathUtils.parseBigDecimal(right);
        		return valLeft.compareTo(valRight) < 0;
        	} catch (Exception e) {
        		return false;
        	}
        }
    },

    LESS_EQUAL("<=") {
        @Override
        public boolean compare(String left, String right) {
            try {
                BigDecimal valLeft = MathUtils.parseBigDecimal(left);
                BigDecimal valRight = MathUtils.parseBigDecimal(right);
                return valLeft.compareTo(valRight) <= 0;

            } catch (Exception e) {
                return false;
            }

        }
    };

    /**
     * Operator text as it appears in restriction rules, for example ">=" for MORE_EQUAL.
     */
    public final String symbol;

    Comprasion(String s) {
        symbol = s;
    }

    /**
     * Left is the tested value and right is the limit, so MORE.compare("5", "3") is true.
     */
    public abstract boolean compare(String left, String right);
   

    /**
     * Scans values() for an exact match and returns null when nothing matches. For example, "=="
     * and " = " with spaces both give null, so callers must check for null.
     */
    public static Comprasion bySymbol(String symbol) {
        for (Comprasion item : values()) {
            if (item.symbol.equals(symbol)) {
                return item;
            }
        }
        return null;
    }
}
