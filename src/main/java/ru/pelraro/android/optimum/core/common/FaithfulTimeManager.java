/*
 * Keeps a reference time from a one-shot GPS fix or an SNTP query, both started together, and
 * checks the device clock against it within a set tolerance. The single instance registers a
 * receiver that moves the stored time forward one minute on each ACTION_TIME_TICK. A source that
 * succeeds stores its time, tries to stop the other, then timeReceived notifies the one-shot
 * listener and schedules a new request an hour later. A stored time counts as valid only until one
 * minute after it was last set or ticked.
 */
package ru.pelraro.android.optimum.core.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.android.optimum.core.log.Logger;

public class FaithfulTimeManager implements LocationListener
{
    private static final long MINUTE = 60000L; //1 minute in millis
    
    private LocationManager _locationManager;
    private Context _ctx;

    /**
     * Allowed gap between device clock and reference time in millis; 0 means no check is needed.
     */
    private static long _maxTimeDivergence = 0; //in millis

    private Listener _listener;
    private SntpClient _sntpClient;
    private FaithfulTime _faithfulTime;
    private Thread _threadConnection;

    /**
     * Created by the first getInstance call; contexts passed to later calls are ignored.
     */
    private static FaithfulTimeManager _instance;

    private FaithfulTimeManager(Context context)
    {
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        _ctx = context;
        _sntpClient = new SntpClient();
        _faithfulTime = new FaithfulTime();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // This receiver moves the stored time forward once per minute.
        _ctx.registerReceiver(new TimeTickReceiver(), intentFilter);
    }
    
    public static FaithfulTimeManager getInstance(Context context)
    {
        if(_instance == null)
        {
            _instance = new FaithfulTimeManager(context);
        }
        
        return _instance;
    }

    public static void setTimeDivergence(int value)
    {
        // Converts minutes to millis; the long constant widens the product, so 5 gives 300000.
        _maxTimeDivergence = value * MINUTE;
    }
    
    public static boolean needCheckFaithfulTime()
    {
        return _maxTimeDivergence > 0;
    }
    
    public void requestFaithfulTime(Listener listener)
    {
        _listener = listener;
        requestFaithfulTime();
    }
    
    public void requestFaithfulTime()
    {
        // Both sources start at once: a single GPS fix delivered on the main looper, and an SNTP
        // query on a new thread.
        _locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
        _threadConnection = new Thread(){
            @Override
            public void run()
            {
                // The result is stored only if the query succeeds and the thread was not
                // interrupted by a GPS fix first; success also cancels the pending GPS request.
                if(_sntpClient.requestTime("ntp2.stratum2.ru", 0) && !isInterrupted())
                {
                    _faithfulTime.setTime(_sntpClient.getNtpTime());
                    _locationManager.removeUpdates(FaithfulTimeManager.this);
                    Logger.info(FaithfulTimeManager.class.getSimpleName(),
                            "Receive new faithful time from ntp-server: %s; in millis: %d",
                            _faithfulTime.toString(), _faithfulTime.getTime());
                    timeReceived();
                }
            }
        };
        _threadConnection.start();
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Stores the fix's UTC time and interrupts the NTP thread, so a GPS fix that lands before
        // the query finishes takes priority.
        _faithfulTime.setTime(location.getTime());
        _threadConnection.interrupt();
        Logger.info(FaithfulTimeManager.class.getSimpleName(),
            "Receive new faithful time from coords: %s; in millis: %d",
            _faithfulTime.toString(), _faithfulTime.getTime());
        
        timeReceived();
    }
    
    private void timeReceived()
    {
        if(_listener != null)
        {
            // The listener learns whether the clock is off by more than the allowed divergence and
            // is then dropped, so later hourly checks notify no one.
            _listener.timeReceived(isDivergence());
            _listener = null;
        }
        
        // one hour after check time again
        Timer timer = new Timer();
        // Each result schedules a new request on a fresh Timer thread one hour later, which keeps
        // the reference time renewed.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                requestFaithfulTime();
            }
        }, 1000 * 60 * 60);
    }

    /**
     * Unlike the listener path, this refuses to compare once the stored time has expired, throwing
     * NoFaithfulTimeException.
     */
    public boolean isTimeDivergence() throws NoFaithfulTimeException
    {
        if(!hasFaithfulTime())
        {
            throw new NoFaithfulTimeException();
        }
        
        return isDivergence();
    }

    public boolean hasFaithfulTime()
    {
        return _faithfulTime.isFaithful();
    }

    private boolean isDivergence()
    {
        long currentTime = System.currentTimeMillis();
        // Example: reference 1000000, clock 1400000 and allowed 300000 give a divergence of
        // 400000, which exceeds the limit and logs the four values.
        long calculatedDivergence = Math.abs(_faithfulTime.getTime() - currentTime);

        boolean res = calculatedDivergence > _maxTimeDivergence;
        if(res)
        {
            Logger.warn(FaithfulTimeManager.class.getSimpleName(), "Current time: %s; in millis: %d",
                new Date(currentTime).toString(), currentTime);
            Logger.warn(FaithfulTimeManager.class.getSimpleName(), "Faithful time: %s; in millis: %d",
                _faithfulTime.toString(), _faithfulTime.getTime());
            Logger.warn(FaithfulTimeManager.class.getSimpleName(), "Calculated divergence: %d (millis)",
                calculatedDivergence);
            Logger.warn(FaithfulTimeManager.class.getSimpleName(), "Allowed divergence: %d (millis)",
                _maxTimeDivergence);
        }
        
        return res;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    /**
     * Reference time in millis (-1 when none) and the device time until which it stays usable.
     */
    private class FaithfulTime
    {
        private long _time, _actualBefore;
        
        public FaithfulTime()
        {
            _time = -1L;
            _actualBefore = -1L;
        }
        
        public void setTime(long time)
        {
            _time = time;
            // A non-positive time clears validity; a positive one stays faithful for one minute of
            // device time unless tick extends it.
            if(_time > 0)
            {
                _actualBefore = System.currentTimeMillis() + MINUTE;
            }
            else
            {
                _actualBefore = -1L;
            }
        }
        
        public long getTime()
        {
            return _time;
        }
        
        public void tick()
        {
            // Advances by one minute per ACTION_TIME_TICK, which the system sends each minute, and
            // renews validity for another minute; if ticks stop arriving, the value expires a
            // minute later.
            if(_time > 0)
            {
                _time += MINUTE;
                _actualBefore = System.currentTimeMillis() + MINUTE;
                Logger.debug(FaithfulTimeManager.class.getSimpleName(), "Tick faithful time: %s; in millis: %d",
                    this.toString(), _time);
            }
        }
        
        public boolean isFaithful()
        {
            if(_time > 0)
            {
                return System.currentTimeMillis() <= _actualBefore;
            }
            else
            {
                return false;
            }
        }
        
        @Override
        public String toString()
        {
            return new Date(_time).toString();
        }
    }
    
    public class TimeTickReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the time tick action moves the stored time; other intents are ignored.
            if(intent.getAction().equals(Intent.ACTION_TIME_TICK))
            {
                _faithfulTime.tick();
            }
        }
    }
    
    public interface Listener
    {
        public void timeReceived(boolean isDivergence);
    }

    public class NoFaithfulTimeException extends Exception
    {
    }
}
