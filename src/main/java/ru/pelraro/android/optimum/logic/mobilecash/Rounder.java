/*
 * Rounds quantities to three decimals and money to two with half-up rounding. Instead of a value
 * outside the accepted range it returns null. Quantities must lie in (0, 99999999.99] and money in
 * [0, 99999999.99]; MobileCashRegister treats a null result as a reason to drop the item or
 * payment.
 */
package ru.pelraro.android.optimum.logic.mobilecash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;

import ru.pelraro.android.optimum.logic.round.RounderUtils;

final class Rounder {

    private static final BigDecimal MAXIMAL_DECIMAL = new BigDecimal("99999999.99");

    private static final int MONEY_PRECISION = 2;
    private static final int AMOUNT_PRECISION = 3;

    private static final String TAG = Rounder.class.getSimpleName();

    @Nullable
    static BigDecimal roundAmount(double amount) {
        // Example: 0.0004 rounds to 0.000 and is then rejected, because an amount must be above
        // zero.
        BigDecimal roundedAmount = new BigDecimal(amount).setScale(AMOUNT_PRECISION, BigDecimal.ROUND_HALF_UP);
        return getCheckedByCondition(roundedAmount, AMOUNT_CONDITION);
    }

    @Nullable
    static BigDecimal roundMoney(double sum) {
        // Money is first rounded by the shared currency rule, and only then fixed to two decimals
        // for output.
        double roundedByLogicSum = RounderUtils.roundCurrency(sum);
        BigDecimal roundedSum = new BigDecimal(roundedByLogicSum).setScale(MONEY_PRECISION, BigDecimal.ROUND_HALF_UP);
        return getCheckedByCondition(roundedSum, MONEY_CONDITION);
    }

    @Nullable
    private static BigDecimal getCheckedByCondition(@NonNull BigDecimal value, @Nullable Condition condition) {
        if (condition == null || condition.check(value)) {
            return value;
        }

        return null;
    }

    private static final Condition AMOUNT_CONDITION = new Condition() {
        @Override
        public boolean check(@NonNull BigDecimal amount) {
            return amount.compareTo(BigDecimal.ZERO) > 0 &&
                   amount.compareTo(MAXIMAL_DECIMAL) <= 0;
        }
    };

    private static final Condition MONEY_CONDITION = new Condition() {
        @Override
        public boolean check(@NonNull BigDecimal price) {
            return price.compareTo(BigDecimal.ZERO) >= 0 &&
                   price.compareTo(MAXIMAL_DECIMAL) <= 0;
        }
    };

    interface Condition {

        boolean check(@NonNull BigDecimal value);

    }

}
