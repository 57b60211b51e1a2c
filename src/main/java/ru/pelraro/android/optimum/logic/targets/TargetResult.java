/*
 * Value holder for a computed target result whose four fields (result, bonus result, client id,
 * calculation time) are set once in the constructor and only read afterwards.
 */
package ru.pelraro.android.optimum.logic.targets;

import java.util.Date;

public class TargetResult {
    private double _result;
    /**
     * The Date passed in is stored and returned as the same reference.
     */
    private Date _calcTime;
    private int _clientId;
    private double _bonusResult;

    public TargetResult(double result, Date calcTime, int clientId, double bonusResult) {
        _result = result;
        _calcTime = calcTime;
        _clientId = clientId;
        _bonusResult = bonusResult;
    }
    public double result(){
        return _result;
    }
    public Date calcTime(){
        return _calcTime;
    }
    public int clientId(){
        return _clientId;
    }
    public double bonusResult(){
        return _bonusResult;
    }
}
