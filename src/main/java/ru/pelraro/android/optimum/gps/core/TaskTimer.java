/*
 * Polls the receiver every 15 seconds on a java.util.Timer thread, reduces the gathered
 * coordinates to one through Filtration and passes the result, possibly null, to the listener
 * together with the GPS-enabled flag. After each poll it switches the network provider on once
 * more than a minute has passed without a GPS fix, and off again when a GPS fix arrives.
 */
package ru.pelraro.android.optimum.gps.core;

import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.android.optimum.common.ActionLog;
import ru.pelraro.android.optimum.common.log.LoggerGPS;
import ru.pelraro.android.optimum.gps.core.filters.Filtration;

class TaskTimer {
    private static final long PERIOD = 15000; //15 sec
    private static final long ONE_MINUTE = 60000; //1 min

    private CoordinateTimerListener _listener;
    private Timer _timer;
    private Filtration _filtration;
    private Receiver _receiver;
    private long _lastGpsTime;

    public TaskTimer(CoordinateTimerListener listener) {
        _listener = listener;
        _receiver = new Receiver();
    }

    public void start(boolean isPermanent) {
        // Stopping first keeps a restart from leaving an earlier timer and receiver running.
        stop();
        _filtration = Filtration.getInstance();
        _receiver.start(isPermanent);
        // The minute without a GPS fix is counted from start. Example: with start at 0 and no
        // fixes, the check at 60 s fails because 60000 is not greater than 60000, and the check at
        // 75 s adds the network provider.
        _lastGpsTime = System.currentTimeMillis();

        _timer = new Timer();
        _timer.schedule(new PositionTimerTask(), PERIOD, PERIOD);
        ActionLog.logGPSEnabled(true);
    }

    public void stop() {
        if (isStarted()) {
            _receiver.stop();
            _timer.cancel();
            _timer = null;
            ActionLog.logGPSEnabled(false);
        }
    }

    public boolean isStarted() {
        return _timer != null;
    }

    private void checkForNetworkProvider(Coordinate coord) {
        long timeNow = System.currentTimeMillis();

        if ((coord == null) && ((timeNow - _lastGpsTime) > ONE_MINUTE)) {
            _receiver.addNetworkProvider();
        }

        if (coord != null && coord.isGPS()) {
            _lastGpsTime = timeNow;
            _receiver.removeNetworkProvider();
        }
    }

    public interface CoordinateTimerListener {
        void onReceiveCoordinate(Coordinate coord, boolean isGpsEnabled);
    }

    private class PositionTimerTask extends TimerTask {
        @Override
        public void run() {
            LimitedQueue<Coordinate> coordsList = _receiver.pollCoordsList();
            LoggerGPS.info("TaskTimer", "Receive %d coordinates.", coordsList.size());

            Coordinate coord = _filtration.filter(coordsList);
            LoggerGPS.info("TaskTimer",
                    "Good coordinate after filtration: %s",
                    coord);

            checkForNetworkProvider(coord);

            if (_listener != null) {
                _listener.onReceiveCoordinate(coord, _receiver.isGpsEnabled());
            }
        }
    }
}
