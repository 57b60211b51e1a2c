package ru.pelraro.android.optimum.logic.round;

import java.math.BigDecimal;

import ru.pelraro.android.optimum.common.util.MathUtils;
import ru.pelraro.android.optimum.common.util.ToString;

/**
 * Money rounding settings are kept in static fields, so one setting applies process-wide and must
 * be set before the first rounding call.
 */
public class RounderUtils {

    private static int _roundType;
    private static boolean _useDoubleCurrency;

    /**
     * Устанавливает правило округления по умолчанию (для округления денежных значений)
     *
     * @param roundType тип округления
     */
    public static void setRoundingType(int roundType) {
        _roundType = roundType;
    }

    public static int getRoundType() {
        return _roundType;
    }

    /**
     * Устанавливает настройку отображения копеек при денежных вычислениях/форматировании
     *
     * @param useDoubleCurrency - флаг отображения копеек
     */
    public static void setUseDoubleCurrency(boolean useDoubleCurrency) {
        _useDoubleCurrency = useDoubleCurrency;
    }

    /**
     * Возвращает значение флага отображения копеек при денежных вычислениях/форматировании
     *
     * @return значение флага
     * @see #setUseDoubleCurrency
     */
    public static boolean isUseDoubleCurrency() {
        return _useDoubleCurrency;
    }

    /**
     * Обертка для MathUtils.roundCurrency, с использованием правила округления
     * по умолчанию.
     */
    public static double roundCurrency(double x) {
        return MathUtils.roundCurrency(x, _roundType);
    }

    public static double roundCurrency(double x, double precision) {
        return MathUtils.roundCurrency(x, precision, _roundType);
    }

    public static double roundCurrency(BigDecimal x, BigDecimal precision) {
        return MathUtils.roundCurrency(x, precision, _roundType);
    }

    /**
     * Обертка для ToString.money, добавляющая правило округления по умолчанию,
     * если включено отображение копеек
     *
     * @see ToString#money(double)
     */
    public static String money(double amount) {
        // Without kopecks the default rounding type is not passed on to the formatter.
        if (!_useDoubleCurrency) {
            return ToString.money(amount);
        } else {
            return ToString.money(amount, _roundType);
        }
    }

    /**
     * Обертка для ToString.money(double)
     *
     * @param plain  не применять правило округления по умолчанию
     * @see #money
     */
    public static String money(double amount, boolean plain) {
        // Either the kopecks flag being off or plain being true skips the default rounding type.
        if (!_useDoubleCurrency || plain) {
            return ToString.money(amount);
        } else {
            return ToString.money(amount, _roundType);
        }
    }

}
