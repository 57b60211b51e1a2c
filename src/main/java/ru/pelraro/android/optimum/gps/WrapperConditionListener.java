/*
 * Passes coordinate updates on to a condition listener only when they fit the condition chosen
 * from a list by the listener's condition id. initCondition must run first. Until it does, or if
 * the list has no entry at that id, every update is dropped and false is returned.
 */
package ru.pelraro.android.optimum.gps;

import java.util.ArrayList;

import ru.pelraro.android.optimum.gps.conditions.ICondition;

class WrapperConditionListener extends WrapperAbstractListener {
    private int _conditionId;
    private ICondition _condition;

    WrapperConditionListener(IConditionCoordinateListener listener, long minTime, long minDistance) {
        super(listener, minTime, minDistance);
        _conditionId = listener.getConditionId();
    }

    void initCondition(ArrayList<ICondition> conditionsList) {
        if (conditionsList.size() > _conditionId) {
            _condition = conditionsList.get(_conditionId);
        }
    }

    @Override
    protected void onTimeout() {
        getListener().onTimeout();
    }

    @Override
    protected boolean onUpdate(Coordinate coordinate) {
        if (coordinate != null && _condition != null && _condition.fit(coordinate)) {
            return getListener().onUpdate(coordinate);
        }
        return false;
    }
}
