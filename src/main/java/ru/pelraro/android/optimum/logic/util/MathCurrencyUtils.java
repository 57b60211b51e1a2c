/*
 * Rounds currency amounts with BigDecimal in two stages selected by bit flags. The unit value is
 * rounded or trimmed first, then multiplied, and then the product is rounded or trimmed. The flag
 * constants are distinct powers of two and can be combined with OR.
 */
package ru.pelraro.android.optimum.logic.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathCurrencyUtils {

    public final static int DEFAULT = 0;
    public final static int ROUND_SUM = 2;
    public final static int TRIM_SUM = 4;
    public final static int ROUND_COST = 8;
    public final static int TRIM_COST = 16;
    public final static int ROUND_TO_INT = 32;

    public static double roundCurrency(double val, int roundFlags) {
        // Passing -1 marks "no multiplier", so only the first stage runs.
        return roundCurrency(val, -1, roundFlags);
    }

    public static double roundCurrency(double val, double multiplier, int roundFlags) {
        // String.valueOf yields the double's shortest decimal text, so 2.675 becomes exactly 2.675
        // instead of its binary expansion.
        BigDecimal roundValue = new BigDecimal(String.valueOf(val));
        BigDecimal roundMultiplier = null;
        if (multiplier != -1) {
            roundMultiplier = new BigDecimal(String.valueOf(multiplier));
        }

        return roundCurrency(roundValue, roundMultiplier, roundFlags);
    }

    public static double roundCurrency(BigDecimal roundValue, BigDecimal roundMultiplier, int roundFlags) {
        // With no flags the value is only multiplied and never rounded.
        if (roundFlags == DEFAULT) {
            if (roundMultiplier != null) {
                roundValue = roundValue.multiply(roundMultiplier);
            }

            return roundValue.doubleValue();
        }

        // round/trim first, change multiplier second
        if ((roundFlags & ROUND_COST) != 0) {
            roundValue = roundValue.setScale(2,  RoundingMode.HALF_UP);
        }
        else {
            if ((roundFlags & TRIM_COST) != 0) {
                roundValue = roundValue.setScale(2,  RoundingMode.DOWN);
            }
            else {
                if ((roundFlags & ROUND_TO_INT) != 0) {
                    roundValue = roundValue.setScale(0,  RoundingMode.HALF_UP);
                }
            }
        }

        // The second stage runs only when a multiplier is given, checking ROUND_SUM, then
        // TRIM_SUM, then ROUND_TO_INT. So ROUND_TO_INT alone on 2.5 times 3 gives 3, then 9.
        if (roundMultiplier != null) {
            roundValue = roundValue.multiply(roundMultiplier);

            // round/trim
            if ((roundFlags & ROUND_SUM) != 0) {
                roundValue = roundValue.setScale(2,  RoundingMode.HALF_UP);
            }
            else {
                if ((roundFlags & TRIM_SUM) != 0) {
                    roundValue = roundValue.setScale(2,  RoundingMode.DOWN);
                }
                else {
                    if ((roundFlags & ROUND_TO_INT) != 0) {
                        roundValue = roundValue.setScale(0,  RoundingMode.HALF_UP);
                    }
                }
            }
        }

        return roundValue.doubleValue();
    }
}
