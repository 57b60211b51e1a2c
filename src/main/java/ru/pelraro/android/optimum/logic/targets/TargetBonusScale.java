/*
 * Works out a target's bonus from its bonus type, its fixed bonus and its scale rows, which the
 * constructor loads once. calculateBonus turns the achieved percent into an amount against the
 * plan. It then applies either the fixed bonus or the first scale row whose range holds the
 * percent or the amount. The per-unit variants multiply that result by the amount.
 */
package ru.pelraro.android.optimum.logic.targets;

import java.util.ArrayList;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class TargetBonusScale {
    /**
     * Bonus type codes matched in calculateBonus; any other code yields 0.
     */
    private static final int BONUS_TYPE_STANDARD = 0;
    private static final int BONUS_TYPE_STANDARD_PER_UNIT = 1;
    private static final int BONUS_TYPE_PERCENT_SCALE = 2;
    private static final int BONUS_TYPE_PERCENT_SCALE_PER_UNIT = 3;
    private static final int BONUS_TYPE_AMOUNT_SCALE = 4;
    private static final int BONUS_TYPE_AMOUNT_SCALE_PER_UNIT = 5;

    private int _bonusType;
    private double _bonusField;

    private ArrayList<TargetBonusScaleItem> _scaleItems;

    public TargetBonusScale(int targetID, int bonusType, double bonus) {
        _bonusType = bonusType;
        _bonusField = bonus;

        DbOperation dbOperation = DbOperations.getTargetBonusScaleByTargetID(targetID);
        _scaleItems = PersistentFacade.getInstance().getCollection(TargetBonusScaleItem.class, dbOperation);

        // An empty list makes every scale type return 0.
        if (_scaleItems == null)
            _scaleItems = new ArrayList<TargetBonusScaleItem>();
    }

    public double calculateBonus(double planAmount, double valuePercents) {
        // Example: plan 200 at 110% gives 220.
        double valueAmount = (valuePercents / 100.0) * planAmount;
        switch (_bonusType) {
            case BONUS_TYPE_STANDARD:
                return (valuePercents >= 100.0D) ? _bonusField : 0.0;
            case BONUS_TYPE_STANDARD_PER_UNIT:
                // Example: bonus 2 per unit at 110% of plan 200 gives 2 × 220 = 440; below 100%,
                // nothing.
                return (valuePercents >= 100.0D) ?
                        _bonusField * valueAmount :
                        0.0;
            case BONUS_TYPE_PERCENT_SCALE:
                // Rows are tried in the order loaded; the first whose range holds the percent
                // decides, and a percent outside every range gives 0.
                for (TargetBonusScaleItem scaleItem : _scaleItems) {
                    if (scaleItem.isValueInRange(valuePercents)) {
                        return scaleItem.calculate(valuePercents);
                    }
                }
                return 0.0;
            case BONUS_TYPE_PERCENT_SCALE_PER_UNIT:
                for (TargetBonusScaleItem scaleItem : _scaleItems) {
                    if (scaleItem.isValueInRange(valuePercents)) {
                        return scaleItem.calculate(valuePercents) * valueAmount;
                    }
                }
                return 0.0;
            case BONUS_TYPE_AMOUNT_SCALE:
                // Same as the percent scale, but ranges are matched against the amount.
                for (TargetBonusScaleItem scaleItem : _scaleItems) {
                    if (scaleItem.isValueInRange(valueAmount)) {
                        return scaleItem.calculate(valueAmount);
                    }
                }
                return 0.0;
            case BONUS_TYPE_AMOUNT_SCALE_PER_UNIT:
                for (TargetBonusScaleItem scaleItem : _scaleItems) {
                    if (scaleItem.isValueInRange(valueAmount)) {
                        // The range is chosen by amount, and the bonus rate is calculated from the
                        // amount as well.
                        return scaleItem.calculate(valueAmount) * valueAmount;
                    }
                }
                return 0.0;
        }
        return 0.0;
    }

    public double calculateBonusFor100Percent() {
        // Returns 0 for every bonus type and scale.
        return 0.0;
    }

}
