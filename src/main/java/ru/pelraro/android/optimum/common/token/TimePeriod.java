/*
 * Holds an immutable span between two millisecond timestamps and compares spans: overlap tests
 * with inclusive or exclusive ends, and union or intersection that return null when the spans do
 * not overlap. The create factories store the values exactly as given, without reordering them.
 */
package ru.pelraro.android.optimum.common.token;

import java.io.Serializable;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;

/**
 * This immutable class represents period of time from ... till ..
 */
final public class TimePeriod implements Serializable {

    private final long _startTime;
    private final long _finishTime;

    public static TimePeriod create(Date start, Date finish) {
        return new TimePeriod(start.getTime(), finish.getTime());
    }

    public static TimePeriod create(long start, long finish) {
        return new TimePeriod(start, finish);
    }

    private TimePeriod(long start, long finish) {
        _startTime = start;
        _finishTime = finish;
    }

    public long getStartTime() {
        return _startTime;
    }

    public Date getStart() {
        return new Date(_startTime);
    }

    public long getFinishTime() {
        return _finishTime;
    }

    public Date getFinish() {
        return new Date(_finishTime);
    }

    public long getDuration() {
        return _finishTime - _startTime;
    }

    /**
     * Offset of the start from the value DateUtils.dateOnly returns for the same date, in
     * milliseconds.
     */
    public long getStartTimeOnly() {
        return _startTime - DateUtils.dateOnly(getStart()).getTime();
    }

    public long getFinishTimeOnly() {
        return _finishTime - DateUtils.dateOnly(getFinish()).getTime();
    }

    /**
     * Ends count as touching: [10,20] and [20,30] cross because 20 lies in both. The first check
     * covers the case where this period starts later, the second where the argument does.
     */
    public boolean hasCross(TimePeriod period) {
        if (period == null) {
            return false;
        }
        if ((_startTime >= period._startTime) &&
                (_startTime <= period._finishTime)) {
            return true;
        }
        return period._startTime >= _startTime &&
                period._startTime <= _finishTime;
    }

    /**
     * Same test, but a start equal to the other finish does not count, so [10,20] and [20,30] do
     * not cross.
     */
    public boolean hasCrossNonInclusive(TimePeriod period) {
        if (period == null) {
            return false;
        }
        if ((_startTime >= period._startTime) &&
                (_startTime < period._finishTime)) {
            return true;
        }
        return period._startTime >= _startTime &&
                period._startTime < _finishTime;
    }

    /**
     * Smallest period covering both, only when they cross: [10,20] and [15,30] give [10,30]. A
     * null argument yields null through hasCross.
     */
    public TimePeriod union(TimePeriod period){

        if (hasCross(period)) {
            long start = Math.min(_startTime, period._startTime);
            long finish = Math.max(_finishTime, period._finishTime);
            return new TimePeriod(start, finish);
        }
        return null;
    }

    /**
     * Overlapping part: [10,20] and [15,30] give [15,20]. Touching periods [10,20] and [20,30]
     * give the zero-length [20,20].
     */
    public TimePeriod cross(TimePeriod period) {
        if (hasCross(period)) {
            long start = Math.max(_startTime, period._startTime);
            long finish = Math.min(_finishTime, period._finishTime);
            return new TimePeriod(start, finish);
        }
        return null;
    }

    @Override
    public String toString(){
        return getStart() + ".." + getFinish();
    }
}
