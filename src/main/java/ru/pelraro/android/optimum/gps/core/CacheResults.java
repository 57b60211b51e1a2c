/*
 * Process-wide store of the latest position-request outcome for each client id, plus one listener
 * per client that is told of each new coordinate or timeout. addToCache and addTimoutToCache
 * update the stored Result while holding a lock on the cache map. They then notify the client's
 * listener outside that lock. Readers fetch the stored Result by client id, and clear drops both
 * results and listeners.
 */
package ru.pelraro.android.optimum.gps.core;

import java.util.HashMap;
import java.util.UUID;

class CacheResults {
    private HashMap<UUID, Result> _cache;
    private HashMap<UUID, PositionManager.ICoordinateListener> _listeners;

    private static CacheResults _instance = null;

    /**
     * Creates the single instance on first use; synchronized, so concurrent first calls share one
     * instance.
     */
    public static synchronized CacheResults getInstance() {
        if (_instance == null)
            _instance = new CacheResults();
        return _instance;
    }

    private CacheResults() {
        _cache = new HashMap<UUID, Result>();
        _listeners = new HashMap<UUID, PositionManager.ICoordinateListener>();
    }

    public void clear() {
        _cache.clear();
        _listeners.clear();
    }

    public void addListener(UUID clientId, PositionManager.ICoordinateListener listener) {
        _listeners.put(clientId, listener);
    }

    public void removeListener(UUID clientId) {
        _listeners.remove(clientId);
    }

    public boolean addToCache(UUID clientId, Coordinate coord) {
        synchronized (_cache) {
            Result requestResult = _cache.get(clientId);
            // A null coordinate never overwrites a stored one. With SUCCESS(c1) stored,
            // addToCache(id, null) keeps c1 but still passes null to the listener.
            if (requestResult == null || requestResult.getCoordinate() == null || coord != null) {
                _cache.put(clientId, new Result(coord));
            }
        }

        PositionManager.ICoordinateListener listener = _listeners.get(clientId);
        // Returns the listener's own answer, or false when the client has no listener.
        if (listener != null)
            return listener.onUpdate(coord);

        return false;
    }

    public void addTimoutToCache(UUID clientId) {
        synchronized (_cache) {
            Result requestResult = _cache.get(clientId);
            // A stored coordinate survives a timeout: the existing result is flagged TIMEOUT and
            // keeps its coordinate. Otherwise a coordinate-free TIMEOUT result replaces whatever
            // was there.
            if (requestResult == null || requestResult.getCoordinate() == null) {
                _cache.put(clientId, new Result());
            } else {
                requestResult.setTimeout();
            }
        }

        PositionManager.ICoordinateListener listener = _listeners.get(clientId);
        if (listener != null)
            listener.onTimeout();
    }

    public Result getResultFor(UUID clientId) {
        return _cache.get(clientId);
    }

    public void changeListenerFor(UUID clientId, PositionManager.ICoordinateListener listener) {
        // Same effect as addListener: put replaces any earlier listener for the client.
        _listeners.put(clientId, listener);
    }

    private enum ResultType {
        SUCCESS,
        TIMEOUT
    }


    /**
     * Because of setTimeout, a Result can report isTimeout true while getCoordinate still returns
     * a coordinate.
     */
    class Result {
        private ResultType _result;
        private Coordinate _coord;

        /**
         * Creates a successful result with coordinate.
         * @param coordinate coordinate
         */
        public Result(Coordinate coordinate) {
            _result = ResultType.SUCCESS;
            _coord = coordinate;
        }

        /**
         * Creates a result with type TIMEOUT.
         */
        public Result() {
            _result = ResultType.TIMEOUT;
            _coord = null;
        }

        Coordinate getCoordinate() {
            return _coord;
        }

        boolean isTimeout() {
            return _result.equals(ResultType.TIMEOUT);
        }

        void setTimeout() {
            _result = ResultType.TIMEOUT;
        }
    }

}
