/*
 * Turns MRP codes into decimal strings. getMrpBlock divides the code's numeric value by 100.
 * getMrpPack reads the code as a base-80 number, where each digit is the character's position in a
 * fixed table, and also divides by 100.
 */
package ru.pelraro.android.optimum.core.util;

import ru.pelraro.android.optimum.common.util.Convert;

public class MrpDecoder {

    public static String getMrpBlock(String mrpCode) {
        return String.valueOf(Convert.toDouble(mrpCode) / 100);
    }

    public static String getMrpPack(String mrpCode) {
        return String.valueOf(decodeMRP(mrpCode));
    }

    //  Calculate MRP-pack from a MRP-code
    private static double decodeMRP(String mrpCode) {
        final String matrix = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"%&'*+-./_,:;=<>?";
        double result = 0;
        for (int pos = 0; pos < mrpCode.length(); pos++) {
            String ch = mrpCode.substring(pos, pos + 1);
            double value = matrix.indexOf(ch);
            // Example: "BA" gives 1*80 + 0 = 80, and 80 / 100 returns 0.8.
            result += value * Math.pow(80, mrpCode.length() - 1 - pos);
        }
        return result / 100;
    }
}
