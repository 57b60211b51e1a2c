package ru.pelraro.android.optimum.gps;

abstract class WrapperAbstractListener {
    /**
     * Lets an update fire at 95% of the period, so a 10 000 ms period can run after 9 500 ms
     * despite jitter in callback timing.
     */
    private static final double PERIOD_PRECISION = 0.95;

    private long _lastExecute;
    private long _period;
    private long _expiredTime;
    private ICoordinateListener _listener;

    private Coordinate _lastKnown;

    /**
     * Constructor
     *
     * @param listener        coordinate listener object
     * @param requsetPeriod   time interval in which the function works
     * @param requsetLifetime time interval to work
     */
    public WrapperAbstractListener(ICoordinateListener listener, long requsetPeriod, long requsetLifetime) {
        _listener = listener;
        _lastExecute = now();
        _period = requsetPeriod;
        // A lifetime of zero or less means the wrapper never times out.
        _expiredTime = (requsetLifetime > 0) ? now() + requsetLifetime : 0;
    }

    /**
     * Returns true once timed out or when the update reports done; false means it was throttled or
     * not finished. A null coordinate still counts as an update, so a sub-class can fall back to
     * the last known one.
     */
    public boolean onCoordinateReceive(Coordinate c) {
        if(c != null){
            setLastKnownCoordinate(c);
        }

        if (isTimeout()) {
            onTimeout();

            return true;
        }

        if (isInPeriod()) {
            boolean result = onUpdate(c);

            updateLastExecuteTime();

            return result;

        }

        return false;
    }

    /**
     * Returns true if calculation period no longer lasts.
     */
    protected final boolean isInPeriod() {
        // A zero period lets every call through, and a last-run time in the future after a clock
        // change also passes.
        return (_period == 0 || _lastExecute > now() || (_lastExecute + _period * PERIOD_PRECISION) < now());
    }

    /**
     * Returns true if request time out is reached.
     */
    protected final boolean isTimeout() {
        return _expiredTime > 0 && _expiredTime < now();
    }

    protected final void setLastKnownCoordinate(Coordinate c) {
        _lastKnown = c;
    }

    protected final Coordinate getLastKnownCoordinate() {
        return _lastKnown;
    }

    /**
     * Update last execute time. Used to count intervals.
     */
    protected final void updateLastExecuteTime() {
        _lastExecute = now();

        // Clears the remembered coordinate so a later null update cannot resend a fix that was
        // already delivered.
        setLastKnownCoordinate(null);
    }

    protected final ICoordinateListener getListener() {
        return _listener;
    }

    protected abstract boolean onUpdate(Coordinate c);

    protected abstract void onTimeout();

    private long now() {
        return System.currentTimeMillis();
    }
}
