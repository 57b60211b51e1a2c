package ru.pelraro.android.optimum.gps;

class WrapperUpdateListener extends WrapperAbstractListener {

    /**
     * Constructor
     *
     * @param listener  coordinate listener object
     * @param time_sec  time interval in which the function works
     * @param lifetime  time interval to work
     */
    public WrapperUpdateListener(ICoordinateListener listener, long time_sec, long lifetime) {
        super(listener, time_sec, lifetime);
    }

    @Override
    protected void onTimeout() {
        getListener().onTimeout();
    }

    @Override
    protected boolean onUpdate(Coordinate c) {
        // use cached coordinate if no one returned from GPS finds
        return getListener().onUpdate((c == null) ? getLastKnownCoordinate() : c);
    }
}
