package ru.pelraro.android.optimum.gps;

import java.util.UUID;

class WrapperRequestListener extends WrapperAbstractListener {
    private UUID _uuid;
    private CacheResults _cache = CacheResults.getInstance();

    /**
     * Constructor
     *
     * @param uuid     requests unique id
     * @param listener coordinate listener object
     * @param period   time interval in which the function works
     * @param lifetime time interval to work
     */
    public WrapperRequestListener(UUID uuid, ICoordinateListener listener, long period, long lifetime) {
        super(listener, period, lifetime);

        // Registers the listener under this id when the wrapper is built, before any coordinate
        // arrives.
        _cache.addListener(uuid, listener);

        _uuid = uuid;
    }

    @Override
    protected void onTimeout() {
        _cache.addTimeoutToCache(_uuid);
    }

    @Override
    protected boolean onUpdate(Coordinate c) {
        // The cache's result decides whether the request is complete.
        return _cache.addToCache(_uuid, c);
    }
}
