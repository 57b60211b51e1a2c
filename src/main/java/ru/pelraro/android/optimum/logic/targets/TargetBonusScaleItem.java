/*
 * One row of a target's bonus scale: a value range and the bonuses at its ends, with the bonus in
 * between interpolated linearly.
 */
package ru.pelraro.android.optimum.logic.targets;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;

@PersistentObject(table = "DS_TargetsBonusScale")
public class TargetBonusScaleItem {
    @DatabaseField(name = "TargetId")
    private int _targetID;
    @DatabaseField(name = "ScaleId")
    private int _scaleID;
    @DatabaseField(name = "MinRange")
    private double _minRange;
    @DatabaseField(name = "MaxRange")
    private double _maxRange;
    @DatabaseField(name = "MinBonus")
    private double _minBonus;
    @DatabaseField(name = "MaxBonus")
    private double _maxBonus;

    public TargetBonusScaleItem() {
    }

    public int getTargetID() {
        return _targetID;
    }

    public int getScaleID() {
        return _scaleID;
    }

    public double getMinRange() {
        return _minRange;
    }

    public double getMaxRange() {
        return _maxRange;
    }

    public double getMinBonus() {
        return _minBonus;
    }

    public double getMaxBonus() {
        return _maxBonus;
    }

    public boolean isValueInRange(double value) {
        // The range is open below and closed above: with 80..100, 80 is out and 100 is in; a
        // zero-width range holds no value.
        return _minRange < value && value <= _maxRange;
    }

    private double scaleCoefficient() {
        // For a zero-width range, returns 0 instead of dividing by zero.
        if (_minRange == _maxRange)
            return 0.0;

        return (_maxBonus - _minBonus) / (_maxRange - _minRange);
    }

    public double calculate(double value) {
        double dBonusPerPercent = scaleCoefficient();
        // Example: range 80..100, bonus 1000..2000, value 90 gives 1000 + 10 × 50 = 1500.
        return _minBonus + ((value - _minRange) * dBonusPerPercent);
    }


}
