/*
 * A process-wide singleton that keeps, for each request UUID, the latest coordinate or timeout
 * outcome and passes each outcome to the listener registered for that UUID. addToCache and
 * addTimeoutToCache update the cache while holding the cache map's lock, then call the listener
 * after releasing it. getResultFor lets a caller read the stored Result later.
 */
package ru.pelraro.android.optimum.gps;

import java.util.HashMap;
import java.util.UUID;

/**
 * Кэш координат для отгрузки GPS метки<br>
 * Содержит локальные кэши
 */
class CacheResults {
    private enum ResultType {
        SUCCESS, TIMEOUT
    }

    private static CacheResults _instance = null;

    private HashMap<UUID, Result> _cache = new HashMap<>();
    private HashMap<UUID, ICoordinateListener> _listeners = new HashMap<>();

    public static synchronized CacheResults getInstance() {
        if (_instance == null)
            _instance = new CacheResults();
        return _instance;
    }

    private CacheResults() {
    }

    public void clear() {
        _cache.clear();
        _listeners.clear();
    }

    public void addListener(UUID uuid, ICoordinateListener listener) {
        _listeners.put(uuid, listener);
    }

    public void removeListener(UUID uuid) {
        _listeners.remove(uuid);
    }

    /**
     * A cached non-null coordinate is replaced only by a new non-null one, so a later null update
     * cannot erase it. A null coordinate is stored only when the entry is missing or has no
     * coordinate. The return value is the listener's onUpdate result, or false when no listener is
     * registered.
     */
    public boolean addToCache(UUID uuid, Coordinate coordinate) {
        synchronized (_cache) {
            Result r = _cache.get(uuid);
            if (r == null || (r.getCoordinate() == null) || coordinate != null) {
                _cache.put(uuid, new Result(coordinate));
            }
        }

        ICoordinateListener listener = _listeners.get(uuid);
        if (listener != null)
            return listener.onUpdate(coordinate);
        return false;
    }

    /**
     * A timeout keeps a coordinate that was already received and only marks its Result as timed
     * out. If there is no coordinate, a bare TIMEOUT Result replaces the entry.
     */
    public void addTimeoutToCache(UUID uuid) {
        synchronized (_cache) {
            Result r = _cache.get(uuid);
            if (r == null) {
                _cache.put(uuid, new Result());
            } else if (r.getCoordinate() == null) {
                _cache.put(uuid, new Result());
            } else
                r.setTimeout();
        }

        ICoordinateListener listener = _listeners.get(uuid);
        if (listener != null)
            listener.onTimeout();
    }

    public Result getResultFor(UUID uuid) {
        return _cache.get(uuid);
    }

    public void changeListenerFor(UUID uuid, ICoordinateListener listener) {
        _listeners.put(uuid, listener);
    }

    /**
     * The coordinate constructor marks SUCCESS even when the coordinate is null. The no-argument
     * constructor or setTimeout marks TIMEOUT.
     */
    class Result {
        private ResultType _result;
        private Coordinate _coord;

        public Result(Coordinate coord) {
            _result = ResultType.SUCCESS;
            _coord = coord;
        }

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
